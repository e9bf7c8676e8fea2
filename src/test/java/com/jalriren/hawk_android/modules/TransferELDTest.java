/*
 * Drives each ELD transfer method (email, web service, USB, Bluetooth) through the transfer dialog
 * or through TransferELD directly, then checks what reaches the local submission service, the USB
 * folder, the send intent or the toasts. setUp points the static ELD endpoint at the local service
 * and saves the static identifier and registration id, and tearDown puts all three back, so a test
 * that overwrites them does not affect later tests. AsyncTasks only queue on the paused executor,
 * so after starting a transfer a test must call finishTasks before checking results. Tests that
 * check that nothing was queued skip that call. setUp sets today's comment only when none is kept
 * yet.
 */
package com.jalriren.hawk_android.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.controls.ELD.EventRecorder;
import com.jalriren.controls.ELD.Report.EncryptCfg;
import com.jalriren.controls.constant.ELD;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.eldws.ELDSubmission;
import com.jalriren.eldws.ELDSubmissionService;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.helpers.FileHelper;
import com.jalriren.helpers.dialogs.ELDTransferDialog;
import com.jalriren.helpers.wsdlsoap.ELDWebService;
import com.jalriren.rules.TimeUtl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ELD data transfer as the transfer dialog starts it: the app as MyApplication starts it (its
 * Singleton's EventRecorder keeps the day logs), a plain activity as host, the authority's web
 * service stood in for on 127.0.0.1, and the AsyncTasks run by Robolectric's paused executor,
 * then their results posted to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferELDTest {

    /**
     * Indexes of the items in the transfer dialog's list, passed to clickOnItem, so their order
     * must match the dialog's items.
     */
    static final int EMAIL = 0, WEB_SERVICE = 1, USB = 2, BLUETOOTH = 3;
    /**
     * The comment setUp gives today's log; the web-service test expects it in both submissions.
     */
    static final String COMMENT = "Roadside inspection";

    Application app;
    Activity activity;
    ELDSubmissionService service;
    /**
     * Holds the AsyncTasks the transfers start until finishTasks runs them, so hasQueuedTasks can
     * show that nothing was started.
     */
    PausedExecutorService background;
    /**
     * Values of the static ELD settings before the test, restored in tearDown because setUp and
     * some tests overwrite them.
     */
    String endPoint, eldIdentifier, eldRegistrationId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        service = new ELDSubmissionService().start(0);
        endPoint = ELD.ELDWebServiceEndPoint;
        eldIdentifier = ELD.ELDIdentifer;
        eldRegistrationId = ELD.ELDRegistrationID;
        // Transfers read this static endpoint, so what they send ends up in service.submissions().
        ELD.ELDWebServiceEndPoint = service.endpoint();
        background = new PausedExecutorService();
        // From here on, AsyncTask background work waits in background until runAll instead of
        // running by itself.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Today's comment as if asked for earlier (the comment prompt is tested on a past day).
        ELDEventLog today = recorder().getEldEventLogByTimestamp(TimeUtl.getUTCTimeMSec());
        // A comment already kept for today is left as it is; with a comment present, a transfer of
        // today does not stop at the comment prompt.
        if (today.outputFileCommentGetter() == null)
            today.updateOutputFileComment(COMMENT);
    }

    @After
    public void tearDown() {
        // The statics are restored after stopping, so a test that set ELD-1 and R1 does not leave
        // them for the next test.
        service.stop();
        background.shutdown();
        ELD.ELDWebServiceEndPoint = endPoint;
        ELD.ELDIdentifer = eldIdentifier;
        ELD.ELDRegistrationID = eldRegistrationId;
    }

    static EventRecorder recorder() {
        return Singleton.getInstance().getEventRecorder();
    }

    /** Picks the method in the transfer dialog and presses the button for today or the past days. */
    void transferFromDialog(int method, boolean pastDays) {
        // The dialog is built fresh for each transfer, hosted by the test activity.
        AlertDialog dialog = (AlertDialog) new ELDTransferDialog(activity, 7, false, false).create();
        dialog.show();
        // The method is picked before the button, since the button starts the transfer with the
        // chosen item.
        shadowOf(dialog).clickOnItem(method);
        // The negative button sends the past days and the positive button sends today only.
        dialog.getButton(pastDays ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main thread; background work started by the click
        // stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the started tasks' background work, then their results on the main thread. */
    void finishTasks() {
        // The order matters: running the queue first posts the tasks' results, and idling the
        // looper then delivers them. Idling first would find nothing posted.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The file as the stand-in service reads it, without what changes from one build to the next:
     * XML gives the file's CR line ends as LF, the header's current date and time is refreshed every
     * 2 s, and the file data check value follows from it.
     */
    static String stampless(String file) {
        // CRs become LFs first so that the multiline anchors and the literal LF below can match. A
        // line that starts with two six-digit groups, such as 123456,654321,..., becomes the
        // placeholder. The line after "End of File:" is dropped, because the dot stops at a line
        // end.
        return file.replace('\r', '\n')
                .replaceAll("(?m)^\\d{6},\\d{6},.*$", "(current date and time)")
                .replaceAll("End of File:\n.*", "End of File:");
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void webServiceTransferSendsTheTestSubmissionThenTheDaysFile() {
        transferFromDialog(WEB_SERVICE, false);
        finishTasks();

        // Today's file as the recorder builds it now; the file contents are compared stampless
        // because the header time differs from the one that was sent.
        EncryptCfg cfg = recorder().getEncryptCfgList(0, 1).get(0);
        List<ELDSubmission> submissions = service.submissions();
        // The test submission comes first, then the real one, each checked field by field below.
        assertEquals(2, submissions.size());
        assertTrue(submissions.get(0).test);
        assertFalse(submissions.get(1).test);
        for (ELDSubmission submission : submissions) {
            assertEquals(cfg.filename, submission.outputFilename);
            assertEquals(COMMENT, submission.outputFileComment);
            assertEquals(stampless(cfg.message), stampless(submission.outputFileBody));
            assertEquals(ELD.ELDIdentifer, submission.eldIdentifier);
            assertEquals(ELD.ELDRegistrationID, submission.eldRegistrationId);
            assertEquals(service.endpoint(), submission.to);
            assertEquals("Valid", submission.status);
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("ELD Submission Success.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRejectedFileShowsTheFailureOnlyPastThreeErrors() {
        ELD.ELDIdentifer = "ELD-1";
        ELD.ELDRegistrationID = "R1";
        // Starts the web-service task directly, bypassing the dialog, with the static identifier
        // and registration id set just above.
        new ELDWebService(activity, null, recorder().getEncryptCfgList(0, 1).get(0), true).execute();
        finishTasks();
        // two errors: the service rejects the file, the app still counts it a success
        assertEquals("Error", service.submissions().get(0).status);
        assertEquals(2, service.submissions().get(0).errors.size());
        assertEquals("ELD Submission Success.", ShadowToast.getTextOfLatestToast());

        // An empty filename and an empty message give four errors. Two errors still give the
        // success toast and four give the failure toast, which is what the test name means by past
        // three.
        EncryptCfg empty = new EncryptCfg();
        empty.filename = "";
        empty.message = "";
        new ELDWebService(activity, null, empty, true).execute();
        finishTasks();
        assertEquals(4, service.submissions().get(1).errors.size());
        assertEquals("ELD Submission Fail. Please contact administrator for help.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOutputFileCommentIsAskedForOnceAndKept() {
        // a past day that no other test gives a comment
        Date day = new Date(TimeUtl.getUTCTimeMSec() - 3 * 86400000L);
        DrivingLog drivingLog = Singleton.getInstance().getSingletonCoordinator().getLogForDate(day);
        TransferELD transferELD = new TransferELD(app, activity);

        // No comment is kept for that day, so this call shows the prompt once the looper runs.
        transferELD.checkOutputComment(drivingLog, false, ELD.ELD_TRANSFER_METHOD.ELD_TRANSFER_WEB_SERVICE, true);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Output File Comment", shadowOf(prompt).getTitle());
        ((EditText) shadowOf(prompt).getView()).setText("Trip to Fresno");
        // OK keeps the typed comment and starts the sending, which finishTasks completes.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        finishTasks();

        // The comment is now kept, so this call should send without asking again.
        transferELD.checkOutputComment(drivingLog, false, ELD.ELD_TRANSFER_METHOD.ELD_TRANSFER_WEB_SERVICE, true);
        shadowOf(Looper.getMainLooper()).idle();
        finishTasks();

        // Exactly one prompt across both calls.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && "Output File Comment".equals(shadowOf((AlertDialog) d).getTitle())).count());
        List<ELDSubmission> submissions = service.submissions();
        assertEquals(2, submissions.size());
        assertEquals("Trip to Fresno", submissions.get(0).outputFileComment);
        assertEquals("Trip to Fresno", submissions.get(1).outputFileComment);
        // drivingLog.date + 7200000 ms is two hours into that day; the recorder's file for that
        // time must carry the name the second submission used.
        assertEquals(recorder().getEncryptCfgList(drivingLog.date.getTime() + 7200000L, 1).get(0).filename,
                submissions.get(1).outputFilename);
    }

    @Test
    public void usbTransferWritesEachDaysFileToTheUsbDrive() throws Exception {
        // A temporary folder plays the USB drive, with the app's files path created under it.
        File usbDir = new File(RuntimeEnvironment.getTempDirectory().create("usb").toFile(),
                "Android/data/" + app.getPackageName() + "/files");
        assertTrue(usbDir.mkdirs());
        // Marked mounted so the app treats the folder as a usable volume.
        ShadowEnvironment.setExternalStorageState(usbDir, Environment.MEDIA_MOUNTED);
        // a device with a USB drive: the drive's volume follows the primary one
        FileHelper.setFileContext(new ContextWrapper(app) {
            @Override
            public File[] getExternalFilesDirs(String type) {
                return new File[]{getExternalFilesDir(type), usbDir};
            }
        });

        transferFromDialog(USB, true);
        finishTasks();

        ArrayList<EncryptCfg> cfgs = recorder().getEncryptCfgList(0, 7);
        assertEquals(7, cfgs.size());
        for (EncryptCfg cfg : cfgs)
            assertEquals(stampless(cfg.message), stampless(read(new File(usbDir, cfg.filename))));
        // Exactly seven entries, one per day's file and nothing else.
        assertEquals(7, usbDir.list().length);
        assertEquals("USB Transfer Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutUsbDriveItWarnsAndWritesNothing() {
        transferFromDialog(USB, false);

        assertEquals("Please insert USB device", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The warning comes before any background task is queued.
        assertFalse(background.hasQueuedTasks());
    }

    @Test
    public void emailTransferStopsAtTheMailLibrarysLicenceRefusal() {
        // The CkMailMan stub always fails UnlockComponent, so the transfer ends with its "not
        // unlocked" reason in the toast.
        transferFromDialog(EMAIL, false);
        finishTasks();

        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("ELD email Failed:"));
        assertTrue(toast, toast.contains("not unlocked"));
    }

    @Test
    public void withoutNetworkItWarnsBeforeAnythingIsSent() {
        // With no active network the app reports that the network is not available.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        transferFromDialog(WEB_SERVICE, false);

        assertEquals("Network is not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(background.hasQueuedTasks());
        // Nothing reached the service either.
        assertTrue(service.submissions().isEmpty());
    }

    @Test
    public void bluetoothTransferHandsTheDaysFileToTheSendScreen() throws Exception {
        // There is no finishTasks here: the send intent is already started when the click has been
        // handled.
        transferFromDialog(BLUETOOTH, false);

        EncryptCfg cfg = recorder().getEncryptCfgList(0, 1).get(0);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared file is found through the path of the EXTRA_STREAM URI.
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(cfg.filename, file.getName());
        assertEquals(stampless(cfg.message), stampless(read(file)));
    }
}
