/*
 * Shows a swipeable list of container dispatch documents from the Couchbase Lite database:
 * delivered ones when the showActive argument is false, and "pre-assign", "picked up" or
 * "accepted" ones when it is true. loadDatasource is the single refresh path. It installs the
 * "containers" map function if the view has none, queries it, adds non-deleted rows to
 * DispatchArrayAdapter, sorts them by the numeric part of containerId and then by legId, and
 * locates the row of a newly announced dispatch. It runs when the view is created, on resume,
 * after a delete, and whenever a local "log.UPDATED" broadcast arrives. Tapping a row or its Open
 * swipe item passes the parsed Container to DispatchActivity.openLoad, while the delete item flags
 * the document and broadcasts "log.UPDATED".
 */
package com.jalriren.hawk_android;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.SavedRevision;
import com.jalriren.data_model.Container;
import com.jalriren.database.RouteDatabase;
import com.jalriren.helpers.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class IntermodalListFragment extends Fragment {

    /**
     * Source of the database and of the new-dispatch notice; fetched in onCreate and fetched again
     * in onViewCreated.
     */
    private Singleton singleton;
    /**
     * Static, so it is shared by every instance of this fragment and points at the list of
     * whichever instance last ran onViewCreated; the receiver, the delete path and goToLoad all
     * act on it.
     */
    private static SwipeMenuListView menuList;
    protected MyApplication app;
    protected DispatchArrayAdapter dispatchArrayAdapter;
    /**
     * Read from the fragment arguments in onCreate and captured by the map function in
     * loadDatasource: true selects active statuses, false selects "delivered".
     */
    private Boolean showActive = false;
    private Map<Integer, View> myViews = new HashMap<>();
    /**
     * Adapter position of the newly announced dispatch after the last reload, or -1 when there is
     * none.
     */
    private int newDocPos = -1;

    /**
     * Any local "log.UPDATED" broadcast, including the one this fragment sends after a delete,
     * rebuilds the list and closes an open swipe menu so it does not stay over a row whose content
     * has changed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadDatasource();
            menuList.smoothCloseMenu();
            menuList.setSelected(false);
        }
    };

    private int displayPosition = 0;
    // background colours cycled through for "Re And Re" container groups
    private String[] displayColor = {"#b7d7e6", "#cae2ed", "#cee0a7", "#dae8bd", "#d3c790", "#e0d7b1"};
    /**
     * Status labels of "Re And Re" rows in first-seen order; a label's index picks its colour in
     * displayColor. It is never cleared, so a container keeps its colour across reloads for the
     * life of the fragment.
     */
    private ArrayList<String> arrlist = new ArrayList<>();


    /**
     * Converts density-independent pixels to pixels, with +0.5 so the later int cast rounds; for
     * example 90 dp at density 2.0 gives 180.5, which becomes 180.
     */
    private static float dp2px(int dip, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (dip * scale + 0.5f);
    }

    /**
     * Keeps only the digits of the id and reads them as one number, for example "OB-14XDF" gives
     * 14 and an id with no digits gives 0. A digit run beyond the int range makes Integer.parseInt
     * throw NumberFormatException.
     */
    private static int containerIdIntPart(String containerId) {
        String digits = containerId.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        singleton = Singleton.getInstance();
        app = (MyApplication) getActivity().getApplicationContext();

        // Drops any stored "containers" view, so loadDatasource finds it without a map and
        // installs a map function bound to this instance's showActive rather than reusing one
        // built for the other filter.
        com.couchbase.lite.View containerView = singleton.database.getExistingView("containers");


        if(containerView != null) {
            containerView.delete();
        }

        // Requires arguments to be set; a missing "showActive" key reads as false, which means the
        // delivered list.
        showActive = getArguments().getBoolean("showActive");

    } // end OnCreate


    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        return inflater.inflate(R.layout.intermodal_list_fragment, container, false);
    } // end onCreateView


    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // Cancels the posted notification with id 1 as soon as the list is shown.
        NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE) ;
        mNotificationManager.cancel(1);
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired so the local broadcast manager does not keep a reference to a destroyed fragment.
        IntentFilter intentFilter = new IntentFilter("log.UPDATED");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity().getApplicationContext());
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        singleton = Singleton.getInstance();

        menuList = (SwipeMenuListView) view.findViewById(R.id.intermodal_swipelistview);

        // The adapter starts empty; loadDatasource clears and refills it on every refresh.
        dispatchArrayAdapter = new DispatchArrayAdapter(getActivity().getApplicationContext(), R.layout.menu_events_activity_row,
                R.id.label, new ArrayList <>());

        menuList.setAdapter(dispatchArrayAdapter);

        menuList.setSwipeDirection(-1);
        menuList.setSwipeDirection(1);

        // Builds the same two swipe items for every row. Open is added first and delete second, so
        // their indexes are 0 and 1 in onMenuItemClick below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override public void create(SwipeMenu menu) {

                SwipeMenuItem openItem = new SwipeMenuItem(getContext().getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // 90 dp per button, converted for the current screen density.
                openItem.setWidth((int) (dp2px(90, getActivity().getBaseContext())));
                openItem.setTitle("Open");
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity().getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth((int) (dp2px(90, getActivity().getBaseContext())));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };

        menuList.setMenuCreator(creator);

        menuList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the position of the item in the order create() added it, not a view id.
                switch (index) {
                    case 0:
                        // open
                        selectedListItem(position);
                        break;
                    case 1:
                        // delete
                        hitDeleteListItem(position);
                        break;
                }
                return false;
            }
        });



        // First fill of the list; it must run after the adapter is attached, because
        // loadDatasource writes into dispatchArrayAdapter.
        loadDatasource();

        if (newDocPos >= 0) {
        }

        // A plain tap behaves the same as the Open swipe item.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                selectedListItem(position);
            }
        });
    } // end onViewCreated


    /**
     * Opens the load for the row at position; goToLoad also accepts -1, which opens with no
     * container.
     */
    private void selectedListItem(int position) {
            // open
            goToLoad(position);
    }


    /**
     * Marks the row's document deleted by setting isDeleted and needsToSync in a new revision
     * instead of purging it; the map function then skips it because isDeleted is true.
     */
    private void hitDeleteListItem(int position) {
            // delete
        QueryRow row = dispatchArrayAdapter.getItem(position);
        // Takes the Document that owns the row's current revision, so putProperties below writes
        // on top of the latest known revision.
        Document thisDocument = row.getDocument().getCurrentRevision().getDocument();
        Map<String, Object> newProperties = new HashMap <> ();
        newProperties.putAll(thisDocument.getProperties());
        newProperties.put("isDeleted", true);
        newProperties.put("needsToSync", true);
        boolean done = false;
        // retry on revision conflicts (409)
        while(!done) {
            try {
                thisDocument.putProperties(newProperties);
                done = true;
            } catch (CouchbaseLiteException e) {
                // Any error other than 409 is printed and ends the loop without saving. On a 409
                // conflict the properties are rebuilt from the newest current revision with the
                // two flags reapplied, and the save is retried. The loop ends only on success or
                // on a non-409 error.
                if (e.getCBLStatus().getCode() !=409) {
                    e.printStackTrace();
                    done = true;
                } else {
                    newProperties.clear();
                    newProperties.putAll(thisDocument.getCurrentRevision().getProperties());
                    newProperties.put("isDeleted", true);
                    newProperties.put("needsToSync", true);
                }
            }
        }
        // Reloads this list, then broadcasts "log.UPDATED"; this fragment's own receiver also
        // hears it and reloads a second time, and other registered receivers refresh as well.
        loadDatasource();
        Intent intent = new Intent("log.UPDATED");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(menuList.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }


    /**
     * Rebuilds the adapter contents from the "containers" view. It clears the rows, runs a
     * date-keyed query, keeps non-deleted documents, re-sorts them by container and leg, records
     * newDocPos and then asks the UI thread to redraw.
     */
    private void loadDatasource() {
        dispatchArrayAdapter.clear();

        // getView creates the view if the database has none; because onCreate deleted it, the
        // first call after creation finds it without a map.
        com.couchbase.lite.View view = singleton.database.getView("containers");
        if (view.getMap() == null) {
            Mapper map = new Mapper() {
                @Override public void map(Map<String, Object> document, Emitter emitter) {

                    // Only documents with type "container", isDeleted false and a non-null status
                    // are indexed. isDeleted must be a Boolean, and "date", or "creationDate" when
                    // "date" is absent, must hold a Long in milliseconds, or the casts throw.
                    if (document.get("type") != null && document.get("isDeleted") != null) {
                        if ("container".equals(document.get("type")) && !(Boolean)document.get("isDeleted") && document.get("status") != null) {
                            Date date = new Date();
                            if (document.containsKey("date")) {
                                date.setTime((Long) document.get("date"));
                            } else {
                                date.setTime((Long) document.get("creationDate"));
                            }
                            // A document is emitted only when its status matches the current
                            // filter, with its date in milliseconds as the key; any other status
                            // is logged and left out of the index.
                            if (showActive == false && document.get("status").equals("delivered")) {
                                emitter.emit(date.getTime(), document);
                            }else if (showActive == true && (document.get("status").equals("pre-assign") || document.get("status").equals("picked up")|| document.get("status").equals("accepted"))){
                                emitter.emit(date.getTime(), document);

                            }else{
                                Log.e("got something weird: ",document.get("status")+" ..uid: "+document.get("containerId"));
                            }

                        } // end if "container" etc
                    }
                }
            }; //end map

            view.setMap(map, null);
        }




        try {
            Query me_query = view.createQuery();
            // Newest-first by date key. The sort below reorders the rows, but ArrayAdapter.sort
            // relies on Collections.sort, which is stable, so rows with the same container number
            // and leg keep this newest-first order.
            me_query.setDescending(true);
            final QueryEnumerator rowEnum = me_query.run();
            newDocPos = -1;  // Doc list position to select:  -1 = no id available

            // The notice is fetched once per reload and only used by getNewDocPos after sorting,
            // so the recorded position refers to the final order.
            RouteDatabase.NewDispatchNotice newDispatchNotice = singleton.consumeNewDispatchNotice();


            // add containerList
            while (rowEnum.hasNext()) {
                QueryRow row = rowEnum.next();
                // Skips documents whose own deleted flag is set, as opposed to the isDeleted
                // property the map already filters.
                if (!row.getDocument().isDeleted()) { //includes active and inactive
                    dispatchArrayAdapter.add(row);
                }

            }
            //custom sort based on containerid(int part)+leg(int). Asc on c_id, Asc on leg_id.

            dispatchArrayAdapter.sort(new Comparator<QueryRow>() {
                @Override
                public int compare(final QueryRow lhs, QueryRow rhs) {
                    // Every row must carry a String containerId and an Integer legId; a null legId
                    // or another number type throws here. Example: "OB-14" leg 2 against "OB-9"
                    // leg 0 compares 14 with 9 and returns 1, so OB-9 sorts first; equal numbers
                    // fall back to the leg.
                    int c_id_l = containerIdIntPart((String)(lhs.getDocument().getCurrentRevision().getProperty("containerId")));
                    int leg_l = (int)(lhs.getDocument().getCurrentRevision().getProperty("legId"));
                    int c_id_r = containerIdIntPart((String)(rhs.getDocument().getCurrentRevision().getProperty("containerId")));
                    int leg_r = (int)(rhs.getDocument().getCurrentRevision().getProperty("legId"));
                    return  (c_id_l > c_id_r) ? 1 : (c_id_l < c_id_r) ? -1 : (leg_l > leg_r) ? 1 : (leg_l < leg_r) ? -1 : 0;
                }
            });

            // Must come after the sort, because it returns an adapter position.
            newDocPos = dispatchArrayAdapter.getNewDocPos(newDispatchNotice);
            // notifyDataSetChanged is posted to the UI thread because loadDatasource is also
            // reached from the broadcast receiver; this needs the fragment to still have an
            // activity.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dispatchArrayAdapter.notifyDataSetChanged();
                }
            });
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Container from the current revision of the selected row and hands it with the
     * document id to DispatchActivity.openLoad. A position of -1 passes null for both values. The
     * hosting activity must be a DispatchActivity, or the cast throws.
     */
    private void goToLoad(int position) {
        Container existingContainer = null;
        String containerDocId = null;
        if (position != -1) {
            Document foundContainerDoc = dispatchArrayAdapter.getItem(position).getDocument().getCurrentRevision().getDocument();
            existingContainer = new Container().initialize();
            existingContainer.loadContainerFromHashMap(foundContainerDoc.getCurrentRevision().getProperties());
            containerDocId = foundContainerDoc.getId();
        }
        ((DispatchActivity)getActivity()).openLoad(existingContainer, containerDocId);
        // Closes any swipe menu that was open when Open was chosen.
        menuList.smoothCloseMenu();
    }



    /**
     * Reloads on every resume so changes made while another screen was in front appear in the
     * list.
     */
    @Override public void onResume() {
        super.onResume();
        loadDatasource();

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onViewCreated.
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }

    /*
* Local list adapter class provide the custom data adapter for the listView
*/

    class DispatchArrayAdapter extends ArrayAdapter<QueryRow> {

        private List<QueryRow> list;
        private TreeSet<Integer> sectionHeader = new TreeSet<>();
        /**
         * Used to build the badge views that getView places in each row's alert area.
         */
        private final Context context;


        public DispatchArrayAdapter(Context context, int resource, int textViewResourceId, List<QueryRow> objects) {
            super(context, resource, textViewResourceId, objects);
            this.context = context;

        }

        /**
         * Walks the rows in adapter order and counts the non-deleted ones in pos. When the notice
         * reports new or pre-assigned dispatches and carries a non-empty doc id, it returns the
         * pos of the row whose id matches ignoring case. The last match wins. It returns -1 for an
         * empty list, a null notice, zero counts, or no match.
         */
        public int getNewDocPos(RouteDatabase.NewDispatchNotice newDispatchNotice) {
            int list_cnt = getCount();
            int newPos = -1;

            if( list_cnt != 0) {
                int pos = 0;
                QueryRow item = getItem(pos);
                int total_pos = 0;
                while (total_pos < list_cnt) {
                    QueryRow v = getItem(total_pos);
                    // skip deleted rows
                    if (true != v.getDocument().isDeleted()) {
                        // does it have any new dispatches?
                        if( null != newDispatchNotice && (newDispatchNotice.numNew > 0 || newDispatchNotice.numPreAssign > 0)) {
                            String newDocId = newDispatchNotice.getDocId();
                            if ((newDocId != null) && (false == newDocId.isEmpty())) {
                                // yes - does this row have the new dispatch?
                                String docId = v.getDocumentId();
                                if (newDocId.equalsIgnoreCase(docId)) {
                                    newPos = pos;
                                }
                            }
                        }

                        pos++;
                    }
                    total_pos++;
                }
            }
            return newPos;
        }


        /**
         * True only when hasBeenSeen is present and true; a non-Boolean value throws on the cast.
         * An unseen row gets a badge in getView.
         */
        boolean getHasBeenSeen(SavedRevision rev) {
            Boolean hasBeenSeen = false;
            if (rev.getProperty( "hasBeenSeen" ) != null && (boolean) rev.getProperty( "hasBeenSeen" )) {
                hasBeenSeen = true;
            }
            return hasBeenSeen;
        }

        /**
         * Same rule as getHasBeenSeen, applied to the reAndRe property.
         */
        boolean getReAndRe(SavedRevision rev) {
            Boolean reAndRe = false;
            if (rev.getProperty( "reAndRe" ) != null && (boolean) rev.getProperty( "reAndRe" )) {
                reAndRe = true;
            }
            return reAndRe;
        }

        /**
         * Returns the property's toString(), for example 2 becomes "2", or null when the key is
         * absent.
         */
        String getStringFromDoc(SavedRevision rev, String key) {
            String s = rev.getProperty(key) != null ? rev.getProperty(key).toString() : null;
            return s;
        }

        /**
         * Falls back to def only when the property is absent, not when its text is empty.
         */
        String getStringFromDocOrDef(SavedRevision rev, String key, String def) {
            String s = getStringFromDoc(rev, key);
            if( s == null )
                return def;
            return s;
        }

        /**
         * Returns the raw property value, or null when it is absent.
         */
        Object getObjFromDocByKey(SavedRevision doc, String key) {
            Object obj = doc.getProperty(key) != null ? doc.getProperty(key) : null;
            return obj;
        }

        /**
         * Reads a String from a map nested under obj_key, for example truck -> component. It
         * returns null when the outer value is missing or is not a HashMap, because the
         * ClassCastException is swallowed.
         */
        String getStringFromDocByObjKeyStrKey(SavedRevision doc, String obj_key, String str_key) {
            String s = null;
            Object obj = getObjFromDocByKey(doc, obj_key);
            if( obj != null ) {
                try {
                    s = getStringFromHashMap((HashMap) obj, str_key);
                } catch(ClassCastException e) {
                }
            }

            return s;
        }


        /**
         * A missing value reads as 0; a present value must be an Integer, or the cast throws.
         */
        int getIntFromDoc(SavedRevision doc, String key) {
            int i = (doc.getProperty(key)) != null ? (int)((doc.getProperty(key))) : 0;

            return i;
        }

        /**
         * Returns null when the key is absent; a present value must be a String, or the cast
         * throws.
         */
        String getStringFromHashMap(HashMap map, String key) {
            String s = null;
            if( map.containsKey(key) ) {
                s = (String)map.get(key);

            }


            return s;
        }

        /**
         * Component text of the nested "truck" map, or null.
         */
        String getTruckNum(SavedRevision doc) {
            String truck_num = getStringFromDocByObjKeyStrKey(doc, "truck", "component");
            return truck_num;
        }

        /**
         * Component text of the nested "trailer" map, or null.
         */
        String getTrailerNum(SavedRevision doc) {
            String trailer_num = getStringFromDocByObjKeyStrKey(doc, "trailer", "component");

            return trailer_num;
        }

        /**
         * A missing or empty containerId yields "(No ID)" with no truck or trailer suffix. Each
         * suffix is appended only when its component is found. getView also uses this label as the
         * colour-group key for "Re And Re" rows.
         */
        String getStatusLabel(SavedRevision rev) {
            String status = "";
            if( rev.getProperty("containerId") != null  && ((String) rev.getProperty("containerId")).length() > 0) {
                status = rev.getProperty("containerId").toString();
                String leg = getStringFromDoc(rev, "legId");
                // status becomes  "OB-14XDF TK(27485) TL(45633)"
                String truck_num = getTruckNum(rev);
                if (truck_num != null) {
                    status += " TK(" + truck_num + ")";
                }
                String trailer_num = getTrailerNum(rev);
                if (trailer_num != null) {
                    status += " TL(" + trailer_num + ")";
                }
            } else {
                status = "(No ID)";
            }
            return status;
        }


        /**
         * Formats the property as "MM-dd hh:mma", for example "03-07 09:30AM"; a Long value is
         * taken as epoch milliseconds by SimpleDateFormat. A missing property gives null.
         */
        String getDateStr(SavedRevision doc, String key) {
            String date_format = "MM-dd hh:mma";
            SimpleDateFormat date_format_obj = new SimpleDateFormat(date_format);
            String date_str = null;
            if (doc.getProperty(key) != null) {
                date_str = date_format_obj.format(doc.getProperty(key));
            }
            return date_str;
        }

        /**
         * Produces for example "Resv 09:30am", lower-cased, or an empty string when
         * reservationTime is absent.
         */
        String getReservationLabel(SavedRevision rev) {
            String label = "";

            if( rev.getProperty("reservationTime") != null ) {
                String date_format = "hh:mma";
                SimpleDateFormat date_format_obj = new SimpleDateFormat(date_format);
                label += "Resv " + (date_format_obj.format(rev.getProperty("reservationTime"))).toLowerCase();
            }

            return label;

        }

        /**
         * Relative text such as "5 minutes ago" at minute resolution, measured from now. It
         * prefers "date" and falls back to "creationDate", which must be a long value; it is empty
         * when both are absent.
         */
        String getDateLabel(SavedRevision rev) {
            String label = "";
            if( rev.getProperty("date") != null ) {
                CharSequence daysAgo = DateUtils.getRelativeTimeSpanString( ((long) rev.getProperty("date")) , Calendar.getInstance().getTime().getTime(), DateUtils.MINUTE_IN_MILLIS);
                label = daysAgo.toString();
            } else if( rev.getProperty( "creationDate" ) != null ){
                CharSequence daysAgo = DateUtils.getRelativeTimeSpanString( ((long) rev.getProperty("creationDate")) , Calendar.getInstance().getTime().getTime(), DateUtils.MINUTE_IN_MILLIS);
                label = daysAgo.toString();
            }
            return label;
        }

        /**
         * The comment line shows the goods description built by getGoodsDespStr.
         */
        String getCommentLabel(SavedRevision rev) {
            String goods_despStr = getGoodsDespStr(rev);
            return goods_despStr;
        }

        /**
         * Builds the text only from the date and the address; each present part is prefixed with a
         * space and a tab, and the date part ends with a newline. Both null give an empty string.
         */
        String concatTypeDateAddr(String o_type, String date_str, String addr_str) {
            String ret = "";

            if( date_str != null ) {
                ret += " \t" + date_str + "\n ";
            }

            if (addr_str != null) {
                ret += " \t" + addr_str;
            }

            return ret;
        }

        /**
         * Combines the formatted date under date_key with the address text under addr_key.
         */
        String getDateAddrStrByDocTypeAddrDateKeys(SavedRevision doc, String type, String addr_key, String date_key) {
            String addr_str = getStringFromDoc( doc, addr_key);
            String date_str = getDateStr(doc, date_key);
            String ret = type ;
            return concatTypeDateAddr(ret, date_str, addr_str);
        }

        /**
         * Pickup text from shipperName and reservationTime.
         */
        String getOrigin(SavedRevision doc) {
            return getDateAddrStrByDocTypeAddrDateKeys(doc, "P", "shipperName", "reservationTime");
        }

        /**
         * Delivery text from consigneeName and reservationDeliverTime.
         */
        String getDestination(SavedRevision doc) {
            return getDateAddrStrByDocTypeAddrDateKeys(doc, "D", "consigneeName", "reservationDeliverTime");
        }

        /**
         * Joins the notes with each non-zero count; zero or missing counts are left out. Example:
         * notes "Frozen", pieceCount 10, weight 500, weightUnit "lb" gives "Frozen 10 pcs 500 lb".
         * A temperature of exactly 0 is also left out.
         */
        String getGoodsDespStr(SavedRevision doc) {
            String ret = "";
            String desp = getStringFromDoc(doc, "shipperNotes");
            if( desp != null ) {
                ret += desp;
            }
            int piece = getIntFromDoc(doc, "pieceCount");
            int skid = getIntFromDoc(doc, "skidCount");
            int weight = getIntFromDoc(doc, "weight");
            if( piece != 0 ) {
                ret += " " + piece + " pcs";
            }
            if( skid != 0) {
                ret += " " + skid + " skids";
            }
            if( weight != 0) {
                String w_unit = getStringFromDoc(doc, "weightUnit");
                ret += " " + weight + " " + w_unit;
            }

            int temp = getIntFromDoc(doc, "refriTemperature");
            if( temp != 0) {
                String temp_unit = getStringFromDoc(doc, "refriTemperatureUnit");
                ret += " temp:" + temp + " " + temp_unit;
            }
            return ret;
        }


        /**
         * Reuses a recycled row view when one is given and only inflates a new one, with its
         * ViewHolder stored as the tag, when itemView is null. Every field is then set again from
         * the current revision, because a recycled view still shows the previous row's values.
         */
        @Override public View getView(int position, View itemView, ViewGroup parent) {


            if (itemView == null) {
                LayoutInflater vi = (LayoutInflater) parent.getContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                itemView = vi.inflate(R.layout.intermodal_activity_row, null);

                ViewHolder vh = new ViewHolder();
                vh.statusLabel = (TextView) itemView.findViewById(R.id.events_row_status);
                vh.commentLabel = (TextView) itemView.findViewById(R.id.events_row_comment);
                vh.dateLabel = (TextView) itemView.findViewById(R.id.events_row_date);
                vh.reservationLabel = (TextView) itemView.findViewById(R.id.events_right_bottom);
                vh.origin = (TextView) itemView.findViewById(R.id.orgin);
                vh.destination = (TextView) itemView.findViewById(R.id.destination);
                vh.alert = (RelativeLayout) itemView.findViewById(R.id.imageView);
                vh.linearLayout = (LinearLayout) itemView.findViewById(R.id.legId_layout);
                vh.mainLayout = (LinearLayout) itemView.findViewById(R.id.main_layout);
                vh.dispatchType = (TextView) itemView.findViewById(R.id.type);
                vh.shipperAddress = (TextView) itemView.findViewById(R.id.shipperAddress);
                vh.consigneeAddress  = (TextView) itemView.findViewById(R.id.consigneeAddress);
                vh.textSeparator = (TextView) itemView.findViewById(R.id.textSeparator);
                itemView.setTag(vh);
            }
            ((SwipeMenuListView) parent).smoothCloseMenu();

            TextView statusLabel = ((ViewHolder) itemView.getTag()).statusLabel;
            TextView commentLabel = ((ViewHolder) itemView.getTag()).commentLabel;
            TextView reservationLabel = ((ViewHolder) itemView.getTag()).reservationLabel;
            TextView dateLabel = ((ViewHolder) itemView.getTag()).dateLabel;
            TextView originLabel = ((ViewHolder) itemView.getTag()).origin;
            TextView shipperAddressLabel = ((ViewHolder) itemView.getTag()).shipperAddress;
            TextView destination  = ((ViewHolder) itemView.getTag()).destination;
            TextView consigneeAddressLabel = ((ViewHolder) itemView.getTag()).consigneeAddress;
            TextView dispatchType  = ((ViewHolder) itemView.getTag()).dispatchType;
            LinearLayout li  = ((ViewHolder) itemView.getTag()).linearLayout;
            LinearLayout main  = ((ViewHolder) itemView.getTag()).mainLayout;
            TextView textSeparator = ((ViewHolder) itemView.getTag()).textSeparator;
            RelativeLayout alertImageView = ((ViewHolder) itemView.getTag()).alert;
            // Hidden by default; only rows with a non-zero leg or the reAndRe flag show it below.
            dispatchType.setVisibility(View.GONE);

            SavedRevision rev = getItem(position).getDocument().getCurrentRevision();
            String id_test =  getStatusLabel(rev);

            statusLabel.setText(id_test);

            // Rows without hasBeenSeen get a badge showing the count 1; the badge children are
            // removed first so a recycled row never stacks a second badge.
            if (getHasBeenSeen(rev)) {
                alertImageView.setVisibility(View.GONE);
            }else{
                alertImageView.setVisibility(View.VISIBLE);
                alertImageView.removeAllViews();
                alertImageView.addView(notificationShapeCountImageView());
                alertImageView.addView(notificationsTextView(1));
            }


            dateLabel.setText(getDateLabel(rev));
            commentLabel.setText(getCommentLabel(rev));

            originLabel.setText(getStringFromDoc(rev, "shipperName"));
            destination.setText(getStringFromDoc(rev, "consigneeName"));
            shipperAddressLabel.setText(getStringFromDoc(rev, "shipperAddress"));
            consigneeAddressLabel.setText(getStringFromDoc(rev, "consigneeAddress"));


            // legId must be present, since the comparisons below call methods on it; "0" is the
            // first leg.
            String leg_id = getStringFromDoc(rev, "legId");  // "0" based
            String reTrip = getStringFromDoc(rev, "reTrip");
            Boolean reAndRe = getReAndRe(rev);

            // Leg 0 gets a red strip and no type text. Any other leg gets green and "Leg n",
            // parsed back to an int so "02" would show as "Leg 2".
            if (leg_id.equalsIgnoreCase("0")) {
                li.setBackgroundColor(Color.RED);
            }else {
                li.setBackgroundColor(Color.GREEN);
                dispatchType.setVisibility(View.VISIBLE);
                dispatchType.setText("Leg " + Integer.parseInt(leg_id));
            }


            // Re And Re rows override the strip to blue and tint the whole row by container. The
            // first new label gets index 0, the second index 1, and so on; from the seventh
            // distinct label (index 6) onward every new one reuses colour 0.
            if (reAndRe) {
                dispatchType.setVisibility(View.VISIBLE);
                li.setBackgroundColor(Color.BLUE);
                dispatchType.setText("Re And Re");
                int pos = arrlist.indexOf(id_test);
                if (pos==-1){
                    arrlist.add(id_test);
                    pos = arrlist.indexOf(id_test);

                }
                if (pos>=displayColor.length){
                    pos=0;
                }
                main.setBackgroundColor(Color.parseColor(displayColor[pos]));
                // reTrip "1" marks the row with a "SWITCH" header; reTrip must be present on these
                // rows, since equalsIgnoreCase is called on it.
                if (reTrip.equalsIgnoreCase("1")){
                    textSeparator.setVisibility(View.VISIBLE);
                    textSeparator.setText("SWITCH "+ id_test);
                }else {
                    textSeparator.setVisibility(View.GONE);
                }
            }else {
                    // Every other row gets a white background and a "Container ID:" header.
                    textSeparator.setVisibility(View.VISIBLE);
                    main.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    textSeparator.setText("Container ID: "+ id_test);
            }


            return itemView;
        }


        /**
         * Caches the child views of one row layout so rebinding does not search the view tree
         * again.
         */
        private class ViewHolder {
            TextView statusLabel;
            TextView commentLabel;
            TextView reservationLabel;
            TextView dateLabel;
            TextView origin;
            TextView destination;
            RelativeLayout alert;
            LinearLayout linearLayout;
            LinearLayout mainLayout;
            TextView dispatchType;
            TextView shipperAddress;
            TextView consigneeAddress;
            TextView textSeparator;
        }

        /**
         * White, centred count text that fills the badge area and draws over the shape image added
         * before it.
         */
        private TextView notificationsTextView(int numNotifications) {

            TextView newTextView = new TextView(context);

            newTextView.setText(String.valueOf(numNotifications));
            newTextView.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams notificationsImageViewLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            newTextView.setLayoutParams(notificationsImageViewLayoutParams);
            newTextView.setTextColor(context.getResources().getColor(R.color.white));
            newTextView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            return newTextView;
        }

        /**
         * Image that fills the badge area with the given drawable.
         */
        private ImageView notificationsImageView(Drawable drawable) {

            ImageView newImageView = new ImageView(context);
            RelativeLayout.LayoutParams notificationsImageViewLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            newImageView.setLayoutParams(notificationsImageViewLayoutParams);
            newImageView.setImageDrawable(drawable);
            return newImageView;
        }

        /**
         * Badge background image filling the alert area; getView adds it before the count text so
         * the text is drawn on top.
         */
        private ImageView notificationShapeCountImageView() {

            ImageView newImageView = new ImageView(context);
            RelativeLayout.LayoutParams notificationsImageViewLayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            newImageView.setLayoutParams(notificationsImageViewLayoutParams);
            newImageView.setImageDrawable(UIHelper.getDrawable(context, R.drawable.shapecount));
            return newImageView;
        }


    } // end DispatchArrayAdapter


}
