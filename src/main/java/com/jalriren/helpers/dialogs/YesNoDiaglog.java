/*
 * Shows a Yes/No AlertDialog that is built once per instance and then reused. Subclasses override
 * yesAction and noAction and can preset fallback texts with setTitleMsg. Pressing No runs noAction
 * and starts notReadyTimer. After that, show redisplays the existing dialog only while the timer
 * is not ticking or isTimeout reports NOT_READY_TIMEOUT passed. hide hides the dialog and stops
 * the timer.
 */
package com.jalriren.helpers.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.hawk_android.Singleton;

public class YesNoDiaglog {
    /**
     * 10*1000 = 10000 is the threshold handed to isTimeout; it decides when show may redisplay
     * after a No.
     */
    int NOT_READY_TIMEOUT =  10*1000;
    Singleton singleton;
    String title;
    String msg;
    Activity activity;
    SimplePollingTimer notReadyTimer;
    AlertDialog alertDialog;

    public YesNoDiaglog(Singleton singletonin, Activity activityin) {
        singleton = singletonin;
        activity = activityin;
        notReadyTimer = new SimplePollingTimer();
    }

    protected void setTitleMsg(String title, String msg1) {
        this.title = title;
        msg   = msg1;
    }

    protected void noAction() {

    }

    protected void yesAction() {
    }

    /**
     * The argument wins, then the stored title, then "Dialog". For example, getTitle(null) with no
     * setTitleMsg call gives "Dialog".
     */
    private String getTitle(String t) {
        String tmp = t;
        if (t == null) {
            if (title != null)
                tmp = title;
            else
                tmp = "Dialog";
        }
        return tmp;
    }

    private String getMsg(String m) {
        String tmp = m;
        if (m == null) {
            if (msg != null)
                tmp = msg;
            else
                tmp = "Please click Yes to Continue.";
        }
        return tmp;
    }

    public void show(String t, String m) {
        // The first successful call fixes the texts through the fallback chain. With a null
        // activity, nothing is built and every later call does nothing.
        if (alertDialog == null && activity != null) {

            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(activity);
            mAlertDialog.setTitle(getTitle(t));
            mAlertDialog.setMessage(getMsg(m));
            mAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    yesAction();
                }
            });
            mAlertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    noAction();
                    // Starting the timer here suppresses the else-branch redisplay until
                    // isTimeout(NOT_READY_TIMEOUT) holds.
                    notReadyTimer.start();
                }
            });

            final AlertDialog mcreateDialog = mAlertDialog.create();
            mcreateDialog.show();
            alertDialog = mcreateDialog;
        } else if (alertDialog != null && (!notReadyTimer.isTicking() || notReadyTimer.isTimeout(NOT_READY_TIMEOUT))) {
            if (t != null)
                alertDialog.setTitle(t);
            if (m != null)
                alertDialog.setMessage(m);

            alertDialog.show();
        }
    }

    public void show() {
        show(null, null);
    }

    protected void stopTimer() {
        if (notReadyTimer != null)
            notReadyTimer.stop();
    }

    /**
     * The dialog is only hidden, not discarded, so the next show reuses it through the else
     * branch.
     */
    public void hide() {
        if (alertDialog != null) {
            alertDialog.hide();
            stopTimer();
        }
    }
}
