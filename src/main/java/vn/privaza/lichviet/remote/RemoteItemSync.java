/*
 * Posts a signed request, built the same way as the config fetch, and stores the server's reply
 * about the user's city and paid items. Parameter names, values and the URL come from ApiConstants
 * byte arrays decoded through AppConfig. The request carries an MD5 token over app key, timestamp
 * and app secret. When the response status code matches config.getFixedLabel(), the callback
 * writes cityName, lastSyncDay and selectedNoteIndex into AppSettings and also saves them through
 * LichUtils, so the values are kept beyond the static fields.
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
 * Syncs remote item status from the API server.
 */
public class RemoteItemSync {

    /**
     * Fetches remote item status and updates AppSettings.
     * Extracts city, paid item ID, and item expired status from the response.
     *
     * @param context Application context
     */
    public static void syncItems(final Context context) {
        // Without a network connection the method returns silently, and nothing is sent or
        // changed.
        if (!LichUtils.isNetworkAvailable(context))
            return;

        AppConfig config = new AppConfig();
        String timestamp = LichUtils.currentTimeString();
        String tk = LichUtils.md5Hex(config.getAppKey() + timestamp + config.getAppSecret());

        RequestParams params = new RequestParams();
        // This differs from the config request only in this value, the URL suffix and the absence
        // of the version-code parameter.
        params.put(config.decode(ApiConstants.encodedBytesW), config.decode(ApiConstants.encodedBytesS));
        params.put(config.decode(ApiConstants.encodedBytesX), AppSettings.cityName);
        params.put(config.decode(ApiConstants.encodedBytesY), LichUtils.getDeviceId(context));
        params.put(config.decode(ApiConstants.encodedBytesZ), config.getAppKey());
        params.put(config.decode(ApiConstants.encodedBytesUpperA), timestamp);
        params.put(config.decode(ApiConstants.encodedBytesUpperB), tk);
        params.put(config.decode(ApiConstants.encodedBytesUpperC), LichUtils.getVersionName(context));
        params.put(config.decode(ApiConstants.encodedBytesUpperD), context.getPackageName());

        String requestUrl = LichUtils.adaptHttpsUrl(config.decode(ApiConstants.encodedBytesE) + config.decode(ApiConstants.encodedBytesF));
        AsyncHttpClient client = new AsyncHttpClient();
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
                try {
                    String responseStr = new String(response);
                    JSONObject json = new JSONObject(responseStr);
                    AppConfig config = new AppConfig();
                    String code = json.getString(config.decode(ApiConstants.encodedBytesL));
                    if (code != null && code.trim().toUpperCase().equals(config.getFixedLabel())) {
                        // A missing key here throws and jumps to the catch, skipping the paid-item
                        // and expiry updates. cityName is written before being passed to
                        // setUserId.
                        AppSettings.cityName = json.getString(config.decode(ApiConstants.encodedBytesM));
                        LichUtils.setUserId(context, AppSettings.cityName);

                        String paidItemText = json.getString(config.decode(ApiConstants.encodedBytesN));
                        if (paidItemText != null && paidItemText.trim().length() > 0) {
                            int paidItemId = Integer.parseInt(paidItemText);
                            // lastSyncDay only grows. With a stored 5, a response of 3 keeps 5,
                            // while 8 raises it to 8. The value is saved only when it is at least
                            // 1, so 0 is never written.
                            if (AppSettings.lastSyncDay < paidItemId)
                                AppSettings.lastSyncDay = paidItemId;
                            if (AppSettings.lastSyncDay >= 1) {
                                LichUtils.setPrefInt(context, "paid_item_id",
                                        AppSettings.lastSyncDay);
                            }
                        }

                        String expiredText = json.getString(config.decode(ApiConstants.encodedBytesO));
                        if (expiredText != null && expiredText.trim().length() > 0) {
                            // Unlike the paid item, this value is taken as-is and can go down, and
                            // it is saved whenever the text is non-blank.
                            AppSettings.selectedNoteIndex = Integer.parseInt(expiredText);
                            LichUtils.setPrefInt(context, "item_expired", AppSettings.selectedNoteIndex);
                        }
                    }
                } catch (JSONException e) {
                    // On a JSON error, fields written before the failing key keep their new
                    // values.
                    e.printStackTrace();
                }
            }
        });
    }
}
