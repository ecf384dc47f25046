// Stand-in for the android-wheel widget (kankan.wheel), which no registry serves: a small working
// replacement with only the members this app calls.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/** Supplies a wheel's items. */
public interface WheelViewAdapter {
    int getItemsCount();

    /** Returns the view for the item at index, reusing convertView when it is not null. */
    View getItem(int index, View convertView, ViewGroup parent);
}
