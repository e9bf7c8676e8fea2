/*
 * One end-to-end photo test against the test server: after signing in, it writes a small file to
 * external storage and hands its Uri to the singleton. PhotoUploader then uploads and syncs the
 * photo in that order, with the app's tasks drained after each step so the second sees the first's
 * result. Last, it checks the stored photo document's flags and downloads the image by its
 * hostingId to compare the bytes.
 */
package com.jalriren.hawk_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Environment;

import com.couchbase.lite.Document;
import com.jalriren.database.DatabaseHelper;
import com.jalriren.helpers.NetHelper;
import com.jalriren.photos.PhotoUploader;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class PhotoSyncTest extends AppWithServerTest {

    @Test
    public void aPhotoIsUploadedAndSynced() throws Exception {
        signIn(PASSWORD);
        // The server copy is compared with these exact bytes, so any change here is checked end to
        // end.
        byte[] image = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, 4, 5, (byte) 0xff, (byte) 0xd9};
        File file = new File(Environment.getExternalStorageDirectory(), "chat-photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        out.write(image);
        out.close();
        singleton.uploadFile(Uri.fromFile(file));

        PhotoUploader photoUploader = new PhotoUploader(singleton);
        photoUploader.uploadLatestPhoto();
        // Draining between the two steps lets the upload finish before syncing starts.
        drain();
        photoUploader.syncLatestPhotos();
        drain();

        // Empty params match every photo document, and the test takes the first, so it expects
        // this one photo to be the only one.
        Document photo = (Document) new DatabaseHelper(singleton).findDocumentsWithParams("photo", new HashMap<String, Object>()).get(0);
        assertEquals(Boolean.TRUE, photo.getProperties().get("uploaded"));
        assertEquals(Boolean.TRUE, photo.getProperties().get("synced"));
        String hostingId = (String) photo.getProperties().get("hostingId");
        // The download address is built from serverURL, a fixed path and hostingId plus ".jpg".
        assertArrayEquals(image, NetHelper.imageByter(serverURL + "photos/image/upload/" + hostingId + ".jpg"));
    }
}
