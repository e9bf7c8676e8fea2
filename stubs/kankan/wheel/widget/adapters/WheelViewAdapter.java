// Stand-in for the android-wheel library (kankan.wheel.widget.adapters), which no registry serves.
// What a WheelView asks of its adapter: how many items, and a view for one of them.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
