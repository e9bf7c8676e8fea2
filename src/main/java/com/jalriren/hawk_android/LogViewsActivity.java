package com.jalriren.hawk_android;

import android.support.v7.app.AppCompatActivity;

/**
 * The driver's logs screen. A shell for now: the screen work gives it its layout and behaviour.
 */
public class LogViewsActivity extends AppCompatActivity {
}
