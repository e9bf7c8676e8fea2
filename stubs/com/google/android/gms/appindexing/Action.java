package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google App Indexing's Action (not served; an outside indexing service). Plain:
 * nothing is indexed.
 */
public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        // All four arguments are dropped, unlike the real Action, which keeps them.
        return new Action();
    }
}
