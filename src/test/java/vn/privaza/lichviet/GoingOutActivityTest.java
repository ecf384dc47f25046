/*
 * Robolectric tests of the going-out screen, each built for one solar date and checked on its
 * dates, the day title and the two-hour slot rows. Each lunar date below is worked through the
 * slot rule given above the second test, which fixes the name each row shows.
 */
package vn.privaza.lichviet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.privaza.lichvietlite.R;

import static org.junit.Assert.assertEquals;
import static vn.privaza.lichviet.MonthCalendarTest.dateIntent;
import static vn.privaza.lichviet.MonthCalendarTest.text;

@RunWith(RobolectricTestRunner.class)
public class GoingOutActivityTest {

    private GoingOutActivity open(int day, int month, int year) {
        // The month is 0-based, as in Calendar.MONTH.
        return Robolectric.buildActivity(GoingOutActivity.class,
                dateIntent(GoingOutActivity.class, day, month, year)).setup().get();
    }

    @Test
    public void goingOutForecastOfTet() {
        GoingOutActivity a = open(22, 0, 2023);
        assertEquals(" Chủ Nhật, 22/1/2023", text(a, R.id.tvSolarDate));
        assertEquals("1  -  1  -  2023", text(a, R.id.tvLunarDate));
        assertEquals("Canh Thìn - Giáp Dần - Quý Mão", text(a, R.id.tvCanChiDate));
        assertEquals("Ngày Đường Phong", text(a, R.id.tvKhongMinhTitle));
        // Lunar 1/1, slot 1: 1 + 1 + 1 - 2 = 1, Đại An; slot 6 gives 6 mod 6 = 0, Tuyệt Hỷ.
        assertEquals("23:00-1:00, 11:00-13:00. Đại An", text(a, R.id.tvHour1));
        assertEquals("9:00-11:00, 21:00-23:00. Tuyệt Hỷ", text(a, R.id.tvHour6));
    }

    /**
     * Slot k (1 = Tý) of lunar day d, month m gets (d + m + k - 2) mod 6: 1 Đại An, 2 Tốc Hỷ,
     * 3 Lưu Miền, 4 Xích Khẩu, 5 Tiểu Các, 0 Tuyệt Hỷ; each row keeps its own hours.
     */
    @Test
    public void slotsCycleWithTheLunarDateAndDaysFollowTheMonthGroup() {
        GoingOutActivity a = open(23, 0, 2023); // lunar 2/1
        assertEquals("Ngày Kim Thổ", text(a, R.id.tvKhongMinhTitle));
        // Slot 1 gives 2 + 1 + 1 - 2 = 2, slot 2 gives 3, and slot 6 gives 7 mod 6 = 1.
        assertEquals("23:00-1:00, 11:00-13:00. Tốc Hỷ", text(a, R.id.tvHour1));
        assertEquals("1:00-3:00, 13:00-15:00. Lưu Miền", text(a, R.id.tvHour2));
        assertEquals("9:00-11:00, 21:00-23:00. Đại An", text(a, R.id.tvHour6));

        a = open(22, 2, 2023); // lunar 1/2 (leap)
        assertEquals("Ngày Thiên Đạo", text(a, R.id.tvKhongMinhTitle));
        // The leap month still counts as month 2: 1 + 2 + 1 - 2 = 2.
        assertEquals("23:00-1:00, 11:00-13:00. Tốc Hỷ", text(a, R.id.tvHour1));

        a = open(20, 3, 2023); // lunar 1/3
        assertEquals("Ngày Chu Tước", text(a, R.id.tvKhongMinhTitle));
        // Slot 1 gives 1 + 3 + 1 - 2 = 3, and slot 5 gives 1 + 3 + 5 - 2 = 7, which is 1 mod 6.
        assertEquals("23:00-1:00, 11:00-13:00. Lưu Miền", text(a, R.id.tvHour1));
        assertEquals("7:00-9:00, 19:00-21:00. Đại An", text(a, R.id.tvHour5));
    }
}
