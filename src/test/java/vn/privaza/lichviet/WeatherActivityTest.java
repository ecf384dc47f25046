/*
 * Runs WeatherActivity against the ApiServer that TestServer starts. Searching a name or picking a
 * spinner city sends a request, and once the answer reaches AppSettings.weatherInfo, the screen's
 * fields, the stored location and MainActivity's weather block all show it. Each check waits
 * through TestServer.waitFor, which idles the main looper until its condition holds. Further tests
 * cover an unknown place that keeps the last result, Back pressed before the answer, blank input
 * and a missing network.
 */
package vn.privaza.lichviet;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.weather.WeatherInfo;
import vn.privaza.lichvietlite.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    private Application app;
    private WeatherActivity screen;

    @Before
    public void setUp() {
        assertTrue(TestServer.server.baseUrl().length() > 0); // before the app reads its setting
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("LichVN", 0).edit().clear().commit();
        // weatherInfo is static and outlives a test; resetting it lets waitFor spot the next
        // answer.
        AppSettings.weatherInfo = null;
        // Clears Robolectric's dialog record so getLatestDialog only sees dialogs from this test.
        ShadowDialog.reset();
        screen = Robolectric.buildActivity(WeatherActivity.class, new Intent(app, WeatherActivity.class)).setup().get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int icon(int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void search(String place) {
        ((EditText) screen.findViewById(R.id.txtInputLocation)).setText(place);
        screen.findViewById(R.id.btnSearchWeather).performClick();
    }

    @Test
    public void searchedAndPickedPlacesShowTheirOwnWeather() throws Exception {
        assertEquals("Hà Nội, VN", ((EditText) screen.findViewById(R.id.txtInputLocation)).getHint().toString());
        assertNull(ShadowDialog.getLatestDialog()); // nothing sent while the field is empty

        search("Hồ Chí Minh");
        TestServer.waitFor(() -> AppSettings.weatherInfo != null);
        assertEquals("Hồ Chí Minh, Miền Nam", text(R.id.tvLocation));
        // Celsius on a wiped store; after "temperature" is set false the same field shows °F.
        assertEquals("33°C", text(R.id.tvTemperature));
        assertEquals("70%", text(R.id.tvHumidityValue));
        assertEquals("10 km", text(R.id.tvVisiValue));
        assertFalse(text(R.id.tvYahooDateTime).isEmpty());
        assertEquals("Trời đẹp", text(R.id.tvWeatherText));
        assertEquals(R.drawable.lv_weather_34, icon(R.id.imgWeatherIcon));
        assertEquals("26 - 34°C, Trời đẹp", text(R.id.tvForecast1Status));
        assertEquals("26 - 35°C, Trời nắng", text(R.id.tvForecast5Status));
        assertEquals(R.drawable.lv_weather_32, icon(R.id.imgForecast5));
        // The date is a short weekday (T2 to T7 or CN) and day/month.
        assertTrue(text(R.id.tvForecast2Date).matches("(T[2-7]|CN), \\d+/\\d\\d"));
        assertEquals("Hồ Chí Minh", LichUtils.getWeatherLocation(app));

        LichUtils.setPrefBoolean(app, "temperature", false);
        ((Spinner) screen.findViewById(R.id.spinSelectedCity)).setSelection(8); // Đà Lạt
        // weatherInfo is already set from the first search, so the wait keys on the city name
        // instead.
        TestServer.waitFor(() -> "Đà Lạt".equals(AppSettings.weatherInfo.getCity()));
        assertEquals("Đà Lạt, Tây Nguyên", text(R.id.tvLocation));
        assertEquals("66°F", text(R.id.tvTemperature));
        assertEquals("85%", text(R.id.tvHumidityValue));
        assertEquals("15 - 22°C, Mưa rào rải rác", text(R.id.tvForecast5Status));
        // A picked city is stored with ", VN", while a searched place is stored as typed.
        assertEquals("Đà Lạt, VN", LichUtils.getWeatherLocation(app));

        MainActivity main = SettingActivityTest.mainScreen(); // its weather block shows the same
        // updateWeatherView is private; invoking it redraws the main screen's block from
        // AppSettings.weatherInfo.
        Method show = MainActivity.class.getDeclaredMethod("updateWeatherView");
        show.setAccessible(true);
        show.invoke(main);
        assertEquals("66°F", ((TextView) main.findViewById(R.id.tvWeather)).getText().toString());
        assertEquals("Đà Lạt", ((TextView) main.findViewById(R.id.tvCity)).getText().toString());
    }

    /** Searches a place that the server marks invalid: one request, and the loading dialog closes. */
    private void searchUnknown() throws Exception {
        // The count taken before the search proves exactly one request is sent.
        int before = TestServer.server.requestCount();
        search("Atlantis");
        Dialog loading = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !loading.isShowing());
        // The pause and the always-true wait let a late second request or callback land before
        // counting.
        Thread.sleep(300);
        TestServer.waitFor(() -> true);
        assertEquals(before + 1, TestServer.server.requestCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unknownPlaceKeepsWhatWasShown() throws Exception {
        searchUnknown(); // nothing loaded yet
        assertNull(AppSettings.weatherInfo);
        EditText input = screen.findViewById(R.id.txtInputLocation);
        // A failed search leaves the typed text and the hint as they were.
        assertEquals("Atlantis", input.getText().toString());
        assertEquals("Hà Nội, VN", input.getHint().toString());

        search("Hà Nội");
        TestServer.waitFor(() -> AppSettings.weatherInfo != null);
        WeatherInfo hanoi = AppSettings.weatherInfo;
        searchUnknown();
        // assertSame: the very same object survives, not a new equal one.
        assertSame(hanoi, AppSettings.weatherInfo);
        assertEquals("Hà Nội, Miền Bắc", text(R.id.tvLocation));
        assertEquals("29°C", text(R.id.tvTemperature));
        assertEquals("Hà Nội", LichUtils.getWeatherLocation(app));
    }

    @Test
    public void backBeforeTheAnswerLeavesQuietly() throws Exception {
        search("Hồ Chí Minh");
        // Back is pressed while the request is still out; the answer must still be stored without
        // a crash.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        TestServer.waitFor(() -> AppSettings.weatherInfo != null); // the answer arrives after Back
        assertEquals("Hồ Chí Minh", LichUtils.getWeatherLocation(app));
    }

    @Test
    public void blankSearchSendsNothingAndNoNetworkShowsNotice() throws Exception {
        // Whitespace counts as blank: no loading dialog and no answer.
        search("   ");
        Thread.sleep(300);
        TestServer.waitFor(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(AppSettings.weatherInfo);

        // A null active network makes the search show the strNoInternet notice instead of sending.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search("Huế");
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(app.getString(R.string.strNoInternet),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
    }
}
