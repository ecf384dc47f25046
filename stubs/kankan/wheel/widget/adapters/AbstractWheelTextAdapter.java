// Stand-in for the android-wheel widget (kankan.wheel), which no registry serves: a small working
// replacement with only the members this app calls.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Base of the text adapters: each item is a centred TextView holding getItemText(index). */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    private static final int DEFAULT_TEXT_SIZE_SP = 18;
    private static final int TEXT_COLOR = 0xFF222222;

    protected Context context;
    private int textSize = DEFAULT_TEXT_SIZE_SP;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /** Sets the items' text size, in sp. */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView view;
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(context);
            // A TextView that has been measured needs layout params when its text changes later.
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            int pad = Math.round(6 * context.getResources().getDisplayMetrics().density);
            view.setPadding(0, pad, 0, pad);
        }
        // The text is set first, so configureTextView (and its overrides) can read it.
        view.setText(getItemText(index));
        configureTextView(view);
        return view;
    }

    /** Styles an item's view; subclasses call super first and then adjust it. */
    protected void configureTextView(TextView view) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(TEXT_COLOR);
    }

    /** Returns the text of the item at index. */
    protected abstract CharSequence getItemText(int index);
}
