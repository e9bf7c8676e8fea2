/*
 * Shows a dialog listing a DrivingLog's trailers as one checkbox per row and hands the checked
 * ones to a Listener as {row index, label} pairs. onCreateView reads the log and selection mode
 * from the arguments set by newInstance, and each onResume rebuilds the rows from that log. Any
 * checkbox change rescans every box; in single-selection mode it closes at once, otherwise Done
 * closes it, and closing notifies the listener and pops the back stack. The Manage button opens
 * MyTruckDialogFragment, whose closedMyTruckDialog callback swaps in the updated log, hands it to
 * hawkJSON.updateLog and rebuilds the rows.
 */
package com.jalriren.hawk_android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.jalriren.controls.singleton.HawkEyeJSON;
import com.jalriren.data_model.DrivingLog;

import java.util.ArrayList;

public class TrailerSelectFragment extends DialogFragment implements MyTruckDialogFragment.Listener {

    /**
     * If still null when closing, closeDialogWithSelections falls back to the target fragment.
     */
    Listener mListener = null;
    /**
     * Static, so every instance shares them and each onCreateView reassigns them;
     * initComponentSelector always works on the table of the most recently created view.
     */
    private static Button doneButton;
    private static TableLayout componentsTableLayout;
    /**
     * When false, the first checkbox change closes the dialog.
     */
    private Boolean supportsMultipleSelection;
    private HawkEyeJSON hawkJSON;
    private Singleton singleton;
    private DrivingLog drivingLog;

    /**
     * Each entry is {row index as text, checkbox label}, rebuilt in row order on every change.
     */
    private ArrayList<String[]> selectedTrailers = new ArrayList<String[]>();
    /**
     * Entry i is the checkbox for trailers.get(i), in step with the table rows.
     */
    private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();


    /**
     * Adopting the returned log and rebuilding also drops any selections made before the manage
     * dialog opened.
     */
    @Override
    public void closedMyTruckDialog(DrivingLog updatedDrivingLog) {
        // Refresh the currently viewed Log
        this.drivingLog = updatedDrivingLog;

        hawkJSON.updateLog(drivingLog);
        initComponentSelector();

    }


    public void setListener(Listener l) {
        mListener = l;
    }

    /**
     * Keys "supportsMultipleSelection" and "Log" must match the ones onCreateView reads back.
     */
    static TrailerSelectFragment newInstance(Boolean supportsMultipleSelection, DrivingLog log) {
        TrailerSelectFragment f = new TrailerSelectFragment();

        Bundle args = new Bundle();
        args.putBoolean("supportsMultipleSelection", supportsMultipleSelection);
        args.putSerializable("Log", log);
        f.setArguments(args);

        return f;
    }

    /**
     * Clears table, checkboxes and selection first so repeated calls never duplicate rows;
     * even-indexed rows get a translucent black background (alpha 90 of 255) for striping.
     */
    private void initComponentSelector() {
        TableRow tr;
        componentsTableLayout.removeAllViews();
        checkBoxes.clear();
        selectedTrailers.clear();


        tr = new TableRow(getActivity());

        for (int i = 0; i < this.drivingLog.trailers.size(); i++) {
            tr = new TableRow(getActivity());

            if (i % 2 == 0) {
                tr.setBackgroundColor(Color.argb(90, 0, 0, 0));
            }

            componentsTableLayout.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            addComponentButton(tr, i);
        }

    }


    /**
     * The tag keeps the row index, which checkBoxWasClicked reports as the first element of each
     * pair; a null componentNumber leaves the label empty.
     */
    private void addComponentButton(TableRow tr, int i) {

        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 10, 15);

        final CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setTag(i);
        checkBox.setTextSize(18);
        checkBox.setPadding(0, 5, 5, 0);

        if (i >= 0) {
            if (this.drivingLog.trailers.get(i).componentNumber != null) {
                checkBox.setText(this.drivingLog.trailers.get(i).componentNumber);
            }
        }

        // Fires on checking and unchecking alike; the handler rescans all boxes instead of
        // tracking this one.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxWasClicked();
            }
        });


        checkBox.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tr.addView(checkBox);
        checkBoxes.add(checkBox);
    }

    /**
     * Order follows the rows, not the clicks: boxes 0 and 2 checked give [{"0", label0}, {"2",
     * label2}]. After a rebuild every box starts unchecked, so in single-selection mode the first
     * change is a check and exactly that trailer is delivered.
     */
    private void checkBoxWasClicked() {
        selectedTrailers.clear();
        for (int i = 0; i < checkBoxes.size(); i++) {
            CheckBox cBox = checkBoxes.get(i);
            if (cBox.isChecked()) {
                String[] checkBoxInfo = {cBox.getTag().toString(), cBox.getText().toString()};
                selectedTrailers.add(checkBoxInfo);
            }
        }
        if (!supportsMultipleSelection) {
            closeDialogWithSelections();

        }
    }

    /**
     * log is this fragment's current log, which the manage dialog may have replaced.
     */
    public interface Listener {
        void selectedTrailers(ArrayList<String[]> trailers, DrivingLog log);
    }

    /**
     * If mListener was not set, the target fragment is used when it implements Listener; otherwise the
     * selections are not delivered and the back stack is still popped.
     */
    private void closeDialogWithSelections() {
        if (mListener == null && getTargetFragment() instanceof Listener) {
            mListener = (Listener) getTargetFragment();
        }
        if (mListener != null) {
            // The listener receives this fragment's own list, which later clicks and rebuilds
            // clear in place.
            mListener.selectedTrailers(selectedTrailers, drivingLog);
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, so it is called here.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog); // uses holo dialog theme
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trailer_select_dialog, container, false);

        getDialog().setTitle(getText(R.string.select_chassis_trl));

        singleton = Singleton.getInstance();
        hawkJSON = singleton.getHawkEyeJSON();

        // Expects the arguments set by newInstance.
        supportsMultipleSelection = getArguments().getBoolean("supportsMultipleSelection");
        drivingLog = (DrivingLog) getArguments().getSerializable("Log");


        componentsTableLayout = (TableLayout) v.findViewById(R.id.componentsTableLayout);
        doneButton = (Button) v.findViewById(R.id.doneButton);

        Button cancelButton = (Button) v.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel pops the back stack without notifying the listener.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeDialogWithSelections();
            }
        });

        Button manageButton = (Button) v.findViewById(R.id.manageButton);

        manageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

                // Create and show the dialog.
                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MyTruckDialogFragment");
                if (prev != null) {
                    ft.remove(prev);
                }

                ft.addToBackStack(null);

                MyTruckDialogFragment newFragment = MyTruckDialogFragment.newInstance(drivingLog);
                // Registered as both listener and target so the manage dialog can reach
                // closedMyTruckDialog.
                newFragment.setListener(TrailerSelectFragment.this);
                newFragment.setTargetFragment(TrailerSelectFragment.this, 0);
                newFragment.show(getActivity().getSupportFragmentManager(), "MyTruckDialogFragment");

            }
        });


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume rebuilds the rows from drivingLog, so checks made before the fragment
        // paused are cleared.
        initComponentSelector();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the returned log's trailers are copied in; the rows show them after the next
        // initComponentSelector call, such as on resume.
        if (requestCode == 456) {
            Bundle bundle = data.getExtras();
            DrivingLog inDrivingLog = (DrivingLog) bundle.get("Log");
            this.drivingLog.trailers = inDrivingLog.trailers;
        }
    }
}
