/*
 * Supplies the rows of the chat message list from a list of JSON message objects that the caller
 * passes in and may change between refreshes. For each row it checks whether the message's
 * person._id equals the personID stored in SecurePreferences. That check picks the received or
 * sent row layout, and the row is then filled with sender name, text and creation date. Rows are
 * recycled through a ViewHolder that remembers which layout it was built for, so a recycled view
 * is reused only for a message of the same kind.
 */
package com.jalriren.hawk_android;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatListviewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Kept by reference, so getCount and getView read the caller's list as it is at call time.
     */
    private ArrayList<JSONObject> datarows;
    private Singleton singleton;

    public ChatListviewAdapter(ArrayList<JSONObject> datarows, Context c) {
        super();
        this.datarows = datarows;
        this.context = c;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        singleton = Singleton.getInstance();
    }

    @Override
    public int getCount() {
        return datarows.size();
    }

    @Override
    public Object getItem(int position) {
        return datarows.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the row ID, so IDs shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JSONObject data = datarows.get(position);
        // A SecurePreferences object is built for each row to read the stored personID.
        SecurePreferences preferences = new SecurePreferences(context.getApplicationContext(),
                singleton.securePreferencesKey, singleton.securePreferencesValue, true);
        // Stays false when the message has no person, the _id is missing or null, it differs from
        // the stored personID, or reading the JSON throws.
        Boolean chatIsToYou = false;
        if (data.has("person")) {
            try {
                JSONObject person = data.getJSONObject("person");
                if (person.get("_id") != null) {
                    Log.e("PPPP "+person.get("_id"), ""+preferences.getString("personID"));
                    if (person.get("_id").equals(preferences.getString("personID"))) {
                        chatIsToYou = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final Boolean chatToYou = chatIsToYou;
            // The received or sent layout is picked when inflating a new row; a recycled
            // convertView is reused only when it already has the matching layout.
            if (convertView == null || ((ViewHolder) convertView.getTag()).received != chatToYou) {
                if (chatToYou) {
                    convertView = mInflater.inflate(R.layout.row_chat_message_received, parent, false);
                } else {
                    convertView = mInflater.inflate(R.layout.row_chat_message_sent, parent, false);
                }

                ViewHolder holder = new ViewHolder();
                holder.headerSender = (TextView) convertView.findViewById(R.id.headerSender);
                holder.headerDate = (TextView) convertView.findViewById(R.id.headerDate);
                holder.messageTextView = (TextView) convertView.findViewById(R.id.messageTextView);
                holder.statusImage = (Button) convertView.findViewById(R.id.statusImage);
                holder.received = chatToYou;
                convertView.setTag(holder);
            }
            // Fields are set only for keys present in the message, so a recycled row keeps the
            // previous message's value for any missing key.
            ViewHolder holder = (ViewHolder) convertView.getTag();
        try {
            if (data.has("message")) {
                String message = data.getString("message");
                holder.messageTextView.setText(message);
            }
            if (data.has("person")) {
                String person_name = data.getJSONObject("person").getString("name");
                holder.headerSender.setText(person_name);
            }
            if (data.has("creationDate")) {
                // The creationDate JSON value goes straight to Joda's DateTime. It is shown in the
                // device's default time zone as month abbreviation, day, and 24-hour time with
                // seconds.
                DateTime dateTime = new DateTime(data.get("creationDate"), DateTimeZone.getDefault());
                DateTimeFormatter formatter = DateTimeFormat.forPattern("MMM dd HH:mm:ss");
                String date = formatter.print(dateTime);
                holder.headerDate.setText(date);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Cached child views of one row, plus the layout kind it was inflated as.
     */
    static class ViewHolder {
        public TextView headerSender;
        public TextView headerDate;
        public TextView messageTextView;
        public Button statusImage;
        public boolean received;
    }
}
