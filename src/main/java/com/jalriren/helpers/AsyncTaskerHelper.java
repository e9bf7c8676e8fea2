/*
 * An AsyncTask base that shows a progress dialog the user cannot cancel while work runs, then a
 * toast when it ends. doInBackground returns null here, so the work and its result string come
 * from an override. By default a null result means success; with successOnNullResult false, a
 * non-null result means success. displayPostResult makes the toast show the raw result instead.
 */
package com.jalriren.helpers;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

public class AsyncTaskerHelper extends AsyncTask<String, Void, String> {

    ProgressDialog pd;
    Context mContext;
    String message;
    String postMessage;
    /**
     * Flips which result counts as success; it is set only through the four-argument constructor.
     */
    boolean successOnNullResult = true;
    /**
     * Protected so subclasses can switch to showing the raw result string.
     */
    protected boolean displayPostResult = false;

    public AsyncTaskerHelper(Context mContext, String message, String postMessage) {
        this.mContext = mContext;
        this.message = message;
        this.postMessage = postMessage;
    }

    public AsyncTaskerHelper(Context mContext, String message, String postMessage, boolean successOnNullResult) {
        this.mContext = mContext;
        this.message = message;
        this.postMessage = postMessage;
        this.successOnNullResult = successOnNullResult;
    }


    @Override
    protected void onPreExecute() {
        // AsyncTask runs onPreExecute before onPostExecute, so pd is always set when onPostExecute
        // dismisses it.
        pd = new ProgressDialog(mContext);
        pd.setMessage(message);
        pd.setCancelable(false);
        pd.show();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        pd.dismiss();
        boolean success = false;

        if (successOnNullResult) {
            if (result == null) {
                success = true;
            }
        } else {
            if (result != null) {
                success = true;
            }
        }

        if (displayPostResult) {
            // This branch skips the success check, so a null result shows an empty toast.
            Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
        } else if (success) {
            Toast.makeText(mContext, postMessage + " Successfully", Toast.LENGTH_SHORT).show();
        } else {
            // Example: with successOnNullResult true and result "timeout", the toast reads
            // postMessage + " Failed:timeout". In the other mode a failure means the result is
            // null, so no text is added.
            if (successOnNullResult) {
                Toast.makeText(mContext, postMessage + " Failed:" + result, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, postMessage + " Failed.", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
