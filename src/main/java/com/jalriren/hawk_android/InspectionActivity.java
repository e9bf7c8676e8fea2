package com.jalriren.hawk_android;

import android.support.v7.app.AppCompatActivity;

/**
 * The DVIR (inspections) screen. A shell for now: the screen work gives it its layout and behaviour.
 */
public class InspectionActivity extends AppCompatActivity {
}
