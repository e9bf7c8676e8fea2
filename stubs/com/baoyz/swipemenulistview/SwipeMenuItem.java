// Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry serves.
// Written from the app's callers: how one swipe menu item looks (background, width in px, title
// with size in sp and colour, icon resource).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    Drawable background;
    int width;
    String title;
    int titleSize;
    int titleColor = Color.WHITE;
    int iconRes;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Keeps the resource id; the library's SwipeMenuItem loads the drawable here.
     */
    public void setIcon(int iconRes) {
        this.iconRes = iconRes;
    }
}
