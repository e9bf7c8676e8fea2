// Stand-in for the Multimager library's MultiCameraActivity (com.vlk.multimager), which no registry
// serves. Written from the app's callers: started with the "PARAMS" extra (a Params), it takes
// pictures one after another through the camera app (MediaStore.ACTION_IMAGE_CAPTURE into files
// under the app's external Pictures folder) until the capture limit is reached or the camera is
// cancelled, then returns the pictures as the "BUNDLE_LIST" ArrayList of Image (RESULT_OK), or
// RESULT_CANCELED with no data when none was taken.
package com.vlk.multimager.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.vlk.multimager.utils.Image;
import com.vlk.multimager.utils.Params;

import java.io.File;
import java.util.ArrayList;

public class MultiCameraActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;
    private static final String STATE_PENDING = "PENDING";

    private Params params;
    private ArrayList<Image> images = new ArrayList<Image>();
    private String pendingPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra("PARAMS");
        if (params == null) {
            params = new Params();
        }
        if (savedInstanceState != null) {
            images = savedInstanceState.getParcelableArrayList("BUNDLE_LIST");
            pendingPath = savedInstanceState.getString(STATE_PENDING);
        } else {
            capture();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("BUNDLE_LIST", images);
        outState.putString(STATE_PENDING, pendingPath);
    }

    private void capture() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (dir == null || (!dir.isDirectory() && !dir.mkdirs())
                || intent.resolveActivity(getPackageManager()) == null) {
            finishWithImages();
            return;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + images.size() + ".jpg");
        pendingPath = file.getAbsolutePath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK && pendingPath != null && new File(pendingPath).length() > 0) {
            images.add(new Image(pendingPath));
        }
        pendingPath = null;
        if (resultCode == RESULT_OK && images.size() < params.getCaptureLimit()) {
            capture();
        } else {
            finishWithImages();
        }
    }

    private void finishWithImages() {
        if (images.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putParcelableArrayListExtra("BUNDLE_LIST", images);
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
