package com.jalriren.hawk_android;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

/**
 * The photos screen: a photo taken with the camera is kept as a "photo" document, which
 * PhotoUploader uploads and syncs; with a comment it is submitted as an incident. Started with
 * the extras Scan (true), subtype and Title it takes one photo of that subtype and returns.
 */
public class PhotosActivity extends AppCompatActivity {

    private static final int REQUEST_IMAGE_CAPTURE = 1;

    private Singleton singleton;
    private boolean scan;
    private String subtype = "incident";
    private File photoFile;
    private String photoUuid;

    private ImageView photoImageView;
    private EditText commentEditText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        singleton = Singleton.getInstance();
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }

        Bundle b = getIntent().getExtras();
        if (b != null) {
            scan = b.getBoolean("Scan");
            if (b.getString("subtype") != null) subtype = b.getString("subtype");
            if (b.getString("Title") != null) setTitle(b.getString("Title"));
        }

        photoImageView = (ImageView) findViewById(R.id.photoImageView);
        commentEditText = (EditText) findViewById(R.id.commentEditText);
        submitButton = (Button) findViewById(R.id.submitButton);
        findViewById(R.id.takePhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitButton.setEnabled(false);
                BackgroundMultiTaskHelper.execute(new doSubmitIncident(photoUuid, commentEditText.getText().toString()));
            }
        });
        submitButton.setEnabled(false);
        if (scan) {
            commentEditText.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
        }
    }

    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            singleton.displayAlert(this, "Using Camera Not Allowed", "Please enable!");
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            photoFile = new File(Environment.getExternalStorageDirectory(), "JPEG_" + System.currentTimeMillis() + ".jpg");
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) outState.putString("photoFile", photoFile.getPath());
    }

    private Bitmap decodeSampledPhoto(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxSize = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK && photoFile != null && photoFile.exists()) {
            photoUuid = singleton.savePhotoDocument(subtype, photoFile.getName());
            photoImageView.setImageBitmap(decodeSampledPhoto(photoFile.getPath()));
            if (scan) {
                setResult(RESULT_OK, new Intent().putExtra("uuid", photoUuid));
                finish();
            } else {
                submitButton.setEnabled(true);
            }
        }
    }

    private class doSubmitIncident extends AsyncTask<String, Void, APIConnect.APIConnectResponseObject> {
        private final String photoName;
        private final String comment;

        doSubmitIncident(String photoName, String comment) {
            this.photoName = photoName;
            this.comment = comment;
        }

        @Override
        protected APIConnect.APIConnectResponseObject doInBackground(String... params) {
            return new APIConnect().submitIncident(photoName, comment);
        }

        @Override
        protected void onPostExecute(APIConnect.APIConnectResponseObject apiResponse) {
            if (apiResponse.exception == null) {
                finish();
            } else {
                submitButton.setEnabled(true);
                singleton.displayAlert(PhotosActivity.this, getString(R.string.incident_not_sent), apiResponse.exception);
            }
        }
    }
}
