/*
 * Declares the application-wide controller. It exposes network byte counters, starting local
 * services, and reloading, saving and syncing today's log. It feeds that log state changes,
 * events, warnings and rule-check time statistics. It also stores the log file name in shared
 * preferences and returns route JSON by id.
 */
package com.jalriren.controls.intf;

import com.jalriren.data_model.DrivingLog;
import com.jalriren.data_model.Event;
import com.jalriren.rules.CheckResult;
import com.jalriren.rules.RuleCheckReport;
import com.jalriren.rules.TimeReport;

import java.util.ArrayList;

/**
 *  The overall controller for Application
 */
public interface SingletonIntf {
    public long getTotalNetworkRxByte();

    public long getTotalNetworkTxByte();

    public void initLocalServices();

    public void reloadLog();

    public void saveAndSyncTodayLog();

    public void setCurrentState(String current_state);

    public void updateCurrentTimeStatistics(RuleCheckReport report, TimeReport time_report);

    public void addEventInLogGPSControl(Event event);

    public void setLogFileNameInSharedPrefs(DrivingLog drivingLog);

    void addWarningInTodayLog(ArrayList<CheckResult> warning_PC_YM);

    void addNewStatusByCode(String state, String code);

    public String getRouteJsonById(String routeID);
}
