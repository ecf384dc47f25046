/*
 * Displays the weather data held in AppSettings.weatherInfo and lets the user search for another
 * location by typing it or picking a city. onCreate binds all views, creates the handler, wires
 * the city spinner and calls updateWeather. When there is no data yet, updateWeather sets a hint
 * and tries a search. A search shows a progress dialog and sends a WeatherRequest carrying the
 * handler, whose replies close the dialog and, on success, run updateWeather again. The handler,
 * dialog and input field are shared by these methods, so initHandler must run before any search.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.core.Analytics;
import vn.privaza.lichviet.weather.WeatherParser;
import vn.privaza.lichviet.weather.WeatherRequest;
import vn.privaza.lichviet.weather.WeatherTranslator;
import vn.privaza.lichvietlite.R;

/**
 * Shows current weather and a five-day forecast from AppSettings.weatherInfo, with new requests
 * posted back through handler.
 */
public class WeatherActivity extends Activity {
    /**
     * Created lazily in initHandler and passed to every WeatherRequest, and onBackPressed sets it
     * to null.
     */
    private Handler handler = null;
    /**
     * Holds only the dialog of the latest search and stays null until the first search.
     */
    private ProgressDialog progressDialog = null;
    private Spinner citySpinner;
    // Yahoo info layout
    private TextView locationText;
    private TextView temperatureText;
    private TextView humidityText;
    private TextView visibilityText;
    private TextView dateTimeText;
    private ImageView weatherIcon;
    private TextView weatherText;
    // Forecast 1
    private TextView forecastDate1;
    private TextView forecastStatus1;
    private ImageView forecastIcon1;
    // Forecast 2
    private TextView forecastDate2;;
    private TextView forecastStatus2;
    private ImageView forecastIcon2;
    // Forecast 3
    private TextView forecastDate3;
    private TextView forecastStatus3;
    private ImageView forecastIcon3;
    // Forecast 4
    private TextView forecastDate4;
    private TextView forecastStatus4;
    private ImageView forecastIcon4;
    // Forecast 5
    private TextView forecastDate5;
    private TextView forecastStatus5;
    private ImageView forecastIcon5;
    // Others
    private EditText locationInput;
    /**
     * Builds the handler only once, so calling this again keeps the same instance that earlier
     * requests already hold.
     */
    private void initHandler() {
        if(handler == null) {
            // what 3 is ignored, 2 re-sends a request without a location, and any other value
            // closes the progress dialog; 1 (an answer with weather data) also redraws. The
            // handler runs on the main looper, so updateWeather can touch views.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // A reply that arrives after onBackPressed cleared the handler is dropped.
                    if(handler == null) return;
                    switch(msg.what) {
                        case 3:
                            break;
                        case 2:
                            new WeatherRequest(handler).sendWeatherRequest(getApplicationContext());
                            break;
                        default:
                            if(progressDialog != null) progressDialog.dismiss();
                            if(msg.what == 1) updateWeather();
                            break;
                    }
                };
            };
        }
    }
    /**
     * Picking any entry but the first saves that city as the weather location, fills the input
     * with the city plus ", VN" and starts a search. Position 0 is ignored.
     */
    private void initSpinner() {
        citySpinner = this.findViewById(R.id.spinSelectedCity);
        citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> view, View selectedView, int position, long id) {
                if(position > 0) {
                    String selectedCity = getResources().getStringArray(R.array.arr_vn_city_list)[position];
                    LichUtils.setWeatherLocation(getApplicationContext(), selectedCity);
                    locationInput.setText(selectedCity + ", VN");
                    // Passing null works because onSearchWeatherLocation never reads its view
                    // argument.
                    onSearchWeatherLocation(null);
                }
            }
            public void onNothingSelected(AdapterView<?> view) {
            }
        });
    }
    /**
     * Fills every view from AppSettings.weatherInfo, or takes the fallback branch below when it is
     * null.
     */
    private void updateWeather() {
        if(AppSettings.weatherInfo != null) {
            locationInput.setText(AppSettings.weatherInfo.getCity());
            locationInput.clearFocus();
            // The saved location replaces the city set just above, so the input shows the stored
            // search text.
            String location = LichUtils.getWeatherLocation(getApplicationContext());
            locationInput.setText(location);
            String country = AppSettings.weatherInfo.getCountry().trim();
            String fullLocation;
            // The country is left out when the city already contains it or when it is "VN". For
            // example, city "Hue", country "VN" and region "TT" give "Hue, TT", while city
            // "Paris", country "FR" and region "IDF" give "Paris, FR, IDF".
            if (AppSettings.weatherInfo.getCity().contains(country.trim()) || country.equalsIgnoreCase("VN")) {
                fullLocation = AppSettings.weatherInfo.getCity() + ", " + AppSettings.weatherInfo.getRegion();
            } else {
                fullLocation = AppSettings.weatherInfo.getCity() + ", " + country + ", " + AppSettings.weatherInfo.getRegion();
            }
            locationText.setText(fullLocation);
            locationInput.clearFocus();
            // Celsius is the default when the "temperature" key is absent. Otherwise both values
            // go through WeatherTranslator.toFahrenheit and use the Fahrenheit format string.
            boolean useCelcius = LichUtils.getPrefBoolean(getApplicationContext(), "temperature", true);
            String temperature = AppSettings.weatherInfo.getTemperature();
            String temperature2 = AppSettings.weatherInfo.getTempAlt();
            String tempFormat;
            if (useCelcius) {
                tempFormat = getString(R.string.str_temperature_fmt);
            } else {
                tempFormat = getString(R.string.str_temperature_fmt_f);
                temperature = WeatherTranslator.toFahrenheit(temperature);
                temperature2 = WeatherTranslator.toFahrenheit(temperature2);
                // Do not use temperature2
            }
            temperature = String.format(tempFormat, temperature);
            temperature2 = String.format(tempFormat, temperature2);
            temperatureText.setText(temperature);
            humidityText.setText(AppSettings.weatherInfo.getHumidity() + "%");
            String visibility = AppSettings.weatherInfo.getVisibility();
            // The unit is appended only to a non-blank visibility, so a blank value is shown
            // without a unit.
            if(visibility != null && visibility.trim().length() > 0) {
                visibility += " " + AppSettings.weatherInfo.getVisibilityUnit();
            }
            visibilityText.setText(visibility);
            dateTimeText.setText(AppSettings.weatherInfo.getDateTime());
            weatherIcon.setImageResource(WeatherParser.iconForCode(AppSettings.weatherInfo.getIconCode()));
            weatherText.setText("" + AppSettings.weatherInfo.getConditionText());
            String[][] forecasts = AppSettings.weatherInfo.getForecast();
            // Forecast rows are read by position: [2] and [0] form the date line, [1] is the icon
            // code, [3] and [4] are joined by " - " with °C appended, and [5] follows them. For
            // example, "20", "28" and "Rain" give "20 - 28°C, Rain". Five rows of at least six
            // entries each are needed.
            if(forecasts != null) {
                forecastDate1.setText(forecasts[0][2] + ", " + forecasts[0][0]);
                forecastIcon1.setImageResource(WeatherParser.iconForCode(forecasts[0][1]));
                String temperature1 = forecasts[0][3] + " - " + forecasts[0][4] + "\u00B0C, " + forecasts[0][5];
                forecastStatus1.setText(temperature1);
                forecastDate2.setText(forecasts[1][2] + ", " + forecasts[1][0]);
                forecastIcon2.setImageResource(WeatherParser.iconForCode(forecasts[1][1]));
                String temperature2a = forecasts[1][3] + " - " + forecasts[1][4] + "\u00B0C, " + forecasts[1][5];
                forecastStatus2.setText(temperature2a);
                forecastDate3.setText(forecasts[2][2] + ", " + forecasts[2][0]);
                forecastIcon3.setImageResource(WeatherParser.iconForCode(forecasts[2][1]));
                String temperature3 = forecasts[2][3] + " - " + forecasts[2][4] + "\u00B0C, " + forecasts[2][5];
                forecastStatus3.setText(temperature3);
                forecastDate4.setText(forecasts[3][2] + ", " + forecasts[3][0]);
                forecastIcon4.setImageResource(WeatherParser.iconForCode(forecasts[3][1]));
                String temperature4 = forecasts[3][3] + " - " + forecasts[3][4] + "\u00B0C, " + forecasts[3][5];
                forecastStatus4.setText(temperature4);
                forecastDate5.setText(forecasts[4][2] + ", " + forecasts[4][0]);
                forecastIcon5.setImageResource(WeatherParser.iconForCode(forecasts[4][1]));
                String temperature5 = forecasts[4][3] + " - " + forecasts[4][4] + "\u00B0C, " + forecasts[4][5];
                forecastStatus5.setText(temperature5);
            }
        } else {
            // With no data yet the input gets only a hint. A hint is not part of getText(), so the
            // search sends a request only if the input already holds text.
            String hintText = null;
            hintText = "Hà Nội, VN";
            locationInput.setHint(hintText);
            onSearchWeatherLocation(null);
        }
    }
    /**
     * Clears the handler, dialog and icon references after the superclass has handled the back
     * press.
     */
    public void onBackPressed () {
        super.onBackPressed();
        handler = null;
        progressDialog = null;
        weatherIcon = null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lv_screen_weather);
        Analytics.logScreenView(this, "Weather");
        locationInput = findViewById(R.id.txtInputLocation);
        // Yahoo info layout
        weatherText = findViewById(R.id.tvWeatherText);
        locationText = findViewById(R.id.tvLocation);
        temperatureText = findViewById(R.id.tvTemperature);
        humidityText = findViewById(R.id.tvHumidityValue);
        visibilityText = findViewById(R.id.tvVisiValue);
        dateTimeText = findViewById(R.id.tvYahooDateTime);
        weatherIcon = findViewById(R.id.imgWeatherIcon);
        // Forecasts
        forecastDate1 = findViewById(R.id.tvForecast1Date);
        forecastDate2 = findViewById(R.id.tvForecast2Date);
        forecastDate3 = findViewById(R.id.tvForecast3Date);
        forecastDate4 = findViewById(R.id.tvForecast4Date);
        forecastDate5 = findViewById(R.id.tvForecast5Date);
        forecastIcon1 = findViewById(R.id.imgForecast1);
        forecastIcon2 = findViewById(R.id.imgForecast2);
        forecastIcon3 = findViewById(R.id.imgForecast3);
        forecastIcon4 = findViewById(R.id.imgForecast4);
        forecastIcon5 = findViewById(R.id.imgForecast5);
        forecastStatus1 = findViewById(R.id.tvForecast1Status);
        forecastStatus2 = findViewById(R.id.tvForecast2Status);
        forecastStatus3 = findViewById(R.id.tvForecast3Status);
        forecastStatus4 = findViewById(R.id.tvForecast4Status);
        forecastStatus5 = findViewById(R.id.tvForecast5Status);
        // initHandler must come before updateWeather, because updateWeather can start a search
        // that passes the handler on.
        initHandler();
        initSpinner();
        updateWeather();
    }
    @Override
    protected void onPause() {
        super.onPause(); // Always call the superclass method first
    }
    @Override
    protected void onResume() {
        super.onResume();  // Always call the superclass method first
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a dialog that is still showing when the activity is destroyed.
        if(progressDialog != null) progressDialog.dismiss();
    }
    /**
     * Reads the input, moves focus to the location label and hides the keyboard, then acts only on
     * non-blank text. With a network it sends the request, and without one it shows a notice
     * dialog. The view argument is never read, so callers pass null.
     */
    public void onSearchWeatherLocation(View view) {
        String location = locationInput.getText().toString();
        locationText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(locationInput.getWindowToken(), 0);
        if(location != null && location.trim().length() > 0) {
            if(LichUtils.isNetworkAvailable(getApplicationContext())) {
                // A new dialog is created for each search, after the earlier one is closed, and
                // the handler dismisses the most recent one.
                if(progressDialog != null) progressDialog.dismiss();
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("\n   Loading...   \n");
                progressDialog.show();
                // The reply comes back through the handler, which dismisses this dialog.
                new WeatherRequest(handler, location).sendWeatherRequest(getApplicationContext());
            } else {
                // The dialog only informs the user: its OK button closes it and no request is
                // sent.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                final AlertDialog dialog = builder.create();
                dialog.setTitle("Thông báo");
                dialog.setMessage(getString(R.string.strNoInternet));
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
    }
    /**
     * Only delegates to the superclass, like onPause and onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
}
