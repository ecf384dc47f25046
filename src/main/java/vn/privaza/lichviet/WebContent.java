/*
 * Shows web content in a WebView with a loading bar, a close handler and font-size buttons.
 * onCreate calls initUi, which restores the saved font size and checks the network. With no
 * network it shows the no-internet string as red HTML. With a network and ActivityID 102 it passes
 * a URL decoded by AppConfig to loadPage. loadPage can append device, app, request and checksum
 * parameters, turns on JavaScript, and shows the font buttons once the page finishes. The minus
 * and plus handlers change the static font size by one within 12 to 30 and save it to the
 * "text_font_size" preference.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import vn.privaza.lichviet.config.ApiConstants;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.core.AppConfig;
import vn.privaza.lichvietlite.R;

public class WebContent extends Activity {
	public WebContent() {
	}

	private LinearLayout progressBar;
	private WebView webView;
	/**
	 * This static size is shared across instances and is replaced in initUi by the saved
	 * preference, which defaults to 16.
	 */
	private static int fontSize = 18;
	private WebSettings webSettings;
	private Context appContext;

	private int activityId;

	private ImageView minusButton;
	private ImageView plusButton;

	private AppConfig appConfig = new AppConfig();

	/**
	 * Initializes UI.
	 */
	private void initUi() {
		setContentView(R.layout.lv_screen_web_content);
		appContext = getApplicationContext();

		progressBar = findViewById(R.id.llProgressBar);
		webView = findViewById(R.id.webContent);
		plusButton = findViewById(R.id.imgPlus);
		minusButton = findViewById(R.id.imgMinus);

		fontSize = LichUtils.getPrefInt(getApplicationContext(),
				"text_font_size", 16);
		Intent intent = getIntent();
		// The id is -1 when the extra is missing; only 102 leads to a page load here.
		activityId = intent.getIntExtra("ActivityID", -1);

		webSettings = webView.getSettings();
		// The font buttons stay hidden until onPageFinished shows them.
		if (plusButton != null) {
			plusButton.setVisibility(View.GONE);
		}
		if (minusButton != null) {
			minusButton.setVisibility(View.GONE);
		}

		webSettings.setDefaultTextEncodingName("UTF-8");
		webView.setBackgroundColor(Color.TRANSPARENT);

		if (!LichUtils.isNetworkAvailable(appContext)) {
			progressBar.setVisibility(View.GONE);
			webView.setBackgroundColor(Color.WHITE);

			String message = getString(R.string.strNoInternet);
			try {
				// Newlines become double breaks. Base64 encoding lets loadData take the UTF-8 HTML
				// without percent-escaping.
				message = message.replace("\n", "<br><br>");
				message = "<center><br><br><br><br><i><font color=\"red\">"
						+ message + "</font></i></center>";
				String base64 = Base64.encodeToString(
						message.getBytes("UTF-8"), Base64.DEFAULT);
				webView.loadData(base64, "text/html; charset=utf-8", "base64");

			} catch (Exception ex) {
				// If building or encoding the HTML throws, the message appears as a long toast
				// instead.
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
			}
		} else {
			progressBar.setVisibility(View.VISIBLE);
			webSettings.setDefaultFontSize(fontSize);

			// Any other id leaves the WebView without a page.
			if (activityId == 102) {
				String homeUrl = LichUtils.adaptHttpsUrl(
						appConfig.decode(ApiConstants.encodedBytesH));

				webView.setBackgroundColor(Color.WHITE);
				// Passing false loads the home URL without query parameters.
				this.loadPage(homeUrl, false);
			}

		}
	}

	/**
	 * Loads resources from specified url.
	 * 
	 * @param pageUrl
	 *            page url to load resources from
	 * @param includeRequestParams
	 *            should include request params
	 */
	private void loadPage(String pageUrl, boolean includeRequestParams) {
		progressBar.setVisibility(View.VISIBLE);

		String deviceId = LichUtils.getDeviceId(appContext);
		// The request id comes from the current time. The checksum is the MD5 hex of the app id,
		// request id, checksum key and device id, concatenated in that order.
		String requestId = LichUtils.currentTimeString();
		String checksum = LichUtils.md5Hex(appConfig.getAppId() + requestId
				+ appConfig.getChecksumKey() + deviceId);
		pageUrl = LichUtils.adaptHttpsUrl(pageUrl);

		if (includeRequestParams) {
			// The parameters start with "?", so the URL passed in must not already have a query
			// string.
			pageUrl = pageUrl + "?device_id="
					+ deviceId + "&app_id="
					+ appConfig.getAppId() + "&request_id="
					+ requestId + "&checksum="
					+ checksum + "&app_version="
					+ LichUtils.getVersionName(appContext);
		}

		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient());
		// Each load installs a new client. Its onPageFinished hides the progress bar and shows the
		// font buttons.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				if (plusButton != null) {
					plusButton.setVisibility(View.VISIBLE);
				}
				if (minusButton != null) {
					minusButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});

		webView.loadUrl(pageUrl);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Handles click on close button.
	 * 
	 * @param target
	 *            the view which has been clicked.
	 */
	public void onClickClose(View target) {
		finish();
	}

	/**
	 * Handles click on minus button.
	 * 
	 * @param target
	 *            the view which has been clicked.
	 */
	public void onClickMinus(View target) {
		// The size falls by 1 down to 12; at 12 a click does nothing. Each change is applied at
		// once and saved, so the next opening uses it.
		if (webSettings != null && fontSize > 12) {
			--fontSize;
			webSettings.setDefaultFontSize(fontSize);
			LichUtils.setPrefInt(getApplicationContext(),
					"text_font_size", fontSize);
		}
	}

	/**
	 * Handles click on plus button.
	 * 
	 * @param target
	 *            the view which has been clicked.
	 */
	public void onClickPlus(View target) {
		// The size rises by 1 up to 30; at 30 a click does nothing.
		if (webSettings != null && fontSize < 30) {
			++fontSize;
			webSettings.setDefaultFontSize(fontSize);
			LichUtils.setPrefInt(getApplicationContext(),
					"text_font_size", fontSize);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUi();
	}
}
