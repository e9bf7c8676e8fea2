// Stand-in for SuperSLiM's LayoutManager (com.tonicartos.superslim), which no registry serves.
// Written from the app's callers: they use one section of full-width rows, which a vertical
// linear layout lays out the same way, so this is a vertical LinearLayoutManager.
package com.tonicartos.superslim;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A plain vertical list in this stub, unlike SuperSLiM, which lays out sections with their
 * headers.
 */
public class LayoutManager extends LinearLayoutManager {
    public LayoutManager(Context context) {
        super(context, VERTICAL, false);
    }
}
