/*
 * Uploads one photo file, found under the external storage root, to Cloudinary in the "incidents"
 * folder on a background thread, then marks the given Couchbase Lite document as uploaded. The
 * constructor captures the document, its properties and the file path, and creates a
 * PhotoDatabase. doInBackground reads and uploads the file, and onPostExecute writes the returned
 * public id back into the document. Arguments passed to execute are ignored.
 */
package com.jalriren.photos;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.couchbase.lite.Document;
import com.jalriren.database.PhotoDatabase;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.rules.RuleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MultiplePhotoUploader extends AsyncTask<String, Void, Map> {
    Singleton singleton;
    private String uploadImageFileLocation;
    private Document photoToUploadDocument;
    private Map photoToUploadProperties;
    File photoFile;
    Uri mCurrentPhotoUri;
    private PhotoDatabase photoDatabase;

    // Constructor directly gets a doc
    public MultiplePhotoUploader(String fileLocation, Document photoDocument) {
        this.photoToUploadDocument = photoDocument;
        // These properties are read once, at construction, and they become the base of the update
        // in onPostExecute.
        this.photoToUploadProperties = photoDocument.getProperties();
        this.singleton = Singleton.getInstance();
        this.uploadImageFileLocation = fileLocation;
        // The location is relative to the external storage root, so "a/b.jpg" resolves to
        // <root>/a/b.jpg.
        this.photoFile = new File(Environment.getExternalStorageDirectory(), uploadImageFileLocation);
        this.mCurrentPhotoUri = Uri.fromFile(this.photoFile);
        // Instantiate the photo db
        photoDatabase = new PhotoDatabase(singleton);
    }

    @Override
    protected Map doInBackground(String... strings) {

        // If opening or uploading the file throws, this stays null, onPostExecute does nothing,
        // and the document stays not uploaded.
        Map response = null;
        try {
            File f = new File(mCurrentPhotoUri.getPath());
            FileInputStream fileInputStream = new FileInputStream(f);
            HashMap<String, Object> options = new HashMap<String, Object>();
            options.put("folder", "incidents");
            // The call blocks, which is allowed here because doInBackground runs off the UI
            // thread.
            response = singleton.cloudinary.uploader().upload(fileInputStream, options);

        } catch (IOException e) {
            // Only IOException is caught here; any other exception from the upload is not handled
            // in this method.
            RuleUtil.e("Hungtest", "chacher ex when to upload cound:" + e);

            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(Map result) {
        Log.e("Cloudinary response1:", "" + result);
        // This runs on the UI thread after doInBackground and receives its return value.
        if (result != null) {
            if (result.containsKey("public_id")) {
                Map<String, Object> docData = new HashMap<>();
                // The existing properties are copied first, so the update keeps every field and
                // only adds or overwrites "uploaded" and "hostingId".
                docData.putAll(photoToUploadProperties);
                docData.put("uploaded", true);
                docData.put("hostingId", result.get("public_id").toString());
                photoDatabase.updateDoc(docData, photoToUploadDocument.getId());
            }
        }
    }
}
