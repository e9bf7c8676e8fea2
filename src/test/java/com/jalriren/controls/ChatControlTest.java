/*
 * Drives ChatControl through a fake ChatControlAdapter that records preferences, shown messages,
 * notifications, sent frames and broadcasts. This lets one test check the connection state, unread
 * counting, a remembered view time and sending.
 */
package com.jalriren.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ChatControlTest {

    /**
     * Preferences saved with a name are stored under name/key, apart from the unnamed ones. The
     * user is always registered and online, and chat objects are always supported.
     */
    static class App implements ChatControlAdapter {
        HashMap<String, String> prefs = new HashMap<>();
        ArrayList<Object> messages = new ArrayList<>();
        ArrayList<String> notified = new ArrayList<>();
        ArrayList<String> sent = new ArrayList<>();
        boolean inChatView, dispatcherOnline;
        int broadcasts;

        public void savePrefString(String key, String val) { prefs.put(key, val); }
        public void savePrefString(String name, String key, String val) { prefs.put(name + "/" + key, val); }
        public String getPrefString(String key) { return prefs.get(key); }
        public String getPrefString(String name, String key) { return prefs.get(name + "/" + key); }
        public boolean isRegUser() { return true; }
        public boolean isRegUserOnline() { return true; }
        public void wsSend(String msg) { sent.add(msg); }
        public void wsClose() { }
        public boolean supportChatObj() { return true; }
        public void chatAddStr(String str) { messages.add(str); }
        public void chatAddObj(Object obj) { messages.add(obj); }
        public void chatNotify(String person, String msg) { notified.add(person + ": " + msg); }
        public boolean isInChatView() { return inChatView; }
        public void setDispatcherOnline(boolean status) { dispatcherOnline = status; }
        public void chatNotifyBroadcast() { broadcasts++; }
    }

    @Test
    public void messagesAreHandedOnAndCountedUnreadUntilTheChatIsViewed() {
        App app = new App();
        ChatControl chat = new ChatControl(app);
        // The base URL gets its scheme switched to the secure websocket one, with chat/ appended.
        assertEquals("wss://ws.test/chat/", chat.getChatURL("https://ws.test/"));

        chat.onOpen();
        chat.onMessage("{\"dispatcherOnline\":true}");
        // The message is dated a minute ahead, so it is newer than anything viewed so far and
        // counts as unseen.
        chat.onMessage("{\"message\":\"Load 12 ready\",\"person\":{\"_id\":\"d1\",\"name\":\"Dispatch\"},\"creationDate\":\""
                + new org.joda.time.DateTime().plusMinutes(1) + "\"}");
        chat.timerTask();

        assertTrue(chat.isChatConnected());
        assertTrue(app.dispatcherOnline);
        assertEquals(1, app.messages.size());
        assertEquals("[Dispatch: Load 12 ready]", app.notified.toString());
        assertEquals(1, chat.getUnseenChats());
        assertEquals(1, app.broadcasts);

        // viewing the chat later than the message clears the count and is remembered
        chat.updateChatTimestamp(System.currentTimeMillis() + 120000);
        assertFalse(chat.hasUnreadChats());
        // A new ChatControl on the same App shares only its prefs with the first one, so the saved
        // view time must come from there.
        assertFalse(new ChatControl(app).isUnreadChat(app.messages.get(0), false));

        app.inChatView = true;
        // This date is given as a number of milliseconds rather than a date string. Three minutes
        // ahead, it is newer than the view time, yet because the chat view is open it is neither
        // notified nor counted.
        chat.onMessage("{\"message\":\"ok\",\"creationDate\":" + (System.currentTimeMillis() + 180000) + "}");
        assertEquals(1, app.notified.size());
        assertEquals(1, chat.getUnseenChats());

        chat.sendMessage("on my way");
        // Only the message field is sent.
        assertEquals("[{\"message\":\"on my way\"}]", app.sent.toString());
        chat.onClose(1000, "", false);
        assertFalse(chat.isChatConnected());
    }
}
