// Stand-in for the android-wheel widget (kankan.wheel), which no registry serves: a small working
// replacement with only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** A text adapter over the whole numbers min..max; item index i shows min + i. */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
    private final int min;
    private final int max;
    private final String format;

    public NumericWheelAdapter(Context context, int min, int max) {
        this(context, min, max, null);
    }

    /** format, when not null, is applied with String.format to each number (e.g. "%02d"). */
    public NumericWheelAdapter(Context context, int min, int max, String format) {
        super(context);
        this.min = min;
        this.max = max;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, max - min + 1);
    }

    @Override
    protected CharSequence getItemText(int index) {
        int value = min + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
