package vn.privaza.lichviet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.simonvt.menudrawer.MenuDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;
import vn.privaza.lichviet.ads.AdManagerAct;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.core.LunarCalendar;
import vn.privaza.lichviet.core.XmlTextReader;
import vn.privaza.lichviet.model.NoteItem;
import vn.privaza.lichviet.transformer.CubeOutTransformer;
import vn.privaza.lichviet.transformer.DepthPageTransformer;
import vn.privaza.lichvietlite.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main day screen, driven from behind its licence check (which stays in force). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestServer.server.baseUrl(); // server stand-in up, "lichviet.server" set
        // AppSettings fields are static, so each test starts from these values rather than from
        // what an earlier test left.
        AppSettings.darkMode = false;
        AppSettings.transformerChanged = false;
        AppSettings.selectedDatePending = false;
        AppSettings.noteList = new ArrayList<>();
        AppSettings.showZodiacInMain = "true";
        AppSettings.showNoteInMain = "true";
        AppSettings.showVoteInQuit = "true";
        AppSettings.hasClickedVote = "no";
        AppSettings.latestVersionName = null;
        AppSettings.updatePackageName = null;
        AppSettings.weatherInfo = null;
        AppSettings.weatherUpdated = false;
        AppSettings.adScreenEnabled = false;
        AppSettings.themeIndex = 0;
        AppSettings.selectedNoteIndex = 2; // no ad counting unless a test asks for it
        AppSettings.solarDaySize = "big";
    }

    @After
    public void tearDown() {
        if (activity != null) activity.finish(); // stops the clock thread
    }

    /** Creates the main screen (the licence check finishes it), then runs the steps that follow the check. */
    static ActivityController<MainActivity> behindCheck() throws Exception {
        // The screen is created with darkMode off. The steps after the check run with it on.
        AppSettings.darkMode = false;
        ActivityController<MainActivity> created = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = created.get();
        // The licence check has to have finished the activity already. If it has not, the steps
        // below would be running on a screen that is set up twice.
        assertTrue("licence check stays in force", main.isFinishing());
        // Clears the finishing flag, so the back-key and exit tests can see the screen finish
        // again.
        shadowOf(main).resetIsFinishing();
        AppSettings.darkMode = true;
        // Same order as after the check: settings are loaded before the views are built.
        for (String step : new String[]{"loadSettings", "initViews"}) {
            Method m = MainActivity.class.getDeclaredMethod(step);
            m.setAccessible(true);
            m.invoke(main);
        }
        // ClockHandler is an inner class. Its constructor takes the enclosing MainActivity first
        // and a MainActivity argument second, hence (main, main).
        Constructor<?> handler = Class.forName(MainActivity.class.getName() + "$ClockHandler")
                .getDeclaredConstructor(MainActivity.class, MainActivity.class);
        handler.setAccessible(true);
        Field f = MainActivity.class.getDeclaredField("clockHandler");
        f.setAccessible(true);
        // The handler field is set here, so clock ticks and the midnight test have a handler to
        // post to.
        f.set(main, handler.newInstance(main, main));
        return created;
    }

    private void open() throws Exception {
        controller = behindCheck();
        activity = controller.get();
        pager = activity.findViewById(R.id.pager);
        resume();
    }

    private void resume() {
        // Pausing and resuming replays onResume, which is where the screen picks up changes to
        // AppSettings and the stored preferences.
        controller.pause().resume();
        idle(0);
    }

    private void idle(long ms) {
        // Advances the paused main looper by ms and runs every task due by then. With 0, only
        // tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Object call(String name) throws Exception {
        Method m = MainActivity.class.getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(activity);
    }

    /** Hands a date back the way ChangeDateActivity and MonthCalendar do, then returns to the screen. */
    private void showDate(int day, int month0, int year) {
        AppSettings.selectedDatePending = true;
        AppSettings.selectedDay = day;
        AppSettings.selectedMonth = month0;
        AppSettings.selectedYear = year;
        resume();
    }

    private void page(int item) {
        // false turns off the scroll animation, so the page changes at once.
        pager.setCurrentItem(item, false);
        idle(0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private TextView pageView(int id) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // ViewPager keeps neighbouring pages as children too. The page on screen is the one
            // whose left edge equals the pager's scroll offset.
            if (child.getLeft() == pager.getScrollX())
                return child.findViewById(id);
        }
        throw new AssertionError("no page shown");
    }

    private String pageText(int id) {
        return pageView(id).getText().toString();
    }

    private static int resOf(android.graphics.drawable.Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static String header(Calendar c) {
        // The month is 1-based with a space on each side: March 2025 gives " 3/2025 ".
        return " " + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " ";
    }

    private static void assertDate(Intent intent, Calendar c) {
        assertEquals(c.get(Calendar.DAY_OF_MONTH), intent.getIntExtra(DateFormats.dayPattern, -1));
        // The month extra is 0-based like Calendar.MONTH, while the day and year are as shown.
        assertEquals(c.get(Calendar.MONTH), intent.getIntExtra(DateFormats.monthPattern, -1));
        assertEquals(c.get(Calendar.YEAR), intent.getIntExtra(DateFormats.yearPattern, -1));
    }

    private static NoteItem note(int day, int month, int year, int lunar, int repeat, String title) {
        NoteItem n = new NoteItem();
        n.day = day;
        n.month = month;
        n.year = year;
        // eventType 1 means the day and month are lunar. repeatMode is compared against the year
        // as the cases in notesIconAndPageTextFollowTheNoteRules lay out.
        n.eventType = lunar;
        n.repeatMode = repeat;
        n.title = title;
        return n;
    }

    @Test
    public void dayPagerStartsOnTodaySwipesOneDayAndHeaderFollows() throws Exception {
        open();
        Calendar today = Calendar.getInstance();
        // Item 100 is the starting date and each item is one day, so 101 is the next day.
        assertEquals(100, pager.getCurrentItem());
        assertEquals("" + today.get(Calendar.DAY_OF_MONTH), pageText(R.id.tvDateNumber));
        assertEquals("  " + LichUtils.getWeekdayOf(today) + "  ", pageText(R.id.tvCurrDayOfWeek));
        assertEquals(header(today), text(R.id.tvTopCalendar));

        pager.beginFakeDrag(); // swipe to the left: the next day
        for (int i = 0; i < 10; i++) {
            // 400 px to the left in ten steps, with frame-length gaps, is enough for the pager to
            // settle on the next item once the drag ends.
            pager.fakeDragBy(-40);
            idle(16);
        }
        pager.endFakeDrag();
        // Lets the settling scroll run to its end before the page is read.
        idle(1000);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(101, pager.getCurrentItem());
        assertEquals("" + tomorrow.get(Calendar.DAY_OF_MONTH), pageText(R.id.tvDateNumber));
        assertEquals(header(tomorrow), text(R.id.tvTopCalendar));

        activity.findViewById(R.id.tvTopCalendar).performClick();
        Intent month = next();
        assertEquals(MonthCalendar.class.getName(), month.getComponent().getClassName());
        assertDate(month, tomorrow);
    }

    @Test
    public void changedDatePageShowsBlankNumberOn8MarchAndNoteOrSaying() throws Exception {
        open();
        activity.findViewById(R.id.btChangeDate).performClick();
        Intent intent = next();
        assertEquals(ChangeDateActivity.class.getName(), intent.getComponent().getClassName());
        ChangeDateActivity change = Robolectric.buildActivity(ChangeDateActivity.class, intent).setup().get();
        ((WheelView) change.findViewById(R.id.wheel_solar_year)).setCurrentItem(2025 - 1900);
        ((WheelView) change.findViewById(R.id.wheel_solar_month)).setCurrentItem(2);
        ((WheelView) change.findViewById(R.id.wheel_solar_day)).setCurrentItem(7);
        // Wheel items are 0-based and the year wheel starts at 1900, so the picks are 8 March
        // 2025. A null view is passed because the handler is called directly rather than from a
        // click.
        change.doChangingDate(null);
        assertTrue(change.isFinishing());

        // Added before resume, so the page that is built for the new date includes the note.
        AppSettings.noteList.add(note(8, 3, 2025, 0, 1, "Tặng hoa"));
        resume();
        assertEquals(100, pager.getCurrentItem());
        assertEquals(" 3/2025 ", text(R.id.tvTopCalendar));
        assertEquals("", pageText(R.id.tvDateNumber));
        assertEquals("Ngày Quốc tế Phụ nữ - 8/3\nTặng hoa (8/3)", pageText(R.id.txt_famous_saying));
        // Both saying views carry the same text.
        assertEquals(pageText(R.id.txt_famous_saying), pageText(R.id.txt_famous_saying3));

        page(102); // 10 March 2025: no festival, no note
        assertEquals("10", pageText(R.id.tvDateNumber));
        List<String> sayings = XmlTextReader.readXmlText(activity.getResources(), R.xml.saying);
        assertTrue(sayings.contains(pageText(R.id.txt_famous_saying)));
    }

    @Test
    public void lunarHeaderShowsLunarDateNamesGoodHoursAndStars() throws Exception {
        open();
        showDate(29, 0, 2025); // Tết Ất Tỵ
        assertEquals("1", text(R.id.tvLularDateBar));
        assertEquals("1", text(R.id.tvLularDate));
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.tvLularDateBar)).getCurrentTextColor());
        assertEquals("Mậu Tuất", text(R.id.tvLularDayStrBar));
        assertEquals("Mậu Dần", text(R.id.tvLularMonthStrBar));
        assertEquals("Ất Tỵ", text(R.id.tvLularMonthYearBar));
        assertEquals("Giờ Hoàng Đạo: Dần: (3h - 5h), Thìn: (7h - 9h), Tỵ: (9h - 11h), Thân: (15h - 17h), "
                + "Dậu: (17h - 19h), Hợi: (21h - 23h)", text(R.id.tvZodiacHours));

        AppSettings.showZodiacInMain = "false";
        resume();
        ImageView star1 = activity.findViewById(R.id.imgZodiacDay1), star2 = activity.findViewById(R.id.imgZodiacDay2);
        assertEquals("", text(R.id.tvZodiacHours)); // a Tuất day in month 1 is neither
        assertEquals(View.GONE, star1.getVisibility());
        page(101); // Hợi day
        assertEquals("Ngày Hắc Đạo", text(R.id.tvZodiacHours));
        assertEquals(View.VISIBLE, star2.getVisibility());
        assertEquals(R.drawable.lv_star_dark_border, resOf(star1.getDrawable()));
        page(102); // Tý day
        assertEquals("Ngày Hoàng Đạo", text(R.id.tvZodiacHours));
        assertEquals(R.drawable.lv_star_yellow_border, resOf(star2.getDrawable()));
        page(110); // lunar 11/1: no longer a special day
        assertEquals("11", text(R.id.tvLularDateBar));
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.tvLularDateBar)).getCurrentTextColor());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void smallDateNumberIsThreeFifthsOfTheLayoutSizeOnADenseScreen() throws Exception {
        app.getSharedPreferences("LichVN", 0).edit().putString("sSizeOfSolarDay", "small").commit();
        AppSettings.dateNumberTextSize = 0f; // taken again from the first page's layout size, in pixels
        open();
        showDate(10, 2, 2025);
        assertTrue(AppSettings.dateNumberTextSize > 0f);
        assertEquals(AppSettings.dateNumberTextSize * 3f / 5, pageView(R.id.tvDateNumber).getTextSize(), 0.5f);
    }

    @Test
    public void goodHourListFollowsTheDayBranch() throws Exception {
        Map<String, String> good = Map.of(
                "Tý", "Tý Sửu Mão Ngọ Thân Dậu", "Sửu", "Dần Mão Tỵ Thân Tuất Hợi",
                "Dần", "Tý Sửu Thìn Tỵ Mùi Tuất", "Mão", "Tý Dần Mão Ngọ Mùi Dậu",
                "Thìn", "Dần Thìn Tỵ Thân Dậu Hợi", "Tỵ", "Sửu Thìn Ngọ Mùi Tuất Hợi");
        open();
        // The day branch advances by one each day, so twelve consecutive pages cover all twelve
        // branches.
        showDate(1, 5, 2025);
        for (int i = 0; i < 12; i++) {
            page(100 + i);
            String[] day = text(R.id.tvLularDayStrBar).split(" ");
            String branch = day[day.length - 1];
            int idx = Arrays.asList(LunarCalendar.zodiacNames).indexOf(branch);
            StringBuilder expected = new StringBuilder();
            // Branches six apart share one good-hour list, so idx % 6 maps each branch onto one of
            // the six keys: Ngọ, for example, takes Tý's list.
            for (String hour : good.get(LunarCalendar.zodiacNames[idx % 6]).split(" "))
                expected.append(expected.length() > 0 ? ", " : "Giờ Hoàng Đạo: ")
                        .append(LunarCalendar.hourRanges[Arrays.asList(LunarCalendar.zodiacNames).indexOf(hour)]);
            assertEquals(branch, expected.toString(), text(R.id.tvZodiacHours));
        }
    }

    @Test
    public void notesIconAndPageTextFollowTheNoteRules() throws Exception {
        open();
        showDate(20, 4, 2025);
        // The lunar cases are built from this conversion, so they fall on the shown day by
        // construction.
        int[] lunar = LunarCalendar.solarToLunar(20, 5, 2025);
        ImageView icon = activity.findViewById(R.id.imgNotes);
        // Note months are 1-based, and showDate(20, 4, 2025) is 20 May. Per these cases, repeat 0
        // matches the day and month in any year, repeat 1 needs the same year or -1, and repeat 2
        // matches from its year on. Lunar notes compare against the lunar date.
        Object[][] cases = {
                {note(20, 5, 2020, 0, 0, "a"), true}, {note(21, 5, 2025, 0, 0, "a"), false},
                {note(20, 5, 2024, 0, 1, "a"), false}, {note(20, 5, 2025, 0, 1, "a"), true},
                {note(20, 5, -1, 0, 1, "a"), true}, {note(20, 5, 2025, 0, 2, "a"), true},
                {note(20, 5, 2020, 0, 2, "a"), true}, {note(20, 5, 2030, 0, 2, "a"), false},
                {note(lunar[0], lunar[1], lunar[2] - 3, 1, 2, "a"), true},
                {note(lunar[0], lunar[1], 2000, 1, 0, "a"), true},
                {note(lunar[0], lunar[1], lunar[2], 1, 1, "a"), true},
                {note(lunar[0], lunar[1], lunar[2] - 1, 1, 1, "a"), false},
                {note(lunar[0] + 1, lunar[1], 2000, 1, 0, "a"), false},
                {note(20, 5, 2025, 1, 0, "a"), false}};
        for (Object[] c : cases) {
            AppSettings.noteList = new ArrayList<>(List.of((NoteItem) c[0]));
            resume();
            // lv_icon_notes2 marks a day that has at least one matching note.
            int expected = (Boolean) c[1] ? R.drawable.lv_icon_notes2 : R.drawable.lv_icon_notes;
            assertEquals(Arrays.toString(c), expected, resOf(icon.getBackground()));
        }
        // The page lists matching notes; "from year on" (repeat 2) counts from its year
        AppSettings.noteList = new ArrayList<>(List.of(note(20, 5, 2020, 0, 2, "Giỗ"),
                note(20, 5, 2030, 0, 2, "Sau này"), note(lunar[0], lunar[1], 0, 1, 0, "Rằm")));
        resume();
        // Matching notes follow list order. A lunar note is suffixed " Â.L.", and the 2030 "from
        // year on" note is left out.
        assertEquals("Giỗ (20/5)\nRằm (" + lunar[0] + "/" + lunar[1] + " Â.L.)", pageText(R.id.txt_famous_saying));
    }

    @Test
    public void todayButtonMenuTodayAndMidnightReturnToTodayAndFollowTheSetting() throws Exception {
        open();
        Button today = activity.findViewById(R.id.btMainToday);
        Calendar now = Calendar.getInstance();
        assertEquals(View.VISIBLE, today.getVisibility());
        assertEquals("" + now.get(Calendar.DAY_OF_MONTH), today.getText().toString());
        showDate(8, 2, 2025);
        today.performClick();
        idle(0);
        assertEquals(100, pager.getCurrentItem());
        assertEquals(header(now), text(R.id.tvTopCalendar));
        assertEquals("" + now.get(Calendar.DAY_OF_MONTH), pageText(R.id.tvDateNumber));

        // A page far from today, so the menu entry has to move the pager back to 100.
        page(130);
        clickText("Hôm nay");
        idle(0);
        assertEquals(100, pager.getCurrentItem());
        assertEquals(header(now), text(R.id.tvTopCalendar));

        // A clock tick at 00:00:00 goes back to today as well.
        showDate(8, 2, 2025);
        // Stops the clock thread before the static clock fields are set, so its own ticks cannot
        // overwrite 0:00:00. The join waits at most 3 s.
        Field running = MainActivity.class.getDeclaredField("clockRunning");
        running.setAccessible(true);
        running.set(activity, false);
        Field thread = MainActivity.class.getDeclaredField("clockThread");
        thread.setAccessible(true);
        ((Thread) thread.get(activity)).join(3000);
        for (String unit : new String[]{"clockHour", "clockMinute", "clockSecond"}) {
            Field f = MainActivity.class.getDeclaredField(unit);
            f.setAccessible(true);
            // The clock fields are static, hence the null target.
            f.set(null, 0);
        }
        Field handler = MainActivity.class.getDeclaredField("clockHandler");
        handler.setAccessible(true);
        ((android.os.Handler) handler.get(activity)).sendEmptyMessage(0);
        idle(0);
        assertEquals(header(now), text(R.id.tvTopCalendar));
        assertEquals("0:00:00", text(R.id.tvLularTimeBar));

        // The pref is applied through loadSettings, which runs before resume here. It hides the
        // share button along with today.
        LichUtils.setPrefBoolean(app, "show_today_button", false);
        call("loadSettings");
        resume();
        assertEquals(View.GONE, today.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btMainShare).getVisibility());
    }

    @Test
    public void buttonsOpenTheirScreensWithTheSelectedDate() throws Exception {
        open();
        // Page 101 is tomorrow, so each intent must carry the selected date rather than today.
        page(101);
        Calendar selected = Calendar.getInstance();
        selected.add(Calendar.DATE, 1);
        Object[][] buttons = {{R.id.btDayDetail, DateDetailActivity.class}, {R.id.btnMonthCalendar, MonthCalendar.class},
                {R.id.btChangeDate, ChangeDateActivity.class}, {R.id.imgNotes, NoteManagerActivity.class}};
        for (Object[] b : buttons) {
            activity.findViewById((Integer) b[0]).performClick();
            Intent intent = next();
            assertEquals(((Class<?>) b[1]).getName(), intent.getComponent().getClassName());
            assertDate(intent, selected);
        }
        activity.findViewById(R.id.btnPray).performClick();
        Intent pray = next();
        assertEquals(ContentListActivity.class.getName(), pray.getComponent().getClassName());
        // ActivityID 1 marks the prayer list among ContentListActivity's uses.
        assertEquals(1, pray.getIntExtra("ActivityID", 0));
    }

    private void clickText(String label) {
        assertTrue(label, clickText(activity.getWindow().getDecorView(), label));
    }

    /**
     * Depth-first, the first exact text match wins. If performClick returns false, the search goes
     * on through later siblings.
     */
    private boolean clickText(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText()))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (clickText(((ViewGroup) view).getChildAt(i), label)) return true;
        return false;
    }

    @Test
    public void slideMenuOpensByButtonAndMenuKeyClosesOnBackAndStartsEachScreen() throws Exception {
        open();
        Field f = MainActivity.class.getDeclaredField("slideMenu");
        f.setAccessible(true);
        MenuDrawer menu = (MenuDrawer) f.get(activity);
        clickText("Menu");
        idle(1000);
        assertTrue(menu.isMenuVisible());
        activity.onBackPressed();
        idle(1000);
        assertFalse(menu.isMenuVisible());
        // Back closes the open menu and opens no quit dialog.
        assertNull(ShadowDialog.getLatestDialog());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle(1000);
        assertTrue(menu.isMenuVisible());

        Object[][] entries = {{"Thời tiết", WeatherActivity.class}, {"Xuất hành", GoingOutActivity.class},
                {"Nhịp sinh học", Biorhythm1Activity.class}, {"Hiệu ứng chuyển trang", TransformActivity.class},
                {"Cài đặt", SettingActivity.class}, {"Giới thiệu", AboutActivity.class},
                {"MẸO VẶT GIA ĐÌNH", ContentListActivity.class}, {"MẸO SỨC KHỎE", ContentListWithAdvActivity.class},
                {"Trang chủ", WebContent.class}};
        Intent started = null;
        for (Object[] e : entries) {
            clickText((String) e[0]);
            started = next();
            assertEquals(((Class<?>) e[1]).getName(), started.getComponent().getClassName());
            if (((String) e[0]).startsWith("MẸO")) { // a handbook category lists its own entries
                Activity list = Robolectric.buildActivity((Class<? extends Activity>) e[1], started).setup().get();
                // The first list item is the category's own title prefixed with "$".
                assertEquals("$" + e[0], ((ListView) list.findViewById(R.id.listDataIndex)).getAdapter().getItem(0));
            }
        }
        // The intent kept from the loop is the last entry's, "Trang chủ".
        WebView page = Robolectric.buildActivity(WebContent.class, started).setup().get().findViewById(R.id.webContent);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(TestServer.server.baseUrl()));
    }

    @Test
    public void shareHandsTheScreenshotToAChooserThroughTheFileProvider() throws Exception {
        open();
        activity.findViewById(R.id.btMainShare).performClick();
        assertEquals("Đã chụp ảnh màn hình để chia sẻ.", ShadowToast.getTextOfLatestToast());
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("vn.privaza.lichvietlite.fileprovider", stream.getAuthority());
        // The screenshot is written under cache/sharing, which is where the FileProvider URI
        // points.
        assertTrue(new File(activity.getCacheDir(), "sharing/lichvnlite.jpg").length() > 0);
    }

    @Test
    public void weatherBlockShowsServerTemperatureAndCityAndHidesBySetting() throws Exception {
        // With "temperature" off the screen shows Fahrenheit: 29 °C × 9/5 + 32 = 84.2, shown as
        // 84°F.
        LichUtils.setPrefBoolean(app, "temperature", false);
        open();
        // The weather answer arrives off the main thread, so the test polls instead of reading at
        // once.
        TestServer.waitFor(() -> text(R.id.tvWeather).length() > 0);
        assertEquals("84°F", text(R.id.tvWeather)); // the server's 29 °C
        assertEquals("Hà Nội", text(R.id.tvCity));
        assertTrue(text(R.id.tvLularTimeBar).matches("\\d{1,2}:\\d\\d:\\d\\d"));

        LichUtils.setPrefBoolean(app, "temperature", true);
        AppSettings.weatherUpdated = true; // as a fresh weather answer sets it
        TestServer.waitFor(() -> text(R.id.tvWeather).equals("29°C"));

        AppSettings.showMainWeather = false; // as Settings turns "has_main_weather" off
        LichUtils.setPrefBoolean(app, "has_main_weather", false);
        resume();
        assertEquals(View.GONE, activity.findViewById(R.id.layoutWeather).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvCity).getVisibility());
    }

    @Test
    public void backShowsUpdateBeforeRateThenDoubleBackExits() throws Exception {
        open();
        AppSettings.latestVersionName = "30"; // the server's version; installed is "1.0"
        activity.onBackPressed();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // Only the update dialog is shown. The rate dialog waits until no newer version is
        // pending.
        assertSame(update, ShadowDialog.getLatestDialog()); // no rate dialog
        // The negative button opens the store and closes the screen.
        update.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("market", next().getData().getScheme());
        assertTrue(activity.isFinishing());

        // Clears the flag left by the update path, so the later exit checks start from not
        // finishing.
        shadowOf(activity).resetIsFinishing();
        AppSettings.latestVersionName = "1.0";
        activity.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotSame(update, rate);
        rate.findViewById(R.id.btRate).performClick();
        assertEquals("market", next().getData().getScheme());
        // The rate click is stored, so the prompt records that the user voted.
        assertEquals("yes", LichUtils.getPrefString(app, "sHasClickVote"));
        assertFalse(activity.isFinishing());

        // With the quit message off, the first back press only shows a toast and the second one
        // exits.
        LichUtils.setPrefBoolean(app, "quit_with_mess", false);
        activity.onBackPressed();
        assertEquals("Nhấn 'back' lần nữa để thoát.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageTransitionFromStoreAndInterstitialCountingOnPageChanges() throws Exception {
        // Stored id 12 gives DepthPageTransformer. Id 0, picked later, gives CubeOutTransformer.
        LichUtils.setPrefInt(app, "transformer_id", 12);
        open();
        Field transformer = ViewPager.class.getDeclaredField("mPageTransformer");
        transformer.setAccessible(true);
        assertTrue(transformer.get(pager) instanceof DepthPageTransformer);
        AppSettings.transformerChanged = true; // TransformActivity's one-shot after a pick
        AppSettings.transformerId = 0;
        resume();
        assertTrue(transformer.get(pager) instanceof CubeOutTransformer);

        // -1 turns on ad counting, which is kept in themeIndex.
        AppSettings.selectedNoteIndex = -1;
        for (int i = 1; i <= 7; i++) page(100 + i);
        assertEquals(0, AppSettings.themeIndex); // counted and reset on the seventh change
        assertNull(next()); // not logged in: no ad screen

        activity.finish();
        open();
        // Counting starts again from the 0 left by the reset, so six changes start nothing and the
        // seventh opens the ad screen.
        AppSettings.adScreenEnabled = true;
        for (int i = 1; i <= 6; i++) page(100 + i);
        assertNull(next());
        page(107);
        assertEquals(AdManagerAct.class.getName(), next().getComponent().getClassName());
    }
}
