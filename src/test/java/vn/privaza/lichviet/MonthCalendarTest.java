/*
 * Checks the month screen and the CalendarGrid behind it under Robolectric. Helpers open
 * MonthCalendar with a 0-based month in the Intent, build grid cells straight from the adapter,
 * and click them as the GridView would. Selections and notes travel through static AppSettings
 * fields, so each test resets them first. The second test drives CalendarGrid directly with a
 * table of month starts and traces lunar days across a leap month and a year end.
 */
package vn.privaza.lichviet;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.core.CalendarGrid;
import vn.privaza.lichviet.model.NoteItem;
import vn.privaza.lichvietlite.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonthCalendarTest {

    /**
     * AppSettings fields are static, so each test starts with no pending selection and an empty
     * note list.
     */
    @Before
    public void reset() {
        AppSettings.selectedDatePending = false;
        AppSettings.noteList = new ArrayList<>();
    }

    /**
     * Used with a 0-based month: open(15, 0, 2023) shows the header "1/2023".
     */
    static Intent dateIntent(Class<?> screen, int day, int month, int year) {
        return new Intent(Intent.ACTION_VIEW).setClassName("vn.privaza.lichvietlite", screen.getName())
                .putExtra(DateFormats.dayPattern, day).putExtra(DateFormats.monthPattern, month)
                .putExtra(DateFormats.yearPattern, year);
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Days are picked by grid position 0..41, with the first cell being a Monday.
     */
    private MonthCalendar open(int day, int month, int year) {
        return Robolectric.buildActivity(MonthCalendar.class,
                dateIntent(MonthCalendar.class, day, month, year).putExtra("ActivityID", 1)).setup().get();
    }

    /**
     * A fresh view is built from the adapter for the position, so reading a cell does not depend
     * on which rows the grid has laid out.
     */
    private View cell(MonthCalendar a, int pos) {
        GridView grid = a.findViewById(R.id.gridDaysInMonth);
        return grid.getAdapter().getView(pos, null, grid);
    }

    private String cellText(MonthCalendar a, int pos, int id) {
        return ((TextView) cell(a, pos).findViewById(id)).getText().toString().trim();
    }

    /**
     * Runs the grid's item click listener with id 0, as a real tap on that cell would.
     */
    private void tap(MonthCalendar a, int pos) {
        GridView grid = a.findViewById(R.id.gridDaysInMonth);
        grid.performItemClick(cell(a, pos), pos, 0);
    }

    /**
     * The header reads month/year with a 1-based month, for example "12/2022".
     */
    private String header(MonthCalendar a) {
        return text(a, R.id.tvTopCalMonth) + "/" + text(a, R.id.tvTopCalYear);
    }

    @Test
    public void monthScreenMarksDaysMovesMonthsTapsADayAndLeaves() {
        // A note on day 8 of month 1 with no year set, expected to mark 8 Jan.
        NoteItem note = new NoteItem();
        note.day = 8;
        note.month = 1;
        AppSettings.noteList.add(note);
        MonthCalendar a = open(15, 0, 2023);
        assertEquals("1/2023", header(a));
        // 1 Jan 2023 is a Sunday: Mon-first grid leads with 26..31 Dec (26 Dec = lunar 4/12).
        assertEquals("26", cellText(a, 0, R.id.dayofweek));
        assertEquals("4", cellText(a, 0, R.id.tvNgayAm));
        // January 2023 has six leading cells, so cell 27 is 22 Jan, Tết. The first day of a lunar
        // month shows day/month ("1/1") instead of the day alone.
        assertEquals("22", cellText(a, 27, R.id.dayofweek));
        assertEquals("1/1", cellText(a, 27, R.id.tvNgayAm));
        // Cell 20 is 6 + 14 = 15 Jan, the date in the Intent, so the highlight follows that date
        // and not the device clock.
        int res = a.getResources().getColor(R.color.cTodayItemGridBG);
        assertEquals(res, ((ColorDrawable) cell(a, 20).getBackground()).getColor());
        // Sunday 8 Jan: Sunday colour and the note mark; Monday 9 Jan has neither.
        assertEquals(a.getResources().getColor(R.color.cSundayNumber),
                ((TextView) cell(a, 13).findViewById(R.id.dayofweek)).getCurrentTextColor());
        // Cell 13 = 6 + 7 = 8 Jan carries the note mark.
        assertEquals(View.VISIBLE, cell(a, 13).findViewById(R.id.icon_note_small).getVisibility());
        assertEquals(View.GONE, cell(a, 14).findViewById(R.id.icon_note_small).getVisibility());

        a.btnClick(a.findViewById(R.id.btnNext));
        assertEquals("2/2023", header(a));
        assertEquals("1", cellText(a, 2, R.id.dayofweek)); // 1 Feb 2023 is a Wednesday
        a.btnClick(a.findViewById(R.id.btnPrevious));
        // Two steps back from February pass through January into December of the previous year.
        a.btnClick(a.findViewById(R.id.btnPrevious));
        assertEquals("12/2022", header(a));
        tap(a, 22); // 1 Dec 2022 is a Thursday, so cell 22 is 20 Dec (lunar 27/11)
        assertTrue(AppSettings.selectedDatePending);
        // The selected month is stored 0-based: 11 is December.
        assertEquals(20, AppSettings.selectedDay);
        assertEquals(11, AppSettings.selectedMonth);
        assertEquals(2022, AppSettings.selectedYear);
        // The expected text keeps its leading space.
        assertEquals(" Thứ Ba, 20/12/2022", text(a, R.id.tvCurrDayOfWeek));
        assertEquals("Âm lịch: 27  -  11  -  2022", text(a, R.id.tvDateDetailNgayAL));

        // The view argument is not used, so null stands in for a click. The detail screen is
        // opened with ActivityID 6.
        a.onClickMoreInfo(null);
        Intent info = shadowOf(a).getNextStartedActivity();
        assertEquals(ContentDetailActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(6, info.getIntExtra("ActivityID", 0));
        // Back returns to MainActivity and finishes this screen.
        a.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void gridCellsForMonthsStartingOnEachWeekdayAndLeapFebruaries() {
        // {year, month (0-based), leading cells (Mon-first, a Monday start leads a full week),
        //  days, days of the month before}
        int[][] months = {
                {2023, 4, 7, 31, 30}, // May 2023 starts on Monday
                {2023, 7, 1, 31, 31}, // Aug, Tuesday
                {2023, 1, 2, 28, 31}, // Feb, Wednesday
                {2023, 5, 3, 30, 31}, // Jun, Thursday
                {2023, 8, 4, 30, 31}, // Sep, Friday
                {2023, 3, 5, 30, 31}, // Apr, Saturday
                {2023, 0, 6, 31, 31}, // Jan, Sunday
                {2024, 1, 3, 29, 31}, // Feb 2024, leap, Thursday
                {2000, 1, 1, 29, 31}, // Feb 2000, leap, Tuesday
        };
        for (int[] m : months) {
            CalendarGrid g = new CalendarGrid();
            // Every grid here is filled with the same trailing arguments (1, true), and each row
            // starts from a fresh CalendarGrid.
            g.update(m[0], m[1], 1, true);
            String at = m[0] + "/" + m[1];
            int lead = m[2], days = m[3];
            // A Monday start gives 7 leading cells, not 0, so the previous month's last week
            // always shows.
            assertEquals(at, lead, g.firstDayOffset);
            assertEquals(at, m[4], g.dayNumbers[lead - 1]);
            assertEquals(at, 1, g.dayNumbers[lead]);
            assertEquals(at, days, g.dayNumbers[lead + days - 1]);
            assertEquals(at, 1, g.dayNumbers[lead + days]);
            // Cell 41 is the last trailing day: for January 2023, 42 - 6 - 31 = 5, which is 5 Feb.
            assertEquals(at, 42 - lead - days, g.dayNumbers[41]);
        }
        // Lunar days across the 2023 leap month: 27 Feb = 8/2, 21 Mar = 30/2, 22 Mar = 1/2+, 9 Apr = 19/2+.
        CalendarGrid march = new CalendarGrid();
        march.update(2023, 2, 1, true);
        // March 2023 starts on Wednesday, so there are 2 leading cells. Cell 22 is 21 Mar, cell 23
        // is 22 Mar and cell 41 is 40 - 31 = 9 Apr. The leap month keeps month number 2 in
        // lunarMonths.
        int[][] lunar = {{0, 8, 2}, {22, 30, 2}, {23, 1, 2}, {41, 19, 2}};
        for (int[] l : lunar) {
            assertEquals(l[1], march.lunarDays[l[0]]);
            assertEquals(l[2], march.lunarMonths[l[0]]);
        }
        // Across a year: Jan 2024 leads with 25 Dec 2023 = 13/11, 11 Jan = 1/12, ends 4 Feb = 25/12.
        CalendarGrid january = new CalendarGrid();
        january.update(2024, 0, 1, true);
        // January 2024 starts on Monday, so there are 7 leading cells. Cell 0 is 31 - 6 = 25 Dec,
        // cell 17 is 11 Jan and cell 41 is 35 - 31 = 4 Feb.
        lunar = new int[][]{{0, 13, 11}, {17, 1, 12}, {41, 25, 12}};
        for (int[] l : lunar) {
            assertEquals(l[1], january.lunarDays[l[0]]);
            assertEquals(l[2], january.lunarMonths[l[0]]);
        }
    }

    @Test
    public void tappingALeadingOrTrailingCellCrossesTheYear() {
        MonthCalendar a = open(15, 0, 2023);
        // With six leading cells in January 2023, cell 0 is 26 Dec 2022. Tapping it moves the grid
        // to December 2022 as well as selecting the day.
        tap(a, 0);
        assertEquals("12/2022", header(a));
        assertEquals(26, AppSettings.selectedDay);
        assertEquals(11, AppSettings.selectedMonth);
        assertEquals(2022, AppSettings.selectedYear);
        assertEquals(" Thứ Hai, 26/12/2022", text(a, R.id.tvCurrDayOfWeek));

        // Opens December 2023 (month 11 is 0-based).
        a = open(10, 11, 2023);
        tap(a, 35); // 1 Dec 2023 is a Friday: cells 4..34 are December, 35 is 1 Jan 2024
        assertEquals("1/2024", header(a));
        assertEquals(1, AppSettings.selectedDay);
        assertEquals(0, AppSettings.selectedMonth);
        assertEquals(2024, AppSettings.selectedYear);
        assertEquals(" Thứ Hai, 1/1/2024", text(a, R.id.tvCurrDayOfWeek));
    }
}
