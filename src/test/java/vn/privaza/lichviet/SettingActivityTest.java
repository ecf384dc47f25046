/*
 * Checks the settings screen under Robolectric: a click on each checkbox row flips its icon and
 * writes that row's preference to the "LichVN" store. A settings screen opened afterwards shows
 * the stored values, and the default button returns every row and value to where it started. setUp
 * wipes the store and sets AppSettings' static flags before building the activity, so every test
 * starts from the same row states. The weather row is also checked through MainActivity, whose
 * weather block follows the same preference.
 */
package vn.privaza.lichviet;

import android.app.Application;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichvietlite.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Drawable resource ids compared with the id an icon's drawable was created from, so a row's
     * state is read from its picture alone.
     */
    private static final int ON = R.drawable.lv_checkbox_selected, OFF = R.drawable.lv_checkbox_unselected;
    private SharedPreferences prefs;
    private SettingActivity screen;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is private mode; the assertions read this store directly to see what each row
        // wrote.
        prefs = app.getSharedPreferences("LichVN", 0);
        // commit() writes synchronously, so the wipe is finished before the activity below reads
        // the store.
        prefs.edit().clear().commit();
        // Set before buildActivity, so the note, zodiac and vote rows open in the ON state the
        // test expects.
        AppSettings.showNoteInMain = AppSettings.showZodiacInMain = AppSettings.showVoteInQuit = "true";
        AppSettings.showMainWeather = true;
        AppSettings.showTodayButton = true;
        // setup() runs create, start and resume, so the rows are drawn and clickable when a test
        // begins.
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /** The main screen behind its licence check: the steps onCreate runs after it. */
    static MainActivity mainScreen() throws Exception {
        return MainActivityTest.behindCheck().get();
    }

    /**
     * Reads the resource id through the Robolectric shadow; an id that is not an ImageView would
     * throw ClassCastException.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The tap goes to the icon's parent view, the whole row, not to the icon.
     */
    private void click(int iconId) {
        ((View) screen.findViewById(iconId).getParent()).performClick();
    }

    @Test
    public void eachRowTogglesPersistsAndDefaultResetsAll() throws Exception {
        // Parallel arrays: before[i] is the icon row i shows on a wiped store, e.g.
        // imgMonthStarting (index 6) starts OFF and must read ON after one click.
        int[] rows = {R.id.imgShowNote, R.id.imgZodiacInMain, R.id.imgShowVote, R.id.imgShowCity,
                R.id.imgShowWeather, R.id.imgTodayIcon, R.id.imgMonthStarting, R.id.imgQuitMethod};
        int[] before = {ON, ON, ON, ON, ON, ON, OFF, OFF};
        // Each row is clicked exactly once, so every row ends opposite its starting icon.
        for (int i = 0; i < rows.length; i++) {
            assertEquals("row " + i, before[i], icon(rows[i]));
            click(rows[i]);
            assertEquals("row " + i, before[i] == ON ? OFF : ON, icon(rows[i]));
        }
        // The first three rows store the strings "true"/"false", the rest store booleans; each
        // getter's default is the opposite of the expected value, so a missing key fails.
        assertEquals("false", prefs.getString("sShowNoteInMain", null));
        assertEquals("false", prefs.getString("sShowZodiacInMain", null));
        assertEquals("false", prefs.getString("sShowVoteInQuit", null));
        // The city row comes before the weather row in rows, so its value is written while weather
        // is still on.
        assertEquals(false, prefs.getBoolean("has_main_city", true));
        assertEquals(false, prefs.getBoolean("has_main_weather", true));
        assertEquals(false, prefs.getBoolean("show_today_button", true));
        assertEquals(true, prefs.getBoolean("month_starting", false)); // StartActivityTest: opens the month screen
        // The quit row is inverted: its icon went from OFF to ON, yet the stored value is false.
        assertEquals(false, prefs.getBoolean("quit_with_mess", true));

        // the main screen reads the weather row back: its weather block is hidden
        assertEquals(View.GONE, mainScreen().findViewById(R.id.layoutWeather).getVisibility());
        // a new settings screen shows what was stored
        screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // A freshly built screen must show the flipped state, so the icons come from the store
        // rather than from the earlier screen.
        for (int i = 0; i < rows.length; i++) {
            assertEquals("reopened row " + i, before[i] == ON ? OFF : ON, icon(rows[i]));
        }

        // The default button must put each icon back to before[] and the store back to the
        // starting values, e.g. quit_with_mess to true and month_starting to false.
        screen.findViewById(R.id.btnDefaultSetting).performClick();
        for (int i = 0; i < rows.length; i++) {
            assertEquals("reset row " + i, before[i], icon(rows[i]));
        }
        assertEquals("true", prefs.getString("sShowZodiacInMain", null));
        assertEquals(true, prefs.getBoolean("has_main_weather", false));
        assertEquals(false, prefs.getBoolean("month_starting", true));
        assertEquals(true, prefs.getBoolean("quit_with_mess", false));
        assertEquals(View.VISIBLE, mainScreen().findViewById(R.id.layoutWeather).getVisibility());
    }

    @Test
    public void quitRowIsInvertedAndCityRowLockedWhileWeatherOff() {
        // Two clicks show the inversion both ways: icon ON stores false, icon OFF stores true.
        click(R.id.imgQuitMethod);
        assertEquals(ON, icon(R.id.imgQuitMethod));
        assertEquals(false, prefs.getBoolean("quit_with_mess", true));
        click(R.id.imgQuitMethod);
        assertEquals(OFF, icon(R.id.imgQuitMethod));
        assertEquals(true, prefs.getBoolean("quit_with_mess", false));

        // Weather is turned off first.
        click(R.id.imgShowWeather);
        // With weather off the city click changes nothing: the icon stays ON and no has_main_city
        // key is written.
        click(R.id.imgShowCity);
        assertEquals(ON, icon(R.id.imgShowCity));
        assertEquals(false, prefs.contains("has_main_city"));
        // With weather back on, the same click flips the icon to OFF and stores false.
        click(R.id.imgShowWeather);
        click(R.id.imgShowCity);
        assertEquals(OFF, icon(R.id.imgShowCity));
        assertEquals(false, prefs.getBoolean("has_main_city", true));
    }
}
