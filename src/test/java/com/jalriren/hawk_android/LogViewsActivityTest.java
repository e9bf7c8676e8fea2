/*
 * Tests the driver logs screen, which each test opens by tapping the grid's "DRIVER LOGS" tile and
 * building the activity from the intent that tap started. The checks cover today's log: its date,
 * graph drawable and event text, and a certification, which is counted in the ELD event log by
 * polling because the recorder writes on its own thread. They also cover yesterday's graph, whose
 * drawn text is caught through a recording Canvas, and the e-mail of the whole cycle as HTML files
 * carrying a PNG graph. Two further checks pick a trailer from the selection fragment and write a
 * log's odometer readings to a JSON file and read them back.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Odometer;
import com.jalriren.data_model.TruckTrailerComponent;
import com.jalriren.json.JSONObjMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The driver's logs, opened as the feature grid's "DRIVER LOGS" opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class LogViewsActivityTest {

    Singleton singleton;

    @Before
    public void setUp() {
        singleton = Singleton.getInstance();
    }

    /**
     * Shared by the tests; the screen gets the intent the home screen actually started, so it sees
     * the same extras a real tap passes, and setup runs it through to resumed.
     */
    LogViewsActivity openDriverLogs() {
        AppCompatActivity home = FeatureGrid.tap("DRIVER LOGS", R.drawable.logs);
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(LogViewsActivity.class, intent).setup().get();
    }

    @Test
    public void todaysLogShowsWithItsGraphAndEventsAndCertifyingRecordsTheCertification() throws Exception {
        DrivingLog today = singleton.getLogForToday();
        LogViewsActivity logs = openDriverLogs();

        assertEquals(today.labelYMD, ((TextView) logs.findViewById(R.id.logDate)).getText().toString());
        ImageView graph = logs.findViewById(R.id.timeGraph);
        // The graph view must hold the app's own drawable type, not just any image.
        assertTrue(graph.getDrawable() instanceof TimeGraphDrawable);
        String events = ((TextView) logs.findViewById(R.id.logEvents)).getText().toString();
        // The first event of today's log must appear by name in the events text.
        assertTrue(events, events.contains(today.eventByIdxGetter(0).name));

        ELDEventLog eldLog = singleton.getEventRecorder().getEldEventLogByTimestamp(0);
        // Counted before the click, so the final check holds however many certifications the log
        // already has.
        int certifications = certificationCount(eldLog);
        logs.findViewById(R.id.certifyButton).performClick();
        android.app.AlertDialog certification = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Records Certification", shadowOf(certification).getTitle());
        // Confirming the dialog is what files the request; cancelling would leave the count
        // unchanged.
        certification.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the event recorder takes the request on its next round (every 5 s)
        long deadline = System.currentTimeMillis() + 60000;
        // Polls every 100 ms for up to 60 s of real time and stops as soon as the count moves; the
        // assertion below then fails if it never moved or grew by more than one.
        while (certificationCount(eldLog) == certifications && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        assertEquals(certifications + 1, certificationCount(eldLog));
    }

    @Test
    public void aWholeDayOffDutyShowsTwentyFourHoursInItsRowTotal() {
        LogViewsActivity logs = openDriverLogs();
        // yesterday, which the app began off duty and nothing changed
        logs.findViewById(R.id.prevDayButton).performClick();

        // the totals follow the "Hours" heading, the off duty row first
        final List<String> drawn = new ArrayList<>();
        // A Canvas whose drawText only records the string; nothing is rendered, and other draw
        // calls fall through to the default Canvas.
        logs.findViewById(R.id.timeGraph).draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        // The total sits right after the "Hours" heading; if the heading were missing, indexOf
        // gives -1 and the check would read the first text drawn.
        assertEquals("24.0", drawn.get(drawn.indexOf("Hours") + 1));
    }

    /**
     * Walks the log from index 0 until eventGetter returns null, counting events typed
     * DRIVER_CERTIFICATION_OF_RECORDS; an empty log gives 0.
     */
    static int certificationCount(ELDEventLog eldLog) {
        int count = 0;
        for (int i = 0; eldLog.eventGetter(i) != null; i++)
            if (eldLog.eventGetter(i).type == EventEnum.ERType.DRIVER_CERTIFICATION_OF_RECORDS)
                count++;
        return count;
    }

    @Test
    public void emailingTheCycleSendsEachDaysLogWithItsGraphAsAFile() throws Exception {
        // an e-mail app on the device
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "someone@mail.example", null)), mailApp);
        LogViewsActivity logs = openDriverLogs();
        // One HTML file per day of the cycle is expected, so the cycle length is the file count.
        int days = singleton.singletonDataStore.cycleLengthGetter();

        logs.findViewById(R.id.emailLogsButton).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt's negative button is the path that leads to the chooser checked below.
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(logs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND_MULTIPLE intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("com.example.mail", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("to " + singleton.getLogForToday().labelYMD));
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(days, files.size());
        // The first attachment is today's log, named after its date label.
        assertEquals("Log for " + singleton.getLogForToday().labelYMD + ".html", new File(files.get(0).getPath()).getName());
        for (Uri file : files) {
            String html = new String(Files.readAllBytes(new File(file.getPath()).toPath()), StandardCharsets.UTF_8);
            // Each file must embed the graph as a base64 PNG data URI; only the first such image
            // is decoded and its width compared with the fragment's constant.
            Matcher graph = Pattern.compile("<img src=\"data:image/png;base64,([^\"]+)\">").matcher(html);
            assertTrue(html, graph.find());
            byte[] png = Base64.decode(graph.group(1), Base64.DEFAULT);
            Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
            assertEquals(MyLogInspectorFragment.GRAPH_IMAGE_WIDTH, image.getWidth());
        }
    }

    @Test
    public void theTrailersCheckedAreTheOnesHookedInTheLog() {
        DrivingLog today = singleton.getLogForToday();
        // Today's trailers are replaced by two fresh ones, so the table lists exactly A1 then B2.
        today.trailers.clear();
        for (String number : new String[]{"A1", "B2"}) {
            TruckTrailerComponent trailer = new TruckTrailerComponent().initialize();
            trailer.componentNumber = number;
            today.trailers.add(trailer);
        }
        LogViewsActivity logs = openDriverLogs();

        logs.findViewById(R.id.trailersButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View select = logs.getSupportFragmentManager().findFragmentByTag("TrailerSelectFragment").getView();
        TableLayout trailers = select.findViewById(R.id.componentsTableLayout);
        // Row index 1 is the second trailer, and its first child is the checkbox labelled with the
        // number.
        CheckBox second = (CheckBox) ((TableRow) trailers.getChildAt(1)).getChildAt(0);
        assertEquals("B2", second.getText().toString());
        second.setChecked(true);
        select.findViewById(R.id.doneButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Done removes the selection fragment from the activity.
        assertNull(logs.getSupportFragmentManager().findFragmentByTag("TrailerSelectFragment"));
        // Only the checked trailer, B2, ends up hooked, though A1 is also in the log.
        assertEquals("B2", singleton.getLogForToday().hookedTrailerNumbersGetter());
    }

    @Test
    public void theOdometerReadingsOfALogAreKeptInItsFile() {
        DrivingLog log = singleton.cloneLogForToday();
        ArrayList<Odometer> readings = new ArrayList<>();
        // The second argument is the one read back by getOdoEnd; the second reading ends at 3500.
        readings.add(new Odometer(1000, 2000));
        readings.add(new Odometer(2000, 3500));
        log.setOdometerArrayList(readings);
        log.setCoDriverOdoEnd(3400);

        // written and read back as the app keeps each day's log
        JSONObjMapper archive = JSONObjMapper.buildJsonObjMapper(
                RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), JSONObjMapper.DRIVING_LOG);
        // Written and read back under the same name in the app's files folder, so the checks below
        // see only what survived the JSON round trip.
        archive.writeJSONtoFileSystem(log, "readings");
        DrivingLog read = (DrivingLog) archive.getJSONFileObject("readings");
        assertEquals(2, read.getOdometerArrayList().size());
        assertEquals(3500, read.getOdometerArrayList().get(1).getOdoEnd());
        assertEquals(3400, read.getCoDriverOdoEnd());
    }
}
