package com.jalriren.hawk_android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalriren.data_model.Container;

/**
 * The dispatch (jobs) screen: hosts IntermodalListFragment and InterModalTabPickupDeliveryFragment
 * in R.id.fragment_container. A shell for now: the screen work gives it its behaviour.
 */
public class DispatchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch);
    }

    /**
     * Called by IntermodalListFragment to open a load (container and its document id). Empty for
     * now.
     */
    public void openLoad(Container container, String docId) {
    }
}
