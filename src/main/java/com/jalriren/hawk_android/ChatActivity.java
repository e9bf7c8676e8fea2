/*
 * Shows the chat screen: a message list drawn from the singleton's chatMessages, a dispatcher
 * online or offline banner, a text box with a send button, and a camera button that captures and
 * uploads a photo. A local broadcast with action "chat.UPDATED" is registered in onCreate and
 * removed in onDestroy. Each broadcast redraws the banner and list and clears the unread flag.
 * onResume and onPause set and clear the singleton's isViewingChatScreen flag and refresh the chat
 * timestamp through the application's chat control. A photo is started by uploadFile, which
 * records the target file and URI, and finished in onActivityResult, which re-saves it
 * auto-rotated before handing the URI to the singleton for upload.
 */
package com.jalriren.hawk_android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.jalriren.rules.RuleUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatActivity extends AppCompatActivity {

    /**
     * Request code that links the camera intent started in uploadFile to its result in
     * onActivityResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    // Views //

    private TextView onlineStatus;
    private EditText chatInput;
    private Button sendButton;
    /**
     * Bound to the singleton's chatMessages list itself, so notifyDataSetChanged shows messages
     * that were added to that list elsewhere.
     */
    private ChatListviewAdapter tableAdapter;
    private static ListView tableView;
    /**
     * Set by uploadFile before the camera starts and read back in onActivityResult, so it must
     * still name the captured image when the result arrives.
     */
    private File photoFile;

    // Non-IB Variables //
    private Singleton singleton;
    protected MyApplication app;

    /**
     * File URI of photoFile. It is given to the camera as EXTRA_OUTPUT, to Fresco as the decode
     * source, and to the singleton as the upload source.
     */
    private Uri mCurrentPhotoUri;

    /**
     * Handles the "chat.UPDATED" local broadcast; the work is posted to the main looper because it
     * updates views.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Handler(Looper.getMainLooper())
                    .post(new Runnable() {
                        @Override
                        public void run() {
                            updateOnlineStatus();
                            // The chat is on screen, so newly arrived messages count as read.
                            singleton.hasUnreadChats = false;
                        }
                    });
        }
    };

    /**
     * Passes 0L to the chat control, and does nothing if onCreate has not yet set singleton.
     */
    private void updateChatTimestamp() {
        if (singleton != null) {
            singleton.app.getChatControl().updateChatTimestamp(0L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the chat as off screen, then records the timestamp again on leaving.
        singleton.isViewingChatScreen = false; // set visibility
        RuleUtil.t("ChatControl", " onPause to update chat timestamp");
        updateChatTimestamp(); // set last viewed time
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the chat as on screen while the activity is in the foreground; onPause clears the
        // flag.
        singleton.isViewingChatScreen = true;
        updateChatTimestamp(); // set last viewed time
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, and cancelled captures, are ignored.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            if (mCurrentPhotoUri != null && photoFile != null && photoFile.exists()) {
                // Size is in whole kilobytes, rounded down: an 800-byte file gives 0 and is
                // skipped, while a 2048-byte file gives 2 and goes on.
                int file_size = Integer.parseInt(String.valueOf(photoFile.length() / 1024));
                if (file_size > 0) {
                    // With auto-rotation, Fresco decodes the bitmap upright according to the
                    // image's EXIF orientation, so re-saving it below fixes the stored
                    // orientation.
                    ImageRequest imageRequest = ImageRequestBuilder
                            .newBuilderWithSource(mCurrentPhotoUri)
                            .setAutoRotateEnabled(true)
                            .build();

                    ImagePipeline imagePipeline = Fresco.getImagePipeline();

                    final DataSource<CloseableReference<CloseableImage>> dataSource =
                            imagePipeline.fetchDecodedImage(imageRequest, this);

                    // CallerThreadExecutor runs the callbacks on the thread that delivers the
                    // result, which is not necessarily the main thread; that is why the alert
                    // below is posted to the main looper.
                    dataSource.subscribe(
                            new BaseBitmapDataSubscriber() {
                                @Override
                                public void onNewResultImpl( @Nullable Bitmap bitmap) {
                                    // Re-save the auto-rotated image over the captured file
                                    if (dataSource.isFinished() && bitmap != null) {
                                        Log.d("Bitmap", "has come");
                                        try {
                                            OutputStream outStream = null;
                                            outStream = new FileOutputStream(photoFile);

                                            // Overwrites the captured file with a JPEG at quality
                                            // 95. A false return becomes an IOException, so the
                                            // catch closes the source and skips the upload.
                                            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outStream);
                                            outStream.flush();
                                            outStream.close();
                                            if (!written) {
                                                throw new IOException("JPEG compression failed");
                                            }

                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // The data source is closed on both the error and
                                            // success paths to release the decoded image.
                                            dataSource.close();
                                            return;
                                        }

                                        dataSource.close();

                                        // The upload starts only once the rewrite has completed
                                        // without error.
                                        if (photoFile != null) {
                                            // Upload the saved photo
                                            singleton.uploadFile(mCurrentPhotoUri);
                                            // Display alert to user that photo upload has begun.
                                            new Handler(Looper.getMainLooper())
                                                    .post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Shown from the main thread because it displays an
                                                            // alert over this activity.
                                                            singleton.displayAlert(ChatActivity.this,
                                                                    "Photo uploading",
                                                                    "Your photo will be sent to the user.");
                                                        }
                                                    });
                                        }
                                    }
                                }

                                @Override
                                public void onFailureImpl(DataSource dataSource) {
                                    // On a decode failure the source is closed, and no upload or
                                    // alert happens.
                                    if (dataSource != null) {
                                        dataSource.close();
                                    }
                                }
                            },
                            CallerThreadExecutor.getInstance());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Inflates nav_bar as the custom action bar view. The custom view stays hidden because
        // setDisplayShowCustomEnabled is false, so the standard title with an up arrow is shown
        // instead.
        ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.nav_bar, null);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setCustomView(actionBarLayout);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(getString(R.string.chat));


        singleton = Singleton.getInstance();
        app = (MyApplication) getApplication();

        /**
         * Inflate view components
         */


        // ChatListviewAdapter //
        tableView = (ListView) findViewById(R.id.tableView);
        tableAdapter = new ChatListviewAdapter(singleton.chatMessages, this);
        tableView.setAdapter(tableAdapter);

        // TextViews //
        onlineStatus = (TextView) findViewById(R.id.onlineStatus);

        // EditText //
        chatInput = (EditText) findViewById(R.id.chatInput);

        // Buttons //
        sendButton = (Button) findViewById(R.id.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is ignored without feedback.
                if (chatInput.length() != 0) {
                    // When chat is disconnected, only a toast is shown and the typed text stays in
                    // the box.
                    if (!MyApplication.isChatConnected()) {
                        Toast toast = Toast.makeText(ChatActivity.this, "", Toast.LENGTH_LONG);
                        toast.setText(getString(R.string.chat_cant_send));
                        toast.show();
                    } else {
                        String enteredMessage = chatInput.getText().toString();
                        app.sendMessage(enteredMessage);
                        chatInput.setText("");
                        singleton.chatNotify("", "");
                    }
                }
            }
        });
        ImageButton cameraButton = (ImageButton) findViewById(R.id.cameraButton);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadFile();
            }
        });

        /**
         * Notification
         */
        IntentFilter intentFilter = new IntentFilter("chat.UPDATED");
        // Registered here and unregistered in onDestroy, so the receiver keeps updating the screen
        // while it is paused.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);

        // Draws the first banner and list, then treats the open chat as read, as the broadcast
        // receiver does.
        updateOnlineStatus();
        singleton.hasUnreadChats = false;
        singleton.chatNotify("", "");
    }

    /**
     * Starts the camera for a full-size photo saved to a new file in external storage;
     * onActivityResult handles the result under REQUEST_IMAGE_CAPTURE.
     */
    private void uploadFile() {
        final SecurePreferences preferences = new SecurePreferences(getApplicationContext(),
                singleton.securePreferencesKey, singleton.securePreferencesValue, true);
        final String personID = preferences.getString("personID");
        final long baseFilename = new Date().getTime();
        final String photoPath = "photos/"+personID+"/"+baseFilename+".jpg";
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens if no installed activity can handle the capture intent.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // The name is "JPEG_", then the 15-character yyyyMMdd_HHmmss timestamp, then "_", with
            // no extension.
            String imageFileName = "JPEG_" + timeStamp + "_";
            photoFile = new File(Environment.getExternalStorageDirectory(), imageFileName);
            mCurrentPhotoUri = Uri.fromFile(photoFile);

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // EXTRA_OUTPUT makes the camera write the full image to photoFile instead of
                // returning a thumbnail in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Builds HTML from the dispatch status label, a space, and a green "online" or red "offline"
     * font tag, then renders it as spans with Html.fromHtml. It then refreshes the message list
     * and scrolls to the last row.
     */
    private void updateOnlineStatus() {
        // Set status
        String Status = getString(R.string.dispatch_online_status).concat(" ");
        String status_presence = null;

        if (singleton.chatDispatcherOnline) {
            status_presence = "<font color=\"green\">".concat(getString(R.string.online)).concat("</font>");
        } else {
            status_presence = "<font color=\"red\">".concat(getString(R.string.offline)).concat("</font>");
        }

        onlineStatus.setText(Html.fromHtml(Status.concat(status_presence)),
                TextView.BufferType.SPANNABLE);

        tableAdapter.notifyDataSetChanged();
        scrollMyListViewToBottom();
    }

    /**
     * Posting to the list view runs the selection after the current UI work, so the count includes
     * the data just notified.
     */
    private void scrollMyListViewToBottom() {
        tableView.post(new Runnable() {
            @Override
            public void run() {
                // Selecting index count minus one brings the newest message into view at the
                // bottom.
                tableView.setSelection(tableAdapter.getCount() - 1);
            }
        });
    }



    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
