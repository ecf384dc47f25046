/*
 * Builds a six-week, 42-cell month view starting on Monday: trailing days of the previous month,
 * the month itself, then leading days of the next month, each paired with a lunar day and month
 * and optionally a fortune sign. update is the entry point. It sets year, month and daysInMonth,
 * then fillDayNumbers and fillPreviousMonthDays fill dayNumbers and firstDayOffset, and the lunar
 * pass reads both. Every call overwrites the public fields and arrays.
 */
package vn.privaza.lichviet.core;

import java.util.Calendar;

public class CalendarGrid {
    public int[] dayNumbers = new int[42];
    public int[] lunarDays = new int[42];
    public int[] lunarMonths = new int[42];
    public int[] zodiacDayTypes = new int[42];
    public int daysInMonth = 0;
    public int firstDayOffset = 0;
    public int nextMonthDays = 0;
    public int year = 0;
    public int month = 0;

    private Calendar calendar;

    private void fillDayNumbers(int year, int month) {
        fillPreviousMonthDays(year, month);
        for (int i = 0; i < daysInMonth; i++) {
            dayNumbers[firstDayOffset + i] = i + 1;
        }
        // At least 4, since firstDayOffset is at most 7 and a month has at most 31 days.
        nextMonthDays = 42 - daysInMonth - firstDayOffset;
        for (int i = 0; i < nextMonthDays; i++) {
            dayNumbers[daysInMonth + i + firstDayOffset] = i + 1;
        }
    }

    private void fillPreviousMonthDays(int year, int month) {
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, 1);
        firstDayOffset = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int prevYear = year;
        int prevMonth = month - 1;
        if (month == 0) {
            prevYear = year - 1;
            prevMonth = 11;
        }
        calendar.set(Calendar.YEAR, prevYear);
        calendar.set(Calendar.MONTH, prevMonth);
        // Converts to a Monday-first offset: Sunday (0) becomes 6, Wednesday (3) becomes 2, and
        // Monday (1) becomes 7. So a month starting on Monday shows a full previous week, and cell
        // 0 always holds a previous-month day.
        if (firstDayOffset == 0) {
            firstDayOffset = 7;
        }
        int firstDOW = --firstDayOffset;
        if (firstDOW == 0) {
            firstDOW = 7;
        }
        firstDayOffset = firstDOW;
        Integer prevMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Integer maxDay = prevMax;
        for (int i = firstDayOffset - 1; i >= 0; i--) {
            maxDay = prevMax.intValue() - 1;
            dayNumbers[i] = prevMax.intValue();
            prevMax = maxDay;
        }
    }

    /**
     * month is 0-based, and year <= 0 or month < 0 uses today. dayOfMonth is clamped, but only the
     * resulting year and month are kept.
     */
    public synchronized void update(int year, int month, int dayOfMonth, boolean lunar) {
        calendar = Calendar.getInstance();
        if (year > 0 && month >= 0) {
            calendar.set(year, month, 1);
            int daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (dayOfMonth <= 0 || dayOfMonth > daysInMonth) {
                calendar.set(year, month, daysInMonth);
            } else {
                calendar.set(year, month, dayOfMonth);
            }
        }
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH);
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        fillDayNumbers(this.year, this.month);
        if (this.month == 12) {
            this.year--;
        }
        int prevOffset = firstDayOffset;
        // Samples one cell per month: cell 0 is always in the previous month, cell 20 in the shown
        // month and cell 41 in the next. They are passed as 1-based months this.month to
        // this.month + 2.
        int[] firstCellLunar = LunarCalendar.solarToLunar(dayNumbers[0], this.month, this.year);
        int[] middleCellLunar = LunarCalendar.solarToLunar(dayNumbers[20], this.month + 1, this.year);
        int[] lastCellLunar = LunarCalendar.solarToLunar(dayNumbers[41], this.month + 2, this.year);
        int[] transitionDayLimits = new int[2];
        transitionDayLimits[0] = -1;
        transitionDayLimits[1] = -1;
        // Index where lunar day 1 falls, counted back from the sample; cell 20 at lunar day 5
        // gives 16.
        transitionDayLimits[0] = (20 - middleCellLunar[0]) + 1;
        transitionDayLimits[1] = (41 - lastCellLunar[0]) + 1;
        // Lunar days count up one per cell from cell 0's value and restart at 1 on each transition
        // index.
        int currentDay = firstCellLunar[0];
        int currentMonth = firstCellLunar[1];
        for (int i = 0; i < dayNumbers.length; i++) {
            if (i == transitionDayLimits[0]) {
                currentDay = 1;
                currentMonth = middleCellLunar[1];
            } else if (i == transitionDayLimits[1]) {
                currentDay = 1;
                currentMonth = lastCellLunar[1];
            }
            this.lunarDays[i] = currentDay;
            lunarMonths[i] = currentMonth;
            if (lunar) {
                if (i < prevOffset) {
                    String[] dayStemBranch = LunarCalendar.getDayStemBranch(dayNumbers[i], this.month, this.year);
                    zodiacDayTypes[i] = LunarCalendar.getFortuneSign(dayStemBranch[1], lunarMonths[i]);
                } else if (i >= prevOffset && i < prevOffset + daysInMonth) {
                    String[] dayStemBranch = LunarCalendar.getDayStemBranch(dayNumbers[i], this.month + 1, this.year);
                    zodiacDayTypes[i] = LunarCalendar.getFortuneSign(dayStemBranch[1], lunarMonths[i]);
                } else {
                    String[] dayStemBranch = LunarCalendar.getDayStemBranch(dayNumbers[i], this.month + 2, this.year);
                    zodiacDayTypes[i] = LunarCalendar.getFortuneSign(dayStemBranch[1], lunarMonths[i]);
                }
            }
            currentDay++;
        }
    }
}
