package com.jalriren.hawk_android;

import android.support.v7.app.AppCompatActivity;

/**
 * The launcher screen (host of the feature grid). A shell for now: the screen work gives it its
 * layout and behaviour.
 */
public class MainScreenActivity extends AppCompatActivity {

    /**
     * Called by FeaturesAdapter for "DUTY STATUS" (with false). Empty for now.
     */
    public void changeState(boolean state) {
    }
}
