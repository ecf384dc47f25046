/*
 * Runs the splash screen: it shows the version label, goes through the runtime permission flow,
 * then does startup work on a background thread and hands off to a calendar screen. onCreate calls
 * checkPermissions, which either starts the worker at once or requests permissions.
 * onRequestPermissionsResult and the dialog buttons loop back into that flow until the worker
 * starts or the activity finishes. The worker in run loads settings into static AppSettings
 * fields, spreads remote and cache calls over about a second, initialises interstitial ads, then
 * opens MonthCalendar or MainActivity and finishes. The started flag lets only one worker thread
 * be created per instance.
 */
package vn.privaza.lichvietlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;

import vn.privaza.lichviet.MainActivity;
import vn.privaza.lichviet.MonthCalendar;
import vn.privaza.lichviet.ads.InterstitialAds;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.core.Analytics;
import vn.privaza.lichviet.core.EventLogger;
import vn.privaza.lichviet.remote.RemoteConfigFetcher;
import vn.privaza.lichviet.remote.RemoteItemSync;

public class StartActivity extends Activity implements Runnable {
    /**
     * The list is empty, so hasPermissions returns true and checkPermissions starts the worker
     * without requesting anything.
     */
    private static String[] permissions = {};
    private Context appContext;
    private String packageName = null;
    private Thread workerThread = null;
    private boolean started = false;
    /**
     * Counts checkPermissions calls on Android M and later; the count decides which path and
     * dialog come next.
     */
    private int permissionRequestCount = 0;

    /**
     * On Android M and later each call raises the counter. While permissions are missing, calls 3
     * and 6 onward show the dialog without a settings button, and calls 1, 2, 4 and 5 request
     * directly with request code 1. Once everything is granted, the worker starts.
     */
    private void checkPermissions() {
        if (!needsRuntimePermissions()) {
            startWorkerThread();
            return;
        }
        this.permissionRequestCount++;
        try {
            if (!hasPermissions(this, permissions)) {
                if (this.permissionRequestCount == 3 || this.permissionRequestCount >= 6) {
                    showPermissionDialog(false);
                    return;
                }
                ActivityCompat.requestPermissions(this, permissions, 1);
                return;
            }
            startWorkerThread();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    private boolean needsRuntimePermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private void initSdk() {
        InterstitialAds.initialize(this);
    }

    /**
     * Returns true when the context or list is null or empty. Otherwise it stops at the first
     * permission that is not granted and returns false.
     */
    private boolean hasPermissions(Context context, String... permList) {
        boolean permsGranted = true;
        if (!(context == null || permList == null)) {
            int length = permList.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                }
                ActivityCompat.shouldShowRequestPermissionRationale(this, permList[i]);
                if (ContextCompat.checkSelfPermission(context, permList[i]) != PackageManager.PERMISSION_GRANTED) {
                    permsGranted = false;
                    break;
                } else {
                    i++;
                }
            }
        }
        return permsGranted;
    }

    /**
     * Runs on the worker thread and fills static AppSettings fields. The stored ids load only when
     * getUserId gives a non-blank string. "item_expired" defaults to -1 and "paid_item_id" to 0,
     * and a positive first value together with a second value of 1 resets lastSyncDay to 0.
     */
    private void loadAppSettings() {
        storePackageName();
        initEventLogger();
        String deviceId = LichUtils.getUserId(this.appContext);
        if (deviceId != null && deviceId.trim().length() > 0) {
            AppSettings.cityName = deviceId;
            AppSettings.selectedNoteIndex = LichUtils.getPrefInt(this.appContext, "item_expired", -1);
            AppSettings.lastSyncDay = LichUtils.getPrefInt(this.appContext, "paid_item_id", 0);
            if (AppSettings.selectedNoteIndex > 0 && AppSettings.lastSyncDay == 1) {
                AppSettings.lastSyncDay = 0;
            }
        }
        // noteList and referrerPartner are static, so they load only when not already set; values
        // from an earlier launch in the same process are kept.
        if (AppSettings.noteList == null) {
            AppSettings.noteList = LichUtils.loadNotes(this.appContext);
        }
        String partnerStr = AppSettings.referrerPartner;
        if (partnerStr == null || partnerStr.length() == 0) {
            AppSettings.referrerPartner = LichUtils.getPrefString(getApplicationContext(), "referrer_partner");
        }
    }

    /**
     * Opens this app's system details page under request code 1; the dialog handler that calls
     * this finishes the activity right after.
     */
    private void openAppSettings() {
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        settingsIntent.setData(Uri.parse("package:" + this.packageName));
        startActivityForResult(settingsIntent, 1);
    }

    private void initEventLogger() {
        new EventLogger().log(this.packageName);
    }

    private void storePackageName() {
        AppSettings.language = this.packageName;
    }

    /**
     * Builds a dialog that cannot be cancelled. With openSettings it offers settings and exit.
     * Otherwise it offers only exit from the sixth request on, and before that an OK button that
     * requests permissions again. That request goes to onRequestPermissionsResult rather than
     * checkPermissions, so the counter does not move.
     */
    private void showPermissionDialog(boolean openSettings) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.str_permission_title);
        builder.setMessage(R.string.str_permission_desc);
        builder.setCancelable(false);
        if (openSettings) {
            builder.setPositiveButton(R.string.str_permission_button_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StartActivity.this.openAppSettings();
                    StartActivity.this.finish();
                }
            });
        }
        if (openSettings || this.permissionRequestCount >= 6) {
            builder.setNegativeButton(R.string.str_permission_button_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    StartActivity.this.finish();
                }
            });
        } else {
            builder.setNegativeButton(R.string.str_permission_button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(StartActivity.this, StartActivity.permissions, 1);
                }
            });
        }
        builder.show();
    }

    /**
     * The flag keeps repeated grants or checks from launching a second worker, and it is never
     * reset.
     */
    private void startWorkerThread() {
        if (!this.started) {
            this.started = true;
            this.workerThread = new Thread(this);
            this.workerThread.start();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.appContext = getApplicationContext();
        this.packageName = getPackageName();
        Analytics.logScreenView(this, "Splash");
        setContentView(R.layout.lv_screen_start);
        // The PackageManager version name is only a fallback for when LichUtils.getVersionName
        // throws. An empty result leaves the label blank instead of showing the prefix alone. A
        // NameNotFoundException skips the label, and checkPermissions still runs.
        try {
            String versionName = this.packageName;
            String versionName2 = getPackageManager().getPackageInfo(versionName, 0).versionName;
            try {
                versionName = LichUtils.getVersionName(this);
            } catch (Exception exc) {
                exc.printStackTrace();
                versionName = versionName2;
            }
            TextView textView = findViewById(R.id.tvVersion);
            versionName = versionName.length() > 0 ? "Phiên bản: " + versionName : "";
            textView.setText(versionName);
        } catch (PackageManager.NameNotFoundException unused) {
        }
        checkPermissions();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] requested, int[] grantResults) {
        // Only the first result decides success, so the worker starts if it is granted even when
        // later entries were denied. An empty result array skips the loop, leaves retry true and
        // returns to checkPermissions, which counts as another attempt.
        if (requestCode == 1) {
            boolean retry = true;
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                for (int i = 0; i < grantResults.length; i++) {
                    String permission = requested[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // A denial with no rationale to show is treated as permanent, so the
                        // user is sent toward the system settings screen.
                        retry = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
                        if (!retry) {
                            showPermissionDialog(true);
                            return;
                        }
                    }
                }
                if (retry) {
                    checkPermissions();
                }
            } else {
                startWorkerThread();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void run() {
        LichUtils.getScreenWidth(this);
        LichUtils.getScreenHeight(this);
        loadAppSettings();
        int step = 0;
        // Spread startup work over steps 100 ms apart
        while (true) {
            step++;
            if (step != 1) {
                if (step != 6) {
                    if (step == 3) {
                        LichUtils.getDeviceId(this.appContext);
                    } else if (step == 4) {
                        String brandImageUrl = AppSettings.brandImageUrl;
                        // The cached image is loaded only for image addresses longer than five
                        // characters.
                        if (brandImageUrl != null && brandImageUrl.length() > 5) {
                            LichUtils.getCachedImagePath(this.appContext, AppSettings.brandImageUrl);
                        }
                    }
                } else {
                    RemoteItemSync.syncItems(this.appContext);
                }
            } else {
                new RemoteConfigFetcher().fetchConfig(this.appContext);
            }
            if (step > 10) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (Exception unused) {
            }
        }
        initSdk();
        Intent intent;
        // When the "month_starting" preference is set, the month view opens on today's date along
        // with ActivityID 1. Calendar.MONTH is zero-based, so January is passed as 0. finish
        // removes the splash, so going back does not return to it.
        if (LichUtils.getPrefBoolean(getApplicationContext(), "month_starting", false)) {
            intent = new Intent(this, MonthCalendar.class);
            Calendar instance = Calendar.getInstance();
            intent.putExtra(DateFormats.dayPattern, instance.get(Calendar.DAY_OF_MONTH));
            intent.putExtra(DateFormats.yearPattern, instance.get(Calendar.YEAR));
            intent.putExtra(DateFormats.monthPattern, instance.get(Calendar.MONTH));
            intent.putExtra("ActivityID", 1);
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
