package com.jalriren.controls.OBD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalriren.controls.ELD.Report.ELDStamp;
import com.jalriren.controls.OBD.simu.SimuCaseMgr;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.hawk_android.RunningApp;
import com.jalriren.hawk_android.Singleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The coordinator's OBDControl fed as the Bluetooth service feeds it (onRecvSrvBytesWithNum) and
 * run by its timer task: dongle frames are parsed into the data store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = RunningApp.CLOCK)
public class OBDControlTest {

    Singleton app;
    SingletonCoordinator coordinator;
    SingletonDataStore store;
    OBDControl obd;

    @Before
    public void setUp() {
        app = RunningApp.start();
        coordinator = app.singletonCoordinator;
        store = app.singletonDataStore;
        obd = coordinator.getObdControl();
    }

    private static void putLE(byte[] data, int idx, long value, int bytes) {
        for (int i = 0; i < bytes; i++)
            data[idx + i] = (byte) (value >> (8 * i));
    }

    /**
     * One round of J1939 pages: '@', page id, 18 data bytes, checksum (sum of the data bytes), CR,
     * LF. The data of page n is bytes 18n..18n+17 of one little-endian block.
     */
    private static byte[] j1939Round(int speedKmh, int rpm, long engineSec, long odometerMeter) {
        byte[] data = new byte[8 * 18];
        putLE(data, 0, speedKmh * 256, 2);          // km/h x 256
        putLE(data, 10, rpm * 8, 2);                // 0.125 rpm
        putLE(data, 16, engineSec / 180, 4);        // 3 min
        putLE(data, 33, odometerMeter / 5, 4);      // 5 m
        int[][] pages = {{0, 0x31}, {1, 0x32}, {2, 0x33}, {3, 0x61}, {5, 0x63}};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int[] page : pages) {
            out.write('@');
            out.write(page[1]);
            int sum = 0;
            for (int i = 0; i < 18; i++) {
                out.write(data[page[0] * 18 + i]);
                sum += data[page[0] * 18 + i];
            }
            out.write(sum);
            out.write('\r');
            out.write('\n');
        }
        return out.toByteArray();
    }

    private void receive(byte[] bytes) {
        obd.onRecvSrvBytesWithNum(bytes, bytes.length);
    }

    private ELDStamp stamp() {
        ELDStamp stamp = new ELDStamp();
        store.refreshELDStamp(stamp, true);
        return stamp;
    }

    @Test
    public void j1939FramesUpdateSpeedOdometerAndEngineInTheDataStore() {
        byte[] round = j1939Round(100, 1500, 1000 * 3600L, 250000000L);
        receive(round);
        obd.timerTask();
        RunningApp.advance(2500);                   // readers get a fresh copy of the pages every 2 s
        receive(round);
        obd.timerTask();

        assertEquals(1000 * 3600, obd.obdTimedData.totalEngineHourSec);
        assertEquals(1000, store.speedKmHrX10Getter());
        ELDStamp stamp = stamp();
        assertEquals(250000000L, stamp.totalMeters);
        assertTrue(stamp.inMotion);
        // the engine runs (rpm > 0) and the store counts its hours
        assertTrue(coordinator.isEngineOn());
        long engineSec = stamp.totalEnSec;
        RunningApp.advance(60 * 1000);
        receive(j1939Round(100, 1500, 1000 * 3600L + 60, 250000000L + 1667));
        obd.timerTask();
        stamp = stamp();
        assertEquals(engineSec + 60, stamp.totalEnSec);
        assertEquals(250000000L + 1665, stamp.totalMeters);
    }

    @Test
    public void aPageRepeatedWithinARoundStillCompletesIt() {
        byte[] round = j1939Round(60, 1500, 1000 * 3600L, 250000000L);
        ByteArrayOutputStream repeated = new ByteArrayOutputStream();
        repeated.write(round, 0, 46);               // pages 0 and 1 (23 bytes a frame)
        repeated.write(round, 23, round.length - 23);   // page 1 again, then the rest
        receive(repeated.toByteArray());
        obd.timerTask();
        RunningApp.advance(2500);
        receive(repeated.toByteArray());
        obd.timerTask();

        assertEquals(600, store.speedKmHrX10Getter());
    }

    @Test
    public void simpleHexFrameIsParsed() {
        byte[] frame = {0x40, 72, 0x0B, (byte) 0xB8, 30, 20, 90, 10, 0, 5, 0x30, 0x39, 25, 0, 0x0D, 0x0A};
        int sum = 0;
        for (int i = 1; i <= 12; i++)
            sum += frame[i];
        frame[13] = (byte) sum;
        receive(frame);
        obd.timerTask();

        OBDSimpleData data = obd.obdSimple.getLatestObdSimpleData();
        assertEquals(72, data.getSpeed());
        assertEquals(3000, data.getRpm());
        assertEquals(12345, data.getOdometer());
    }

    @Test
    public void vehicleIdReplyGivesTheVinAsCharacters() {
        String vin = "1FUJGLDR5CLBP8834";
        obd.vehicleID.reqVidSetter(true);           // as when the ATI request is sent
        // the adapter's prompt, then '*', the VIN, its checksum (sum of the VIN bytes), CR, LF
        byte[] reply = ("OK\r>*" + vin + "?\r\n").getBytes(StandardCharsets.US_ASCII);
        int sum = 0;
        for (char c : vin.toCharArray())
            sum += c;
        reply[reply.length - 3] = (byte) sum;
        receive(reply);
        obd.timerTask();

        assertEquals(vin, coordinator.getPrefString("CMVVin"));
    }

    @Test
    public void simulatorFeedsTheDataStore() {
        coordinator.simuDebugSetter("{\"simuObd\":true}");
        try {
            obd.timerTask();
            RunningApp.advance(2500);
            obd.timerTask();
            assertTrue(store.speedKmHrX10Getter() > 0);   // the default cases start ramping up
            assertTrue(coordinator.isEngineOn());
            // and its lamps: 1 red, 2 yellow, 3 info
            String lamps = obd.obdj1939PackagedData.getConsoleMsg();
            assertTrue(lamps, lamps.contains("TellTale1R2Y3I"));

            // the debug screen names cases "SIMU_CASE_" + its label; an unknown one is the default
            coordinator.setSimuCaseByString("SIMU_CASE_HIGHWAY");
            assertEquals(SimuCaseMgr.SimuCaseEnum.SIMU_CASE_DEF, coordinator.simuCaseEnumGetter());
        } finally {
            coordinator.setSimuItem("OBD", false);
        }
    }
}
