/*
 * Dialog that takes a unit number and a license plate and stores them as a new equipment record.
 * On Save it builds an Equipment of equipType ("TR" unless setEquipType is called before showing)
 * and inserts its map form into the "equipment" collection through DatabaseHelper. It then calls
 * the optional Listener and dismisses. The two field views are assigned in onCreateDialog and read
 * in save, so save only works after the dialog is built.
 */
package com.jalriren.hawk_android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.jalriren.data_model.Equipment;
import com.jalriren.database.DatabaseHelper;

public class MyTruckAddDialogFragment extends DialogFragment {
    /**
     * Static, so all instances share these fields; save reads whichever dialog assigned them most
     * recently.
     */
    private static EditText truckUnitNumberField;
    private static EditText truckLicenseNumberField;
    private String equipType = "TR";
    private Singleton singleton;

    public interface Listener {
        public void addedTruck();
    }
    public void setEquipType(String equipType) {
        this.equipType = equipType;
    }
    // Use this instance of the interface to deliver action events
    Listener mListener = null;

    public void setListener(Listener l) {
        mListener = l;
    }

    /**
     * Takes no arguments, so the equipment type and listener come only from the setters. They are
     * not restored if the fragment is recreated.
     */
    static MyTruckAddDialogFragment newInstance() {
        MyTruckAddDialogFragment f = new MyTruckAddDialogFragment();

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleton = Singleton.getInstance();
    }

    private void save() {
        // An empty unit number skips the insert, yet the positive button still calls addedTruck.
        if (truckUnitNumberField.getText().toString().length()!=0) {
            Equipment equipment = new Equipment();
            equipment.equipmentType = equipType;
            equipment.component = truckUnitNumberField.getText().toString();
            equipment.licensePlate = truckLicenseNumberField.getText().toString();
            // The singleton is passed to DatabaseHelper as its constructor argument.
            DatabaseHelper databaseHelper = new DatabaseHelper(singleton);
            databaseHelper.insertNewDocument("equipment", equipment.getEquipmentAsHashMap());
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_my_truck_add, null);
        builder.setView(v);

        builder.setTitle(getString(R.string.add));
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                save();
                // Runs after save whether or not a record was inserted, so the listener must not
                // assume a new truck exists.
                if (mListener != null) mListener.addedTruck();

                MyTruckAddDialogFragment.this.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MyTruckAddDialogFragment.this.dismiss();
            }
        });
        truckUnitNumberField = ((EditText) v.findViewById(R.id.truckUnitNumber));
        truckLicenseNumberField = ((EditText) v.findViewById(R.id.truckLicensePlate));
        // Moves the cursor to the end of any text the inflated layout puts in the field.
        int pos = truckUnitNumberField.getText().length();
        truckUnitNumberField.setSelection(pos);

        return builder.create();
    }
}
