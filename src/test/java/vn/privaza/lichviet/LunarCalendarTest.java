package vn.privaza.lichviet;

import org.junit.Test;

import vn.privaza.lichviet.core.LunarCalendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Conversion rules, checked against known dates (new moons in UTC+7). */
public class LunarCalendarTest {

    /**
     * solarToLunar answers {day, month, year, leap}. The leap flag is 1 only inside the repeated
     * month.
     */
    @Test
    public void solarAndLunarConvertBothWaysAroundTetAndTheLeapMonth() {
        // Tết Quý Mão = 22 Jan 2023, after a 30-day month 12 of 2022.
        assertArrayEquals(new int[]{30, 12, 2022, 0}, LunarCalendar.solarToLunar(21, 1, 2023));
        assertArrayEquals(new int[]{1, 1, 2023, 0}, LunarCalendar.solarToLunar(22, 1, 2023));
        // 2023 repeats month 2: 2 from 20 Feb, leap 2 from 22 Mar, 3 from 20 Apr.
        assertArrayEquals(new int[]{30, 2, 2023, 0}, LunarCalendar.solarToLunar(21, 3, 2023));
        // The repeated month keeps number 2 and is told apart only by the flag.
        assertArrayEquals(new int[]{1, 2, 2023, 1}, LunarCalendar.solarToLunar(22, 3, 2023));
        // Leap month 2 runs 22 Mar to 19 Apr 2023, so it has 29 days.
        assertArrayEquals(new int[]{29, 2, 2023, 1}, LunarCalendar.solarToLunar(19, 4, 2023));
        assertArrayEquals(new int[]{1, 3, 2023, 0}, LunarCalendar.solarToLunar(20, 4, 2023));
        // Tết Giáp Thìn = 10 Feb 2024; 9 Feb was 30 tháng Chạp.
        assertArrayEquals(new int[]{30, 12, 2023, 0}, LunarCalendar.solarToLunar(9, 2, 2024));
        assertArrayEquals(new int[]{1, 1, 2024, 0}, LunarCalendar.solarToLunar(10, 2, 2024));

        // lunarToSolar answers {day, month, year} with a 1-based month. Passing the leap flag
        // picks the repeated copy.
        assertArrayEquals(new int[]{22, 1, 2023}, LunarCalendar.lunarToSolar(1, 1, 2023, 0));
        assertArrayEquals(new int[]{20, 2, 2023}, LunarCalendar.lunarToSolar(1, 2, 2023, 0));
        assertArrayEquals(new int[]{22, 3, 2023}, LunarCalendar.lunarToSolar(1, 2, 2023, 1));
        assertArrayEquals(new int[]{20, 4, 2023}, LunarCalendar.lunarToSolar(1, 3, 2023, 0));
        assertArrayEquals(new int[]{9, 2, 2024}, LunarCalendar.lunarToSolar(30, 12, 2023, 0));
        assertArrayEquals(new int[]{10, 2, 2024}, LunarCalendar.lunarToSolar(1, 1, 2024, 0));
        // 2023's leap month is the 2nd, not the 3rd.
        assertArrayEquals(new int[]{0, 0, 0}, LunarCalendar.lunarToSolar(1, 3, 2023, 1));

        // The year's months, the leap one named with "+"; Tết moves the year's can-chi.
        String[] months2023 = LunarCalendar.getMonthNames(LunarCalendar.getLunarMonthsOfYear(2023), 0);
        // A leap year lists 13 months. The leap copy comes straight after the month it repeats, so
        // index 2 is "Tháng Hai+" and Chạp moves to index 12.
        assertEquals(13, months2023.length);
        assertEquals("Tháng Hai", months2023[1]);
        assertEquals("Tháng Hai+", months2023[2]);
        assertEquals("Tháng Chạp", months2023[12]);
        assertEquals(12, LunarCalendar.getLunarMonthsOfYear(2024).length);
        // The year's stem and branch change at Tết, not on 1 January: 21 Jan 2023 still belongs to
        // Nhâm Dần.
        assertArrayEquals(new String[]{"Nhâm", "Dần"}, LunarCalendar.getYearStemBranch(21, 1, 2023));
        assertArrayEquals(new String[]{"Quý", "Mão"}, LunarCalendar.getYearStemBranch(22, 1, 2023));
        // 1 Jan 2000 was a Mậu Ngọ day.
        assertArrayEquals(new String[]{"Mậu", "Ngọ"}, LunarCalendar.getDayStemBranch(1, 1, 2000));
    }

    @Test
    public void leapFlagFindsOnlyTheCyclesOwnLeapMonth() {
        // 2024 has no leap month, so there is no leap copy of month 1.
        assertArrayEquals(new int[]{0, 0, 0}, LunarCalendar.lunarToSolar(1, 1, 2024, 1));
        // A leap month 12 (1403, from 13 Jan 1404) and a leap month 11 (2033) convert back.
        assertArrayEquals(new int[]{1, 12, 1403, 1}, LunarCalendar.solarToLunar(13, 1, 1404));
        // Leap month 12 of lunar 1403 starts in solar 1404, so the lunar and solar years differ.
        assertArrayEquals(new int[]{13, 1, 1404}, LunarCalendar.lunarToSolar(1, 12, 1403, 1));
        assertArrayEquals(new int[]{1, 11, 2033, 1}, LunarCalendar.solarToLunar(22, 12, 2033));
        assertArrayEquals(new int[]{22, 12, 2033}, LunarCalendar.lunarToSolar(1, 11, 2033, 1));
    }
}
