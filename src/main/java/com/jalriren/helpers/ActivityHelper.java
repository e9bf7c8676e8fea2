/*
 * Static helpers that start activities and build share intents. tryStartActivity starts with a
 * scene-transition animation and falls back to a plain start if that throws. startSendFileActivity
 * builds an ACTION_SEND_MULTIPLE intent from subject, body, an optional recipient and file URIs,
 * then either starts it directly or passes it through createEmailOnlyChooserIntent. That method
 * limits the targets to apps that handle mailto links, and an alert is shown when there are none.
 * sendFileByBluetooth sends a single file with ACTION_SEND.
 */
package com.jalriren.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.ActivityOptionsCompat;

import com.jalriren.hawk_android.R;
import com.jalriren.rules.RuleUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivityHelper {

    public static void tryStartActivity(Intent intent, Activity activity) {
        try {
            // Any exception from building the transition bundle or starting with it leads to a
            // second start with no options.
            activity.startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(activity).toBundle());
        } catch (Exception e) {
            RuleUtil.exception("ActivityHelper", "tryStart...", e);
            activity.startActivity(intent);

        }
    }

    /**
     * Copies source once for each app that resolves a mailto SENDTO intent and pins each copy to
     * that app's package. The first copy becomes the chooser's main target and the rest go in
     * EXTRA_INITIAL_INTENTS. Returns null when no app matches.
     */
    public static Intent createEmailOnlyChooserIntent(Intent source,
                                                      CharSequence chooserTitle, Activity activity, String... options) {

        Intent chooserIntent = null;

        Stack<Intent> intents = new Stack();


        // Only used to find the apps that can handle mailto links
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "someone@mail.example", null));
        // Flags 0 returns every matching activity; the probe intent is only queried and never
        // started.
        List<ResolveInfo> activities = activity.getPackageManager()
                .queryIntentActivities(i, 0);

        for (ResolveInfo ri : activities) {
            Intent target = new Intent(source);
            target.setPackage(ri.activityInfo.packageName);
            intents.add(target);
        }

        if (!intents.isEmpty()) {
            // Stack extends Vector, so remove(0) takes the first-added intent, not the top. For
            // example, with apps A, B and C the chooser wraps A, and B and C become the initial
            // intents.
            chooserIntent = Intent.createChooser(intents.remove(0), chooserTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    intents.toArray(new Parcelable[intents.size()]));
        }
        return chooserIntent;
    }

    /**
     * options is positional: index 0 is read as a sender, and index 1, when present and not null,
     * becomes the only EXTRA_EMAIL recipient.
     */
    public static void startSendFileActivity(String subject, String msg, ArrayList<File> files,
                                             Activity activity, boolean email_only, String... options) {

        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);

        i.setType("text/html");
        i.putExtra(Intent.EXTRA_TEXT, msg);
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        String from = null;
        String to = null;
        if (options != null) {
            if (options.length>0)
                from = options[0];
            if (options.length>1)
                to = options[1];
        }
        if (to != null) {
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            RuleUtil.now("Put extra email as:" + to);
        }


        if (files != null && !files.isEmpty()) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (File htmlFile : files) {
                if (htmlFile != null) {
                    Uri fileUri = Uri.fromFile(htmlFile);
                    uris.add(fileUri);
                }
            }
            if (!uris.isEmpty())
                i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }


        // The non-email path starts the intent with no chooser and no exception handling.
        if (!email_only) {
            activity.startActivity(i);
        } else {
            Intent intent2 = createEmailOnlyChooserIntent(i, "Send via email", activity, options);
            // A null chooser means no app handles mailto. The alert's single button only dismisses
            // it, so nothing is sent.
            if (intent2 == null) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                alertBuilder.setTitle("No email client exists");
                alertBuilder.setMessage("Please set up an e-mail account on your device!");
                alertBuilder.setPositiveButton(activity.getString(R.string.select),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                 int which) {
                                dialog.dismiss();
                            }
                        }
                );
                alertBuilder.show();
            } else {
                activity.startActivity(intent2);
            }
        }
    }

    public static void sendFileByBluetooth(File file, Activity activity) {

        Uri.fromFile(file);
        Intent intent = new Intent();
        // ACTION_SEND reached through the instance is the same static Intent constant. Any app
        // that accepts text/html sends can receive the file, because no package is set.
        intent.setAction(intent.ACTION_SEND);
        intent.setType("text/html");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        activity.startActivity(intent);

    }

}
