package com.sollaria.eldblelib;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

/**
 * Stand-in for the BLE ELD device library's firmware file download (the library is not published).
 * It hands the file to Android's DownloadManager; when that download completes it puts
 * "file:<content uri>" into the manager's downloadStatusQ, where EldManager's updater waits for it.
 */
class EldFirmwareDownload {
    private DownloadManager downloadManager;

    long DownloadData(Uri uri, final EldManager eldManager) {
        final Context context = eldManager.mAppContext;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long downloadId = downloadManager.enqueue(new DownloadManager.Request(uri));
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadId) {
                    context.unregisterReceiver(this);
                    Uri file = downloadManager.getUriForDownloadedFile(downloadId);
                    // A failed download has no file; CheckDownloadStatus then reports the error.
                    if (file != null) {
                        eldManager.downloadStatusQ.offer("file:" + file);
                    }
                }
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        return downloadId;
    }

    /**
     * "STATUS_SUCCESSFUL Filename:<local uri>" once done, a text holding "ERROR" when the download
     * failed or is unknown, else the pending/running/paused status.
     */
    String CheckDownloadStatus(long id) {
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return "ERROR: download " + id + " not found";
        }
        try {
            if (!cursor.moveToFirst()) {
                return "ERROR: download " + id + " not found";
            }
            switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                case DownloadManager.STATUS_SUCCESSFUL:
                    return "STATUS_SUCCESSFUL Filename:"
                            + cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                case DownloadManager.STATUS_FAILED:
                    return "STATUS_FAILED ERROR "
                            + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                case DownloadManager.STATUS_PAUSED:
                    return "STATUS_PAUSED";
                case DownloadManager.STATUS_PENDING:
                    return "STATUS_PENDING";
                default:
                    return "STATUS_RUNNING";
            }
        } finally {
            cursor.close();
        }
    }
}
