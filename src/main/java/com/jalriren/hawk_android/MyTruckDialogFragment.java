/*
 * Dialog for editing the truck and trailers of a DrivingLog. The log comes from the newInstance
 * arguments, from the saved state after recreation, or else from a clone of today's log.
 * onCreateDialog builds a truck list and, for companies that are not bus companies, a table of
 * trailer rows plus a hidden trailer picker list. The add button swaps the table for the picker,
 * and a pick comes back through addTrailerCallback. A row click opens ComponentAddFragment, which
 * returns an updated log through didUpdateComponents. Save hands the log to the listener, or to
 * the singleton to store when there is none.
 */
package com.jalriren.hawk_android;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.jalriren.controls.constant.DataModel;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Equipment;
import com.jalriren.data_model.TruckTrailerComponent;
import com.jalriren.rules.RuleUtil;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;

public class MyTruckDialogFragment extends DialogFragment implements ComponentAddFragment.Listener, MyTruckListAdapter.Listener {

    private ViewHolder mViews;
    private ViewHolder mTrailerView;
    private EditText truckComponentSearch;
    private Button searchTruck;
    private Singleton singleton;
    private DrivingLog drivingLog;
    private TableLayout componentsTableLayout;
    private Button addTrailerButton;

    private ScrollView trailerScrollView;
    private MyTruckListAdapter mAdapter;
    private MyTruckListAdapter mTrailerAdapter;

    public interface Listener {
        public void closedMyTruckDialog(DrivingLog drivingLog);
    }

    // Use this instance of the interface to deliver action events
    Listener mListener = null;

    public void setListener(Listener l) {
        mListener = l;
    }

    /**
     * Stores the log under the "DrivingLog" key, which onCreate and onSaveInstanceState also use.
     */
    public static MyTruckDialogFragment newInstance(DrivingLog drivingLog) {
        MyTruckDialogFragment f = new MyTruckDialogFragment();

        // Supply the driving log as an argument.
        Bundle args = new Bundle();
        args.putSerializable("DrivingLog", drivingLog);
        f.setArguments(args);

        return f;
    }

    /**
     * Called in onCreate and again in onCreateDialog, so later code can dereference drivingLog
     * without a null check.
     */
    private void chkNullDrivingLog() {
        if (drivingLog==null) drivingLog = singleton.cloneLogForToday();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        singleton = Singleton.getInstance();

        // On recreation the log kept in onSaveInstanceState is read instead of the arguments.
        if (savedInstanceState == null) {
            Bundle b = getArguments();
            if (b != null) {
                drivingLog = (DrivingLog) b.getSerializable("DrivingLog");

            }
        } else {
            drivingLog = (DrivingLog) savedInstanceState.getSerializable("DrivingLog");
        }
        chkNullDrivingLog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps in-progress edits, such as added trailers and hooked flags, across recreation.
        outState.putSerializable("DrivingLog", drivingLog);
    }

    @Override
    public void onPause() {
        super.onPause();    // Always call the superclass method first
    }

    private void save() {
        // With a listener the caller decides what to do with the log; otherwise the truck is saved
        // directly. After recreation the listener is the target fragment, when one was set.
        if (mListener == null && getTargetFragment() instanceof Listener) {
            mListener = (Listener) getTargetFragment();
        }
        if (mListener != null) {
            mListener.closedMyTruckDialog(drivingLog);
        } else {
            RuleUtil.e("DebugToday", "Save truck in today's driving log");
            singleton.saveTruck(drivingLog);
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_my_truck, null);

        // The "TR" literal picks the truck recycler view in ViewHolder.
        mViews = new ViewHolder(v, "TR");
        mViews.initViews(new LayoutManager(getActivity()));
        // The adapter receives the log and the truck type name; the trailer adapter below gets the
        // trailer type name.
        mAdapter = new MyTruckListAdapter(getActivity(), drivingLog,  DataModel.EQUIPTYPE.TRUCK.name);
        mViews.setAdapter(mAdapter);

        builder.setView(v);

        builder.setTitle(getString(R.string.my_truck));
        builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                save();
                MyTruckDialogFragment.this.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MyTruckDialogFragment.this.dismiss();
            }
        });
        trailerScrollView = (ScrollView) v.findViewById(R.id.trailerScrollView);
        addTrailerButton = ((Button) v.findViewById(R.id.addTrailerButton));

        chkNullDrivingLog();

        // For a bus company no trailer table, picker or add-button handler is set up, and
        // mTrailerView stays null.
        if (!singleton.singletonDataStore.isBusCompany()) {
            // Gives updateComponents a list to iterate and addTrailer a list to append to.
            if (drivingLog.trailers == null) {
                drivingLog.trailers = new ArrayList<>();
            }
            componentsTableLayout = (TableLayout) v.findViewById(R.id.componentsTableLayout);
            updateComponents();
            addTrailerButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    hitAddComponent(-1);
                }
            });
            mTrailerView = new ViewHolder(v, "TL");
            mTrailerView.initViews(new LayoutManager(getActivity()));
            mTrailerAdapter = new MyTruckListAdapter(getActivity(), drivingLog,  DataModel.EQUIPTYPE.TRAILER.name);
            mTrailerView.setAdapter(mTrailerAdapter);
            // The picker stays hidden until the add button swaps it in for the trailer table.
            mTrailerView.mRecyclerView.setVisibility(View.INVISIBLE);
        }

        return builder.create();
    }

    private void updateComponents() {
        // Rows are rebuilt from scratch, so each row's position matches its index in trailers, and
        // the index each row's listeners hold stays valid.
        componentsTableLayout.removeAllViews();
        for (int i = 0; i < drivingLog.trailers.size(); i++) {
            addComponent(i);
        }
        componentsTableLayout.invalidate();
    }

    @Override
    public void addTrailerCallback(Equipment equip) {
        RuleUtil.now("callback in truck dialog");
        // Adds the picked trailer, redraws the table and swaps the table back in place of the
        // picker.
        drivingLog.addTrailer(equip);
        updateComponents();
        trailerScrollView.setVisibility(View.VISIBLE);
        mTrailerView.mRecyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * componentNumber is -1 from the add button, which opens the picker, and the row index from a
     * row click, which opens that trailer to edit or remove.
     */
    private void hitAddComponent(int componentNumber) {
        // A row index opens ComponentAddFragment for that trailer; -1 shows the picker list
        // instead.
        if (componentNumber != -1) {
            // ComponentAddFragment closes by popping the back stack
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            // Added to the back stack, so popping the stack closes ComponentAddFragment.
            ft.addToBackStack(null);
            ComponentAddFragment componentAddFragment = ComponentAddFragment.newInstance(drivingLog, componentNumber);
            componentAddFragment.setListener(this);
            componentAddFragment.show(ft, "ComponentAddFragment");
            return;
        }
        trailerScrollView.setVisibility(View.INVISIBLE);
        mTrailerView.mRecyclerView.setVisibility(View.VISIBLE);
        // The adapter reports the picked trailer to this fragment through addTrailerCallback.
        mTrailerAdapter.setListener(this);

    }

    private void switchHooked(Button hookedButton, int componentIndex) {
        TruckTrailerComponent trailerComponent = drivingLog.trailers.get(componentIndex);
        // Changes the trailer object inside the log, so the change reaches the log passed on Save.
        trailerComponent.hooked = !trailerComponent.hooked;
        renderHookedButton(trailerComponent, hookedButton);
    }

    private void renderHookedButton(TruckTrailerComponent trailerComponent, Button hookedButton) {
        if (trailerComponent.hooked) {
            hookedButton.setText("Hooked");
            hookedButton.setBackgroundResource(R.drawable.button_dialog_primary);
        } else {
            hookedButton.setText("Unhooked");
            hookedButton.setBackgroundResource(R.drawable.button_dialog_secondary);
        }
    }

    private void addComponent(int componentIndex) {
        String trailerComponentNumber = "";
        TruckTrailerComponent trailerComponent = drivingLog.trailers.get(componentIndex);
        // A trailer with number "T42" at index 1 is labeled "#2: T42"; with no number the label is
        // just "#2".
        if (trailerComponent.componentNumber != null && trailerComponent.componentNumber.length() > 0) {
            trailerComponentNumber = ": " + trailerComponent.componentNumber;
        }

        TableRow tr = new TableRow(getActivity());

        TableRow.LayoutParams mRparams = new TableRow.LayoutParams(
                TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so the 10 is a top gap of 10 px, not dp.
        mRparams.setMargins(0, 10, 0, 0);

        Button trailerDescription = new Button(getActivity());
        trailerDescription.setBackgroundResource(R.drawable.button_dialog_secondary);
        trailerDescription.setLayoutParams(mRparams);
        trailerDescription.setText("#" + (componentIndex + 1) + trailerComponentNumber);
        trailerDescription.setTextSize(10);
        tr.addView(trailerDescription);

        Button hookedButton = new Button(getActivity());
        renderHookedButton(trailerComponent, hookedButton);
        hookedButton.setLayoutParams(mRparams);
        hookedButton.setTextSize(10);
        hookedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The index is captured when the row is built, which holds because
                // updateComponents rebuilds every row after the list changes.
                switchHooked((Button) v, componentIndex);
            }
        });
        tr.addView(hookedButton);

        trailerDescription.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hitAddComponent(componentIndex);
            }
        });

        componentsTableLayout.addView(tr, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void didUpdateComponents(DrivingLog passedDrivingLog) {
        // Replaces the log with the one ComponentAddFragment passes back, then redraws the rows
        // from it.
        drivingLog = passedDrivingLog;
        updateComponents();
    }

    private static class ViewHolder {
        private final RecyclerView mRecyclerView;
        public ViewHolder(View view, String equipType) {
            // The "TR" literal from onCreateDialog selects recycler_view; "TL" selects
            // recycler_view_trailer.
            if (equipType == "TR" ) mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            else mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_trailer);

            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        public void initViews(LayoutManager lm) {
            mRecyclerView.setLayoutManager(lm);
        }

        public void setAdapter(RecyclerView.Adapter<?> adapter) {
            mRecyclerView.setAdapter(adapter);
        }
    }
}
