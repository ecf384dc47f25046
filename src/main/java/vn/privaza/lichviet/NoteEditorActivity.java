/*
 * Adds or edits one note in the shared AppSettings.noteList and writes the list back through
 * LichUtils, along with a pipe-separated list of used note ids. The intent's ActivityID selects
 * the mode: 1 edits the note at index ContentID, and any other value adds a new note dated from
 * the day, month and year extras. The date is picked on three wheels: day 1–31, month names, and
 * year 2010–2100, which is shown only for repeat types 1 and 2. Both the solar and the lunar form
 * of the starting date are kept, so switching the calendar-type spinner can redraw the wheels in
 * either form. Spinner, time and text changes set isUpdated, which the back button uses to ask
 * whether to save.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.core.AppConfig;
import vn.privaza.lichviet.core.Analytics;
import vn.privaza.lichviet.core.LunarCalendar;
import vn.privaza.lichviet.model.NoteItem;
import vn.privaza.lichvietlite.R;

public class NoteEditorActivity extends Activity {
	/**
	 * The repeat spinner position: 1 and 2 show the year wheel, and 0 saves the current year
	 * instead.
	 */
	private int repeatType = 0;
	private int editMode = 0; // 0: add new, 1: edit existing
	/**
	 * 0 hides the notification settings; any other value shows them. The value is copied into the
	 * saved note.
	 */
	private int reminderType = 0;
	private TextView solarLunarLabel;
	private EditText contentEditText;
	private Button setTimeButton;
	private WheelView dayWheel, monthWheel, yearWheel;
	private Spinner calendarTypeSpinner, repeatSpinner;
	private int calendarType = 0;// 0: solar, 1: lunar
	private static final String[] solarMonth = { "Tháng 1", "Tháng 2", "Tháng 3", "Tháng 4",
			"Tháng 5", "Tháng 6", "Tháng 7", "Tháng 8", "Tháng 9", "Tháng 10",
			"Tháng 11", "Tháng 12" };
	private static final String[] lunarMonth = { "Th. Giêng", "Th. Hai", "Th. Ba", "Th. Tư",
			"Th. Năm", "Th. Sáu", "Th. Bảy", "Th. Tám", "Th. Chín",
			"Th. Mười", "Th. M. Một", "Th. Chạp" };
	/**
	 * -1 means the lunar date is not known yet; onCreate fills it from the solar date while it is
	 * still negative.
	 */
	private int convertedLunarDay = -1;
	private int convertedLunarMonth;
	private int convertedLunarYear = -1;
	private int convertedSolarDay;

	private int convertedSolarYear = -1;
	/**
	 * Zero-based and used directly as the month-wheel index. The lunar month is one-based and
	 * needs minus one for the wheel.
	 */
	private int convertedSolarMonth;
	/**
	 * The title as loaded or as last saved; isModified compares the text box with it.
	 */
	private String tempNote = "";
	private int noteIndex;
	/**
	 * Once set, this stays true until a save clears it.
	 */
	private boolean isUpdated = false;

	/**
	 * Kept as "HH:mm", because the time dialog splits it on the colon.
	 */
	private String timeString = "08:00";

	private LinearLayout notificationLayout;

	/**
	 * Compares the text case-insensitively, then the wheel date with the stored date for the
	 * current calendar type. For example, for a solar note with convertedSolarMonth 2 and the
	 * month wheel on item 2, tmpMonth is 3 and 3 − 1 == 2, so that part counts as unchanged.
	 */
	private boolean isModified() {
		String tmp = contentEditText.getText().toString();
		int tmpDay = dayWheel.getCurrentItem() + 1;
		int tmpMonth = monthWheel.getCurrentItem() + 1;
		int tmpYear = -1;
		// Year wheel counts from 2010, so it is compared only when the note has a chosen year.
		if (repeatType > 0) {
			tmpYear = 2010 + yearWheel.getCurrentItem();
		}
		if (!isUpdated) {
			if (!tempNote.equalsIgnoreCase(tmp)) {
				isUpdated = true;
			} else {
				if (calendarType == 0) {
					if (convertedSolarDay != tmpDay
							|| convertedSolarMonth != tmpMonth - 1
							|| (convertedSolarYear != tmpYear && tmpYear > 0)) {
						isUpdated = true;
					}
				} else {
					if (convertedLunarDay != tmpDay
							|| convertedLunarMonth != tmpMonth
							|| (convertedLunarYear != tmpYear && tmpYear > 0)) {
						isUpdated = true;
					}
				}
			}
		}
		return isUpdated;
	}

	/**
	 * Pads to two digits: 7 gives "07", and 12 stays "12".
	 */
	private String twoDigit(int unit) {
		return (unit >= 10 ? "" : "0") + unit;
	}

	/**
	 * The month index is the one-based lunar month minus one. The day wheel always offers 1–31,
	 * whatever the month length.
	 */
	private void setLunarDate() {
		monthWheel
				.setViewAdapter(new MonthWheelAdapter(this, lunarMonth, convertedLunarMonth - 1));
		monthWheel.setCurrentItem(convertedLunarMonth - 1);

		// The year wheel is rebuilt only when it is visible; its index is the year minus 2010.
		if (repeatType > 0) {
			yearWheel.setViewAdapter(new NumberWheelAdapter(this, 2010, 2100, convertedLunarYear - 2010));
			yearWheel.setCurrentItem(convertedLunarYear - 2010);
		}

		dayWheel.setViewAdapter(new NumberWheelAdapter(this, 1, 31, convertedLunarDay - 1));
		dayWheel.setCurrentItem(convertedLunarDay - 1);
	}

	private void setSolarDate() {
		monthWheel
				.setViewAdapter(new MonthWheelAdapter(this, solarMonth, convertedSolarMonth));
		monthWheel.setCurrentItem(convertedSolarMonth);

		if (repeatType > 0) {
			yearWheel.setViewAdapter(new NumberWheelAdapter(this, 2010, 2100, convertedSolarYear - 2010));
			yearWheel.setCurrentItem(convertedSolarYear - 2010);
		}

		dayWheel.setViewAdapter(new NumberWheelAdapter(this, 1, 31, convertedSolarDay - 1));
		dayWheel.setCurrentItem(convertedSolarDay - 1);
	}

	/**
	 * Save writes the note and then closes; Don't save closes without writing.
	 */
	private void showDiscardDialog() {
		AppConfig config = new AppConfig();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(config.getAppName());
		dialogBuilder.setMessage("Dữ liệu đã có sự thay đổi. Bạn có muốn lưu lại không?");
		dialogBuilder.setPositiveButton("Lưu ngay",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveNote(null);
						finish();
					}
				});
		dialogBuilder.setNegativeButton("Không lưu",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dialogBuilder.show();
	}

	/**
	 * In add mode this only clears the text. In edit mode it asks first, then rebuilds the id list
	 * without this note's id. For example, "0|3|5" with id 3 becomes "|0|5". Entries that are not
	 * numbers are dropped by the empty catch.
	 */
	public void deleteNote(View view) {
		if (editMode == 0) {
			contentEditText.setText("");
		} else if (editMode == 1) {
			AppConfig config = new AppConfig();
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			dialogBuilder.setTitle(config
					.getAppName());
			dialogBuilder.setMessage("Bạn có muốn xoá ghi chú?");
			dialogBuilder
					.setPositiveButton(R.string.str_agree,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									NoteItem selected = AppSettings.noteList
											.get(noteIndex);
									String oldList = LichUtils
											.getNoteIdList(getApplicationContext());
									String newList = "";
									String[] arr = oldList.split("\\|");
									if (arr.length > 0) {
										for (int i = 0; i < arr.length; i++) {
											try {
												int v = Integer
														.parseInt(arr[i]);
												if (selected.noteId != v) {
													newList += "|" + arr[i];
												}
											} catch (Exception e) {

											}
										}
										LichUtils.setListIdNote(	getApplicationContext(), newList);
									}
									// The note is removed by index after the id list is rewritten,
									// and the shortened list is then saved.
									AppSettings.noteList.remove(noteIndex);
									LichUtils
											.saveNoteList(
													getApplicationContext(),
													AppSettings.noteList);
									finish();
								}
							});
			dialogBuilder.setNegativeButton(R.string.str_skip,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			dialogBuilder.show();
		}
	}

	@Override
	public void onBackPressed() {
		// Closes at once unless there is something to save: in add mode, non-blank text; in edit
		// mode, any change reported by isModified.
		boolean isFinished = true;
		try {
			if (editMode == 0) {
				String v = contentEditText.getText().toString();
				if (v != null && v.trim().length() > 0) {
					isFinished = false;
					showDiscardDialog();
				}
			} else {
				if (isModified()) {
					isFinished = false;
					showDiscardDialog();
				}
			}
			if (isFinished) {
				finish();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Puts the wheels at the current time. The hour wheel spans 0–23 and the minute wheel 0–59, so
	 * each wheel index equals its value.
	 */
	public void onClickButtonSetTime(View view) {
		final Dialog chooseTime = new Dialog(NoteEditorActivity.this);
		chooseTime.requestWindowFeature(Window.FEATURE_NO_TITLE);
		chooseTime.setContentView(R.layout.lv_dialog_set_time);
		final WheelView hourWheel = chooseTime
				.findViewById(R.id.wheel_hour);
		final WheelView minuteWheel = chooseTime
				.findViewById(R.id.wheel_minute);
		String[] arrTimes = timeString.split(":");
		int tmpHour = Integer.parseInt(arrTimes[0].trim());
		int tmpMinute = Integer.parseInt(arrTimes[1].trim());
		hourWheel.setViewAdapter(new TimeWheelAdapter(this, 0, 23, tmpHour));
		hourWheel.setCurrentItem(tmpHour);
		minuteWheel
				.setViewAdapter(new TimeWheelAdapter(this, 0, 59, tmpMinute));
		minuteWheel.setCurrentItem(tmpMinute);
		chooseTime.findViewById(R.id.btnSet)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						chooseTime.dismiss();
						// The new time counts as a change only if it differs from the time already
						// shown on the button.
						timeString = twoDigit(hourWheel.getCurrentItem())
								+ ":"
								+ twoDigit(minuteWheel.getCurrentItem());
						if (!setTimeButton.getText().toString()
								.equalsIgnoreCase(timeString)) {
							isUpdated = true;
						}
						setTimeButton.setText(timeString);
					}
				});
		chooseTime.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_screen_note_editor);

		// Any value other than 1, including the default -1, is handled as add mode below.
		editMode = getIntent().getIntExtra("ActivityID", -1);

		if (editMode == 1) {
			noteIndex = getIntent().getIntExtra("ContentID", -1);
			// An index outside the list drops back to add mode.
			if (noteIndex >= 0 && noteIndex < AppSettings.noteList.size()) {
				NoteItem currentNote = AppSettings.noteList
						.get(noteIndex);
				repeatType = currentNote.repeatMode;
				calendarType = currentNote.eventType;
				tempNote = currentNote.title;
				reminderType = currentNote.reminderType;
				timeString = currentNote.time;
				// Stored note months are one-based; solar months are made zero-based here. A lunar
				// note is converted to solar with lunarToSolar, so both forms are known.
				if (calendarType == 0) {
					convertedSolarDay = currentNote.day;
					convertedSolarMonth = currentNote.month - 1;
					convertedSolarYear = currentNote.year;
				} else {
					convertedLunarDay = currentNote.day;
					convertedLunarMonth = currentNote.month;
					convertedLunarYear = currentNote.year;
					int tmpSolar[] = LunarCalendar.lunarToSolar(
							convertedLunarDay, convertedLunarMonth,
							convertedLunarYear, 0);
					convertedSolarDay = tmpSolar[0];
					convertedSolarMonth = tmpSolar[1] - 1;
					convertedSolarYear = tmpSolar[2];
				}
			} else {
				editMode = 0;
			}
		}
		// New notes take their solar date from the extras, where the month is zero-based.
		if (editMode != 1) {
			repeatType = 0;
			reminderType = 0;
			tempNote = "";
			convertedSolarDay = getIntent().getIntExtra(
					DateFormats.dayPattern, -1);
			convertedSolarMonth = getIntent().getIntExtra(
					DateFormats.monthPattern, -1);
			convertedSolarYear = getIntent().getIntExtra(
					DateFormats.yearPattern, -1);
		}

		// Runs for solar notes and new notes. The month is made one-based for the conversion.
		if (convertedLunarDay < 0) {
			int[] converted = LunarCalendar
					.solarToLunar(convertedSolarDay, convertedSolarMonth + 1,
							convertedSolarYear);
			convertedLunarDay = converted[0];
			convertedLunarMonth = converted[1];
			convertedLunarYear = converted[2];
		}

		notificationLayout = findViewById(R.id.llNotificationSetting);
		setTimeButton = findViewById(R.id.btnSetTime);
		setTimeButton.setText(timeString);

		repeatSpinner = findViewById(R.id.spNoteRepeat);
		// The spinners get their starting positions before their listeners are attached. If a
		// listener later reports the position already stored, isUpdated stays false.
		repeatSpinner.setSelection(repeatType);
		calendarTypeSpinner = findViewById(R.id.spNoteSolarLunar);
		calendarTypeSpinner.setSelection(calendarType);
		if (reminderType == 0) {
			notificationLayout.setVisibility(View.GONE);
		} else {
			notificationLayout.setVisibility(View.VISIBLE);
		}
		monthWheel = findViewById(R.id.wheel_month);
		yearWheel = findViewById(R.id.wheel_year);
		dayWheel = findViewById(R.id.wheel_day);
		solarLunarLabel = findViewById(R.id.tvSolarLunarDate);

		contentEditText = findViewById(R.id.etNoteContent);
		contentEditText.setText(tempNote);

		repeatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (repeatType != position) {
					isUpdated = true;
				}
				repeatType = position;

				// Positions 1 and 2 show the year wheel; its index is the year minus 2010, so 2024
				// is item 14.
				if (position == 1 || position == 2) {
					yearWheel.setVisibility(View.VISIBLE);
					if (calendarType == 0) {
						yearWheel.setViewAdapter(new NumberWheelAdapter(NoteEditorActivity.this, 2010, 2100, convertedSolarYear - 2010));
						yearWheel.setCurrentItem(convertedSolarYear - 2010);
					} else {
						yearWheel.setViewAdapter(new NumberWheelAdapter(NoteEditorActivity.this, 2010, 2100, convertedLunarYear - 2010));
						yearWheel.setCurrentItem(convertedLunarYear - 2010);
					}
				} else {
					yearWheel.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		calendarTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (calendarType != position) {
							isUpdated = true;
						}
						// Switching redraws the wheels from the stored converted date for that
						// calendar, not from the date the wheels currently show.
						if (position == 1) {
							calendarType = 1;
							setLunarDate();
						} else {
							calendarType = 0;
							setSolarDate();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// The wheels start in solar form; the lunar form is drawn when the calendar-type listener
		// reports position 1.
		setSolarDate();
		// Moving focus to the label keeps the text box from starting out focused.
		solarLunarLabel.setFocusable(true);
		solarLunarLabel.setFocusableInTouchMode(true);
		solarLunarLabel.requestFocus();
	}

	@Override
	public void onStart() {
		super.onStart();

		Analytics.logScreenView(this,"NoteEditor");
	}

	public void saveNote(View view) {
		String tmp = contentEditText.getText().toString();
		int tmpDay = dayWheel.getCurrentItem() + 1;
		// Both calendar types store a one-based month taken from the wheel index.
		int tmpMonth = monthWheel.getCurrentItem() + 1;
		// Every-year notes (type 0) store the current year, ignoring the wheel.
		int tmpYear = -1;
		if (repeatType > 0) {
			tmpYear = 2010 + yearWheel.getCurrentItem();
		}
		if (editMode == 0) {
			// In add mode, blank text saves nothing and the screen stays open.
			if (tmp != null && tmp.trim().length() > 0) {
				Calendar cal = Calendar.getInstance();
				if (repeatType == 0) {
					tmpYear = cal.get(Calendar.YEAR);
				}
				NoteItem newItem = new NoteItem();
				newItem.repeatMode = repeatType;
				newItem.eventType = calendarType;
				newItem.day = tmpDay;
				newItem.month = tmpMonth;
				newItem.year = tmpYear;
				newItem.title = tmp;
				newItem.reminderType = reminderType;
				newItem.time = timeString;
				String old = LichUtils.getNoteIdList(getApplicationContext());
				String[] arr = old.split("\\|");
				boolean valid;
				// smallest id not yet used by a stored note
				int newId = 0;
				// Tries 0, 1, 2 and so on, rescanning every stored id for each candidate. For
				// example, "0|1|3" gives 2, and an empty list gives 0.
				if (arr.length > 0 && old.length() > 0) {
					while (true) {
						valid = true;
						for (int i = 0; i < arr.length; i++) {
							try {
								if (arr[i].length() > 0
										&& newId == Integer
												.parseInt(arr[i])) {
									// exist
									valid = false;
									break;
								}
							} catch (Exception e) {

							}
						}
						if (!valid) {
							newId++;
						} else {
							break;
						}
					}
				}
				newItem.noteId = newId;
				// Appends the new id to the list read back from storage, with a "|" only when the
				// list was not empty.
				LichUtils
						.setListIdNote(
								this,
								(old.length() > 0 ? LichUtils
										.getNoteIdList(getApplicationContext())
										: "")
										+ (old.length() > 0 ? "|" : "")
										+ newId);
				// The shared list is created on first use so the new note can be added.
				if (AppSettings.noteList == null) {
					AppSettings.noteList = new ArrayList<NoteItem>();
				}
				AppSettings.noteList.add(newItem);
				LichUtils.saveNoteList(getApplicationContext(),
						AppSettings.noteList);
				isUpdated = false;
				finish();
			}
		} else if (editMode == 1) {
			Calendar cal = Calendar.getInstance();
			if (repeatType == 0) {
				tmpYear = cal.get(Calendar.YEAR);
			}
			// The note is changed in place at noteIndex and the whole list is rewritten. In edit
			// mode the screen stays open and shows a toast.
			NoteItem selected = AppSettings.noteList.get(noteIndex);
			selected.repeatMode = repeatType;
			selected.eventType = calendarType;
			selected.day = tmpDay;
			selected.month = tmpMonth;
			selected.year = tmpYear;
			selected.title = tmp;
			selected.reminderType = reminderType;
			selected.time = timeString;
			LichUtils.saveNoteList(getApplicationContext(),
					AppSettings.noteList);
			// Later change checks compare the text with the saved title.
			tempNote = tmp;
			isUpdated = false;
			Toast.makeText(getApplicationContext(), "Ghi chú đã được lưu!",
					Toast.LENGTH_SHORT).show();
		}
	}

	// highlights the initially selected item
	private class TimeWheelAdapter extends NumericWheelAdapter {
		/**
		 * The index most recently passed to getItem, which configureTextView compares with pos.
		 */
		int index;
		int pos;

		public TimeWheelAdapter(Context context, int minValue, int maxValue,
				int pos) {
			super(context, minValue, maxValue, "%02d");
			// A negative pos leaves pos at 0, so the first item is highlighted.
			if (pos >= 0) {
				this.pos = pos;
			}
			setTextSize(15);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Remembers the index being drawn so configureTextView can compare it with pos.
			this.index = index;
			return super.getItem(index, cachedView, parent);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Only the item at pos gets the highlight color; all other items keep the base style.
			if (index == pos) {
				view.setTextColor(0xFF0000F0);
			}
		}
	}
	
	/**
	 * Same highlighting as TimeWheelAdapter, but for day and year wheels. Here pos counts from
	 * minValue: with minValue 2010, pos 14 highlights 2024. The "%02d" format shows days 1–9 as
	 * 01–09.
	 */
	private class NumberWheelAdapter extends NumericWheelAdapter {
		int index;
		int pos;

		public NumberWheelAdapter(Context context, int minValue, int maxValue,
				int pos) {
			super(context, minValue, maxValue, "%02d");
			if (pos >= 0) {
				this.pos = pos;
			}
			setTextSize(15);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			this.index = index;
			return super.getItem(index, cachedView, parent);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (index == pos) {
				view.setTextColor(0xFF0000F0);
			}
		}
	}

	/**
	 * Highlights the month name at the zero-based position pos in the given names array.
	 */
	private class MonthWheelAdapter extends ArrayWheelAdapter<String> {
		int index;
		int pos;

		public MonthWheelAdapter(Context context, String[] items, int pos) {
			super(context, items);
			if (pos >= 0) {
				this.pos = pos;
			}
			setTextSize(15);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Remembered so configureTextView can tell whether this view is the item at pos.
			this.index = index;
			return super.getItem(index, cachedView, parent);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (index == pos) {
				view.setTextColor(0xFF0000F0);
			}
		}
	}
}
