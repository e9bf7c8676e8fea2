// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry serves.
// Written from the app's callers: fills the menu of a new row with its items.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
