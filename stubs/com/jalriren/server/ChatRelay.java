/*
 * Stands in for the chat WebSocket of the app's fleet server (see FleetServer): relays messages
 * between the drivers' devices and the dispatchers. A device connects at /chat/<device id>/ (the
 * device its driver last signed in with); a dispatcher at /dispatcher/. A message sent as
 * {"message": text} goes out as {"message", "person": {"_id", "name"}, "creationDate"}: a
 * driver's to the dispatchers and back to the driver's devices, a dispatcher's to every device.
 * Devices are told {"dispatcherOnline": bool} when they connect and when that changes.
 */
package com.jalriren.server;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ChatRelay extends WebSocketServer {
    static final String DISPATCHER_ID = "dispatcher", DISPATCHER_NAME = "Dispatcher";

    private final FleetServer server;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    ChatRelay(FleetServer server, InetSocketAddress address) {
        super(address);
        this.server = server;
        setReuseAddr(true);
    }

    void startAndWait() throws IOException {
        start();
        try {
            if (!started.await(10, TimeUnit.SECONDS))
                throw new IOException("chat relay did not start");
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        if (startError != null)
            throw new IOException(startError);
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (path.startsWith("/dispatcher")) {
            conn.setAttachment(DISPATCHER_ID);
            sendStatus();
            return;
        }
        String[] parts = path.split("/");
        FleetServer.Person person = parts.length > 2 && parts[1].equals("chat") ? server.personByDevice(parts[2]) : null;
        if (person == null) {
            conn.close(4001, "Unknown device");
            return;
        }
        conn.setAttachment(person);
        conn.send(status());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        if (DISPATCHER_ID.equals(conn.getAttachment()))
            sendStatus();
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Object sender = conn.getAttachment();
        Map<String, Object> in;
        try {
            in = FleetServer.JSON.readValue(text, Map.class);
        } catch (IOException e) {
            return;
        }
        if (sender == null || in.get("message") == null)
            return;
        Map<String, Object> person = new LinkedHashMap<>();
        if (sender instanceof FleetServer.Person) {
            person.put("_id", ((FleetServer.Person) sender).id);
            person.put("name", ((FleetServer.Person) sender).name);
        } else {
            person.put("_id", DISPATCHER_ID);
            person.put("name", DISPATCHER_NAME);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("message", in.get("message"));
        out.put("person", person);
        out.put("creationDate", Instant.now().toString());
        String frame = json(out);
        boolean fromDispatcher = DISPATCHER_ID.equals(sender);
        for (WebSocket other : getConnections()) {
            Object to = other.getAttachment();
            if (to != null && (fromDispatcher || to == sender || DISPATCHER_ID.equals(to)))
                other.send(frame);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }

    private boolean dispatcherOnline() {
        for (WebSocket conn : getConnections()) {
            if (conn.isOpen() && DISPATCHER_ID.equals(conn.getAttachment()))
                return true;
        }
        return false;
    }

    private String status() {
        Map<String, Object> status = new HashMap<>();
        status.put("dispatcherOnline", dispatcherOnline());
        return json(status);
    }

    private void sendStatus() {
        String frame = status();
        for (WebSocket conn : getConnections()) {
            if (conn.getAttachment() instanceof FleetServer.Person)
                conn.send(frame);
        }
    }

    private static String json(Object value) {
        try {
            return FleetServer.JSON.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
