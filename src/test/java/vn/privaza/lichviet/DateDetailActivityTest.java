package vn.privaza.lichviet;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.privaza.lichvietlite.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.privaza.lichviet.MonthCalendarTest.dateIntent;
import static vn.privaza.lichviet.MonthCalendarTest.text;

@RunWith(RobolectricTestRunner.class)
public class DateDetailActivityTest {

    /** The 28 mansions follow the weekdays, Giác (no. 1) on Thursday: a Sunday has 4, 11, 18 or 25. */
    private int mansion(DateDetailActivity a) {
        String star = text(a, R.id.star);
        for (int n = 1; n <= 28; n++) {
            // The trailing space keeps "sao thứ 1" from matching "sao thứ 12" through "sao thứ
            // 19".
            if (star.contains("sao thứ " + n + " ")) return n;
        }
        throw new AssertionError(star);
    }

    @Test
    public void dayDetailsOfTetAndTheDaysAround() {
        DateDetailActivity a = Robolectric.buildActivity(DateDetailActivity.class,
                dateIntent(DateDetailActivity.class, 22, 0, 2023)).setup().get();
        assertEquals(" Chủ Nhật, 22/1/2023", text(a, R.id.tvCurrDayOfWeek));
        // The lunar date is printed with two spaces on each side of every dash.
        assertEquals("1  -  1  -  2023", text(a, R.id.tvDateDetailNgayAL));
        assertEquals("Canh Thìn - Giáp Dần - Quý Mão", text(a, R.id.tvDateDetailCanChi));
        // Good hours of a Thìn day: Dần, Thìn, Tỵ, Thân, Dậu, Hợi.
        int[] hourIds = {R.id.text001, R.id.text002, R.id.text003, R.id.text004, R.id.text005, R.id.text006};
        String[] hours = {"Dần: (3h - 5h)", "Thìn: (7h - 9h)", "Tỵ: (9h - 11h)", "Thân: (15h - 17h)",
                "Dậu: (17h - 19h)", "Hợi: (21h - 23h)"};
        for (int i = 0; i < 6; i++) assertEquals(hours[i], text(a, hourIds[i]));
        // A Canh day: joy to the north-west, wealth to the south-west.
        assertEquals("Hỷ Thần: Tây Bắc", text(a, R.id.textxh1));
        assertEquals("Tài Thần: Tây Nam", text(a, R.id.textxh2));
        assertEquals("Giữa: Đại Hàn - Lập Xuân", text(a, R.id.tvTK_giohoangdao));
        // Month Sửu (Tiểu Hàn to Lập Xuân): Kiến on Sửu, so a Thìn day is Trực Bình.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rlTruc).getVisibility());
        assertTrue(text(a, R.id.tvNgayTruc).startsWith("Ngày Trực Bình"));
        // Month 1: Thìn is neither a Hoàng Đạo nor a Hắc Đạo day, so the banner is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.llZodiacDay).getVisibility());
        int star = mansion(a);
        // 22 Jan 2023 is a Sunday, so the number is 4, 11, 18 or 25, all of them 4 mod 7.
        assertTrue(star % 7 == 4);

        a.onClickDateDetailNextDay(null);
        assertEquals(" Thứ Hai, 23/1/2023", text(a, R.id.tvCurrDayOfWeek));
        assertEquals("2  -  1  -  2023", text(a, R.id.tvDateDetailNgayAL));
        assertEquals("Tân Tỵ - Giáp Dần - Quý Mão", text(a, R.id.tvDateDetailCanChi));
        assertTrue(text(a, R.id.tvNgayTruc).startsWith("Ngày Trực Định"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llZodiacDay).getVisibility());
        assertEquals("Ngày Hoàng Đạo", text(a, R.id.tvZodiacDay));
        // A Sunday's number lies in 4..25, so Monday's +1 and Saturday's -1 never wrap around 28
        // or 1.
        assertEquals(star + 1, mansion(a));

        // Two steps back, past 22 Jan to 21 Jan, the day before Tết.
        a.onClickDateDetailPrevDay(null);
        a.onClickDateDetailPrevDay(null);
        assertEquals(" Thứ Bảy, 21/1/2023", text(a, R.id.tvCurrDayOfWeek));
        // Before Tết the lunar date falls in 2022, so the month and year stems change as well as
        // the day's.
        assertEquals("30  -  12  -  2022", text(a, R.id.tvDateDetailNgayAL));
        assertEquals("Kỷ Mão - Quý Sửu - Nhâm Dần", text(a, R.id.tvDateDetailCanChi));
        assertEquals(star - 1, mansion(a));
    }
}
