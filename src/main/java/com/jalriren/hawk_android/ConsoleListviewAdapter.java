/*
 * Turns a list of row maps into console rows, each a text label plus a button used as an icon.
 * getView inflates or reuses a row view and caches its label and button in a ViewHolder tag. It
 * then picks a renderer by which key the row map holds ("checkResult", "gps_lock",
 * "dispatch_notice"), or else by the row's "type" and "subtype". Status rows read live values from
 * the shared Singleton (current state, elapsed and remaining time, rule checker, today's driving
 * log) rather than from the map. Icons are set through setRowButton.
 */
package com.jalriren.hawk_android;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalriren.controls.LockControl;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.database.RouteDatabase;
import com.jalriren.helpers.UIHelper;
import com.jalriren.local.Terms;
import com.jalriren.rules.CheckResult;
import com.jalriren.rules.TimeUtl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is the main console listview adapter.
 * It shows all the current warnings and statuses:
 * check results, GPS lock, dispatch notices, state time, cycle time, rules and truck.
 */
public class ConsoleListviewAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied; getCount, getItem and getView all index straight into it, so
     * position i always means datarows.get(i).
     */
    private ArrayList<HashMap<String, Object>> datarows;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Fetched once in the constructor; the status renderers read its fields at each getView call,
     * so a redraw shows whatever it holds at that moment.
     */
    private Singleton singleton;

    public ConsoleListviewAdapter(ArrayList<HashMap<String, Object>> datarows, Context context) {
        this.datarows = datarows;
        this.context = context;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        singleton = Singleton.getInstance();
    }

    /**
     * Formats SF_CYCLE_TIME_LEFT with the remaining cycle time as the label and puts a short
     * prefix of that time on the button as text.
     */
    private void updateCycleTimeView(ViewHolder h) {
        if (h == null) return;
        h.label.setText(Terms.stringFormatIntList(Terms.TERMS.SF_CYCLE_TIME_LEFT.getStr(), singleton.timeInCycleRemaining));

        // Show the first two chars of remaining time
        if (singleton.timeInCycleRemaining != null && singleton.timeInCycleRemaining.length() > 0){
            // For example, a remaining time of "34:10" puts "34" on the button; a null or empty
            // value leaves the button text as it was.
            h.statusImage.setText(singleton.timeInCycleRemaining.substring(0,2));
        }
    }

    /**
     * Matches case-insensitively and accepts both the underscore and the space spelling of each
     * state; any other string falls back to OFF_DUTY.
     */
    private Terms.TERMS getStatusTerms(String statusIn){
        Terms.TERMS retval;
        switch(statusIn.toUpperCase()){
            case "SLEEPING":
                retval = Terms.TERMS.SLEEPING;
                break;
            case "ON_DUTY":
            case "ON DUTY":
                retval = Terms.TERMS.ON_DUTY;
                break;
            case "DRIVING":
                retval = Terms.TERMS.DRIVING;
                break;
            case "OFF_DUTY":
            case "OFF DUTY":
                retval = Terms.TERMS.OFF_DUTY;
                break;
            default:
                retval = Terms.TERMS.OFF_DUTY;
        }
        return retval;

    }

    /**
     * The label combines SF_YOU_HAVE_BEEN, the translated state from getStatusTerms and the
     * elapsed time in that state.
     */
    private void updateCurrentStateTimeView(ViewHolder h) {
        if (h == null) return;

        String status = singleton.getCurrentState();
        // translate the status into the current language

        h.label.setText(Terms.stringFormatIntList(
                Terms.TERMS.SF_YOU_HAVE_BEEN.getStr(),
                this.getStatusTerms(status).getStr(),
                "" + singleton.timeInStateElapsed)
        );

        // Only the lowercase space-separated spellings pick an icon. A state such as "ON_DUTY"
        // still gets a translated label but leaves the button background unchanged.
        switch (status.toLowerCase()) {
            case "on duty":
                setRowButton(R.drawable.status_on_duty, h.statusImage);
                break;

            case "off duty":
                setRowButton(R.drawable.status_off_duty, h.statusImage);
                break;

            case "driving":
                setRowButton(R.drawable.status_driving, h.statusImage);
                break;

            case "sleeping":
                setRowButton(R.drawable.status_sleeping, h.statusImage);
                break;
        }
    }

    /**
     * Shows the row map's "comment" string in bold red. getView uses it for gps_warning,
     * obd_message and loc_message rows.
     */
    private void updateGpsWarning(ViewHolder h, int position){
        String gpsStatusCode = (String) datarows.get(position).get("comment");
        h.label.setText(Html.fromHtml("<b><font color=\"ff3c3c\" size=\"110%\">" + gpsStatusCode + "</font></b>"));
    }

    private void updateRuleLocView(ViewHolder h){
        String loc = singleton.getRuleChecker().getCurrentLocation();
        String ruleLabel = singleton.getRuleChecker().getCurrentRuleLabel();
        String m = Terms.TERMS.DRIVING_RULES.getStr() + "<b>" + ruleLabel + ".<b>";
        h.label.setText(Html.fromHtml(m));
        // The icon is looked up by name: a location "CA" looks for "circle_ca". A zero id skips
        // the update, so the button keeps its previous background.
        int elementId = UIHelper.getDrawableId(context, "circle_" + loc.toLowerCase());
        if (elementId != 0) {
            setRowButton(elementId, h.statusImage);
        }
    }

    /**
     * Routes every icon change through UIHelper.setButtonBackground with this adapter's context.
     */
    private void setRowButton(int elementId, Button btn) {
        UIHelper.setButtonBackground(this.context, elementId, btn);
    }

    @Override
    public int getCount() {
        return datarows.size();
    }

    @Override
    public Object getItem(int i) {
        return datarows.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the item id, so ids are not stable when rows are inserted or
        // removed.
        return i;
    }

    /**
     * Cached in the row view's tag, so findViewById runs only when a row is first inflated, not on
     * every scroll.
     */
    static class ViewHolder {

        public TextView label;
        public Button statusImage;

    }

    /**
     * Only the view's children fill the holder, so the holder stays valid for any row the recycled
     * view is later used for.
     */
    private ViewHolder getViewHolder(int i, View view) {
        // holds references to your individual UI elements.
        ViewHolder holder = new ViewHolder();

        // get the dataRow Object corresponding to the ListView item
        HashMap<String, Object> dataRow = datarows.get(i);
        String type = (String) dataRow.get("type");
        String subtype = (String) dataRow.get("subtype");

        // Find the child views in the ListView item for holder
        holder.label = (TextView) view.findViewById(R.id.label);
        holder.statusImage = (Button) view.findViewById(R.id.statusImage);

        return holder;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The view of an individual row in listview
        View row = convertView;

        // checking to see if there is an old view (convertView) that can be reused, reuse it if so.
        if(row == null){
            // attachToRoot is false because the ListView attaches the returned row itself; parent
            // is passed only so layout params resolve.
            row = mInflater.inflate(R.layout.row_console_status, parent, false);
            // Find the children views in the row view, store reference in ViewHolder.
            row.setTag(getViewHolder(position, row));
        }
        // A reused view still carries the previous row's label, background and button text. Each
        // branch below must overwrite what it needs.
        ViewHolder  holder = (ViewHolder) row.getTag();

        // fill in the view with the current dataRow.
        HashMap<String, Object> dataRow = datarows.get(position);

        // The keys are tested in this order, so a map holding both "checkResult" and "gps_lock"
        // renders as a check result.
        if (datarows.get(position).containsKey("checkResult")) {
            updateCheckResultView(position, holder);
        } else if (datarows.get(position).containsKey("gps_lock")) {
            updateGpsLockView(position, holder);
        } else if (datarows.get(position).containsKey("dispatch_notice")) {
            RouteDatabase.NewDispatchNotice dispatchNewOrPreAssignNotice = (RouteDatabase.NewDispatchNotice) datarows.get(position).get("dispatch_notice");
            // With both counts zero the row shows NO_DISPATCH. Otherwise it shows NEW_DISPATCH
            // when numNew > 0, else DISPATCH, followed by the local date from lastEditTime in UTC
            // seconds. For example, numNew 0 and numPreAssign 2 gives DISPATCH with the
            // latest-load icon.
            if (dispatchNewOrPreAssignNotice.numNew == 0 && dispatchNewOrPreAssignNotice.numPreAssign == 0) {
                String m = Terms.TERMS.NO_DISPATCH.getStr();
                holder.label.setText(Html.fromHtml("<font color=\"ff3c3c\" size=\"110%\">" + m + "</font>"));
                setRowButton(R.drawable.icon_new_load, holder.statusImage);
            } else {
                String m = Terms.TERMS.DISPATCH.getStr();
                if (dispatchNewOrPreAssignNotice.numNew > 0) {
                    m = Terms.TERMS.NEW_DISPATCH.getStr();
                }
                holder.label.setText(Html.fromHtml("<b><font color=\"ff3c3c\" size=\"110%\">" + m + TimeUtl.getLocalDateStrFromUTCSec(dispatchNewOrPreAssignNotice.lastEditTime) + "</font></b>"));

                if (dispatchNewOrPreAssignNotice.numNew > 0) {
                    setRowButton(R.drawable.icon_new_load, holder.statusImage);
                } else {
                    setRowButton(R.drawable.icon_latest_load, holder.statusImage);
                }
            }
            // Clears any text a recycled cycle-time row left on the button.
            holder.statusImage.setText("");
        } else {

            String type = (String) dataRow.get("type");
            String subtype = (String) dataRow.get("subtype");
            String token = (String) dataRow.get("image");

            // Resolves the row's "image" name to a drawable id; getIdentifier returns 0 when no
            // drawable has that name.
            int imageId = context.getResources().getIdentifier(token, "drawable", context.getPackageName());
            holder.statusImage.setText("");

            // These rows must carry a "type" string. Rows whose type matches none of these
            // branches only get their button text cleared.
            if (type.equals("gps_warning") || type.equals("obd_message") || type.equals("loc_message")) {
                updateGpsWarning(holder, position);
                setRowButton(imageId, holder.statusImage);
            } else if (type.equals("status")) {
                if (singleton.getLogForToday() == null && !"sign_in".equals(subtype)) {
                    // With no log for today any row other than sign-in is returned untouched and may
                    // still show another row's content. The "rules", "truck" and "state_time" branches
                    // all read state that this check guards; updateTruckView reads fields of
                    // today's log without a null check.
                    return row;
                }
                // A subtype that matches no case leaves the label and icon as the recycled view
                // had them.
                switch (subtype) {
                    case "rules":
                        updateRuleLocView(holder);
                        break;
                    case "truck":
                        updateTruckView(holder);
                        break;
                    case "cycle_time":
                        updateCycleTimeView(holder);
                        setRowButton(imageId, holder.statusImage);
                        break;
                    case "state_time":
                        updateCurrentStateTimeView(holder);
                        break;
                    case "sign_in":
                        holder.label.setText(Html.fromHtml("<font color=\"#FFE100\" size=\"110%\">" + Terms.TERMS.YOU_ARE_NOT_LOGGED_IN.getStr() + "</font>"
                                + Terms.TERMS.PLEASE.getStr() +
                                "<b>" + Terms.TERMS.SIGN_IN.getStr() + "!</b>"));
                        setRowButton(R.drawable.circle_high_priority, holder.statusImage);
                        break;
                }
            }

        }

        return row;
    }

    /**
     * The icon is one step above the severity: GREEN shows yellow, YELLOW shows orange and RED
     * shows red. Any other severity leaves the icon unchanged.
     */
    private void updateCheckResultView(int pos, ViewHolder h){
        CheckResult cr = (CheckResult) datarows.get(pos).get("checkResult");

        String orig = cr.getSpecDesc();
        h.label.setText(Html.fromHtml("<b><font color=\"ff3c3c\" size=\"110%\">" + orig + "</font></b>"));

        if (cr.severity == CheckResult.Severity.GREEN) {
            setRowButton(R.drawable.icon_violation_yellow, h.statusImage);
        } else if (cr.severity == CheckResult.Severity.YELLOW) {
            setRowButton(R.drawable.icon_violation_orange, h.statusImage);
        } else if (cr.severity == CheckResult.Severity.RED) {
            setRowButton(R.drawable.icon_violation_red, h.statusImage);
        }

        h.statusImage.setText("");
    }

    /**
     * Shows the lock status description in bold red; the icon comes from the drawable named by
     * getIconName.
     */
    private void updateGpsLockView(int pos, ViewHolder h){
        LockControl.LockStatus lockStatus = (LockControl.LockStatus) datarows.get(pos).get("gps_lock");

        String orig = lockStatus.getDesc();
        h.label.setText(Html.fromHtml("<b><font color=\"ff3c3c\" size=\"110%\">" + orig + "</font></b>"));

        int icon_lock_id = UIHelper.getDrawableId(context, lockStatus.getIconName());
        setRowButton(icon_lock_id, h.statusImage);

        h.statusImage.setText("");
    }

    /**
     * Builds one HTML label: the truck's name, or A_TRUCK when the name is null or empty, then the
     * count and IDs of hooked trailers. For example, two trailers with only one hooked and an
     * empty componentNumber give "towing 1 trailer" with a "(No ID)" item. Relies on getView
     * returning early when there is no log for today.
     */
    private void updateTruckView(ViewHolder h){
        Boolean isDidntNameTruck=false;
        DrivingLog todayLog = singleton.getLogForToday();
        if (todayLog.truck == null || todayLog.truck.component == null || todayLog.truck.component.length() == 0){
            isDidntNameTruck = true;
        }
        String vehicleString = "";
        String m = Terms.TERMS.SF_YOU_ARE_DRIVING.getStr();
        if (isDidntNameTruck){
            vehicleString = " <b>" + Terms.TERMS.A_TRUCK.getStr() + "</b>";
        } else {
            vehicleString = "<b>" + todayLog.truck.component + "</b>";
        }
        m = Terms.stringFormatIntList(m, vehicleString);
        int numTrailers = 0;
        if (todayLog.trailers != null){
            for (int ii = 0; ii < todayLog.trailers.size(); ii++){
                if (todayLog.trailers.get(ii).hooked){
                    numTrailers++;
                }
            }

            String trailerCountString = "trailer";
            // Plural for every count other than one, including zero, although zero adds nothing
            // below.
            if (numTrailers != 1) trailerCountString = trailerCountString.concat("s");
            if (numTrailers > 0){
                m = m.concat(" towing <b>" + numTrailers + " " + trailerCountString + "</b>:<br /><ul>");
                // A second pass over the same list adds an item only for hooked trailers, so the
                // items match numTrailers.
                for (int ii = 0; ii < todayLog.trailers.size(); ii++){
                    if (todayLog.trailers.get(ii).hooked) {
                        String trailerLabel = "(No ID)";
                        if (todayLog.trailers.get(ii).componentNumber != null && todayLog.trailers.get(ii).componentNumber.length() > 0){
                            trailerLabel = todayLog.trailers.get(ii).componentNumber;
                        }
                        m = m.concat("<li>- " + trailerLabel + "<br/></li>");
                    }
                }
                m = m.concat("</ul>");
            }
        }

        h.label.setText(Html.fromHtml(m));
        // Every truck row uses the trailer icon, whether or not any trailer is hooked.
        setRowButton(R.drawable.circle_trailer, h.statusImage);
    }

}
