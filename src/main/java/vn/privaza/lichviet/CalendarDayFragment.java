/*
 * Builds the page for one calendar day: the date number, a weekday label with eight outline
 * copies, and a text block holding the lunar date, matching notes or a random saying, plus a
 * rotating background image. onCreate must run before onCreateView, because it sets calendar and
 * the day, month and year fields from the arguments, falling back to today. The views read those
 * fields. Several values are shared through static AppSettings fields: the background index, the
 * cached sayings, the note list and the base date-number text size. Creating another fragment or
 * calling refresh therefore depends on what earlier instances stored there.
 */
package vn.privaza.lichviet;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Random;

import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.core.LunarCalendar;
import vn.privaza.lichviet.core.TextUtil;
import vn.privaza.lichviet.core.XmlTextReader;
import vn.privaza.lichviet.model.NoteItem;
import vn.privaza.lichvietlite.R;

/**
 * Fragment showing the details of a single day.
 */
public class CalendarDayFragment extends Fragment {

	/**
	 * Set in onCreate to the shown date, not to now, and used for the weekday and the special-day
	 * checks.
	 */
	private Calendar calendar;
	private TextView dateNumberView;
	private ImageView backgroundView;
	private TextView sayingView;

	private FrameLayout calendarLayout;

	/**
	 * month follows Calendar.MONTH and is zero-based, so the lunar conversion and note matching
	 * add 1.
	 */
	private int dayOfMonth;
	private int month;
	private int year;

	/**
	 * Index 0 is the main weekday label; indexes 1 to 8 are offset copies drawn in blue.
	 */
	private TextView[] dayOfWeekViews = new TextView[9];

	public CalendarDayFragment() {
		super();
	}

	/**
	 * Returns the background drawable for the given index.
	 */
	private int getBackgroundRes(int index) {
		// Index 1 and index 2 pick their own images; 0 and any other value fall to the default
		// image.
		switch (index) {
		case 1:
			return R.drawable.lv_img_002;
		case 2:
			return R.drawable.lv_img_003;
		default:
			return R.drawable.lv_img_001;
		}
	}

	private String randomSaying(Resources res, Calendar calendar) {
		// The sayings are read from XML only once and kept in a shared static list, so later
		// fragments reuse it.
		if(AppSettings.sayings == null){
			AppSettings.sayings = XmlTextReader.readXmlText(res, vn.privaza.lichvietlite.R.xml.saying);
		}
        Random rand = new Random();
        
		int index= rand.nextInt(AppSettings.sayings.size());
		return AppSettings.sayings.get(index);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the shared base size in case it changed while the fragment was paused.
		applyTextSize();
	}

	/**
	 * Finds the next background image and text size. Returns the
	 * int[] {background image, font size}.
	 */
	public int[] getNextBackground() {
		int bg = 0;
		try {
			// Advances the shared index in the cycle 0, 1, 2, 0. For example, from 2 it becomes 3,
			// is reset to 0, and yields lv_img_001. Each page created therefore gets the next
			// image.
			if (++AppSettings.backgroundIndex >= 3) {
				AppSettings.backgroundIndex = 0;
			}
			bg = getBackgroundRes(AppSettings.backgroundIndex);
		} catch (Exception e) {
			e.printStackTrace();
			bg = R.drawable.lv_img_001;
		}
		// The second element is always 0, so applyBackground never changes the text size.
		return new int[] { bg, 0 };
	}

	/**
	 * Gets day info as string.
	 * 
	 * @param res
	 *            resources
	 * @return day info as string.
	 */
	public String getDayInfo(Resources res) {
		String dayInfo = "";

		// Add the day's texts to day info.
		String[] dayLines = LunarCalendar.getLunarDateText(dayOfMonth, month + 1,
				year);
		// The two lunar lines are joined only when at least one is non-empty, so dayInfo stays
		// empty otherwise.
		if (dayLines[0].length() > 0 || dayLines[1].length() > 0) {
			dayInfo = dayLines[0] + "\n" + dayLines[1];
		}

		boolean found = false;
		// Notes are added only when the setting string equals "true", ignoring case.
		if (AppSettings.showNoteInMain.equalsIgnoreCase("true")) {
			if (dayInfo.length() > 0) {
				dayInfo += "\n";
			}

			// The lunar date is computed lazily, once, and only when a lunar note (eventType other
			// than 0) is met.
			int[] lunar = null;
			if (AppSettings.noteList != null) {

				for (NoteItem item : AppSettings.noteList) {
					// Notes with eventType 0 match the solar day and month+1; all others match the
					// lunar day and month.
					if (item.eventType == 0) {
						// Skip notes whose year does not apply
						if (item.repeatMode == 1 ? item.year != year
								: item.repeatMode == 2 && year < item.year) {
							// Skips a note when repeatMode is 1 and the year differs, or when
							// repeatMode is 2 and the year is before the note's year; other modes
							// match every year. For example, a mode-2 note from 2020 is skipped in
							// 2019 and shown in 2025.
							continue;
						}
						if (item.day == dayOfMonth
								&& item.month == month + 1) {
							if (found) {
								dayInfo += "\n";
							}
							dayInfo += TextUtil.normalizeLines(item.title);
							dayInfo += " (" + dayOfMonth + "/" + item.month + ")";
							found = true;
						}
					} else {
						if (lunar == null) {
							lunar = LunarCalendar.solarToLunar(dayOfMonth, month + 1,
									year);
						}

						// Same year filter as for solar notes, but checked against the lunar year
						// in lunar[2].
						if (item.repeatMode == 1 ? item.year != lunar[2]
								: item.repeatMode == 2 && lunar[2] < item.year) {
							continue;
						}
						if (item.day == lunar[0]
								&& item.month == lunar[1]) {
							if (found) {
								dayInfo += "\n";
							}
							dayInfo += TextUtil.normalizeLines(item.title);
							dayInfo += " (" + item.day + "/" + item.month + " \u00c2.L.)";
							found = true;
						}
					}
					
					// Checked after each note, so the text can pass 200 characters by up to one
					// note before scanning stops.
					if (dayInfo.length() >= 200) {
						break;
					}
				}
			}
			// Trimming removes the separator newline added above when no note matched.
			dayInfo = dayInfo.trim();
		}
		
		// if there are not any notes or saying found, get a saying randomly
 		if (!found && dayInfo.trim().length() <= 0) {
 			if(res!=null)
 				dayInfo = randomSaying(res, calendar);
		}

		return dayInfo;
	}

	/**
	 * Sets today.
	 */
	public void setToday() {
		// Resets calendar and all three date fields to the current date.
		calendar = Calendar.getInstance();
		dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
		month = calendar.get(Calendar.MONTH);
		year = calendar.get(Calendar.YEAR);
	}

	/**
	 * Applies the background image and font size.
	 */
	public void applyBackground() {
		int[] bg = getNextBackground();
		backgroundView.setBackgroundResource(bg[0]);
		if (bg[1] > 1) {
			dateNumberView.setTextSize(bg[1]);
		}
	}

	/**
	 * Applies font size.
	 */
	public void applyTextSize() {
		// Scales the date number to 3/5 of the stored size, e.g. 100px gives 60; skipped for the
		// "big" setting and for special days, which keep their fixed size.
		if (AppSettings.dateNumberTextSize > 0f && !AppSettings.solarDaySize.equalsIgnoreCase("big") && dateNumberView != null
				&& !LichUtils.isSpecialDay(calendar)) {
			// Pixel units match the base size, which was taken from getTextSize in pixels.
			dateNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppSettings.dateNumberTextSize * 3f / 5);
		}
	}

	/**
	 * Shows the day's texts again, since notes may have changed, in the saying label and its
	 * outline copies, and applies the text size.
	 */
	public void refresh() {
		View rootView = getView();
		// There is nothing to update before onCreateView or after the view is destroyed.
		if (rootView == null) {
			return;
		}
		String dayInfo = getDayInfo(getResources());
		// The main saying label and its four offset copies must all show the same text.
		int[] sayingIds = { R.id.txt_famous_saying, R.id.txt_famous_saying1, R.id.txt_famous_saying2,
				R.id.txt_famous_saying3, R.id.txt_famous_saying4 };
		for (int id : sayingIds) {
			((TextView) rootView.findViewById(id)).setText(dayInfo);
		}
		applyTextSize();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setToday runs first so calendar exists to supply defaults. The arguments then override
		// the date, and calendar.set aligns calendar with the shown day.
		setToday();
		Bundle args = getArguments();
		dayOfMonth = args.getInt(DateFormats.dayPattern,
				calendar.get(Calendar.DAY_OF_MONTH));
		month = args.getInt(DateFormats.monthPattern, calendar.get(Calendar.MONTH));
		year = args.getInt(DateFormats.yearPattern,	calendar.get(Calendar.YEAR));
		calendar.set(year, month, dayOfMonth);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(vn.privaza.lichvietlite.R.layout.lv_main_center_day,
				container, false);
		dateNumberView = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.tvDateNumber);
		backgroundView = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.imgBG);
		
		// The base size is captured only once, in pixels, from the first inflated view. Later
		// scaling always starts from this stored value, so repeated calls don't shrink the number
		// further.
		if(AppSettings.dateNumberTextSize <=0) AppSettings.dateNumberTextSize = dateNumberView.getTextSize();
		
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

		String dayInfo = getDayInfo(getResources());

		sayingView = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.txt_famous_saying);
		TextView sayingView1 = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.txt_famous_saying1);
		TextView sayingView2 = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.txt_famous_saying2);
		TextView sayingView3 = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.txt_famous_saying3);
		TextView sayingView4 = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.txt_famous_saying4);

		dayOfWeekViews[0] = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.tvCurrDayOfWeek);
		dayOfWeekViews[1] = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.tvCurrDayOfWeek1);
		dayOfWeekViews[2] = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.tvCurrDayOfWeek2);
		dayOfWeekViews[3] = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.tvCurrDayOfWeek3);
		dayOfWeekViews[4] = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.tvCurrDayOfWeek4);
		dayOfWeekViews[5] = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.tvCurrDayOfWeek5);
		dayOfWeekViews[6] = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.tvCurrDayOfWeek6);
		dayOfWeekViews[7] = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.tvCurrDayOfWeek7);
		dayOfWeekViews[8] = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.tvCurrDayOfWeek8);

		dayOfWeekViews[0].setText("  " + LichUtils.getWeekdayOf(calendar)
				+ "  ");
		// All copies get the same weekday text in blue. The padding below shifts each one 2 pixels
		// in a different one of eight directions around label 0.
		for (int i = 1; i < dayOfWeekViews.length; ++i) {
			dayOfWeekViews[i].setText("  "
					+ LichUtils.getWeekdayOf(calendar) + "  ");
			dayOfWeekViews[i].setTextColor(Color.BLUE);
		}
		dayOfWeekViews[1].setPadding(2, 0, -2, 0);
		dayOfWeekViews[2].setPadding(-2, 0, 2, 0);
		dayOfWeekViews[3].setPadding(0, 2, 0, -2);
		dayOfWeekViews[4].setPadding(0, -2, 0, 2);
		dayOfWeekViews[5].setPadding(1, 2, -1, -2);
		dayOfWeekViews[6].setPadding(1, -2, -1, 2);
		dayOfWeekViews[7].setPadding(-1, 2, 1, -2);
		dayOfWeekViews[8].setPadding(-1, -2, 1, 2);

		// Empty overlay view, hidden on small screens
		TextView tvEmpty = rootView
				.findViewById(vn.privaza.lichvietlite.R.id.tvEmpty);
		// The overlay is hidden when the screen is narrower than 500 or shorter than 1000.
		if (tvEmpty != null
				&& (AppSettings.screenWidth < 500 || AppSettings.screenHeight < 1000)) {
			tvEmpty.setVisibility(View.GONE);
		}

		Calendar today = Calendar.getInstance();
		// The main weekday label takes the today color only when all three fields match the
		// current date.
		if (dayOfMonth == today.get(Calendar.DAY_OF_MONTH) && month == today.get(Calendar.MONTH) && year == today.get(Calendar.YEAR)) {
			dayOfWeekViews[0].setTextColor(getResources().getColor(
					R.color.cTodayText));
		} else {
			dayOfWeekViews[0].setTextColor(Color.CYAN);
		}

		sayingView.setText(dayInfo);
		sayingView1.setText(dayInfo);
		// The saying copies are shifted 1 pixel in four directions, like the weekday copies.
		sayingView1.setPadding(1, 0, -1, 0);
		sayingView2.setText(dayInfo);
		sayingView2.setPadding(-1, 0, 1, 0);
		sayingView3.setText(dayInfo);
		sayingView3.setPadding(0, 1, 0, -1);
		sayingView4.setText(dayInfo);
		sayingView4.setPadding(0, -1, 0, 1);

		if (dayOfMonth == 8 && month + 1 == 3) {// International Womens Day
			dateNumberView.setText("");
		} else {
			dateNumberView.setText("" + dayOfMonth);
		}

		// Colors for special days, Sundays and Saturdays
		if (LichUtils.isSpecialDay(calendar)) {
			dateNumberView
					.setTextColor(getResources().getColor(R.color.cSundayNumber));
			dateNumberView.setTextSize(65);
			sayingView.setTextColor(Color.BLUE);
			sayingView.setTextSize(22);
			sayingView1.setTextSize(22);
			sayingView2.setTextSize(22);
			sayingView3.setTextSize(22);
			sayingView4.setTextSize(22);
		} else {
			// Weekdays other than Saturday and Sunday keep the colors from the layout.
			if (dayOfWeek == Calendar.SUNDAY) {
				dateNumberView.setTextColor(getResources().getColor(R.color.cSundayNumber));
			} else if (dayOfWeek == Calendar.SATURDAY) {
				dateNumberView.setTextColor(getResources().getColor(R.color.cSaturdayNumber));
			}

			if (dayOfWeek == Calendar.SUNDAY) {
				dayOfWeekViews[0].setTextColor(getResources().getColor(
						R.color.cSundayText));
			} else if (dayOfWeek == Calendar.SATURDAY) {
				dayOfWeekViews[0].setTextColor(getResources().getColor(
						R.color.cSaturdayText));
			}

			applyTextSize();
		}
		
		calendarLayout = rootView.findViewById(R.id.main_center_day);

		// Each new view advances the shared background index.
		applyBackground();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the children of the day layout when the view is torn down.
		calendarLayout.removeAllViews();
		backgroundView.removeCallbacks(null);
		System.gc();
	}

}
