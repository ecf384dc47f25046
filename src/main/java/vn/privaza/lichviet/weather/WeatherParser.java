/*
 * Turns a weather service JSON response into a WeatherInfo, and maps condition codes to drawable
 * icons. parseWeather walks a fixed nesting of objects whose key names come from the byte arrays
 * below, each passed through one AppConfig's decode before the lookup. It collects location, unit,
 * extra, rate and current-condition strings, then fills a five-row forecast table, passing values
 * through WeatherTranslator's toCelsius and translate methods. Any exception outside a single
 * forecast entry makes the whole parse return null, and so does a status field that equals the
 * config's fixed digit. iconForCode works on its own and only reads iconTable.
 */
package vn.privaza.lichviet.weather;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.privaza.lichvietlite.R;
import vn.privaza.lichviet.core.AppConfig;
import vn.privaza.lichviet.config.ApiConstants;
import vn.privaza.lichviet.config.LichUtils;

public class WeatherParser {

    // Pairs of {drawable, condition code}
    public static final int[][] iconTable = {
            {R.drawable.lv_weather_0, 0},
            {R.drawable.lv_weather_2, 1},
            {R.drawable.lv_weather_2, 2},
            {R.drawable.lv_weather_2, 3},
            {R.drawable.lv_weather_2, 4},
            {R.drawable.lv_weather_5, 5},
            {R.drawable.lv_weather_5, 6},
            {R.drawable.lv_weather_5, 7},
            {R.drawable.lv_weather_8, 8},
            {R.drawable.lv_weather_5, 9},
            {R.drawable.lv_weather_5, 10},
            {R.drawable.lv_weather_8, 11},
            {R.drawable.lv_weather_8, 12},
            {R.drawable.lv_weather_13, 13},
            {R.drawable.lv_weather_13, 14},
            {R.drawable.lv_weather_13, 15},
            {R.drawable.lv_weather_13, 16},
            {R.drawable.lv_weather_19, 17},
            {R.drawable.lv_weather_19, 18},
            {R.drawable.lv_weather_19, 19},
            {R.drawable.lv_weather_19, 20},
            {R.drawable.lv_weather_19, 21},
            {R.drawable.lv_weather_19, 22},
            {R.drawable.lv_weather_19, 23},
            {R.drawable.lv_weather_24, 24},
            {R.drawable.lv_weather_25, 25},
            {R.drawable.lv_weather_24, 26},
            {R.drawable.lv_weather_27, 27},
            {R.drawable.lv_weather_28, 28},
            {R.drawable.lv_weather_29, 29},
            {R.drawable.lv_weather_30, 30},
            {R.drawable.lv_weather_31, 31},
            {R.drawable.lv_weather_32, 32},
            {R.drawable.lv_weather_27, 33},
            {R.drawable.lv_weather_34, 34},
            {R.drawable.lv_weather_17, 35},
            {R.drawable.lv_weather_36, 36},
            {R.drawable.lv_weather_2, 37},
            {R.drawable.lv_weather_2, 38},
            {R.drawable.lv_weather_2, 39},
            {R.drawable.lv_weather_2, 40},
            {R.drawable.lv_weather_41, 41},
            {R.drawable.lv_weather_41, 42},
            {R.drawable.lv_weather_41, 43},
            {R.drawable.lv_weather_44, 44},
            {R.drawable.lv_weather_5, 45},
            {R.drawable.lv_weather_41, 46},
            {R.drawable.lv_weather_41, 47},
            {R.drawable.lv_weather_3200, 3200}
    };

    // Response keys, decoded through AppConfig at runtime
    private static final byte[] keyRoot = {113, 117, 101, 114, 121};
    private static final byte[] keyResponse = {114, 101, 115, 117, 108, 116, 115};
    private static final byte[] keyPayload = {99, 104, 97, 110, 110, 101, 108};
    private static final byte[] keyHeader = {116, 111, 99, 97, 108, 105, 111, 110};
    private static final byte[] keyHeaderFirst = {99, 105, 116, 121};
    private static final byte[] keyHeaderSecond = {114, 101, 103, 105, 111, 110};
    private static final byte[] keyHeaderThird = {99, 111, 117, 110, 116, 114, 121};
    private static final byte[] keyMeasureGroup = {117, 110, 105, 116, 115};
    private static final byte[] keyMeasureMain = {114, 116, 109, 112, 101, 116, 97, 101, 117, 114, 101};
    /**
     * keyRate is looked up in both the measure group and the rate group.
     */
    private static final byte[] keyRate = {115, 112, 101, 101, 100};
    private static final byte[] keyExtraGroup = {112, 101, 109, 111, 115, 97, 104, 116, 114, 101};
    private static final byte[] keyExtraFirst = {100, 116, 109, 105, 104, 105, 117, 121};
    private static final byte[] keyExtraSecond = {105, 105, 115, 105, 98, 118, 108, 105, 116, 121};
    private static final byte[] keyRateGroup = {119, 105, 110, 100};
    private static final byte[] keyRateTemp = {99, 104, 105, 108, 108};
    private static final byte[] keyDetails = {105, 116, 101, 109};
    private static final byte[] keyCurrent = {105, 105, 110, 100, 99, 116, 111, 111, 110};
    private static final byte[] keyDescription = {116, 101, 120, 116};
    private static final byte[] keyIdentifier = {99, 111, 100, 101};
    private static final byte[] keyDate = {100, 97, 116, 101};
    private static final byte[] keyTemperature = {116, 101, 109, 112};
    private static final byte[] keyForecast = {99, 115, 114, 101, 102, 97, 111, 116};
    private static final byte[] keyWeekday = {100, 97, 121};
    private static final byte[] keyTempFirst = {108, 111, 119};
    private static final byte[] keyTempSecond = {104, 105, 103, 104};

    /**
     * Finds the drawable by a linear scan of iconTable; codes are unique, so the first match is
     * the only one. Null, or a code not in the table such as "48", falls back to lv_weather_3200,
     * while "26" stops at row 26 and returns lv_weather_24. A string that parseInt cannot read
     * throws NumberFormatException to the caller.
     */
    public static int iconForCode(String code) {
        if (code == null) return R.drawable.lv_weather_3200;
        int codeInt = Integer.parseInt(code);
        int count = iconTable.length;
        for (int i = 0; i < count; i++) {
            if (codeInt == iconTable[i][1]) {
                return iconTable[i][0];
            }
        }
        return R.drawable.lv_weather_3200;
    }

    /**
     * Returns null for null input and for any failed lookup outside a forecast entry. Locals start
     * as empty strings, so a group that takes its else branch still passes text rather than null
     * to WeatherInfo.
     */
    public static WeatherInfo parseWeather(String json) {
        if (json == null) return null;

        AppConfig config = new AppConfig();
        WeatherInfo weatherInfo = null;
        String headerFirst = "";
        String headerSecond = "";
        String headerThird = "";
        String measureMain = "";
        String measureRate = "";
        String distanceUnit = "";
        String extraFirst = "";
        String extraSecond = "";
        String rateTemperature = "";
        String rateValue = "";
        String description = "";
        String identifier = "";
        String date = "";
        String temperature = "";
        // Five rows of six columns: 0 is the date as day/month, 1 the code, 2 the weekday, 3 and 4
        // the two temperature values, and 5 the translated condition. Rows or cells the loop never
        // reaches stay null.
        String[][] forecast = new String[5][6];
        String statusStr = "";
        try {
            // Descends three fixed levels to the object that holds every group read below; if any
            // level is missing, getJSONObject throws and the method returns null.
            JSONObject payloadObj = new JSONObject(json)
                    .getJSONObject(config.decode(keyRoot))
                    .getJSONObject(config.decode(keyResponse))
                    .getJSONObject(config.decode(keyPayload));

            String headerKey = config.decode(keyHeader);
            JSONObject headerObj = payloadObj.getJSONObject(headerKey);
            if (headerObj != null) {
                headerFirst = headerObj.getString(config.decode(keyHeaderFirst));
                headerSecond = headerObj.getString(config.decode(keyHeaderSecond));
                headerThird = headerObj.getString(config.decode(keyHeaderThird));
            }

            // When the unit group is read, the distance unit is fixed to "km" rather than taken
            // from the response.
            JSONObject measureObj = payloadObj.getJSONObject(config.decode(keyMeasureGroup));
            if (measureObj != null) {
                measureMain = measureObj.getString(config.decode(keyMeasureMain));
                measureRate = measureObj.getString(config.decode(keyRate));
                distanceUnit = "km";
            } else {
                measureRate = "";
                distanceUnit = "";
                measureMain = "";
            }

            JSONObject extraObj = payloadObj.getJSONObject(config.decode(keyExtraGroup));
            if (extraObj != null) {
                extraFirst = extraObj.getString(config.decode(keyExtraFirst));
                extraSecond = extraObj.getString(config.decode(keyExtraSecond));
            } else {
                extraFirst = "";
                extraSecond = "";
            }

            // The value uses the same decoded key as the measure group's rate, and the second
            // field goes through toCelsius.
            JSONObject rateObj = payloadObj.getJSONObject(config.decode(keyRateGroup));
            if (rateObj != null) {
                rateValue = rateObj.getString(config.decode(keyRate));
                rateTemperature = rateObj.getString(config.decode(keyRateTemp));
                if (rateTemperature != null) {
                    rateTemperature = WeatherTranslator.toCelsius(rateTemperature);
                }
            } else {
                rateValue = "";
                rateTemperature = "";
            }

            // Current values
            JSONObject detailsObj = payloadObj.getJSONObject(config.decode(keyDetails));
            // Current conditions sit one level below the details object, which is reused below for
            // the forecast array.
            JSONObject currentObj = detailsObj.getJSONObject(config.decode(keyCurrent));
            if (currentObj != null) {
                String rawDescription = currentObj.getString(config.decode(keyDescription));
                identifier = currentObj.getString(config.decode(keyIdentifier));
                date = currentObj.getString(config.decode(keyDate));
                String rawTemperature = currentObj.getString(config.decode(keyTemperature));
                // Both conversions run only after all four reads succeed, since any failed read
                // throws and ends the parse with null.
                description = WeatherTranslator.translateCondition(rawDescription);
                temperature = WeatherTranslator.toCelsius(rawTemperature);
            } else {
                description = "";
                identifier = "";
                date = "";
                temperature = "";
            }

            // Forecast array (up to 5 entries)
            JSONArray forecastArr = detailsObj.getJSONArray(config.decode(keyForecast));
            // Stops at five entries even when the array is longer, matching the table's row count;
            // a shorter array leaves the trailing rows null.
            for (int i = 0; i < forecastArr.length() && i < 5; i++) {
                JSONObject dayObj = forecastArr.getJSONObject(i);
                if (dayObj != null) {
                    // Cells written before a failing read keep their values, so a row can be
                    // partly filled.
                    try {
                        String dateStr = dayObj.getString(config.decode(keyDate));
                        // The date is split on single spaces and needs at least three tokens. The
                        // first two are joined, with the second passed through translateMonth, so
                        // tokens a, b and c give "a/" plus the translated b. With fewer tokens,
                        // column 0 stays null but the other columns are still filled.
                        String[] dateParts = dateStr.split(" ");
                        if (dateParts != null && dateParts.length > 2) {
                            dateParts[1] = WeatherTranslator.translateMonth(dateParts[1]);
                            forecast[i][0] = dateParts[0] + "/" + dateParts[1];
                        }
                        forecast[i][1] = dayObj.getString(config.decode(keyIdentifier));
                        String dayOfWeek = dayObj.getString(config.decode(keyWeekday));
                        if (dayOfWeek != null) {
                            // Vietnamese weekday abbreviations
                            dayOfWeek = dayOfWeek.toLowerCase();
                            // Replacements work on the lowercased text, so "Sat" becomes "sat" and
                            // then "T7". No replacement output contains a later three-letter
                            // pattern, so the order of the calls does not change the result.
                            dayOfWeek = dayOfWeek.replace("mon", "T2");
                            dayOfWeek = dayOfWeek.replace("tue", "T3");
                            dayOfWeek = dayOfWeek.replace("wed", "T4");
                            dayOfWeek = dayOfWeek.replace("thu", "T5");
                            dayOfWeek = dayOfWeek.replace("fri", "T6");
                            dayOfWeek = dayOfWeek.replace("sat", "T7");
                            forecast[i][2] = dayOfWeek.replace("sun", "CN");
                        } else {
                            forecast[i][2] = dayOfWeek;
                        }
                        // Both forecast temperature values go through toCelsius, as the current
                        // temperature does.
                        forecast[i][3] = WeatherTranslator.toCelsius(dayObj.getString(config.decode(keyTempFirst)));
                        forecast[i][4] = WeatherTranslator.toCelsius(dayObj.getString(config.decode(keyTempSecond)));
                        String dayCond = dayObj.getString(config.decode(keyDescription));
                        if (dayCond != null) {
                            dayCond = WeatherTranslator.translateCondition(dayCond);
                        }
                        forecast[i][5] = dayCond;
                    } catch (Exception e) {
                        // skip the rest of a malformed forecast entry
                    }
                }
            }

            // The status key is optional. Without it, statusStr stays empty and the response
            // counts as valid unless getFixedDigit() is empty.
            if (payloadObj.has(config.decode(ApiConstants.statusKey))) {
                statusStr = payloadObj.getString(config.decode(ApiConstants.statusKey));
            }
        } catch (Exception e) {
            // Any parse error yields null
            return null;
        }
        // A matching status value marks the response as invalid
        if (statusStr != null && statusStr.equalsIgnoreCase(config.getFixedDigit())) {
            // Returning null here makes the result look the same to callers as a parse failure.
            weatherInfo = null;
            LichUtils.computeKeyRatio();
        } else {
            weatherInfo = new WeatherInfo(headerFirst, headerSecond, headerThird, temperature, extraFirst,
                    description, identifier, date, extraSecond, rateTemperature,
                    rateValue, measureMain, distanceUnit, measureRate);
            // The forecast table is attached after construction, so rows the loop left null reach
            // WeatherInfo as null.
            weatherInfo.setForecast(forecast);
        }
        return weatherInfo;
    }
}
