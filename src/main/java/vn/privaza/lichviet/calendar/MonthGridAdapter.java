/*
 * Fills a 6-by-7 month grid with day cells from a CalendarGrid built for the chosen date. Cells
 * before firstDayOffset and the last nextMonthDays slots belong to neighbouring months and are
 * greyed out. In-month cells are coloured by weekday column, highlighted when they match the
 * shared selected date, and marked when an entry in the shared note list falls on them. Every cell
 * shows its solar and lunar day numbers and an optional zodiac star, and setDate must run before
 * drawing because getView and the getters read calendarData.
 */
package vn.privaza.lichviet.calendar;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import vn.privaza.lichviet.core.CalendarGrid;
import vn.privaza.lichviet.model.NoteItem;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichvietlite.R;

public class MonthGridAdapter extends BaseAdapter {
    /**
     * Used only to reach resources; when it is null, resources stays null.
     */
    Activity activity;
    CalendarGrid calendarData;
    ImageView noteIcon;
    TextView solarDayView, lunarDayView;

    ImageView zodiacIcon;
    Resources resources;

    public MonthGridAdapter(Activity activity) {
        this.activity = activity;
        Calendar.getInstance();

        if (this.activity != null)
            resources = this.activity.getResources();
    }

    /**
     * Replaces all grid data; the adapter does not notify its view, so callers must refresh it
     * themselves.
     */
    public void setDate(int yearData, int monthData, int dayData) {
        calendarData = new CalendarGrid();
        calendarData.update(yearData, monthData, dayData, true);

    }

    public int[] getSolarDays() {
        return calendarData.dayNumbers;
    }

    public int getMonth() {
        return calendarData.month;
    }

    public int getYear() {
        return calendarData.year;
    }

    @Override
    public int getCount() {
        // Always 42 cells, six weeks of seven days, whatever the month's length.
        return 6 * 7;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        // Each call inflates a new cell, and the view fields below end up pointing at the most
        // recently built cell.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View cellView = inflater.inflate(R.layout.lv_month_calendar_item, parent,
                false);
        solarDayView = cellView.findViewById(R.id.dayofweek);
        noteIcon = cellView.findViewById(R.id.icon_note_small);
        lunarDayView = cellView.findViewById(R.id.tvNgayAm);
        zodiacIcon = cellView.findViewById(R.id.icon_zodiac_day);

        // In-month cells span firstDayOffset through 41 - nextMonthDays; e.g. with an offset of 3
        // and 5 trailing days, positions 3 to 36 belong to the month.
        if (pos < calendarData.firstDayOffset
                || pos > 6 * 7 - calendarData.nextMonthDays - 1) {
            solarDayView.setTextColor(resources
                    .getColor(R.color.cTextInviGrid));
            cellView.setBackgroundColor(resources.getColor(R.color.cNoteDayGridBG));
        } else {
            // Only the day number differs from cell to cell, so this match holds only inside the
            // in-month branch; a leading cell numbered 30 would otherwise match a selected 30th.
            if (calendarData.dayNumbers[pos] == AppSettings.selectedDay
                    && calendarData.month == AppSettings.selectedMonth
                    && calendarData.year == AppSettings.selectedYear) {
                cellView.setBackgroundColor(resources
                        .getColor(R.color.cTodayItemGridBG));

            } else {

                cellView.setBackgroundColor(resources
                        .getColor(R.color.cNormalItemGridBG));
                // Column 6 takes the Sunday colour and column 5 a dark red; the other columns keep
                // the layout's text colour.
                if (pos % 7 == 6) {
                    solarDayView.setTextColor(resources
                            .getColor(R.color.cSundayNumber));
                    solarDayView.setShadowLayer(0.0f, 0, 0, 0);
                } else if (pos % 7 == 5) {
                    solarDayView.setTextColor(Color.rgb(0x88, 0x11, 0x11));
                    solarDayView.setShadowLayer(0.0f, 0, 0, 0);
                }
            }

        }

        noteIcon.setVisibility(View.GONE);

        solarDayView.setText(calendarData.dayNumbers[pos] + " ");
        lunarDayView.setText(calendarData.lunarDays[pos] + "");

        // A lunar day of 1 starts a lunar month, so the cell shows day and month, e.g. "1/8".
        if (calendarData.lunarDays[pos] == 1) {
            lunarDayView.setText(calendarData.lunarDays[pos] + "/"
                    + calendarData.lunarMonths[pos]);

        }
        if (pos >= calendarData.firstDayOffset
                && pos <= 6 * 7 - calendarData.nextMonthDays - 1) {

            // Note icon
            if (AppSettings.noteList != null) {
                for (NoteItem ni : AppSettings.noteList) {
                    if (null == ni) {
                        continue;
                    }
                    // eventType 0 is matched on the solar date, and any other value on the lunar
                    // date; the first matching note sets the icon and stops the scan.
                    if (ni.eventType == 0) {
                        // Solar notes are compared with the grid month plus one, while lunar notes
                        // use lunarMonths as stored.
                        if (ni.month == calendarData.month + 1
                                && ni.day == calendarData.dayNumbers[pos]) {
                            // solar event
                            noteIcon.setVisibility(View.VISIBLE);
                            noteIcon.setImageResource(R.drawable.lv_icon_note_solar);
                            break;
                        }
                    } else {
                        if (ni.month == calendarData.lunarMonths[pos]
                                && ni.day == calendarData.lunarDays[pos]) {
                            noteIcon.setVisibility(View.VISIBLE);
                            noteIcon.setImageResource(R.drawable.lv_icon_note_lunar);
                            break;
                        }
                    }
                }
            }
        }

        // zodiacDayTypes of 1 shows a yellow star, dimmed outside the current month; -1 shows a
        // dark star; any other value hides the icon.
        if (zodiacIcon != null) {
            // Hidden first, so a cell whose star type is neither 1 nor -1 shows no icon.
            zodiacIcon.setVisibility(View.GONE);
            // Zodiac icon
            if (calendarData.zodiacDayTypes[pos] == 1) {

                zodiacIcon.setVisibility(View.VISIBLE);
                if (pos >= calendarData.firstDayOffset
                        && pos <= 6 * 7 - calendarData.nextMonthDays - 1) {
                    zodiacIcon.setImageResource(R.drawable.lv_star_yellow);
                } else {
                    zodiacIcon.setImageResource(R.drawable.lv_star_yellow_dark);
                }
            } else if (calendarData.zodiacDayTypes[pos] == -1) {
                zodiacIcon.setVisibility(View.VISIBLE);

                zodiacIcon.setImageResource(R.drawable.lv_star_dark);
            }
        }
        return cellView;
    }

}
