/*
 * Builds and shows AlertDialogs and routes every OK press to the single listener's onOk. The text
 * prompt passes what was typed, while message prompts pass null, so the argument alone cannot tell
 * a notice from a confirmation. Cancel buttons have a null click listener, so they only dismiss
 * the dialog and never reach the listener.
 */
package com.jalriren.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Plain AlertDialog prompts: a text input, a notice, or a confirmation. OK hands the result to the
 * listener, when there is one.
 */
public class PromptInputDiag {
    /**
     * May be null, in which case OK presses are simply dropped by onOk.
     */
    private PromptInputListener listener;

    public PromptInputDiag(PromptInputListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for a line of text; OK passes what was typed.
     */
    public void prompt(Activity activity, String title) {
        // Final so the anonymous click listener can read the field when OK is pressed.
        final EditText input = new EditText(activity);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at click time and may be an empty string.
                        onOk(input.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Shows a notice with an OK button.
     */
    public void prompt(Activity activity, String title, String msg) {
        prompt(activity, title, msg, false);
    }

    /**
     * Shows the message; with withCancel the user may also decline, and then nothing is passed on.
     */
    public void prompt(Activity activity, String title, String msg, boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onOk(null);
                    }
                });
        // Without withCancel the dialog offers only OK, acting as a notice.
        if (withCancel)
            builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Every OK path goes through here, so the null check covers all three prompts.
     */
    private void onOk(String input) {
        if (listener != null)
            listener.onOk(input);
    }
}
