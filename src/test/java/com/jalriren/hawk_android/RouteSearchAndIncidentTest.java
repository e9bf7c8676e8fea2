package com.jalriren.hawk_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jalriren.database.DatabaseHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The route search and incident photo screens against a small HTTP answer on 127.0.0.1 in place
 * of the app's server (whose stand-in is not on main yet): it geocodes two known addresses and
 * computes a straight route between the posted points, and takes incidents. The app's server
 * address (MyApplication.APIRoute, not yet a setting) is pointed at it here.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchAndIncidentTest {

    static final Map<String, double[]> PLACES = new HashMap<>();

    static {
        PLACES.put("Vancouver, BC", new double[]{49.2827, -123.1207});
        PLACES.put("Seattle, WA", new double[]{47.6062, -122.3321});
    }

    HttpServer server;
    final List<Map> posted = new ArrayList<>();
    final ObjectMapper mapper = new ObjectMapper();
    String apiRoute;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/maps/api/geocode/json", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String address = URLDecoder.decode(query.substring(query.indexOf("address=") + 8), "UTF-8");
            double[] place = PLACES.get(address);
            answer(exchange, "{\"status\":\"OK\",\"results\":[{\"geometry\":{\"location\":{\"lat\":" + place[0]
                    + ",\"lng\":" + place[1] + "}}}]}");
        });
        server.createContext("/route/create", exchange -> {
            Map request = read(exchange);
            Map locations = (Map) request.get("locations");
            Map start = (Map) locations.get("start"), end = (Map) locations.get("end");
            double km = distanceKm(start, end);
            Map<String, Object> attributes = new HashMap<>();
            attributes.put("Total_Kilometers", km);
            attributes.put("Total_Miles", km / 1.609344);
            attributes.put("Total_TruckTravelTime", km / 80.0 * 60.0);
            Map<String, Object> feature = new HashMap<>();
            feature.put("attributes", attributes);
            feature.put("geometry", map("paths", Arrays.asList(Arrays.asList(
                    Arrays.asList(start.get("longitude"), start.get("latitude")),
                    Arrays.asList(end.get("longitude"), end.get("latitude"))))));
            Map<String, Object> route = new HashMap<>();
            route.put("_id", request.get("routeId"));
            route.put("__v", 0);
            route.put("creationDate", "2024-05-01T10:00:00.000Z");
            route.put("data", map("routes", map("features", Arrays.asList(feature))));
            answer(exchange, mapper.writeValueAsString(route));
        });
        server.createContext("/incidents/create", exchange -> {
            read(exchange);
            answer(exchange, "{}");
        });
        server.start();

        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        apiRoute = app.APIRoute;
        setApiRoute("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() throws Exception {
        setApiRoute(apiRoute);
        server.stop(0);
    }

    static void setApiRoute(String route) throws Exception {
        Field field = MyApplication.class.getField("APIRoute");
        field.setAccessible(true);
        field.set(RuntimeEnvironment.getApplication(), route);
    }

    static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    static double distanceKm(Map start, Map end) {
        double lat1 = Math.toRadians(((Number) start.get("latitude")).doubleValue());
        double lat2 = Math.toRadians(((Number) end.get("latitude")).doubleValue());
        double dLng = Math.toRadians(((Number) end.get("longitude")).doubleValue() - ((Number) start.get("longitude")).doubleValue());
        return 6371.0 * Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(dLng));
    }

    Map read(HttpExchange exchange) throws IOException {
        Map body = mapper.readValue(exchange.getRequestBody(), HashMap.class);
        body.put("path", exchange.getRequestURI().getPath());
        synchronized (posted) {
            posted.add(body);
        }
        return body;
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    Map postedTo(String path) {
        synchronized (posted) {
            for (Map body : posted) {
                if (path.equals(body.get("path"))) return body;
            }
        }
        return null;
    }

    /** Runs the main looper, waiting for what the network threads post to it, until done. */
    static void idleUntil(java.util.function.BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!done.getAsBoolean()) ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void routeBetweenTwoAddressesIsStoredAsTheServerComputesIt() {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.fromAddress)).setText("Vancouver, BC");
        ((EditText) activity.findViewById(R.id.toAddress)).setText("Seattle, WA");
        activity.findViewById(R.id.calculateRouteButton).performClick();
        idleUntil(() -> ShadowToast.getLatestToast() != null);

        Map request = postedTo("/route/create");
        assertNotNull(request);
        Map start = (Map) ((Map) request.get("locations")).get("start");
        assertEquals(49.2827, ((Number) start.get("latitude")).doubleValue(), 1e-9);
        Map route = Singleton.getInstance().routeDatabase.getRouteById((String) request.get("uuid"));
        Map feature = (Map) ((List) ((Map) ((Map) route.get("data")).get("routes")).get("features")).get(0);
        double km = ((Number) ((Map) feature.get("attributes")).get("Total_Kilometers")).doubleValue();
        assertEquals(distanceKm(start, (Map) ((Map) request.get("locations")).get("end")), km, 1e-6);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(String.format("Total %.1f Km", km)));
    }

    /**
     * The device's media provider, asked to scan the file a camera is to write: it answers with
     * the file's own address (a device gives a media address for the same file).
     */
    public static class MediaProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // a camera app
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);

        // Android has the media provider scan the file the camera is to write
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);

        PhotosActivity activity = Robolectric.buildActivity(PhotosActivity.class).setup().get();
        activity.findViewById(R.id.takePhotoButton).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // the camera writes the picture where it was asked to
        File picture = new File(((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, Object> params = new HashMap<>();
        params.put("subtype", "incident");
        List<Document> photos = new DatabaseHelper(Singleton.getInstance()).findDocumentsWithParams("photo", params);
        assertEquals(1, photos.size());
        assertEquals(false, photos.get(0).getProperty("uploaded"));
        assertEquals(picture.getName(), photos.get(0).getProperty("fileLocation"));

        ((EditText) activity.findViewById(R.id.commentEditText)).setText("Mirror broken at the gate");
        activity.findViewById(R.id.submitButton).performClick();
        idleUntil(activity::isFinishing);

        Map incident = postedTo("/incidents/create");
        assertNotNull(incident);
        assertEquals(photos.get(0).getProperty("uuid"), incident.get("photo"));
        assertEquals("Mirror broken at the gate", incident.get("comment"));
        assertTrue(activity.isFinishing());
    }
}
