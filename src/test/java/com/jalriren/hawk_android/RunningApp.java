package com.jalriren.hawk_android;

import android.app.Application;
import android.os.SystemClock;

import com.jalriren.controls.TimerControl;
import com.jalriren.helpers.FileHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app core for tests, started the way MyApplication starts it: FileHelper gets the context,
 * then Singleton.initInstance builds the coordinator and its parts. The core is a process-wide
 * singleton, so it is started once per test JVM (surefire forks one JVM per test class).
 *
 * The event recorder normally runs its timerTask every 5 s on a Timer thread; start() stops that
 * thread (after any tick in progress), so tests call timerTask themselves.
 *
 * Test classes that declare {@code @Config(instrumentedPackages = CLOCK)} get SimplePollingTimer
 * on Robolectric's clock, which advance() moves; timestamps (TimeUtl) stay real.
 */
public final class RunningApp {
    public static final String CLOCK = "com.jalriren.controls.SimplePollingTimer";

    // Robolectric resets its clock after each test, but the app lives on: keep its time going
    private static long lastUptime;
    private static boolean recorderDriven;

    public static Singleton start() {
        if (Singleton.getInstance() == null) {
            Application app = RuntimeEnvironment.getApplication();
            FileHelper.setFileContext(app);
            Singleton.initInstance(app);
        }
        if (!recorderDriven) {
            takeOverTimer(Singleton.getInstance().getEventRecorder());
            recorderDriven = true;
        }
        long behind = lastUptime - SystemClock.uptimeMillis();
        if (behind > 0)
            ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
        return Singleton.getInstance();
    }

    public static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        lastUptime = SystemClock.uptimeMillis();
    }

    private static void takeOverTimer(TimerControl control) {
        try {
            Field field = TimerControl.class.getDeclaredField("timer");
            field.setAccessible(true);
            final Timer timer = (Timer) field.get(control);
            final CountDownLatch stopped = new CountDownLatch(1);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    stopped.countDown();
                }
            }, 0);
            if (!stopped.await(30, TimeUnit.SECONDS))
                throw new IllegalStateException("timer still busy");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
