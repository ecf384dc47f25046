/*
 * Shows the outing guidance for one date. It reads a day, month and year from the intent, falling
 * back to today, and converts them with LunarCalendar into a lunar date and stem-branch names. It
 * then fills the views with a day verdict looked up from the lunar day and month, plus six hour
 * slots whose names rotate with the lunar date. getDayInfo and getHourInfo are switch tables that
 * each return a two-element array, title first and text second. All of this is computed once in
 * onCreate, and the back key can route to MainActivity.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Calendar;

import vn.privaza.lichviet.core.Analytics;
import vn.privaza.lichviet.core.LunarCalendar;
import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichvietlite.R;

public class GoingOutActivity extends Activity {
	
	private TextView solarDateView;
	private TextView lunarDateView;
	private TextView canChiDateView;
	/**
	 * Parallel six-element arrays indexed by hour row, filled in onCreate in tvHour1..tvHour6
	 * order and written together in the loop over hi.
	 */
	private TextView[] hourTitleViews;
	private TextView[] hourContentViews;
	private TextView khongMinhTitleView;
	private TextView khongMinhView;
	
	/**
	 * Boolean intent extra read only in onKeyDown, where it decides whether going back opens
	 * MainActivity.
	 */
	public static String EXTRA_FROM_WIDGET = "fromWidget";
	
	/**
	 * Indexes 1 to 5 select named slots, and any other value, including the 0 produced by the
	 * rotation in onCreate, falls to the default Tuyệt Hỷ slot. Every title holds hours, then a
	 * period, then the name, and onCreate splits on that first period.
	 */
	private String[] getHourInfo(int index) {
		String h = "";
		String c = "";
		String[] result = new String[2];
		switch (index) {
		case 1:
			h = "23:00-1:00, 11:00-13:00. Đại An";
			c = "Mọi việc đều tốt, cầu tài đi hướng Tây, Nam. Nhà cửa yên lành, người xuất hành đều bình yên.";
			break;

		case 2:
			h = "1:00-3:00, 13:00-15:00. Tốc Hỷ";
			c = "Vui sắp tới. Cầu tài đi hướng Nam, đi việc quan nhiều may mắn. Người xuất hành đều bình yên. Chăn nuôi đều thuận lợi, người đi có tin vui về.";
			break;
		case 3:
			h = "3:00-5:00, 15:00-17:00. Lưu Miền";
			c = "Nghiệp khó thành, cầu tài mờ mịt, kiện cáo nên hoãn lại. Người đi chưa có tin về. Đi hướng Nam tìm nhanh mới thấy, nên phòng ngừa cãi cọ, miệng tiếng rất tầm thường. Việc làm chậm, lâu la nhưng việc gì cũng chắc chắn.";
			break;
		case 4:
			h = "5:00-7:00, 17:00-19:00. Xích Khẩu";
			c = "Hay cãi cọ, gây chuyện đói kém, phải nên đề phòng, người đi nên hoãn lại, phòng người nguyền rủa, tránh lây bệnh.";
			break;
		case 5:
			h = "7:00-9:00, 19:00-21:00. Tiểu Các";
			c = "Rất tốt lành, đi thường gặp may mắn. Buôn bán có lời, phụ nữ báo tin vui mừng, người đi sắp về nhà, mọi việc đều hòa hợp, có bệnh cầu tài sẽ khỏi, người nhà đều mạnh khỏe.";
			break;

		default:
			h = "9:00-11:00, 21:00-23:00. Tuyệt Hỷ";
			c = "Cầu tài không có lợi hay bị trái ý, ra đi gặp hạn, việc quan phải đòn, gặp ma quỷ cúng lễ mới an.";
			break;
		}
		result[0] = h;
		result[1] = c;
		return result;
	}
	
	/**
	 * Months fall into three groups by their
	 * remainder mod 3 (1, 4, 7, 10 / 2, 5, 8, 11 / 3, 6, 9, 12), and each group has its own cycle
	 * of day names. A month or day that matches no case leaves both result strings empty.
	 */
	private String[] getDayInfo(int lunarDay, int lunarMonth) {
		String th = "";
		String co = "";
		String[] result = new String[2];
		switch (lunarMonth) {
		case 1:
		case 4:
		case 7:
		case 10:
			// In this month group the names repeat every six days, so day 19 gives (19 - 1) % 6 =
			// 0, the same Đường Phong entry as day 1.
			switch (lunarDay) {
				case 1:
				case 7:
				case 13:
				case 19:
				case 25:
					th = "Ngày Đường Phong";
					co = "Rất tốt, xuất hành thuận lợi, cầu tài được như ý muốn, gặp quý nhân phù trợ.";
					break;
				case 2:
				case 8:
				case 14:
				case 20:
				case 26:
					th = "Ngày Kim Thổ";
					co = "Ra đi nhỡ tàu, nhỡ xe, cầu tài không được, trên đường đi mất của, bất lợi.";
					break;
				case 3:
				case 9:
				case 15:
				case 21:
				case 27:
					th = "Ngày Kim Dương";
					co = "Xuất hành tốt, có quý nhân phù trợ, tài lộc thông suốt, thưa kiện có nhiều lý phải.";
					break;
				case 4:
				case 10:
				case 16:
				case 22:
				case 28:
					th = "Ngày Thuần Dương";
					co = "Xuất hành tốt, lúc về cũng tốt, nhiều thuận lợi, được người tốt giúp đỡ, cầu tài được như ý muốn, tranh luận thường thắng lợi.";
					break;
				case 5:
				case 11:
				case 17:
				case 23:
				case 29:
					th = "Ngày Đạo Tặc";
					co = "Rất xấu. Xuất hành bị hại, mất của.";
					break;
				case 6:
				case 12:
				case 18:
				case 24:
				case 30:
					th = "Ngày Hảo Thương";
					co = "Xuất hành thuận lợi, gặp người lớn vừa lòng, làm việc việc như ý muốn, áo phẩm vinh quy.";
					break;
				}

			break;
		case 2:
		case 5:
		case 8:
		case 11:
			// Here the names step by eight days, so day 17 matches day 1. Day 30 is listed with 8,
			// 16 and 24, and days 6 and 7 have only three entries each.
			switch (lunarDay) {
			case 1:
			case 9:
			case 17:
			case 25:
				th = "Ngày Thiên Đạo";
				co = "Xuất hành cầu tài nên tránh, dù được cũng rất tốn kém, thất lý mà thua.";
				break;
			case 2:
			case 10:
			case 18:
			case 26:
				th = "Ngày Thiên Môn";
				co = "Xuất hành làm mọi việc đều vừa ý, cầu được ước thấy mọi việc đều thành đạt.";
				break;
			case 3:
			case 11:
			case 19:
			case 27:
				th = "Ngày Thiên Đường";
				co = "Xuất hành tốt, quý nhân phù trợ, buôn bán may mắn, mọi việc đều như ý.";
				break;
			case 4:
			case 12:
			case 20:
			case 28:
				th = "Ngày Thiên Tài";
				co = "Nên xuất hành, cầu tài thắng lợi. Được người tốt giúp đỡ. Mọi việc đều thuận.";
				break;
			case 5:
			case 13:
			case 21:
			case 29:
				th = "Ngày Thiên Tặc";
				co = "Xuất hành xấu, cầu tài không được. Đi đường dễ mất cắp. Mọi việc đều rất xấu.";
				break;
			case 6:
			case 14:
			case 22:
				th = "Ngày Thiên Dương";
				co = "Xuất hành tốt, cầu tài được tài. Hỏi vợ được vợ. Mọi việc đều như ý muốn.";
				break;
			case 7:
			case 15:
			case 23:
				th = "Ngày Thiên Hầu";
				co = "Xuất hành dầu ít hay nhiều cũng cãi cọ, phải tránh xẩy ra tai nạn chảy máu, máu sẽ khó cầm.";
				break;
			case 8:
			case 16:
			case 24:
			case 30:
				th = "Ngày Thiên Thương";
				co = "Xuất hành để gặp cấp trên thì tuyệt vời, cầu tài thì được tài. Mọi việc đều thuận lợi.";
				break;
			}

			break;
		case 3:
		case 6:
		case 9:
		case 12:
			// This group also steps by eight days, but day 25 is listed under Thanh Long Kiếp with
			// 7, 15 and 23 rather than with 1, 9 and 17. Day 30 goes with 8, 16 and 24.
			switch (lunarDay) {
			case 1:
			case 9:
			case 17:
				th = "Ngày Chu Tước";
				co = "Xuất hành, cầu tài đều xấu. Hay mất của, kiện cáo thua vì đuối lý.";
				break;
			case 2:
			case 10:
			case 18:
			case 26:
				th = "Ngày Bạch Hổ Đầu";
				co = "Xuất hành, cầu tài đều được. Đi đâu đều thông đạt cả.";
				break;
			case 3:
			case 11:
			case 19:
			case 27:
				th = "Ngày Bạch Hổ Kiếp";
				co = "Xuất hành, cầu tài được như ý muốn, đi hướng Nam và Bắc rất thuận lợi.";
				break;
			case 4:
			case 12:
			case 20:
			case 28:
				th = "Ngày Bạch Hổ Túc";
				co = "Cấm đi xa, làm việc gì cũng không thành công. Rất xấu trong mọi việc.";
				break;
			case 5:
			case 13:
			case 21:
			case 29:
				th = "Ngày Huyền Vũ";
				co = "Xuất hành thường gặp cãi cọ, gặp việc xấu, không nên đi.";
				break;
			case 6:
			case 14:
			case 22:
				th = "NgàyThanh Long Đầu";
				co = "Xuất hành nên đi vào sáng sớm. Cỗu tài thắng lợi. Mọi việc như ý.";
				break;
			case 7:
			case 15:
			case 23:
			case 25:
				th = "Ngày Thanh Long Kiếp";
				co = "Xuất hành 4 phương, 8 hướng đều tốt, trăm sự được như ý.";
				break;
			case 8:
			case 16:
			case 24:
			case 30:
				th = "Ngày Thanh Long Túc";
				co = "Đi xa không nên, xuất hành xấu, tài lộc không có. Kiện cáo cũng đuối lý.";
				break;
			}

			break;
		}
		result[0] = th;
		result[1] = co;
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.lv_screen_going_out);
		
		solarDateView = findViewById(R.id.tvSolarDate);
		lunarDateView = findViewById(R.id.tvLunarDate);
		canChiDateView = findViewById(R.id.tvCanChiDate);
		khongMinhTitleView = findViewById(R.id.tvKhongMinhTitle);
		khongMinhView = findViewById(R.id.tvKhongMinh);
		
		// The row count of six is fixed here and repeated in the loop bound below, so both must
		// change together.
		hourTitleViews = new TextView[6];
		hourTitleViews[0] = findViewById(R.id.tvHour1);
		hourTitleViews[1] = findViewById(R.id.tvHour2);
		hourTitleViews[2] = findViewById(R.id.tvHour3);
		hourTitleViews[3] = findViewById(R.id.tvHour4);
		hourTitleViews[4] = findViewById(R.id.tvHour5);
		hourTitleViews[5] = findViewById(R.id.tvHour6);
		
		hourContentViews = new TextView[6];
		hourContentViews[0] = findViewById(R.id.tvHour1Content);
		hourContentViews[1] = findViewById(R.id.tvHour2Content);
		hourContentViews[2] = findViewById(R.id.tvHour3Content);
		hourContentViews[3] = findViewById(R.id.tvHour4Content);
		hourContentViews[4] = findViewById(R.id.tvHour5Content);
		hourContentViews[5] = findViewById(R.id.tvHour6Content);
		
		Calendar calendar = Calendar.getInstance();
		
		// date passed in the intent, today by default
		int day = getIntent().getIntExtra(DateFormats.dayPattern, calendar.get(Calendar.DAY_OF_MONTH));
		// The month is zero-based like Calendar.MONTH, which is why every LunarCalendar call and
		// the displayed date add one. A caller passing a one-based month would shift everything by
		// a month.
		int month = getIntent().getIntExtra(DateFormats.monthPattern, calendar.get(Calendar.MONTH));
		int year = getIntent().getIntExtra(DateFormats.yearPattern, calendar.get(Calendar.YEAR));
		// Moves the calendar to the requested date so getWeekdayOf reports that day's weekday
		// instead of today's.
		calendar.set(year, month, day);
		
		// The lunar day and month feed getDayInfo and the hour rotation, and all three parts are
		// shown joined by dashes.
		int[] lunarInfo = LunarCalendar.solarToLunar(day, month+1, year);
		solarDateView.setText(" " + LichUtils.getWeekdayOf(calendar) + ", " + day + "/" + (month+1) + "/" + year);
		lunarDateView.setText(lunarInfo[0] + "  -  " + lunarInfo[1] + "  -  " + lunarInfo[2]);
		// Each stem-branch call yields two strings, joined with a space and then with the others
		// by dashes as day, month and year.
		String[] dayCanChi = LunarCalendar.getDayStemBranch(day, (month+1), year);
		String[] monthCanChi = LunarCalendar.getMonthStemBranch(day, (month+1), year);
		String[] yearCanChi = LunarCalendar.getYearStemBranch(day, (month+1), year);
		canChiDateView.setText(dayCanChi[0] + " " + dayCanChi[1] + " - " + monthCanChi[0] + " " + monthCanChi[1] + " - " + yearCanChi[0] + " " + yearCanChi[1]);
		
		String dayInfo[] = getDayInfo(lunarInfo[0], lunarInfo[1]);
		khongMinhTitleView.setText(dayInfo[0]);
		khongMinhView.setText(dayInfo[1]);
		
		// the six hour slots cycle, offset by the lunar day and month
		for (int hi = 0; hi < 6; hi++) {
			// For lunar day 5, month 3 and hi 0 this gives (5 + 3 + 0 + 1 - 2) % 6 = 1, which is
			// Đại An. For hi 5 it gives 12 % 6 = 0, which selects the default slot. With positive
			// lunar values the result stays in 0 to 5.
			int idx = (lunarInfo[0] + lunarInfo[1] + hi + 1 - 2) % 6;
			String hourInfo[] = getHourInfo(idx);
			// The row keeps its own slot's hours (getHourInfo(hi + 1)) and takes the cycled name.
			String slotHours = getHourInfo(hi + 1)[0];
			// The row keeps the text before the first period of its own slot and appends the
			// cycled entry from its period onward. Row 0 with idx 2 therefore reads "23:00-1:00,
			// 11:00-13:00. Tốc Hỷ". A title without a period would make indexOf return -1 and
			// substring throw.
			hourTitleViews[hi].setText(slotHours.substring(0, slotHours.indexOf('.')) + hourInfo[0].substring(hourInfo[0].indexOf('.')));
			// The description follows the cycled name, not the row's own time slot.
			hourContentViews[hi].setText(hourInfo[1]);
		}

		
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// When launched with the widget flag, MainActivity is started before finishing, so
			// back leads into the app rather than out of it. Otherwise the activity only finishes.
			if (getIntent().getBooleanExtra(EXTRA_FROM_WIDGET, false)) {
				startActivity(new Intent(GoingOutActivity.this, MainActivity.class));
			}
			finish();
		}

		// The super call still runs for every key, including back after finish has already been
		// requested.
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on each return to the foreground, so this screen view is logged every time,
		// not only on the first creation.
		Analytics.logScreenView(this, "Going out");
	}

}
