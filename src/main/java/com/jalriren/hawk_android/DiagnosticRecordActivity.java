package com.jalriren.hawk_android;

import android.support.v7.app.AppCompatActivity;

/**
 * The ELD diagnostic record screen. A shell for now: the screen work gives it its layout and behaviour.
 */
public class DiagnosticRecordActivity extends AppCompatActivity {
}
