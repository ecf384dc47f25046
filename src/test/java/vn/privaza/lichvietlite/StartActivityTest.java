/*
 * Checks the splash StartActivity and the remote helpers it drives, against the ApiServer that
 * TestServer starts. start() builds the splash, joins its private worker thread and returns the
 * next started intent, so the choice between MainActivity and MonthCalendar is made by then, while
 * server settings are awaited afterwards. Other tests call RemoteConfigFetcher.parseConfig
 * directly to show which config labels are accepted. They also rewrite the server's accounts file
 * to drive RemoteItemSync and check that the device id survives in its file.
 */
package vn.privaza.lichvietlite;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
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
import vn.privaza.lichviet.config.ApiConstants;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.core.AppConfig;
import vn.privaza.lichviet.remote.RemoteConfigFetcher;
import vn.privaza.lichviet.remote.RemoteItemSync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Touching TestServer starts it and sets the server setting before the splash reads it.
        TestServer.server.baseUrl();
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
        // Empty, so waitFor can see the server's notice arrive.
        AppSettings.noticeText = "";
        Intent next = start();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        TestServer.waitFor(() -> AppSettings.noticeText.length() > 5 && LichUtils.getUserId(app).length() > 0);
        assertEquals(30, AppSettings.timeFormatHours);
        assertTrue(AppSettings.brandImageUrl.endsWith("images/banner.png"));
        assertEquals("vn.privaza.lichvietlite", AppSettings.updatePackageName);
    }

    @Test
    public void monthStartingOpensMonthScreen() throws Exception {
        // With month_starting on, the splash opens MonthCalendar with ActivityID 1 instead of
        // MainActivity.
        LichUtils.setPrefBoolean(app, "month_starting", true);
        Intent next = start();
        assertEquals(MonthCalendar.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("ActivityID", 0));
    }

    @Test
    public void settingsWithAnotherCodeChangeNothing() throws Exception {
        AppConfig config = new AppConfig();
        Field noticeKey = RemoteConfigFetcher.class.getDeclaredField("noticeKey");
        noticeKey.setAccessible(true);
        JSONObject answer = new JSONObject();
        // The fixed label with "X" appended must be rejected; the second try below, lower-cased
        // and padded with spaces, is accepted, so the comparison ignores case and surrounding
        // spaces.
        answer.put(config.decode(ApiConstants.encodedBytesL), config.getFixedLabel() + "X");
        answer.put(config.decode((byte[]) noticeKey.get(null)), "Thông báo mới từ máy chủ");
        AppSettings.noticeText = "cũ";
        // parseConfig is private and takes a Context and the raw JSON text.
        Method parse = RemoteConfigFetcher.class.getDeclaredMethod("parseConfig", android.content.Context.class, String.class);
        parse.setAccessible(true);
        parse.invoke(new RemoteConfigFetcher(), app, answer.toString());
        assertEquals("cũ", AppSettings.noticeText);
        answer.put(config.decode(ApiConstants.encodedBytesL), " " + config.getFixedLabel().toLowerCase() + " ");
        parse.invoke(new RemoteConfigFetcher(), app, answer.toString());
        assertEquals("Thông báo mới từ máy chủ", AppSettings.noticeText);
    }

    /** The server's record for this device: paid item and expiry. */
    private void setAccount(String paidItem, String expiry) throws Exception {
        // The server reads this file from its data folder; loading it first keeps other devices'
        // entries, and this device's keys are its id plus ".paidItem" and ".expiry".
        File file = new File(TestServer.dataDir, "accounts.properties");
        Properties accounts = new Properties();
        try (FileInputStream in = new FileInputStream(file)) {
            accounts.load(in);
        }
        String device = LichUtils.getDeviceId(app);
        accounts.setProperty(device + ".paidItem", paidItem);
        accounts.setProperty(device + ".expiry", expiry);
        try (FileOutputStream out = new FileOutputStream(file)) {
            accounts.store(out, null);
        }
    }

    private void sync() throws Exception {
        // The user id is cleared first, so its becoming non-empty again shows the sync has
        // finished.
        LichUtils.setUserId(app, "");
        RemoteItemSync.syncItems(app);
        TestServer.waitFor(() -> LichUtils.getUserId(app).length() > 0);
    }

    @Test
    public void accountSyncKeepsTheLargestPaidItemAndOverwritesExpiry() throws Exception {
        AppSettings.lastSyncDay = 5;
        setAccount("3", "7");
        // After this sync paid_item_id is 5, not the server's 3, and the expiry is the server's 7.
        sync();
        assertEquals(5, AppSettings.lastSyncDay);
        assertEquals(5, LichUtils.getPrefInt(app, "paid_item_id", -1));
        assertEquals(7, LichUtils.getPrefInt(app, "item_expired", -1));

        setAccount("2", "1");
        // A smaller paid item leaves lastSyncDay at 5 and sets selectedNoteIndex to 1, while the
        // expiry is overwritten to 1.
        sync();
        assertEquals(5, AppSettings.lastSyncDay);
        assertEquals(1, AppSettings.selectedNoteIndex);
        assertEquals(1, LichUtils.getPrefInt(app, "item_expired", -1));

        app.getSharedPreferences("LichVN", 0).edit().remove("paid_item_id").commit();
        AppSettings.lastSyncDay = -3;
        setAccount("0", "0");
        // With no stored paid item and zeros from the server, lastSyncDay goes from -3 to 0 and no
        // paid_item_id is written.
        sync();
        assertEquals(0, AppSettings.lastSyncDay);
        assertEquals(-1, LichUtils.getPrefInt(app, "paid_item_id", -1));
    }

    @Test
    public void deviceIdIsMadeOnceAndReadBackFromItsFile() {
        // The id starts with "AND_" and is kept in a file, so wiping the store alone gives the
        // same id back; deleting that file as well forces a new one.
        String first = LichUtils.getDeviceId(app);
        assertTrue(first.startsWith("AND_"));
        app.getSharedPreferences("LichVN", 0).edit().clear().commit();
        assertEquals(first, LichUtils.getDeviceId(app));
        assertEquals(first, LichUtils.loadEncryptedId(app));
        new File(LichUtils.getAppDataDir(app), new AppConfig().decode(ApiConstants.encodedBytesD)).delete();
        app.getSharedPreferences("LichVN", 0).edit().clear().commit();
        assertNotEquals(first, LichUtils.getDeviceId(app));
    }
}
