/*
 * Keeps the dispatcher-chat state for a WebSocket whose open, close and message callbacks the
 * caller forwards here. onMessage parses each frame, passes any dispatcher status on, records the
 * message's creation time through isUnreadChat, hands the message to the adapter and raises
 * chatUpdated. The unseen count compares those creation times with the last-viewed timestamp,
 * which is loaded lazily from preferences and replaced through updateChatTimestamp. messageTimes,
 * lastViewedTs and unseenChats are guarded by the object's monitor. chatUpdated is volatile and is
 * drained by timerTask, so the views get at most one broadcast per timer period.
 */
package com.jalriren.controls;

import com.jalriren.rules.RuleUtil;
import com.jalriren.rules.TimeUtl;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Dispatcher chat over the app's WebSocket: keeps the connection state, hands incoming messages
 * to the adapter and counts the ones not yet seen. A message is a JSON object with "message",
 * "person" {"_id", "name"} and "creationDate"; a status frame carries "dispatcherOnline".
 */
public class ChatControl extends TimerControl {
    private final String TAG = ChatControl.class.getName();
    static final String CHAT_PREF_NAME = "ChatControl";
    static final String LAST_VIEWED_TS = "lastViewedTimestamp";
    /**
     * Appended after getChatURL has made sure the host ends in a slash.
     */
    static final String CHAT_PATH = "chat/";

    private ChatControlAdapter adapter;
    /**
     * Reflects only onOpen, onClose and closeChatConnecion; nothing here opens the socket.
     */
    private boolean chatConnected = false;
    /**
     * -1 means not yet loaded; lastViewedTsGetter replaces it on first use, with 0 when no valid
     * value is saved.
     */
    private long lastViewedTs = -1;
    /**
     * Cached result of countUnseen, refreshed whenever a message is counted or the view timestamp
     * changes.
     */
    private int unseenChats = 0;
    /**
     * Set by the message and view paths and cleared by timerTask, which may run on another thread.
     */
    private volatile boolean chatUpdated = false;
    // creation times of the messages received so far
    private final ArrayList<Long> messageTimes = new ArrayList<>();

    public ChatControl(ChatControlAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * The chat address under the WebSocket host, with http(s) turned into ws(s); the caller adds
     * the app id and a slash.
     */
    public String getChatURL(String wsHost) {
        // A null host gives a null URL rather than a partial one.
        if (wsHost == null)
            return null;
        String url = wsHost;
        if (url.startsWith("https://"))
            url = "wss://" + url.substring("https://".length());
        else if (url.startsWith("http://"))
            url = "ws://" + url.substring("http://".length());
        if (!url.endsWith("/"))
            url += "/";
        return url + CHAT_PATH;
    }

    public boolean isChatConnected() {
        return chatConnected;
    }

    public void onOpen() {
        chatConnected = true;
        RuleUtil.t(TAG, "chat connected");
    }

    public void onClose(int code, String reason, boolean remote) {
        chatConnected = false;
        RuleUtil.t(TAG, "chat closed: " + code + " " + reason);
    }

    public void onMessage(String msg) {
        JSONObject obj;
        try {
            // Malformed text is logged and dropped, and chatUpdated is not raised for it.
            obj = new JSONObject(msg);
        } catch (JSONException e) {
            RuleUtil.exception(TAG, "onMessage", e);
            return;
        }

        // One frame may carry both a status and a message; each is handled on its own.
        if (obj.has("dispatcherOnline")) {
            adapter.setDispatcherOnline(obj.optBoolean("dispatcherOnline"));
        }

        if (obj.has("message")) {
            // The time is recorded and the count refreshed before the adapter sees the message, so
            // a view that reads getUnseenChats already gets the new count; the unread result
            // itself is ignored here.
            isUnreadChat(obj, true);
            if (adapter.supportChatObj())
                adapter.chatAddObj(obj);
            else
                adapter.chatAddStr(obj.optString("message"));

            // The user is notified only when the chat view is not showing; a missing person object
            // gives an empty name.
            if (!adapter.isInChatView()) {
                JSONObject person = obj.optJSONObject("person");
                adapter.chatNotify(person == null ? "" : person.optString("name"), obj.optString("message"));
            }
        }
        // Raised for every parsed frame, even one with neither field, so the next timer tick
        // broadcasts.
        chatUpdated = true;
    }

    public void sendMessage(String text) {
        try {
            JSONObject obj = new JSONObject();
            // Only the text is sent; no person or creation date is added here.
            obj.put("message", text);
            adapter.wsSend(obj.toString());
        } catch (JSONException e) {
            RuleUtil.exception(TAG, "sendMessage", e);
        }
    }

    public void closeChatConnecion() {
        // The flag is cleared at once instead of waiting for the onClose callback.
        adapter.wsClose();
        chatConnected = false;
    }

    /**
     * A message is unread when it was created after the chat screen was last viewed; with
     * keep_count it is also counted among the messages received.
     */
    public synchronized boolean isUnreadChat(Object obj, boolean keep_count) {
        // A message without a usable creation date gets the current time, so it nearly always
        // counts as unread.
        long ts = creationTimeGetter(obj);
        if (keep_count) {
            // A message that is delivered twice is added twice and counted twice.
            messageTimes.add(ts);
            countUnseen();
        }
        // A strict comparison: with a last view at 1000, a message at 1000 is read and one at 1001
        // is unread.
        return ts > lastViewedTsGetter();
    }

    /**
     * Records when the chat was last viewed; 0 means now.
     */
    public synchronized void updateChatTimestamp(long ts) {
        // 0 is replaced by the current UTC milliseconds.
        if (ts == 0)
            ts = TimeUtl.getUTCTimeMSec();
        lastViewedTs = ts;
        // Stored as a decimal string, which lastViewedTsGetter parses back after a restart.
        adapter.savePrefString(CHAT_PREF_NAME, LAST_VIEWED_TS, "" + ts);
        // Example: messages at 500 and 1500 with a view at 1000 leave 1 unseen.
        countUnseen();
        chatUpdated = true;
    }

    public boolean hasUnreadChats() {
        return getUnseenChats() > 0;
    }

    public synchronized int getUnseenChats() {
        return unseenChats;
    }

    /**
     * Tells the chat views about changes at most once per timer period, off the socket thread.
     */
    @Override
    protected void timerTask() {
        // The flag is cleared before the broadcast, so an update that arrives during the broadcast
        // is sent on the next tick.
        if (chatUpdated) {
            chatUpdated = false;
            adapter.chatNotifyBroadcast();
        }
    }

    /**
     * Rescans every recorded time; messageTimes only ever grows in this class.
     */
    private synchronized int countUnseen() {
        long last = lastViewedTsGetter();
        int cnt = 0;
        for (Long ts : messageTimes) {
            if (ts > last)
                cnt++;
        }
        unseenChats = cnt;
        return cnt;
    }

    private long lastViewedTsGetter() {
        // Loaded only once; a missing or unparsable value leaves 0, so every message counts as
        // unseen until updateChatTimestamp runs.
        if (lastViewedTs < 0) {
            lastViewedTs = 0;
            String str = adapter.getPrefString(CHAT_PREF_NAME, LAST_VIEWED_TS);
            if (str != null) {
                try {
                    lastViewedTs = Long.parseLong(str);
                } catch (NumberFormatException e) {
                    RuleUtil.exception(TAG, "lastViewedTsGetter", e);
                }
            }
        }
        return lastViewedTs;
    }

    // creationDate comes as milliseconds or as an ISO date; a message without one counts as now
    private long creationTimeGetter(Object obj) {
        // A value that is not a JSONObject counts as created now.
        if (obj instanceof JSONObject) {
            Object date = ((JSONObject) obj).opt("creationDate");
            if (date != null) {
                try {
                    // Joda accepts a millisecond Long or an ISO-8601 string; a type or string it
                    // rejects throws IllegalArgumentException, which is logged, and the message
                    // then counts as created now.
                    return new DateTime(date).getMillis();
                } catch (IllegalArgumentException e) {
                    RuleUtil.exception(TAG, "creationTimeGetter", e);
                }
            }
        }
        return TimeUtl.getUTCTimeMSec();
    }
}
