/*
 * Asks whether to enter or leave edit mode and, on "Yes", toggles it through
 * singleton.switchDriverMainEdit. One AlertDialog is created on the first show and reused; every
 * show call rewrites its title and message from the singleton's current state before showing it,
 * with no timer gating.
 */
package com.jalriren.helpers.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalriren.controls.SimplePollingTimer;
import com.jalriren.hawk_android.Singleton;

public class DriverEditDialog {
   Activity         activity;
   AlertDialog      alertDialog;
   Singleton        singleton;
   SimplePollingTimer notReadyTimer;
   int                NOT_READY_TIMEOUT = 10000;

   public DriverEditDialog(Singleton singleton, Activity activity) {
      this.singleton = singleton;
      this.activity = activity;
      this.notReadyTimer = new SimplePollingTimer();
   }
   
   /**
    * Requires alertDialog to be set. With a null msg the text follows edit mode, and in edit mode
    * the title becomes the active user's name even when a title was passed; otherwise a null title
    * shows the inactive user's name.
    */
   private void setTitleMsg(String title, String msg) {
      
      String inactive_user = singleton.getInactiveUserName();
      if (title == null) {
         alertDialog.setTitle(inactive_user);
      }
      else {
         alertDialog.setTitle(title);
      }
      
      if (msg == null) {
         if (singleton.isInEditMode() == false)
            alertDialog.setMessage("Do you want to enter edit mode?");
         else {
            alertDialog.setTitle(singleton.getActiveUserName());
            alertDialog.setMessage("Do you want to exit edit mode?");
         }
      }
      else {
         alertDialog.setMessage(msg);
      }

   }
   
   public void show(String title, String msg) {

      if (alertDialog == null) {


         AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(activity);
         // These are placeholders only; setTitleMsg replaces both before the dialog is first
         // shown.
         mAlertDialog.setTitle("UNKNOWN");
         mAlertDialog.setMessage("UNKNOWN");
         mAlertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               boolean switch_to_main = false;
               // Passes the inverse of the current edit mode and asks to switch to main when the
               // co-driver is active, so not editing with the co-driver active gives (true, true).
               boolean is_edit_mode = true;

               if(singleton.isInEditMode())
                  is_edit_mode = false;

               if(singleton.isCoDriverActive())
                  switch_to_main = true;

               singleton.switchDriverMainEdit(switch_to_main, is_edit_mode);
            }
         });

         mAlertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
         });

         AlertDialog mcreateDialog = mAlertDialog.create();

         // This is assigned before setTitleMsg, which writes through this field.
         alertDialog = mcreateDialog;

         setTitleMsg(title, msg);

         alertDialog.show();

      } else {
         setTitleMsg(title, msg);
         alertDialog.show();
      }

   }

   public void show() {
      show(null, null);
   }

   private void stopTimer() {
      if (notReadyTimer != null) {
         notReadyTimer.stop();
      }
   }

   public void hide() {
      if (alertDialog != null) {
         alertDialog.hide();
         stopTimer();
      }
   }
}
