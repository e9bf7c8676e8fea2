package com.jalriren.hawk_android;

import android.os.AsyncTask;

/**
 * Runs background tasks side by side on the shared thread pool, instead of AsyncTask's default
 * one-at-a-time executor, so a slow upload does not hold back the sync tasks.
 */
public class BackgroundMultiTaskHelper {

    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task, String... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) params);
    }
}
