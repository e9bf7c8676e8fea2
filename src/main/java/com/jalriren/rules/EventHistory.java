/*
 * Keeps a time-ordered list of status events and sums the time spent in chosen statuses over a
 * window. addStatus either extends the last event when the status repeats or appends a new one.
 * getTotal relies on that ordering to stop early.
 */
package com.jalriren.rules;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class EventHistory {
    ArrayList<Event> eventTimeLine = new ArrayList<Event>();
    HashMap<Long, DayKeyMoments> dayKeyMomentsHashMap;

    public void add(Event e) {
        eventTimeLine.add(e);
    }

    /**
     * Counts events whose status matches any given mask and that last at least valid_interval over
     * their full length, clipped to the window. A to_stamp of 0 means no upper bound. Example:
     * window 8:00–12:00 and an event 7:00–9:00 add 1 hour. The loop stops at the first event
     * starting after to_stamp.
     */
    public int getTotal(RuleEnum.Status status,
                        long from_stamp,
                        long to_stamp,
                        int valid_interval,
                        RuleEnum.Status... add_status_list) {

        int total = 0;
        boolean stop_on_mask0 = false;

        int status_mask = status.bitMask;
        for (RuleEnum.Status other_st : add_status_list) {
            status_mask |= other_st.bitMask;
        }

        for (Event event : eventTimeLine) {
            if ((event.status.bitMask & status_mask) == 0) {
                if (stop_on_mask0 == true) {
                    break;
                } else {
                    continue;
                }
            }
            if (event.timeStampEnd < from_stamp) {
                continue;
            }
            if (event.timeStampStart > to_stamp && (to_stamp != 0)) {
                break;
            }
            if ((event.timeStampEnd - event.timeStampStart) >= valid_interval) {
                if (event.timeStampStart < from_stamp) {
                    if (to_stamp != 0 && (event.timeStampEnd >= to_stamp)) {
                        total += (int) (to_stamp - from_stamp);
                    } else {
                        total += (int) (event.timeStampEnd - from_stamp);
                    }
                } else {
                    if ((event.timeStampEnd >= to_stamp) && (to_stamp != 0)) {
                        total += (int) (to_stamp - event.timeStampStart);
                    } else {
                        total += (int) (event.timeStampEnd - event.timeStampStart);
                    }
                }
            }
        }
        return total;
    }

    /**
     * A new event keeps timeStampEnd 0 until a later call with the same status extends it, so
     * until then it adds nothing to getTotal.
     */
    public void addStatus(RuleEnum.Status new_status, long time_stamp) {

        Event event_last = null;

        if (!eventTimeLine.isEmpty()) {
            event_last = eventTimeLine.get(eventTimeLine.size() - 1);
        }
        if ((event_last != null) && (event_last.status == new_status)) {
            event_last.timeStampEnd = time_stamp;
        } else {
            event_last = new Event();
            event_last.status = new_status;
            event_last.timeStampStart = time_stamp;
            add(event_last);
        }
        RuleUtil.v("EventHistory", "Add " + event_last.status + " from " + new Date(event_last.timeStampStart) +
                " to " + new Date(event_last.timeStampEnd));
    }
};
