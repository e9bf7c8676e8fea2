/*
 * Shows a dialog that asks for a truck or trailer component to search for; Search passes the typed
 * text to the listener and closes the dialog. The title and label depend on equipType, where TR
 * means truck and any other value means trailer, so it has to be set before the dialog is created.
 * The listener is cast to MyTruckListAdapter to reach searchTruck.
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
import android.widget.TextView;

public class SearchTruckDialogFragment extends DialogFragment {
	/**
	 * Static, so these always refer to the views of the most recently created dialog.
	 */
	private static TextView searhTextLabel;
	private static EditText truckComponentSearch;
	/**
	 * Defaults to TR; setEquipType only takes effect if called before onCreateDialog.
	 */
	private String equipType = "TR";
	private Singleton singleton;
	
	Listener mListener = null;
	
    public interface Listener {
    	public void addedTruck();
    }
    
    public void setEquipType(String equipType) {
    	this.equipType = equipType;
    }
    
    public void setListener(Listener l) {
    	mListener = l;
    }
	
    static SearchTruckDialogFragment newInstance() {
    	SearchTruckDialogFragment f = new SearchTruckDialogFragment();
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleton = Singleton.getInstance();
    }
    
    /**
     * Reads the field at click time, before dismiss(). mListener has to be a MyTruckListAdapter,
     * or the cast throws ClassCastException.
     */
    private void searchTruckComponent() {
		((MyTruckListAdapter)mListener).searchTruck(truckComponentSearch.getText().toString());
    }
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	View v = inflater.inflate(R.layout.fragment_search_truck, null);
        builder.setView(v);
        
        builder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
               searchTruckComponent();
               dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	dismiss();
            }
        });
        
        // The click handlers above read truckComponentSearch only when clicked, so assigning it
        // after they are registered is enough.
        truckComponentSearch = (EditText)v.findViewById(R.id.search_text);
        searhTextLabel = (TextView) v.findViewById(R.id.search_text_label);
        
        // Any value other than TR, not only a trailer code, shows the trailer texts.
        if("TR".equals(equipType)){
        	builder.setTitle("Search Truck");
        	searhTextLabel.setText("Truck Component");
        }
        else {
        	builder.setTitle("Search Trailer");
        	searhTextLabel.setText("Trailer Component");
        }
        
        return builder.create();
    }
}
