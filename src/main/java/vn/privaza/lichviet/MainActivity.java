/*
 * Runs the main screen of a lunar calendar: a swipeable day pager, lunar date and stem-branch
 * text, good-hour and fortune-day markers, a note indicator, weather and a live clock, plus a
 * slide menu that opens other screens. onCreate checks isLicensed, then loadSettings copies
 * preferences into static AppSettings fields and initViews builds the drawer, finds the views and
 * puts the pager on page 100. onResume redraws through updateCalendarView and starts a clock
 * thread (run). Each second that thread posts to ClockHandler, which updates the clock text, jumps
 * to today at midnight, clears button highlights and calls refreshData to poll for weather. Page
 * swipes redraw the date and advance a counter in AppSettings that decides when ads load or the ad
 * screen opens.
 */
package vn.privaza.lichviet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import vn.privaza.lichviet.ads.AdManagerAct;
import vn.privaza.lichviet.ads.InterstitialAds;
import vn.privaza.lichviet.core.Analytics;
import vn.privaza.lichviet.core.AppConfig;
import vn.privaza.lichviet.core.EventLogger;
import vn.privaza.lichviet.core.LunarCalendar;
import vn.privaza.lichviet.model.NoteItem;
import vn.privaza.lichviet.transformer.TransformFactory;
import vn.privaza.lichviet.calendar.DayPagerAdapter;
import vn.privaza.lichviet.calendar.TransitionFragment;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.weather.WeatherTranslator;
import vn.privaza.lichviet.weather.WeatherParser;
import vn.privaza.lichviet.weather.WeatherRequest;
import vn.privaza.lichvietlite.R;

/**
 * Implements Runnable so the activity itself is the clock thread's body, and OnPageChangeListener
 * so page swipes trigger a redraw and the ad counter.
 */
public class MainActivity extends FragmentActivity implements Runnable, ViewPager.OnPageChangeListener {
    private TextView tvTopCalendar, tvClock, tvLunarDate, tvLunarMonthName, tvLunarDayName, tvLunarYearName;
    private TextView tvLunarMonthNumber, tvZodiacHours, tvWeather, tvCity;
    private Button btToday, btShare, btDayDetail, btMonthCalendar, btPray;
    private ImageView imgZodiacDay1, imgZodiacDay2, imgNotes;

    private LinearLayout layoutWeather;
    private ViewPager pager;
    private DayPagerAdapter calendarAdapter;
    /**
     * Created in onCreate and used by the clock thread in run, which only starts from onResume,
     * after onCreate has finished.
     */
    private ClockHandler clockHandler = null;
    /**
     * Read only by updateCalendarView: the value 2 makes it take the date from the launch intent
     * once and then set the value to 1.
     */
    private int launchMode;
    /**
     * Counts how many times onPageSelected has reached the ad-screen threshold; it is capped by
     * AppSettings.maxAdShows.
     */
    private int adTicks = 0;
    /**
     * Both are tick counters advanced by ClockHandler only while above 0. changeDatePending is set
     * to 1 by onClickChangeDate and returns to 0 on the next tick.
     */
    private int changeDatePending = 0, statusTicks = 0;
    private boolean backPressed = false;
    /**
     * Time in milliseconds when refreshData last asked for weather; 0 means it has not asked yet,
     * so the first poll runs at once.
     */
    private long lastWeatherTime = 0;
    private Thread clockThread;
    private WeatherRequest weatherLoader = null;
    private Button changeDateButton;

    /**
     * Loop condition for run; stopClock and finish clear it so the clock thread exits after its
     * current sleep.
     */
    private boolean clockRunning = true;
    /**
     * Static, so the clock thread writes them and ClockHandler reads them on the main thread
     * without passing values in the message.
     */
    private static int clockHour, clockMinute, clockSecond;
    /**
     * exitApp stops this service only when the field is not null.
     */
    private Intent serviceIntent;
    private MenuDrawer slideMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // If the license check fails, the activity finishes before any view is built, so no later
        // step of onCreate runs.
        super.onCreate(savedInstanceState);
        if (!isLicensed()) {
            finish();
            return;
        }
        // onResume redraws and starts the clock only while darkMode is true, so this flag gates
        // the whole resume path.
        AppSettings.darkMode = true;
        loadSettings();
        initViews();
        clockHandler = new ClockHandler(this);
    }

    /**
     * Hashes the configured license key joined with the package name through md5Hex and compares
     * it, ignoring case, with a fixed string built from a byte array, so running under another
     * package name makes the check fail.
     */
    private boolean isLicensed() {
        String str = (new AppConfig()).getLicenseKey();
        str = LichUtils.md5Hex(str + this.getPackageName());
        if (!str.equalsIgnoreCase(new String(new byte[]{48, 49, 100, 101, 51, 53, 54, 51, 53, 98, 100, 57, 48, 54, 49, 53, 97, 102, 97, 57, 97, 102, 54, 49, 102, 97, 52, 57, 53, 50, 48, 48})))
            return false;

        AppSettings.darkMode = true;
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties and drops the static sayings list so its entries are not held after the screen
        // is destroyed.
        if (AppSettings.sayings!=null) {
            AppSettings.sayings.clear();
            AppSettings.sayings = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.logScreenView(this, "MainScreen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the highlight colors that the onClick handlers set before launching another
        // screen, so the buttons look normal again on return.
        if (AppSettings.darkMode) {
            updateCalendarView();
            startClock();
            if (btDayDetail != null)
                btDayDetail.setBackgroundColor(getResources().getColor(R.color.cTransparent));
            if (btMonthCalendar != null)
                btMonthCalendar.setBackgroundColor(getResources().getColor(R.color.cTransparent));
            if (changeDateButton != null)
                changeDateButton.setBackgroundColor(getResources().getColor(R.color.cTransparent));
            if (btPray != null)
                btPray.setBackgroundColor(getResources().getColor(R.color.cTransparent));
            updateViewVisibility();
        }
        // transformerChanged is a one-shot request to reapply the page transformer after the view
        // mode may have changed.
        if (AppSettings.transformerChanged) {
            AppSettings.transformerChanged = false;
            pager.setPageTransformer(false, TransformFactory.create(AppSettings.transformerId));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only clears the flag; the running clock thread notices it after waking from its sleep.
        stopClock();
    }

    @Override
    public void finish() {
        // Clears the loop flag before finishing so the clock thread stops even when finish is
        // reached without onPause.
        clockRunning = false;
        super.finish();
    }

    public void openMonthCalendar() {
        // Month goes in the intent as Calendar.MONTH, which counts from 0, so the receiving screen
        // gets 0 for January.
        Intent intent = new Intent(this, MonthCalendar.class);
        intent.putExtra(DateFormats.dayPattern, getSelectedDate().get(Calendar.DAY_OF_MONTH));
        intent.putExtra(DateFormats.yearPattern, getSelectedDate().get(Calendar.YEAR));
        intent.putExtra(DateFormats.monthPattern, getSelectedDate().get(Calendar.MONTH));
        startActivity(intent);
    }

    public void goToToday() {
        // Rebases the pager on today, then clears selectedDatePending so updateCalendarView reads
        // the date from the pager rather than a stored date.
        Calendar calendar = Calendar.getInstance();
        setCalendarDate(calendar);
        AppSettings.selectedDatePending = false;
        updateCalendarView();
    }

    /**
     * Called on every clock tick. The first call asks for weather at once; while no weatherInfo
     * exists it asks again every 300000 ms (5 minutes); once data exists it waits
     * refreshIntervalMs. lastWeatherTime is set before loadWeather, so a request that returns
     * early still waits the full interval.
     */
    private void refreshData() {
        if (!AppSettings.showMainWeather) {
            return;
        }
        long prevWeather = lastWeatherTime;
        long curTime = System.currentTimeMillis();
        if (prevWeather == 0) {
            lastWeatherTime = curTime;
            loadWeather();
        } else if (AppSettings.weatherInfo == null) {
            if (curTime - lastWeatherTime >= 300000) {
                lastWeatherTime = curTime;
                loadWeather();
            }
        } else if (curTime - lastWeatherTime >= AppSettings.refreshIntervalMs) {
            lastWeatherTime = curTime;
            loadWeather();
        }

        // weatherUpdated is a one-shot flag; it is cleared before redrawing so the view updates
        // once per set.
        if (AppSettings.weatherUpdated) {
            AppSettings.weatherUpdated = false;
            updateWeatherView();
        }
    }

    /**
     * The adapter is rebased and notified before the pager moves back to page 100, so page 100
     * then shows the new base date.
     */
    private void setCalendarDate(Calendar calendar) {
        calendarAdapter.setBaseDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        calendarAdapter.notifyDataSetChanged();
        pager.setCurrentItem(100);
        pager.requestFocus();
    }

    /**
     * Returns without a request when there is no network or the has_weather preference is false.
     */
    private void loadWeather() {
        if (!LichUtils.isNetworkAvailable(getApplicationContext()))
            return;
        if (!LichUtils.getPrefBoolean(getApplicationContext(), "has_weather", true)) {
            return;
        }
        // On the first call a request is sent when the loader is created, and again in the try
        // block below; later calls send once, and any exception from that send is ignored.
        if (weatherLoader == null) {
            weatherLoader = new WeatherRequest(null);
            weatherLoader.sendWeatherRequest(this.getApplicationContext());
        }
        try {
            weatherLoader.sendWeatherRequest(this.getApplicationContext());
        } catch (Exception e) {
        }
    }

    /**
     * The view is not used, so onKeyDown passes null; nothing happens before initViews has
     * attached the drawer.
     */
    public void onClickSlideMenu(View view) {
        if (slideMenu == null)
            return;
        slideMenu.toggleMenu();
    }

    /**
     * Falls back to the current date when the adapter or pager does not exist yet; only year,
     * month and day are set, so the time-of-day fields keep the current time.
     */
    private Calendar getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        if (calendarAdapter == null || pager == null) {
            return calendar;
        }
        calendar.set(calendarAdapter.getYear(), calendarAdapter.getMonth(), calendarAdapter.getDay());
        // The adapter's getters give its first page's date and the page index is a day offset from
        // it, so page 100, which setCalendarDate and initViews both select, is the base date.
        calendar.add(Calendar.DATE, pager.getCurrentItem());

        return calendar;
    }

    /**
     * The cast needs the adapter to produce CalendarDayFragment pages.
     */
    private CalendarDayFragment getPagerFragment() {
        // The shown page's own fragment (findFragmentById gave the last one added).
        return (CalendarDayFragment) calendarAdapter.instantiateItem(pager, pager.getCurrentItem());
    }

    /**
     * Runs in onCreate before initViews, so the fields it fills are ready when the views are first
     * shown.
     */
    private void loadSettings() {
        if (!AppSettings.notificationsEnabled) {
            // Defaults are loaded only while notificationsEnabled is still false.
            LichUtils.initDefaults();
        }
        // Initializes the mobile ads SDK before initViews and onPageSelected load interstitials.
        MobileAds.initialize(this);

        String str;
        // Each filter color is taken only when the stored text is non-blank and parses to a value
        // from 0 to 255; blank or missing text keeps the current value. Non-numeric text makes
        // Float.parseFloat throw, and nothing here catches it.
        str = LichUtils.getPrefString(this.getApplicationContext(), "fFilterRedColor");
        if (str != null && str.trim().length() > 0) {
            float f = Float.parseFloat(str);
            if (f >= 0 && f <= 255)
                AppSettings.filterRed = f;
        }
        str = LichUtils.getPrefString(this.getApplicationContext(), "fFilterGreenColor");
        if (str != null && str.trim().length() > 0) {
            float f = Float.parseFloat(str);
            if (f >= 0 && f <= 255)
                AppSettings.filterGreen = f;
        }
        str = LichUtils.getPrefString(this.getApplicationContext(), "fFilterBlueColor");
        if (str != null && str.trim().length() > 0) {
            float f = Float.parseFloat(str);
            if (f >= 0 && f <= 255)
                AppSettings.filterBlue = f;
        }
        str = LichUtils.getPrefString(this.getApplicationContext(), "fFilterYellowColor");
        if (str != null && str.trim().length() > 0) {
            float f = Float.parseFloat(str);
            if (f >= 0 && f <= 255)
                AppSettings.filterYellow = f;
        }
        // These settings are kept as strings such as "true" or "no" and are replaced only when the
        // stored text is non-blank, so the AppSettings defaults stay otherwise.
        str = LichUtils.getPrefString(this.getApplicationContext(), "sShowNoteInMain");
        if (str != null && str.trim().length() > 0)
            AppSettings.showNoteInMain = str;
        str = LichUtils.getPrefString(this.getApplicationContext(), "sShowZodiacInMain");
        if (str != null && str.trim().length() > 0)
            AppSettings.showZodiacInMain = str;

        str = LichUtils.getPrefString(this.getApplicationContext(), "sShowVoteInQuit");
        if (str != null && str.trim().length() > 0)
            AppSettings.showVoteInQuit = str;

        str = LichUtils.getPrefString(this.getApplicationContext(), "sSizeOfSolarDay");
        if (str != null && str.trim().length() > 0)
            AppSettings.solarDaySize = str;

        str = LichUtils.getPrefString(this.getApplicationContext(), "sHasClickVote");
        if (str != null && str.trim().length() > 0)
            AppSettings.hasClickedVote = str;

        // Both flags default to true when not stored; transformerId defaults to 3, which initViews
        // treats as the pager's own transition.
        AppSettings.showMainWeather = LichUtils.getPrefBoolean(this.getApplicationContext(), "has_main_weather", true);
        AppSettings.showTodayButton = LichUtils.getPrefBoolean(this.getApplicationContext(), "show_today_button", true);
        AppSettings.transformerId = LichUtils.getPrefInt(getApplicationContext(), "transformer_id", 3);
    }

    private void initViews() {
        // The layout is set here and again on the drawer below; the views found afterwards are the
        // ones the drawer's content holds.
        setContentView(R.layout.lv_screen_main);
        // Static duration in milliseconds used by TransitionFragment.
        TransitionFragment.transitionDuration = 500;

        slideMenu = MenuDrawer.attach(this, MenuDrawer.Type.BEHIND, Position.LEFT, MenuDrawer.MENU_DRAG_WINDOW);
        slideMenu.setContentView(R.layout.lv_screen_main);
        slideMenu.setMenuView(R.layout.lv_screen_slide_menu);

        tvTopCalendar = findViewById(R.id.tvTopCalendar);
        tvClock = findViewById(R.id.tvLularTimeBar);
        tvLunarDate = findViewById(R.id.tvLularDateBar);
        tvLunarMonthName = findViewById(R.id.tvLularMonthStrBar);
        tvLunarDayName = findViewById(R.id.tvLularDayStrBar);
        tvLunarYearName = findViewById(R.id.tvLularMonthYearBar);
        tvLunarMonthNumber = findViewById(R.id.tvLularDate);
        tvZodiacHours = findViewById(R.id.tvZodiacHours);
        tvWeather = findViewById(R.id.tvWeather);
        imgZodiacDay1 = findViewById(R.id.imgZodiacDay1);
        imgZodiacDay2 = findViewById(R.id.imgZodiacDay2);
        calendarAdapter = new DayPagerAdapter(getSupportFragmentManager());
        btDayDetail = findViewById(R.id.btDayDetail);
        btMonthCalendar = findViewById(R.id.btnMonthCalendar);
        changeDateButton = findViewById(R.id.btChangeDate);
        btPray = findViewById(R.id.btnPray);
        btToday = findViewById(R.id.btMainToday);
        btShare = findViewById(R.id.btMainShare);
        imgNotes = findViewById(R.id.imgNotes);
        tvCity = findViewById(R.id.tvCity);
        layoutWeather = findViewById(R.id.layoutWeather);
        // Called after layoutWeather and tvCity are found, because updateViewVisibility uses them
        // without null checks.
        updateViewVisibility();

        tvTopCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMonthCalendar();
            }
        });
        pager = findViewById(R.id.pager);
        pager.setAdapter(calendarAdapter);
        // Page 100 holds the base date, so the 100 pages before it show earlier days.
        pager.setCurrentItem(100);
        pager.setOnPageChangeListener(this);
        int mode = AppSettings.transformerId;
        // Mode 3 keeps the pager's own transition; any other id gets a transformer from
        // TransformFactory.
        if (mode != 3) {
            pager.setPageTransformer(false, TransformFactory.create(mode));
        }
        // Screen size is stored in static AppSettings fields for other code to read.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppSettings.screenWidth = dm.widthPixels;
        AppSettings.screenHeight = dm.heightPixels;

        InterstitialAds.initialize(this);
    }

    /**
     * Stops the clock, stops the service if one was started, then finishes; finish clears
     * clockRunning as well.
     */
    private void exitApp() {
        stopClock();
        if (serviceIntent != null) {
            this.stopService(serviceIntent);
        }
        this.finish();
    }

    /**
     * The weather block follows showMainWeather, and the city label additionally needs the
     * has_main_city preference (default true). The today button shows today's day of the month,
     * for example "7", and the share button follows the same flag.
     */
    private void updateViewVisibility() {
        if (AppSettings.showMainWeather) {
            layoutWeather.setVisibility(View.VISIBLE);
            if (LichUtils.getPrefBoolean(this.getApplicationContext(), "has_main_city", true)) {
                tvCity.setVisibility(View.VISIBLE);
            } else {
                tvCity.setVisibility(View.GONE);
            }
        } else {
            layoutWeather.setVisibility(View.GONE);
            tvCity.setVisibility(View.GONE);
        }
        if (AppSettings.showTodayButton) {
            if (btToday != null) {
                btToday.setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                btToday.setText(calendar.get(Calendar.DAY_OF_MONTH) + "");
            }
            if (btShare != null) {
                btShare.setVisibility(View.VISIBLE);
            }
        } else {
            if (btToday != null) {
                btToday.setVisibility(View.GONE);
            }
            if (btShare != null) {
                btShare.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            onClickSlideMenu(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press and only closes.
        if (slideMenu.isMenuVisible()) {
            slideMenu.closeMenu();
            return;
        }

        // hasUpdate is set before the dialog is shown, so even if showing fails this press does
        // not fall through to the quit path.
        boolean hasUpdate = false;
        try {
            // latestVersionName is compared with the installed version name; any non-blank
            // difference shows the update dialog instead of exiting.
            if (AppSettings.latestVersionName != null && AppSettings.latestVersionName.trim().length() > 0) {
                String curVersion = LichUtils.getVersionName(getApplicationContext());
                if (!AppSettings.latestVersionName.equalsIgnoreCase(curVersion)) {
                    hasUpdate = true;
                    try {
                        showUpdateDialog();
                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {

        }
        if (!hasUpdate) {
            try {
                // With quit_with_mess on (the default) the rate dialog replaces the double-press
                // exit; otherwise handleBackPress decides.
                boolean showMess = LichUtils.getPrefBoolean(getApplicationContext(), "quit_with_mess", true);
                if (showMess) {
                    showRateDialog();
                    return;
                }
                handleBackPress();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The first press arms backPressed and shows a toast; a second press within 2000 ms runs the
     * default back handling and exitApp. After the delay the posted Runnable disarms the flag, so
     * a later press starts over.
     */
    private void handleBackPress() {
        if (backPressed) {
            super.onBackPressed();
            exitApp();
            return;
        }
        backPressed = true;
        Toast.makeText(this, "Nhấn 'back' lần nữa để thoát.", Toast.LENGTH_SHORT).show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressed = false;
            }
        }, 2000);
    }

    /**
     * Agree dismisses and exits the app, Back only dismisses, and the third button is either the
     * rate action or a partner link, chosen below.
     */
    private void showRateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lv_dialog_rate);
        Button btAgree = dialog.findViewById(R.id.btAgree);
        btAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                exitApp();
            }
        });

        Button btBack = dialog.findViewById(R.id.btBack);
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        LinearLayout llHorLine = dialog.findViewById(R.id.llHorLine);
        Button btRate = dialog.findViewById(R.id.btRate);
        // The rate action shows only when showVoteInQuit is "true" and the user has not rated yet
        // ("no"); clicking stores "yes" so it is not offered again.
        if (AppSettings.showVoteInQuit.equalsIgnoreCase("true") && AppSettings.hasClickedVote.equalsIgnoreCase("no")) {
            btRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "yes" value is saved to the sHasClickVote preference, so loadSettings
                    // restores it and the rate action is not offered on later quits.
                    AppSettings.hasClickedVote = "yes";
                    LichUtils.setPrefString(getApplicationContext(), "sHasClickVote", AppSettings.hasClickedVote);
                    EventLogger logger = new EventLogger();
                    String url = logger.assemble();
                    LichUtils.openPlayStore(MainActivity.this, url);
                }
            });
        } else {
            String str = AppSettings.partnerLink;
            // With no partnerLink longer than 5 characters, the second button and its divider are
            // hidden.
            if (str == null || str.length() <= 5) {
                llHorLine.setVisibility(View.INVISIBLE);
                btRate.setVisibility(View.GONE);
            } else {
                btRate.setText("Các ứng dụng đặc sắc khác");
                btRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LichUtils.openLink(MainActivity.this, AppSettings.partnerLink);
                    }
                });
            }

        }
        dialog.show();
    }

    /**
     * Title comes from AppConfig and the message from AppSettings.noticeText.
     */
    private void showUpdateDialog() {
        AppConfig config = new AppConfig();
        AlertDialog.Builder alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        alert.setTitle(config.getAppName());
        alert.setCancelable(false);
        alert.setIcon(R.drawable.lv_icon_small);
        alert.setMessage(AppSettings.noticeText);
        // A forced update gets no quit button, and since the dialog is not cancelable, the only way
        // out is the update button.
        if (!AppSettings.forceUpdate) {
            alert.setPositiveButton(" Kết thúc ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    exitApp();
                }
            });
        }

        alert.setNegativeButton("Cập nhật", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // A non-empty updatePackageName is used as the update target; otherwise the market
                // link is used. The app exits either way.
                if (AppSettings.updatePackageName != null && AppSettings.updatePackageName.length() > 0) {
                    LichUtils.openPlayStore(MainActivity.this, AppSettings.updatePackageName);
                } else {
                    EventLogger logger = new EventLogger();
                    String url = logger.assemble();
                    LichUtils.openPlayStore(MainActivity.this, url);
                }
                exitApp();
            }
        });
        alert.show();
    }

    /**
     * Does nothing until weather data exists in weatherInfo.
     */
    private void updateWeatherView() {
        if (AppSettings.weatherInfo == null)
            return;
        layoutWeather.setVisibility(View.VISIBLE);
        // The weather code picks a drawable that is later set as the weather block's background.
        int iconId = WeatherParser.iconForCode(AppSettings.weatherInfo.getIconCode());
        String str;
        // The temperature preference (default true) selects Celsius; otherwise the temperature
        // text is converted by WeatherTranslator and a Fahrenheit format is used.
        boolean celsius = LichUtils.getPrefBoolean(this.getApplicationContext(), "temperature", true);
        String temperature = AppSettings.weatherInfo.getTemperature();
        if (celsius) {
            str = this.getString(R.string.str_temperature_fmt);
        } else {
            str = this.getString(R.string.str_temperature_fmt_f);
            temperature = WeatherTranslator.toFahrenheit(temperature);
        }
        str = String.format(str, temperature);

        if (tvWeather != null)
            tvWeather.setText(str);
        if (tvCity != null) {
            String city = LichUtils.getWeatherLocation(this.getApplicationContext());
            // A stored location beginning with "Hanoi" is rewritten with the Vietnamese spelling
            // and saved back, so the rewrite happens only once.
            if (city.startsWith("Hanoi")) {
                city = city.replace("Hanoi", "Hà Nội");
                LichUtils.setWeatherLocation(this.getApplicationContext(), city);
            }
            if (city != null && city.length() > 0) {
                // Only the part before the first comma is shown, so "Hà Nội, VN" becomes "Hà Nội";
                // idx > 0 keeps the whole text when it starts with a comma.
                int idx = city.indexOf(',');
                if (idx > 0)
                    city = city.substring(0, idx);
                tvCity.setText(city);
            } else {
                // With no stored location, the city reported in weatherInfo is shown.
                tvCity.setText(AppSettings.weatherInfo.getCity());
            }
        }
        if (layoutWeather != null) {
            layoutWeather.setBackgroundResource(iconId);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        updateCalendarView();
        if (AppSettings.selectedNoteIndex == 2) {
            return;
        }
        if (AppSettings.selectedNoteIndex == 1 && AppSettings.timeFormatHours < 0) {
            return;
        }
        // themeIndex counts swipes: on the 2nd an interstitial is loaded, and from the 7th, while
        // adTicks is below maxAdShows, the counter resets to 0 and adTicks goes up. With
        // maxAdShows 3, swipes 7, 14 and 21 trigger and later ones do not.
        AppSettings.themeIndex++;
        int adPos = 2;
        if (AppSettings.themeIndex == adPos) {
            InterstitialAds.loadAd(this);
        }
        int rate = AppSettings.maxAdShows;
        if (AppSettings.themeIndex >= adPos + 5 && adTicks < rate) {
            AppSettings.themeIndex = 0;
            adTicks++;
            // On the second trigger the text from EventLogger.assemble is compared, ignoring case,
            // with AppSettings.language, and any difference ends the process.
            if (adTicks == 2) {
                EventLogger logger = new EventLogger();
                String url = logger.assemble();
                if (!AppSettings.language.equalsIgnoreCase(url)) {
                    System.exit(0);
                    return;
                }
            }
            // The ad screen opens only when adScreenEnabled is set; adTicks still counts when it
            // is off.
            if (AppSettings.adScreenEnabled) {
                Intent intent = new Intent(this, AdManagerAct.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The date comes from one of three sources in order: a pending stored date (applied once and
     * the pager rebased), a launch-intent date when launchMode is 2, or the shown pager page, with
     * today as the fallback when no fragment exists.
     */
    private void updateCalendarView() {
        Calendar ngay_duong = Calendar.getInstance();
        int day, month, year;

        // selectedDatePending is cleared here so the stored date is applied once; later calls fall
        // through to the pager's date.
        if (AppSettings.selectedDatePending) {
            day = AppSettings.selectedDay;
            month = AppSettings.selectedMonth;
            year = AppSettings.selectedYear;
            AppSettings.selectedDatePending = false;
            Calendar ngay_duoc_chuyen = Calendar.getInstance();
            ngay_duoc_chuyen.set(year, month, day);
            setCalendarDate(ngay_duoc_chuyen);
        } else if (launchMode == 2) {
            // Each extra defaults to today's value and launchMode becomes 1, so the intent date is
            // used only on the first redraw.
            day = getIntent().getIntExtra(DateFormats.dayPattern, ngay_duong.get(Calendar.DAY_OF_MONTH));
            month = getIntent().getIntExtra(DateFormats.monthPattern, ngay_duong.get(Calendar.MONTH));
            year = getIntent().getIntExtra(DateFormats.yearPattern, ngay_duong.get(Calendar.YEAR));
            launchMode = 1;
        } else {
            CalendarDayFragment day_fragment = getPagerFragment();
            if (day_fragment == null) {
                day = ngay_duong.get(Calendar.DAY_OF_MONTH);
                year = ngay_duong.get(Calendar.YEAR);
                month = ngay_duong.get(Calendar.MONTH);
            } else {
                month = getSelectedDate().get(Calendar.MONTH);
                day = getSelectedDate().get(Calendar.DAY_OF_MONTH);
                year = getSelectedDate().get(Calendar.YEAR);
            }
        }
        ngay_duong.set(year, month, day);
        // Month is 0-based here, so month index 11 shows " 12/" followed by the year.
        tvTopCalendar.setText(" " + (month+1) + "/" + year + " ");
        if (LichUtils.isSpecialDay(ngay_duong)) {
            tvLunarDate.setTextColor(Color.GREEN);
        } else {
            tvLunarDate.setTextColor(Color.WHITE);
        }
        // LunarCalendar methods take a 1-based month; the result holds lunar day at index 0, month
        // at 1 and year at 2, which the note matching below relies on.
        int[] ngay_am = LunarCalendar.solarToLunar(day, month + 1, year);
        String[] thu_ngay_am = LunarCalendar.getDayStemBranch(day, month + 1, year);
        String[] thang_nam_am = LunarCalendar.getMonthStemBranch(day, month + 1, year);
        String[] nam_am = LunarCalendar.getYearStemBranch(day, month + 1, year);

        tvLunarDate.setText("" + ngay_am[0]);
        tvLunarMonthNumber.setText("" + ngay_am[1]);
        tvLunarMonthName.setText(thang_nam_am[0] + " " + thang_nam_am[1]);
        tvLunarDayName.setText(thu_ngay_am[0] + " " + thu_ngay_am[1]);
        tvLunarYearName.setText(nam_am[0] + " " + nam_am[1]);

        // Both stars are hidden first so a previous day's markers never stay; only the values 1
        // (yellow) and -1 (dark) show them.
        imgZodiacDay1.setVisibility(View.GONE);
        imgZodiacDay2.setVisibility(View.GONE);
        // Uses the second element of the day's stem-branch pair and the lunar month.
        int loai_ngay = LunarCalendar.getFortuneSign(thu_ngay_am[1], ngay_am[1]);
        if (loai_ngay == 1) {
            imgZodiacDay1.setVisibility(View.VISIBLE);
            imgZodiacDay2.setVisibility(View.VISIBLE);
            imgZodiacDay1.setImageResource(R.drawable.lv_star_yellow_border);
            imgZodiacDay2.setImageResource(R.drawable.lv_star_yellow_border);
        } else if (loai_ngay == -1) {
            imgZodiacDay1.setVisibility(View.VISIBLE);
            imgZodiacDay2.setVisibility(View.VISIBLE);
            imgZodiacDay1.setImageResource(R.drawable.lv_star_dark_border);
            imgZodiacDay2.setImageResource(R.drawable.lv_star_dark_border);
        }

        // showZodiacInMain holds the string "true" or another value, not a boolean; it is compared
        // ignoring case.
        if (AppSettings.showZodiacInMain.equalsIgnoreCase("true")) {
            String result = "";
            // Covers the 12 two-hour slots indexed 0 to 11 in LunarCalendar.hourRanges; good slots
            // are joined with ", ".
            for (int i = 0; i < 12; i++) {
                if (LunarCalendar.isGoodHour(day, month + 1, year, i)) {
                    if (result.length() > 0) {
                        result += ", ";
                    }
                    result += LunarCalendar.hourRanges[i];
                }
            }
            tvZodiacHours.setText("Giờ Hoàng Đạo: " + result);
        } else if (loai_ngay == 1) {
            tvZodiacHours.setText("Ngày Hoàng Đạo");
        } else if (loai_ngay == -1) {
            tvZodiacHours.setText("Ngày Hắc Đạo");
        } else {
            tvZodiacHours.setText("");
        }
        // check for notes
        if (AppSettings.noteList != null) {
            // The plain icon is set before the scan and the first matching note switches it to the
            // marked icon and stops; with a null noteList the icon keeps whatever the last redraw
            // set.
            imgNotes.setBackgroundResource(R.drawable.lv_icon_notes);
            for (int i = 0; i < AppSettings.noteList.size(); i++) {
                NoteItem itNote = AppSettings.noteList.get(i);
                boolean ktra = false;
                // eventType 0 matches notes against the solar date, any other value against the
                // lunar date.
                if (itNote.eventType == 0) {
                    // A note matches every year when repeatMode is 0 or year is -1, every year from
                    // its own on when repeatMode is 2; otherwise its year must equal the shown year.
                    if (itNote.repeatMode == 0 || itNote.year == -1 || itNote.year == year || (itNote.repeatMode == 2 && itNote.year < year)) {
                        if (itNote.month == month + 1 && itNote.day == day) {
                            ktra = true;
                        }
                    }
                } else {
                    // Lunar notes use the same year rules as solar ones but compare against the
                    // lunar year, month and day; a repeatMode 2 note from lunar year Y matches
                    // year Y through equality and every later lunar year through the second test.
                    if (itNote.repeatMode == 0 || itNote.year == -1 || itNote.year == ngay_am[2] || (itNote.repeatMode == 2 && itNote.year < ngay_am[2])) {
                        if (itNote.month == ngay_am[1] && itNote.day == ngay_am[0]) {
                            ktra = true;
                        }
                    }
                }
                if (ktra) {
                    imgNotes.setBackgroundResource(R.drawable.lv_icon_notes2);
                    break;
                }
            }
        }

        // Tells the shown day fragment to redraw with the current settings.
        if (getPagerFragment() != null)
            getPagerFragment().refresh();
    }

    /**
     * Public with a View parameter, the form Android requires for methods named in a layout
     * onClick attribute; it does the same as onClickSlideMenuToday.
     */
    public void onClickToday(View view) {
        goToToday();
    }

    public void onClickSlideMenuToday(View view) {
        goToToday();
    }

    public void onClickDayDetail(View view) {
        // The highlight stays until onResume resets it when the user returns.
        btDayDetail.setBackgroundColor(getResources().getColor(R.color.cButtonHightlight));
        Intent intent = new Intent(this, DateDetailActivity.class);
        intent.putExtra(DateFormats.dayPattern, getSelectedDate().get(Calendar.DAY_OF_MONTH));
        intent.putExtra(DateFormats.yearPattern, getSelectedDate().get(Calendar.YEAR));
        intent.putExtra(DateFormats.monthPattern, getSelectedDate().get(Calendar.MONTH));
        startActivity(intent);
    }

    public void onClickMonthCalendar(View view) {
        btMonthCalendar.setBackgroundColor(getResources().getColor(R.color.cButtonHightlight));
        Intent intent = new Intent(this, MonthCalendar.class);
        intent.putExtra(DateFormats.dayPattern, getSelectedDate().get(Calendar.DAY_OF_MONTH));
        intent.putExtra(DateFormats.yearPattern, getSelectedDate().get(Calendar.YEAR));
        intent.putExtra(DateFormats.monthPattern, getSelectedDate().get(Calendar.MONTH));
        startActivity(intent);
    }

    /**
     * ContentListActivity is opened with ActivityID 1, the same screen openFamilyTips opens with
     * ActivityID 7.
     */
    public void onClickPray(View view) {
        btPray.setBackgroundColor(getResources().getColor(R.color.cButtonHightlight));
        Intent intent = new Intent(this, ContentListActivity.class);
        intent.putExtra("ActivityID", 1);
        startActivity(intent);
    }

    public void onClickChangeDate(View view) {
        // Setting changeDatePending to 1 lets ClockHandler clear this highlight on the next clock
        // tick, in case onResume does not run first.
        changeDateButton.setBackgroundColor(getResources().getColor(R.color.cButtonHightlight));
        changeDatePending = 1;

        Intent intent = new Intent(this, ChangeDateActivity.class);
        intent.putExtra(DateFormats.dayPattern, getSelectedDate().get(Calendar.DAY_OF_MONTH));
        intent.putExtra(DateFormats.yearPattern, getSelectedDate().get(Calendar.YEAR));
        intent.putExtra(DateFormats.monthPattern, getSelectedDate().get(Calendar.MONTH));
        startActivity(intent);
    }

    /**
     * Passes the selected date and ActivityID 5 to NoteManagerActivity.
     */
    public void onClickNotes(View view) {
        Intent intent = new Intent(this, NoteManagerActivity.class);
        intent.putExtra("ActivityID", 5);
        intent.putExtra(DateFormats.dayPattern, getSelectedDate().get(Calendar.DAY_OF_MONTH));
        intent.putExtra(DateFormats.monthPattern, getSelectedDate().get(Calendar.MONTH));
        intent.putExtra(DateFormats.yearPattern, getSelectedDate().get(Calendar.YEAR));
        startActivity(intent);
    }

    public void onShowLunarBar(View view) {
    }

    public void goSharing(View view) {
        // Captures the root layout rlMainScreen, so the screenshot shows the whole main screen.
        View rootView = findViewById(R.id.rlMainScreen);
        LichUtils.takeScreenshot(this, rootView);
    }

    public void goSetting(View view) {
        startActivity(new Intent(this, SettingActivity.class));
        // Records that the settings entry in the drawer was used.
        LichUtils.setPrefBoolean(getApplicationContext(), "clicked_slide_setting", true);
    }

    public void goAbout(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void openBiorhythm(View view) {
        Intent intent = new Intent(this, Biorhythm1Activity.class);
        intent.putExtra(DateFormats.dayPattern, getSelectedDate().get(Calendar.DAY_OF_MONTH));
        intent.putExtra(DateFormats.monthPattern, getSelectedDate().get(Calendar.MONTH));
        intent.putExtra(DateFormats.yearPattern, getSelectedDate().get(Calendar.YEAR));
        startActivity(intent);
    }

    public void openTransform(View view) {
        startActivity(new Intent(this, TransformActivity.class));
    }

    public void openGoingOut(View view) {
        Intent intent = new Intent(this, GoingOutActivity.class);
        intent.putExtra(DateFormats.dayPattern, getSelectedDate().get(Calendar.DAY_OF_MONTH));
        intent.putExtra(DateFormats.monthPattern, getSelectedDate().get(Calendar.MONTH));
        intent.putExtra(DateFormats.yearPattern, getSelectedDate().get(Calendar.YEAR));
        startActivity(intent);
    }

    public void openWeather(View view) {
        // Records that the weather entry in the drawer was used before opening the weather screen.
        LichUtils.setPrefBoolean(getApplicationContext(), "clicked_slide_weather", true);
        startActivity(new Intent(this, WeatherActivity.class));
    }

    public void openFamilyTips(View view) {
        Intent intent = new Intent(this, ContentListActivity.class);
        intent.putExtra("ActivityID", 7);
        intent.putExtra("ContentID", 1);
        startActivity(intent);
    }

    public void openHealthTips(View view) {
        Intent intent = new Intent(this, ContentListWithAdvActivity.class);
        intent.putExtra("ContentID", 2);
        startActivity(intent);
    }

    public void openWebPage(View view) {
        Intent intent = new Intent(this, WebContent.class);
        intent.putExtra("ActivityID", 102);
        startActivity(intent);
    }

    @Override
    public void run() {
        // The identity test lets an older thread end once startClock has replaced clockThread,
        // even if clockRunning is true again.
        while (clockRunning && clockThread == Thread.currentThread()) {
            try {
                Calendar c = Calendar.getInstance();
                clockHour = c.get(Calendar.HOUR_OF_DAY);
                clockMinute = c.get(Calendar.MINUTE);
                clockSecond = c.get(Calendar.SECOND);
                // The handler runs on the main thread, so views are updated there rather than on
                // this thread.
                clockHandler.sendEmptyMessage(0);
                Calendar calendar = Calendar.getInstance();
                // Sleeps until the next whole second: at 250 ms past a second it sleeps 750 ms,
                // keeping ticks on second boundaries.
                long time = 1000 - calendar.get(Calendar.MILLISECOND);
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hour is not padded while minutes and seconds are padded to two digits, so 9 h 5 min 7 s
     * shows "9:05:07".
     */
    private void updateClockText() {
        try {
            if (tvClock != null)
                tvClock.setText("" + clockHour + ":" + (((clockMinute <= 9) ? ("0" + clockMinute) : ("" + clockMinute))) + ":" +
                        ((clockSecond <= 9) ? ("0" + clockSecond) : ("" + clockSecond)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call starts a new thread running run(); onResume calls this on every resume and onPause
     * only clears the flag, so the old thread ends after its current sleep, even when a resume
     * within that second has set the flag again, since it is no longer clockThread.
     */
    private void startClock() {
        clockRunning = true;
        clockThread = new Thread(this);
        clockThread.start();
    }

    /**
     * Only clears the flag; the thread itself ends after its current sleep of up to one second.
     */
    private void stopClock() {
        clockRunning = false;
    }

    /**
     * Being an inner class it reaches the activity directly through MainActivity.this for most
     * work and goes through activityRef only for goToToday.
     */
    private class ClockHandler extends Handler {
        WeakReference<MainActivity> activityRef;

        /**
         * Created in onCreate on the main thread, so the no-argument Handler constructor binds it
         * to the main looper and handleMessage runs there.
         */
        public ClockHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The tick that reads 0:00:00 moves the pager to the new day.
            if (clockHour == 0 && clockMinute == 0 && clockSecond == 0) {
                activityRef.get().goToToday();
            }
            MainActivity.this.updateClockText();
            // A counter set to 1 becomes 2 on this tick and is reset, so the change-date highlight
            // lasts about one second.
            if (changeDatePending > 0) {
                changeDatePending++;
                if (changeDatePending >= 2) {
                    changeDatePending = 0;
                    changeDateButton.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            if (statusTicks > 0) {
                statusTicks++;
                if (statusTicks >= 2) {
                    statusTicks = 0;
                }
            }
            // Weather polling rides on the clock, so it only happens while the clock thread runs
            // between onResume and onPause.
            refreshData();
        }
    }
}
