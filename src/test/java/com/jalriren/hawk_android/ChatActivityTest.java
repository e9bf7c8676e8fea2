/*
 * Drives the driver's chat from end to end. After sign-in the app's own chat socket connects. A
 * second WebSocket client then joins at the dispatcher path and exchanges JSON frames with it. A
 * dispatcher message sent while no chat screen is open must show up as a notification, and that
 * notification's saved intent must open ChatActivity. Once the activity is built from that intent,
 * later messages go into its list, and no notification is posted. The driver's typed reply travels
 * back, and the test looks for it among the frames the dispatcher has collected.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatActivityTest extends AppWithServerTest {

    /**
     * Asks the adapter for a fresh view at the position (no convertView) and reads its message
     * text. This lets a row be checked whether or not the ListView has laid it out.
     */
    static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.messageTextView)).getText().toString();
    }

    @Test
    public void theDispatchersMessageIsNotifiedOpensTheChatAndTheDriversReplyReachesTheDispatcher() throws Exception {
        signIn(PASSWORD);
        // the app's chat timer connects on its first run
        await("the chat connection", new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.isChatConnected();
            }
        });
        // Copy-on-write because the socket's callback thread appends to this list while the last
        // await iterates over it on another thread. A plain ArrayList could throw
        // ConcurrentModificationException there.
        final List<String> atDispatcher = new CopyOnWriteArrayList<>();
        WebSocketClient dispatcher = new WebSocketClient(new URI(server.webSocketURL().replace("http", "ws") + "dispatcher/")) {
            public void onOpen(ServerHandshake handshake) { }
            public void onMessage(String message) { atDispatcher.add(message); }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception ex) { }
        };
        // connectBlocking returns false when the handshake fails. Asserting it keeps the sends
        // below from going into a socket that never opened.
        assertTrue(dispatcher.connectBlocking());

        // away from the chat, the dispatcher's message is a notification that opens it
        dispatcher.send("{\"message\":\"Load 12 is ready\"}");
        await("the chat notification", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(notifications()).getNotification(Singleton.CHAT_NOTIFICATION_ID) != null;
            }
        });
        Notification notice = shadowOf(notifications()).getNotification(Singleton.CHAT_NOTIFICATION_ID);
        assertEquals("Dispatcher", shadowOf(notice).getContentTitle().toString());
        assertEquals("Load 12 is ready", shadowOf(notice).getContentText().toString());
        Intent opened = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, opened).setup().get();
        // Runs the main-looper work posted while the activity started, so the list already holds
        // the message that arrived before the chat opened.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) chat.findViewById(R.id.tableView);
        assertEquals(1, list.getCount());
        assertEquals("Load 12 is ready", row(list, 0));
        assertTrue(((TextView) chat.findViewById(R.id.onlineStatus)).getText().toString().endsWith(" online"));
        // Opening the chat from the notification leaves no notification behind.
        assertNull(shadowOf(notifications()).getNotification(Singleton.CHAT_NOTIFICATION_ID));

        // on the chat, the next one comes into the list
        dispatcher.send("{\"message\":\"Gate 4\"}");
        await("the message in the chat's list", new Callable<Boolean>() {
            public Boolean call() {
                return list.getCount() == 2;
            }
        });
        assertEquals("Gate 4", row(list, 1));
        // While the chat is showing, an incoming message adds a row and posts no notification.
        assertNull(shadowOf(notifications()).getNotification(Singleton.CHAT_NOTIFICATION_ID));

        EditText input = (EditText) chat.findViewById(R.id.chatInput);
        input.setText("On my way");
        chat.findViewById(R.id.sendButton).performClick();
        // The input empties at once on send. Delivery goes over the socket off the test thread, so
        // it is awaited separately.
        assertEquals("", input.getText().toString());
        await("the driver's message at the dispatcher", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (String message : atDispatcher) {
                    // Each collected frame is parsed as JSON. getString throws JSONException for a
                    // frame with no message key.
                    if ("On my way".equals(new JSONObject(message).getString("message")))
                        return true;
                }
                return false;
            }
        });
        // Closes the dispatcher's socket so it does not outlive the test.
        dispatcher.closeBlocking();
    }
}
