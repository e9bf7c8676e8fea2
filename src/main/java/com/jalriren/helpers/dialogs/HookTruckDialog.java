/*
 * Builds the vehicle prompt once and reuses it; later show calls redisplay it only when
 * notReadyTimer is not ticking or isTimeout(NOT_READY_TIMEOUT) is true. The two buttons write
 * different values into that shared timeout before starting the timer, so the gap before the next
 * prompt depends on the last answer. "Yes" also opens MyTruckDialogFragment built from
 * singleton.cloneLogForToday(), and hide() hides the dialog and stops the timer.
 */
package com.jalriren.helpers.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.hawk_android.MyTruckDialogFragment;
import com.jalriren.hawk_android.Singleton;

/*
 * This Dialog is used to ask user whether current vehicle is under driving.
 * If yes, will show My Truck Dialog Fragment.
 * Either answer starts the not-ready timer; the dialog is not shown again
 * until that timer times out.
 * */
public class HookTruckDialog {
    Activity activity;
    AlertDialog alertDialog;
    Singleton singleton;
    SimplePollingTimer notReadyTimer;
    /**
     * Mutable because each button replaces it; isTimeout reads whatever value is current at the
     * time of the check.
     */
    int NOT_READY_TIMEOUT = 10000; 
    public HookTruckDialog (Singleton singleton, Activity activity)
    {
        this.singleton = singleton;
        this.activity = activity;
        this.notReadyTimer = new SimplePollingTimer();
        
    }
    
    public void show(String title, String msg)
    {

        // The first call shows immediately regardless of the timer, and a null title or msg
        // selects the vehicle defaults.
        if (alertDialog == null){
        
            AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(activity);
            if (title == null) {
               mAlertDialog.setTitle("Select Vehicle");
            }
            else {
               mAlertDialog.setTitle(title);
            }
            if (msg == null) {
               mAlertDialog.setMessage("Please select the vehicle under driving.");
            }
            else {
               mAlertDialog.setMessage(msg);
            }
   
            mAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener()
            { 
                public void onClick(DialogInterface dialog, int which) { 
                   NOT_READY_TIMEOUT = 30000; // open my truck, extend ready timer.
                   notReadyTimer.start();
                   
                   // These casts require the activity to be a FragmentActivity; any other Activity
                   // throws ClassCastException when "Yes" is tapped.
                   FragmentTransaction ft = ((FragmentActivity)activity).getSupportFragmentManager().beginTransaction();
                   Fragment prev = ((FragmentActivity)activity).getSupportFragmentManager().findFragmentByTag("MyTruckDialogFragment");
                   if (prev != null) {
                       ft.remove(prev);
                   }
                   ft.addToBackStack(null);

                   // Create and show the dialog.
                   MyTruckDialogFragment newFragment = MyTruckDialogFragment.newInstance(singleton.cloneLogForToday());
                   // Passing null leaves the fragment with no callback listener.
                   newFragment.setListener(null);
                   newFragment.show(((FragmentActivity)activity).getSupportFragmentManager(), "MyTruckDialogFragment");
                }});
            
            mAlertDialog.setNegativeButton("No", new DialogInterface.OnClickListener()
            { 
                public void onClick(DialogInterface dialog, int which) {     
                    NOT_READY_TIMEOUT = 10*1000; //unready 10 seconds.
                    notReadyTimer.start();
                }});
            
            
            AlertDialog mcreateDialog = mAlertDialog.create();
            mcreateDialog.show();
            alertDialog = mcreateDialog;   
        }
        else if (notReadyTimer.isTicking() == false || notReadyTimer.isTimeout(NOT_READY_TIMEOUT) ==  true)  {
            
            // After "Yes" the threshold is 30000, while after "No" it is 10000, so a call before
            // that timeout does nothing; null arguments keep the previous text.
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
