/*
 * Follows one dispatch on a round trip with the server. It is added there and pulled in by
 * syncCheck, then changed locally and pushed by sendDispatches, then pulled again. drain() follows
 * each sync call so its work has finished before the database, the broadcasts and notification id
 * 1 are read. The second pull must keep the local status and announce nothing new.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DispatchSyncTest extends AppWithServerTest {

    @Test
    public void aDispatchAddedOnTheServerArrivesAndIsAnnounced() throws Exception {
        signIn(PASSWORD);
        // Starts recording log.UPDATED broadcasts before the sync, so the announcement is caught.
        List<String> received = broadcasts("log.UPDATED");
        Map<String, Object> dispatch = new HashMap<>();
        dispatch.put("uuid", "d-100");
        dispatch.put("status", "pre-assign");
        dispatch.put("containerId", "MSCU 100");
        dispatch.put("origin", "Terminal 5");
        server.addDispatch(dispatch);

        apiSync.syncCheck();
        drain();

        Map stored = singleton.routeDatabase.getDispatchById("d-100");
        assertEquals("MSCU 100", stored.get("containerId"));
        // A newly pulled dispatch is stored as unseen, and notification 1 tells the driver about
        // it.
        assertEquals(Boolean.FALSE, stored.get("hasBeenSeen"));
        assertEquals("[log.UPDATED]", received.toString());
        assertNotNull(shadowOf(notifications()).getNotification(1));

        // the driver picks it up; the server's copy of that change is no news to the driver
        notifications().cancelAll();
        singleton.routeDatabase.updateDispatchProperty("d-100", "status", "picked up");
        // needsToSync true is what sendDispatches sends, and it reads false again once sent.
        singleton.routeDatabase.updateDispatchProperty("d-100", "needsToSync", true);
        apiSync.sendDispatches();
        drain();
        // Reads the server's list back through APIConnect. Index 0 is the only dispatch the server
        // holds.
        assertEquals("picked up", ((Map) new APIConnect().getDispatches().get(0)).get("status"));
        assertEquals(Boolean.FALSE, singleton.routeDatabase.getDispatchById("d-100").get("needsToSync"));

        apiSync.syncCheck();
        drain();
        assertEquals("picked up", singleton.routeDatabase.getDispatchById("d-100").get("status"));
        assertNull(shadowOf(notifications()).getNotification(1));
        // Still one broadcast: the second pull, bringing back the driver's own change, announced
        // nothing.
        assertEquals(1, received.size());
    }
}
