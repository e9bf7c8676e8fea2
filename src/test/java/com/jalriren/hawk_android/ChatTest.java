package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.Test;

import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatTest extends AppWithServerTest {

    @Test
    public void chatMessagesTravelBothWays() throws Exception {
        signIn(PASSWORD);
        final List<String> received = broadcasts("chat.UPDATED");
        // the app's chat timer connects on its first run
        await("the chat connection", new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.isChatConnected();
            }
        });

        final List<String> atDispatcher = new CopyOnWriteArrayList<>();
        WebSocketClient dispatcher = new WebSocketClient(new URI(server.webSocketURL().replace("http", "ws") + "dispatcher/")) {
            public void onOpen(ServerHandshake handshake) { }
            public void onMessage(String message) { atDispatcher.add(message); }
            public void onClose(int code, String reason, boolean remote) { }
            public void onError(Exception ex) { }
        };
        assertTrue(dispatcher.connectBlocking());
        dispatcher.send("{\"message\":\"Load 12 is ready\"}");

        await("the message and its broadcast", new Callable<Boolean>() {
            public Boolean call() {
                return !singleton.chatMessages.isEmpty() && received.contains("chat.UPDATED");
            }
        });
        JSONObject message = (JSONObject) singleton.chatMessages.get(0);
        assertEquals("Load 12 is ready", message.getString("message"));
        assertEquals("Dispatcher", message.getJSONObject("person").getString("name"));
        assertTrue(singleton.chatDispatcherOnline);

        app.sendMessage("On my way");
        await("the driver's message at the dispatcher", new Callable<Boolean>() {
            public Boolean call() {
                return atDispatcher.size() > 1;
            }
        });
        JSONObject sent = new JSONObject(atDispatcher.get(1));
        assertEquals("On my way", sent.getString("message"));
        assertEquals(singleton.getSecurePreferences().getString("personID"), sent.getJSONObject("person").getString("_id"));
        dispatcher.closeBlocking();
    }
}
