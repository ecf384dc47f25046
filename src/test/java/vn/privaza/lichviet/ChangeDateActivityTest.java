/*
 * Robolectric tests of the date-change screen, whose solar and lunar wheel sets must follow each
 * other when either one is moved. Each test starts a fresh screen on 15 Mar 2023 and reads the
 * wheels back as day/month item/year strings. The first test walks across the 2023 leap second
 * month and Tết 2024 before applying. The second uses the today and skip actions.
 */
package vn.privaza.lichviet;

import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichvietlite.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.privaza.lichviet.MonthCalendarTest.dateIntent;
import static vn.privaza.lichviet.MonthCalendarTest.text;

@RunWith(RobolectricTestRunner.class)
public class ChangeDateActivityTest {
    private ChangeDateActivity a;

    @Before
    public void reset() {
        // The flag is static and set by doChangingDate, so it is cleared before each test to keep
        // one test's apply from showing in the next.
        AppSettings.selectedDatePending = false;
        // dateIntent takes a 0-based month, so 2 is March.
        a = Robolectric.buildActivity(ChangeDateActivity.class,
                dateIntent(ChangeDateActivity.class, 15, 2, 2023)).setup().get();
    }

    private WheelView wheel(int id) {
        return a.findViewById(id);
    }

    /** A user's drag: touch down, the wheel moves to the item, touch up. */
    private void scroll(int id, int item) {
        WheelView w = wheel(id);
        w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        w.setCurrentItem(item);
        w.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** day/month item/year of a side's three wheels. */
    private String side(int day, int month, int year) {
        // Day and year items start at 1 and 1900, hence the offsets. The month item is left raw,
        // so solar January reads 0, and a lunar year's items count any leap month, as 2023's 13
        // months do.
        return (wheel(day).getCurrentItem() + 1) + "/" + wheel(month).getCurrentItem() + "/"
                + (wheel(year).getCurrentItem() + 1900);
    }

    private String solar() {
        return side(R.id.wheel_solar_day, R.id.wheel_solar_month, R.id.wheel_solar_year);
    }

    private String lunar() {
        return side(R.id.wheel_lunar_day, R.id.wheel_lunar_month, R.id.wheel_lunar_year);
    }

    private String lunarMonthName() throws Exception {
        // The label text is reachable only through WheelView's private adapter field, read here by
        // reflection; if that field is renamed in the wheel library, getDeclaredField throws.
        Field f = WheelView.class.getDeclaredField("adapter");
        f.setAccessible(true);
        WheelView w = wheel(R.id.wheel_lunar_month);
        return ((TextView) ((WheelViewAdapter) f.get(w)).getItem(w.getCurrentItem(), null, null)).getText().toString();
    }

    @Test
    public void wheelsStayInStepAcrossTheLeapMonthAndTetThenApply() throws Exception {
        // 15 Mar 2023 is lunar 24/2/2023, month 2 being item 1 of 2023's 13 months.
        assertEquals("15/2/2023", solar());
        assertEquals("24/1/2023", lunar());
        assertEquals("Tháng Hai", lunarMonthName());
        assertEquals(" Thứ Tư, 15/3/2023", text(a, R.id.tvCurrDayOfWeek));

        // Item 21 is day 22, since day items start at 1.
        scroll(R.id.wheel_solar_day, 21); // 22 Mar 2023 = 1st of the leap 2nd month
        assertEquals("1/2/2023", lunar());
        assertEquals("Tháng Hai+", lunarMonthName());
        assertEquals(" Thứ Tư, 22/3/2023", text(a, R.id.tvCurrDayOfWeek));

        scroll(R.id.wheel_lunar_month, 3); // 1/3/2023 = 20 Apr 2023
        assertEquals("20/3/2023", solar());
        // Year item 124 is 1900 + 124 = 2024; the day and month wheels are not touched here.
        scroll(R.id.wheel_lunar_year, 124); // 1/4/2024 (item 3 of 2024) = 8 May 2024
        assertEquals("8/4/2024", solar());
        scroll(R.id.wheel_lunar_month, 0); // Tết 2024 = 10 Feb 2024
        assertEquals("10/1/2024", solar());
        assertEquals(" Thứ Bảy, 10/2/2024", text(a, R.id.tvCurrDayOfWeek));

        // Item 8 is day 9; one day back from Tết crosses into the last month of lunar 2023.
        scroll(R.id.wheel_solar_day, 8); // 9 Feb 2024 = 30/12/2023, item 12 of 2023's months
        assertEquals("30/12/2023", lunar());
        assertEquals("Tháng Chạp", lunarMonthName());

        // selectedMonth 1 below is 0-based, so the stored date is 9 Feb 2024; applying also
        // finishes the screen.
        a.doChangingDate(null);
        assertTrue(AppSettings.selectedDatePending);
        assertEquals(9, AppSettings.selectedDay);
        assertEquals(1, AppSettings.selectedMonth);
        assertEquals(2024, AppSettings.selectedYear);
        assertTrue(a.isFinishing());
    }

    @Test
    public void todayMovesBothSidesAndSkipLeavesTheDate() {
        a.returnToday(null);
        Calendar now = Calendar.getInstance();
        // The month is compared raw, because side() leaves the month item 0-based, while the
        // weekday label on the next line shows it 1-based.
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + "/" + now.get(Calendar.MONTH) + "/" + now.get(Calendar.YEAR), solar());
        assertEquals(" " + vn.privaza.lichviet.config.LichUtils.getWeekdayOf(now) + ", " + now.get(Calendar.DAY_OF_MONTH)
                + "/" + (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR), text(a, R.id.tvCurrDayOfWeek));
        a.doSkipChanging(null);
        assertFalse(AppSettings.selectedDatePending);
        assertTrue(a.isFinishing());
    }
}
