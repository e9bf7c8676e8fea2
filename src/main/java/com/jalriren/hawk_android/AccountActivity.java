package com.jalriren.hawk_android;

import android.support.v7.app.AppCompatActivity;

/**
 * The account screen (started for result 419). A shell for now: the screen work gives it its layout and behaviour.
 */
public class AccountActivity extends AppCompatActivity {
}
