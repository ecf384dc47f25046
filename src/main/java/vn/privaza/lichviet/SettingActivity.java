/*
 * Shows a settings screen of checkboxes and keeps each box, its in-memory value in AppSettings and
 * its stored preference in step. onCreate looks up every checkbox image and paints it from the
 * current state, so it must run before any click handler, because the handlers and the reset paint
 * those same image fields. The note, zodiac and vote settings are held as the strings "true" or
 * "false" in AppSettings and saved with setPrefString. The weather, city, quit, today and month
 * settings are stored booleans, and weather and today are also mirrored in AppSettings. Each
 * onClick method flips one setting, saves it and repaints its box, and onClickDefaultSetting
 * resets them together.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichvietlite.R;

public class SettingActivity extends Activity {
	/**
	 * Checkbox images, each assigned in onCreate, where the selected or unselected drawable shows
	 * the setting's current state.
	 */
	private ImageView noteIcon;
	private ImageView zodiacIcon;
	private ImageView voteIcon;
	private ImageView weatherIcon;
	private ImageView cityIcon;
	private ImageView quitIcon;
	private ImageView todayIcon;
	private ImageView monthIcon;

	/**
	 * Resets the settings on this screen and repaints their boxes. The string settings and the
	 * four filter values are taken from AppSettings after LichUtils.initDefaults() and written
	 * under their keys, while the boolean settings are written here with fixed values.
	 */
	public void onClickDefaultSetting(View view) {

		LichUtils.initDefaults();
		// update UI
		noteIcon.setImageResource(R.drawable.lv_checkbox_selected);
		zodiacIcon.setImageResource(R.drawable.lv_checkbox_selected);
		voteIcon.setImageResource(R.drawable.lv_checkbox_selected);

		LichUtils.setPrefString(getApplicationContext(), "sShowNoteInMain", AppSettings.showNoteInMain);
		LichUtils.setPrefString(getApplicationContext(), "sShowZodiacInMain", AppSettings.showZodiacInMain);
		LichUtils.setPrefString(getApplicationContext(), "sShowVoteInQuit", AppSettings.showVoteInQuit);
		LichUtils.setPrefString(getApplicationContext(), "sSizeOfSolarDay", AppSettings.solarDaySize);
		// The filter values are turned into text by appending an empty string and are saved as
		// strings under the f-prefixed keys.
		LichUtils.setPrefString(getApplicationContext(), "fFilterRedColor", AppSettings.filterRed + "");
		LichUtils.setPrefString(getApplicationContext(), "fFilterGreenColor", AppSettings.filterGreen + "");
		LichUtils.setPrefString(getApplicationContext(), "fFilterBlueColor", AppSettings.filterBlue + "");
		LichUtils.setPrefString(getApplicationContext(), "fFilterYellowColor", AppSettings.filterYellow + "");

        // showMainWeather mirrors the "has_main_weather" key, so the two must be changed
        // together.
        AppSettings.showMainWeather = true;
        LichUtils.setPrefBoolean(getApplicationContext(), "has_main_weather", AppSettings.showMainWeather);
        weatherIcon.setImageResource(R.drawable.lv_checkbox_selected);

        // The city setting has no AppSettings copy in this file, so only the stored key is reset.
        LichUtils.setPrefBoolean(getApplicationContext(), "has_main_city", true);
        cityIcon.setImageResource(R.drawable.lv_checkbox_selected);

        // The quit box is shown checked only when "quit_with_mess" is false, so resetting the key
        // to true leaves the box unchecked, just as onCreate and onClickQuitMethod paint it.
        LichUtils.setPrefBoolean(getApplicationContext(), "quit_with_mess", true);
        quitIcon.setImageResource(R.drawable.lv_checkbox_unselected);

        AppSettings.showTodayButton = true;
        LichUtils.setPrefBoolean(getApplicationContext(), "show_today_button", AppSettings.showTodayButton);
        todayIcon.setImageResource(R.drawable.lv_checkbox_selected);

        LichUtils.setPrefBoolean(getApplicationContext(), "month_starting", false);
        monthIcon.setImageResource(R.drawable.lv_checkbox_unselected);
    }

    /**
     * Reads the stored value (false if the key is absent), flips it, saves it and paints the box
     * from the new value. For example, a missing key becomes true and the box turns checked.
     */
    public void onClickMonthStarting(View view) {
        boolean value = LichUtils.getPrefBoolean(getApplicationContext(), "month_starting", false);
        value = !value;
        LichUtils.setPrefBoolean(getApplicationContext(), "month_starting", value);
        if(value) {
            monthIcon.setImageResource(R.drawable.lv_checkbox_selected);
        } else {
            monthIcon.setImageResource(R.drawable.lv_checkbox_unselected);
        }
    }

    /**
     * Flips "quit_with_mess" (true if the key is absent) and paints the box inverted: a new value
     * of true shows it unchecked, and false shows it checked.
     */
    public void onClickQuitMethod(View view) {
        final boolean havingMess = LichUtils.getPrefBoolean(getApplicationContext(), "quit_with_mess", true);
        final boolean newMessStatus = !havingMess;
        LichUtils.setPrefBoolean(getApplicationContext(), "quit_with_mess", newMessStatus);
        if(newMessStatus) {
            quitIcon.setImageResource(R.drawable.lv_checkbox_unselected);
        } else {
            quitIcon.setImageResource(R.drawable.lv_checkbox_selected);
        }
    }

    public void onClickShowCity(View view) {
        // While weather is off the click does nothing, so the city setting and its box stay as
        // they were.
        if(AppSettings.showMainWeather == false) return;

        boolean hasMainCity = LichUtils.getPrefBoolean(getApplicationContext(), "has_main_city", true);
        hasMainCity = !hasMainCity;
        LichUtils.setPrefBoolean(getApplicationContext(), "has_main_city", hasMainCity);
        if(hasMainCity) {
            cityIcon.setImageResource(R.drawable.lv_checkbox_selected);
        } else {
            cityIcon.setImageResource(R.drawable.lv_checkbox_unselected);
        }
    }

	/**
	 * The current value comes from AppSettings, not from stored preferences. Any casing of "true"
	 * counts as on and is replaced by "false", and any other text is replaced by "true". The new
	 * string is then saved.
	 */
	public void onClickShowNote(View view) {
		if (AppSettings.showNoteInMain
				.equalsIgnoreCase("true")) {
			AppSettings.showNoteInMain = "false";
			noteIcon.setImageResource(R.drawable.lv_checkbox_unselected);
		} else {
			AppSettings.showNoteInMain = "true";
			noteIcon.setImageResource(R.drawable.lv_checkbox_selected);
		}
		// save
		LichUtils.setPrefString(getApplicationContext(),
				"sShowNoteInMain", AppSettings.showNoteInMain);
	}

    /**
     * Keeps AppSettings.showTodayButton in step with the "show_today_button" key, as the reset
     * does.
     */
    public void onClickShowTodayButton(View view) {
        // The stored key, with true as its default, is the value flipped here, so on an absent key
        // the first click gives false and an unchecked box.
        boolean todayButtonEnabled = LichUtils.getPrefBoolean(getApplicationContext(), "show_today_button", true);
        todayButtonEnabled = !todayButtonEnabled;
        AppSettings.showTodayButton = todayButtonEnabled;
        LichUtils.setPrefBoolean(getApplicationContext(), "show_today_button", todayButtonEnabled);
        if(todayButtonEnabled) {
            todayIcon.setImageResource(R.drawable.lv_checkbox_selected);
        } else {
            todayIcon.setImageResource(R.drawable.lv_checkbox_unselected);
        }
    }

	/**
	 * Follows the same pattern as onClickShowNote: the AppSettings string flips between "true" and
	 * "false", the box is repainted, and the string is saved under "sShowVoteInQuit".
	 */
	public void onClickShowVoteInQuit(View view) {
		if (AppSettings.showVoteInQuit.equalsIgnoreCase("true")) {
			AppSettings.showVoteInQuit = "false";
			voteIcon.setImageResource(R.drawable.lv_checkbox_unselected);
		} else {
			AppSettings.showVoteInQuit = "true";
			voteIcon.setImageResource(R.drawable.lv_checkbox_selected);
		}
		// save
		LichUtils.setPrefString(getApplicationContext(),
				"sShowVoteInQuit", AppSettings.showVoteInQuit);
	}

    public void onClickShowWeather(View view) {
        // Flips the in-memory value rather than re-reading the stored key, then saves it.
        // onClickShowCity reads this same value to decide whether it may act.
        AppSettings.showMainWeather = !AppSettings.showMainWeather;
        LichUtils.setPrefBoolean(getApplicationContext(), "has_main_weather", AppSettings.showMainWeather);
        if(AppSettings.showMainWeather) {
            weatherIcon.setImageResource(R.drawable.lv_checkbox_selected);
        } else {
            weatherIcon.setImageResource(R.drawable.lv_checkbox_unselected);
        }
    }

	public void onClickZodiacInMain(View view) {
		if (AppSettings.showZodiacInMain.equalsIgnoreCase("true")) {
			AppSettings.showZodiacInMain = "false";
			zodiacIcon.setImageResource(R.drawable.lv_checkbox_unselected);
		} else {
			AppSettings.showZodiacInMain = "true";
			zodiacIcon.setImageResource(R.drawable.lv_checkbox_selected);
		}
		// save
		LichUtils.setPrefString(getApplicationContext(),
				"sShowZodiacInMain", AppSettings.showZodiacInMain);
	}

	/**
	 * Sets the layout, then looks up each checkbox and paints it. The three string settings are
	 * read from AppSettings, and the boolean ones are read from stored preferences with the same
	 * defaults their click handlers use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate current layout
		setContentView(R.layout.lv_screen_setting);
		noteIcon = findViewById(R.id.imgShowNote);
		if (AppSettings.showNoteInMain.equalsIgnoreCase("true")) {
			noteIcon.setImageResource(R.drawable.lv_checkbox_selected);
		} else {
			noteIcon.setImageResource(R.drawable.lv_checkbox_unselected);
		}

		zodiacIcon = findViewById(R.id.imgZodiacInMain);
		if (AppSettings.showZodiacInMain.equalsIgnoreCase("true")) {
			zodiacIcon.setImageResource(R.drawable.lv_checkbox_selected);
		} else {
			zodiacIcon.setImageResource(R.drawable.lv_checkbox_unselected);
		}

		voteIcon = findViewById(R.id.imgShowVote);
		if (AppSettings.showVoteInQuit.equalsIgnoreCase("true")) {
			voteIcon.setImageResource(R.drawable.lv_checkbox_selected);
		} else {
			voteIcon.setImageResource(R.drawable.lv_checkbox_unselected);
		}

        // Show weather box
        weatherIcon = findViewById(R.id.imgShowWeather);
        // Painted from the stored key, not from AppSettings.showMainWeather, which is the value
        // the click handler flips.
        boolean hasMainWeather = LichUtils.getPrefBoolean(getApplicationContext(), "has_main_weather", true);
        if(hasMainWeather) {
            weatherIcon.setImageResource(R.drawable.lv_checkbox_selected);
        } else {
            weatherIcon.setImageResource(R.drawable.lv_checkbox_unselected);
        }

        // Show city
        cityIcon = findViewById(R.id.imgShowCity);
        boolean hasMainCity = LichUtils.getPrefBoolean(getApplicationContext(), "has_main_city", true);
        if(hasMainCity) {
            cityIcon.setImageResource(R.drawable.lv_checkbox_selected);
        } else {
            cityIcon.setImageResource(R.drawable.lv_checkbox_unselected);
        }

        // Show quit method
        quitIcon = findViewById(R.id.imgQuitMethod);
        final boolean defaultMessStatus = true;
        // Painted inverted: true, which is also the default, shows the quit box unchecked.
        final boolean havingMess = LichUtils.getPrefBoolean(getApplicationContext(), "quit_with_mess", defaultMessStatus);
        if(havingMess) {
            quitIcon.setImageResource(R.drawable.lv_checkbox_unselected);
        } else {
            quitIcon.setImageResource(R.drawable.lv_checkbox_selected);
        }

        // Show month starting
        monthIcon = findViewById(R.id.imgMonthStarting);
        boolean monthStarting = LichUtils.getPrefBoolean(getApplicationContext(), "month_starting", false);
        if(monthStarting) {
            monthIcon.setImageResource(R.drawable.lv_checkbox_selected);
        } else {
            monthIcon.setImageResource(R.drawable.lv_checkbox_unselected);
        }

        // Show today button
        todayIcon = findViewById(R.id.imgTodayIcon);
        boolean todayButtonEnabled = LichUtils.getPrefBoolean(getApplicationContext(), "show_today_button", true);
        if(todayButtonEnabled) {
            todayIcon.setImageResource(R.drawable.lv_checkbox_selected);
        } else {
            todayIcon.setImageResource(R.drawable.lv_checkbox_unselected);
        }
    }

	/**
	 * The lifecycle overrides below only call through to the superclass and add no behaviour.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy(); // Always call the superclass
	}

	@Override
	protected void onPause() {
		super.onPause(); // Always call the superclass method first
	}

	@Override
	protected void onResume() {
		super.onResume(); // Always call the superclass method first
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
