/*
 * Shows one month as a grid of days, starting from a date passed in the intent or from today. The
 * date is copied into the shared AppSettings selection fields before the grid and controller are
 * built. The grid adapter draws the month from the year, month and day fields. Tapping a cell
 * works out which month that cell belongs to, updates the shared selection, and refreshes the
 * header, the grid and the controller. The Next and Previous buttons move the shown month, and
 * leaving may reopen the main screen.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.Calendar;

import vn.privaza.lichviet.ads.AdLoader;
import vn.privaza.lichviet.calendar.MonthGridAdapter;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.core.Analytics;
import vn.privaza.lichviet.core.CalendarController;
import vn.privaza.lichviet.custom.ExpandableHeightGridView;
import vn.privaza.lichvietlite.R;

public class MonthCalendar extends Activity {
	private int year = 0, month = 0, day = 0;
	private MonthGridAdapter adapter;
	private ExpandableHeightGridView dayGrid;
	private int[] days;
	private TextView monthLabel, yearLabel;
	private Calendar today;
	private CalendarController controller;

	// 1: return to the main screen when leaving
	private int sourceId = 0;

	/**
	 * Maps a tapped cell to a date. For example, if 3 cells come before the 1st and the month has
	 * 30 days, beforeEndTmp is 33: positions 0–2 belong to the previous month, 3–32 to this month,
	 * and 33 or more to the next month.
	 */
	private AdapterView.OnItemClickListener dayClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Calendar check = Calendar.getInstance();
			check.set(Calendar.DAY_OF_MONTH, 1);
			int tempYear = year;
			int tmpMonth = month;
			check.set(Calendar.YEAR, tempYear);
			check.set(Calendar.MONTH, tmpMonth);

			int endDayInMonth = check.getActualMaximum(Calendar.DAY_OF_MONTH);

			days = adapter.getSolarDays();
			// number of leading cells that belong to the previous month
			int solarDay = 0;
			// Counts the cells before the first cell whose value is 1.
			for (int i = 0; i < days.length; i++) {
				if (days[i] == 1) {
					break;
				} else {
					solarDay++;
				}
			}
			int beforeEndTmp = endDayInMonth + solarDay;
			if (position + 1 <= solarDay) {
				// January wraps back to December of the previous year, and December wraps forward
				// to January of the next year in the branch below.
				if (month == 0) {
					month = 11;
					year--;
					tempYear = year;
					tmpMonth = month;
				} else {
					tmpMonth = month - 1;
					month = tmpMonth;
					tempYear = year;
				}
			} else if (position + 1 <= beforeEndTmp) {
				tmpMonth = month;
				tempYear = year;
			} else {
				if (month == 11) {
					month = 0;
					year++;
					tempYear = year;
					tmpMonth = month;
				} else {
					tmpMonth = month + 1;
					month = tmpMonth;
					tempYear = year;
				}
			}
			// The cell value is used as the day number inside the month resolved above.
			day = days[position];
			month = tmpMonth;
			year = tempYear;
			// The picked date is shared with the main screen and the grid.
			AppSettings.selectedDatePending = true;
			AppSettings.selectedDay = day;
			AppSettings.selectedMonth = month;
			AppSettings.selectedYear = year;
			updateHeader();
			refreshGrid();
			controller.setDate(day, month, year);
			controller.updateSafely(true);
		}
	};

	private void exitScreen() {
		if(sourceId == 1) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * The adapter reads year, month and day when the posted runnable runs, not when it is posted.
	 */
	private void refreshGrid() {
		runOnUiThread(new Runnable() {
			public void run() {
				adapter.setDate(year, month, day);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void loadAds(){
		new AdLoader(2)
			.load(this);
	}
	
	private void updateHeader() {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, 1);
		int maxDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		if (day <= maxDay) {
			cal.set(year, month, day);
		} else {
			cal.set(year, month, maxDay);
		}
		// The month field is zero-based like Calendar.MONTH, so the label adds one: month 0 shows
		// 1.
		monthLabel.setText(month + 1 + "");
		yearLabel.setText(year + "");
	}

	/**
	 * Starts from the month the adapter currently shows, so repeated taps step from the grid's
	 * month; the day field is left unchanged.
	 */
	public void btnClick(View v) {
		year = adapter.getYear();
		month = adapter.getMonth();
		int id = v.getId();
		if (id == R.id.btnNext) {
			if (month != 11) {
				month = month + 1;
			} else {
				month = 0;
				year = year + 1;
			}
		} else if (id == R.id.btnPrevious) {
			if (month == 0) {
				month = 11;
				year = year - 1;
			} else {
				month = month - 1;
			}
		}
		refreshGrid();
		updateHeader();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling so the main screen can be started when sourceId is
		// 1.
		exitScreen();
	}

	public void onClickMoreInfo(View v) {
		Intent i = new Intent(this, ContentDetailActivity.class);
		i.putExtra("ActivityID", 6);
		startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_screen_month_calendar);
		monthLabel = findViewById(R.id.tvTopCalMonth);
		yearLabel = findViewById(R.id.tvTopCalYear);
		today = Calendar.getInstance();
		// Each extra falls back to today, and the month stays zero-based.
		day = getIntent()
				.getIntExtra(DateFormats.dayPattern, today.get(Calendar.DATE));
		month = getIntent().getIntExtra(DateFormats.monthPattern,
				today.get(Calendar.MONTH));
		year = getIntent().getIntExtra(DateFormats.yearPattern,
				today.get(Calendar.YEAR));
		sourceId = getIntent().getIntExtra("ActivityID", 0);

		// The selection is published before the grid is built so that the first draw can use it.
		AppSettings.selectedDay = day;
		AppSettings.selectedMonth = month;
		AppSettings.selectedYear = year;

		updateHeader();
		dayGrid = findViewById(R.id.gridDaysInMonth);
		dayGrid.setExpanded(true);
		adapter = new MonthGridAdapter(this);
		dayGrid.setAdapter(adapter);
		dayGrid.setOnItemClickListener(dayClickListener);
		refreshGrid();
		// The controller is created after the grid and its views are bound before the first
		// update.
		controller = new CalendarController(this);
		controller.bindViews();
		controller.resetTypeface(false);
		controller.updateSafely(true);
		loadAds();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the loadAds call made in onCreate.
		AdLoader.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		Analytics.logScreenView(this,"MonthCalendar");
	}

}
