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

    public static boolean showHolidays = true;
    public static boolean showMoonPhase = true;
    public static String language;
    public static int themeIndex;
    /**
     * -1 means no note is selected.
     */
    public static int selectedNoteIndex = -1;
    public static int timeFormatHours = 24;
    public static String userName;
    public static String bodyText;
    public static String titleText;
    public static String cityName;
    public static int defaultViewMode = 3;
    public static boolean isLoggedIn;
    public static String currentNoteText = "";
    public static boolean isPremium;
    public static String deviceToken = "";
    public static String statusText = "";
    public static String messageText = "";
    public static String extraText = "";
    public static boolean darkMode;
    /**
     * Target size used when cacheImageFromUrl scales images. Only the width affects the result.
     */
    public static int imageWidth;
    public static int imageHeight;
    public static String lastSyncDate;
    public static int fontSizeIndex;
    public static List<String> recentItems;
    public static boolean autoStart;
    public static boolean showAnniversaries;
    public static int startHour;
    public static int startMinute;
    public static int reminderCount;
    public static int lastSyncDay;
    public static ArrayList<NoteItem> noteList;
    public static float backgroundRed = 255.0f;
    public static float backgroundGreen = 255.0f;
    public static float backgroundBlue = 255.0f;
    public static float backgroundAlpha;
    /**
     * These flags are stored as the strings "true" and "false", not as booleans.
     */
    public static String showLunarDate = "true";
    public static String showEvents = "true";
    public static String showWeather = "true";
    public static String textSize = "big";
    public static float scrollOffset;
    public static String reminderSound = "no";
    public static boolean weatherLoaded;
    public static WeatherInfo settingsStore;
    public static boolean notificationsEnabled = true;
    /**
     * 30 minutes, expressed in milliseconds.
     */
    public static int refreshIntervalMs = 30 * 60 * 1000;
    /** One-shot request to MainActivity to apply the stored page transformer again. */
    public static boolean weatherEnabled;
    /** How many times the ad screen may open per main screen. */
    public static int maxAdShows = 3;
    /** Partner (more apps) link from the remote settings. */
    public static String locationText;
    /** Update target from the remote settings, opened in the store. */
    public static String noteFileName;
    public static String referrerPartner;
    public static String weatherApiKey;
}
