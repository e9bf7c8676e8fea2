package com.jalriren.hawk_android;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalriren.controls.intf.GraphHelperIntf;
import com.jalriren.controls.utl.email.EmailCfg;
import com.jalriren.controls.utl.email.EmailPromptCfg;
import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.TruckTrailerComponent;
import com.jalriren.helpers.ActivityHelper;
import com.jalriren.helpers.FileHelper;
import com.jalriren.helpers.dialogs.CertificationDialog;
import com.jalriren.helpers.dialogs.ELDTransferDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * One day's driving log, from today back over the cycle: its 24-hour duty graph and its events.
 * The driver (LogViewsActivity) certifies today's log, picks the trailers hooked in the log shown
 * and e-mails logs; the inspector (InspectorLogsActivity, argument "showActive") sees the log's full
 * record and the day's ELD report, and sends the ELD output file. Also the graph helper for the
 * e-mailed logs.
 */
public class MyLogInspectorFragment extends Fragment implements GraphHelperIntf, TrailerSelectFragment.Listener {

    /**
     * Size in pixels of the graph image put in an e-mailed log.
     */
    static final int GRAPH_IMAGE_WIDTH = 800;
    static final int GRAPH_IMAGE_HEIGHT = 240;

    private Singleton singleton;
    private boolean showActive;
    private DrivingLog drivingLog;
    // 0 is today, 1 yesterday, ...
    private int dayOffset;

    private TextView logDate;
    private ImageView timeGraph;
    private TextView logEvents;
    private WebView logInspectorView;
    private Button prevDayButton;
    private Button nextDayButton;
    private Button certifyButton;

    private CertificationDialog certificationDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_log_inspector, container, false);
        singleton = Singleton.getInstance();
        showActive = getArguments() != null && getArguments().getBoolean("showActive");

        logDate = (TextView) v.findViewById(R.id.logDate);
        timeGraph = (ImageView) v.findViewById(R.id.timeGraph);
        logEvents = (TextView) v.findViewById(R.id.logEvents);
        logInspectorView = (WebView) v.findViewById(R.id.logInspectorView);
        prevDayButton = (Button) v.findViewById(R.id.prevDayButton);
        nextDayButton = (Button) v.findViewById(R.id.nextDayButton);
        certifyButton = (Button) v.findViewById(R.id.certifyButton);
        Button trailersButton = (Button) v.findViewById(R.id.trailersButton);
        Button emailLogsButton = (Button) v.findViewById(R.id.emailLogsButton);
        Button transferButton = (Button) v.findViewById(R.id.transferButton);

        prevDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDay(dayOffset + 1);
            }
        });
        nextDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDay(dayOffset - 1);
            }
        });

        if (showActive) {
            v.findViewById(R.id.logEventsScrollView).setVisibility(View.GONE);
            certifyButton.setVisibility(View.GONE);
            trailersButton.setVisibility(View.GONE);
            emailLogsButton.setVisibility(View.GONE);
            transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new ELDTransferDialog(getActivity(), cycleDays(), false, false).create().show();
                }
            });
        } else {
            logInspectorView.setVisibility(View.GONE);
            transferButton.setVisibility(View.GONE);
            certificationDialog = new CertificationDialog(singleton, getActivity());
            // certificate() certifies today's log, so the button is shown on today's log only
            certifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    certificationDialog.show();
                }
            });
            trailersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTrailers();
                }
            });
            emailLogsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    promptEmail();
                }
            });
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        showDay(dayOffset);
    }

    private int cycleDays() {
        return singleton.singletonDataStore.cycleLengthGetter();
    }

    /**
     * A day's log is found 12 hours into it, so days of 23 or 25 hours land on the right one.
     */
    private void showDay(int offset) {
        dayOffset = offset;
        DrivingLog today = singleton.getLogForToday();
        drivingLog = (offset == 0) ? today : singleton.singletonCoordinator.getLogForDate(
                new Date(today.date.getTime() - offset * 86400000L + 43200000L));

        prevDayButton.setEnabled(offset + 1 < cycleDays());
        nextDayButton.setEnabled(offset > 0);
        logDate.setText(drivingLog.dateYMDGetter());
        timeGraph.setImageDrawable(new TimeGraphDrawable(drivingLog, singleton, getActivity(), false));

        if (showActive) {
            // the day's ELD report follows the log's record (found 12 hours into the day too)
            String eldReport = singleton.singletonCoordinator.htmlEldRptGetter(drivingLog.date.getTime() + 43200000L);
            logInspectorView.loadDataWithBaseURL(null, singleton.singletonCoordinator.htmlLogInspectorView(drivingLog)
                    + (eldReport == null ? "" : eldReport), "text/html", "utf-8", null);
        } else {
            logEvents.setText(Html.fromHtml(drivingLog.eventListHtmlGetter()));
            certifyButton.setVisibility(offset == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * TrailerSelectFragment closes by popping the back stack.
     */
    private void selectTrailers() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        TrailerSelectFragment trailerSelectFragment = TrailerSelectFragment.newInstance(true, drivingLog);
        trailerSelectFragment.setListener(this);
        trailerSelectFragment.setTargetFragment(this, 0);
        trailerSelectFragment.show(ft, "TrailerSelectFragment");
    }

    /**
     * The trailers checked are the ones hooked in the log.
     */
    @Override
    public void selectedTrailers(ArrayList<String[]> trailers, DrivingLog log) {
        for (TruckTrailerComponent trailer : log.trailers)
            trailer.hooked = false;
        for (String[] trailer : trailers)
            log.trailers.get(Integer.parseInt(trailer[0])).hooked = true;

        if (log.isTodayLog())
            singleton.saveTruck(log);
        else
            singleton.getHawkEyeJSON().updateLog(log);
    }

    /**
     * Asks whether to e-mail the log shown or the logs of the cycle up to it.
     */
    private void promptEmail() {
        final EmailPromptCfg emailPromptCfg = singleton.singletonCoordinator.getEmailPromptCfg();
        new AlertDialog.Builder(getActivity())
                .setTitle(emailPromptCfg.title)
                .setMessage(emailPromptCfg.msg)
                .setPositiveButton(emailPromptCfg.singleBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        emailLogs(1);
                    }
                })
                .setNegativeButton(emailPromptCfg.daysBtn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        emailLogs(emailPromptCfg.days);
                    }
                })
                .setNeutralButton(getString(R.string.cancel), null)
                .show();
    }

    private void emailLogs(int days) {
        EmailCfg emailCfg = singleton.singletonCoordinator.getEmailConfigByDrivingLogDays(drivingLog, days, this);
        ActivityHelper.startSendFileActivity(emailCfg.subject, emailCfg.emailForm, emailCfg.htmlFiles, getActivity(), true);
    }

    @Override
    public File saveHtml(String fileName, String HTML) {
        return FileHelper.saveFile(fileName, HTML);
    }

    /**
     * The graph as a PNG, drawn on black since it draws in white.
     */
    @Override
    public String getTimeGraphBase64Str(DrivingLog drive_log) {
        Bitmap bitmap = Bitmap.createBitmap(GRAPH_IMAGE_WIDTH, GRAPH_IMAGE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        TimeGraphDrawable graph = new TimeGraphDrawable(drive_log, singleton, getActivity(), true);
        graph.setBounds(0, 0, GRAPH_IMAGE_WIDTH, GRAPH_IMAGE_HEIGHT);
        graph.draw(canvas);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }
}
