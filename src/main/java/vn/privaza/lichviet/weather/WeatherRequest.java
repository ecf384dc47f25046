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

    private String location = null;
    private Handler handler = null;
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
        if (!LichUtils.isNetworkAvailable(context)) {
            return;
        }
        AppConfig cfg = new AppConfig();
        c.c.a.a.d_2 requestParams = new c.c.a.a.d_2();

        String timestamp = LichUtils.currentTimeString();
        // The first signature is md5(clientId + timestamp + secret); the same timestamp must go
        // into the params below.
        String signingData = cfg.getClientId() + timestamp + cfg.getSecret();
        String hexSignature = LichUtils.md5Hex(signingData);

        requestParams.e(cfg.decodeKey(ApiConstants.encodedBytesUpperL), LichUtils.getDeviceId(context));
        requestParams.e(cfg.decodeKey(ApiConstants.encodedBytesUpperM), cfg.getClientId());
        requestParams.e(cfg.decodeKey(ApiConstants.encodedBytesUpperO), timestamp);
        requestParams.e(cfg.decodeKey(ApiConstants.encodedBytesUpperP), hexSignature);
        requestParams.e(cfg.decodeKey(ApiConstants.encodedBytesUpperQ), LichUtils.getVersionName(context));
        requestParams.e(cfg.decodeKey(ApiConstants.encodedBytesUpperK), cfg.decodeKey(ApiConstants.encodedBytesUpperN));

        String packageName = context.getPackageName();
        // The second signature is md5(timestamp + packageName), sent with the package name and the
        // timestamp.
        String signingData2 = timestamp + packageName;
        String hexSignature2 = LichUtils.md5Hex(signingData2);

        requestParams.e(cfg.decodeKey(packKey), packageName);
        requestParams.e(cfg.decodeKey(requestKey), timestamp);
        requestParams.e(cfg.decodeKey(encryptedPackageKey), hexSignature2);

        String endpointUrl = "";

        // Both tokens must be set for the token endpoint; otherwise the location endpoint is used.
        if (accessToken != null && secondaryToken != null) {
            // Token-based weather API
            String encAccessToken = Base64.encodeToString(accessToken.getBytes(), 0);
            // Each token is Base64-encoded, then shuffled, then prefixed; the server side must
            // undo these steps in reverse order.
            String tokenPayload = DateFormats.prefix + TextUtil.shuffleChars(encAccessToken);
            String encSecondaryToken = Base64.encodeToString(secondaryToken.getBytes(), 0);
            String secondaryPayload = DateFormats.prefix + TextUtil.shuffleChars(encSecondaryToken);

            requestParams.e(cfg.decodeKey(ApiConstants.encodedBytesUpperF), "" + tokenPayload);
            requestParams.e(cfg.decodeKey(ApiConstants.encodedBytesUpperG), "" + secondaryPayload);
            endpointUrl = LichUtils.adaptHttpsUrl(cfg.decodeKey(ApiConstants.encodedBytesI)
                    + cfg.decodeKey(ApiConstants.encodedBytesK));
        } else {
            // Location-based weather API
            String weatherLocation = LichUtils.getWeatherLocation(context);
            // An explicit location overrides the stored one.
            if (location != null) {
                weatherLocation = location;
            }
            if (weatherLocation != null) {
                requestParams.e(cfg.decodeKey(ApiConstants.encodedBytesUpperR), weatherLocation);
                endpointUrl = LichUtils.adaptHttpsUrl(cfg.decodeKey(ApiConstants.encodedBytesI)
                        + cfg.decodeKey(ApiConstants.encodedBytesJ));
            }
        }
        // With no tokens and no known location there is nothing to request, so nothing is sent.
        if (endpointUrl.length() == 0) {
            return;
        }

        new c.c.a.a.a_2().d(endpointUrl, requestParams, new c.c.a.a.c_2() {
            @Override
            public void f(Throwable error, String message) {
                super.f(error, message);
            }

            @Override
            public void h() {
                super.h();
            }

            @Override
            public void i(String s) {
                super.i(s);
                WeatherInfo parsedInfo = WeatherParser.parseWeather(s);
                if (parsedInfo != null) {
                    // An explicit location is saved only after a successful parse; otherwise the
                    // parsed city is saved, and only when it is not empty or "N/A".
                    if (location != null) {
                        LichUtils.setWeatherLocation(context, location);
                    } else {
                        String city = parsedInfo.getCity();
                        if (city != null && city.length() > 0 && !city.equalsIgnoreCase("N/A")) {
                            String loc = parsedInfo.getCity() + ", " + parsedInfo.getRegion();
                            LichUtils.setWeatherLocation(context, loc);
                        }
                    }
                    AppSettings.settingsStore = parsedInfo;
                    AppSettings.showHolidays = true;
                }

                // The handler gets message 1 after every successful response, even when parsing
                // returned null.
                if (handler != null) {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        });
    }

    private static final byte[] requestKey = {114, 101, 113, 105, 100};
    private static final byte[] packKey = {112, 97, 99, 107, 105, 100};
    private static final byte[] encryptedPackageKey = {101, 110, 99, 112, 97, 107};
}
