/*
 * Feeds a pager one day fragment per page across a window of 200 consecutive days. The window
 * starts halfRange days before a base date, so page 100 is the base date itself. setBaseDate moves
 * the window, and getItemPosition returns POSITION_NONE so the pager rebuilds its pages after a
 * data change. Each page's fragment gets its day, month and year as arguments.
 */
package vn.privaza.lichviet.calendar;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Calendar;

import vn.privaza.lichviet.CalendarDayFragment;
import vn.privaza.lichviet.config.DateFormats;

public class DayPagerAdapter extends FragmentStatePagerAdapter {
	/**
	 * baseCalendar holds the first day of the window, not the chosen date.
	 */
	private Calendar scratchCalendar, baseCalendar;
	private int halfRange = 100;

	public DayPagerAdapter(FragmentManager fm) {
		super(fm);
		Log.d("", "las: " + halfRange);
		baseCalendar = Calendar.getInstance();

		baseCalendar.add(Calendar.DAY_OF_MONTH, -halfRange);

	}

	@Override
	public int getCount() {
		return halfRange * 2;
	}

	@Override
	public int getItemPosition(Object object) {

		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {

		scratchCalendar = Calendar.getInstance();

		// Only the date fields are copied, so the time of day comes from the current clock.
		scratchCalendar.set(baseCalendar.get(Calendar.YEAR),
				baseCalendar.get(Calendar.MONTH),
				baseCalendar.get(Calendar.DAY_OF_MONTH));
		// Calendar rolls month and year over, e.g. a base of 25 Jan with position 10 gives 4 Feb.
		scratchCalendar.add(Calendar.DAY_OF_MONTH, position);

		Bundle arguments = new Bundle();

		arguments.putInt(DateFormats.dayPattern,
				scratchCalendar.get(Calendar.DAY_OF_MONTH));
		arguments.putInt(DateFormats.monthPattern,
				scratchCalendar.get(Calendar.MONTH));
		arguments.putInt(DateFormats.yearPattern,
				scratchCalendar.get(Calendar.YEAR));

		CalendarDayFragment fragment = new CalendarDayFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * month is zero-based, as Calendar expects; afterwards getDay, getMonth and getYear report the
	 * window start, halfRange days before this date.
	 */
	public void setBaseDate(int year, int month, int day) {
		baseCalendar = Calendar.getInstance();
		baseCalendar.set(year, month, day, 0, 0);
		baseCalendar.add(Calendar.DAY_OF_MONTH, -halfRange);
	}

	public int getDay() {
		return baseCalendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getMonth() {
		return baseCalendar.get(Calendar.MONTH);
	}

	public int getYear() {
		return baseCalendar.get(Calendar.YEAR);
	}
}
