/*
 * Feeds speed and rpm straight into the data store and calls the coordinator's status check by
 * hand while the Robolectric clock moves 10 s at a time. This shows On Duty becoming Driving only
 * after 2.5 minutes of motion, with an automatic Driving event queued for the recorder. A second
 * test saves the data store to the files dir, restores it as the next start would, and checks that
 * engine seconds keep adding up.
 */
package com.jalriren.controls.singleton.comp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.Event.ELDEventReq;
import com.jalriren.controls.ELD.EventRecorder;
import com.jalriren.controls.singleton.OBDTimedData;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.status.StatusEnum;
import com.jalriren.hawk_android.RunningApp;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.json.JSONObjMapper;
import com.jalriren.rules.TimeUtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Automatic driving: OBD speed puts the vehicle in motion, and the status check that
 * LogGPSControl runs every second (coordinator.chkAutoStatusChange) turns On Duty into Driving
 * once the motion has lasted 2.5 minutes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = RunningApp.CLOCK)
public class SingletonAutoStatusTest {

    Singleton app;

    /**
     * Builds one OBD sample stamped with the current clock; rpm is always 1400, so the engine
     * counts as running even at speed 0.
     */
    private void obdSpeed(int kmh) {
        OBDTimedData obd = new OBDTimedData(TimeUtl.getUTCTimeMSec());
        obd.speedKmHrX10 = kmh * 10;
        obd.rpm = 1400;
        app.singletonDataStore.updateOBDData(obd);
    }

    /**
     * Gives one sample and one status check per 10 s: 120000 ms gives checks at 0 to 110 s, still
     * short of 150 s, and the next 60000 ms adds checks at 120 to 170 s, so the 150 s mark is
     * passed within the second batch.
     */
    private void driveFor(long ms) {
        SingletonCoordinator coordinator = app.singletonCoordinator;
        for (long t = 0; t < ms; t += 10000) {
            obdSpeed(80);
            coordinator.chkAutoStatusChange("FromLogGPSControl");
            RunningApp.advance(10000);
        }
    }

    @Test
    public void speedFromObdTurnsOnDutyIntoDriving() {
        app = RunningApp.start();
        SingletonCoordinator coordinator = app.singletonCoordinator;
        coordinator.addNewStatusByCodeStr(StatusEnum.CODE.ON_DUTY.toString(), "Manual");

        // The switch is static, so its earlier value is put back in finally even when an assertion
        // fails.
        boolean disabled = SingletonCoordinator.DISABLE_AUTO_STATUS_CHANGE;
        SingletonCoordinator.DISABLE_AUTO_STATUS_CHANGE = false;
        try {
            driveFor(120000);
            assertEquals("On Duty", coordinator.getMajorStateName());
            driveFor(60000);
        } finally {
            SingletonCoordinator.DISABLE_AUTO_STATUS_CHANGE = disabled;
        }
        assertTrue(coordinator.isInMotion());
        assertEquals("Driving", coordinator.getMajorStateName());
        assertTrue(coordinator.isStatusAutoChanged());

        // and the recorder is asked for an automatically recorded Driving event
        EventRecorder recorder = app.getEventRecorder();
        ELDEventReq status = null;
        // Empties the recorder's queue, keeping the last duty status change requested.
        for (ELDEventReq req = recorder.popObj(); req != null; req = recorder.popObj())
            if (req.eventType == EventEnum.ERType.CHANGE_DUTY_STATUS)
                status = req;
        assertNotNull(status);
        assertEquals(EventEnum.ERCode.STATUS_DRIVING, status.eventCode);
        assertEquals(EventEnum.EROrigin.AUTOMATICALLY_RECORDED, status.origin);
    }

    @Test
    public void engineHoursKeepCountingAfterARestartWithTheEngineRunning() {
        app = RunningApp.start();
        obdSpeed(0);                                // rpm > 0: the engine is on
        assertTrue(app.singletonCoordinator.isEngineOn());

        // the data store as saved, read back at the app's next start
        JSONObjMapper archive = JSONObjMapper.buildJsonObjMapper(
                RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), JSONObjMapper.DATA_STORE);
        // Written under the name the coordinator uses for its data store, so restoreOrCreateNew
        // reads this copy back.
        archive.writeJSONtoFileSystem(app.singletonDataStore, SingletonCoordinator.SINGLETON_DATA_STORE);
        SingletonDataStore restored = SingletonDataStore.restoreOrCreateNew(archive);
        SingletonEngine engine = restored.singletonEngineGetter();

        // Two samples a minute apart go to the restored store; with rpm above zero between them,
        // its engine must add exactly 60 s.
        OBDTimedData obd = new OBDTimedData(TimeUtl.getUTCTimeMSec());
        obd.rpm = 1400;
        restored.updateOBDData(obd);
        int engineSec = engine.totalEngineSecGetter();
        RunningApp.advance(60 * 1000);
        obd = new OBDTimedData(TimeUtl.getUTCTimeMSec());
        obd.rpm = 1400;
        restored.updateOBDData(obd);
        assertTrue(engine.engineIsPowerUp());
        assertEquals(engineSec + 60, engine.totalEngineSecGetter());
    }
}
