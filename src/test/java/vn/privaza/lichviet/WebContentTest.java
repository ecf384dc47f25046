/*
 * Checks WebContent, which picks its page from the "ActivityID" extra. Id 102 loads a page from
 * the ApiServer base URL, and the plus and minus buttons change the WebView's default font size
 * and store it as "text_font_size". An unknown id loads nothing. Without a network, the
 * no-internet text is shown as loaded data instead of a URL.
 */
package vn.privaza.lichviet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichvietlite.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebContentTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Touching TestServer runs its static start before any activity reads the
        // "lichviet.server" setting.
        TestServer.server.baseUrl();
    }

    private WebContent open(int activityId) {
        return Robolectric.buildActivity(WebContent.class,
                new Intent(app, WebContent.class).putExtra("ActivityID", activityId)).setup().get();
    }

    @Test
    public void homePageLoadsFromServerAndFontButtonsStoreSize() throws Exception {
        WebContent screen = open(102);
        WebView web = screen.findViewById(R.id.webContent);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must be the base plus a path, and opening it must answer HTTP 200.
        assertTrue(url, url.startsWith(TestServer.server.baseUrl()) && url.length() > TestServer.server.baseUrl().length());
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
        assertEquals(16, web.getSettings().getDefaultFontSize());
        screen.findViewById(R.id.imgPlus).performClick();
        assertEquals(17, web.getSettings().getDefaultFontSize());
        assertEquals(17, LichUtils.getPrefInt(app, "text_font_size", 0));
        // onClickPlus is called directly with a null view; forty presses stop at 30, and forty
        // minus presses stop at 12.
        for (int i = 0; i < 40; i++) screen.onClickPlus(null);
        assertEquals(30, LichUtils.getPrefInt(app, "text_font_size", 0));
        for (int i = 0; i < 40; i++) screen.findViewById(R.id.imgMinus).performClick();
        assertEquals(12, web.getSettings().getDefaultFontSize());
        assertEquals(12, LichUtils.getPrefInt(app, "text_font_size", 0));
    }

    @Test
    public void withoutNetworkShowsMessageAndUnknownIdLoadsNothing() {
        // Id 5 loads no URL at all.
        assertNull(shadowOf((WebView) open(5).findViewById(R.id.webContent)).getLastLoadedUrl());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebView web = open(102).findViewById(R.id.webContent);
        assertNull(shadowOf(web).getLastLoadedUrl());
        // The loaded data is Base64-encoded HTML; the message's line breaks appear as two <br>
        // tags each.
        String page = new String(Base64.decode(shadowOf(web).getLastLoadData().data, Base64.DEFAULT));
        assertTrue(page, page.contains(app.getString(R.string.strNoInternet).replace("\n", "<br><br>")));
    }
}
