/*
 * Robolectric tests of the about and biorhythm screens. The first opens both screens from the main
 * screen and checks what they show, and the second feeds in bad birth dates. The third checks
 * cycleValues directly on days where a cycle's sine is exactly 0 or ±1. Screens are built from the
 * Intent that MainActivity started, so the extras it passes are exercised as well.
 */
package vn.privaza.lichviet;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.core.AppConfig;
import vn.privaza.lichvietlite.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndBiorhythmTest {
    @Test
    public void slideMenuOpensAboutAndBiorhythmForSelectedDate() throws Exception {
        MainActivity main = SettingActivityTest.mainScreen();
        // getNextStartedActivity below takes the Intent this call started, so the About screen is
        // built as the app would launch it.
        main.goAbout(null);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(new AppConfig().getAppName(), ((TextView) about.findViewById(R.id.tvAboutName)).getText().toString());
        // Only the ending is compared, because the label begins with a Vietnamese prefix; " 1.0"
        // is the version name the test build must carry.
        assertTrue(((TextView) about.findViewById(R.id.tvVersion)).getText().toString().endsWith(" 1.0"));

        main.openBiorhythm(null);
        Biorhythm1Activity screen = Robolectric.buildActivity(Biorhythm1Activity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Calendar birth = Calendar.getInstance(); // the selected day is today
        birth.add(Calendar.DATE, -23); // physical cycle back at 0
        // At 23 days the cycles stand at sin(2 pi) = 0, sin(2 pi 23/28) = sin(5.161) ≈ -0.901 and
        // sin(2 pi 23/33) = sin(4.379) ≈ -0.945. These round to 0, -90 and -95.
        String result = enter(screen, birth.get(Calendar.DAY_OF_MONTH) + "/" + (birth.get(Calendar.MONTH) + 1) + "/" + birth.get(Calendar.YEAR));
        assertTrue(result, result.contains("23 ngày") && result.contains("Sức khỏe: 0%")
                && result.contains("Tình cảm: -90%") && result.contains("Trí tuệ: -95%"));
    }

    private String enter(Biorhythm1Activity screen, String birth) {
        ((EditText) screen.findViewById(R.id.etBirthDate)).setText(birth);
        screen.findViewById(R.id.btnBiorhythm).performClick();
        return ((TextView) screen.findViewById(R.id.tvBiorhythmResult)).getText().toString();
    }

    @Test
    public void unreadableBirthDateIsRefused() {
        Intent intent = new Intent().putExtra(DateFormats.dayPattern, 24)
                .putExtra(DateFormats.monthPattern, 0).putExtra(DateFormats.yearPattern, 2024);
        Biorhythm1Activity screen = Robolectric.buildActivity(Biorhythm1Activity.class, intent).setup().get();
        // The intent sets 24 Jan 2024, since month 0 is January. 31/2/2020 fails the strict parse,
        // abc is no date at all, and 25/1/2024 gives -1 days.
        for (String bad : new String[]{"31/2/2020", "abc", "25/1/2024"}) { // no such day, not a date, born after
            ShadowToast.reset();
            // An empty result shows the handler returned before writing. The toast is reset first,
            // so each input is checked against its own message.
            assertEquals(bad, "", enter(screen, bad));
            assertTrue(bad, ShadowToast.getTextOfLatestToast().contains("không hợp lệ"));
        }
    }

    @Test
    public void cycleValuesOnKnownDays() {
        assertArrayEquals(new int[]{0, 0, 0}, Biorhythm1Activity.cycleValues(0));
        // 2 pi 6/23 = 1.639 rad, just past a quarter turn, and its sine 0.998 rounds to 100.
        assertEquals(100, Biorhythm1Activity.cycleValues(6)[0]);   // a quarter of 23 days
        assertEquals(0, Biorhythm1Activity.cycleValues(23)[0]);
        assertEquals(100, Biorhythm1Activity.cycleValues(7)[1]);   // a quarter of 28
        assertEquals(-100, Biorhythm1Activity.cycleValues(21)[1]);
        assertEquals(0, Biorhythm1Activity.cycleValues(28)[1]);
        assertEquals(0, Biorhythm1Activity.cycleValues(33)[2]);
        assertEquals(-100, Biorhythm1Activity.cycleValues(25)[2]); // three quarters of 33 is 24.75
    }
}
