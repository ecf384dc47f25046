/*
 * Sends a signed GET request for weather data and, on success, stores the parsed result in
 * AppSettings, saves the location and notifies an optional Handler. sendWeatherRequest builds the
 * common parameters. It then picks the token endpoint when both tokens are set, or otherwise the
 * location endpoint. Parameter names and URL parts come from byte arrays run through
 * AppConfig.decode. Nothing is sent without a network or without an endpoint.
 */
package vn.privaza.lichviet.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import vn.privaza.lichviet.config.ApiConstants;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.core.AppConfig;
import vn.privaza.lichviet.core.TextUtil;

public class WeatherRequest {

    /**
     * Overrides the saved weather location when set, and is itself saved after a successful parse.
     */
    private String location = null;
    private Handler handler = null;
    /**
     * Both must be non-null for the token endpoint to be used.
     */
    private String accessToken;
    private String secondaryToken;

    public WeatherRequest(Handler handler) {
        this.handler = handler;
    }

    public WeatherRequest(Handler handler, String location) {
        this.handler = handler;
        this.location = location;
    }

    public void sendWeatherRequest(Context context) {
        // Returns without notifying the handler, so callers get no message in this case.
        if (!LichUtils.isNetworkAvailable(context)) {
            return;
        }
        AppConfig cfg = new AppConfig();
        com.loopj.android.http.RequestParams requestParams = new com.loopj.android.http.RequestParams();

        String timestamp = LichUtils.currentTimeString();
        // MD5 hex of client id, timestamp and secret concatenated in that order; the same
        // timestamp is also sent as its own parameter.
        String signingData = cfg.getClientId() + timestamp + cfg.getSecret();
        String hexSignature = LichUtils.md5Hex(signingData);

        requestParams.put(cfg.decode(ApiConstants.encodedBytesUpperL), LichUtils.getDeviceId(context));
        requestParams.put(cfg.decode(ApiConstants.encodedBytesUpperM), cfg.getClientId());
        requestParams.put(cfg.decode(ApiConstants.encodedBytesUpperO), timestamp);
        requestParams.put(cfg.decode(ApiConstants.encodedBytesUpperP), hexSignature);
        requestParams.put(cfg.decode(ApiConstants.encodedBytesUpperQ), LichUtils.getVersionName(context));
        requestParams.put(cfg.decode(ApiConstants.encodedBytesUpperK), cfg.decode(ApiConstants.encodedBytesUpperN));

        String packageName = context.getPackageName();
        // A second signature: MD5 hex of the same timestamp followed by the package name.
        String packageSigningData = timestamp + packageName;
        String packageSignature = LichUtils.md5Hex(packageSigningData);

        requestParams.put(cfg.decode(packKey), packageName);
        requestParams.put(cfg.decode(requestKey), timestamp);
        requestParams.put(cfg.decode(encryptedPackageKey), packageSignature);

        String endpointUrl = "";

        if (accessToken != null && secondaryToken != null) {
            // Token-based weather API
            String encAccessToken = Base64.encodeToString(accessToken.getBytes(), Base64.DEFAULT);
            // Each token is Base64-encoded, its chars are shuffled by TextUtil.shuffleChars, and
            // DateFormats.prefix is put in front.
            String tokenPayload = DateFormats.prefix + TextUtil.shuffleChars(encAccessToken);
            String encSecondaryToken = Base64.encodeToString(secondaryToken.getBytes(), Base64.DEFAULT);
            String secondaryPayload = DateFormats.prefix + TextUtil.shuffleChars(encSecondaryToken);

            requestParams.put(cfg.decode(ApiConstants.encodedBytesUpperF), "" + tokenPayload);
            requestParams.put(cfg.decode(ApiConstants.encodedBytesUpperG), "" + secondaryPayload);
            endpointUrl = LichUtils.adaptHttpsUrl(cfg.decode(ApiConstants.encodedBytesI)
                    + cfg.decode(ApiConstants.encodedBytesK));
        } else {
            // Location-based weather API
            String weatherLocation = LichUtils.getWeatherLocation(context);
            // A location given to the constructor wins over the saved one; if neither exists, no
            // endpoint is set.
            if (location != null) {
                weatherLocation = location;
            }
            if (weatherLocation != null) {
                requestParams.put(cfg.decode(ApiConstants.encodedBytesUpperR), weatherLocation);
                endpointUrl = LichUtils.adaptHttpsUrl(cfg.decode(ApiConstants.encodedBytesI)
                        + cfg.decode(ApiConstants.encodedBytesJ));
            }
        }
        // An empty URL means no location was available, so nothing is sent and the handler gets no
        // message.
        if (endpointUrl.length() == 0) {
            return;
        }

        new com.loopj.android.http.AsyncHttpClient().get(endpointUrl, requestParams, new com.loopj.android.http.AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String message) {
                super.onFailure(error, message);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                WeatherInfo parsedInfo = WeatherParser.parseWeather(s);
                if (parsedInfo != null) {
                    // A constructor location is saved as is. Otherwise city and region from the
                    // response are saved, unless the city is empty or N/A, which keeps the
                    // previous location.
                    if (location != null) {
                        LichUtils.setWeatherLocation(context, location);
                    } else {
                        String city = parsedInfo.getCity();
                        if (city != null && city.length() > 0 && !city.equalsIgnoreCase("N/A")) {
                            String loc = parsedInfo.getCity() + ", " + parsedInfo.getRegion();
                            LichUtils.setWeatherLocation(context, loc);
                        }
                    }
                    // Shared static results; weatherUpdated is only ever set to true in this
                    // class.
                    AppSettings.weatherInfo = parsedInfo;
                    AppSettings.weatherUpdated = true;
                }

                // The handler gets message 1 after a response that gave weather data, and 0 after
                // one that gave none.
                if (handler != null) {
                    Message message = new Message();
                    message.what = parsedInfo != null ? 1 : 0;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Parameter names, passed through AppConfig.decode before use.
     */
    private static final byte[] requestKey = {114, 101, 113, 105, 100};
    private static final byte[] packKey = {112, 97, 99, 107, 105, 100};
    private static final byte[] encryptedPackageKey = {101, 110, 99, 112, 97, 107};
}
