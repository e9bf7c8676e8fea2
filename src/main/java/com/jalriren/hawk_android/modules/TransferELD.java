/*
 * Sends recorded ELD logs by web service, USB, email or Bluetooth. checkOutputComment is the entry
 * point for a user-started transfer: it warns when the network or USB device that the chosen
 * method needs is missing, asks for an output file comment when the matching event log has none,
 * and then calls sendELdLogs. sendELdLogs picks a timestamp and day count, asks the event recorder
 * for encrypted file configurations and hands them to the helper for the chosen method.
 * eldEventLog and via_email are kept as fields between these steps.
 */
package com.jalriren.hawk_android.modules;

import android.app.Activity;
import android.content.Context;
import android.os.StrictMode;

import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.controls.ELD.Report.EncryptCfg;
import com.jalriren.controls.constant.ELD;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.helpers.ActivityHelper;
import com.jalriren.helpers.FileHelper;
import com.jalriren.helpers.NetworkHelper;
import com.jalriren.helpers.PromptInputDiag;
import com.jalriren.helpers.PromptInputListener;
import com.jalriren.helpers.Storage;
import com.jalriren.helpers.USB.USBTransferService;
import com.jalriren.helpers.mailer.BackgroundMail;
import com.jalriren.helpers.wsdlsoap.ELDWebService;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.util.ArrayList;

public class TransferELD {

    Context myContext;

    Singleton singleton;

    Activity myActivity;

    /**
     * Days covered when all logs are sent; a single log covers one day.
     */
    int cycleDays = 7;

    /**
     * True when the last send used either email method, the test one included.
     */
    boolean via_email = false;


    ELDEventLog eldEventLog;


    public TransferELD(Context context, Activity activity) {
        myActivity = activity;
        myContext = context;
        singleton = Singleton.getInstance();
    }

    /**
     * With all set or no log, returns the current UTC time; otherwise the log's date plus
     * 7,200,000 ms (two hours), e.g. a log dated 1,000,000,000 ms gives 1,007,200,000.
     */
    long getLogTimestamp(DrivingLog drivingLog, boolean all) {
        long ts = TimeUtl.getUTCTimeMSec();
        if (!all && drivingLog != null) {
            ts = drivingLog.date.getTime() + 3600000 * 2;

        }
        return ts;

    }

    //send logs
    public void sendELdLogs(final DrivingLog drivingLog, final boolean all, final ELD.ELD_TRANSFER_METHOD method_idx, boolean is_test) {
        eldEventLog = null;
        long ts = getLogTimestamp(drivingLog, all);

        final int days = all ? cycleDays : 1;
        final ArrayList<EncryptCfg> encryptCfgs = singleton.getEventRecorder().getEncryptCfgList(ts, days);

        // An empty list means nothing is sent and eldEventLog stays null.
        if (!encryptCfgs.isEmpty()) {

            // Subject and body come from the first configuration's event log, even when several
            // files are sent.
            eldEventLog = encryptCfgs.get(0).eventLog;
            via_email = method_idx == ELD.ELD_TRANSFER_METHOD.ELD_TRANSFER_EMAIL || method_idx == ELD.ELD_TRANSFER_METHOD.ELD_TRANSFER_EMAIL_TEST;

            String subjectFormat = eldEventLog.emailSubjectGetter(is_test);
            String emailBody = eldEventLog.emailBodyGetter();

            switch (method_idx) {
                case ELD_TRANSFER_WEB_SERVICE:
                    // For a non-test send, each file is first submitted with the test flag set and
                    // then again with the flag clear; a test send submits once.
                    if(!is_test){
                        startWebServiceBackground(encryptCfgs, true);
                    }
                    startWebServiceBackground(encryptCfgs, is_test);
                    break;
                case ELD_TRANSFER_USB:
                    // USB gets all files in one task, while the web service and Bluetooth handle
                    // each file separately.
                    startUSBTransferBackground(encryptCfgs);
                    break;
                case ELD_TRANSFER_EMAIL:
                case ELD_TRANSFER_EMAIL_TEST:
                    sendEmailBackground(subjectFormat, emailBody, encryptCfgs);
                    break;
                case ELD_TRANSFER_BLUETOOTH:
                    for (EncryptCfg encryptCfg : encryptCfgs) {
                        // Each file is saved to storage first, and the saved file is then handed
                        // to the Bluetooth share, one call per file.
                        ActivityHelper.sendFileByBluetooth(FileHelper.saveFile(encryptCfg.filename, encryptCfg.message), myActivity);
                    }
                    break;
            }
        }
    }

    //send file
    private void startWebServiceBackground(ArrayList<EncryptCfg> encryptCfgs, boolean is_test) {
        for (EncryptCfg encryptCfg : encryptCfgs) {
            final ELDWebService eldWebService = new ELDWebService(myActivity, null, encryptCfg, is_test);
            eldWebService.execute();
        }
    }

    //usb
    private void startUSBTransferBackground(ArrayList<EncryptCfg> encryptCfgs) {
        final USBTransferService usbTransferService = new USBTransferService(myActivity, encryptCfgs);
        usbTransferService.execute();
    }

    //send logs to email
    private void sendEmailBackground(final String subject, final String body, ArrayList<EncryptCfg> encryptCfgs) {
        // Permits all operations on the calling thread under StrictMode, so send can do its
        // network work on that thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        final BackgroundMail bm = new BackgroundMail(myActivity);
        bm.setGmailUserName("sender@mail.example");
        bm.setGmailUserName(ELD.ELDEmailFrom);
        bm.setGmailPassword(ELD.ELD_SMTP_PASSWORD);
        bm.setMailTo(ELD.ELDEmailTo);

        // Every configuration becomes one attachment, named by its filename.
        if (encryptCfgs != null) {
            for (EncryptCfg encryptCfg : encryptCfgs) {
                bm.setMailFileAttatchment(encryptCfg.filename, encryptCfg.message);
            }
        }
        bm.setFormSubject(subject);
        bm.setFormBody(body);

        bm.send();
    }


    // check output comment
    public void checkOutputComment(final DrivingLog drivingLog, final boolean all, final ELD.ELD_TRANSFER_METHOD transfer_method, final boolean is_test) {
        final long ts = getLogTimestamp(drivingLog, all);
        final boolean is_all = all;
        eldEventLog = singleton.getEventRecorder().getEldEventLogByTimestamp(ts);
        // Network is checked only for the web service and plain email methods; the email test
        // method skips this check.
        if ((transfer_method == ELD.ELD_TRANSFER_METHOD.ELD_TRANSFER_WEB_SERVICE || transfer_method == ELD.ELD_TRANSFER_METHOD.ELD_TRANSFER_EMAIL)    //network IS required to be available
                && !NetworkHelper.getInstance(myContext).isOnline()) {
            final PromptInputDiag promptInputDiag = new PromptInputDiag(null);
            promptInputDiag.prompt(myActivity, "Warning", "Network is not available");
        } else if (transfer_method == ELD.ELD_TRANSFER_METHOD.ELD_TRANSFER_USB && !Storage.isELDUsbDevice()) {
            final PromptInputDiag promptInputDiag = new PromptInputDiag(null);
            promptInputDiag.prompt(myActivity, "Warning", "Please insert USB device");
        } else if (eldEventLog != null && eldEventLog.outputFileCommentGetter() == null) {

            RuleUtil.now("It should prompt for comment!!!");
            final PromptInputDiag promptInputDiag = new PromptInputDiag(new PromptInputListener() {
                @Override
                public void onOk(String input) {
                    // The comment is saved on the looked-up event log, then the same send runs as
                    // in the branch without a prompt.
                    TransferELD.this.eldEventLog.updateOutputFileComment(input);
                    sendELdLogs(drivingLog, is_all, transfer_method, is_test);
                }
            });
            promptInputDiag.prompt(myActivity, "Output File Comment");
        } else {
            sendELdLogs(drivingLog, all, transfer_method, is_test);
        }
    }
}
