/*
 * Screen that fills two text views once on creation and then logs the "About" screen view to
 * Analytics. The first shows the app name from a new AppConfig. The second shows a Vietnamese
 * label followed by the version name from LichUtils.getVersionName.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.core.Analytics;
import vn.privaza.lichviet.core.AppConfig;
import vn.privaza.lichvietlite.R;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lv_screen_about);
		((TextView) findViewById(R.id.tvAboutName)).setText(new AppConfig().getAppName());
		((TextView) findViewById(R.id.tvVersion)).setText("Phiên bản: " + LichUtils.getVersionName(this));
		Analytics.logScreenView(this, "About");
	}
}
