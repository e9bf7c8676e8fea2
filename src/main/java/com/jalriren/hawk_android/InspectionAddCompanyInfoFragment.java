package com.jalriren.hawk_android;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalriren.controls.singleton.HawkEyeJSON;
import com.jalriren.data_model.Defect;
import com.jalriren.data_model.DrivingLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Hosts the repair-company form for a defect. Field values are read from and written back to the
 * defect supplied by the Listener, so setListener must be called before the view is created.
 */
public class InspectionAddCompanyInfoFragment extends Fragment implements SignatureDialogFragment.Listener {

    /**
     * The views and repairedDate are static, so DatePickerFragment can reach them; a newer
     * instance of this fragment overwrites what an older one set.
     */
    private static View v;
    private static Button dateButton;
    private static EditText repairCompanyEditText;
    private static Date repairedDate;
    private static EditText repairNameEditText;
    private static EditText repairInvoiceNumberEditText;
    private static Button mReSign;
    private LinearLayout signatureWebViewContainer;
    private static WebView signatureWebView;
    private static ScrollView scrollView;
    protected MyApplication app;
    private HawkEyeJSON hawkJSON;
    private Singleton singleton;

    Listener mListener = null;

    //callback to parent activity
    public void setListener(Listener l) {
        mListener = l;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * save() runs before super.onStop() so the defect holds the form values whenever the fragment
     * stops.
     */
    @Override
    public void onStop() {
        // Save the defect if the view stops
        save();
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get reference to Singleton
        singleton = Singleton.getInstance();
        // The cast assumes the application class is MyApplication; any other class throws
        // ClassCastException here.
        app = (MyApplication) getActivity().getApplicationContext();
        hawkJSON = singleton.getHawkEyeJSON();
        // Set the date to today
        repairedDate = Calendar.getInstance().getTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.inspection_add_company_info, container, false);

        // instantiate tabs to functional objects
        dateButton = (Button) v.findViewById(R.id.dateButton);
        repairCompanyEditText = (EditText) v.findViewById(R.id.repairCompanyEditText);
        repairNameEditText = (EditText) v.findViewById(R.id.repairNameEditText);
        repairInvoiceNumberEditText = (EditText) v.findViewById(R.id.invoteNumberEditText);
        signatureWebViewContainer = (LinearLayout) v.findViewById(R.id.signatureWebViewContainer);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
        mReSign = (Button) v.findViewById(R.id.btnReSign);
        signatureWebView = (WebView) v.findViewById(R.id.signatureWebView);
        signatureWebView.getSettings();
        // Set the color of the WebView to transparent for a background
        signatureWebView.setBackgroundColor(0x00000000);

        // Set Click listener for the dateButton, which will open the Date Picker fragment
        dateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });

        // Set the initial values of the form fields based on the (possibly) saved values of the defect
        if (mListener.getDefect().repairedDate != null)
            repairedDate = mListener.getDefect().repairedDate;
        if (mListener.getDefect().repairCompany != null)
            repairCompanyEditText.setText(mListener.getDefect().repairCompany);
        if (mListener.getDefect().repairedBy != null)
            repairNameEditText.setText(mListener.getDefect().repairedBy);
        if (mListener.getDefect().repairInvoiceNumber != null)
            repairInvoiceNumberEditText.setText(mListener.getDefect().repairInvoiceNumber.toString());
        // Set the date button text to the date formatted like 2012-01-02
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String repairDateFormatted = dateformat.format(repairedDate);
        dateButton.setText(repairDateFormatted);

        // The signature area starts hidden; updateStuffOnPage shows it only when the defect
        // already has a signature.
        signatureWebViewContainer.setVisibility(View.GONE);

        // Listener for resign button
        mReSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSignature(null);
            }
        });


        // Set the click listener for the signature webview
        WebSettings webSettings = signatureWebView.getSettings();
        // JavaScript is enabled because the signature HTML from the defect is rendered in this
        // WebView.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        signatureWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the defect has no signature yet, open the signature dialog
                if (!mListener.getDefect().hasSignature()) {
                    openSignature(null);
                }
            }
        });
        // Must run after mReSign and the WebView are bound above, since it sets their text,
        // content and visibility.
        updateStuffOnPage();

        return v;
    }

    /**
     * Saves the current form field state into the listener's defect.
     */

    public void save() {
        //apply input to the defect
        mListener.getDefect().repairCompany = repairCompanyEditText.getText().toString();
        mListener.getDefect().repairedBy = repairNameEditText.getText().toString();
        try {
            mListener.getDefect().repairInvoiceNumber = Integer.valueOf(repairInvoiceNumberEditText.getText().toString());
        } catch (Exception e) {
            mListener.getDefect().repairInvoiceNumber = 0;
        }
        mListener.getDefect().repairedDate = repairedDate;
    }

    /**
     * Sets the button to "Sign" and hides the signature area, or, when a signature exists, loads
     * it and relabels the button to re-sign.
     */
    private void updateStuffOnPage() {
        // Set the ReSign button text; it is changed below if the defect is already signed
        mReSign.setText("Sign");
        // Load in the defect
        final Defect defect = mListener.getDefect();

        if (defect.hasSignature()) {
            // The WebView update is posted through runOnUiThread, because updatedSignature may
            // deliver a new signature and trigger this refresh.
            getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                signatureWebView.loadDataWithBaseURL(null, defect.getSignatureWebView(), "text/html", "utf-8", null);
                                                signatureWebViewContainer.setVisibility(View.VISIBLE);
                                                mReSign.setText(InspectionAddCompanyInfoFragment.this.getString(R.string.signature_resign));
                                                signatureWebView.requestLayout();
                                            }
                                        }
            );
        } else {
            signatureWebView.loadDataWithBaseURL(null, "html><head><style>body { background-color:#000; }</style></head><body></body></html>", "text/html", "utf-8", null);
            signatureWebViewContainer.setVisibility(View.GONE);
        }
        // Consuming every touch blocks scrolling or zooming the signature preview.
        signatureWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    /**
     * Opens the signature dialog.
     */
    private void openSignature(String signatureType) {
        // Save what has been entered so far before opening the signature dialog
        save();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("SignatureActivity");
        // Removing any open signature dialog keeps at most one dialog with this tag on screen.
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SignatureDialogFragment newFragment = SignatureDialogFragment.newInstance(null, signatureType, mListener.getDrivingLog());
        newFragment.setListener(InspectionAddCompanyInfoFragment.this);
        newFragment.show(ft, "SignatureActivity");
    }

    private void showDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
    }

    /**
     * Stores the signature returned by the signature dialog in the defect and refreshes the page.
     * The dialog calls this on its page's JavaScript thread, so the refresh is posted to the UI
     * thread.
     */

    @Override
    public void updatedSignature(byte[] signatureSvgBytes, int tag) {

        // The new signature is stored in the defect before the page refresh, which reads it
        // through hasSignature().
        mListener.getDefect().addSignature(signatureSvgBytes);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateStuffOnPage();
            }
        });
    }

    /**
     * A date picker dialog to set the repair date
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        /**
         * Seeds the picker with the current repairedDate; it is null-safe only after onCreate has
         * run.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current repair date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            c.setTime(repairedDate);
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, and DatePickerDialog expects the same zero-based
            // month.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Store the date chosen by the user as the repair date
            long setDate = DatePickerFragment.getDateFromDatePicker(view).getTime();

            Date date = Calendar.getInstance().getTime();
            date.setTime(setDate);
            repairedDate = (Date) date;
            // Set the date button text to the date formatted like 2012-01-02
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
            String repairDateFormatted = dateformat.format(repairedDate);
            dateButton.setText(repairDateFormatted);
        }

        /**
         * Keeps the current time of day and changes only the date, so two picks of the same day
         * can differ in milliseconds.
         */
        public static Date getDateFromDatePicker(DatePicker datePicker) {
            int day = datePicker.getDayOfMonth();
            int month = datePicker.getMonth();
            int year = datePicker.getYear();

            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);

            return calendar.getTime();
        }
    }

    public interface Listener {
        Defect getDefect();

        DrivingLog getDrivingLog();

        Boolean isNewDefect();
    }
}
