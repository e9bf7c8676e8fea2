package com.jalriren.helpers.dialogs;

import android.app.Activity;

import com.jalriren.hawk_android.Singleton;

/*
 * This Dialog is used while the map route feature is under development.
 * */
public class RouteUnderMaintainDialog extends YesNoDiaglog
{
   
   /**
    * A plain notice with no custom yes or no action.
    */
   public RouteUnderMaintainDialog(Singleton singleton, Activity activity) {
      super(singleton, activity);
      setTitleMsg("Alert", "Sorry the Map and Route function is under development.");
   }

}
