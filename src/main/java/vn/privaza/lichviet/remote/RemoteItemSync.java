package vn.privaza.lichviet.remote;

import android.content.Context;

import c.c.a.a.a_2;
import c.c.a.a.c_2;
import c.c.a.a.d_2;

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
        // Without a network the call returns silently and the stored settings stay as they are.
        if (!LichUtils.isNetworkAvailable(context))
            return;

        AppConfig config = new AppConfig();
        String timestamp = LichUtils.currentTimeString();
        String tk = LichUtils.md5Hex(config.getAppKey() + timestamp + config.getAppSecret());

        d_2 params = new d_2();
        params.e(config.decodeKey(ApiConstants.encodedBytesW), config.decodeKey(ApiConstants.encodedBytesS));
        // Sends the current city, which the response below may replace.
        params.e(config.decodeKey(ApiConstants.encodedBytesX), AppSettings.cityName);
        params.e(config.decodeKey(ApiConstants.encodedBytesY), LichUtils.getDeviceId(context));
        params.e(config.decodeKey(ApiConstants.encodedBytesZ), config.getAppKey());
        params.e(config.decodeKey(ApiConstants.encodedBytesUpperA), timestamp);
        params.e(config.decodeKey(ApiConstants.encodedBytesUpperB), tk);
        params.e(config.decodeKey(ApiConstants.encodedBytesUpperC), LichUtils.getVersionName(context));
        params.e(config.decodeKey(ApiConstants.encodedBytesUpperD), context.getPackageName());

        String requestUrl = LichUtils.adaptHttpsUrl(config.decodeKey(ApiConstants.encodedBytesE) + config.decodeKey(ApiConstants.encodedBytesF));
        a_2 client = new a_2();
        client.i(requestUrl, params, new c_2() {
            @Override
            public void f(Throwable e, String response) {
                super.f(e, response);
            }

            @Override
            public void h() {
                super.h();
            }

            @Override
            public void i(String response) {
                super.i(response);
                try {
                    String responseStr = new String(response);
                    JSONObject json = new JSONObject(responseStr);
                    AppConfig config = new AppConfig();
                    String code = json.getString(config.decodeKey(ApiConstants.encodedBytesL));
                    if (code != null && code.trim().toUpperCase().equals(config.getExpectedCode())) {
                        // A missing key throws JSONException and stops all later updates in this
                        // block.
                        AppSettings.cityName = json.getString(config.decodeKey(ApiConstants.encodedBytesM));
                        LichUtils.saveCityName(context, AppSettings.cityName);

                        String paidItemText = json.getString(config.decodeKey(ApiConstants.encodedBytesN));
                        if (paidItemText != null && paidItemText.trim().length() > 0) {
                            // NumberFormatException is not caught by the JSONException handler and
                            // escapes the callback.
                            int paidItemId = Integer.parseInt(paidItemText);
                            // lastSyncDay only grows: a response of 3 while it holds 5 keeps 5.
                            if (AppSettings.lastSyncDay < paidItemId)
                                AppSettings.lastSyncDay = paidItemId;
                            // Values below 1 are kept in memory but not written to preferences.
                            if (AppSettings.lastSyncDay >= 1) {
                                LichUtils.setPrefInt(context, "paid_item_id",
                                        AppSettings.lastSyncDay);
                            }
                        }

                        String expiredText = json.getString(config.decodeKey(ApiConstants.encodedBytesO));
                        if (expiredText != null && expiredText.trim().length() > 0) {
                            // Unlike lastSyncDay, this value is overwritten unconditionally,
                            // including with smaller numbers.
                            AppSettings.selectedNoteIndex = Integer.parseInt(expiredText);
                            LichUtils.setPrefInt(context, "item_expired", AppSettings.selectedNoteIndex);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
