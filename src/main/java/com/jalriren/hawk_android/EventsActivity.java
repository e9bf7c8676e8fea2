package com.jalriren.hawk_android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalriren.controls.ELD.Event.ELDEvent;
import com.jalriren.controls.ELD.Event.ELDEventLog;
import com.jalriren.rules.TimeUtl;

import java.util.ArrayList;

/**
 * The events screen: today's ELD events, a row each (sequence id, time, event and origin, as in
 * the ELD record's own table).
 */
public class EventsActivity extends AppCompatActivity {

    private ListView eventsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        eventsListView = (ListView) findViewById(R.id.eventsListView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ELDEventLog eventLog = Singleton.getInstance().getEventRecorder().getEldEventLogByTimestamp(TimeUtl.getUTCTimeMSec());
        ArrayList<String> rows = new ArrayList<>();
        ELDEvent event;
        for (int i = 0; (event = eventLog.eventGetter(i)) != null; i++) {
            rows.add(event.seqId + "  " + event.dt.userHMSGetter() + "  " + event.code.userString()
                    + "  " + (event.origin != null ? event.origin.descString() : "Auto"));
        }
        eventsListView.setAdapter(new ArrayAdapter<>(this, R.layout.menu_events_activity_row, R.id.label, rows));
    }
}
