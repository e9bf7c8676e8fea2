// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry serves.
// Written from the app's callers: the items of one row's swipe menu, in the order added.
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    /**
     * Drops the context, which the library's SwipeMenu keeps.
     */
    public SwipeMenu(Context context) {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
