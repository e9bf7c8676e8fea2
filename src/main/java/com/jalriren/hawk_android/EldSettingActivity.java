package com.jalriren.hawk_android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalriren.helpers.dialogs.ELDTransferDialog;

/**
 * The ELD setting screen: the transfer dialog in select-only mode, where each choice of method is
 * saved at once. Its OK sends today's log as a test with the chosen method; the transfer's prompts
 * and results show on this screen, so only cancelling the dialog closes it.
 */
public class EldSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dialog dialog = new ELDTransferDialog(this, 0, true, true).create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
