package com.jalriren.hawk_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalriren.server.FleetServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * Starts the app under Robolectric as a device would, with its server: first the fleet server's
 * stand-in on 127.0.0.1 with a driver account (and its driver profile) to sign in with, and the
 * app's host settings pointed at it; then MyApplication from the manifest (its timers, the
 * Singleton and the coordinator) and the launcher, MainScreenActivity. Prints the server and the
 * account, the labels the feature grid shows, and saves the screen as target/app-start.png.
 *
 * Not part of the test run (its name is not a test name): run it with
 *
 *     mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppStart {

    /**
     * The qualifiers ask for 480 by 800 dp at mdpi, where one dp is one pixel, so the view is laid
     * out and drawn at exactly this size.
     */
    static final int WIDTH = 480, HEIGHT = 800;
    static final String EMAIL = "driver@fleet.test", PASSWORD = "driver";
    static FleetServer server;

    // before the app starts: MyApplication reads some settings as it starts
    @BeforeClass
    public static void startServer() throws Exception {
        server = new FleetServer(EMAIL, PASSWORD);
        // the driver profile the fleet keeps for the account (the ELD output file's driver and carrier)
        server.setDriverProfile(EMAIL, Map.of("ELDUserName", "driver", "licenseNumber", "D1234567",
                "dlState", "CA", "carrierName", "Test Fleet", "usdot", "1234567"));
        // The returned URL is the base for all four settings below: the upload one drops its last
        // character and the delivery one adds photos/.
        String url = server.start(0);
        System.setProperty("fleet.server.url", url);
        System.setProperty("fleet.websocket.url", server.webSocketURL());
        System.setProperty("photos.upload.url", url.substring(0, url.length() - 1));
        System.setProperty("photos.delivery.url", url + "photos/");
        System.out.println("Fleet server: " + url + " (chat " + server.webSocketURL() + "), account " + EMAIL + " / " + PASSWORD);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the looper runs.
        MainScreenActivity activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        // MyApplication starts the GPS log control 5 s after the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        View decor = activity.getWindow().getDecorView();
        // Measured and laid out EXACTLY at the bitmap's size, so the drawing below fills the 480
        // by 800 pixel image.
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);

        List<String> labels = FeatureGrid.labels(activity);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Feature grid: " + labels);
        System.out.println("Duty status: " + Singleton.getInstance().getSingletonCoordinator().getMajorStateName());

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/app-start.png");
        OutputStream out = new FileOutputStream(png);
        // The stream is closed in finally, so the file is released even when compression throws.
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        // The only assertion: the grid must show the DUTY STATUS cell.
        assertTrue(labels.contains("DUTY STATUS"));
    }
}
