// Stand-in for the android-wheel library (kankan.wheel.widget), which no registry serves.
// Written from the app's callers: told (old, new) each time a WheelView's current item changes.
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
