/*
 * One test walks engine synchronization monitoring from start to finish. It sets a running engine
 * with a silent dongle, seeds stored history that puts the failure just over the limit, and lets
 * the grace time pass. It then checks the logged events, the status text and the inspector screen,
 * and feeds dongle replies until the malfunction clears.
 */
package com.jalriren.controls.ELD;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.controls.singleton.OBDTimedData;
import com.jalriren.hawk_android.InspectorLogsActivity;
import com.jalriren.hawk_android.R;
import com.jalriren.hawk_android.RunningApp;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.rules.TimeUtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Malfunction monitoring as the recorder's timer task runs it (DiagMalFuncControl and its
 * compliance monitors): engine synchronization fails while the engine runs and the OBD dongle is
 * silent; the malfunction is logged once that adds up to more than 30 minutes in 24 hours (the
 * inspector's screen shows it), and cleared once it no longer does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = RunningApp.CLOCK)
public class MalfunctionMonitoringTest {

    /**
     * In milliseconds, MIN is 60,000 and H is 3,600,000.
     */
    static final long MIN = 60 * 1000L;
    static final long H = 60 * MIN;

    /** Malfunction and diagnostic events of the log, as "event code,malfunction/diagnostic code". */
    private static String diagMalFuncEvents(ELDEventLog log) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; log.eventGetter(i) != null; i++) {
            ELDEvent event = log.eventGetter(i);
            // Only malfunction and diagnostic events count. Fields 1 and 2 of their text form are
            // taken, and each pair is followed by a space so that a check like "3,2 " cannot match
            // a longer code.
            if (event.type == EventEnum.ERType.MALFUNCTION_DATA_DIAGNOSTIC) {
                String[] fields = event.toString().split(",");
                sb.append(fields[1]).append(',').append(fields[2]).append(' ');
            }
        }
        return sb.toString();
    }

    @Test
    public void engineSynchronizationMalfunctionIsLoggedWhileTheDongleIsSilentAndClearedAfter() throws Exception {
        Singleton app = RunningApp.start();
        EventRecorder recorder = app.getEventRecorder();
        OBDTimedData obd = new OBDTimedData(TimeUtl.getUTCTimeMSec());
        obd.rpm = 800;
        // rpm 800 with no other dongle data.
        app.singletonDataStore.updateOBDData(obd);   // engine on; the dongle itself has said nothing
        recorder.timerTask();

        long now = TimeUtl.getUTCTimeMSec();
        // kept from earlier: 30 min 1.5 s of it ending 23.5 h ago, just inside the 24 h window
        app.singletonDataStore.saveJsonStr("EngineSynch_MF_EventPoints",
                "[{ts:" + (now - 25 * H) + ", status:true}, {ts:" + (now - 24 * H + 30 * MIN + 1500) + ", status:false}]");
        recorder.diagMalFuncControl = null;   // the monitors start afresh from it, as the app starts
        recorder.timerTask();
        // Before the grace time has passed, the malfunction is not yet set.
        assertFalse(recorder.malFuncStatusGetter());
        RunningApp.advance(31 * 1000);               // the monitors' 30 s grace
        recorder.timerTask();

        // Timestamp 0 yields the log the events are checked in.
        ELDEventLog log = recorder.getEldEventLogByTimestamp(0);
        assertTrue(recorder.malFuncStatusGetter());
        assertTrue(recorder.malFuncStatusDescGetter().contains("Engine Synchronization"));
        String events = diagMalFuncEvents(log);
        assertTrue(events, events.contains("3,2 ") && events.contains("1,E "));   // diagnostic 2, malfunction E logged
        // 2,E is the clearing event asserted at the end, so it must be absent while the
        // malfunction stands.
        assertFalse(events, events.contains("2,E "));
        // the inspector's screen shows the day's ELD report with the malfunction indicator on
        InspectorLogsActivity inspector = Robolectric.buildActivity(InspectorLogsActivity.class).setup().get();
        // Robolectric's shadow gives the HTML last loaded into the inspector's WebView.
        String shown = shadowOf((WebView) inspector.findViewById(R.id.logInspectorView)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.contains("ELD Malfunction Indicators</td><td><b>Yes<"));

        // the dongle talks again: the diagnostic clears at once, the malfunction once the time
        // in the window is back at 30 min (the 1.5 s left slide out of the window)
        byte[] reply = "OK\r>".getBytes();
        // Polling is bounded by 60,000 ms of currentTimeMillis, with a 100 ms sleep between
        // rounds.
        long deadline = System.currentTimeMillis() + 60000;
        do {
            app.singletonCoordinator.getObdControl().onRecvSrvBytesWithNum(reply, reply.length);
            recorder.timerTask();
            events = diagMalFuncEvents(log);
            // The diagnostic clear is expected from the first round on.
            assertTrue(events, events.contains("4,2 "));
            if (!recorder.malFuncStatusGetter())
                break;
            Thread.sleep(100);
        } while (System.currentTimeMillis() < deadline);
        // This fails if the deadline passed with the malfunction still set; otherwise the clearing
        // event must be in the log.
        assertFalse(recorder.malFuncStatusGetter());
        assertTrue(events, events.contains("2,E "));
    }
}
