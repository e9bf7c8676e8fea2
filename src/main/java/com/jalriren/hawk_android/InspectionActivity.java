package com.jalriren.hawk_android;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.jalriren.data_model.Defect;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Inspection;

import java.util.ArrayList;

/**
 * The DVIR screen: the defects of today's log's inspection, one row each. A defect is added or
 * edited with InspectionAddDefectFragment (name, truck or trailer, repaired, safe to drive) and its
 * repair with InspectionAddCompanyInfoFragment; back from the editor keeps it in the inspection and
 * saves the log. A long press removes a defect; Sign signs the inspection.
 */
public class InspectionActivity extends AppCompatActivity implements
        InspectionAddDefectFragment.Listener,
        InspectionAddCompanyInfoFragment.Listener,
        SignatureDialogFragment.Listener {

    private static final int MENU_REPAIR = 1;

    private Singleton singleton;
    private DrivingLog drivingLog;
    private Defect defect;
    private boolean newDefect;

    private View inspectionLayout;
    private ListView defectsListView;
    private Button signInspectionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Object[] retained = (Object[]) getLastCustomNonConfigurationInstance();
        if (retained != null) {
            defect = (Defect) retained[0];
            newDefect = (Boolean) retained[1];
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection);
        singleton = Singleton.getInstance();
        drivingLog = singleton.getLogForToday();
        if (drivingLog.inspection == null) {
            drivingLog.inspection = new Inspection().initialize();
            drivingLog.inspection.log = drivingLog;
        }

        inspectionLayout = findViewById(R.id.inspectionLayout);
        defectsListView = (ListView) findViewById(R.id.defectsListView);
        signInspectionButton = (Button) findViewById(R.id.signInspectionButton);

        findViewById(R.id.addDefectButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDefect(new Defect().initialize(), true);
            }
        });
        defectsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editDefect(drivingLog.inspection.defectByIndex(position), false);
            }
        });
        defectsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(InspectionActivity.this)
                        .setTitle(R.string.remove)
                        .setMessage(drivingLog.inspection.defectNameByIdx(position))
                        .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                drivingLog.inspection.rmDefectByIdx(position);
                                singleton.saveAndSyncTodayLog();
                                showDefects();
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                return true;
            }
        });
        signInspectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSignature();
            }
        });

        showDefects();
        if (defect != null) inspectionLayout.setVisibility(View.GONE);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return defect != null ? new Object[]{defect, newDefect} : null;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof InspectionAddDefectFragment) {
            ((InspectionAddDefectFragment) fragment).setListener(this);
        } else if (fragment instanceof InspectionAddCompanyInfoFragment) {
            ((InspectionAddCompanyInfoFragment) fragment).setListener(this);
        }
    }

    private void showDefects() {
        ArrayList<String> rows = new ArrayList<>();
        Inspection inspection = drivingLog.inspection;
        for (int i = 0; i < inspection.countDefect(); i++) {
            String row = inspection.defectNameByIdx(i) + " - " + inspection.defectEquipLabel(i);
            if (inspection.defectByIndex(i).repaired != null) row += inspection.defectRepariedDateByIdx(i);
            rows.add(row);
        }
        defectsListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        signInspectionButton.setText(drivingLog.isInspectionSigned() ? R.string.signature_resign : R.string.sign);
    }

    private void editDefect(Defect defectToEdit, boolean isNew) {
        defect = defectToEdit;
        newDefect = isNew;
        InspectionAddDefectFragment defectFragment = new InspectionAddDefectFragment();
        defectFragment.setListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, defectFragment).commit();
        inspectionLayout.setVisibility(View.GONE);
        supportInvalidateOptionsMenu();
    }

    /**
     * A new defect joins the inspection once it has a name; the log is saved.
     */
    private void keepDefect() {
        if (newDefect && defect.name != null) {
            drivingLog.inspection.addDefect(defect);
            newDefect = false;
        }
        singleton.saveAndSyncTodayLog();
    }

    private void finishDefect(Fragment defectFragment) {
        // the editor saves its fields into the defect when it stops
        getSupportFragmentManager().beginTransaction().remove(defectFragment).commitNow();
        keepDefect();
        defect = null;
        inspectionLayout.setVisibility(View.VISIBLE);
        supportInvalidateOptionsMenu();
        showDefects();
    }

    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    public void onBackPressed() {
        // the repair info and an open signature dialog are on the back stack and close first
        if (currentFragment() instanceof InspectionAddDefectFragment
                && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finishDefect(currentFragment());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (defect != null) keepDefect();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (defect != null) menu.add(Menu.NONE, MENU_REPAIR, Menu.NONE, R.string.repair_info);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_REPAIR) {
            if (currentFragment() instanceof InspectionAddDefectFragment) {
                InspectionAddCompanyInfoFragment companyInfoFragment = new InspectionAddCompanyInfoFragment();
                companyInfoFragment.setListener(this);
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, companyInfoFragment)
                        .addToBackStack(null).commit();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The driver's signature of the day's inspection.
     */
    private void openSignature() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("SignatureActivity");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SignatureDialogFragment signatureDialog = SignatureDialogFragment.newInstance(null, null, drivingLog);
        signatureDialog.setListener(this);
        signatureDialog.show(ft, "SignatureActivity");
    }

    /**
     * Called by the signature dialog on its page's JavaScript thread.
     */
    @Override
    public void updatedSignature(byte[] signature, int signatureType) {
        drivingLog.signInspection(signature);
        singleton.saveAndSyncTodayLog();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDefects();
            }
        });
    }

    @Override
    public Boolean isNewDefect() {
        return newDefect;
    }

    @Override
    public Defect getDefect() {
        return defect;
    }

    @Override
    public DrivingLog getDrivingLog() {
        return drivingLog;
    }
}
