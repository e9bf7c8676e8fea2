package com.jalriren.helpers.dialogs;

import android.app.Activity;

import com.jalriren.hawk_android.Singleton;

/*
 * This Dialog is used to ask whether to sign out while logs are not uploaded.
 * */
public class UploadLogsDialog extends YesNoDiaglog
{
   
   public UploadLogsDialog(Singleton singleton, Activity activity) {
      super(singleton, activity);
      setTitleMsg("Sign Out?", "Your logs have not been uploaded. Press Yes to sign out, No to try later.");
   }

   /**
    * Signs out even though logs are not uploaded, then closes the activity with RESULT_OK.
    */
   protected void yesAction()
   {
      stopTimer();
      singleton.signOutAndDestroyDatabase();
      // The activity may be null; sign-out still happens.
      if (activity != null) {
         activity.setResult(Activity.RESULT_OK, null); 
         activity.finish();
      }
  }
   
   /**
    * "No" keeps the session and saves and syncs today's log for a later try.
    */
   protected void noAction()
   {
      stopTimer();
      singleton.saveAndSyncTodayLog();
  }

}
