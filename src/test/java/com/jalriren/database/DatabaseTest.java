/*
 * Writes each kind of document through the calls the app's sync and screens use, then opens the
 * database again by name through a new Couchbase Lite Manager. It checks that every document is
 * found, by id and by the queries the screens run. All writes go through Singleton.getInstance(),
 * the instance the app built as it started.
 */
package com.jalriren.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.net.Uri;

import com.couchbase.lite.DatabaseOptions;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.jalriren.data_model.Container;
import com.jalriren.data_model.Equipment;
import com.jalriren.hawk_android.Singleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's documents (equipment, dispatches, routes, photos) written the way the sync and the
 * screens write them into the database MyApplication opens, then read back through the same
 * helpers after the database is opened again from its files.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void documentsAreFoundAgainByIdAndByQueryAfterTheDatabaseIsReopened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Singleton singleton = Singleton.getInstance();

        // equipment as the server sends it
        Map<String, Object> truck = new HashMap<>();
        // The server's reply shape is a list under "equipment" whose maps carry the document id in
        // _id, the type, and the unit number in component.
        truck.put("_id", "eq-1");
        truck.put("type", "TR");
        truck.put("component", "T-101");
        truck.put("licensePlate", "ABC 123");
        List<Object> equipment = new ArrayList<>();
        equipment.add(truck);
        Map<String, Object> reply = new HashMap<>();
        reply.put("equipment", equipment);
        singleton.getSingletonCoordinator().updateEquipment(reply);

        // a new pre-assigned dispatch and its route, as the dispatch sync stores them
        Container container = new Container().initialize();
        container.containerId = "C-7";
        container.status = "pre-assign";
        // An unseen pre-assigned dispatch is what the new-dispatch notice counts, so the end
        // expects one new dispatch with this uuid last.
        container.hasBeenSeen = false;
        singleton.routeDatabase.insertDispatch(container.getContainerAsHashMap(singleton.getDatabaseHelper()), container.uuid);
        Map<String, Object> route = new HashMap<>();
        route.put("routeData", "{\"legs\":[]}");
        singleton.routeDatabase.insertRoute(route, "route-1");

        // a photo queued for upload
        singleton.uploadFile(Uri.fromFile(new File(app.getExternalFilesDir(null), "chat.jpg")));

        // reopened as MyApplication.initDatabase opens it
        DatabaseOptions options = new DatabaseOptions();
        options.setCreate(true);
        // setCreate(true) lets the open succeed whether or not the files exist; the new handle
        // replaces singleton.database before anything is read back.
        singleton.database = new Manager(new AndroidContext(app), Manager.DEFAULT_OPTIONS).openDatabase("hawkeye", options);

        assertEquals("C-7", singleton.routeDatabase.getDispatchById(container.uuid).get("containerId"));
        assertEquals("{\"legs\":[]}", singleton.getRouteJsonById("route-1"));

        // Looked up by type and the value stored under component, not by the _id.
        Equipment found = singleton.getDatabaseHelper().getEquipByTypeNum("TR", "T-101");
        assertNotNull(found);
        assertEquals("ABC 123", found.licensePlate);
        assertEquals("eq-1", found.equipmentId);
        RouteDatabase.NewDispatchNotice notice = singleton.routeDatabase.getNewDispatchNotifications();
        assertEquals(1, notice.numNew);
        assertEquals(container.uuid, notice.lastUUID);
        // The queued upload keeps the file's name under fileLocation.
        assertEquals("chat.jpg", new PhotoDatabase(singleton).getFirstPhotoToUpload().getProperties().get("fileLocation"));
    }
}
