/*
 * Wraps common Android view tasks in static methods, so screens need no setup. The only shared
 * state is the static progressDialog field. showProgressDialog always closes and drops the
 * previous dialog first, and hideProgressDialog clears the field. Callers therefore pair one show
 * with one hide and never hold the dialog themselves.
 */
package com.jalriren.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

/**
 * Small view helpers shared by the screens: drawables by name or id, alerts, keyboard and a single
 * progress dialog.
 */
public class UIHelper {

    /**
     * Refers to the dialog now on screen until hideProgressDialog clears it; null means no dialog
     * is open.
     */
    private static ProgressDialog progressDialog;

    /**
     * Returns 0 when the app has no drawable of that name.
     */
    public static int getDrawableId(Context context, String name) {
        // Resolves the name at run time rather than through an R constant; check for 0 before
        // passing the id to getDrawable, which throws Resources.NotFoundException for it.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static void setButtonBackground(Context context, int id, Button button) {
        // View.setBackground needs API level 16 or later.
        button.setBackground(getDrawable(context, id));
    }

    public static void showAlert(Activity activity, String title, String msg) {
        // Builds the alert on the given activity, so call it on the UI thread while that activity
        // is alive; the OK button only dismisses.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void dismissKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view only for its window token; with no view or no input service it does
        // nothing.
        if (imm != null && view != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Only one progress dialog is kept; showing another replaces the one still open.
     */
    public static void showProgressDialog(Context context, String msg) {
        // Closing the old dialog first keeps a second one from staying on screen with no reference
        // left to dismiss it.
        hideProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        // Not cancelable, so only hideProgressDialog closes it; without that call the screen stays
        // blocked.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // Cleared even when the dialog had already gone, so the next show starts fresh.
            progressDialog = null;
        }
    }
}
