/*
 * Finds a mounted secondary external volume by asking the platform for the app's external files
 * directories. That lookup needs the context that FileHelper.setFileContext stored beforehand.
 * isELDUsbDevice reduces the path lookup to a yes or no answer.
 */
package com.jalriren.helpers;

import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import java.io.File;

/**
 * Finds a mounted USB mass-storage device (a secondary external volume) for the ELD output file.
 */
public class Storage {

    /**
     * Returns the app's directory on the first mounted secondary volume, or null when none is
     * attached. Needs FileHelper.setFileContext to have been called.
     */
    public static String getExtUsbMassStoragePath() {
        if (FileHelper.fileContext == null)
            return null;
        // index 0 is the primary external storage; the others are removable volumes
        File[] dirs = ContextCompat.getExternalFilesDirs(FileHelper.fileContext, null);
        // Starts at 1 so the primary storage is never returned; a one-element array means there is
        // no removable volume, and the method returns null.
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            // An entry can be null for a volume that is not available right now, so it is skipped
            // rather than dereferenced.
            if (dir != null && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(dir))) {
                // since Android 4.4 an app may write on a secondary volume only in its own directory
                return dir.getAbsolutePath();
            }
        }
        return null;
    }

    /**
     * Runs the full directory lookup on every call; nothing is cached.
     */
    public static boolean isELDUsbDevice() {
        return getExtUsbMassStoragePath() != null;
    }
}
