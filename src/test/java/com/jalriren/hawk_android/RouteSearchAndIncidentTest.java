/*
 * Two flows of a signed-in driver. The first sets the addresses on MapsActivity and presses
 * calculate. It compares the toast's distance with the great-circle distance between the asset
 * coordinates, then tries an unknown city and expects an error dialog. The second registers a
 * camera activity and a media provider so PhotosActivity can take a photo. The test then writes
 * the picture where the capture intent points, returns the result, checks the stored incident
 * photo and submits it with a comment. runUntil is used because network threads post their results
 * back to the paused main looper.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.couchbase.lite.Document;
import com.jalriren.database.DatabaseHelper;
import com.jalriren.local.Terms;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The route search and incident photo screens of a signed-in driver against the fleet server's
 * stand-in: it geocodes the addresses by the cities the app's own assets hold, computes the route
 * between the points and keeps the incidents.
 */
public class RouteSearchAndIncidentTest extends AppWithServerTest {

    // as assets/Address has them
    static final double[] VANCOUVER = {49.2827, -123.1207}, SEATTLE = {47.6062, -122.3321};

    /**
     * Uses the spherical law of cosines with a 6371 km earth radius; Vancouver to Seattle comes to
     * roughly 200 km. For two equal points, rounding can push the acos argument just past 1 and
     * give NaN.
     */
    static double distanceKm(double[] start, double[] end) {
        double lat1 = Math.toRadians(start[0]), lat2 = Math.toRadians(end[0]);
        double dLng = Math.toRadians(end[1] - start[1]);
        return 6371.0 * Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng));
    }

    /** Runs the app's tasks and the main looper, waiting for what the network threads post to it, until done. */
    void runUntil(BooleanSupplier done) {
        // The 60 s cap is real time; running out doesn't fail here, it leaves the caller's
        // assertions to fail.
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            drain();
            // When not yet done, it waits up to 100 ms for work another thread posts to the main
            // looper before checking again.
            if (!done.getAsBoolean()) ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
        }
        // One last drain after done, so work queued by the finishing step has run before the
        // assertions.
        drain();
    }

    static boolean alertTitled(String title) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a missing title into "null" instead of throwing, so a dialog with
        // no title simply doesn't match.
        return alert != null && title.equals(String.valueOf(shadowOf(alert).getTitle()));
    }

    @Test
    public void routeBetweenTwoAddressesIsStoredAsTheServerComputesIt() throws Exception {
        signIn(PASSWORD);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.fromAddress)).setText("1055 West Georgia Street, Vancouver, BC");
        ((EditText) activity.findViewById(R.id.toAddress)).setText("Seattle, WA");
        activity.findViewById(R.id.calculateRouteButton).performClick();
        // Any toast ends the wait; its text is checked next.
        runUntil(() -> ShadowToast.getLatestToast() != null);

        // the screen shows the route as stored
        String km = String.format("Total %.1f Km", distanceKm(VANCOUVER, SEATTLE));
        // The toast's text is the failure message, so a wrong distance shows what the screen
        // actually said.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(km));

        // a city the geocoder doesn't know: no location for the route, and the server's answer shown
        ((EditText) activity.findViewById(R.id.toAddress)).setText("Nowhere Junction");
        activity.findViewById(R.id.calculateRouteButton).performClick();
        // The expected title comes from Terms, so it matches whatever language the app chose.
        String title = Terms.TERMS.CALCULATING_ROUTE_ERROR.getStr();
        runUntil(() -> alertTitled(title));
        assertEquals("A start and an end location are needed",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After the failed request the button is enabled again, so the driver can retry.
        assertTrue(activity.findViewById(R.id.calculateRouteButton).isEnabled());
    }

    /**
     * The device's media provider, asked to scan the file a camera is to write: it answers with
     * the file's own address (a device gives a media address for the same file).
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * Ignores the method and extras and answers with arg's path as a file Uri under
         * EXTRA_STREAM.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void photoWithACommentIsKeptAndSubmittedAsAnIncident() throws Exception {
        signIn(PASSWORD);
        // Without the camera permission the app would not launch the capture.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // a camera app
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering the activity together with the filter lets ACTION_IMAGE_CAPTURE with the
        // default category resolve to a handler.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);

        // Android has the media provider scan the file the camera is to write
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        PhotosActivity activity = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        activity.findViewById(R.id.takePhotoButton).performClick();
        // The capture intent the app started and is waiting on.
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera writes the picture where it was asked to
        File picture = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Writes an 8 by 8 JPEG at quality 90 to the path the app asked for.
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The result intent is empty, so the app has to use the path it put in EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        // Only photo documents with the incident subtype.
        Map<String, Object> params = new HashMap<>();
        params.put("subtype", "incident");
        List<Document> photos = new DatabaseHelper(singleton).findDocumentsWithParams("photo", params);
        assertEquals(1, photos.size());
        // The photo is kept locally and not yet uploaded, and fileLocation stores only the file
        // name, not the path.
        assertEquals(false, photos.get(0).getProperty("uploaded"));
        assertEquals(picture.getName(), photos.get(0).getProperty("fileLocation"));

        ((EditText) activity.findViewById(R.id.commentEditText)).setText("Mirror broken at the gate");
        activity.findViewById(R.id.submitButton).performClick();
        // Submitting finishes the activity once the server has the incident, so the wait ends on
        // that.
        runUntil(activity::isFinishing);

        Map<String, Object> incident = server.incidents().get(0);
        // The server's incident refers to the photo by the photo document's uuid.
        assertEquals(photos.get(0).getProperty("uuid"), incident.get("photo"));
        assertEquals("Mirror broken at the gate", incident.get("comment"));
        assertTrue(activity.isFinishing());
    }
}
