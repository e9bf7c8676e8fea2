/*
 * Checks that an on-duty change made through the coordinator appears on the events screen. It
 * snapshots today's ELD event log and requests the change. It then polls the log until a new
 * STATUS_ON_DUTY_NOT_DRIVING event appears. Only after that does it build EventsActivity and look
 * for a list row holding that event's time and the "On Duty" label.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.jalriren.controls.ELD.DataDictionary.EventEnum;
import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.controls.status.StatusEnum;
import com.jalriren.rules.TimeUtl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The events screen as the grid opens it, after a duty status change. The event recorder files a
 * requested event on its own timer (every 5 s), so the test waits for the event to be in the day's
 * ELD record before it opens the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsActivityTest {

    /**
     * Reads by index from 0 until eventGetter returns null, so the first null ends the copy.
     */
    static List<ELDEvent> events(ELDEventLog log) {
        List<ELDEvent> events = new ArrayList<>();
        ELDEvent event;
        for (int i = 0; (event = log.eventGetter(i)) != null; i++) events.add(event);
        return events;
    }

    @Test
    public void statusChangeJustRecordedIsListed() throws Exception {
        Singleton singleton = Singleton.getInstance();
        ELDEventLog today = singleton.getEventRecorder().getEldEventLogByTimestamp(TimeUtl.getUTCTimeMSec());
        // Snapshot taken before the change, so an on-duty event already in the log is not taken
        // for the new one; contains compares by ELDEvent's equals.
        List<ELDEvent> before = events(today);

        singleton.getSingletonCoordinator().addNewStatusByCodeStr(StatusEnum.CODE.ON_DUTY.toString(), null);
        ELDEvent recorded = null;
        // Polls for at most 60 s in 50 ms steps. If nothing turns up, recorded stays null and the
        // assertion below fails with its message.
        long deadline = System.currentTimeMillis() + 60000;
        while (recorded == null && System.currentTimeMillis() < deadline) {
            for (ELDEvent event : events(today)) {
                if (!before.contains(event) && event.code == EventEnum.ERCode.STATUS_ON_DUTY_NOT_DRIVING) recorded = event;
            }
            if (recorded == null) Thread.sleep(50);
        }
        assertNotNull("the recorder filed no on-duty event", recorded);

        EventsActivity activity = Robolectric.buildActivity(EventsActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.eventsListView);
        boolean listed = false;
        for (int i = 0; i < list.getCount(); i++) {
            String row = (String) list.getItemAtPosition(i);
            // Rows are plain strings matched by substring: the event's HMS time, two spaces, then
            // the status label.
            listed |= row.contains(recorded.dt.userHMSGetter() + "  On Duty");
        }
        assertTrue(listed);
    }
}
