/*
 * Shows one text in a WebView, picked by the ActivityID extra: cases 1, 2, 3, 4 and 6 load an HTML
 * file from the app's assets, case 7 builds a page from a ContentDatabase entry, and any other id
 * loads nothing. fontSize is static, so a size set by the FontSize extra or the plus and minus
 * handlers carries over to the next opening of this screen.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import vn.privaza.lichviet.core.ContentDatabase;
import vn.privaza.lichviet.core.StringDecoder;
import vn.privaza.lichviet.config.FestivalData;
import vn.privaza.lichvietlite.R;

public class ContentDetailActivity extends Activity{
	private int activityId = -1;
	private int contentId = -1;
	private String contentValue = null;
	private static int fontSize = 20;
	WebSettings webSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_screen_content_detail);
		// init data.
		activityId = getIntent().getIntExtra("ActivityID", -1);
		contentId = getIntent().getIntExtra("ContentID", -1);
		contentValue = getIntent().getStringExtra("ContentValue");		
		getIntent().getStringExtra("para_s1");
		getIntent().getStringExtra("para_s2");
		getIntent().getStringExtra("para_s3");
		int fontSizeExtra = getIntent().getIntExtra("FontSize", -1);
		// Values of 10 or less are ignored and the last static size is kept.
		if(fontSizeExtra>10) fontSize = fontSizeExtra;
		loadContent();
	}
	
	private void loadContent(){
		String strUrl = null;
		WebView webText = findViewById(R.id.webDataContent);
		webText.setBackgroundColor(Color.TRANSPARENT);
		webSettings = webText.getSettings();
		webSettings.setDefaultFontSize(fontSize);
		webText.setPadding(5, 5, 5, 10);
		switch (activityId) {
		case 1:
			// Column 3 of the prayer row is used as the file name; the list screen passes the row
			// position as ContentID, so rows line up.
			strUrl = "file:///android_asset/vankhan/"
					+ FestivalData.prayerTexts[contentId][3];
			break;
		case 2:
			strUrl = "file:///android_asset/zodiac12/" + contentValue;
			break;
		case 3:
			strUrl = "file:///android_asset/biorhythm/infor.html";
			break;
		case 4:
			strUrl = "file:///android_asset/" + contentValue;
			break;
		case 6:
			strUrl = "file:///android_asset/month_calendar/more_info.html";
			break;
		case 7:
			// Entry comes back as {title, body}; the body is decoded before it is wrapped into a
			// page.
			String []content = ContentDatabase.getSummaryAndContent(contentId);
			String cTitle = content[0];
            String cContent = content[1];
            cContent = StringDecoder.decode(cContent);
            String htmlPage = buildHtmlPage(cContent,cTitle);
            webSettings.setDefaultTextEncodingName("UTF-8");
            try {
                // The page is sent as base64 of its UTF-8 bytes so non-ASCII text reaches loadData
                // intact; if that throws, the decoded body alone is loaded, without the title.
                String finalPageEncoded = Base64.encodeToString(htmlPage.getBytes("UTF-8"), Base64.DEFAULT);
                webText.loadData(finalPageEncoded, "text/html; charset=utf-8", "base64");
            } catch (Exception e) {        
                webText.loadDataWithBaseURL(null, cContent, "text/html; charset=utf-8", "utf-8",null);
            }            
			// Returns here because strUrl is still null for this case.
			return;
		default:
			return;
		}
		// load the selected text.		
		webText.loadUrl(strUrl);
	}
	
	private String buildHtmlPage(String content, String title){        
        String webPage="<html xmlns=\"http://www.w3.org/1999/xhtml\"> <head> "
                + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /> <title></title> </head>  "
                + "<style type=\"text/css\">        .body{ line-height: 150%;}     </style>  <body style =\"font-family:%@;font-size:%@;color:%@; width:%@px;\"> <br/> "
                + "<h2><font color=\"blue\"><center>"
                + title
                + "</center></font></h2> <div class=\"content\"><p> ";
        // Each CRLF becomes a paragraph break, e.g. "a\r\nb" yields "<p> a</p><p>b" before the
        // closing tags.
        webPage = webPage + content.replace("\r\n", "</p><p>");
        webPage = webPage + "</p><br> <br /> </div> </body> </html> ";
                
        return webPage;
    }
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Steps by 2 while below 45; from 20 it runs 22, 24 up to 46, then stops.
	 */
	public void onClickPlus(View view){
		if(webSettings != null){
			if(fontSize < 45){
				fontSize += 2;
				webSettings.setDefaultFontSize(fontSize);
			}
		}
	}
	
	/**
	 * Steps by 2 while above 12; from 20 it runs 18, 16, 14, 12, then stops.
	 */
	public void onClickMinus(View view){
		if(webSettings != null){
			if(fontSize > 12){
				fontSize -= 2;
				webSettings.setDefaultFontSize(fontSize);
			}
		}
	}
}
