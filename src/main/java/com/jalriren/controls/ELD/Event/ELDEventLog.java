/*
 * Holds one 24-hour period of ELD data and turns it into the period's output file and display
 * page. List items and events enter through addEvent. Edits through updateEvent,
 * updateEventStatusAnnotationByTimestamp and updateOutputFileComment change them in place, and
 * most of those paths then save the log through the archiver. buildReport walks the segments in
 * order and collects every line's check value in chkVals, so the file check value, built last,
 * covers all of them. eldReportGetter, htmlRptGetter and encryptCfgGetter all rebuild the report
 * first. Changes are synchronized on the log itself, while save runs after the lock is released.
 * After deserialization the archiver and the report are gone, so setJsonArchiver must be called
 * again before save writes anything.
 */
package com.jalriren.controls.ELD.Event;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.DataDictionary.FileDataCheckValue;
import com.jalriren.controls.ELD.DataDictionary.StartTime24HourPeriod;
import com.jalriren.controls.ELD.DataDictionary.TimeZoneOffset;
import com.jalriren.controls.ELD.DataDictionary.VehicleMiles;
import com.jalriren.controls.ELD.Report.ELDFileName;
import com.jalriren.controls.ELD.Report.EncryptCfg;
import com.jalriren.controls.ELD.Report.EventLogTime;
import com.jalriren.controls.ELD.Report.Header;
import com.jalriren.controls.ELD.Report.ReportSegEnum;
import com.jalriren.controls.ELD.Report.listItem.CMV;
import com.jalriren.controls.ELD.Report.listItem.ELDCfg;
import com.jalriren.controls.ELD.Report.listItem.User;
import com.jalriren.controls.ELD.check.DataCheck;
import com.jalriren.controls.constant.ELD;
import com.jalriren.controls.intf.JSONArchiveIntf;
import com.jalriren.controls.singleton.StampData;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The ELD record of one 24-hour period: the header with its list items, the user and CMV lists
 * (order number = position + 1) and the events. Archived whole under elTime.fileNameGetter(), and
 * the builder of the period's ELD output file.
 */
public class ELDEventLog implements Serializable {
    static final String TAG = ELDEventLog.class.getSimpleName();

    /**
     * Decides which timestamps belong to this period, its start timestamp and the archive file
     * name.
     */
    public EventLogTime elTime;
    /**
     * Updated only by addEvent; removing an event never lowers it.
     */
    public int lastSeq = 0;    // highest event sequence id held by this log

    // shared with the log manager, so a changed start time or offset shows in the report
    StartTime24HourPeriod startTime24HourPeriod;
    TimeZoneOffset timeZoneOffset;

    /**
     * Besides the other list items, it holds the current user and CMV, which point into userList
     * and cmvList.
     */
    Header header = new Header();
    /**
     * The position plus 1 is the order number that events refer to, so entries must not be
     * reordered.
     */
    ArrayList<User> userList = new ArrayList<User>();
    ArrayList<CMV> cmvList = new ArrayList<CMV>();
    ArrayList<ELDEvent> eventList = new ArrayList<ELDEvent>();

    /**
     * Rebuilt by buildReport; it is null after deserialization until the next build.
     */
    private transient String eldReport;
    /**
     * Not serialized; after a load, save does nothing until setJsonArchiver is called.
     */
    private transient JSONArchiveIntf jsonArchiver;

    public ELDEventLog(long ts, StartTime24HourPeriod start_time_period, TimeZoneOffset tz_offset) {
        startTime24HourPeriod = start_time_period;
        timeZoneOffset = tz_offset;
        // EventLogTime gets the same start-time and offset objects that the log keeps.
        elTime = new EventLogTime(ts, start_time_period, tz_offset);
    }

    public void setJsonArchiver(JSONArchiveIntf jsonArchiveIntf) {
        jsonArchiver = jsonArchiveIntf;
    }

    @SuppressWarnings("unchecked")
    public synchronized void save() {
        // Without an archiver the call silently does nothing.
        if (jsonArchiver != null)
            jsonArchiver.writeJSONtoFileSystem(this, elTime.fileNameGetter());
    }

    public String logFileNameGetter() {
        return elTime.fileNameGetter();
    }

    public long staringTimestamp() {
        return elTime.startTimestamp();
    }

    public boolean containsEventForUTCMilli(long ts) {
        return elTime.sameWorkDayIsTrue(ts);
    }

    private ELDStatusEvent statusEventByTimestamp(long ts) {
        // Returns the first match in list order, so among events at the same time the
        // earlier-listed one wins.
        for (ELDEvent event : eventList) {
            if (event instanceof ELDStatusEvent && event.type.isLikeStatusEvent()
                    && event.isRecordedByTimestamp(ts) == ELDEvent.EVENT_HAPPENING.AT_TIME)
                return (ELDStatusEvent) event;
        }
        return null;
    }

    public synchronized boolean hasStatusEventByTimestamp(long ts) {
        return statusEventByTimestamp(ts) != null;
    }

    /**
     * The latest duty status change of the period, or null.
     */
    public synchronized ELDEvent lastStatusEvent() {
        ELDEvent last = null;
        for (ELDEvent event : eventList) {
            // Because of ">=", the later-listed of two changes with the same timestamp, say both
            // at 5000, is the one returned.
            if (event.type == EventEnum.ERType.CHANGE_DUTY_STATUS && (last == null || event.dt.ts >= last.dt.ts))
                last = event;
        }
        return last;
    }

    /**
     * A new period starts with the list items of the earlier one: carrier, dispatch, ELD config
     * (without its file comment), co-drivers, and the user and CMV lists in the same order, so
     * the order numbers held by the event data store stay valid.
     */
    public synchronized void initBySample(ELDEventLog sample) {
        Header h = sample.header;
        // The sample's carrier must not be null. The dispatch object is shared, not cloned.
        header.carrier = h.carrier.clone();
        header.dispatch = h.dispatch;
        header.eldCfg = h.eldCfg != null ? h.eldCfg.clone() : null;
        header.coDriver = h.coDriver != null ? h.coDriver.clone() : null;
        header.coCoDriver = h.coCoDriver != null ? h.coCoDriver.clone() : null;
        for (User user : sample.userList) {
            User new_user = user.clone();
            // Clones are added in the sample's list order, so each keeps the order number it had
            // there.
            addListItem(new_user);
            if (user == h.user) header.user = new_user;
        }
        for (CMV cmv : sample.cmvList) {
            CMV new_cmv = cmv.clone();
            addListItem(new_cmv);
            if (cmv == h.cmv) header.cmv = new_cmv;
        }
    }

    /**
     * A user or CMV joins its list and becomes the header's current one; the return value is its
     * order number. Other list items go to the header.
     */
    private int addListItem(ELDEvent item) {
        int num;
        // The code chooses the list, and the cast relies on that code belonging only to User
        // items.
        if (item.code == EventEnum.ERCode.USER_LIST_USR) {
            User user = (User) item;
            userList.add(user);
            // The order number is the new list size: with two users already listed, the new one
            // gets 3.
            num = userList.size();
            user.updateOrderNumber(num);
            header.user = user;
        } else if (item.code == EventEnum.ERCode.USER_LIST_CMV) {
            CMV cmv = (CMV) item;
            cmvList.add(cmv);
            num = cmvList.size();
            cmv.updateOrderNumber(num);
            header.cmv = cmv;
        } else {
            // Other list items get their number from the header.
            num = header.addListItem(item);
        }
        return num;
    }

    /**
     * List items return their order number (see addListItem); events return the event count.
     */
    public synchronized int addEvent(ELDEvent event) {
        int ret;
        if (event.type == EventEnum.ERType.USER_LIST) {
            ret = addListItem(event);
        } else {
            // an engine event records the CMV and shipping document current at that time
            if (event instanceof ELDEngineEvent)
                ((ELDEngineEvent) event).updateCMVDispatchInfoByHeader(header);
            // Events are appended, not inserted by time; rebuildEventList restores the time order.
            eventList.add(event);
            // A null seqId is skipped, and lastSeq only rises.
            if (event.seqId != null && event.seqId.value.intValue() > lastSeq)
                lastSeq = event.seqId.value.intValue();
            // The count after the add, e.g. 1 for the first event.
            ret = eventList.size();
        }
        return ret;
    }

    public synchronized void removeEvent(ELDEvent event) {
        // List items leave only the header; userList and cmvList keep their entries, so order
        // numbers stay stable.
        if (event.type == EventEnum.ERType.USER_LIST)
            header.removeListItem(event);
        else
            eventList.remove(event);
    }

    /**
     * For a user or CMV, idx is its order number and the listed one takes the new data; for an
     * event, idx is its position in the event list.
     */
    public synchronized void updateEvent(ELDEvent event, int idx) {
        if (event.code == EventEnum.ERCode.USER_LIST_USR) {
            // The index is 1-based here, and 0 or a value above the size throws. Copying into the
            // listed object keeps the same instance the header and other references hold.
            User user = userList.get(idx - 1);
            user.copy((User) event);
            header.user = user;
        } else if (event.code == EventEnum.ERCode.USER_LIST_CMV) {
            CMV cmv = cmvList.get(idx - 1);
            cmv.copy((CMV) event);
            header.cmv = cmv;
        } else {
            // The index is 0-based here, and the event list is not re-sorted.
            eventList.set(idx, event);
        }
    }

    public synchronized ELDEvent eventGetter(int idx) {
        // An out-of-range index returns null instead of throwing.
        return idx >= 0 && idx < eventList.size() ? eventList.get(idx) : null;
    }

    public synchronized void listEvent() {
        RuleUtil.d(TAG, "log " + logFileNameGetter() + " events:" + eventList.size() + " last seq:" + lastSeq);
        for (ELDEvent event : eventList)
            event.debug(TAG);
    }

    /**
     * Puts the events back in time order (edits can move an event's time) and saves the log.
     */
    public void rebuildEventList() {
        // Collections.sort is stable, so events with equal timestamps keep their insertion order;
        // the save happens after the lock is released.
        synchronized (this) {
            Collections.sort(eventList, new Comparator<ELDEvent>() {
                @Override
                public int compare(ELDEvent e1, ELDEvent e2) {
                    // Compares explicitly instead of subtracting, because the difference of two
                    // long timestamps can overflow an int.
                    return e1.dt.ts < e2.dt.ts ? -1 : (e1.dt.ts == e2.dt.ts ? 0 : 1);
                }
            });
        }
        save();
    }

    /**
     * params (keys eventTimstamp, eventName, eventComm, eventLocDesp) and the stamp update the
     * status event at ts; inactive marks it inactive-changed. Without params the event is set
     * active again when inactive is false.
     */
    public void updateEventStatusAnnotationByTimestamp(long ts, HashMap<String, Object> params, StampData stampData,
                                                       boolean inactive) {
        ELDStatusEvent event;
        synchronized (this) {
            // The log is saved only when a status event was found; otherwise the miss is just
            // logged.
            event = statusEventByTimestamp(ts);
            if (event != null) {
                if (params != null)
                    event.updateStatusAnnotationOrLocDesc(params, stampData);
                // With params given and inactive false, only the annotation or location is
                // changed; with no params and inactive true, only the inactive mark is set.
                if (inactive)
                    event.statusInactiveChanged();
                else if (params == null)
                    event.statusActive();
            }
        }
        if (event != null)
            save();
        else
            RuleUtil.e(TAG, "No status event at ts:" + ts + " in log:" + logFileNameGetter());
    }

    /**
     * 0 when the person is not in the user list.
     */
    public synchronized int orderNumberUsr(String personId) {
        // The first matching entry wins, and its position plus 1 is returned.
        for (int i = 0; i < userList.size(); i++) {
            if (userList.get(i).hasKey(personId))
                return i + 1;
        }
        return 0;
    }

    /**
     * 0 when the power unit is not in the CMV list.
     */
    public synchronized int orderNumberCmv(String pwrNum) {
        for (int i = 0; i < cmvList.size(); i++) {
            if (cmvList.get(i).hasKey(pwrNum))
                return i + 1;
        }
        return 0;
    }

    /**
     * Order number of the current CMV; without one, 1, the event data store's first CMV index.
     */
    public synchronized String getStrCmvOrderNumber() {
        return header.cmv != null ? header.cmv.getStrOrderNumber() : "1";
    }

    /**
     * Segment of the output file an event is listed in, or null for none.
     */
    private ReportSegEnum.LogReportSegment segmentOf(ELDEvent event) {
        ReportSegEnum.LogReportSegment seg = null;
        // An event with no type belongs to no segment, so it is left out of the report and out of
        // the unidentified count.
        if (event.type == null)
            return null;
        if (event.type.isLikeStatusEvent()) {
            // The cast relies on every status-like event being an ELDStatusEvent.
            seg = ((ELDStatusEvent) event).forUnidentifiedDriverIsTrue()
                    ? ReportSegEnum.LogReportSegment.LS_EVENT_LIST_FOR_UNIDENTIFIED_DRIVER_PROFILE
                    : ReportSegEnum.LogReportSegment.LS_EVENT_LIST_FOR_DRIVER_RECORD_OF_DUTY_STATUS;
        } else {
            // Types without a case stay null and are not written to any event segment.
            switch (event.type) {
                case DRIVER_CERTIFICATION_OF_RECORDS:
                    seg = ReportSegEnum.LogReportSegment.LS_EVENT_LIST_FOR_DRIVER_CERTIFICATION_OF_OWN_RECORDS;
                    break;
                case MALFUNCTION_DATA_DIAGNOSTIC:
                    seg = ReportSegEnum.LogReportSegment.LS_MALFUNCTION_AND_DIAGNOSTIC_EVENT_RERCORDS;
                    break;
                case DRIVER_LOGIN_OUT_ACTIVITY:
                    seg = ReportSegEnum.LogReportSegment.LS_LOGIN_LOGOUT_REPORT;
                    break;
                case ENGINE_POWER_UP_DOWN_ACTIVITY:
                    seg = ReportSegEnum.LogReportSegment.LS_CMV_ENGINE_POWERUP_AND_SHUTDOWN_ACTIVITY;
                    break;
            }
        }
        return seg;
    }

    /**
     * ELD user name of the user with the given order number, "" when there is none.
     */
    private String eldUserNameByOrder(ELDStatusEvent event) {
        // A null usrIdx becomes 0 and therefore gives "".
        int idx = event.usrIdx != null ? event.usrIdx.value.intValue() : 0;
        if (idx < 1 || idx > userList.size() || userList.get(idx - 1).eldUsr == null)
            return "";
        return userList.get(idx - 1).eldUsr.toString();
    }

    /**
     * Two hex digits before the CR at the end of a built line.
     */
    private static int lineChkValue(String line) {
        // Example: a line ending in "A3" followed by CR gives 163. The line must end with exactly
        // one CR after the two digits.
        return Integer.parseInt(line.substring(line.length() - 3, line.length() - 1), 16);
    }

    /**
     * The output file: each segment of ReportSegEnum in order, its label on a line of its own,
     * then its lines. Each line ends with its line data check value; the file data check value,
     * made from all of them, is the line of the last segment. Lines end with CR.
     */
    public synchronized void buildReport() {
        ArrayList<Integer> chkVals = new ArrayList<Integer>();
        StringBuilder sb = new StringBuilder();

        // The header is refreshed from the shared start time and offset on every build, because
        // the log manager may have changed them.
        if (startTime24HourPeriod != null)
            header.carrier.stTime = startTime24HourPeriod;
        if (timeZoneOffset != null)
            header.setCarrierTimeZoneOffset(timeZoneOffset.value.intValue());

        // values() order is the file's segment order, and the label is written even when a segment
        // is empty.
        for (ReportSegEnum.LogReportSegment seg : ReportSegEnum.LogReportSegment.values()) {
            sb.append(seg.segmentLabel).append(ELDEvent.CR);
            switch (seg) {
                case LS_HEADER:
                    // Every line builder receives chkVals, the list the file check value is
                    // computed from.
                    sb.append(header.toString(chkVals));
                    break;
                case LS_USER_LIST:
                    for (User user : userList)
                        sb.append(user.toString(chkVals));
                    break;
                case LS_CMV_LIST:
                    for (CMV cmv : cmvList)
                        sb.append(cmv.toString(chkVals));
                    break;
                case LS_EVENT_ANNOTATIONS_COMMENTS_AND_DRIVER_LOCATION_DESCRIPTION:
                    for (ELDEvent event : eventList) {
                        if (event instanceof ELDStatusEvent && event.type.isLikeStatusEvent()
                                && ((ELDStatusEvent) event).hasAnnotationOrLocDescp()) {
                            ELDStatusEvent st = (ELDStatusEvent) event;
                            // Annotation lines are built by the event, and their check value is
                            // read back from the line text.
                            String line = st.annotationReportLine(eldUserNameByOrder(st), st.dt.MDYGetter(), st.dt.HMSGetter());
                            chkVals.add(lineChkValue(line));
                            sb.append(line);
                        }
                    }
                    break;
                case LS_FILE_DATA_CHECK_VALUE:
                    // Must come after every other segment, because it is computed from all the
                    // values gathered before it.
                    sb.append(new FileDataCheckValue(DataCheck.getFileCheckValue(chkVals))).append(ELDEvent.CR);
                    break;
                default:
                    // segmentOf returns at most one segment per event, so each event is written at
                    // most once.
                    for (ELDEvent event : eventList) {
                        if (segmentOf(event) == seg)
                            sb.append(event.toString(chkVals));
                    }
            }
        }
        eldReport = sb.toString();
    }

    public synchronized String eldReportGetter() {
        // Rebuilds on every call; nothing is cached between calls.
        buildReport();
        return eldReport;
    }

    private String htmlRow(String left, String right) {
        return "<tr><td>" + left + "</td><td><b>" + right + "</b></td></tr>";
    }

    /**
     * Header display fields that come from the period rather than the header's list items.
     */
    private String headerFieldGetter(EventEnum.HEADER_FIELDS field) {
        // One pass finds the earliest and latest events and counts the unidentified-driver events;
        // among equal timestamps the later-listed event counts as last.
        ELDEvent first = null, last = null;
        int unidentified = 0;
        for (ELDEvent event : eventList) {
            if (first == null || event.dt.ts < first.dt.ts) first = event;
            if (last == null || event.dt.ts >= last.dt.ts) last = event;
            if (segmentOf(event) == ReportSegEnum.LogReportSegment.LS_EVENT_LIST_FOR_UNIDENTIFIED_DRIVER_PROFILE)
                unidentified++;
        }
        switch (field) {
            case REC_DATE:
                return elTime.htmlGetter();
            case TIMEZONE:
                return timeZoneOffset != null ? timeZoneOffset.gmtIdGetter() : elTime.start.tzId;
            case STARTTIME:
                return (startTime24HourPeriod != null ? startTime24HourPeriod : new StartTime24HourPeriod()).userString();
            case UN_DR_REC:
                return "" + unidentified;
            case ODO:
                return first != null ? first.tViMl + " - " + last.tViMl : "N/A";
            case MILES:
                // Example: readings of 120000 at the first event and 120450 at the last give
                // VehicleMiles(450).
                return first != null ? new VehicleMiles(last.tViMl.value.longValue() - first.tViMl.value.longValue()).toString() : "N/A";
            case ENG_HOUR:
                return first != null ? first.tEnHr + " - " + last.tEnHr : "N/A";
            case PRINT_DATE:
                return TimeUtl.getMMDDYYFromUTCMSec(TimeUtl.getUTCTimeMSec());
            default:
                return header.userHeaderGetter(field);
        }
    }

    /**
     * The period for display: header fields, then one row per event.
     */
    public synchronized String htmlRptGetter() {
        buildReport();  // also refreshes the header stamp the header fields read
        StringBuilder sb = new StringBuilder();
        sb.append("<html><body><table>");
        for (EventEnum.HEADER_FIELDS field : EventEnum.HEADER_FIELDS.values())
            sb.append(htmlRow(field.desc, headerFieldGetter(field)));
        sb.append("</table><table>");
        sb.append("<tr><th>#</th><th>Time</th><th>Location</th><th>Miles</th><th>Engine Hours</th><th>Event</th><th>Origin</th></tr>");
        for (ELDEvent event : eventList)
            sb.append(event.htmlTableRowGetter());
        sb.append("</table></body></html>");
        return sb.toString();
    }

    /**
     * Output file name (ELDFileName, from the current user's last name and license, the period's
     * date and its start time in seconds as the unique id) with the csv extension.
     */
    String outputFileNameGetter() {
        // A missing user, last name or license becomes an empty string in the file name.
        String last_name = header.user != null && header.user.lName != null ? header.user.lName.toString() : "";
        String license = header.user != null && header.user.dlNum != null ? header.user.dlNum.toString() : "";
        // The start time in whole seconds, e.g. 86400000 ms gives "86400".
        String uniq_id = "" + elTime.startTimestamp() / 1000;
        return new ELDFileName(last_name, license, uniq_id, elTime.startTimestamp()).getEldFileName() + ".csv";
    }

    public EncryptCfg encryptCfgGetter() {
        EncryptCfg cfg = new EncryptCfg();
        // The report is rebuilt fresh for every config.
        cfg.message = eldReportGetter();
        cfg.filename = outputFileNameGetter();
        cfg.comment = outputFileCommentGetter();
        cfg.eventLog = this;
        return cfg;
    }

    public String emailSubjectGetter(boolean test) {
        // The flag chooses which pair of registration id and identifier goes into the subject.
        boolean sollaria = Singleton.getInstance().isELDOSIX;
        String subject = "ELD records from "
                + (sollaria ? ELD.SOLLARIA_ELDRegistrationID : ELD.ELDRegistrationID) + ":"
                + (sollaria ? ELD.SOLLARIA_ELDIdentifer : ELD.ELDIdentifer);
        return test ? "TEST: " + subject : subject;
    }

    /**
     * The output file comment, "" without one.
     */
    public String emailBodyGetter() {
        String comment = outputFileCommentGetter();
        return comment != null ? comment : "";
    }

    /**
     * null while no comment has been given.
     */
    public String outputFileCommentGetter() {
        return header.commentGetter();
    }

    public void updateOutputFileComment(String comment) {
        synchronized (this) {
            // A config is created when there is none, so the comment has somewhere to live.
            if (header.eldCfg == null)
                header.eldCfg = new ELDCfg();
            header.eldCfg.updateFileOutputComment(comment);
        }
        // Saved after the lock is released, like the other edit paths.
        save();
    }
}
