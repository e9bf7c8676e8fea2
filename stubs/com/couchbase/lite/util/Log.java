// Stands in for Couchbase Lite 1.x (com.couchbase.lite.util.Log): writes to android.util.Log,
// except messages below the level Manager.enableLogging set for their tag.
package com.couchbase.lite.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Log {

    private static final Map<String, Integer> levels = new ConcurrentHashMap<>();

    public static void enableLogging(String tag, int logLevel) {
        levels.put(tag, logLevel);
    }

    public static void v(String tag, String msg) {
        log(android.util.Log.VERBOSE, tag, msg, null);
    }

    public static void i(String tag, String msg) {
        log(android.util.Log.INFO, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(android.util.Log.WARN, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(android.util.Log.ERROR, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(android.util.Log.ERROR, tag, msg, tr);
    }

    private static void log(int level, String tag, String msg, Throwable tr) {
        Integer enabled = levels.get(tag);
        if (enabled != null && level < enabled) {
            return;
        }
        android.util.Log.println(level, tag, tr == null ? msg : msg + '\n' + android.util.Log.getStackTraceString(tr));
    }
}
