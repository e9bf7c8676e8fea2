/*
 * Exercises the jobs screen against the local route database, with no server. setUp stores one
 * pre-assign dispatch in the database's map form, builds DispatchActivity and idles the main
 * looper so the list is filled. The tests then act as the driver would: opening a row, pressing
 * departure, going back, swiping a row's menu, signing through the signature fragment's bridge and
 * returning camera pictures. Each outcome is read back from the stored dispatch map or from photo
 * documents. Only main-looper work runs, because background AsyncTasks land in the paused
 * executor.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.couchbase.lite.Document;
import com.jalriren.data_model.Container;
import com.jalriren.database.DatabaseHelper;
import com.vlk.multimager.activities.MultiCameraActivity;
import com.vlk.multimager.utils.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The jobs screen as the grid opens it, over a dispatch stored the way the sync stores one. The
 * AsyncTasks the load starts (photo uploads) are held by a paused executor and never run.
 */
@RunWith(RobolectricTestRunner.class)
public class DispatchActivityTest {

    /**
     * A small SVG signature. The load must store its UTF-8 bytes, so editing this string changes
     * the expected bytes too.
     */
    static final String SVG = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"300\" height=\"150\">"
            + "<path d=\"M 10 10 L 80 60\" style=\"fill: none; stroke: #000000; stroke-width: 2\"/></svg>";

    Singleton singleton;
    /**
     * Holds the AsyncTasks handed to it instead of running them. No test runs its queue, so
     * uploads never start.
     */
    PausedExecutorService background;
    /**
     * The dispatch setUp stores. Its uuid is the key every stored() read uses.
     */
    Container dispatch;
    DispatchActivity activity;

    @Before
    public void setUp() {
        singleton = Singleton.getInstance();
        background = new PausedExecutorService();
        // Must be set before the activity is built; otherwise tasks started while it loads would
        // go to the default executor.
        ShadowPausedAsyncTask.overrideExecutor(background);

        dispatch = new Container().initialize();
        dispatch.containerId = "1001";
        dispatch.status = "pre-assign";
        dispatch.shipperName = "Harbour Terminal";
        dispatch.shipperAddress = "1 Dock Road";
        dispatch.consigneeName = "Valley Foods";
        dispatch.consigneeAddress = "9 Farm Lane";
        // Stored under the dispatch's uuid as the map the container builds with the database
        // helper.
        singleton.routeDatabase.insertDispatch(dispatch.getContainerAsHashMap(singleton.getDatabaseHelper()), dispatch.uuid);

        activity = Robolectric.buildActivity(DispatchActivity.class, new Intent(singleton.app, DispatchActivity.class))
                .setup().get();
        // Runs what the activity posted while loading, so every test starts with the list filled.
        idle();
    }

    @After
    public void tearDown() {
        // Stops the paused executor so tasks queued in one test do not carry over to the next.
        background.shutdown();
    }

    /**
     * Robolectric's paused main looper runs posted work only when idled. Every UI step in these
     * tests is followed by this call.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    ListView loads() {
        return (ListView) activity.findViewById(R.id.intermodal_swipelistview);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void openFirstLoad() {
        ListView list = loads();
        // performItemClick needs the row's child view, which exists only after layout. Position 0
        // is the top row, which is setUp's dispatch unless a test has added another.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
    }

    void back() {
        // As the assertions after each call show, going back from an open load returns to the list
        // with the load's changes written to the database.
        activity.onBackPressed();
        idle();
    }

    /**
     * Read by uuid after each action, so checks see the database and not the in-memory Container,
     * which these tests never update.
     */
    Map stored() {
        return singleton.routeDatabase.getDispatchById(dispatch.uuid);
    }

    /** A drag to the left across the row, then a tap on the menu item it uncovers. */
    void swipeAndTapMenuItem(int index) {
        ListView list = loads();
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        // Presses at the row's vertical middle, 10 px in from the list's right edge, then moves 40
        // px and 300 px left at 10 ms steps before lifting. On a 480 px wide list, for example,
        // that is down at 470, moves to 430 and 170, and up at 170.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x - 300, y, 0));
        // Lets the list settle after the swipe before the uncovered menu item is clicked.
        idle();
        // the menu sits under the row's content, first in the row
        ((ViewGroup) row.getChildAt(0)).getChildAt(index).performClick();
        idle();
    }

    @Test
    public void activeDispatchOpensIsPickedUpAndDeleted() {
        // Only setUp's dispatch is listed, and its row shows the container id.
        assertEquals(1, loads().getCount());
        assertEquals("1001", ((TextView) loads().getChildAt(0).findViewById(R.id.events_row_status)).getText().toString());

        openFirstLoad();
        // A pre-assign load opens on its pickup, showing the shipper's details.
        assertEquals("1001", text(R.id.containerJob));
        assertEquals("Harbour Terminal", text(R.id.containerName));
        assertEquals("1 Dock Road", text(R.id.containerAddress));

        // departure at the current time marks the load picked up
        activity.findViewById(R.id.departureButton).performClick();
        // The pickup box is checked on screen at once. The database is read only after back, which
        // saves the load.
        assertTrue(((CheckBox) activity.findViewById(R.id.pickupOrDeliverCheckbox)).isChecked());
        back();
        assertEquals("picked up", stored().get("status"));
        // needsToSync true marks the load for the next send to the server.
        assertEquals(true, stored().get("needsToSync"));

        // still active, now opening on its delivery
        assertEquals(1, loads().getCount());
        openFirstLoad();
        // After pickup the same row opens on the consignee instead.
        assertEquals("Valley Foods", text(R.id.containerName));
        assertEquals("9 Farm Lane", text(R.id.containerAddress));
        back();

        // Item 1 of the swipe menu deletes. The load leaves the list but stays stored with
        // isDeleted true.
        swipeAndTapMenuItem(1);
        assertEquals(0, loads().getCount());
        assertEquals(true, stored().get("isDeleted"));
    }

    @Test
    public void containerIdsWithLettersAreListedByTheirNumber() {
        // an older load, so the list's order comes from the numbers, not from the dates
        Container lettered = new Container().initialize();
        lettered.containerId = "MSCU 100";
        lettered.status = "pre-assign";
        // 60000 ms is one minute before the first load's creation date.
        lettered.creationDate = new Date(dispatch.creationDate.getTime() - 60000);
        singleton.routeDatabase.insertDispatch(lettered.getContainerAsHashMap(singleton.getDatabaseHelper()), lettered.uuid);
        // the sync announces new loads this way
        LocalBroadcastManager.getInstance(singleton.app).sendBroadcast(new Intent("log.UPDATED"));
        // Handling the broadcast on the main looper is what brings the second load into the list.
        idle();

        assertEquals(2, loads().getCount());
        // The order comes from the number: 100 is read from MSCU 100, and 100 < 1001 puts it
        // first.
        assertEquals("MSCU 100", ((TextView) loads().getChildAt(0).findViewById(R.id.events_row_status)).getText().toString());
        assertEquals("1001", ((TextView) loads().getChildAt(1).findViewById(R.id.events_row_status)).getText().toString());
    }

    @Test
    public void shipperSignatureFromThePageIsKeptInTheLoad() throws Exception {
        openFirstLoad();
        // The re-sign button shows SignatureDialogFragment under the tag SignatureActivity, which
        // is looked up after idling.
        activity.findViewById(R.id.btnShipperSignatureReSign).performClick();
        idle();
        final SignatureDialogFragment dialog = (SignatureDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("SignatureActivity");
        assertNotNull(dialog);

        // the page calls the bridge on its own thread
        Thread page = new Thread(new Runnable() {
            @Override
            public void run() {
                // onGetSVGData is called off the main thread, as the page would call it. The join
                // ensures it has returned before the looper is idled to run what it posted.
                dialog.onGetSVGData(SVG);
            }
        });
        page.start();
        page.join();
        idle();
        // The signature container turns visible once the bridge's posted work has run.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.shipperSignatureWebViewContainer).getVisibility());

        back();
        // A fresh Container loaded from the stored map, so the bytes compared are the saved ones.
        Container saved = new Container().initialize();
        saved.loadContainerFromHashMap(stored());
        assertArrayEquals(SVG.getBytes(StandardCharsets.UTF_8), saved.shipperSignature);
    }

    @Test
    public void bolPhotosFromTheCameraAreSavedAsPhotoDocuments() throws Exception {
        openFirstLoad();
        activity.findViewById(R.id.btnScanBOL).performClick();
        // The BOL scan starts the camera for a result. That request is answered below with
        // receiveResult.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MultiCameraActivity.class.getName(), camera.intent.getComponent().getClassName());

        // the pictures as the camera screen returns them, in the app's folder of external storage
        // (Robolectric keeps that folder apart from external storage; a device has it inside)
        File appExternal = activity.getExternalFilesDir(null);
        // Sets the directory three levels above the app's external files folder as external
        // storage, so the pictures' paths fall inside it.
        ShadowEnvironment.setExternalStorageDirectory(appExternal.getParentFile().getParentFile().getParentFile().toPath());
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ArrayList<Image> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            File picture = new File(pictures, "IMG_" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(picture);
            // Two tiny JPEGs of 8x8 and 9x8 pixels, so the files differ. Each path is wrapped in
            // an Image as the camera screen returns it.
            Bitmap.createBitmap(8 + i, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            images.add(new Image(picture.getAbsolutePath()));
        }
        // Sent back with RESULT_OK under the BUNDLE_LIST extra, the key the activity reads the
        // pictures from.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("BUNDLE_LIST", images));
        idle();

        // signing the BOL keeps its photos
        activity.findViewById(R.id.btnShipperSignatureReSign).performClick();
        // Photo documents are queried only after this click.
        idle();
        Map<String, Object> params = new HashMap<>();
        params.put("subtype", "BOL");
        // Finds the photo documents whose subtype is BOL. One is expected per returned picture.
        List<Document> photos = new DatabaseHelper(singleton).findDocumentsWithParams("photo", params);
        assertEquals(2, photos.size());
        List<File> files = new ArrayList<>();
        for (Document photo : photos) {
            assertEquals(dispatch.uuid, photo.getProperty("dispatch"));
            // uploaded stays false, since the upload tasks sit unrun in the paused executor.
            assertEquals(false, photo.getProperty("uploaded"));
            // fileLocation is stored relative to external storage. Joining it with that directory
            // must give back each picture's full path.
            files.add(new File(Environment.getExternalStorageDirectory(), (String) photo.getProperty("fileLocation")));
        }
        assertTrue(files.contains(new File(images.get(0).imagePath)));
        assertTrue(files.contains(new File(images.get(1).imagePath)));
    }
}
