/*
 * Converts temperature strings between Celsius and Fahrenheit, and maps English month names and
 * weather descriptions to Vietnamese text by substring lookup. The converters return an empty
 * string for null or non-integer input. The lookups lowercase their input and return the first
 * table match, or the lowercased input when nothing matches.
 */
package vn.privaza.lichviet.weather;

public class WeatherTranslator {

    /**
     * The input is taken as Celsius. Example: 30 gives 270/5 + 32 =
     * 86, with integer division.
     */
    public static String toFahrenheit(String celsius) {
        if (celsius == null)
            return "";
        try {
            // Decimal input such as "30.5" fails parsing and yields "".
            int iTemp = Integer.parseInt(celsius);
            // Fahrenheit = (celsius*9)/5 + 32
            int iFahrenheit = (iTemp * 9) / 5 + 32;
            return Integer.toString(iFahrenheit);
        } catch (Exception e) {
        }
        return "";
    }

    public static String toCelsius(String fahrenheit) {
        if (fahrenheit == null)
            return "";
        try {
            int iTemp = Integer.parseInt(fahrenheit);
            // Centigade = (fahrenheit-32)/1.8
            double dCentigade = (iTemp - 32.0f) / 1.8;
            // conver to int, round up
            int iCentigade = (int) (dCentigade + 0.5f);
            // Example: 100 gives 68 / 1.8 = 37.78, plus 0.5, cast to 38.
            return Integer.toString(iCentigade);
        } catch (Exception e) {
        }
        return "";
    }


    public static String translateMonth(String originalString) {
        // Null input throws here. Only the month number is returned, e.g. "Sep 12" gives "09", so
        // the rest of the text is dropped.
        originalString = originalString.toLowerCase();
        // monthCodes[i][0] = original
        // monthCodes[i][1] = translated
        for (int i = 0; i < monthCodes.length; i++) {
            // Rows are tried in table order, and the first key contained anywhere in the text
            // wins.
            if (originalString.contains(monthCodes[i][0])) {
                return monthCodes[i][1];
            }
        }
        return originalString;
    }

    public static String translateCondition(String originalString) {
        originalString = originalString.toLowerCase();
        // weatherCodes[i][0] = original
        // weatherCodes[i][1] = translated
        for (int i = 0; i < weatherCodes.length; i++) {
            // The first row whose key appears anywhere wins, so longer phrases must come before
            // the shorter ones they contain. For example, "mostly cloudy" gives Nhiều mây because
            // its row precedes "cloudy", which would give Có mây.
            if (originalString.contains(weatherCodes[i][0])) {
                return weatherCodes[i][1];
            }
        }
        // Unmatched text comes back lowercased, not in its original case.
        return originalString;
    }

    /**
     * Keys are lowercase English phrases and values are Vietnamese text; a repeated key is never
     * reached after its first row.
     */
    private static final String[][] weatherCodes = {
            {"isolated thunderstorms", "Có giông bão"},
            {"scattered thunderstorms", "Giông bão rải rác"},
            {"scattered thunderstorms", "Giông bão rải rác"},
            {"severe thunderstorms", "Giông bão dữ dội"},
            {"thunderstorms", "Có giông bão"},
            {"mixed rain and hail", "Mưa đá lớn"},
            {"scattered showers", "Mưa rào rải rác"},
            {"scattered snow showers", "Mưa tuyết rải rác"},
            {"isolated thundershowers", "Có mưa giông"},
            {"thundershowers", "Mưa giông"},
            {"mixed rain and snow", "Mưa tuyết"},
            {"mixed rain and sleet", "Mưa đá"},
            {"mixed snow and sleet", "Mưa đá, mưa tuyết"},
            {"freezing drizzle", "Mưa phùn băng"},
            {"light snow showers", "Mưa tuyết nhẹ"},
            {"tropical storm", "Bão nhiệt đới"},
            {"mostly cloudy", "Nhiều mây"},
            {"mostly cloudy", "Nhiều mây"},
            {"partly cloudy", "Ít mây"},
            {"partly cloudy", "Ít mây"},
            {"heavy snow", "Tuyết lớn"},
            {"heavy snow", "Tuyết lớn"},
            {"partly cloudy", "Ít mây"},
            {"snow showers", "Mưa tuyết"},
            {"freezing rain", "Mưa rào băng"},
            {"snow flurries", "Mưa tuyết"},
            {"blowing snow", "Tuyết bay"},
            {"clear sky", "Trời trong"},
            {"few clouds", "Có mây"},
            {"scattered clouds", "Ít mây"},
            {"broken clouds", "Có mây"},
            {"shower rain", "Mưa phùn"},
            {"thunderstorm", "Có sấm sét"},
            {"mist", "Sương mù"},
            {"clouds", "Nhiều mây"},
            {"blustery", "Gió mạnh"},
            {"tornado", "Gió lốc"},
            {"hurricane", "Bão lốc"},

            {"drizzle", "Mưa phùn"},
            {"showers", "Mưa rào"},
            {"snow", "Tuyết rơi"},
            {"hail", "Mưa đá"},
            {"sleet", "Mưa đá nhẹ"},
            {"dust", "Mưa bụi"},
            {"foggy", "Sương mù"},
            {"haze", "Sương mù nhẹ"},
            {"smoky", "Sương mù nhẹ"},
            {"windy", "Có gió"},
            {"cold", "Trời lạnh"},
            {"cloudy", "Có mây"},
            {"clear", "Trời trong"},
            {"sunny", "Trời nắng"},
            {"fair", "Trời đẹp"},
            {"hot", "Trời nóng"},
            {"rain", "Có mưa"},
            {"breezy", "Gió nhẹ"},
    };

    /**
     * Three-letter lowercase month prefixes mapped to two-digit month numbers.
     */
    private static final String[][] monthCodes = {
            {"jan", "01"},
            {"feb", "02"},
            {"mar", "03"},
            {"apr", "04"},
            {"may", "05"},
            {"jun", "06"},
            {"jul", "07"},
            {"aug", "08"},
            {"sep", "09"},
            {"oct", "10"},
            {"nov", "11"},
            {"dec", "12"}
    };

}
