package vn.privaza.lichviet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import vn.privaza.lichviet.ads.AdLoader;
import vn.privaza.lichviet.core.Analytics;
import vn.privaza.lichviet.core.CalendarController;
import vn.privaza.lichvietlite.R;

public class DateDetailActivity extends Activity {
	
	private CalendarController dayNavigator;
	
	public static String EXTRA_FROM_WIDGET = "fromWidget";
	
	/**
	 * Advances the shown day by one and redraws; shiftDays alone does not refresh the views.
	 */
	public void onClickDateDetailNextDay(View v) {
		dayNavigator.shiftDays(1);
		dayNavigator.refresh();
	}
	
	/**
	 * Steps back one day; refresh must follow shiftDays, as in the next-day handler.
	 */
	public void onClickDateDetailPrevDay(View v) {
		dayNavigator.shiftDays(-1);
		dayNavigator.refresh();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lv_screen_date_detail);
		
		// The controller is built after setContentView so the layout's views exist when it is
		// initialised.
		dayNavigator = new CalendarController(this);
		dayNavigator.bindViews();
		
		dayNavigator.refresh();
		
		loadAd();

		
	}
	
	/**
	 * Creates an AdLoader with argument 1 and shows it on this activity at creation time.
	 */
	private void loadAd() {
		final AdLoader loader = new AdLoader(1);
		loader.show(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static release paired with the loader shown in loadAd.
		AdLoader.release();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When opened from the widget, Back first starts MainActivity so the user lands on the
		// main screen instead of leaving the app.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().getBooleanExtra(EXTRA_FROM_WIDGET, false)) {
				startActivity(new Intent(DateDetailActivity.this, MainActivity.class));
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void onStart() {
		super.onStart();
		Analytics.logScreenView(this, "DateDetail");
	}

}
