/*
 * Screen that reads a reference date from the launching Intent, falling back to today's date. On
 * each button click it parses the birth date the user typed and counts the days between the two
 * dates as a difference of Julian day numbers. It then shows each cycle's percentage. cycleValues
 * is static and holds all the sine arithmetic, so it can be checked without the screen; the click
 * handler only parses, counts and formats.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.core.Analytics;
import vn.privaza.lichviet.core.LunarCalendar;
import vn.privaza.lichvietlite.R;

/**
 * Biorhythm for a birth date the user enters, at the date the screen was opened with: the
 * physical, emotional and intellectual cycles of 23, 28 and 33 days.
 */
public class Biorhythm1Activity extends Activity {
	/**
	 * Parallel to cycleNames: index i of one belongs to index i of the other, and cycleValues
	 * returns its values in the same order.
	 */
	private static final int[] cycleDays = { 23, 28, 33 };
	private static final String[] cycleNames = { "Sức khỏe", "Tình cảm", "Trí tuệ" };
	/**
	 * Reference date; month is 0-based as in Calendar.MONTH, so month + 1 is used wherever a
	 * 1-based month is needed.
	 */
	private int day, month, year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_screen_biorhythm);
		Calendar today = Calendar.getInstance();
		// Each extra is read on its own, so a missing extra takes today's value for that field
		// only.
		day = getIntent().getIntExtra(DateFormats.dayPattern, today.get(Calendar.DAY_OF_MONTH));
		month = getIntent().getIntExtra(DateFormats.monthPattern, today.get(Calendar.MONTH));
		year = getIntent().getIntExtra(DateFormats.yearPattern, today.get(Calendar.YEAR));
		Analytics.logScreenView(this, "Biorhythm");
	}

	/**
	 * Percentages (-100..100) of the three cycles, days after the birth date: sin(2 pi days / length).
	 */
	public static int[] cycleValues(int days) {
		int[] values = new int[cycleDays.length];
		for (int i = 0; i < cycleDays.length; i++) {
			// The product is a double before the division, so nothing is truncated. For example,
			// days 6 on the 23-day cycle gives sin(2 pi 6 / 23) = sin(1.639) ≈ 0.998, which rounds
			// to 100; day 0 and every whole multiple of a cycle length give 0.
			values[i] = (int) Math.round(100 * Math.sin(2 * Math.PI * days / cycleDays[i]));
		}
		return values;
	}

	public void onClickBiorhythm(View view) {
		String text = ((EditText) findViewById(R.id.etBirthDate)).getText().toString().trim();
		SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy", Locale.US);
		// Non-lenient parsing rejects dates that do not exist, such as 31/2/2020, instead of
		// rolling them into the next month.
		format.setLenient(false);
		Calendar birth = Calendar.getInstance();
		try {
			birth.setTime(format.parse(text));
		} catch (ParseException e) {
			birth = null;
		}
		// A parse failure is folded into -1 so the single check below handles it; getJulianDay
		// gets 1-based months on both sides, hence the + 1 on each.
		int days = birth == null ? -1 : LunarCalendar.getJulianDay(day, month + 1, year)
				- LunarCalendar.getJulianDay(birth.get(Calendar.DAY_OF_MONTH), birth.get(Calendar.MONTH) + 1, birth.get(Calendar.YEAR));
		// A negative value means either an unreadable input or a birth date after the reference
		// date; a birth on the reference date itself gives 0 and is shown. On refusal the result
		// view is left unchanged.
		if (days < 0) {
			Toast.makeText(this, "Ngày sinh không hợp lệ (ngày/tháng/năm).", Toast.LENGTH_SHORT).show();
			return;
		}
		int[] values = cycleValues(days);
		// For birth 1/1/2024 and reference 24 Jan 2024 (month field 0), this starts "Ngày
		// 24/1/2024: 23 ngày tuổi".
		String result = "Ngày " + day + "/" + (month + 1) + "/" + year + ": " + days + " ngày tuổi";
		for (int i = 0; i < values.length; i++) {
			result += "\n" + cycleNames[i] + ": " + values[i] + "%";
		}
		((TextView) findViewById(R.id.tvBiorhythmResult)).setText(result);
	}
}
