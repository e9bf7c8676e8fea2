package com.jalriren.hawk_android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The driver's logs screen: MyLogInspectorFragment in the driver's view.
 */
public class LogViewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspector_logs);
        setTitle(getString(R.string.driving_log));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new MyLogInspectorFragment())
                    .commit();
        }
    }
}
