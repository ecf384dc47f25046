// Stand-in for the android-wheel widget (kankan.wheel), which no registry serves: a small working
// replacement with only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** A text adapter over an array; each item shows its element's text. */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    protected CharSequence getItemText(int index) {
        T item = items[index];
        if (item instanceof CharSequence) {
            return (CharSequence) item;
        }
        return item == null ? "" : item.toString();
    }
}
