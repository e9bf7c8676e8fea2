package com.jalriren.hawk_android;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;

import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.controls.status.StatusChangeOption;
import com.jalriren.controls.status.StatusChangeOptionSelection;
import com.jalriren.helpers.dialogs.CertificationDialog;
import com.jalriren.helpers.dialogs.HookTruckDialog;
import com.jalriren.helpers.dialogs.SignLogDiaglog;
import com.jalriren.helpers.dialogs.SignOutDialog;

import java.util.ArrayList;

/**
 * The launcher screen: hosts the feature grid, changes the duty status, and every second raises
 * the prompt the coordinator's state calls for (sign out, certify or sign today's log, hook a
 * truck). A refused account or a device no longer primary for it sends the driver to the account.
 */
public class MainScreenActivity extends AppCompatActivity {

    /**
     * Request code FeaturesAdapter starts AccountActivity with; RESULT_OK means signed out.
     */
    static final int ACCOUNT_REQUEST = 419;

    private Singleton singleton;
    private SingletonCoordinator singletonCoordinator;

    private SignOutDialog signOutDialog;
    private CertificationDialog certificationDialog;
    private SignLogDiaglog signLogDiaglog;
    private HookTruckDialog hookTruckDialog;

    private Handler myHandler = new Handler();

    /**
     * Reschedules itself one second after each run start until onPause removes it.
     */
    private Runnable updateTimerMethod = new Runnable() {
        long uptime;

        @Override
        public void run() {
            uptime = SystemClock.uptimeMillis();
            checkState();
            myHandler.postAtTime(this, uptime + 1000);
        }
    };

    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            openAccount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen);

        singleton = Singleton.getInstance();
        singletonCoordinator = singleton.getSingletonCoordinator();

        signOutDialog = new SignOutDialog(singleton, this);
        certificationDialog = new CertificationDialog(singleton, this);
        signLogDiaglog = new SignLogDiaglog(singleton, this);
        hookTruckDialog = new HookTruckDialog(singleton, this);

        // A recreated activity gets its grid back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, new FeaturesGridFragment())
                    .commit();
        }

        IntentFilter intentFilter = new IntentFilter("account.UNAUTHORIZED");
        intentFilter.addAction("account.NOT_PRIMARY_SYNCED_DEVICE");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(accountReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        myHandler.postDelayed(updateTimerMethod, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        myHandler.removeCallbacks(updateTimerMethod);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(accountReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Signed out: the grid is rebuilt for the account now in place.
        if (requestCode == ACCOUNT_REQUEST && resultCode == RESULT_OK)
            recreate();
    }

    /**
     * The signed-in driver goes to the account (to sign out or in again); otherwise to sign-in.
     */
    void openAccount() {
        if (singleton.securePreferences.containsKey("personID"))
            startActivityForResult(new Intent(this, AccountActivity.class), ACCOUNT_REQUEST);
        else
            startActivity(new Intent(this, AccountSignInActivity.class));
    }

    /**
     * One prompt at a time, the first the coordinator calls for; each prompt holds itself back for
     * a while after the driver puts it off.
     */
    void checkState() {
        if (singletonCoordinator.needSignOut())
            signOutDialog.show();
        else if (singletonCoordinator.needCertification())
            certificationDialog.show();
        else if (singletonCoordinator.needSignLog())
            signLogDiaglog.show();
        else if (singletonCoordinator.needHookTruck())
            hookTruckDialog.show();
    }

    /**
     * Lists the statuses the current one can change to: with subStates false, those of the major
     * switch, and "More..." when there are sub-state ones; with true, the rest.
     */
    public void changeState(final boolean subStates) {
        StatusChangeOption option = singletonCoordinator.getCurrentStatusChangeOption();
        final ArrayList<StatusChangeOptionSelection> selections = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < option.getCount(); i++) {
            StatusChangeOptionSelection selection = option.getItem(i);
            boolean major = selection.isToDisplayInDefaultMajorSwitch() || selection.isToDisplayInMajorSwitch();
            if (major != subStates) {
                selections.add(selection);
                names.add(selection.displayName);
            }
        }
        if (!subStates && option.hasSubStateOptions())
            names.add("More...");

        new AlertDialog.Builder(this)
                .setTitle("Duty Status: " + option.name)
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < selections.size())
                            selectStatus(selections.get(which));
                        else
                            changeState(true);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * A change the rule checker warns about is made only once the driver confirms it; choosing
     * the current status again changes nothing.
     */
    void selectStatus(final StatusChangeOptionSelection selection) {
        if (!singletonCoordinator.stateCodeChanged(selection.getCodeName()))
            return;
        String warning = singletonCoordinator.getWarnMsgForEvent(selection.getMajorStateName(), selection.getSubStateName());
        if (warning == null) {
            addNewStatus(selection);
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("Warning!")
                .setMessage(warning)
                .setPositiveButton("Change", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addNewStatus(selection);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    /**
     * Records the status in today's log and as an ELD event (the recorder names the origin), then
     * opens the inspection a pre-trip calls for and raises any prompt the new status needs.
     */
    private void addNewStatus(StatusChangeOptionSelection selection) {
        singletonCoordinator.addNewStatusByCodeStr(selection.getCodeName(), null);
        if (singletonCoordinator.needsLaunchInspection())
            startActivity(new Intent(this, InspectionActivity.class));
        checkState();
    }
}
