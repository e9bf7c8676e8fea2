/*
 * Collects a handwritten signature in a WebView page loaded from assets and returns it as SVG text
 * bytes. Arguments from newInstance carry an optional container, an optional driving log, and a
 * boolean flag whose key is the signature type. onCreate reads these back and replaces the passed
 * log with HawkEyeJSON's log for the same date; onCreateView falls back to the log for the current
 * log calendar date. Sign asks the page for its SVG, which returns through onGetSVGData over the
 * JavaScript bridge; that method notifies the listener and pops the back stack, as Cancel does.
 */
package com.jalriren.hawk_android;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.jalriren.controls.singleton.HawkEyeJSON;
import com.jalriren.data_model.Container;
import com.jalriren.data_model.DrivingLog;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;

public class SignatureDialogFragment extends DialogFragment {

	Listener mListener = null;
	private Container container;
	private DrivingLog drivingLog;
	private WebView signatureWebView;
	private Button signButton;
	private Button cancelButton;
	private Button clearButton;
	private Singleton singleton;
	private HawkEyeJSON hawkJSON;
	/**
	 * Set from argument keys of the same name. Either flag makes onGetSVGData report to the
	 * fragment in fragment_container, and the consignee flag selects type 1, with 0 in all other
	 * cases.
	 */
	private Boolean shipperSignature = false;
	private Boolean consigneeSignature = false;

	public interface Listener {
		public void updatedSignature(byte[] signature, int signatureType);
	}

	public void setListener(Listener l) {
		mListener = l;
	}

	static SignatureDialogFragment newInstance(Container passedContainer, String signatureType, DrivingLog passedDrivingLog) {
		SignatureDialogFragment f = new SignatureDialogFragment();
		Bundle args = new Bundle();

		if (passedContainer != null) {
			args.putSerializable("Container", passedContainer);
		}
		if (passedDrivingLog != null) {
			args.putSerializable("DrivingLog", passedDrivingLog);
		}

		// The type string itself is the key, so "consigneeSignature" stores that key as true;
		// onCreate only checks shipperSignature and consigneeSignature.
		args.putBoolean(signatureType, true);

		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		singleton = Singleton.getInstance();
		hawkJSON = singleton.getHawkEyeJSON();

		// Arguments are read only on first creation; after a state restore these fields keep their
		// defaults.
		if (savedInstanceState == null) {
			Bundle b = getArguments();

			if (b != null) {
				if (b.containsKey("shipperSignature")) {
					shipperSignature = true;
				}
				if (b.containsKey("consigneeSignature")) {
					consigneeSignature = true;
				}

				if (b.containsKey("Container")) {
					container = (Container) b.getSerializable("Container");
				}

				if (b.containsKey("DrivingLog")) {
					drivingLog = (DrivingLog) b.getSerializable("DrivingLog");
					// The passed log only supplies its date; the log kept is the one HawkEyeJSON
					// returns for that date.
					drivingLog = hawkJSON.getLogForDate(drivingLog.date);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.signature_dialog, container, false);
		getDialog().setTitle(getString(R.string.signature));

		// Cloned so that reading the date leaves the shared calendar untouched.
		Calendar cal = (Calendar) singleton.currentLogCalendar.clone();
		clearButton = (Button) v.findViewById(R.id.btnClear);
		cancelButton = (Button) v.findViewById(R.id.btnCancel);
		signButton = (Button) v.findViewById(R.id.btnSign);
		signatureWebView = (WebView) v.findViewById(R.id.signatureWebView);

		if (drivingLog == null) {
			Date date = cal.getTime();
			drivingLog = hawkJSON.getLogForDate(date);
		}

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signatureWebView.loadUrl("javascript:clearCanvas()");
			}
		});

		signButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page's getSVG result is handed to onGetSVGData through the object registered
				// as "android" below.
				signatureWebView.loadUrl("javascript:android.onGetSVGData(getSVG())");
			}
		});

		WebSettings webSettings = signatureWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setLightTouchEnabled(false);

		// Exposes this fragment to the page as window.android; on API 17 and later only
		// @JavascriptInterface methods can be called from it.
		signatureWebView.addJavascriptInterface(this, "android");
		signatureWebView.loadUrl("file:///android_asset/signaturebox.html");

		return v;
	}

	@JavascriptInterface
	public void onGetSVGData(String value) {
		if (consigneeSignature || shipperSignature) {
			// Make the parent know about the signature.
			InterModalTabPickupDeliveryFragment parentFragment =
					(InterModalTabPickupDeliveryFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			setListener(parentFragment);
		}

		// Runs on the WebView's JavaBridge thread, not the main thread. The listener gets the SVG
		// as UTF-8 bytes, with type 1 for a consignee signature and 0 otherwise.
		mListener.updatedSignature(value.getBytes(Charset.forName("UTF-8")), consigneeSignature ? 1 : 0);
		getActivity().getSupportFragmentManager().popBackStack();
	}

}
