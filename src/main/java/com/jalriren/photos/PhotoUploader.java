/*
 * Handles two photo jobs. uploadLatestPhoto takes the first document that PhotoDatabase reports as
 * not yet hosted and starts an inner UploadImage task. That task uploads the document's file to
 * Cloudinary and stores the returned public id back in the document. syncLatestPhotos gathers the
 * photos to sync, sets each one's "type" from its "subtype", and sends them through APISync.
 * UploadImage is a non-static inner class, so it uses this instance's singleton and photoDatabase.
 */
package com.jalriren.photos;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.couchbase.lite.Document;
import com.jalriren.database.PhotoDatabase;
import com.jalriren.hawk_android.APISync;
import com.jalriren.hawk_android.BackgroundMultiTaskHelper;
import com.jalriren.hawk_android.Singleton;
import com.jalriren.rules.RuleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PhotoUploader {

    public PhotoDatabase photoDatabase;

    Singleton singleton;
    /**
     * Holds only the most recently started task, because each uploadLatestPhoto call overwrites
     * it.
     */
    private AsyncTask uploadTask;

    public PhotoUploader(Singleton singleton) {
        this.singleton = singleton;
        this.photoDatabase = new PhotoDatabase(singleton);

    }

    /**
     * Each call starts at most one upload, for the first pending photo only.
     */
    public void uploadLatestPhoto() {
        // Find the doc not uploaded (not hosted) yet
        Document photoToUploadDocument = photoDatabase.getFirstPhotoToUpload();
        // A null result means nothing is pending, and no task is started.
        if (photoToUploadDocument != null) {
            // A NullPointerException, for example from a document without a "fileLocation"
            // property reaching the File constructor, is caught, and no task is started.
            try {
                // build the uploadtask param (Document)
                this.uploadTask = new UploadImage(photoToUploadDocument);
                BackgroundMultiTaskHelper.execute(this.uploadTask);
            } catch (NullPointerException e) {

            }
        }

    }

    public void syncLatestPhotos() {

        // Each element is cast to Map. A null list means nothing is sent.
        ArrayList photosToSync = photoDatabase.photosToSync();
        ArrayList modifiedArrayList = new ArrayList();
        if (photosToSync != null) {
            Iterator it = photosToSync.iterator();
            while (it.hasNext()) {
                Map documentMap = (Map) it.next();


                // Each document is copied into a new map, so documentMap itself is not changed.
                // For example, type "photo" with subtype "damage" is sent as type "damage".
                HashMap<String, Object> newMap = new HashMap<String, Object>();
                newMap.putAll(documentMap);
                newMap.put("type", documentMap.get("subtype"));

                modifiedArrayList.add(newMap);
            }
            // This still runs when the list is non-null but empty, sending an empty list.
            APISync apiSync = new APISync();
            apiSync.sendPhotos(modifiedArrayList);



        }
    }



        /**
         * Uploads one photo document's file and records its hosting id. It uses the outer class's
         * singleton for the Cloudinary client and its photoDatabase for the write-back.
         */
        public class UploadImage extends AsyncTask<String, Void, Map> {
        private Document photoToUploadDocument;
        private Map photoToUploadProperties;
        private String uploadImageFileLocation;
        File photoFile;
        Uri mCurrentPhotoUri;

        // Constructor directly gets a doc
        public UploadImage(Document photoDocument) {
            this.photoToUploadDocument = photoDocument;
            this.photoToUploadProperties = photoDocument.getProperties();

            // "fileLocation" is taken as a path relative to the external storage root.
            this.uploadImageFileLocation = (String) photoToUploadProperties.get("fileLocation");
            this.photoFile = new File(Environment.getExternalStorageDirectory(), uploadImageFileLocation);
            this.mCurrentPhotoUri = Uri.fromFile(this.photoFile);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        // Perform a async background task
        @Override
        protected Map doInBackground(String... fileUri) {

            // This stays null when reading or uploading throws, and then onPostExecute leaves the
            // document unchanged.
            Map response = null;
            try {
                File f = new File(mCurrentPhotoUri.getPath());
                FileInputStream fileInputStream = new FileInputStream(f);
                HashMap<String, Object> options = new HashMap<String, Object>();
                options.put("folder", "incidents");
                // The fileUri arguments are ignored; the file always comes from the document's
                // "fileLocation".
                response = singleton.cloudinary.uploader().upload(fileInputStream, options);

            } catch (IOException e) {
                // Only IOException is handled.
                RuleUtil.e("Debugggggggggggg", "chacher ex when to upload cound:" + e);

                e.printStackTrace();
            }
            return response;
        }

        //update the file with the new hostid
        @Override
        protected void onPostExecute(Map result) {
            Log.e("Cloudinary response:", "" + result);
            if (result != null) {
                if (result.containsKey("public_id")) {
                    Map<String, Object> docData = new HashMap<>();
                    // The properties captured in the constructor are merged first, so only
                    // "uploaded" and "hostingId" change.
                    docData.putAll(photoToUploadProperties);
                    docData.put("uploaded", true);
                    docData.put("hostingId", result.get("public_id").toString());
                    photoDatabase.updateDoc(docData, photoToUploadDocument.getId());
                }
            }

        }

    }


}
