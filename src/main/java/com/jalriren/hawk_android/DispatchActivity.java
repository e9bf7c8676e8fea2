package com.jalriren.hawk_android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.jalriren.data_model.Container;
import com.jalriren.database.DatabaseHelper;

import java.util.Calendar;

/**
 * The dispatch (jobs) screen. R.id.fragment_container shows the list of active or delivered loads
 * (IntermodalListFragment) or, once one is opened, that load (InterModalTabPickupDeliveryFragment):
 * its pickup side until it is picked up, then its delivery side. Back from a load writes it to its
 * document, flagged for sync, and shows the list again.
 */
public class DispatchActivity extends AppCompatActivity implements InterModalTabPickupDeliveryFragment.Listener {

    private static final int MENU_LIST = 1;
    private static final int MENU_INVOICE = 2;

    private Singleton singleton;
    private boolean showActive = true;
    private Container container;
    private String containerDocId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatch);
        singleton = Singleton.getInstance();
        showList();
    }

    private void showList() {
        container = null;
        containerDocId = null;
        IntermodalListFragment listFragment = new IntermodalListFragment();
        Bundle args = new Bundle();
        args.putBoolean("showActive", showActive);
        listFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, listFragment).commit();
        setTitle(showActive ? R.string.active_loads : R.string.delivered_loads);
        supportInvalidateOptionsMenu();
    }

    /**
     * Called by IntermodalListFragment to open a load (container and its document id).
     */
    public void openLoad(Container container, String docId) {
        this.container = container;
        containerDocId = docId;
        container.hasBeenSeen = true;
        InterModalTabPickupDeliveryFragment loadFragment = new InterModalTabPickupDeliveryFragment();
        loadFragment.setListener(this);
        loadFragment.setIsDeliver("picked up".equals(container.status) || "delivered".equals(container.status));
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, loadFragment).commit();
        setTitle(container.containerId);
        supportInvalidateOptionsMenu();
    }

    @Override
    public Container getContainer() {
        return container;
    }

    /**
     * The load's changes go into its document, which is flagged for the next dispatch sync.
     */
    private void saveLoad() {
        container.needsToSync = true;
        container.lastEditDate = Calendar.getInstance().getTime();
        DatabaseHelper databaseHelper = new DatabaseHelper(singleton);
        databaseHelper.updateDocument(databaseHelper.getDocById(containerDocId),
                container.getContainerAsHashMap(singleton.getDatabaseHelper()));
    }

    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    public void onBackPressed() {
        // an open signature dialog is on the back stack and closes first
        if (currentFragment() instanceof InterModalTabPickupDeliveryFragment
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            saveLoad();
            showList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        if (container != null) saveLoad();
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (container == null) {
            menu.add(Menu.NONE, MENU_LIST, Menu.NONE, showActive ? R.string.delivered : R.string.active);
        } else {
            menu.add(Menu.NONE, MENU_INVOICE, Menu.NONE, R.string.invoice);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_LIST:
                showActive = !showActive;
                showList();
                return true;
            case MENU_INVOICE:
                // the load is saved and sent first; the invoice opens once the dispatches are sent
                saveLoad();
                new APISync().initialize((InterModalTabPickupDeliveryFragment) currentFragment()).sendDispatches();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
