/*
 * Encrypts a batch of EncryptCfg entries on an AsyncTask while a progress dialog is shown. Each
 * entry is written to its filename as plain text, base64 AES text or raw AES bytes. The files
 * written are handed to the listener on the UI thread. The files list is a field shared across
 * start calls.
 */
package com.jalriren.helpers.encrypt;

import android.content.Context;
import android.os.AsyncTask;

import com.jalriren.controls.ELD.Report.EncryptCfg;
import com.jalriren.helpers.FileHelper;
import com.jalriren.helpers.UIHelper;

import java.io.File;
import java.util.ArrayList;

public class BackgroundAES {

    Context mContext;
    ArrayList<File> files;
    ArrayList<EncryptCfg> encryptCfgs;
    BackgroundAESListener listener;

    public BackgroundAES(Context context) {
        mContext = context;
    }

    public void start(ArrayList<EncryptCfg> cfgs, BackgroundAESListener listenerin) {
        encryptCfgs = cfgs;
        listener    = listenerin;

        // The listener receives this same list object, so a later start clears the list an earlier
        // listener was given.
        if (files == null)
            files = new ArrayList<File>();
        else
            files.clear();

        new StartEncryption().execute();
    }

    public class StartEncryption extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            UIHelper.showProgressDialog(mContext, "Encrypting");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... arg0) {
            for (EncryptCfg encryptCfg : encryptCfgs) {
                File file = null;

                // plainText takes precedence over base64; when neither flag is set, raw encrypted
                // bytes are saved.
                if (encryptCfg.plainText) {
                    file = FileHelper.saveFile(encryptCfg.filename, encryptCfg.message);
                } else if (encryptCfg.base64) {
                    try {
                        String base64_str = AES256.base64Encrypt(encryptCfg.message);
                        file = FileHelper.saveFile(encryptCfg.filename, base64_str);
                    } catch (Exception e) {}
                } else {
                    try {
                        byte[] bytes = AES256.bytesEncrypted(encryptCfg.message);
                        file = FileHelper.saveFile(encryptCfg.filename, bytes);
                    } catch (Exception e) {}
                }

                // A null from saveFile drops the entry, so the list can be shorter than
                // encryptCfgs and cannot be matched to it by index.
                if (file != null)
                    files.add(file);
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground; the progress dialog is hidden before the
         * listener is called.
         */
        @Override
        protected void onPostExecute(String result) {
            UIHelper.hideProgressDialog();

            if (listener != null)
                listener.onFinished(files);
        }
    }

    public interface BackgroundAESListener {
        void onFinished(ArrayList<File> files);
    }

}
