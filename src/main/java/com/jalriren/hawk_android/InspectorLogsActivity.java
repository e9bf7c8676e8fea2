package com.jalriren.hawk_android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Shows the inspector's driving logs in a single fragment.
 */

public class InspectorLogsActivity extends AppCompatActivity{
    Button eventBtn;
    ActionBar myActionBar;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspector_logs);

        //Construct and install custom app bar
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.nav_bar, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        // The custom nav_bar view is installed but not shown, since setDisplayShowCustomEnabled is
        // false; the title is shown instead.
        actionBar.setCustomView(actionBarLayout);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.driving_log));

        //Load the my logs fragment as default, unless one was restored with the saved state
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            return;
        }
        fragment = new MyLogInspectorFragment();

        //show the active logs
        Bundle bundle = new  Bundle();
        bundle.putBoolean ("showActive", true);
        fragment.setArguments(bundle);

        loadFragment();
    }

    private void loadFragment() {
        //Starts the transition of the fragments, loads the firstfragment in the view
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.commit();
    }

}
