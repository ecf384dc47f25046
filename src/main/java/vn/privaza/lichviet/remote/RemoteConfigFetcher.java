/*
 * Fetches remote settings over HTTP and copies them into the static fields of AppSettings.
 * fetchConfig builds a POST whose parameter names and URL are decoded through AppConfig.decode,
 * signs it with an MD5 token over app key, timestamp and app secret, and sends it asynchronously.
 * When the response arrives, parseConfig reads it as JSON and, only if its status code matches
 * config.getFixedLabel(), reads each setting through optString. That helper turns a missing or
 * unreadable key into an empty string. Nothing is returned to the caller; the only output is the
 * shared AppSettings state, which changes some time after fetchConfig has returned.
 */
package vn.privaza.lichviet.remote;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import vn.privaza.lichviet.config.ApiConstants;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.core.AppConfig;

/**
 * Fetches remote configuration from the API server.
 * JSON keys are stored as encoded byte arrays.
 */
public class RemoteConfigFetcher {

    // Encoded JSON keys, decoded at runtime through AppConfig.decodeKey
    private static final byte[] noticeKey = new byte[]{100, 101, 95, 97, 100, 105, 114, 112, 115, 115};
    private static final byte[] versionKey = new byte[]{116, 116, 118, 95, 97, 111, 100, 97, 108};
    private static final byte[] sessionKey = new byte[]{118, 115, 114, 118, 101, 111, 95, 115, 101, 114, 101, 105, 114, 110};
    private static final byte[] updatePackageKey = new byte[]{112, 107, 99, 118, 101, 103, 95, 115, 97, 114, 101, 97, 114, 101};
    private static final byte[] updateKey = new byte[]{117, 100, 115, 116, 95, 109, 112, 117, 97, 116, 101};
    private static final byte[] latestVersionKey = new byte[]{95, 107, 115, 97, 116, 110, 117, 97, 100, 112, 105, 101, 103};
    private static final byte[] bannerKey = new byte[]{119, 95, 98, 97, 116, 105, 95, 117, 101, 100, 112, 108, 101, 110, 107};
    private static final byte[] brandKey = new byte[]{109, 95, 103, 110, 101, 114, 95, 105, 98, 97, 110, 101, 97, 117, 114, 108};
    private static final byte[] phoneKey = new byte[]{112, 107, 99, 110, 101, 105, 95, 98, 97, 110, 97, 95, 114, 100};
    private static final byte[] partnerKey = new byte[]{112, 117, 95, 101, 95, 108, 109, 112, 114, 111, 114, 97};
    private static final byte[] adKey = new byte[]{95, 109, 100, 98, 108, 98, 101, 97, 97, 110, 111, 101};

    /**
     * Safely extracts a string value from a JSONObject.
     *
     * @param json  The JSON object
     * @param field The field key to extract
     * @return The string value, or empty string if not found
     */
    private String optString(JSONObject json, String field) {
        // The result starts as "" and is only replaced by a non-null value, so this method never
        // returns null and callers can use length() or equals() directly.
        String result = "";
        if (json == null) {
            return result;
        }
        try {
            // A missing key makes getString throw; the empty catch below turns that into the ""
            // default.
            String value = json.getString(field);
            if (value != null) {
                result = value;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Parses the JSON config response and updates AppSettings.
     *
     * @param context  Application context
     * @param response Raw JSON response string
     */
    private void parseConfig(Context context, String response) {
        try {
            AppConfig config = new AppConfig();
            // A null response throws here and lands in the final catch, leaving every AppSettings
            // field as it was.
            String responseStr = new String(response);
            JSONObject json = new JSONObject(responseStr);
            // A missing status key throws JSONException, which skips all of the updates below.
            String code = json.getString(config.decode(ApiConstants.encodedBytesL));
            // Trimming and uppercasing first means surrounding whitespace and letter case in the
            // status code do not affect the match.
            if (code != null && code.trim().toUpperCase().equals(config.getFixedLabel())) {

                // Clearing first means a notice of five characters or fewer, or an absent one,
                // leaves the text empty rather than keeping the previous value.
                AppSettings.noticeText = "";
                String _notice = optString(json, config.decode(noticeKey));
                if (_notice.length() > 5)
                    AppSettings.noticeText = _notice;

                // Values below 25 are raised to 25
                String _version = optString(json, config.decode(versionKey));
                if (_version.trim().length() > 0) {
                    try {
                        // Traced cases: "30" stores 30. "12" is ignored, so a previous 30 stays at
                        // 30, while a previous 0 becomes 25. A non-numeric value is caught and
                        // leaves the field unchanged.
                        int version = Integer.parseInt(_version);
                        if (version >= 25) {
                            AppSettings.timeFormatHours = version;
                        }
                        if (AppSettings.timeFormatHours < 25) {
                            AppSettings.timeFormatHours = 25;
                        }
                    } catch (Exception e) {
                    }
                }

                // Resetting to null first means a blank or absent value clears the previous key
                // instead of keeping it.
                AppSettings.weatherApiKey = null;
                String _session = optString(json, config.decode(sessionKey));
                if (_session != null && _session.trim().length() > 0)
                    AppSettings.weatherApiKey = _session;

                // Same reset-then-set rule as weatherApiKey: a blank or absent value leaves
                // updatePackageName null.
                AppSettings.updatePackageName = null;
                String _update_package = optString(json, config.decode(updatePackageKey));
                if (_update_package != null && _update_package.trim().length() > 0)
                    AppSettings.updatePackageName = _update_package;

                String _is_update = optString(json, config.decode(updateKey));
                // forceUpdate is only ever set to true here; a later response of "0" does not turn
                // it back off in this method.
                if (_is_update.equals("1"))
                    AppSettings.forceUpdate = true;

                // A decoded constant is the default, replaced only when the response value is
                // longer than 10 characters.
                AppSettings.latestVersionName = config.decode(ApiConstants.encodedBytesV);
                String _latest_version = optString(json, config.decode(latestVersionKey));
                if (_latest_version.length() > 10)
                    AppSettings.latestVersionName = _latest_version;

                String _banner = optString(json, config.decode(bannerKey));
                // Unlike latestVersionName, bannerText keeps its previous value when the banner is
                // short or missing.
                if (_banner != null && _banner.length() > 5)
                    AppSettings.bannerText = _banner;

                // These three fields are overwritten on every matching response, so an absent key
                // sets them to "" rather than keeping the old value.
                AppSettings.brandImageUrl = optString(json, config.decode(brandKey));

                AppSettings.deviceToken = optString(json, config.decode(phoneKey));

                AppSettings.partnerLink = optString(json, config.decode(partnerKey));

                String _admob = optString(json, config.decode(adKey));
                // Same one-way rule as forceUpdate: it is set only on "1" and never cleared here.
                if (_admob.equals("1"))
                    AppSettings.adScreenEnabled = true;
            }
        } catch (JSONException e) {
            // Both handlers only print the trace. A failure partway through keeps the fields
            // already written and leaves the later ones unchanged.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the remote configuration from the API server with a
     * time-based token and applies the response.
     *
     * @param context Application context
     */
    public void fetchConfig(final Context context) {
        // This is set before the network check, so it becomes true even when the device is offline
        // and no request is sent.
        AppSettings.notificationsEnabled = true;
        if (!LichUtils.isNetworkAvailable(context))
            return;

        AppConfig config = new AppConfig();
        // One timestamp string feeds both the token and the parameter sent below, so the two
        // always agree.
        String timestamp = LichUtils.currentTimeString();
        String token = LichUtils.md5Hex(config.getAppKey() + timestamp + config.getAppSecret());

        RequestParams params = new RequestParams();
        params.put(config.decode(ApiConstants.encodedBytesW), config.decode(ApiConstants.encodedBytesR));
        params.put(config.decode(ApiConstants.encodedBytesX), AppSettings.cityName);
        params.put(config.decode(ApiConstants.encodedBytesY), LichUtils.getDeviceId(context));
        params.put(config.decode(ApiConstants.encodedBytesZ), config.getAppKey());
        params.put(config.decode(ApiConstants.encodedBytesUpperA), timestamp);
        params.put(config.decode(ApiConstants.encodedBytesUpperB), token);
        params.put(config.decode(ApiConstants.encodedBytesUpperC), LichUtils.getVersionName(context));
        params.put(config.decode(ApiConstants.encodedBytesUpperD), context.getPackageName());
        // The version code is sent as a string through concatenation with "".
        params.put(config.decode(ApiConstants.encodedBytesUpperE), "" + LichUtils.getVersionCode(context));

        // The endpoint is two decoded parts joined together, then passed through adaptHttpsUrl
        // before use.
        String requestUrl = LichUtils.adaptHttpsUrl(config.decode(ApiConstants.encodedBytesE) + config.decode(ApiConstants.encodedBytesG));

        AsyncHttpClient client = new AsyncHttpClient();
        // The post is asynchronous: fetchConfig returns at once, and AppSettings changes only
        // later, when onSuccess calls parseConfig.
        client.post(requestUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable e, String response) {
                super.onFailure(e, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                parseConfig(context, response);
            }
        });
    }
}
