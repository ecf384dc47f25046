/*
 * Checks rules that need no screen. Each TransformFactory transformer is applied to a 100 x 200
 * view at chosen positions, one property is compared, and the view is then reset at position 0.
 * The weather helpers are checked for unit conversion, English-to-Vietnamese condition and month
 * translation, and code-to-icon mapping. WeatherParser reads JSON whose keys come from its own
 * private byte fields, decoded through AppConfig, so the test builds its payload with those same
 * keys.
 */
package vn.privaza.lichviet;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import vn.privaza.lichviet.core.AppConfig;
import vn.privaza.lichviet.transformer.PageTransformer;
import vn.privaza.lichviet.transformer.TransformFactory;
import vn.privaza.lichviet.weather.WeatherInfo;
import vn.privaza.lichviet.weather.WeatherParser;
import vn.privaza.lichviet.weather.WeatherTranslator;
import vn.privaza.lichvietlite.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TransformAndWeatherRulesTest {
    /**
     * Seven View properties in fixed order; indexes 0 to 6 match the constants declared in the
     * transformer test.
     */
    private static float prop(View v, int which) {
        float[] all = {v.getScaleX(), v.getScaleY(), v.getRotation(), v.getRotationX(), v.getRotationY(),
                v.getTranslationX(), v.getAlpha()};
        return all[which];
    }

    @Test
    public void eachTransformerEffectAtSomePositions() {
        // Each cases row is id, position, property index, expected value, e.g. {5, .5f, SX, .75f}:
        // transformer 5 at position 0.5 scales X to 0.75; the last row shows transformer 5 fading
        // a page 1.5 pages away to alpha 0.
        final int SX = 0, SY = 1, ROT = 2, RX = 3, RY = 4, TX = 5, ALPHA = 6;
        // id, position, property, expected; a 100 x 200 page
        float[][] cases = {
                {0, .5f, RY, -15}, {1, .5f, RY, -45}, {1, .5f, TX, 0}, {2, .5f, RY, 45},
                {4, .5f, RX, -90}, {4, .6f, ALPHA, 0}, {5, .5f, SX, .75f}, {5, .5f, TX, -50},
                {6, .5f, SX, .5f}, {7, .5f, SX, 1.5f}, {7, .5f, ALPHA, .5f}, {8, .5f, ROT, -7.5f},
                {9, .5f, ROT, 9.375f}, {10, -.25f, SX, .75f}, {11, .5f, TX, -50}, {11, -.5f, TX, 0},
                {12, .5f, SX, .875f}, {12, -.5f, SX, 1}, {12, .5f, ALPHA, .5f}, {13, .5f, TX, -12.5f},
                {13, -.5f, SX, 1}, {14, .5f, TX, 50}, {14, -.3f, SX, .7f}, {15, .5f, SY, .5f},
                {16, .5f, SX, .85f}, {16, .5f, ALPHA, .5f}, {5, 1.5f, ALPHA, 0}};
        View page = new View(RuntimeEnvironment.getApplication());
        // Width 100 and height 200 fix the expected translations, e.g. -50 is half the width.
        page.layout(0, 0, 100, 200);
        for (float[] c : cases) {
            // A new transformer for each case, but the same View throughout, so the reset check
            // below proves no transformer leaves its last frame on the page.
            PageTransformer t = TransformFactory.create((int) c[0]);
            t.transformPage(page, c[1]);
            assertEquals(t.getClass().getSimpleName() + " at " + c[1], c[3], prop(page, (int) c[2]), .001f);
            t.transformPage(page, 0); // the current page: nothing left of the last frame
            for (int p = 0; p <= ALPHA; p++) {
                // At position 0, scale X, scale Y and alpha must be 1, and every rotation and the
                // translation must be 0.
                assertEquals(t.getClass().getSimpleName() + " prop " + p, p == SX || p == SY || p == ALPHA ? 1 : 0, prop(page, p), .001f);
            }
        }
        assertNull(TransformFactory.create(3)); // "no transition"
    }

    @Test
    public void unitsTranslationsAndIcons() {
        // 30 °C gives 86 °F; -40 is the same on both scales; text that is not a number gives an
        // empty string.
        assertEquals("86", WeatherTranslator.toFahrenheit("30"));
        assertEquals("-40", WeatherTranslator.toFahrenheit("-40"));
        assertEquals("", WeatherTranslator.toFahrenheit("n/a"));
        assertEquals("30", WeatherTranslator.toCelsius("86"));
        // (100 - 32) × 5 / 9 = 37.8, shown as "38", so the result is rounded rather than cut off.
        assertEquals("38", WeatherTranslator.toCelsius("100"));
        assertEquals("Giông bão rải rác", WeatherTranslator.translateCondition("Scattered Thunderstorms"));
        assertEquals("Nhiều mây", WeatherTranslator.translateCondition("Mostly Cloudy"));
        assertEquals("Có mây", WeatherTranslator.translateCondition("Cloudy"));
        // A condition with no translation comes back lower-cased.
        assertEquals("volcanic ash", WeatherTranslator.translateCondition("Volcanic Ash"));
        assertEquals("05", WeatherTranslator.translateMonth("May"));
        assertEquals("12", WeatherTranslator.translateMonth("Dec"));
        assertEquals(R.drawable.lv_weather_32, WeatherParser.iconForCode("32"));
        // An unknown code and null both map to the 3200 icon.
        assertEquals(R.drawable.lv_weather_3200, WeatherParser.iconForCode("99"));
        assertEquals(R.drawable.lv_weather_3200, WeatherParser.iconForCode(null));
    }

    /** WeatherParser's own hidden key, decoded as the app decodes it. */
    private static String key(String field) throws Exception {
        // The field is static, hence get(null); a name WeatherParser does not declare throws
        // NoSuchFieldException.
        Field f = WeatherParser.class.getDeclaredField(field);
        f.setAccessible(true);
        return new AppConfig().decode((byte[]) f.get(null));
    }

    /**
     * pairs alternates field name and value; an odd count would throw
     * ArrayIndexOutOfBoundsException.
     */
    private static JSONObject obj(String... pairs) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) o.put(key(pairs[i]), pairs[i + 1]);
        return o;
    }

    @Test
    public void forecastShorterThanFiveDays() throws Exception {
        // Only two forecast days, so the parser must still fill its remaining slots.
        JSONArray days = new JSONArray()
                .put(obj("keyDate", "7 Mar 2025", "keyIdentifier", "12", "keyWeekday", "Fri",
                        "keyTempFirst", "68", "keyTempSecond", "86", "keyDescription", "Rain"))
                .put(obj("keyDate", "8 Mar 2025", "keyIdentifier", "32", "keyWeekday", "Sat",
                        "keyTempFirst", "70", "keyTempSecond", "90", "keyDescription", "Sunny"));
        JSONObject details = new JSONObject()
                .put(key("keyCurrent"), obj("keyDescription", "Fair", "keyIdentifier", "34", "keyDate", "7/3/2025", "keyTemperature", "86"))
                .put(key("keyForecast"), days);
        // The measure group marks the source unit as F, so every temperature below is converted to
        // Celsius.
        JSONObject payload = new JSONObject()
                .put(key("keyHeader"), obj("keyHeaderFirst", "Huế", "keyHeaderSecond", "Miền Trung", "keyHeaderThird", "VN"))
                .put(key("keyMeasureGroup"), obj("keyMeasureMain", "F", "keyRate", "km/h"))
                .put(key("keyExtraGroup"), obj("keyExtraFirst", "80", "keyExtraSecond", "9"))
                .put(key("keyRateGroup"), obj("keyRate", "10", "keyRateTemp", "86"))
                .put(key("keyDetails"), details);
        // Nesting is root, then response, then payload; the parser walks the same path.
        String json = new JSONObject().put(key("keyRoot"), new JSONObject().put(key("keyResponse"),
                new JSONObject().put(key("keyPayload"), payload))).toString();

        WeatherInfo info = WeatherParser.parseWeather(json);
        assertEquals("Huế", info.getCity());
        // 86 °F in the current block becomes "30".
        assertEquals("30", info.getTemperature());
        assertEquals("Trời đẹp", info.getConditionText());
        String[][] f = info.getForecast();
        // Each day becomes date as d/MM, code, short weekday (Fri → T6), low and high in Celsius
        // (68 → 20, 86 → 30) and the translated description.
        assertArrayEquals(new String[]{"7/03", "12", "T6", "20", "30", "Có mưa"}, f[0]);
        assertArrayEquals(new String[]{"8/03", "32", "T7", "21", "32", "Trời nắng"}, f[1]);
        // Rows past the supplied days stay as six nulls, and the forecast still has five rows.
        assertArrayEquals(new String[6], f[2]);
        assertArrayEquals(new String[6], f[4]);
    }
}
