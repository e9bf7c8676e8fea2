/*
 * Shared static state spans the whole JVM. timersTakenOver makes the timer takeover in start()
 * happen once, and lastUptime carries the uptime across Robolectric's clock resets. start() should
 * come before advance() or runTimerTask(), since it stops the timer threads those tests replace.
 * Reflection reaches TimerControl's private timer field and timerTask method.
 */
package com.jalriren.hawk_android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.jalriren.controls.TimerControl;
import com.jalriren.rules.TimeUtl;

import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The app core for tests, as MyApplication (the manifest's Application) has started it: its
 * Singleton and coordinator. The core is a process-wide singleton, so it is the same for every
 * test of a class (surefire forks one JVM per test class).
 *
 * The event recorder runs its timerTask every 5 s on a Timer thread, and OBDControl every 1.5 s
 * once the OBD service is bound (its wrapper starts the timer on connection). The first start()
 * lets the main looper run the binding, then stops both threads (after any tick in progress), so
 * tests call timerTask themselves and nothing else feeds the recorder or the data store's OBD
 * readings meanwhile.
 *
 * Test classes that declare {@code @Config(instrumentedPackages = CLOCK)} get SimplePollingTimer
 * on Robolectric's clock, which advance() moves; timestamps (TimeUtl) stay real.
 */
public final class RunningApp {
    /**
     * A class name, for the instrumentedPackages setting of a test class.
     */
    public static final String CLOCK = "com.jalriren.controls.SimplePollingTimer";

    // Robolectric resets its clock after each test, but the app lives on: keep its time going
    private static long lastUptime;
    /**
     * Set only after both timers are stopped; a later takeover would fail, because a cancelled
     * Timer throws IllegalStateException on schedule.
     */
    private static boolean timersTakenOver;

    public static Singleton start() {
        Singleton singleton = Singleton.getInstance();
        if (!timersTakenOver) {
            // The looper runs first, before the takeover.
            shadowOf(Looper.getMainLooper()).idle();
            takeOverTimer(singleton.getEventRecorder());
            takeOverTimer(singleton.singletonCoordinator.getObdControl());
            timersTakenOver = true;
        }
        // If a previous test left uptime at 120,000 ms and the reset clock reads 100,000, the
        // clock moves on 20,000 ms so uptime never runs backward for the app.
        long behind = lastUptime - SystemClock.uptimeMillis();
        if (behind > 0)
            ShadowSystemClock.advanceBy(Duration.ofMillis(behind));
        return singleton;
    }

    /**
     * Time passes: Robolectric's clock moves on by ms. The app's timestamps stay real, so the real
     * clock is let to tick at least once too: what the app stamps after the advance is later than
     * what it stamped before. (The data store takes a reading with the last one's time stamp for
     * that same reading and keeps the last one's values.)
     */
    public static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        // Recorded so the next start() can restore the clock after Robolectric resets it.
        lastUptime = SystemClock.uptimeMillis();
        long before = TimeUtl.getUTCTimeMSec();
        // Spins until the real millisecond changes, which takes at most about a millisecond.
        while (TimeUtl.getUTCTimeMSec() == before)
            Thread.yield();
    }

    /** Stops the control's timer thread, after any tick in progress. */
    static void takeOverTimer(TimerControl control) {
        try {
            // Reads TimerControl's private "timer" field by name; a missing field ends up as an
            // IllegalStateException.
            Field field = TimerControl.class.getDeclaredField("timer");
            field.setAccessible(true);
            final Timer timer = (Timer) field.get(control);
            final CountDownLatch stopped = new CountDownLatch(1);
            // A Timer runs its tasks one at a time on its own thread, so this zero-delay task runs
            // only after any tick in progress. Cancelling from inside it stops all later ticks.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    stopped.countDown();
                }
            }, 0);
            // A tick that runs longer than 30 s fails the test instead of leaving the thread
            // running.
            if (!stopped.await(30, TimeUnit.SECONDS))
                throw new IllegalStateException("timer still busy");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One tick of the control's timer task, as its timer runs it. */
    static void runTimerTask(TimerControl control) {
        try {
            // The private no-arg timerTask method, run on the caller's thread instead of the
            // timer's.
            Method timerTask = TimerControl.class.getDeclaredMethod("timerTask");
            timerTask.setAccessible(true);
            timerTask.invoke(control);
        } catch (InvocationTargetException e) {
            // Rethrows the task's own exception rather than the reflection wrapper, so the failure
            // shows the real cause.
            throw new IllegalStateException(e.getCause());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
