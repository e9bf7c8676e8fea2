/*
 * Helpers that reach feature-grid cells the way a driver's tap does. On the main screen, a cell is
 * found by the text of its label view. On a bare AppCompatActivity, a FeaturesAdapter given a
 * single label and icon builds one cell, whose click starts whatever that feature opens from the
 * host activity.
 */
package com.jalriren.hawk_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feature grid as the driver uses it: the main screen's cells by their labels, or one cell
 * (FeaturesAdapter) on a plain screen.
 */
final class FeatureGrid {

    /**
     * Only the grid's laid-out children are read, so a cell that has not been created yet is
     * missing from the list.
     */
    static List<String> labels(Activity main) {
        GridView grid = (GridView) main.findViewById(R.id.featuresGridView);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++)
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.featureTextView)).getText().toString());
        return labels;
    }

    /** Clicks the main screen's cell with that label and runs what it posts. */
    static void click(Activity main, String label) {
        ((GridView) main.findViewById(R.id.featuresGridView)).getChildAt(labels(main).indexOf(label)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the one cell (label, icon) on a plain screen, which is returned. */
    static AppCompatActivity tap(String label, int icon) {
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The host serves as the adapter's context and as its last argument; callers then read
        // what the cell started with shadowOf(home).getNextStartedActivity().
        FeaturesAdapter features = new FeaturesAdapter(home, new ArrayList<>(Arrays.asList(label)), new int[]{icon}, home);
        // A new GridView is the parent and no view is recycled, so getView builds cell 0 from
        // scratch.
        features.getView(0, null, new GridView(home)).performClick();
        return home;
    }
}
