package com.jalriren.hawk_android;

import android.support.v7.app.AppCompatActivity;

/**
 * The photos screen. A shell for now: the screen work gives it its layout and behaviour.
 */
public class PhotosActivity extends AppCompatActivity {
}
