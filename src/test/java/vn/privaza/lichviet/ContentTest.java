/*
 * Robolectric tests of the content list and detail screens, which are chosen by the ActivityID
 * extra. ID 1 lists the prayer texts and opens each as an asset page, ID 7 lists handbook entries
 * and opens each as loaded data, and an unknown ID shows nothing. Lists are read through their
 * adapters, and rows are tapped with performItemClick; the Intent a tap starts tells whether that
 * row opens a page.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import vn.privaza.lichviet.config.FestivalData;
import vn.privaza.lichviet.core.ContentDatabase;
import vn.privaza.lichvietlite.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // each test has its own data folder: let ContentDatabase copy the database into it again
        Field helper = ContentDatabase.class.getDeclaredField("dbHelper");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    private static String[] rows(Activity a) {
        ListView list = a.findViewById(R.id.listDataIndex);
        String[] rows = new String[list.getAdapter().getCount()];
        // Expects each adapter item to be a String; any other item type fails with a
        // ClassCastException.
        for (int i = 0; i < rows.length; i++) rows[i] = (String) list.getAdapter().getItem(i);
        return rows;
    }

    /** Taps the row; returns the Intent it started, or null. */
    private static Intent tap(Activity a, int position) {
        ListView list = a.findViewById(R.id.listDataIndex);
        // A row that opens nothing leaves no started Intent, so tap returns null for it.
        list.performItemClick(null, position, position);
        return shadowOf(a).getNextStartedActivity();
    }

    private static WebView detailPage(Intent intent) {
        return Robolectric.buildActivity(ContentDetailActivity.class, intent).setup().get().findViewById(R.id.webDataContent);
    }

    @Test
    public void prayerListOpensItsPageAndFontSizeStaysInBounds() throws Exception {
        for (String[] entry : FestivalData.prayerTexts) {
            // Opening each listed asset first makes a missing file fail with an IOException
            // instead of loading a blank page; entries with three fields or fewer name no asset
            // and are skipped.
            if (entry.length > 3) app.getAssets().open("vankhan/" + entry[3]).close();
        }
        Activity list = Robolectric.buildActivity(ContentListActivity.class,
                new Intent(app, ContentListActivity.class).putExtra("ActivityID", 1)).setup().get();
        String[] rows = rows(list);
        // There is one row per prayerTexts entry. Rows 0 and 1 start nothing when tapped, and row
        // 2 opens the asset named by its entry's fourth field.
        assertEquals(FestivalData.prayerTexts.length, rows.length);
        assertEquals("$VĂN KHẤN", rows[0]);
        assertNull(tap(list, 0));
        assertNull(tap(list, 1));
        Intent open = tap(list, 2);
        assertEquals(ContentDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("ActivityID", -1));

        ContentDetailActivity detail = Robolectric.buildActivity(ContentDetailActivity.class, open).setup().get();
        WebView web = detail.findViewById(R.id.webDataContent);
        assertEquals("file:///android_asset/vankhan/" + FestivalData.prayerTexts[2][3], shadowOf(web).getLastLoadedUrl());
        // Thirty clicks each way reach the bounds: the size stops at 46 going up and at 12 going
        // down. One click up from 12 gives 14, a step of 2.
        for (int i = 0; i < 30; i++) detail.onClickPlus(null);
        assertEquals(46, web.getSettings().getDefaultFontSize());
        for (int i = 0; i < 30; i++) detail.onClickMinus(null);
        assertEquals(12, web.getSettings().getDefaultFontSize());
        detail.onClickPlus(null);
        assertEquals(14, web.getSettings().getDefaultFontSize());
    }


    private void checkHandbook(Class<? extends Activity> screen) {
        // Runs the same check for both list screens with ActivityID 7 and ContentID 1. Rows
        // starting with $ or # and the empty last row all start nothing when tapped.
        Activity list = Robolectric.buildActivity(screen,
                new Intent(app, screen).putExtra("ActivityID", 7).putExtra("ContentID", 1)).setup().get();
        assertArrayEquals(new String[]{"$MẸO VẶT GIA ĐÌNH", "#Nhà bếp", "Giữ rau thơm tươi lâu", "Khử mùi tanh của cá",
                "#Làm sạch", "Tẩy cặn ấm đun nước", "Làm sáng thớt gỗ", ""}, rows(list));
        assertNull(tap(list, 0));
        assertNull(tap(list, 4));
        assertNull(tap(list, 7));
        Intent open = tap(list, 3);
        assertEquals(ContentDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("ActivityID", -1));

        // The detail screen loads this entry as Base64 data rather than as a URL, so the HTML is
        // decoded here before it is searched.
        String page = new String(Base64.decode(shadowOf(detailPage(open)).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(page, page.contains("<center>Khử mùi tanh của cá</center>"));
        assertTrue(page, page.contains("<p> Xát cá với muối hạt và vài lát chanh, để khoảng năm phút.</p><p>Rửa lại"));
    }

    @Test
    public void handbookListOpensEntry() {
        checkHandbook(ContentListActivity.class);
    }

    @Test
    public void handbookListWithAdvOpensEntry() {
        checkHandbook(ContentListWithAdvActivity.class);
    }

    @Test
    public void unknownActivityIdLoadsNothing() {
        // ActivityID 99 matches neither list: the detail page loads no URL and the list screen
        // never sets an adapter.
        assertNull(shadowOf(detailPage(new Intent(app, ContentDetailActivity.class).putExtra("ActivityID", 99))).getLastLoadedUrl());
        Activity list = Robolectric.buildActivity(ContentListActivity.class,
                new Intent(app, ContentListActivity.class).putExtra("ActivityID", 99)).setup().get();
        assertNull(((ListView) list.findViewById(R.id.listDataIndex)).getAdapter());
    }
}
