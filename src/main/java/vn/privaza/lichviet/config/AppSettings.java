package vn.privaza.lichviet.config;

import java.util.ArrayList;
import java.util.List;

import vn.privaza.lichviet.model.NoteItem;
import vn.privaza.lichviet.weather.WeatherInfo;

/**
 * Process-wide mutable settings held in static fields. They are not persisted here and reset when
 * the process restarts.
 */
public class AppSettings {

    public static boolean weatherUpdated = true;
    public static boolean showTodayButton = true;
    public static String language;
    public static int themeIndex;
    /**
     * -1 means no note is selected.
     */
    public static int selectedNoteIndex = -1;
    public static int timeFormatHours = 24;
    public static String brandImageUrl;
    public static String bannerText;
    public static String latestVersionName;
    public static String cityName;
    public static int transformerId = 3;
    public static boolean adScreenEnabled;
    public static String noticeText = "";
    public static boolean forceUpdate;
    public static String deviceToken = "";
    public static String statusText = "";
    public static String messageText = "";
    public static String extraText = "";
    public static boolean darkMode;
    /**
     * Screen size in pixels, the target size when cacheImageFromUrl scales images. Only the width
     * affects the result.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static String lastSyncDate;
    public static int selectedDay;
    public static List<String> sayings;
    public static boolean selectedDatePending;
    public static boolean showMainWeather;
    public static int selectedMonth;
    public static int selectedYear;
    public static int backgroundIndex;
    public static int lastSyncDay;
    public static ArrayList<NoteItem> noteList;
    public static float filterRed = 255.0f;
    public static float filterGreen = 255.0f;
    public static float filterBlue = 255.0f;
    public static float filterYellow;
    /**
     * These flags are stored as the strings "true" and "false", not as booleans.
     */
    public static String showNoteInMain = "true";
    public static String showVoteInQuit = "true";
    public static String showZodiacInMain = "true";
    public static String solarDaySize = "big";
    public static float dateNumberTextSize;
    public static String hasClickedVote = "no";
    public static boolean weatherLoaded;
    public static WeatherInfo weatherInfo;
    public static boolean notificationsEnabled = true;
    /**
     * 30 minutes, expressed in milliseconds.
     */
    public static int refreshIntervalMs = 30 * 60 * 1000;
    /** One-shot request to MainActivity to apply the stored page transformer again. */
    public static boolean transformerChanged;
    /** How many times the ad screen may open per main screen. */
    public static int maxAdShows = 3;
    /** Partner (more apps) link from the remote settings. */
    public static String partnerLink;
    /** Update target from the remote settings, opened in the store. */
    public static String updatePackageName;
    public static String referrerPartner;
    public static String weatherApiKey;
}
