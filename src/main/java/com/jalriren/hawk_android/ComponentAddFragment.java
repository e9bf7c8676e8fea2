/*
 * Dialog for adding or editing one trailer of a DrivingLog; the log and a trailer index arrive as
 * arguments, with index -1 meaning a new trailer. When editing, the unit number and license plate
 * fields are prefilled from the existing trailer. Done writes the typed values into that trailer,
 * or into a newly initialized one appended to the log; Remove deletes the trailer at that index,
 * and Cancel changes nothing. Done and Remove both pass the updated log to the Listener set with
 * setListener, then pop the activity's back stack.
 */
package com.jalriren.hawk_android;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.TruckTrailerComponent;

public class ComponentAddFragment extends DialogFragment {

    /**
     * Must be set with setListener before Done or Remove is tapped, since both call it without a
     * null check.
     */
    Listener mListener = null;
    private Singleton singleton;

    /* Dialog views */
    private static EditText unitNumberEditText;
    private static EditText licensePlateEditText;

    /* instance vars */
    private DrivingLog drivingLog;
    /**
     * Index into drivingLog.trailers, or -1 when the dialog adds a new trailer.
     */
    private int componentNumber;

    /**
     * Puts the log and index in the arguments bundle; onCreateView reads them back from there.
     */
    static ComponentAddFragment newInstance(DrivingLog passedDrivingLog, int passedComponentNumber) {
        ComponentAddFragment f = new ComponentAddFragment();

        // Supply selected item
        Bundle args = new Bundle();
        args.putSerializable("DrivingLog", passedDrivingLog);
        args.putInt("ComponentNumber", passedComponentNumber);
        f.setArguments(args);

        return f;
    }

    public void setListener(Listener l) {
        mListener = l;
    }

    /**
     * Saves the typed trailer details and notifies the listener
     */
    private void closeDialogWithSelections() {
        // Hides the keyboard before the dialog leaves so it does not stay open over the activity.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(unitNumberEditText.getWindowToken(), 0);

        final String typedUnitNumber = unitNumberEditText.getText().toString();
        final String typedLicensePlate = licensePlateEditText.getText().toString();

        TruckTrailerComponent truckTrailerComponent;
        // With -1 a fresh trailer is appended, so its index becomes the old list size; otherwise
        // the existing entry is edited in place.
        if (componentNumber == -1) {
            // Create and add new component
            truckTrailerComponent = new TruckTrailerComponent().initialize();
            drivingLog.trailers.add(truckTrailerComponent);
        } else {
            // Get selected component
            truckTrailerComponent = drivingLog.trailers.get(componentNumber);
        }

        // Assign to trailer
        truckTrailerComponent.componentNumber = typedUnitNumber;
        truckTrailerComponent.licenseNumber = typedLicensePlate;

        // Notify delegate
        mListener.didUpdateComponents(drivingLog);

        // Exit fragment
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Normal style keeps the title area that setTitle in onCreateView fills.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.component_add_fragment, container, false);

        // Inflate fragment views //
        unitNumberEditText = (EditText) v.findViewById(R.id.unitNumber);
        licensePlateEditText = (EditText) v.findViewById(R.id.licensePlate);

        drivingLog = (DrivingLog) getArguments().getSerializable("DrivingLog");
        componentNumber = getArguments().getInt("ComponentNumber");

        // Get an instance of the singleton
        singleton = Singleton.getInstance();

        // Declare non-saved components
        Button doneButton = (Button) v.findViewById(R.id.doneButton);
        Button removeButton = (Button) v.findViewById(R.id.removeButton);

        // Change dialog title
        if (componentNumber != -1) {
            // Editing existing component
            if (drivingLog.trailers.get(componentNumber).componentNumber != null) {
                unitNumberEditText.setText(drivingLog.trailers.get(componentNumber).componentNumber);
            }
            if (drivingLog.trailers.get(componentNumber).licenseNumber != null) {
                licensePlateEditText.setText(drivingLog.trailers.get(componentNumber).licenseNumber);
            }
            // The title counts from one, so index 0 shows "Trailer 1".
            getDialog().setTitle("Trailer " + (componentNumber + 1));

        } else {
            // Adding new component
            removeButton.setVisibility(View.GONE);
            // The new trailer will be appended, so with two trailers already present the title
            // reads "Trailer 3".
            getDialog().setTitle("Trailer " + (drivingLog.trailers.size() + 1));
        }

        // Cancel button
        Button cancelButton = (Button) v.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Done button
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialogWithSelections();
            }
        });

        // Remove button
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by index because componentNumber is an int; the button is hidden when
                // adding, so the index is not -1 here.
                drivingLog.trailers.remove(componentNumber);
                mListener.didUpdateComponents(drivingLog);

                // Exit fragment
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Places the cursor after any prefilled unit number.
        int pos = unitNumberEditText.getText().length();
        unitNumberEditText.setSelection(pos);

        return v;
    }

    public interface Listener {
        void didUpdateComponents(DrivingLog driving_log);
    }
}
