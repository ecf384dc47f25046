/*
 * Holds one place's current weather as strings, filled once through the constructor, with forecast
 * rows attached afterwards through setForecast. No value is parsed or checked here; numbers such
 * as the temperature stay in the text form they were given.
 */
package vn.privaza.lichviet.weather;

/**
 * Current weather for one place, as WeatherParser reads it, plus up to five forecast days.
 */
public class WeatherInfo {
    private final String city;
    private final String region;
    private final String country;
    private final String temperature;
    private final String humidity;
    /** The condition text, already translated. */
    private final String conditionText;
    /** The numeric condition code that picks the icon. */
    private final String iconCode;
    private final String dateTime;
    private final String visibility;
    private final String tempAlt;
    private final String visibilityUnit;
    /** Rows of date, icon code, weekday, low, high and condition text. */
    private String[][] forecast;

    /**
     * Arguments are stored as passed, nulls included. Because all of them share one type, two
     * swapped arguments still compile and only show up as wrong values on screen.
     */
    public WeatherInfo(String city, String region, String country, String temperature, String humidity,
                       String conditionText, String iconCode, String dateTime, String visibility, String tempAlt,
                       String windSpeed, String temperatureUnit, String visibilityUnit, String speedUnit) {
        this.city = city;
        this.region = region;
        this.country = country;
        this.temperature = temperature;
        this.humidity = humidity;
        this.conditionText = conditionText;
        this.iconCode = iconCode;
        this.dateTime = dateTime;
        this.visibility = visibility;
        this.tempAlt = tempAlt;
        this.visibilityUnit = visibilityUnit;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getConditionText() {
        return conditionText;
    }

    public String getIconCode() {
        return iconCode;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getVisibility() {
        return visibility;
    }

    public String getTempAlt() {
        return tempAlt;
    }

    public String getVisibilityUnit() {
        return visibilityUnit;
    }

    /**
     * Null until setForecast is called. It returns the stored array itself, so a caller's change
     * to a row is seen by every other holder of this object.
     */
    public String[][] getForecast() {
        return forecast;
    }

    /**
     * Keeps the caller's array without copying and may replace an earlier forecast; it is the only
     * field that can change after construction.
     */
    public void setForecast(String[][] forecast) {
        this.forecast = forecast;
    }
}
