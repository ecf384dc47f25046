/*
 * Lists titles and opens ContentDetailActivity for a tapped one. ActivityID 1 lists the
 * FestivalData prayer titles and passes the row position as ContentID; ActivityID 7 lists
 * ContentDatabase entries of the category in the ContentID extra, grouped under header rows, and
 * passes each entry's code. Rows starting with "$" or "#" and the empty last row are headers or
 * padding and ignore taps; other ids leave the list empty.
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
import vn.privaza.lichviet.core.Analytics;
import vn.privaza.lichviet.core.ContentDatabase;
import vn.privaza.lichviet.model.EventDetail;
import vn.privaza.lichviet.config.FestivalData;
import vn.privaza.lichvietlite.R;

public class ContentListActivity extends Activity {
	private int activityId = -1;
	/**
	 * Static, so shared across instances; onCreate resets it before reading the extra.
	 */
	private static int contentId = -1;
	private ListView listView;
	private ContentListAdapter listAdapter;
	/**
	 * Parallel arrays: itemContentIds[i] is the entry code for itemTitles[i], or -1 for header and
	 * padding rows.
	 */
	private String[] itemTitles = null;
	private int[] itemContentIds = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentId = -1;
		setContentView(R.layout.lv_screen_content_list);
		// init data.
		listView = findViewById(R.id.listDataIndex);
		activityId = getIntent().getIntExtra("ActivityID", -1);
		contentId = getIntent().getIntExtra("ContentID", 0);
		
		// reset content.
		itemTitles = null;		
		itemContentIds = null;
		
		switch (activityId) {
		case 1:
			showPrayerList();
			break;
		case 7:
			showContentList();
			break;
		}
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
	}
	
	/**
	 * Builds the rows once: a "$" row with the first entry's name, a "#" header whenever the
	 * trimmed url changes (case-insensitive), then each description. Urls A, A, B give $name, #A,
	 * d1, d2, #B, d3 and an empty row.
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
				// Only entry rows open the detail screen; headers and padding fail one of these
				// checks.
				if (itemTitles[position].length() > 0 && !itemTitles[position].startsWith("#") &&
						!itemTitles[position].startsWith("$")) {
					Intent intent = new Intent(ContentListActivity.this, ContentDetailActivity.class);
					intent.putExtra("ActivityID", 7);
					intent.putExtra("ContentID", itemContentIds[position]);
					startActivity(intent);
				}
			}
		});
	}
	
	private void showPrayerList(){
		Analytics.logScreenView(this, "PrayDoc");
		
		if (itemTitles == null) {
			// Allocated only when null, then every slot is refilled from column 2 of the prayer
			// rows.
			itemTitles = new String[FestivalData.prayerTexts.length];
		}
		
		int index = 0;
		for(int i = 0;i < FestivalData.prayerTexts.length;i++){
			itemTitles[index ++] = FestivalData.prayerTexts[i][2];
		}

		listAdapter = new ContentListAdapter(itemTitles, this, null);

		listView.setVisibility(View.VISIBLE);

		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (itemTitles[position].length() > 0 && !itemTitles[position].startsWith("#") &&
						!itemTitles[position].startsWith("$")) {
					Intent intent = new Intent(ContentListActivity.this, ContentDetailActivity.class);
					intent.putExtra("ActivityID", 1);
					// The list has no header rows, so the position is also the prayerTexts row the
					// detail screen reads.
					intent.putExtra("ContentID", position);
					startActivity(intent);
				}
			}
		});
	}
}
