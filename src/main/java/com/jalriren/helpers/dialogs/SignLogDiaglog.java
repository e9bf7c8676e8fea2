/*
 * Prompts for the day's log signature using one dialog built on the first show and reused
 * afterwards. "Yes" stops notReadyTimer and starts LogViewsActivity. "No" starts the timer, and
 * later show calls do nothing until it is no longer ticking or isTimeout(NOT_READY_TIMEOUT) is
 * true. hide() hides the dialog and also stops the timer.
 */
package com.jalriren.helpers.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.hawk_android.LogViewsActivity;
import com.jalriren.hawk_android.Singleton;

public class SignLogDiaglog
{
    Activity activity;
    AlertDialog alertDialog;
    Singleton singleton;
    SimplePollingTimer notReadyTimer;
    int NOT_READY_TIMEOUT = 10000; 
    public SignLogDiaglog (Singleton singleton, Activity activity)
    {
        this.singleton = singleton;
        this.activity = activity;
        this.notReadyTimer = new SimplePollingTimer();
        
    }
    
    public void show(String title, String msg)
    {

        // The first call displays without checking the timer, and a null title or msg selects the
        // signature defaults.
        if (alertDialog == null){
        
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(activity);
            if (title == null) {
               mAlertDialog.setTitle("Sign Signature");
            }
            else {
               mAlertDialog.setTitle(title);
            }
            if (msg == null) {
               mAlertDialog.setMessage("Please sign signature for today's log");
            }
            else {
               mAlertDialog.setMessage(msg);
            }
   
            mAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            { 
                public void onClick(DialogInterface dialog, int which) { 
                   stopTimer();
                   // Opens LogViewsActivity from the activity passed to the constructor, with no
                   // extras attached.
                   Intent intent = new Intent(activity, LogViewsActivity.class);
                   activity.startActivity(intent);
                }});
            
            mAlertDialog.setNegativeButton("No", new DialogInterface.OnClickListener()
            { 
                public void onClick(DialogInterface dialog, int which) { 
                    notReadyTimer.start();
                }});
            
            
            AlertDialog mcreateDialog = mAlertDialog.create();
            mcreateDialog.show();
            alertDialog = mcreateDialog;   
        }
        else if (notReadyTimer.isTicking() == false || notReadyTimer.isTimeout(NOT_READY_TIMEOUT) ==  true)  {
            
            // After "No", a call made before the timeout is skipped entirely; null arguments leave
            // the earlier title and message in place.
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
            // hide() does not reset the title or message, so the next show reuses them unless new
            // ones are passed.
            alertDialog.hide();
            stopTimer();
        }   
    }

}
