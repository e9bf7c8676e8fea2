/*
 * Three tests check ELD recording. setUp starts the app with RunningApp and takes its
 * EventRecorder; requests reach a log only when timerTask runs, so each test queues its requests
 * and then calls it. The first test recomputes the output file's line and file check values with
 * the helpers below and compares them with what the file holds. The second sets OBD readings and
 * the clock so the expected miles and engine hours are known. The third uses a separate
 * EventLogManager.
 */
package com.jalriren.controls.ELD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.jalriren.controls.ELD.DataDictionary.ELDDateTime;
import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.controls.ELD.Event.ELDStatusEvent;
import com.jalriren.controls.ELD.Report.EncryptCfg;
import com.jalriren.controls.ELD.Report.ReportSegEnum;
import com.jalriren.controls.singleton.OBDTimedData;
import com.jalriren.controls.singleton.SingletonDataStore;
import com.jalriren.controls.singleton.StampData;
import com.jalriren.controls.status.StatusEnum;
import com.jalriren.hawk_android.RunningApp;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.rules.TimeUtl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ELD events as the app records them: requests to the coordinator's EventRecorder, recorded into
 * the day's ELDEventLog when the recorder's timer task runs, and the ELD output file built from
 * that log for transfer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = RunningApp.CLOCK)
public class EventRecorderTest {

    Singleton app;
    /**
     * Both fields are set again for every test by setUp.
     */
    EventRecorder recorder;

    @Before
    public void setUp() {
        app = RunningApp.start();
        recorder = app.getEventRecorder();
        recorder.timerTask();  // what the app queued on its own is recorded first
    }

    private static int eventCount(ELDEventLog log) {
        // eventGetter returns null past the last event, so the first null index is the count:
        // events at 0, 1 and 2 give 3.
        int n = 0;
        while (log.eventGetter(n) != null)
            n++;
        return n;
    }

    /** FMCSA character value: ASCII code minus 48 for letters and digits, 0 for anything else. */
    private static int charValue(char c) {
        // For example 'A' (65) gives 17, '7' gives 7, and ',' or a non-ASCII letter gives 0.
        return c < 128 && Character.isLetterOrDigit(c) ? c - 48 : 0;
    }

    private static int rotl8(int b) {
        // Rotates an 8-bit value left by 3, e.g. 0xA5 gives 0x2D; callers mask their value to one
        // byte first.
        return ((b << 3) | (b >> 5)) & 0xFF;
    }

    private static String lineCheckValue(String data) {
        // Only the low byte of the sum is rotated. For example, "A7" sums to 24 (0x18), which
        // rotates to 0xC0, and 0xC0 ^ 0x96 gives "56".
        int sum = 0;
        for (char c : data.toCharArray())
            sum += charValue(c);
        return String.format("%02X", rotl8(sum & 0xFF) ^ 0x96);
    }

    private static String fileCheckValue(List<Integer> lineCheckValues) {
        // The sum's high and low bytes are rotated separately and joined again, with bits above 16
        // dropped. For example, values 0x56 and 0x2D sum to 0x83, which gives 0x001C and then
        // "9680".
        int sum = 0;
        for (int v : lineCheckValues)
            sum += v;
        int value = (rotl8((sum >> 8) & 0xFF) << 8 | rotl8(sum & 0xFF)) ^ 0x969C;
        return String.format("%04X", value);
    }

    private static String lineStartingWith(List<String> lines, String prefix) {
        // Returns the first matching line, or null when none matches.
        for (String line : lines)
            if (line.startsWith(prefix))
                return line;
        return null;
    }

    @Test
    public void loginStatusChangesAndCertificationGiveAnOutputFileWithCheckValues() {
        // These fill the driver line the header segment must hold: last name, first name, ELD user
        // name, state and license number, in that order.
        app.savePrefString("personID", "p-17");
        app.savePrefString("name", "Jane Miller");
        app.savePrefString("ELDUserName", "jmiller");
        app.savePrefString("dlState", "IL");
        app.savePrefString("licenseNumber", "D1234567");
        // The index checks below rely on timestamp 0 yielding the log these requests land in.
        ELDEventLog log = recorder.getEldEventLogByTimestamp(0);
        // Counting first skips the events setUp's tick recorded, so the new events start at index
        // before.
        int before = eventCount(log);

        long now = TimeUtl.getUTCTimeMSec();
        long yesterday = now - 24 * 3600 * 1000L;
        recorder.reqLogInOut(true, "Manual");
        // The one- and two-second offsets place the status changes after the login in time.
        recorder.reqChangeStatusByCode(StatusEnum.CODE.ON_DUTY, "Manual", now + 1000);
        recorder.reqChangeStatusByCode(StatusEnum.CODE.DRIVING, "Manual", now + 2000);
        app.getSingletonCoordinator().certifyLog(yesterday, now);
        // One tick records all four queued requests.
        recorder.timerTask();

        // recorded in request order, with consecutive sequence ids
        EventEnum.ERCode[] codes = {EventEnum.ERCode.DRIVER_LOGIN, EventEnum.ERCode.STATUS_ON_DUTY_NOT_DRIVING,
                EventEnum.ERCode.STATUS_DRIVING, EventEnum.ERCode.DRIVER_CERTIFICATE_1};
        // The first new event's id is the base, and the other three must follow it one by one.
        int seq = log.eventGetter(before).seqId.value.intValue();
        for (int i = 0; i < codes.length; i++) {
            ELDEvent event = log.eventGetter(before + i);
            assertEquals(codes[i], event.code);
            assertEquals(seq + i, event.seqId.value.intValue());
        }

        EncryptCfg cfg = recorder.getEncryptCfgList(0, 1).get(0);
        // Lines are split on carriage return alone.
        List<String> lines = Arrays.asList(cfg.message.split("\r"));

        // every segment, in ReportSegEnum order
        int at = -1;
        ArrayList<String> labels = new ArrayList<>();
        for (ReportSegEnum.LogReportSegment seg : ReportSegEnum.LogReportSegment.values()) {
            int idx = lines.indexOf(seg.segmentLabel);
            assertTrue(seg + " after the segment before it", idx > at);
            at = idx;
            labels.add(seg.segmentLabel);
        }
        assertEquals(0, lines.indexOf(ReportSegEnum.LogReportSegment.LS_HEADER.segmentLabel));
        int userList = lines.indexOf(ReportSegEnum.LogReportSegment.LS_USER_LIST.segmentLabel);
        // Searching between the header label and the user-list label places the driver line inside
        // the header segment.
        assertNotNull(lineStartingWith(lines.subList(1, userList), "Miller,Jane,jmiller,IL,D1234567,"));

        // the events, in their segments, under their sequence ids (hex)
        String login = lineStartingWith(lines, Integer.toHexString(seq) + ",1,jmiller,");
        int onDuty = lines.indexOf(lineStartingWith(lines, Integer.toHexString(seq + 1) + ",1,2,1,4,"));
        int driving = lines.indexOf(lineStartingWith(lines, Integer.toHexString(seq + 2) + ",1,2,1,3,"));
        String cert = lineStartingWith(lines, Integer.toHexString(seq + 3) + ",1,");
        int eventList = lines.indexOf(ReportSegEnum.LogReportSegment.LS_EVENT_LIST_FOR_DRIVER_RECORD_OF_DUTY_STATUS.segmentLabel);
        int annotations = lines.indexOf(ReportSegEnum.LogReportSegment.LS_EVENT_ANNOTATIONS_COMMENTS_AND_DRIVER_LOCATION_DESCRIPTION.segmentLabel);
        // Driving must sit on the line right after on duty, with both between the event-list label
        // and the annotation label.
        assertTrue(onDuty > eventList && driving == onDuty + 1 && driving < annotations);
        int loginList = lines.indexOf(ReportSegEnum.LogReportSegment.LS_LOGIN_LOGOUT_REPORT.segmentLabel);
        assertTrue(lines.indexOf(login) > loginList);
        int certList = lines.indexOf(ReportSegEnum.LogReportSegment.LS_EVENT_LIST_FOR_DRIVER_CERTIFICATION_OF_OWN_RECORDS.segmentLabel);
        // The certification must be the first line under its label.
        assertEquals(certList + 1, lines.indexOf(cert));
        // the certified day is the one asked for, not the day of signing
        assertEquals(new ELDDateTime(yesterday).MDYGetter(), cert.split(",")[4]);

        // each line ends with its line data check value; the last one is the file data check value
        ArrayList<Integer> lineCheckValues = new ArrayList<>();
        // Only the lines before the file check value label carry line check values.
        int end = lines.indexOf(ReportSegEnum.LogReportSegment.LS_FILE_DATA_CHECK_VALUE.segmentLabel);
        for (String line : lines.subList(0, end)) {
            if (labels.contains(line))
                continue;
            // The last two characters are the line's hex check value, recomputed here from the
            // rest of the line; on failure the message names the line.
            String chk = line.substring(line.length() - 2);
            assertEquals(line, lineCheckValue(line.substring(0, line.length() - 2)), chk);
            lineCheckValues.add(Integer.parseInt(chk, 16));
        }
        // Exactly one line, the file value, follows its label.
        assertEquals(end + 2, lines.size());
        assertEquals(fileCheckValue(lineCheckValues), lines.get(end + 1));

        // name: last name (5), license end (2) and digit sum (1+2+...+7), date, "-", 9-digit id
        long start = log.staringTimestamp();
        // The id is the log's start in seconds, cut to its last nine digits: 12,345,678,901,000 ms
        // gives 12345678901 and then 345678901.
        String id = String.valueOf(start / 1000);
        assertEquals("Mille" + "67" + "28" + TimeUtl.getMMDDYYFromUTCMSec(start).replace("-", "") + "-"
                + id.substring(id.length() - 9) + ".csv", cfg.filename);
    }

    private static OBDTimedData obdReading(long odometerMeter) {
        // Stamped at TimeUtl's current time, with the odometer in meters and a non-zero rpm.
        OBDTimedData obd = new OBDTimedData(TimeUtl.getUTCTimeMSec());
        obd.totalMileageMeter = odometerMeter;
        obd.rpm = 900;
        return obd;
    }

    @Test
    public void statusEventCarriesTheStampsEngineHoursAndMiles() {
        SingletonDataStore store = app.singletonDataStore;
        store.updateOBDData(obdReading(1609344));   // engine starts at 1000 miles
        // 90*60*1000 = 5,400,000 ms, which is the 5400 s of engine time expected below.
        RunningApp.advance(90 * 60 * 1000);         // runs 1.5 hours
        // The difference, 1,729,344 - 1,609,344 = 120,000 m, is the expected accumulated miles.
        store.updateOBDData(obdReading(1729344));   // 120 km later

        long ts = TimeUtl.getUTCTimeMSec();
        recorder.reqChangeStatusByCode(StatusEnum.CODE.ON_DUTY, "Manual", ts);
        recorder.timerTask();

        ELDEventLog log = recorder.getEldEventLogByTimestamp(ts);
        ELDStatusEvent event = null;
        // Scans every event and keeps the last status change stamped exactly at ts; event stays
        // null if none matches.
        for (int i = 0; log.eventGetter(i) != null; i++) {
            ELDEvent e = log.eventGetter(i);
            if (e.type == EventEnum.ERType.CHANGE_DUTY_STATUS && e.dt.ts == ts)
                event = (ELDStatusEvent) e;
        }
        StampData stamp = store.currentStampData;
        assertEquals(1729344L, stamp.obdTimedData.totalMileageMeter);
        // The total vehicle miles equal the odometer in meters from the latest reading.
        assertEquals(1729344L, event.tViMl.value.longValue());
        assertEquals(stamp.obdTimedData.totalEngineHourSec, event.tEnHr.value.intValue());
        // At least the 5400 s run here; the engine-hour total may include earlier time.
        assertTrue(event.tEnHr.value.intValue() >= 5400);
        // since the engine started
        assertEquals(120000, event.acViMl.value.intValue());
        assertEquals(5400, event.acEnHr.value.intValue());
    }

    @Test
    public void logOfAnotherPeriodIsCreatedForThatPeriodWithoutAnArchive() {
        // A standalone manager, not the app's, with its start time and time zone set before any
        // log is requested.
        EventLogManager logs = new EventLogManager();
        logs.setStartTime(0, 0);
        logs.setTimeZone(-480);
        long now = TimeUtl.getUTCTimeMSec();
        long yesterday = now - 24 * 3600 * 1000L;
        ELDEventLog today = logs.getELDEventLog(now);

        // A moment a day earlier must give a different log object, whose period covers that
        // moment.
        ELDEventLog log = logs.getELDEventLog(yesterday);
        assertNotSame(today, log);
        assertTrue(log.containsEventForUTCMilli(yesterday));
    }
}
