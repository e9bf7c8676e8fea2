/*
 * Saves each EncryptCfg message to external USB storage under its filename, running the loop in
 * AsyncTaskerHelper's doInBackground.
 */
package com.jalriren.helpers.USB;

import android.content.Context;

import com.jalriren.controls.ELD.Report.EncryptCfg;
import com.jalriren.helpers.AsyncTaskerHelper;
import com.jalriren.helpers.FileHelper;

import java.util.ArrayList;

public class USBTransferService extends AsyncTaskerHelper {
   ArrayList<EncryptCfg> encryptCfgs;
   
   public USBTransferService(Context context, ArrayList<EncryptCfg> encryptCfgs) {
      super(context, "USB Tranferring", "USB Transfer");
      this.encryptCfgs = encryptCfgs;
   }
   
   @Override
   protected String doInBackground(String... params) {
      String result = null;
   
      // Files are saved in list order; an empty list writes nothing, and the method returns null
      // either way.
      for (EncryptCfg encryptCfg : encryptCfgs) {
         FileHelper.saveExtUSBFile(encryptCfg.filename, encryptCfg.message);
      }
      return result;
   }
}
