/*
 * An end-to-end check built on AppWithServerTest's server setup. After signing in, a status change
 * must queue logs for upload. sendLogsAndLocations followed by drain must empty that queue. The
 * server's logs for today, fetched with APIConnect, must then be one log whose events include On
 * Duty.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalriren.controls.status.StatusEnum;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class LogSyncTest extends AppWithServerTest {

    @Test
    public void aStatusChangeReachesTheServerWithTheLogs() throws Exception {
        signIn(PASSWORD);
        singleton.singletonCoordinator.addNewStatusByCodeStr(StatusEnum.CODE.ON_DUTY.toString(), "manual");
        assertFalse(singleton.singletonDataStore.getLogsToUpload().isEmpty());

        apiSync.sendLogsAndLocations();
        drain();

        assertTrue(singleton.singletonDataStore.getLogsToUpload().isEmpty());
        List logs = new APIConnect().getLogs(new Date(), null);
        assertEquals(1, logs.size());
        List<String> statuses = new ArrayList<>();
        // The server's reply is read as untyped lists and maps: each log holds an "events" list
        // and each event a "name".
        for (Object event : (List) ((Map) logs.get(0)).get("events"))
            statuses.add((String) ((Map) event).get("name"));
        assertTrue(statuses.toString(), statuses.contains("On Duty"));
    }
}
