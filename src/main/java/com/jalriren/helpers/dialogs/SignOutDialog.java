package com.jalriren.helpers.dialogs;

import android.app.Activity;

import com.jalriren.hawk_android.Singleton;

/*
 * This Dialog is used to sign out when the database structure is updated.
 * */
public class SignOutDialog extends YesNoDiaglog
{
   
   public SignOutDialog(Singleton singleton, Activity activity) {
      super(singleton, activity);
      setTitleMsg("Please Sign Out", "Database structure updated, sign out and sign in again to synchronize data please.");
   }

   /**
    * Stops the timer, then signs out and deletes the local database so data syncs again on the
    * next sign-in.
    */
   protected void yesAction()
   {
      stopTimer();
      singleton.signOutAndDestroyDatabase();
  }
}
