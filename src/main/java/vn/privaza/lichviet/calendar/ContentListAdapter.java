/*
 * Renders an array of strings as list rows, inflating a fresh row for each position and styling it
 * by the item's first character. Blank items become empty spacer rows, a leading "$" gives a
 * large, bold, centered header, a leading "#" gives a highlighted section row, and any other text
 * is shown unchanged. An optional icon array, indexed in step with the strings, supplies each
 * row's image, which is scaled from the shared screen width.
 */
package vn.privaza.lichviet.calendar;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichvietlite.R;

public class ContentListAdapter extends BaseAdapter {

    /**
     * Row strings; getCount and getItem read straight from this array, so its length is the row
     * count.
     */
    private String[] items;
    private LayoutInflater inflater;
    /**
     * Icon resource ids by position; when null, every row keeps the layout's default image.
     */
    private int[] icons = null;

    public ContentListAdapter(String[] data, Context context, int[] iconIds) {
        super();
        this.items = data;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        icons = iconIds;
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused, so each call inflates a new row and the styling below always
        // starts from the layout defaults.
        View single_item = inflater.inflate(R.layout.lv_content_item, null);

        ImageView icon = single_item.findViewById(R.id.list_icon);

        TextView tv = single_item
                .findViewById(R.id.list_description);

        if (icons != null) {
            icon.setImageResource(icons[position]);
            // Scales the icon to 45 px per 480 px of screen width and keeps it square, e.g. a 720
            // px screen gives 720 * 45 / 480 = 67 px; narrower screens keep the layout size.
            if (AppSettings.screenWidth >= 480) {
                icon.getLayoutParams().width = (int) (AppSettings.screenWidth
                        * 45.0f / 480.0f);
                icon.getLayoutParams().height = icon.getLayoutParams().width;
            }
        }

        if (position < items.length && items[position] != null) {
            // A whitespace-only string such as "  " becomes a blank spacer row with no icon.
            if (items[position].trim().length() == 0) {
                // empty item
                icon.setVisibility(View.GONE);
                tv.setTextSize(14);
                tv.setText("");
                return single_item;
            }

            // custom header
            if (items[position].startsWith("$")) {
                icon.setVisibility(View.GONE);
                tv.setText(items[position].substring(1));
                tv.setTextColor(0xff00e000);
                tv.setShadowLayer(1, 1, 1, 0xff000000);
                tv.setTextSize(24);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);
                if (position == 0 || position == 1) {
                    tv.setPadding(0, 15, 0, 10);
                } else {
                    tv.setPadding(0, 10, 0, 10);
                }

                return single_item;
            }

            // Unlike the header branch, this branch and the plain-text branch fall through to the
            // shared return below.
            if (items[position].startsWith("#")) {

                icon.setVisibility(View.GONE);
                tv.setText(items[position].substring(1));
                tv.setTextSize(20);
                tv.setTextColor(0xff0000ff);
                tv.setShadowLayer(1, 1, 1, 0xffcccccc);
                single_item.setBackgroundColor(0x70ffff70);
                tv.setPadding(9, 0, 0, 0);
            } else {
                tv.setText(items[position]);
                tv.setShadowLayer(1, 1, 1, 0xff000000);
            }
        }

        return single_item;
    }

}
