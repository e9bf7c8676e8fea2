// Stand-in for the android-wheel library (kankan.wheel.widget), which no registry serves.
// Written from the app's callers: told when a drag on a WheelView starts and when it ends.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
