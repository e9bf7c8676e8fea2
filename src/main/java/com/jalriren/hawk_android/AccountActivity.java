package com.jalriren.hawk_android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalriren.helpers.dialogs.UploadLogsDialog;

/**
 * The account screen (started for result 419): shows the signed-in driver, signs a co-driver in and
 * signs out. With logs not yet uploaded, UploadLogsDialog asks first; a sign-out closes the screen
 * with RESULT_OK.
 */
public class AccountActivity extends AppCompatActivity {

    private Singleton singleton;
    private UploadLogsDialog uploadLogsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        singleton = Singleton.getInstance();
        uploadLogsDialog = new UploadLogsDialog(singleton, this);

        ((TextView) findViewById(R.id.accountName)).setText(singleton.getActiveUserName());
        ((TextView) findViewById(R.id.accountEmail)).setText(singleton.securePreferences.getString("email"));

        // a second driver signs in as the co-driver (SingletonDataStore.addSignInPerson)
        ((Button) findViewById(R.id.coDriverSignInButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccountActivity.this, AccountSignInActivity.class));
            }
        });
        ((Button) findViewById(R.id.signOutButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (singleton.getSingletonCoordinator().needsToUploadLogs()) {
                    uploadLogsDialog.show();
                } else {
                    singleton.signOutAndDestroyDatabase();
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }
}
