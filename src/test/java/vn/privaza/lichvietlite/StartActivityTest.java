package vn.privaza.lichvietlite;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.privaza.lichviet.MainActivity;
import vn.privaza.lichviet.MonthCalendar;
import vn.privaza.lichviet.TestServer;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.LichUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        System.out.println(TestServer.server.baseUrl());
    }

    private Intent start() throws Exception {
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        java.lang.reflect.Field f = StartActivity.class.getDeclaredField("workerThread");
        f.setAccessible(true);
        ((Thread) f.get(splash)).join(20_000);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startLoadsServerSettingsAndOpensMainScreen() throws Exception {
        AppSettings.currentNoteText = "";
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        TestServer.waitFor(() -> AppSettings.currentNoteText.length() > 5 && LichUtils.getUserId(app).length() > 0);
        assertEquals(30, AppSettings.timeFormatHours);
        assertTrue(AppSettings.userName.endsWith("images/banner.png"));
    }

    @Test
    public void monthStartingOpensMonthScreen() throws Exception {
        LichUtils.setPrefBoolean(app, "month_starting", true);
        Intent next = start();
        assertEquals(MonthCalendar.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("ActivityID", 0));
    }
}
