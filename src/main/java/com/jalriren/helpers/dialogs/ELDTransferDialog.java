/*
 * Builds a transfer-method chooser whose chosen index is stored through SingletonCoordinator and
 * then handed, as an ELD_TRANSFER_METHOD, to TransferELD.checkOutputComment. create() makes a
 * fresh builder on each call and returns its dialog. With selectMethodOnly false the buttons
 * choose one day or the past cycleDays days; otherwise a single OK button decides from cycleDays.
 */
package com.jalriren.helpers.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.jalriren.controls.constant.ELD;
import com.jalriren.controls.singleton.SingletonCoordinator;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.hawk_android.modules.TransferELD;
import com.jalriren.rules.TimeUtl;

public class ELDTransferDialog {
	/**
	 * It is only initialized here; while it is null the button date comes from TimeUtl, and null
	 * is passed to checkOutputComment.
	 */
	DrivingLog drivingLog = null;
	Activity activity;
	boolean selectMethodOnly;
	int cycleDays;
	int selected_item;
	Singleton singleton = Singleton.getInstance();
	AlertDialog.Builder alertBuilder;
	boolean isTest;
	TransferELD transferELD;
	
	public ELDTransferDialog(Activity activity, int cycleDays, boolean selectMethodOnly, boolean isTest) {
		this.activity = activity;
		this.selectMethodOnly = selectMethodOnly;
		this.cycleDays = cycleDays;
		this.isTest = isTest;
		transferELD = new TransferELD(activity.getApplicationContext(), activity);
	}
	
	/**
	 * Maps list position to method: 0 email, 1 web service, 2 USB, 3 Bluetooth; any other index,
	 * such as 5 or -1, falls back to email.
	 */
	private ELD.ELD_TRANSFER_METHOD getTransferMethodByidx(int selected_item) {
		ELD.ELD_TRANSFER_METHOD method = ELD.ELD_TRANSFER_METHOD.ELD_TRANSFER_EMAIL;
		switch (selected_item) {
		case 0:
			method = ELD.ELD_TRANSFER_METHOD.ELD_TRANSFER_EMAIL;
			break;
		case 1:
			method = ELD.ELD_TRANSFER_METHOD.ELD_TRANSFER_WEB_SERVICE;
			break;
		case 2:
			method = ELD.ELD_TRANSFER_METHOD.ELD_TRANSFER_USB;
			break;
		case 3:
			method = ELD.ELD_TRANSFER_METHOD.ELD_TRANSFER_BLUETOOTH;
			break;
		}

		return method;
	}
      
	
	public Dialog create() {
		buildTranferAlertDialog();
		return alertBuilder.create();
	}

	private void buildTranferAlertDialog() {
		alertBuilder = new AlertDialog.Builder(activity);
		alertBuilder.setTitle("Please choose transfer method:");
	
		String cur_date;
		
	
		// The positive button is labeled with this date string, taken from the log when one is
		// present.
		if(drivingLog == null) {
			cur_date = TimeUtl.getDateYYYYMMDD(null);
		}
		else cur_date = drivingLog.dateYMDGetter(); 	
		String log_one_day = cur_date;
		
		String all_past_logs = "Past "+ cycleDays+ " days";
		String cancel = "Cancel";
		
		
		SingletonCoordinator singletonCoordinator = singleton.getSingletonCoordinator();
		CharSequence[] features = singletonCoordinator.eldTranferMethodsGetter();
		// Shared with the listeners below; the buttons read it at click time, so they use the last
		// item tapped.
		selected_item = singletonCoordinator.eldTranferMethodIdxGetter();
		
		alertBuilder.setSingleChoiceItems(features, selected_item,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Saves only on an actual change, so tapping the current item again writes
						// nothing.
						if (selected_item != which)
						{
							selected_item = which;
							singletonCoordinator.saveEldTransferMethod(selected_item);
						}
						
					}
				});
		if (selectMethodOnly == false) {
			alertBuilder.setPositiveButton(log_one_day, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();

				// Passing false requests only the day shown on this button; the negative button
				// below passes true for the past cycleDays days.
				transferELD.checkOutputComment(drivingLog, false, getTransferMethodByidx(selected_item), isTest);
				}
			});
			alertBuilder.setNeutralButton(cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
			alertBuilder.setNegativeButton(all_past_logs, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
					dialog.dismiss();
					transferELD.checkOutputComment(drivingLog, true, getTransferMethodByidx(selected_item), isTest);
				}
			});
		}
		else {
			alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int which) {
						dialog.dismiss();
						boolean all = false;
						// Any positive cycleDays requests all past logs, so 8 gives true and 0
						// gives false.
						if (cycleDays > 0)
							all = true;
						transferELD.checkOutputComment(drivingLog, all, getTransferMethodByidx(selected_item), isTest);
				}
			});
		}
		
	}
	
}
