/*
 * Renders note strings as list rows, inflating a fresh row for each position and styling it by its
 * first character. Blank strings become spacer rows, "$" starts a bold, centered header, "#" a
 * highlighted section row, and "^" a row with a dark red tint and cyan text. The marker is
 * stripped before display, and plain strings show unchanged. An optional icon array supplies each
 * row's image by position.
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

import vn.privaza.lichvietlite.R;

public class NoteListAdapter extends BaseAdapter {

    private String[] items;
    private LayoutInflater inflater;

    /**
     * When null, every row keeps the layout's default icon.
     */
    private int[] icons = null;

    public NoteListAdapter(String[] data, Context context, int[] iconIds) {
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

        // A new row is inflated on each call, so styles set on one row never carry over to
        // another.
        View single_item = inflater.inflate(R.layout.lv_note_item, null);
        ImageView icon = single_item.findViewById(R.id.note_icon);

        TextView tv = single_item.findViewById(R.id.note_content);

        if (icons != null) {
            icon.setImageResource(icons[position]);
        }

        if (position < items.length && items[position] != null) {
            // A whitespace-only string becomes an empty spacer row with 10 sp text and no icon.
            if (items[position].trim().length() == 0) {
                icon.setVisibility(View.GONE);
                tv.setTextSize(10);
                tv.setText("");
                return single_item;
            }
            if (items[position].startsWith("$")) {
                // custom header
                icon.setVisibility(View.GONE);
                tv.setText(items[position].substring(1));
                tv.setTextColor(0xff00e000);
                tv.setShadowLayer(1, 1, 1, 0xff000000);
                tv.setTextSize(24);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setGravity(Gravity.CENTER_HORIZONTAL
                        | Gravity.CENTER_VERTICAL);
                // Only the header at position 0 gets the larger top padding, 25 px instead of 10.
                if (position == 0) {
                    tv.setPadding(0, 25, 0, 10);
                } else {
                    tv.setPadding(0, 10, 0, 10);
                }
            } else if (items[position].startsWith("#")) {

                icon.setVisibility(View.GONE);
                tv.setText(items[position].substring(1));
                tv.setTextSize(20);
                tv.setTextColor(0xff0000ff);
                tv.setShadowLayer(1, 1, 1, 0xffcccccc);
                single_item.setBackgroundColor(0x70ffff70);
                tv.setPadding(9, 0, 0, 0);
            } else {
                // "^" rows keep their icon, unlike "$" and "#" rows, and share the black text
                // shadow of plain rows.
                if (items[position].startsWith("^")) {
                    single_item.setBackgroundColor(0x33880000);
                    tv.setText(items[position].substring(1));
                    tv.setTextColor(0xff00ffff);
                } else {
                    tv.setText(items[position]);
                }
                tv.setShadowLayer(1, 1, 1, 0xff000000);
            }
        }

        return single_item;
    }

}
