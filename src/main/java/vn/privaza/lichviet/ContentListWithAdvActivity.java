/*
 * Builds the same grouped ContentDatabase list as ContentListActivity's case 7 for the ContentID
 * extra and opens ContentDetailActivity with case 7 for entry rows. maybeShowAd runs at create, on
 * each resume and on each row tap; it proceeds only when checkAdEligibility enabled it and the
 * interval since its last run has passed, then records the time, widens the interval, checks the
 * network and counts the run.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;
import java.util.Vector;

import vn.privaza.lichviet.calendar.ContentListAdapter;
import vn.privaza.lichviet.core.ContentDatabase;
import vn.privaza.lichviet.model.EventDetail;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichvietlite.R;

public class ContentListWithAdvActivity extends Activity {
	private static int contentId = -1;
	private ListView listView;
	private ContentListAdapter listAdapter;
	private String[] itemTitles = null;
	private int[] itemContentIds = null;
	/**
	 * Static, so shared across instances; onCreate resets both to 0 and 40000 ms.
	 */
	private static long lastAdShownTime;
	private static long adIntervalMillis;
	private boolean adEnabled = false;
	private int adShownCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentId = -1;
		setContentView(R.layout.lv_screen_content_list);
		
		listView = findViewById(R.id.listDataIndex);
		getIntent().getIntExtra("ActivityID", -1);
		contentId = getIntent().getIntExtra("ContentID", 0);
		
		itemTitles = null;
		itemContentIds = null;
		lastAdShownTime = 0L;
		adShownCount = 0;
		adIntervalMillis = 40000L;
		
		checkAdEligibility();
		showContentList();
		maybeShowAd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		itemTitles = null;		
		itemContentIds = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		maybeShowAd();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	/**
	 * Checked once per onCreate: lastSyncDay 2 disables the pacing, 1 disables it only while
	 * selectedNoteIndex is negative, any other value enables it.
	 */
	private void checkAdEligibility() {
		int noteSetting = AppSettings.lastSyncDay;
		
		if (noteSetting == 2) {
			return;
		}
		if (noteSetting == 1 && AppSettings.selectedNoteIndex < 0) {
			return;
		}
		adEnabled = true;
	}
	
	private void maybeShowAd() {
		if (!adEnabled) return;
		
		long now = System.currentTimeMillis();
		// The first run passes because lastAdShownTime is 0; with a 40000 ms interval a call 30000
		// ms after a run returns, and one 40000 ms or more after passes and raises the interval to
		// 45000.
		if (lastAdShownTime > 0 && (now - lastAdShownTime) < adIntervalMillis) {
			return;
		}
		
		lastAdShownTime = now;
		// each shown ad extends the wait before the next one
		adIntervalMillis += 5000L;
		
		LichUtils.isNetworkAvailable(getApplicationContext());
		
		adShownCount++;
	}
	
	/**
	 * Same row building as ContentListActivity: "$" title row, "#" header on each url change,
	 * entry descriptions, trailing empty row.
	 */
	private void showContentList(){
		if (itemTitles == null) {
			ContentDatabase.init(getApplicationContext());
			List<EventDetail> itemList = ContentDatabase.getEntriesByCategory(contentId);
			String groupUrl = "";
			Vector<String> resultTitles = new Vector<String>();
			Vector<Integer> resultContentIds = new Vector<Integer>();
			
			for (int i=0;i<itemList.size();i++) {
				EventDetail item = itemList.get(i);
				if (resultTitles.size() == 0){
					resultTitles.add("$" + item.name);
					resultContentIds.add(-1);
				}
				if (!groupUrl.equalsIgnoreCase(item.url.trim())) {
					resultTitles.add("#" + item.url);
					resultContentIds.add(-1);
					groupUrl = item.url.trim();
				}
				
				resultTitles.add(item.description);
				resultContentIds.add(item.code);
			}
			
			// padding...
			resultTitles.add("");
			resultContentIds.add(-1);

			itemTitles = new String[resultTitles.size()];
			itemContentIds = new int[resultTitles.size()];
			
			for (int i=0;i<resultTitles.size();i++) {
				itemTitles[i] = resultTitles.elementAt(i);
				itemContentIds[i] = resultContentIds.elementAt(i);
			}
		}
		
		listAdapter = new ContentListAdapter(itemTitles, this, null);

		listView.setVisibility(View.VISIBLE);

		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemTitles[position].length() > 0 && !itemTitles[position].startsWith("#") &&
						!itemTitles[position].startsWith("$")) {
					Intent intent = new Intent(ContentListWithAdvActivity.this, ContentDetailActivity.class);
					intent.putExtra("ActivityID", 7);
					intent.putExtra("ContentID", itemContentIds[position]);
					startActivity(intent);
				}
				// Runs on every tap, header and padding rows included, since it sits outside the
				// entry check.
				maybeShowAd();
			}
		});
	}
}
