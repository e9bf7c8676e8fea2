/*
 * Shows a one-section list of equipment of one type so the user can choose the vehicle or trailer
 * for a driving log. performFetch builds the rows in one of two modes: a "select" header followed
 * by every stored item, or a "driving/pulling" header followed by the log's current truck. The
 * constructor opens in the selected mode only for trucks whose log already has a truck. Tapping a
 * listed item records it on the log (trucks) or passes it to the Listener (trailers), and tapping
 * the selected truck goes back to the full list. The header's add and search buttons open dialogs,
 * and this adapter listens to both of them.
 */
package com.jalriren.hawk_android;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Equipment;
import com.jalriren.database.DatabaseHelper;
import com.jalriren.rules.RuleUtil;
import com.tonicartos.superslim.GridSLM;

import java.util.ArrayList;

public class MyTruckListAdapter extends RecyclerView.Adapter<MyTruckCellHolder> implements MyTruckAddDialogFragment.Listener, SearchTruckDialogFragment.Listener  {

    /**
     * View type ids returned by getItemViewType. onCreateViewHolder compares against the literal
     * 1, so VIEW_TYPE_HEADER must stay 1.
     */
    private static final int VIEW_TYPE_CONTENT     = 0;
    private static final int VIEW_TYPE_HEADER      = 1;

    /**
     * Each mode uses one header kind plus its matching content kind. The ALL pair is built by
     * performFetch(true) and searchTruck, and the SELECTED pair by performFetch(false).
     */
    public enum ROW_TYPES
    {
        kROW_TYPE_ALL_TRUCKS, kROW_TYPE_ALL_TRUCKS_HEADER, kROW_TYPE_SELECTED_TRUCK, kROW_TYPE_SELECTED_TRUCK_HEADER
    };

    /**
     * Rows currently shown. A new list replaces this one on every fetch or search, and the header
     * is always at index 0.
     */
    private ArrayList<LineItem> mItems;


    private final Context mContext;

    private Singleton singleton;
    /**
     * Receives the trailer the user taps. Only switchToTruck calls it, and only when this adapter
     * is not in truck mode.
     */
    public interface Listener {
        public void addTrailerCallback(Equipment thisEquip);
    };

    private DatabaseHelper databaseHelper;
    private DrivingLog drivingLog;

    /**
     * Equipment type code used for the database lookup and passed to both dialogs. "TR" selects
     * truck behaviour; any other value is treated as a trailer.
     */
    private String equipType;


    private Button searchTruck;
    private EditText truckComponentSearch;
    /**
     * Called back by the add dialog. It reloads the full list from the database so the new record
     * appears.
     */
    @Override
    public void addedTruck()
    {
        //update the UI
        performFetch(true);

    }

    /**
     * The context is cast to Activity here and to FragmentActivity for the dialogs, so it must be
     * a FragmentActivity. Adjust-pan mode pans the window instead of resizing it while the
     * keyboard is up.
     */
    public MyTruckListAdapter(Context context, DrivingLog currentLog, String type)
    {
        mContext = context;
        this.singleton = Singleton.getInstance();
        this.databaseHelper = new DatabaseHelper(singleton);
        ((Activity) mContext).getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        this.drivingLog = currentLog;
        equipType = type;

        // Example: for type "TR" with a truck already on the log, the list opens as a header plus
        // that truck. With no truck, or for any trailer type, it opens on the full list.
        if(isTruck())
        {
            if(currentLog.truck == null)
            {
                performFetch(true);
            }
            else {
                performFetch(false);
            }
        }
        else //trailer
        {
            performFetch(true);
        }


    }


    /**
     * Set after construction. Until it is set, tapping a trailer only writes log lines.
     */
    Listener mListener = null;
    public void setListener(Listener l) {
        mListener = l;
    }

    @Override
    public MyTruckCellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // 1 is VIEW_TYPE_HEADER from getItemViewType. Headers and content rows inflate different
        // layouts but share one holder class.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_my_truck_header, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_my_truck_cell, parent, false);
        }

        return new MyTruckCellHolder(view);
    }


    private boolean isTruck(){
        return "TR".equals(equipType);
    }

    private String getHeaderLabel()
    {
        return isTruck()? "You are driving vehicle:" : "You are pulling trailer:";
    }

    private String getSelectLabel()
    {
        return isTruck()? "Select a Vehicle:" : "Select a Trailer:";
    }


    @Override
    public void onBindViewHolder(final MyTruckCellHolder holder, int position) {
        final LineItem item = mItems.get(position);
        final View itemView = holder.itemView;

        // SuperSLIM grid params: every row spans the full width and, at the end of this method, is
        // tied to its section's first position.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(itemView.getLayoutParams());
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;

        if(item.rowType == ROW_TYPES.kROW_TYPE_ALL_TRUCKS || item.rowType == ROW_TYPES.kROW_TYPE_SELECTED_TRUCK)
        {
            holder.truckName.setText(item.equipment.component);
            holder.truckMakeModelYear.setText(item.equipment.yearMakeModelString());

            if(item.rowType == ROW_TYPES.kROW_TYPE_ALL_TRUCKS)
            {
                // Listeners are set again on every bind because holders are recycled across row
                // kinds, so the click action must follow the current item.
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        switchToTruck(item.equipment);

                    }

                });
            }
            else if(item.rowType == ROW_TYPES.kROW_TYPE_SELECTED_TRUCK) //allow selection again
            {
                itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {

                        performFetch(true);

                    }

                });
            }
        }
        else if(item.rowType == ROW_TYPES.kROW_TYPE_ALL_TRUCKS_HEADER || item.rowType == ROW_TYPES.kROW_TYPE_SELECTED_TRUCK_HEADER)
        {

            // Both header kinds set the button visibility explicitly because a recycled header
            // holder may still show or hide the buttons from its previous kind.
            if(item.rowType == ROW_TYPES.kROW_TYPE_SELECTED_TRUCK_HEADER )
            {
                holder.headerLabel.setText(getHeaderLabel());
                holder.addButton.setVisibility(View.GONE);
                holder.searchButton.setVisibility(View.GONE);
            }

            if(item.rowType == ROW_TYPES.kROW_TYPE_ALL_TRUCKS_HEADER )
            {
                holder.headerLabel.setText(getSelectLabel());

                holder.addButton.setVisibility(View.VISIBLE);

                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAddNewTruckDialog();



                    }
                });

                holder.searchButton.setVisibility(View.VISIBLE);
                holder.searchButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        searchTruckDialog();



                    }
                });

            }
        }


        // Every row is created with sectionFirstPosition 0, which puts all rows in one section
        // headed by row 0.
        lp.setFirstPosition(item.sectionFirstPosition);
        itemView.setLayoutParams(lp);

    }

    /**
     * User clicked on a different vehicle.
     * @param newTruck
     */
    private void switchToTruck(Equipment newTruck)
    {
        //modify the driving trip to change truck!

        if(isTruck()) {
            // Stores the new truck on the log, then redraws in selected mode so that truck is the
            // one shown.
            drivingLog.addTruck(newTruck);

            performFetch(false);
        }
        else
        {
            // Trailers are not stored on the log here. The chosen trailer is only handed to the
            // listener, if one is set.
            RuleUtil.now("SwitchToTruck for trailer....");
            if( mListener != null)
            {
                RuleUtil.now("Call callback in listner");
                mListener.addTrailerCallback(newTruck);
            }


        }



    }

    /**
     *
     * fetch records from the database
     */
    private void performFetch(Boolean showAllTrucks) {



        // A new list replaces the old one, and the single notifyDataSetChanged at the end redraws
        // every row.
        mItems = new ArrayList<>();

        if(showAllTrucks)
        {
            LineItem item = new LineItem(ROW_TYPES.kROW_TYPE_ALL_TRUCKS_HEADER,0,null);
            mItems.add( item);

            // A null result leaves a list that holds only the header.
            ArrayList<Equipment> results = this.databaseHelper.getEquipListByType(equipType);

            if(results != null)
                for (int i = 0; i < results.size(); i++) {

                    Equipment equipmentItem = results.get(i);

                    LineItem entry = new LineItem(ROW_TYPES.kROW_TYPE_ALL_TRUCKS,0,equipmentItem);
                    mItems.add( entry);

                }
        }
        else
        {
            LineItem item = new LineItem(ROW_TYPES.kROW_TYPE_SELECTED_TRUCK_HEADER,0,null);
            mItems.add( item);


            // Shows drivingLog.truck, which the constructor check or switchToTruck has just
            // established.
            LineItem entry = new LineItem(ROW_TYPES.kROW_TYPE_SELECTED_TRUCK,0,drivingLog.truck);
            mItems.add( entry);

        }

        this.notifyDataSetChanged(); //show new changes
    }


    /**
     * Always reloads from the database, so each search filters the full set rather than the
     * previous result. Matching is a case-insensitive substring test on component. Example: "ab"
     * matches "Cab 12" because "cab 12".indexOf("ab") is 1, while "xyz" leaves only the header. An
     * empty string keeps every item.
     */
    public void searchTruck(String searchStr){

        mItems = new ArrayList<>();


        String fuzzyString = searchStr;
        ArrayList<Equipment> results = this.databaseHelper.getEquipListByType(equipType);


        LineItem item = new LineItem(ROW_TYPES.kROW_TYPE_ALL_TRUCKS_HEADER,0,null);
        mItems.add( item);

        if (results != null)
            for (int i = 0; i < results.size(); i++) {

                Equipment equipmentItem = results.get(i);
                boolean add = equipmentItem.component.toLowerCase().indexOf(fuzzyString.toLowerCase()) != -1;
                if(add || fuzzyString.isEmpty()){

                    LineItem entry = new LineItem(ROW_TYPES.kROW_TYPE_ALL_TRUCKS, 0, equipmentItem);
                    mItems.add(entry);
                }


            }


        this.notifyDataSetChanged();//show the change

    }

    private void showAddNewTruckDialog()
    {



        // Looks up any dialog already registered under the same tag as the one shown below.
        FragmentTransaction ft = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((FragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag("MyTruckAddDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        MyTruckAddDialogFragment newFragment = MyTruckAddDialogFragment.newInstance();
        // The adapter registers itself so the dialog can call addedTruck, and tells the dialog
        // which equipment type this list holds.
        newFragment.setListener(this);
        newFragment.setEquipType(equipType);
        newFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), "MyTruckAddDialogFragment");




    }

    private void searchTruckDialog()
    {

        FragmentTransaction ft = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
        // Same tag lookup as the add dialog, but under the search dialog's tag.
        Fragment prev = ((FragmentActivity)mContext).getSupportFragmentManager().findFragmentByTag("SearchTruckDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        SearchTruckDialogFragment newFragment = SearchTruckDialogFragment.newInstance();
        // The adapter registers itself as the search dialog's listener and passes the same
        // equipment type.
        newFragment.setListener(this);
        newFragment.setEquipType(equipType);
        newFragment.show(((FragmentActivity)mContext).getSupportFragmentManager(), "SearchTruckDialogFragment");



    }

    @Override public int getItemViewType(int position)
    {

        // Both header kinds map to VIEW_TYPE_HEADER and both content kinds to VIEW_TYPE_CONTENT.
        // The default branch covers no value of the current enum.
        switch (mItems.get(position).rowType) {

            case kROW_TYPE_ALL_TRUCKS_HEADER:
            case kROW_TYPE_SELECTED_TRUCK_HEADER:
                return VIEW_TYPE_HEADER;
            case kROW_TYPE_ALL_TRUCKS:
            case kROW_TYPE_SELECTED_TRUCK:
                return VIEW_TYPE_CONTENT;
            default:
                return VIEW_TYPE_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * One row. equipment is null for headers, and the constructor's second argument is stored as
     * sectionFirstPosition.
     */
    private static class LineItem {

        public ROW_TYPES rowType ;
        public int sectionFirstPosition;
        public Equipment equipment;

        public LineItem(ROW_TYPES rowType, int sectionManager, Equipment equip) {
            this.rowType = rowType;
            this.sectionFirstPosition = sectionManager;
            this.equipment = equip;
        }
    }
}
