/*
 * Shows a certification prompt that is built once and then reused, with a polling timer limiting
 * how often it reappears. "Agree" stops the timer and calls singleton.certificate(). "Not Ready"
 * starts the timer, and later show calls do nothing until it is no longer ticking or
 * isTimeout(NOT_READY_TIMEOUT) is true. hide() hides the dialog and also stops the timer.
 */
package com.jalriren.helpers.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.hawk_android.Singleton;

public class CertificationDialog
{
    Activity activity;
    AlertDialog alertDialog;
    Singleton singleton;
    SimplePollingTimer notReadyTimer;
    /**
     * This is the threshold passed to notReadyTimer.isTimeout, in whatever units
     * SimplePollingTimer measures.
     */
    int NOT_READY_TIMEOUT = 10000; 
    public CertificationDialog (Singleton singleton, Activity activity)
    {
        this.singleton = singleton;
        this.activity = activity;
        this.notReadyTimer = new SimplePollingTimer();
        
    }
    
    public void show(String title, String msg)
    {

        // The first call builds and shows the dialog without checking the timer, and a null title
        // or msg selects the default certification text here.
        if (alertDialog == null){
        
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(activity);
            if (title == null) {
               mAlertDialog.setTitle("Records Certification");
            }
            else {
               mAlertDialog.setTitle(title);
            }
            if (msg == null) {
               mAlertDialog.setMessage("I hereby certify that my data entries and my record of duty status for this 24-hour period are true and correct.");
            }
            else {
               mAlertDialog.setMessage(msg);
            }
   
            mAlertDialog.setPositiveButton("Agree", new DialogInterface.OnClickListener()
            { 
                public void onClick(DialogInterface dialog, int which) { 
                    stopTimer();
                    singleton.certificate();
                }});
            
            mAlertDialog.setNegativeButton("Not Ready", new DialogInterface.OnClickListener()
            { 
                public void onClick(DialogInterface dialog, int which) { 
                    notReadyTimer.start();
                }});
            
            
            AlertDialog mcreateDialog = mAlertDialog.create();
            mcreateDialog.show();
            alertDialog = mcreateDialog;   
        }
        else if (notReadyTimer.isTicking() == false || notReadyTimer.isTimeout(NOT_READY_TIMEOUT) ==  true)  {
            
            // This branch runs only when the timer is idle or has timed out, so a call made soon
            // after "Not Ready" does nothing; null arguments keep the text shown last time.
            if (title != null) {
                alertDialog.setTitle(title);
            }
            
            if (msg != null) {
               alertDialog.setMessage(msg);
            }
            alertDialog.show();
        }

     }
    
    public void show()
    {
        show(null, null);
    }

    private void stopTimer()
    {
        if (notReadyTimer != null) {
            notReadyTimer.stop();
        }
    }
    
    public void hide()
    {
        if (alertDialog != null) {
            alertDialog.hide();
            stopTimer();
        }   
    }
}
