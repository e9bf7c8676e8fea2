/*
 * Root payload that APIConnectLogFormatter builds from one DrivingLog. It holds the log's header
 * fields, per-event records, inspection, truck and trailers, warnings, rule summary items, lock
 * status and extra events.
 */
package com.jalriren.data_model.formatter;

import com.jalriren.data_model.Event;
import com.jalriren.data_model.LogSummary;
import com.jalriren.data_model.Odometer;
import com.jalriren.rules.RuleSummaryItem;

import java.util.ArrayList;

public class APIConnectLogObject {

    public ArrayList<String> components;

    public String  user;

    /**
     * Both values are epoch milliseconds taken from the log's Date values.
     */
    public long date;
    public long endDate;
    public long odometer_start;
    public long odometer_end;
    /**
     * Starts empty, but the formatter replaces it with the list returned by the log's
     * getOdometerArrayList.
     */
    public ArrayList<Odometer> odometerArrayList = new ArrayList<>();

    public int     primary_id;
    public int     timeZoneOffset;
    public boolean observeDST;
    public int     stTime24Hr;

    public ArrayList<APIConnectLogEventObject> events;

    public ArrayList<APIConnectWarningObject> warnings;
    public ArrayList<RuleSummaryItem> summary;

    public String location_start;
    public String location_end;
    public String cycle_location;
    /**
     * An Integer, so that an unset or zero cycle can stay null in the payload.
     */
    public Integer cycle_length;

    public APIConnectLogInspectionObject inspection;
    public APIConnectLogComponentObject truck;
    public ArrayList<APIConnectLogComponentObject> trailers;

    public String     labelYMD;
    public String     homeTerminal;
    public String     homeTerminalTZ;
    public String     codriver;
    public String     codriverELD;
    public String     shippingId;
    public long       signatureTimestamp;
    public String     signatureSvg;
    public Integer    workHourPerDay;
    /**
     * Created up front because the formatter merges into it with update rather than assigning a
     * new summary.
     */
    public LogSummary logSummary = new LogSummary();
    /**
     * Stays null unless the log has a non-empty lock status.
     */
    public String lockStatus = null;

    public ArrayList<Event> extraEvents;

    public APIConnectLogObject() {
    }
}
