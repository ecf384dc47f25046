/*
 * Converts between Gregorian dates and the Vietnamese lunar calendar and derives the traditional
 * day labels built on it. Every conversion goes through Julian day numbers: getJulianDay and
 * fromJulianDay map solar dates, getNewMoonDay and getSunLongitudeAt give local new-moon days and
 * sun positions, and solarToLunar and lunarToSolar count lunations from the month-11 start found
 * by getWinterSolsticeMoon, using getLeapMonthIndex to place a leap month. The stem, branch,
 * direction, good-hour and duty-day methods index fixed name tables with Julian day numbers or
 * lunar results, and the month-list helpers sample many days through solarToLunar. All lunar
 * results read the shared mutable timeZone field, so changing it shifts every later conversion.
 */
package vn.privaza.lichviet.core;

import java.util.Vector;
import vn.privaza.lichviet.config.FestivalData;
import vn.privaza.lichviet.model.DayEvent;

public class LunarCalendar {

    /**
     * Hours added to UT when new-moon instants and sun positions are turned into local day
     * numbers; lunar conversions read it at call time, so changing it moves month boundaries for
     * later calls.
     */
    public static double timeZone = 7; // time zone offset in hours

    /**
     * Branch names starting at Dần, so lunar month 1 maps to index 0 in getMonthStemBranch;
     * getDayStemBranch indexes this order with (JDN + 11) % 12, the same remainder getGoodHourRow
     * switches on.
     */
    private static String[] branchOrderFromYin = new String[]{
        "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi", "Thân", "Dậu", "Tuất", "Hợi", "Tý", "Sửu"
    };

    /**
     * Ten stems indexed by modulo-10 formulas: day stems use (JDN + 9) % 10, year stems (lunar
     * year + 6) % 10.
     */
    private static String[] heavenlyStems = new String[]{
        "Giáp", "Ất", "Bính", "Đinh", "Mậu", "Kỷ", "Canh", "Tân", "Nhâm", "Quý"
    };

    /**
     * Branch names starting at Tý; used for year branches and as the source list rotated by
     * getRotatedBranchNames.
     */
    private static String[] branchNames = new String[]{
        "Tý", "Sửu", "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi", "Thân", "Dậu", "Tuất", "Hợi"
    };


    public final static String[] hourRanges = {
        "Tý: (23h - 1h)", "Sửu: (1h - 3h)", "Dần: (3h - 5h)",
        "Mão: (5h - 7h)", "Thìn: (7h - 9h)", "Tỵ: (9h - 11h)",
        "Ngọ: (11h - 13h)", "Mùi: (13h - 15h)", "Thân: (15h - 17h)",
        "Dậu: (17h - 19h)", "Tuất: (19h - 21h)", "Hợi: (21h - 23h)"
    };

    public final static String[] zodiacNames = {"Tý", "Sửu", "Dần", "Mão", "Thìn", "Tỵ", "Ngọ", "Mùi", "Thân", "Dậu", "Tuất", "Hợi"};

    /**
     * Returns 1 when group occurs as a substring of the month's first list, -1 when it occurs in
     * the second, and 0 otherwise; months six apart share lists and a month outside 1-12 gives 0.
     * Matching is by indexOf, so an empty group returns 1 for any month from 1 to 12.
     */
    public static int getFortuneSign(String group, int month) {
        switch (month) {
            // Arrow cases do not fall through, so a group found in neither list of its month
            // leaves the switch and returns 0.
            case 1, 7 -> {
                if ("Tý – Sửu – Tỵ – Mùi".indexOf(group) >= 0) {
                    return 1;
                }
                if ("Ngọ – Mão – Hợi – Dậu".indexOf(group) >= 0) {
                    return -1;
                }
            }
            case 2, 8 -> {
                if ("Dần – Mão – Mùi – Dậu".indexOf(group) >= 0) {
                    return 1;
                }
                if ("Thân – Tỵ – Hợi – Sửu".indexOf(group) >= 0) {
                    return -1;
                }
            }
            case 3, 9 -> {
                if ("Thìn – Tỵ – Dậu – Hợi".indexOf(group) >= 0) {
                    return 1;
                }
                if ("Tuất – Mùi – Mão – Sửu".indexOf(group) >= 0) {
                    return -1;
                }
            }
            case 4, 10 -> {
                if ("Ngọ – Mùi – Hợi – Sửu".indexOf(group) >= 0) {
                    return 1;
                }
                if ("Tý – Dậu – Mão – Tỵ".indexOf(group) >= 0) {
                    return -1;
                }
            }
            case 5, 11 -> {
                if ("Thân – Dậu – Sửu – Mão".indexOf(group) >= 0) {
                    return 1;
                }
                if ("Dần – Hợi – Mùi – Tỵ".indexOf(group) >= 0) {
                    return -1;
                }
            }
            case 6, 12 -> {
                if ("Tuất – Hợi – Mão – Tỵ".indexOf(group) >= 0) {
                    return 1;
                }
                if ("Thìn – Sửu – Mùi – Dậu".indexOf(group) >= 0) {
                    return -1;
                }
            }
        }
        return 0;
    }

    /**
     * Six rows of twelve flags; getGoodHourRow picks the row from the day and isGoodHour reads one
     * column, where 1 means the hour counts as good.
     */
    private final static byte[][] goodHourTable = new byte[][]{
        {1, 1, 0, 0, 1, 1, 0, 1, 0, 0, 1, 0},
        {1, 0, 1, 1, 0, 0, 1, 1, 0, 1, 0, 0},
        {0, 0, 1, 0, 1, 1, 0, 0, 1, 1, 0, 1},
        {0, 1, 0, 0, 1, 0, 1, 1, 0, 0, 1, 1},
        {1, 1, 0, 1, 0, 0, 1, 0, 1, 1, 0, 0},
        {0, 0, 1, 1, 0, 1, 0, 0, 1, 0, 1, 1}
    };

    /**
     * hourIndex selects column 0-11 of the row picked for the day.
     */
    public static boolean isGoodHour(int day, int month, int year, int hourIndex) {
        // hourIndex is not range-checked, so a value outside 0-11 throws
        // ArrayIndexOutOfBoundsException.
        byte rowIndex = getGoodHourRow(day, month, year);
        return goodHourTable[rowIndex][hourIndex] == 1;
    }

    /**
     * (JDN + 11) % 12 is the same branch index getDayStemBranch uses, and branches six apart share
     * a row.
     */
    private static byte getGoodHourRow(int day, int month, int year) {
        // Example: 1 Jan 2024 has Julian day 2460311, giving (2460311 + 11) % 12 = 10, which falls
        // in the 4/10 pair and selects row 4.
        int dayBranch = (getJulianDay(day, month, year) + 11) % 12;
        switch (dayBranch) {
            case 0:
            case 6:
                return 0;
            case 1:
            case 7:
                return 1;
            case 2:
            case 8:
                return 2;
            case 3:
            case 9:
                return 3;
            case 4:
            case 10:
                return 4;
            case 5:
            case 11:
                return 5;
            default:
                return -1;
        }
    }

    /**
     * Gregorian date to Julian day number with integer division: a is 1 for January and February,
     * which are counted as months 11 and 12 of the previous year so a leap day ends the counted
     * year. Example: 1 Jan 2024 gives a = 1, y = 6823 and 1 + 306 + 2490395 + 1705 - 68 + 17 -
     * 32045 = 2460311.
     */
    public static int getJulianDay(int day, int month, int year) {
        int a = (14 - month) / 12;
        int y = year + 4800 - a;
        int jdn = day + (153 * (month + 12 * a - 3) + 2) / 5 + 365 * y + y / 4;
        jdn = jdn - y / 100 + y / 400 - 32045;
        // Results below 2299161 are recomputed without the century terms - y / 100 + y / 400,
        // using the Julian-calendar form of the same count.
        if (jdn < 2299161) {
            jdn = day + (153 * (month + 12 * a - 3) + 2) / 5 + 365 * y + y / 4 - 32083;
        }
        return jdn;
    }

    /**
     * Inverse of getJulianDay, returning {day, month, year}: above 2299160 it first removes whole
     * 146097-day cycles through b, otherwise b stays 0, then 1461-day cycles through f. m counts
     * months from March, so m of 10 or 11 becomes January or February and adds one to the year.
     * Example: 2460311 gives b = 68, c = 8706, f = 23, e = 306, m = 10, hence 1/1/2024.
     */
    public static int[] fromJulianDay(int jdn) {
        int a, b, c, f, e, m, day, month, year;
        if (jdn > 2299160) {
            a = jdn + 32044;
            b = (4 * a + 3) / 146097;
            c = a - 146097 * b / 4;
        } else {
            b = 0;
            c = jdn + 32082;
        }
        f = (4 * c + 3) / 1461;
        e = c - 1461 * f / 4;
        m = (5 * e + 2) / 153;
        day = e - (153 * m + 2) / 5 + 1;
        month = m + 3 - 12 * (m / 10);
        year = b * 100 + f - 4800 + m / 10;
        return new int[]{day, month, year};
    }

    /**
     * Index is (JDN + 9) % 10, the day-stem index of getDayStemBranch, so days whose stems are
     * five apart share a direction; 1 Jan 2024 gives index 0.
     */
    public static String getDirection(int day, int month, int year) {
        int julianDay = getJulianDay(day, month, year) + 9;
        int index = (julianDay % 10);
        switch (index) {
            case 0, 5:
                return "Hỷ Thần: Đông Bắc";
            case 1, 6:
                return "Hỷ Thần: Tây Bắc";
            case 2, 7:
                return "Hỷ Thần: Tây Nam";
            case 3, 8:
                return "Hỷ Thần: Chính Nam";
            case 4, 9:
                return "Hỷ Thần: Đông Nam";
            default:
                return null;
        }
    }

    /**
     * Floors rather than truncates, so negative values round down; sunLongitude relies on this to
     * wrap negative longitudes into 0-360.
     */
    private static int DoubleToInt(double x) {
        return (int) Math.floor(x);
    }

    /**
     * Same stem index as getDirection but grouped differently: indices 0-1, 2-3 and 6-7 share a
     * direction while 4, 5, 8 and 9 each have their own.
     */
    public static String getWealthDirection(int day, int month, int year) {
        int index = (getJulianDay(day, month, year) + 9) % 10;
        switch (index) {
            case 0, 1:
                return "Tài Thần: Đông Nam";
            case 2, 3:
                return "Tài Thần: Đông";
            case 4:
                return "Tài Thần: Bắc";
            case 5:
                return "Tài Thần: Nam";
            case 6, 7:
                return "Tài Thần: Tây Nam";
            case 8:
                return "Tài Thần: Tây";
            case 9:
                return "Tài Thần: Tây Bắc";
            default:
                return null;
        }
    }

    /**
     * Indexes by the lunar year lunar[2], so a solar date before the lunar new year gets the
     * previous year's names. Example: lunar year 2024 gives stem (2024 + 6) % 10 = 0, Giáp, and
     * branch (2024 + 8) % 12 = 4, Thìn.
     */
    public static String[] getYearStemBranch(int dayOfMonth, int month, int year) {
        int[] lunar = LunarCalendar.solarToLunar(dayOfMonth, month, year);
        return new String[]{
            heavenlyStems[(lunar[2] + 6) % 10],
            branchNames[(lunar[2] + 8) % 12]
        };
    }

    /**
     * Returns a fractional Julian day for the new moon with lunation number k: Jd1 is the mean
     * time, growing about 29.53 days per step of k, C1 sums sine corrections built from the angles
     * M, Mpr and F, and deltat is subtracted, using a longer polynomial when T is below -11; dr
     * converts degrees to radians.
     */
    private static double getNewMoonJd(int k) {
        double T, T2, T3, dr, Jd1, M, Mpr, F, C1, deltat, JdNew;
        T = k / 1236.85;
        T2 = T * T;
        T3 = T2 * T;
        dr = Math.PI / 180;
        Jd1 = 2415020.75933 + 29.53058868 * k + 0.0001178 * T2 - 0.000000155 * T3;
        Jd1 = Jd1 + 0.00033 * Math.sin((166.56 + 132.87 * T - 0.009173 * T2) * dr);
        M = 359.2242 + 29.10535608 * k - 0.0000333 * T2 - 0.00000347 * T3;
        Mpr = 306.0253 + 385.81691806 * k + 0.0107306 * T2 + 0.00001236 * T3;
        F = 21.2964 + 390.67050646 * k - 0.0016528 * T2 - 0.00000239 * T3;
        C1 = (0.1734 - 0.000393 * T) * Math.sin(M * dr) + 0.0021 * Math.sin(2 * dr * M);
        C1 = C1 - 0.4068 * Math.sin(Mpr * dr) + 0.0161 * Math.sin(dr * 2 * Mpr);
        C1 = C1 - 0.0004 * Math.sin(dr * 3 * Mpr);
        C1 = C1 + 0.0104 * Math.sin(dr * 2 * F) - 0.0051 * Math.sin(dr * (M + Mpr));
        C1 = C1 - 0.0074 * Math.sin(dr * (M - Mpr)) + 0.0004 * Math.sin(dr * (2 * F + M));
        C1 = C1 - 0.0004 * Math.sin(dr * (2 * F - M)) - 0.0006 * Math.sin(dr * (2 * F + Mpr));
        C1 = C1 + 0.0010 * Math.sin(dr * (2 * F - Mpr)) + 0.0005 * Math.sin(dr * (2 * Mpr + M));
        if (T < -11) {
            deltat = 0.001 + 0.000839 * T + 0.0002261 * T2 - 0.00000845 * T3 - 0.000000081 * T * T3;
        } else {
            deltat = -0.000278 + 0.000265 * T + 0.000262 * T2;
        }
        JdNew = Jd1 + C1 - deltat;
        return JdNew;
    }

    /**
     * Day stem from (JDN + 9) % 10 and branch from (JDN + 11) % 12 in the Dần-first table; JDN
     * 2460311 (1 Jan 2024) gives indices 0 and 10, Giáp Tý. The branch returned here is what
     * getDutyDayText expects in dayCanChi[1].
     */
    public static String[] getDayStemBranch(int dayOfMonth, int month, int year) {
        int jd = LunarCalendar.getJulianDay(dayOfMonth, month, year);
        return new String[]{
            heavenlyStems[(jd + 9) % 10],
            branchOrderFromYin[(jd + 11) % 12]
        };
    }

    /**
     * Alias of sunLongitude; the argument is a fractional Julian day, not a local day number.
     */
    private static double getSunLongitude(double jdn) {
        return sunLongitude(jdn);
    }

    private static double sunLongitude(double jdn) {
        //Time in Julian centuries from 2000-01-01 12:00:00 GMT
        double T = (jdn - 2451545.0) / 36525;
        double T2 = T * T;
        double dr = Math.PI / 180; // degree to radian
        double M = 357.52910 + 35999.05030 * T - 0.0001559 * T2 - 0.00000048 * T * T2; // mean anomaly,degree
        double L0 = 280.46645 + 36000.76983 * T + 0.0003032 * T2; // mean longitude, degree
        double C = (1.914600 - 0.004817 * T - 0.000014 * T2) * Math.sin(dr * M) + (0.019993 - 0.000101 * T) * Math.sin(dr * 2 * M) + 0.000290 * Math.sin(dr * 3 * M);
        double L = L0 + C; // true longitude, degree
        // Wraps into [0, 360) with floor division, e.g. 365 becomes 5 and -10 becomes 350.
        return L - 360 * (DoubleToInt(L / 360));
    }

    /**
     * Stem index mixes lunar year and month as (year * 12 + month + 3) % 10 and the branch starts
     * at Dần for month 1; lunar month 1 of 2024 gives 24292 % 10 = 2, Bính Dần. lunar[3] is not
     * read, so a leap copy gets the same names as its month.
     */
    public static String[] getMonthStemBranch(int dayOfMonth, int month, int year) {
        int[] lunar = solarToLunar(dayOfMonth, month, year);
        return new String[]{
            heavenlyStems[(lunar[2] * 12 + lunar[1] + 3) % 10],
            branchOrderFromYin[lunar[1] - 1]
        };
    }

    /**
     * Returns the solar {day, month, year} for a lunar date, or {0, 0, 0} when leapFlag is nonzero
     * but that month has no leap copy in that year. It counts new moons from the month-11 start of
     * the range holding month: the previous year's month 11 for months 1-10, the same year's for
     * 11 and 12. day is added to the month's first day without checking the month's length.
     */
    public static int[] lunarToSolar(int day, int month, int year, int leapFlag) {

        int monthStart = getWinterSolsticeMoon(month >= 11 ? year : year - 1, timeZone);
        int nextMonthStart = getWinterSolsticeMoon(month >= 11 ? year + 1 : year, timeZone);

        // Nearest lunation number to monthStart, rounded by adding 0.5 before flooring; months are
        // counted forward from it.
        int k = DoubleToInt((monthStart - 2415021.076998695) / 29.530588853 + 0.5);
        // Offset of month from month 11: 11 gives 0, 12 gives 1, 1 gives 2 and 10 gives 11.
        int targetMonth = month - 11;
        if (targetMonth < 0) {
            targetMonth += 12;
        }

        // More than 365 days between consecutive month-11 starts means thirteen lunations, one of
        // them a leap month.
        if (nextMonthStart - monthStart > 365) {
            int leapIndex = getLeapMonthIndex(monthStart, timeZone);
            // leapIndex is an offset from month 11 and the leap copy repeats the month before it,
            // so offset minus 2 gives that month's number with 0 wrapped to 12: offset 3 is the
            // leap copy of month 1, offset 2 of month 12.
            int leapMonth = leapIndex - 2 <= 0 ? leapIndex - 2 + 12 : leapIndex - 2;

            if (leapFlag != 0 && month != leapMonth) {
                return new int[]{0, 0, 0};
            }
            // The leap copy and every month at or after the leap offset sit one lunation later
            // than their plain count.
            if (leapFlag != 0 || targetMonth >= leapIndex) {
                targetMonth++;
            }
        } else if (leapFlag != 0) {
            // A year without a leap month has no leap copy of any month.
            return new int[]{0, 0, 0};
        }

        // Local day number of the target month's first day; lunar day 1 maps to that day itself.
        int referenceDate = getNewMoonDay(k + targetMonth, timeZone);
        int solarJulianDay = referenceDate + day - 1;
        int[] solarDate = fromJulianDay(solarJulianDay);
        return new int[]{solarDate[0], solarDate[1], solarDate[2]};
    }

    /**
     * Returns {day, month, year, leap} with leap 1 only for a leap copy. It finds the local new
     * moon starting the date's month, then counts whole months since the month-11 start that
     * precedes it.
     */
    public static int[] solarToLunar(int day, int month, int year) {

        int jd, k, newMoonDay, nextNewMoonDay, lunarMonth, lunarYear, lunarDay, leap;
        jd = getJulianDay(day, month, year);
        // Lunation index at or before jd; the k + 1 new moon is used unless it falls after the
        // date.
        k = (int) Math.floor((jd - 2415021.076998695) / 29.530588853);
        newMoonDay = getNewMoonDay(k + 1, timeZone);
        if (newMoonDay > jd) {
            newMoonDay = getNewMoonDay(k, timeZone);
        }
        // If this year's month-11 start is not before the month start, the range begins at the
        // previous year's month 11; otherwise it begins at this year's and year is advanced so
        // winterSolsticeMoon becomes the range end.
        int winterSolsticeMoon = getWinterSolsticeMoon(year, timeZone);
        int startMoon;
        if (winterSolsticeMoon >= newMoonDay) {
            startMoon = getWinterSolsticeMoon(year - 1, timeZone);
        } else {
            startMoon = winterSolsticeMoon;
            year++;
            winterSolsticeMoon = getWinterSolsticeMoon(year, timeZone);
        }
        lunarDay = jd - newMoonDay + 1;
        // Months since startMoon; integer division by 29 keeps even the thirteenth month at 12,
        // because 12 lunations of about 29.53 days are about 354 days and 354 / 29 = 12.
        int d = DoubleToInt((newMoonDay - startMoon) / 29);
        lunarMonth = d + 11;
        leap = 0;
        // In a thirteen-month range, months from the leap offset on are numbered one lower, and
        // the month exactly at that offset is flagged as the leap copy.
        if (winterSolsticeMoon - startMoon > 365) {
            int leapMonth = getLeapMonthIndex(startMoon, timeZone);
            if (d >= leapMonth) {
                lunarMonth = d + 10;
                if (d == leapMonth) {
                    leap = 1;
                }
            }
        }
        if (lunarMonth > 12) {
            lunarMonth = lunarMonth - 12;
        }
        // Months 11 and 12 near the range start belong to the earlier lunar year; for a date after
        // year's month-11 start, year was advanced above, so d = 1 gives month 12 of the original
        // year.
        if (lunarMonth >= 11 && d < 4) {
            lunarYear = year - 1;
        } else {
            lunarYear = year;
        }
        return new int[]{lunarDay, lunarMonth, lunarYear, leap};
    }

    /**
     * Returns the lunar day numbers of solar days in a 101-day scan that fall in the given lunar
     * month, year and leap flag. The scan starts at solar 1/month/year, using the lunar numbers as
     * a solar starting point.
     */
    public static int[] getDaysOfLunarMonth(int month, int year, int leap) {
        int jd, solarDay, solarMonth, solarYear, i;
        jd = getJulianDay(1, month, year);
        Vector<Integer> a = new Vector<>();
        for (i = 0; i <= 100; i++) {
            int[] result = fromJulianDay(jd + i);
            solarDay = result[0];
            solarMonth = result[1];
            solarYear = result[2];
            int[] lunar = solarToLunar(solarDay, solarMonth, solarYear);

            // Each solar day maps to one lunar date, so matching days are added once and in
            // ascending order.
            if (lunar[1] == month && lunar[2] == year && lunar[3] == leap) {
                a.add(lunar[0]);
            }
        }
        int[] lunarDays = new int[a.size()];
        for (i = 0; i < a.size(); i++) {
            lunarDays[i] = a.elementAt(i);
        }
        return lunarDays;
    }

    /**
     * Returns the offset from startMoon of the first month whose start and next start lie in the
     * same 30° segment of sun longitude, comparing new moons k + i - 1 and k + i and returning i -
     * 1 on the first repeat. Offsets start at 1 because i begins at 2, and the cap makes 13 the
     * largest result.
     */
    private static int getLeapMonthIndex(int startMoon, double tz) {
        int k = (int) Math.floor((startMoon - 2415021.076998695) / 29.530588853 + 0.5);
        int prevSunLongitude = (int) Math.floor(getSunLongitudeAt(getNewMoonDay(k + 1, tz), tz) / 30);
        for (int i = 2;; i++) {
            int currentSunLongitude = (int) Math.floor(getSunLongitudeAt(getNewMoonDay(k + i, tz), tz) / 30);
            if (currentSunLongitude == prevSunLongitude || i >= 14) {
                return i - 1;
            }
            prevSunLongitude = currentSunLongitude;
        }
    }

    private static int getWinterSolsticeMoon(int startYear, double tz) {
        // Starts from the lunation at 31 December of startYear and steps back one lunation when
        // that new moon's day already has the sun at 270° or more (segment 9 of 30°); solarToLunar
        // numbers the month starting there as month 11.
        int firstDay = getJulianDay(31, 12, startYear);
        int k = (int) Math.floor((firstDay - 2415021.076998695) / 29.530588853);
        int newmoonday = getNewMoonDay(k, tz);
        if ((int) Math.floor(getSunLongitudeAt(newmoonday, tz) / 30) >= 9) {
            newmoonday = getNewMoonDay(k - 1, tz);
        }
        return newmoonday;
    }

    private static int getNewMoonDay(int k, double tz) {
        // Adds 0.5 because Julian days begin at noon and tz / 24 to move to local time, then
        // floors to the local day number; with timeZone 7 the shift is about 0.29 day.
        int jd = (int) Math.floor(getNewMoonJd(k) + 0.5 + tz / 24);
        return jd;
    }

    private static double getSunLongitudeAt(int jd, double tz) {
        // Day number jd begins at jd - 0.5 UT; subtracting tz / 24 moves that to local midnight,
        // so the longitude is the sun's at the start of the local day.
        double longitude = getSunLongitude((double) (jd) - 0.5 - tz / 24);
        return longitude;
    }

    /**
     * Returns {lunar festival line, headline}, each empty when nothing matches, and uses only the
     * first match in each list. A lunar festival on days 1-3 of month 1 goes to the second slot;
     * any other goes to the first slot with its lunar date appended. A matching solar festival
     * then overwrites the second slot.
     */
    public static String[] getLunarDateText(int day, int month, int year) {
        String[] result = {"", ""};
        int[] dayLunar = LunarCalendar.solarToLunar(day, month, year);
        int lunarDay = dayLunar[0];
        int lunarMonth = dayLunar[1];
        int k;

        DayEvent[] lunarFestivals = FestivalData.lunarFestivals;
        k = lunarFestivals.length;
        for (int i = 0; i < k; i++) {
            DayEvent lunarFestival = lunarFestivals[i];
            if (lunarFestival.getDay() == lunarDay && lunarFestival.getMonth() == lunarMonth) {
                if ((dayLunar[0] == 1 || dayLunar[0] == 2 || dayLunar[0] == 3) && dayLunar[1] == 1) {
                    result[1] = lunarFestival.getTitle();
                } else {
                    result[0] = lunarFestival.getTitle().trim() + " - " + lunarDay + "/" + lunarMonth + " Â.L.";
                }
                break;
            }
        }

        DayEvent[] solarFestivals = FestivalData.solarFestivals;
        for (DayEvent sf : solarFestivals) {
            if (sf.getDay() == day && sf.getMonth() == month) {
                result[1] = sf.getTitle();
                break;
            }
        }

        return result;
    }

    /**
     * Copies the twelve Tý-first names starting at startIndex and wrapping, so 3 gives Mão through
     * Dần; a negative startIndex leaves all twelve entries null.
     */
    private String[] getRotatedBranchNames(int startIndex) {
        int length = branchNames.length;
        String[] rotated = new String[length];
        if (startIndex >= 0) {
            for (int i = 0; i < length; i++) {
                rotated[i] = branchNames[(startIndex + i) % branchNames.length];
            }
        }
        return rotated;
    }

    private String[] getDutyBranchOrder(int day, int month, int year) {
        // Uses the sun's 15° segment at 10:10 on the date, so the day's Trực follows the segment
        // at that time of day.
        int term = getSolarTermIndex(day, month, year, 10, 10);
        int startIndex = -1;

        // Each pair of segments covers 30°, 24 with 1 around 0° and then 2-3, 4-5 and so on, and
        // each pair moves the start branch one step; values 1-24 all have a case, so any result of
        // getSolarTermIndex sets startIndex.
        switch (term) {
            case 1:
            case 24:
                startIndex = 3; // Mão
                break;
            case 2:
            case 3:
                startIndex = 4; // Thìn
                break;
            case 4:
            case 5:
                startIndex = 5; // Tỵ
                break;
            case 6:
            case 7:
                startIndex = 6; // Ngọ
                break;
            case 8:
            case 9:
                startIndex = 7; // Mùi
                break;
            case 10:
            case 11:
                startIndex = 8; // Thân
                break;
            case 12:
            case 13:
                startIndex = 9; // Dậu
                break;
            case 14:
            case 15:
                startIndex = 10; // Tuất
                break;
            case 16:
            case 17:
                startIndex = 11; // Hợi
                break;
            case 18:
            case 19:
                startIndex = 0; // Tý
                break;
            case 20:
            case 21:
                startIndex = 1; // Sửu
                break;
            case 22:
            case 23:
                startIndex = 2; // Dần
                break;
        }

        return getRotatedBranchNames(startIndex);
    }

    /**
     * Local date and time to fractional Julian day: - 0.5 gives the day's start, then hour is
     * shifted by a fixed 7 hours, independent of timeZone. Example: 10:10 adds (10 - 7) / 24 + 10
     * / 1440, about 0.132 day.
     */
    public double toJulianDateTime(int day, int month, int year, int hour, int minute) {
        return (double) getJulianDay(day, month, year) - 0.5 + (double) (hour - 7) / 24 + (double) minute / 1440;
    }

    /**
     * dayCanChi[1] must be the day's branch name, and its position in the rotated list picks one
     * of the 12 Trực texts. A name that is not found leaves position 0, Trực Kiến.
     */
    public String[] getDutyDayText(int day, int month, int year, String[] dayCanChi) {
        String[] dutyBranches = getDutyBranchOrder(day, month, year);
        int dutyIndex = 0;

        // The rotated list holds the same names as branchOrderFromYin, so a branch from
        // getDayStemBranch finds its place; null entries never match because equalsIgnoreCase
        // returns false for null.
        for (int i = 0; i < dutyBranches.length; i++) {
            if (dayCanChi[1].equalsIgnoreCase(dutyBranches[i])) {
                dutyIndex = i;
                break;
            }
        }

        // dutyIndex stays within 0-11 because the rotated list has twelve entries.
        switch (dutyIndex) {
            case 0:
                return new String[]{
                    "Ngày <font color=\"#fdfe33\">Trực Kiến</font>: là ngày bình thường.",
                    "Rất tốt cho các việc như: khai trương, nhậm chức, cưới hỏi, trồng cây, đền ơn đáp nghĩa. Xấu cho các việc động thổ, chôn cất, đào giếng, lợp nhà."
                };
            case 1:
                return new String[]{
                    "Ngày <font color=\"#fdfe33\">Trực Trừ</font>: là ngày bình thường. ",
                    "Nên tiến hành các công việc như: trừ phục, dâng sao giải hạn, tỉa chân nhang, thay bát hương… Bên cạnh đó cũng không nên làm các việc như chi xuất tiền lớn, ký hợp đồng, khai trương, cưới hỏi."
                };
            case 2:
                return new String[]{
                    "Ngày <font color=\"#fdfe33\">Trực Mãn</font>: là ngày tốt.",
                    "Nên làm những việc như cúng lễ, xuất hành, sửa kho. Xấu cho việc chôn cất, kiện tụng, nhậm chức."
                };
            case 3:
                return new String[]{
                    "Ngày <font color=\"#fdfe33\">Trực Bình</font>: là ngày tốt.",
                    "Mọi việc đều tốt. Tốt nhất cho các việc di dời bếp, giao thương, mua bán."
                };
            case 4:
                return new String[]{
                    "Ngày <font color=\"#fdfe33\">Trực Định</font>: là ngày tốt.",
                    "Hầu hết các việc đều tốt. Tốt nhất cho buôn bán, giao thương, làm chuồng gia súc. Tránh các việc như thưa kiện, xuất hành đi xa."
                };
            case 5:
                return new String[]{
                    "Ngày <font color=\"#fdfe33\">Trực Chấp</font>: là ngày bình thường.",
                    "Tốt cho các việc tu sửa, tuyển dụng, thuê mướn người làm. Không nên xuất nhập kho, truy xuất tiền nong, an sàng."
                };
            case 6:
                return new String[]{
                    "Ngày <font color=\"#fdfe33\">Trực Phá</font>: là ngày xấu.",
                    "Các việc nên làm như đi xa, khám bệnh, phá bỏ công trình, dỡ nhà ở cũ. Xấu cho những việc như mở hàng, cưới hỏi, hội họp."
                };
            case 7:
                return new String[]{
                    "Ngày <font color=\"#fdfe33\">Trực Nguy</font>: là ngày xấu.",
                    "Nên lễ bái, cầu tự, tụng kinh. Không nên làm ăn kinh doanh buôn bán, động thổ, khai trương, cưới xin, thăm hỏi."
                };
            case 8:
                return new String[]{
                    "Ngày <font color=\"#fdfe33\">Trực Thành</font>: là ngày tốt.",
                    "Nên làm các việc như nhập học, cưới hỏi, khai trương, dọn về nhà mới. Tránh các việc kiện tụng, cãi vã, tranh chấp."
                };
            case 9:
                return new String[]{
                    "Ngày <font color=\"#fdfe33\">Trực Thu</font>: là ngày tốt.",
                    "Nên làm các việc mở cửa hàng, cửa tiệm, lập kho, buôn bán. Không nên làm các việc như ma chay, an táng, tạo mộ."
                };
            case 10:
                return new String[]{
                    "Ngày <font color=\"#fdfe33\">Trực Khai</font>: là ngày tốt.",
                    "Nên làm các việc lớn như động thổ làm nhà, cưới hỏi, khai trương. Kiêng các việc như an táng, tạo mộ."
                };
            case 11:
                return new String[]{
                    "Ngày <font color=\"#fdfe33\">Trực Bế</font>: là ngày xấu.",
                    "Nên làm các việc như đắp đập đê điều, ngăn nước, xây vá tường vách đã lở. Không nên nhậm chức, khiếu kiện, đào giếng."
                };
        }

        return new String[]{"", ""};
    }

    /**
     * Truncates the longitude at that local time to whole degrees; a multiple of 15 names the term
     * itself and other values name the two terms around it. The exact match covers the whole
     * degree, so 15.7° gives Thanh Minh while 16.2° gives the between label; null only when the
     * value is outside 0-359.
     */
    public String getSolarTermName(int day, int month, int year, int hour, int minute) {
        // which term ?
        int x = (int) getSunLongitude(toJulianDateTime(day, month, year, hour, minute));
        if (x == 0) {
            return "Xuân Phân";
        } else if (x == 15) {
            return "Thanh Minh";
        } else if (x == 30) {
            return "Cốc Vũ";
        } else if (x == 45) {
            return "Lập Hạ";
        } else if (x == 60) {
            return "Tiểu Mãn";
        } else if (x == 75) {
            return "Mang Chủng";
        } else if (x == 90) {
            return "Hạ Chí";
        } else if (x == 105) {
            return "Tiểu Thử";
        } else if (x == 120) {
            return "Đại Thử";
        } else if (x == 135) {
            return "Lập Thu";
        } else if (x == 150) {
            return "Xử Thử";
        } else if (x == 165) {
            return "Bạch Lộ";
        } else if (x == 180) {
            return "Thu Phân";
        } else if (x == 195) {
            return "Hàn Lộ";
        } else if (x == 210) {
            return "Sương Giáng";
        } else if (x == 225) {
            return "Lập Đông";
        } else if (x == 240) {
            return "Tiểu Tuyết";
        } else if (x == 255) {
            return "Đại Tuyết";
        } else if (x == 270) {
            return "Đông Chí";
        } else if (x == 285) {
            return "Tiểu Hàn";
        } else if (x == 300) {
            return "Đại Hàn";
        } else if (x == 315) {
            return "Lập Xuân";
        } else if (x == 330) {
            return "Vũ Thủy";
        } else if (x == 345) {
            return "Kinh Trập";
        } else if (x > 0 && x < 15) {
            return "Giữa: Xuân Phân - Thanh Minh";
        } else if (x > 15 && x < 30) {
            return "Giữa: Thanh Minh - Cốc Vũ";
        } else if (x > 30 && x < 45) {
            return "Giữa: Cốc Vũ - Lập Hạ";
        } else if (x > 45 && x < 60) {
            return "Giữa: Lập Hạ - Tiểu Mãn";
        } else if (x > 60 && x < 75) {
            return "Giữa: Tiểu Mãn - Mang Chủng";
        } else if (x > 75 && x < 90) {
            return "Giữa: Mang Chủng - Hạ Chí";
        } else if (x > 90 && x < 105) {
            return "Giữa: Hạ Chí - Tiểu Thử";
        } else if (x > 105 && x < 120) {
            return "Giữa: Tiểu Thử - Đại Thử";
        } else if (x > 120 && x < 135) {
            return "Giữa: Đại Thử - Lập Thu";
        } else if (x > 135 && x < 150) {
            return "Giữa: Lập Thu- Xử Thử";
        } else if (x > 150 && x < 165) {
            return "Giữa: Xử Thử - Bạch Lộ";
        } else if (x > 165 && x < 180) {
            return "Giữa: Bạch lộ - Thu Phân";
        } else if (x > 180 && x < 195) {
            return "Giữa: Thu Phân - Hàn Lộ";
        } else if (x > 195 && x < 210) {
            return "Giữa: Hàn Lộ - Sương Giáng";
        } else if (x > 210 && x < 225) {
            return "Giữa: Sương Giáng - Lập Đông";
        } else if (x > 225 && x < 240) {
            return "Giữa: Lập Đông - Tiểu Tuyết";
        } else if (x > 240 && x < 255) {
            return "Giữa: Tiểu Tuyết - Đại Tuyết";
        } else if (x > 255 && x < 270) {
            return "Giữa: Đại Tuyết - Đông Chí";
        } else if (x > 270 && x < 285) {
            return "Giữa: Đông Chí - Tiểu Hàn";
        } else if (x > 285 && x < 300) {
            return "Giữa: Tiểu Hàn - Đại Hàn";
        } else if (x > 300 && x < 315) {
            return "Giữa: Đại Hàn - Lập Xuân";
        } else if (x > 315 && x < 330) {
            return "Giữa: Lập Xuân - Vũ Thủy";
        } else if (x > 330 && x < 345) {
            return "Giữa: Vũ Thủy - Kinh Trập";
        } else if (x > 345 && x < 360) {
            return "Giữa: Kinh Trập - Xuân Phân";
        }
        return null;
    }

    /*
     * Index (1-24) of the 15° segment of the sun's longitude for the given
     * solar date and time; segment 1 starts at 0° (Xuân Phân).
     */
    public int getSolarTermIndex(int day, int month, int year, int hour, int minute) {

        // A value outside [0, 360), such as NaN, falls through every test and returns 1.
        double sLongitude = getSunLongitude(toJulianDateTime(day, month, year, hour, minute));
        if (sLongitude >= 0 && sLongitude < 15) {
            return 1;
        } else if (sLongitude >= 15 && sLongitude < 30) {
            return 2;
        } else if (sLongitude >= 30 && sLongitude < 45) {
            return 3;
        } else if (sLongitude >= 45 && sLongitude < 60) {
            return 4;
        } else if (sLongitude >= 60 && sLongitude < 75) {
            return 5;
        } else if (sLongitude >= 75 && sLongitude < 90) {
            return 6;
        } else if (sLongitude >= 90 && sLongitude < 105) {
            return 7;
        } else if (sLongitude >= 105 && sLongitude < 120) {
            return 8;
        } else if (sLongitude >= 120 && sLongitude < 135) {
            return 9;
        } else if (sLongitude >= 135 && sLongitude < 150) {
            return 10;
        } else if (sLongitude >= 150 && sLongitude < 165) {
            return 11;
        } else if (sLongitude >= 165 && sLongitude < 180) {
            return 12;
        } else if (sLongitude >= 180 && sLongitude < 195) {
            return 13;
        } else if (sLongitude >= 195 && sLongitude < 210) {
            return 14;
        } else if (sLongitude >= 210 && sLongitude < 225) {
            return 15;
        } else if (sLongitude >= 225 && sLongitude < 240) {
            return 16;
        } else if (sLongitude >= 240 && sLongitude < 255) {
            return 17;
        } else if (sLongitude >= 255 && sLongitude < 270) {
            return 18;
        } else if (sLongitude >= 270 && sLongitude < 285) {
            return 19;
        } else if (sLongitude >= 285 && sLongitude < 300) {
            return 20;
        } else if (sLongitude >= 300 && sLongitude < 315) {
            return 21;
        } else if (sLongitude >= 315 && sLongitude < 330) {
            return 22;
        } else if (sLongitude >= 330 && sLongitude < 345) {
            return 23;
        } else if (sLongitude >= 345 && sLongitude < 360) {
            return 24;
        }
        return 1;
    }

    /**
     * Returns lunar day numbers of days within 31 days either side of the date that share its
     * lunar month number and leap flag. A lunar month spans at most 30 days, so the whole month
     * holding the date fits in this 63-day window, and no other month with the same number and
     * flag is that close, so the lunar year is not compared.
     */
    public static int[] getSameMonthDays(int dayOfMonth, int month, int year) {
        int[] lunar = solarToLunar(dayOfMonth, month, year);
        int j = getJulianDay(dayOfMonth, month, year);
        Vector<Integer> a = new Vector<>();

        for (int i = 0; i <= 62; i++) {
            int[] solar = fromJulianDay(j - 31 + i);
            int[] currentLunar = solarToLunar(solar[0], solar[1], solar[2]);

            if (currentLunar[1] == lunar[1] && currentLunar[3] == lunar[3]) {
                a.add(currentLunar[0]);
            }
        }

        int[] result = new int[a.size()];
        for (int i = 0; i < a.size(); i++) {
            result[i] = a.elementAt(i);
        }

        return result;
    }

    /**
     * Lists the months of the date's lunar year as month * 100 + leap flag, e.g. 401 for leap
     * month 4. Starting at solar 1 January of that year number it samples every 10 days and
     * records a month when an in-year sample's lunar day drops below the previous in-year
     * sample's; mf starts at 1000 so the first in-year sample always records. It stops after 13
     * entries.
     */
    public static int[] getLunarMonthsOfDate(int dayOfMonth, int month, int year) {
        int[] lunar = solarToLunar(dayOfMonth, month, year);
        int targetYear = lunar[2];
        int j = getJulianDay(1, 1, targetYear);
        Vector<Integer> a = new Vector<>();

        for (int i = 0, mf = 1000; i <= 41; i++) {
            int[] solar = fromJulianDay(j + 10 * i);
            int[] currentLunar = solarToLunar(solar[0], solar[1], solar[2]);

            if (currentLunar[2] == targetYear) {
                if (currentLunar[0] < mf) {
                    a.add(currentLunar[1] * 100 + currentLunar[3]);
                }
                mf = currentLunar[0];
            }

            if (a.size() >= 13) {
                break;
            }
        }

        int[] result = new int[a.size()];
        for (int i = 0; i < a.size(); i++) {
            result[i] = a.elementAt(i);
        }

        return result;
    }

    public static int[] getLunarMonthsOfYear(int targetYear) {
        // Same sampling as getLunarMonthsOfDate for a given lunar year, but starting 64 days
        // before solar 1 January and taking up to 49 samples.
        int j = getJulianDay(1, 1, targetYear) - 64;
        Vector<Integer> a = new Vector<>();

        for (int i = 0, mf = 1000; i <= 48; i++) {
            int[] solar = fromJulianDay(j + 10 * i);
            int[] currentLunar = solarToLunar(solar[0], solar[1], solar[2]);

            if (currentLunar[2] == targetYear) {
                if (currentLunar[0] < mf) {
                    a.add(currentLunar[1] * 100 + currentLunar[3]);
                }
                mf = currentLunar[0];
            }

            if (a.size() >= 13) {
                break;
            }
        }

        int[] result = new int[a.size()];
        for (int i = 0; i < a.size(); i++) {
            result[i] = a.elementAt(i);
        }

        return result;
    }

    /**
     * Turns encoded values from the month-list methods into labels: value / 100 - 1 picks the name
     * and a nonzero last digit appends + for a leap copy, so 401 becomes Tháng Tư+. Month 11
     * replaces the whole label with its short form instead of appending.
     */
    public static String[] getMonthNames(int[] monthValues, int year) {
        String[] monthNames = new String[monthValues.length];

        for (int i = 0; i < monthValues.length; i++) {
            int month = monthValues[i] / 100 - 1;
            monthNames[i] = "Tháng ";

            switch (month) {
                case 0:
                    monthNames[i] += "Giêng";
                    break;
                case 1:
                    monthNames[i] += "Hai";
                    break;
                case 2:
                    monthNames[i] += "Ba";
                    break;
                case 3:
                    monthNames[i] += "Tư";
                    break;
                case 4:
                    monthNames[i] += "Năm";
                    break;
                case 5:
                    monthNames[i] += "Sáu";
                    break;
                case 6:
                    monthNames[i] += "Bảy";
                    break;
                case 7:
                    monthNames[i] += "Tám";
                    break;
                case 8:
                    monthNames[i] += "Chín";
                    break;
                case 9:
                    monthNames[i] += "Mười";
                    break;
                case 10:
                    monthNames[i] = "Th. M. Một";
                    break;
                case 11:
                    monthNames[i] += "Chạp";
                    break;
            }

            if (monthValues[i] % 10 > 0) {
                monthNames[i] += "+";
            }
        }

        return monthNames;
    }
}
