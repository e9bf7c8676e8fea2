/*
 * Backs a grid of feature tiles. Each position pairs a label from featureList with an image from
 * imageId, and getView binds them, stores the row's views in holderList under the label, and
 * attaches a click handler that acts on the label. A click first passes a motion and team-driver
 * check built on Singleton state, then a switch that opens an activity, a dialog fragment or an
 * alert. Many entries need a stored personID (checkForSignIn) and otherwise send the user to
 * sign-in. Badge counts come from updateNotificationIcon, and callers refresh them by name through
 * updateGirdNotifications once getView has registered the holders.
 */
package com.jalriren.hawk_android;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalriren.controls.ChatControl;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.database.RouteDatabase;
import com.jalriren.helpers.ELDHelper;
import com.jalriren.helpers.UIHelper;
import com.jalriren.helpers.dialogs.DriverEditDialog;
import com.jalriren.helpers.dialogs.RouteUnderMaintainDialog;
import com.jalriren.rules.RuleUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class FeaturesAdapter extends BaseAdapter implements MyTruckDialogFragment.Listener, DrivingRulesDialogFragment.Listener
{
	// Variable Declaration
	private FragmentActivity activity;
	ArrayList<String> featureList;
	Context context;
	/**
	 * Parallel to featureList: getView indexes both with the same position, so this array needs at
	 * least featureList.size() entries.
	 */
	int imageId[];
	/**
	 * Static, so every constructor call overwrites the inflater and singleton shared by all
	 * instances of the adapter.
	 */
	private static LayoutInflater inflater = null;
	private static Singleton singleton = null;
	DriverEditDialog driverEditDialog;


	/**
	 * context inflates rows and starts activities, and launchMyTruck and launchDrivingRules cast
	 * it to FragmentActivity, so those tiles need it to be one. activity is used for alerts, the
	 * driver dialog and startActivityForResult.
	 */
	public FeaturesAdapter(Context mainActivity, ArrayList<String> featuresList, int[] featuresImages, FragmentActivity activity) {
		this.activity = activity;
		singleton = Singleton.getInstance();
		featureList = featuresList;
		context = mainActivity;
		imageId = featuresImages;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must exist before the first getView, which puts a Holder into it for every bound
		// position.
		holderList = new HashMap<>();
		driverEditDialog = new DriverEditDialog(singleton, activity);
	}


	@Override
	public int getCount() {
		return featureList.size();
	}


	/**
	 * Returns the boxed position, not the label; code that needs the label reads featureList
	 * directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}


	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void closedMyTruckDialog(DrivingLog updatedDrivingLog)
	{
		/*
		Saves the updatedDrivingLog back into singleton as today's truck.
		 */
		RuleUtil.e("DebugToday","Save truck to today's log in FeaturesAdapter");
		// Called by MyTruckDialogFragment through the listener set in launchMyTruck. That dialog
		// was given a clone of today's log, so its edits reach the singleton only through this
		// save.
		singleton.saveTruck(updatedDrivingLog);
	}

	@Override
	public void closedDrivingRulesDialog(DrivingLog updatedDrivingLog){
		/*
		No code for now.
		 */
	}

	// Holders by feature name, so single notification badges can be updated

	HashMap<String, Holder> holderList;
	/**
	 * Views of one tile, kept so a single badge can be redrawn later without rebinding the whole
	 * grid.
	 */
	public class Holder
	{
		ImageView imgView;
		TextView textView;
		TextView notificationTextView;
	}

	/**
	 * Does nothing if no row has been bound yet for this exact label. A positive count shows a red
	 * badge and a negative one an orange badge with the absolute value, so -3 shows "3" on orange;
	 * zero hides the badge. The count is computed from the label the TextView shows.
	 */
	public void updateHolderNotificationNumber(String feature_name) {
		Holder holder = holderList.get(feature_name);
		if (holder != null) {
			int notificationNumber = updateNotificationIcon(holder.textView.getText().toString());
			if (notificationNumber != 0) {
				holder.notificationTextView.setVisibility(View.VISIBLE);
				holder.notificationTextView.setText(String.valueOf(notificationNumber < 0 ? -notificationNumber : notificationNumber));
				Drawable drawable_y = Singleton.getAppContext().getResources().getDrawable(R.drawable.badge_orange);
				Drawable drawable_r = Singleton.getAppContext().getResources().getDrawable(R.drawable.badge);

				if (notificationNumber > 0) {
					holder.notificationTextView.setBackground(drawable_r);
				} else {
					holder.notificationTextView.setBackground(drawable_y);
				}
			} else {
				holder.notificationTextView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Names with no registered holder are skipped quietly by updateHolderNotificationNumber.
	 */
	public void updateGirdNotifications(String... grid_feature_list) {
		for (String grid_feature: grid_feature_list) {
			updateHolderNotificationNumber(grid_feature);
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// inflating layout and changing imageview and textview items
		Holder holder=new Holder();
		View rowView;

		if (convertView == null) {
			// A recycled convertView is reused as is, so every visual property below must be reset
			// on each call, not only on inflation.
			rowView = inflater.inflate(R.layout.features_view, null);
		} else {
			rowView = convertView;
		}

		// A new Holder is built on each call and replaces the map entry for this label, so
		// holderList points at the views most recently bound for each name.
		holder.textView =(TextView) rowView.findViewById(R.id.featureTextView);
		holder.imgView=(ImageView) rowView.findViewById(R.id.featureImageView);

		holder.notificationTextView = (TextView) rowView.findViewById(R.id.new_notifications);


		holder.textView.setText(featureList.get(position));
		holder.imgView.setImageResource(imageId[position]);
		Log.e("FeatureDebug1", "Position: " + position);
		Log.e("FeatureDebug1", "Name: " + featureList.get(position));

        // Hidden first so a recycled row doesn't keep another tile's badge; the update that
        // follows shows it again if the count is nonzero.
        holder.notificationTextView.setVisibility(View.INVISIBLE);
		String feature_name = featureList.get(position);
        holderList.put(feature_name, holder);
		updateHolderNotificationNumber(feature_name);

		// This label gets a smaller text size to fit the tile.
		if(holder.textView.getText().equals("IFTA CALCULATOR"))
			holder.textView.setTextSize(12);
		// A "blank" tile is an empty grid cell: its text and image are hidden and the click
		// listener is removed. The else branch restores visibility, because a recycled row may
		// have been blank before.
		if (holder.textView.getText().equals("blank")) {
			holder.textView.setVisibility(View.INVISIBLE);
			holder.imgView.setVisibility(View.INVISIBLE);
			rowView.setOnClickListener(null);
		} else {
			holder.textView.setVisibility(View.VISIBLE);
			holder.imgView.setVisibility(View.VISIBLE);
			rowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0)

				{

					String feature_name = featureList.get(position);

					// MY-DEBUG skips this check. In motion with isToPromptStop set, only the alert
					// is shown. In motion with team drivers, ACCOUNT opens the driver edit dialog,
					// and other tiles go on only in edit mode. In motion with neither flag set,
					// the click goes straight to the switch. When stationary, team drivers in edit
					// mode get the driver edit dialog for ACCOUNT instead of the account screen.
					if (!(feature_name.equalsIgnoreCase("MY-DEBUG"))) {
						if (singleton.isInMotion()) {
							if (singleton.isToPromptStop())
							{
								UIHelper.showAlert(activity, "Please stop driving",
										"You can input information only when the CMV is stationary.");
								return;
							}
							if (singleton.isTeamDrivers())
							{
								if (feature_name.equalsIgnoreCase("ACCOUNT"))
								{
									// Account option is available
									driverEditDialog.show();
									return;
								}
								if (!singleton.isInEditMode())
								{
									UIHelper.showAlert(activity, "Please stop driving",
											"You can input information only when the CMV is stationary.");
									return;
								}
							}
						}
						else if (singleton.isTeamDrivers())
						{
							if (singleton.isInEditMode())
							{
								if (feature_name.equalsIgnoreCase("ACCOUNT"))
								{
									// Account option is available
									driverEditDialog.show();
									return;
								}
							}
						}

					}

					// A String switch matches case-sensitively, unlike the equalsIgnoreCase checks
					// above; a label that matches no case does nothing.
					switch(feature_name){

						case "DISPATCH":
						case "JOBS":
							if(checkForSignIn()){
								launchNewDispatch();
							}else{
								launchSignIn();
							}
							break;
						case "ROUTING": {
							// Routing is under maintenance, so the map screen is not opened
							boolean under_dev = true;
							if (under_dev) {
								// The map screen stays closed while the maintenance dialog is
								// shown instead.
								new RouteUnderMaintainDialog(singleton, activity).show();
							} else if(checkForSignIn()){
								Intent mapIntent = new Intent(context, MapsActivity.class);
								context.startActivity(mapIntent);
							}else{
								launchSignIn();
							}
							break;
						}
						case "MY TRUCK":
						case "VEHICLES":
							// Both labels open the same truck dialog.
							launchMyTruck();
							break;

						case "DRIVING RULES":
						case "SETTINGS":
							// Both labels open the driving-rules dialog, which needs a log for
							// today.
							launchDrivingRules();
							break;

						case "VIOLATIONS":{
							Intent intent = new Intent(context, NotificationsActivity.class);
							context.startActivity(intent);
							break;
						}
						case "ACCOUNT":{

							if (singleton.securePreferences.containsKey("personID")) {
								Intent intent = new Intent(context, AccountActivity.class);
								// The result comes back to activity's onActivityResult with
								// request code 419. Without a personID, the sign-in screen opens
								// without a result request and without the toast from
								// launchSignIn.
								activity.startActivityForResult(intent, 419);
							}else{
							Intent intent = new Intent(context, AccountSignInActivity.class);
							context.startActivity(intent);
							}
							break;
						}

						case "INSPECTIONS":
						case "DVIR": {
							Intent intent = new Intent(context, InspectionActivity.class);
							context.startActivity(intent);
							break;
						}

						case "DRIVER LOGS":


								Intent intent = new Intent(context, LogViewsActivity.class);
								context.startActivity(intent);
								break;
						case "PHOTO":

							if(checkForSignIn()){
								Intent photoIntent = new Intent(context, PhotosActivity.class);
								context.startActivity(photoIntent);
							}else{
								launchSignIn();
							}
							break;
						case "IFTA CALCULATOR":

							if(checkForSignIn()){
								Boolean fleetSubscribed = false;
								// Counts as subscribed only when the stored string is "true",
								// ignoring case; a missing key or any other value gives the
								// upgrade text.
								if(singleton.securePreferences.containsKey("fleetSubscribed") &&
										singleton.securePreferences.getString("fleetSubscribed").equalsIgnoreCase("true")){
									fleetSubscribed = true;
								}
								AlertDialog alertDialog = new AlertDialog.Builder(context).create();
								if(fleetSubscribed){
									alertDialog.setTitle("Automatic Fuel Tax Calculation is Enabled");
									alertDialog.setMessage("Locations are automatically being sent to Fuel Tax reports. Check the Hawk Eye dashboard at www.fleetdash.example to create reports.");
								}else{
									alertDialog.setTitle("Upgrade to enable Automatic Fuel Tax Calculation");
									alertDialog.setMessage("With an upgraded account, we will automatically create IFTA Fuel Tax reports based on your historical locations.");
								}
								// The neutral button opens the dashboard page in an external
								// viewer via ACTION_VIEW; the positive button only closes the
								// dialog.
								alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Go to fleetdash.example", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										context.startActivity(new Intent(Intent.ACTION_VIEW,
												Uri.parse("http://www.fleetdash.example")));
										dialog.dismiss();

									}
								});
								alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								alertDialog.show();
							}else{
								launchSignIn();
							}
							break;
						case "MESSAGING":
							if(checkForSignIn()){
								Intent chatIntent = new Intent(context, ChatActivity.class);
								context.startActivity(chatIntent);
							}else{
								launchSignIn();
							}
							break;
						case "INTEL-A-TRUCK":
							Intent intel_intent = new Intent(context, IntelATruckActivity.class);
							context.startActivity(intel_intent);
							break;

						case "MY-DEBUG":
							Intent debug_intent = new Intent(context, MyDebugActivity.class);
							context.startActivity(debug_intent);
							break;
						case "DUTY STATUS":
							// Happens only when the adapter was built with a MainScreenActivity
							// context; otherwise the tile does nothing.
							if (context instanceof MainScreenActivity) {
								((MainScreenActivity) context).changeState(false);
							}
							break;
						case "INSPECTOR":
							if(checkForSignIn()){
								Intent inspector_intent = new Intent(context, InspectorLogsActivity.class);
								context.startActivity(inspector_intent);
							}else{
								launchSignIn();
							}
							break;
						case "DIAGNOSTIC RECORD":
							if(checkForSignIn()){
								// Without ELD enabled, this tile shows a warning, while ELD
								// SETTING below does nothing at all.
								if(singleton.eld_is_enabled) {
									Intent inspector_intent = new Intent(context, DiagnosticRecordActivity.class);
									context.startActivity(inspector_intent);
								}
								else
								{
									AlertDialog alertDialog = new AlertDialog.Builder(context).create();
									alertDialog.setTitle("Warning!");
									alertDialog.setMessage("Please contact administrator to setup ELD.");
									alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									alertDialog.show();
								}
							}else{
								launchSignIn();
							}
							break;
						case "ELD SETTING":
							if(checkForSignIn()){
								if(singleton.eld_is_enabled) {
									Intent inspector_intent = new Intent(context, EldSettingActivity.class);
									context.startActivity(inspector_intent);
								}
							}else{
								launchSignIn();
							}
							break;
						case "EVENTS":
							if(checkForSignIn()){
								Intent event_intent = new Intent(context, EventsActivity.class);
								context.startActivity(event_intent);
							}else{
								launchSignIn();
							}
							break;
						case "DEFER":
							AlertDialog defer_alert = new AlertDialog.Builder(context).create();
							defer_alert.setTitle("Alert!");
							defer_alert.setMessage("Sorry the Defer function is under development.");
							defer_alert.setButton(AlertDialog.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							defer_alert.show();
							break;
						case "CHAT":
							AlertDialog chat_alert = new AlertDialog.Builder(context).create();
							chat_alert.setTitle("Alert!");
							chat_alert.setMessage("Sorry the Chat function is under development.");
							chat_alert.setButton(AlertDialog.BUTTON_POSITIVE, "Close",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							chat_alert.show();
							break;
						case "MAIL":
							AlertDialog mail_alert = new AlertDialog.Builder(context).create();
							mail_alert.setTitle("Alert!");
							mail_alert.setMessage("Sorry the Mail function is under development.");
							mail_alert.setButton(AlertDialog.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							mail_alert.show();
							break;
						case "UPDATE":
							if(checkForSignIn()){
								AlertDialog update_alert = new AlertDialog.Builder(context).create();
								update_alert.setTitle("Warning!");
								update_alert.setMessage("Are you want to update your log! The Log from server will override the device's log.");
								update_alert.setButton(AlertDialog.BUTTON_NEGATIVE, "Close", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								update_alert.setButton(AlertDialog.BUTTON_POSITIVE, "Update", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// getLogs is started, and the confirmation toast is
										// scheduled on the main looper a fixed 2000 ms later; this
										// code does not wait on the fetch to finish.
										singleton.getLogs();
										new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
											@Override
											public void run() {
												Toast toast = Toast.makeText(context, "Your event logs have been updated!!!", Toast.LENGTH_SHORT);
												toast.show();
											}}, 2000);
										dialog.dismiss();
									}
								});
								update_alert.show();
							}else{
								launchSignIn();
							}
							break;
						case "SCAN ELD":
							if(checkForSignIn()){
								// isELDPopUpOpen keeps a second scan from starting while one runs.
								// It is set here, and the progress dialog can't be cancelled by
								// the user. The dialog and context go to ELDHelper, which is also
								// kept on the singleton.
								if(!singleton.isELDPopUpOpen) {
									final ProgressDialog progressDialog = new ProgressDialog(context);
									progressDialog.setMessage("Scanning ELD....");
									progressDialog.setCancelable(false);
									progressDialog.setCanceledOnTouchOutside(false);
									progressDialog.show();
									singleton.isELDPopUpOpen = true;

									ELDHelper eldHelper = new ELDHelper(context, progressDialog);
									singleton.eldHelper = eldHelper;
									eldHelper.connectELD();
								} else {
									Toast toast = Toast.makeText(context, "Your auto scan ELD is running please try in few minutes", Toast.LENGTH_SHORT);
									toast.show();
								}
							}else{
								launchSignIn();
							}
							break;

						case "RESTART":
							if(checkForSignIn()){
								// Schedules MainScreenActivity through AlarmManager 100 ms ahead,
								// then ends the process with System.exit(0), so the relaunch comes
								// from the alarm. FLAG_CANCEL_CURRENT replaces any pending intent
								// already held under the same request code.
								Intent i = new Intent(context, MainScreenActivity.class);
								int mPendingIntentId = 11223344;
								PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, i, PendingIntent.FLAG_CANCEL_CURRENT);
								AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
								mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
								System.exit(0);
							}else{
								launchSignIn();
							}
							break;

					}
				}
			});
		}
		return rowView;
	}


	/**
	 * Gives a count only for MESSAGING, DISPATCH/JOBS and VIOLATIONS, and 0 for every other label.
	 * Messaging counts unseen chats only when there are unread chats. Dispatch uses the notice's
	 * numNew, and violations use hasWarningToShow(null) as is, so its sign picks the badge colour.
	 * DISPATCH and VIOLATIONS are matched case-sensitively, JOBS ignoring case.
	 */
	private int updateNotificationIcon(String iconName) {
		Integer numNotifications = 0;

		if (iconName.equals("MESSAGING")) {
			ChatControl chatControl = singleton.app.getChatControl();
			if (chatControl.hasUnreadChats())
				numNotifications = chatControl.getUnseenChats();
		} else if (iconName.equals("DISPATCH") || iconName.equalsIgnoreCase("JOBS")) {
			RouteDatabase.NewDispatchNotice notice = singleton.routeDatabase.getNewDispatchNotifications();
			numNotifications = notice.numNew;
		} else if (iconName.equals("VIOLATIONS")) {
			numNotifications = singleton.singletonCoordinator.hasWarningToShow(null);
		}

		if (numNotifications != 0)
			RuleUtil.e("Debug","Get iconName:"+iconName+" with notifyNum:"+numNotifications);
		return numNotifications;
	}

	/**
	 * Signed in means securePreferences holds a personID key; its value is not checked.
	 */
	public boolean checkForSignIn(){

		if(singleton.securePreferences.containsKey("personID"))
			return true;
		else
			return false;
	}

    /**
     * Shows the sign-in-required toast, then opens the sign-in screen.
     */
    public void launchSignIn(){
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(context, context.getString(R.string.sign_in_required), duration);
        toast.show();

        Intent intent = new Intent(context, AccountSignInActivity.class);
        context.startActivity(intent);
    }

	private void launchMyTruck() {
		// Any earlier fragment with this tag is removed in the same transaction, and the
		// transaction is added to the back stack before show is called with the same tag.
		FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
		Fragment prev = ((FragmentActivity)context).getSupportFragmentManager().findFragmentByTag("MyTruckDialogFragment");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		MyTruckDialogFragment newFragment = MyTruckDialogFragment.newInstance(singleton.cloneLogForToday());

		newFragment.setListener(this);
		newFragment.show(((FragmentActivity)context).getSupportFragmentManager(), "MyTruckDialogFragment");
	}

	// Last loaded new dispatch notice
	private RouteDatabase.NewDispatchNotice newDispatchNotice = null;
	/**
	 * Map key under which loadNewDispatch files the notice.
	 */
	final static String NEW_DISPATCH_NOTICE = "dispatch_notice";

	/**
	 * Reads the current new-dispatch notice from the route database and keeps it in
	 * newDispatchNotice.
	 */
	private void loadNewDispatch() {
		RouteDatabase.NewDispatchNotice notice = singleton.routeDatabase.getNewDispatchNotifications();
		HashMap<String, RouteDatabase.NewDispatchNotice> list = new HashMap<>();
		list.put(NEW_DISPATCH_NOTICE, notice);
		newDispatchNotice = notice;
	}

	/**
	 * Opens the dispatch screen; the callers have already checked sign-in.
	 */
	private void launchNewDispatch() {
		// Open the dispatch screen
		Intent intent = new Intent(context, DispatchActivity.class);
		context.startActivity(intent);
	}

	private void launchDrivingRules() {
		// With no log for today, the tap is only logged and no dialog opens.
		if (singleton.getLogForToday() == null) {
			Log.i("DRIVINGXXXXXX", "driving for today is null");
		} else {
			FragmentTransaction ft = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
			Fragment prev = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag("DrivingRulesDialogFragment");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.addToBackStack(null);

			// Create and show the dialog.
			DrivingRulesDialogFragment drivingFragment = DrivingRulesDialogFragment.newInstance(singleton.getLogForToday());

			drivingFragment.setListener(this);
			drivingFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "DrivingRulesDialogFragment");
		}
	}
}
