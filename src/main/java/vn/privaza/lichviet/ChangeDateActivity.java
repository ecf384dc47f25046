/*
 * Lets the user pick a date on three solar wheels (month, year, day) and three lunar wheels
 * (month, year, day) that stay in step, then returns the chosen solar date through static
 * AppSettings fields. When a solar wheel stops, updateSolarDays rebuilds the solar day list,
 * converts to lunar and calls updateLunarDays with update false; a stopped lunar wheel runs the
 * reverse path. That false flag keeps the two methods from calling each other back and forth.
 * Wheel indices are zero-based: month index is Calendar.MONTH (0..11), year index is year - 1900,
 * day index is day - 1.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import vn.privaza.lichviet.ads.AdLoader;
import vn.privaza.lichviet.core.Analytics;
import vn.privaza.lichviet.core.CalendarController;
import vn.privaza.lichviet.core.LunarCalendar;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichvietlite.R;

public class ChangeDateActivity extends Activity {
	
	/**
	 * Index in this array equals the zero-based Calendar.MONTH value used for the solar month
	 * wheel throughout the class.
	 */
	private static final String MONTH_NAMES[]={"Tháng 1", "Tháng 2", "Tháng 3", "Tháng 4", "Tháng 5", "Tháng 6", "Tháng 7", "Tháng 8", "Tháng 9", "Tháng 10", "Tháng 11", "Tháng 12"};
	/**
	 * Today's lunar day, set once in onCreate; ilDay - 1 is the highlighted row of every lunar day
	 * list, whatever month is shown.
	 */
	private int ilDay;
	/**
	 * Today's solar day of month, set once in onCreate; it is the highlighted row of each solar
	 * day list and the day returnToday jumps back to.
	 */
	private int slDay;
	/**
	 * Latest lunar conversion as {day, month, year, check}; indices 1 and 3 are passed to
	 * findLunarMonthIndex to find the month row.
	 */
	private int[] lDate=null;
	/**
	 * Lunar year whose months are loaded in allMonth and lunarMonthNames; both update methods
	 * reload those lists when the selected lunar year differs, and -1 forces the reload.
	 */
	private int lunarYear=-1;
	private int[] lMonth=null;
	/**
	 * Static, so shared by every instance of this activity. Each entry encodes a lunar month as
	 * month * 100 + check, for example 401 for month 4 with check 1.
	 */
	private static int[] allMonth;
	/**
	 * Labels parallel to allMonth: row i of the lunar month wheel shows lunarMonthNames[i] for
	 * code allMonth[i].
	 */
	private static String lunarMonthNames[];
	/**
	 * Row of today's lunar month in the list built in onCreate; every later month adapter
	 * highlights this same row, even for another year.
	 */
	private int ilMonth=-1;
	private int textSize = 16;
	/**
	 * solarScrolling and lunarScrolling are true while a solar or lunar wheel is scrolling; each
	 * side skips its sync while the other is moving, so the two listeners do not trigger each
	 * other.
	 */
	private boolean solarScrolling = false;
	private boolean lunarScrolling = false;
	/**
	 * Stays null until the end of onCreate, and updateSolarDays pushes dates to it only once it is
	 * set.
	 */
	private CalendarController dateDetails;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.lv_screen_change_date);
	    
	    // Month is zero-based like Calendar.MONTH; a missing extra gives -1 and falls back to
	    // today further down.
	    int day = getIntent().getIntExtra(DateFormats.dayPattern, -1);
	    int month = getIntent().getIntExtra(DateFormats.monthPattern, -1);
	    int year = getIntent().getIntExtra(DateFormats.yearPattern, -1);
	    
	    btnToDay=this.findViewById(R.id.btnToday);	    
        wheelSolarMonth = findViewById(R.id.wheel_solar_month);
        wheelSolarYear = findViewById(R.id.wheel_solar_year);
        wheelSolarDay = findViewById(R.id.wheel_solar_day);
        
        wheelLunarMonth = findViewById(R.id.wheel_lunar_month);
        wheelLunarYear = findViewById(R.id.wheel_lunar_year);
        wheelLunarDay = findViewById(R.id.wheel_lunar_day);
        
        // The wheels first start on today; the requested date is applied only after the lunar
        // wheels and listeners exist.
        Calendar cur_calendar = Calendar.getInstance();
        int curMonth = cur_calendar.get(Calendar.MONTH);
                
        HighlightTextAdapter adapterMonth = new HighlightTextAdapter(this, MONTH_NAMES, curMonth, textSize);
        wheelSolarMonth.setViewAdapter(adapterMonth);
        wheelSolarMonth.setCurrentItem(curMonth);

        // year wheels cover 1900..2100, item index = year - 1900
        int curYear = cur_calendar.get(Calendar.YEAR);
        // Rows run from 1900 (row 0) to 2100 (row 200), so the row for a year is year - 1900.
        HighlightNumericAdapter adapterYear = new HighlightNumericAdapter(this, 1900, 2100, curYear-1900, textSize);
        wheelSolarYear.setViewAdapter(adapterYear);
        wheelSolarYear.setCurrentItem(curYear-1900);

        /* Now set day */
        slDay =cur_calendar.get(Calendar.DAY_OF_MONTH);
        btnToDay.setText(""+slDay);
        // dateDetails is still null and update is false, so this only builds the day list of the
        // current solar month and selects today.
        updateSolarDays(1, slDay, false);
        wheelSolarDay.setCurrentItem(slDay-1);

        
        /* Lunar Day */
        int cal_day = wheelSolarDay.getCurrentItem() + 1;
        int cal_month = curMonth + 1;
        lMonth=LunarCalendar.getSameMonthDays(cal_day,cal_month,curYear);
        
        // Seeds ilDay, lunarYear and ilMonth from today's lunar date; the month list is loaded for
        // the lunar year containing this date.
        lDate=LunarCalendar.solarToLunar(slDay,cal_month,curYear);
        allMonth=LunarCalendar.getLunarMonthsOfDate(slDay,cal_month,curYear);
        lunarMonthNames=LunarCalendar.getMonthNames(allMonth, AppSettings.screenWidth);
        ilDay=lDate[0];
        lunarYear=lDate[2];
        // findLunarMonthIndex gives 0 when no code matches, so the first lunar month is selected
        // then.
        ilMonth=findLunarMonthIndex(lDate[1], lDate[3]);        
        
        HighlightTextAdapter adapterM = new HighlightTextAdapter(this, lunarMonthNames, ilMonth, textSize);
        wheelLunarMonth.setViewAdapter( adapterM);                
        wheelLunarMonth.setCurrentItem(ilMonth);        
        int y= lDate[2];    		
        HighlightNumericAdapter adapterY = new HighlightNumericAdapter(this, 1900, 2100, y-1900, textSize);
        wheelLunarYear.setViewAdapter(adapterY);        
        wheelLunarYear.setCurrentItem(y-1900);                    
        // Sets solarScrolling on start; on finish re-syncs from the wheel positions (sDay -1 makes
        // updateSolarDays read the day wheel) unless a lunar wheel is still moving.
        OnWheelScrollListener scrolledListenerSolar = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                solarScrolling = true;
            }
            @Override
            public void onScrollingFinished(WheelView wheel) {
            	// Cleared before the sync because updateSolarDays skips the controller update
            	// while solarScrolling is true.
            	solarScrolling = false;            	
				if(!lunarScrolling){
					updateSolarDays(2,-1, true);
				}
            }
        };
        wheelSolarYear.addScrollingListener(scrolledListenerSolar);        
        wheelSolarMonth.addScrollingListener(scrolledListenerSolar);        
        wheelSolarDay.addScrollingListener(scrolledListenerSolar);
    

        // On finish the sync runs before lunarScrolling is cleared; the chain reaches
        // updateSolarDays with update false, which checks only solarScrolling before updating the
        // controller.
        OnWheelScrollListener scrolledListenerLunar = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                lunarScrolling = true;
            }
            @Override
            public void onScrollingFinished(WheelView wheel) {
            	if(!solarScrolling)
            		updateLunarDays(1, -1,true);            	            	
                lunarScrolling=false;                
            }
	        
        };
        wheelLunarYear.addScrollingListener(scrolledListenerLunar);        
        wheelLunarMonth.addScrollingListener(scrolledListenerLunar);   
        wheelLunarDay.addScrollingListener(scrolledListenerLunar);   
        
        wheelSolarDay.setCurrentItem(slDay-1);
        wheelLunarDay.setCurrentItem(ilDay-1, true);
        // Builds the lunar day list for today's lunar month; update false leaves the solar wheels
        // untouched.
        updateLunarDays(2, ilDay, false);
        wheelLunarDay.setCurrentItem(ilDay-1);
        
        if (day < 0) day = slDay;
        if (month < 0) month = curMonth;
        if (year < 0) year = curYear;
        
        // The requested date, or today for any missing part, replaces the start position; the next
        // call resizes the day list to fit that month.
        wheelSolarYear.setCurrentItem(year - 1900);
        wheelSolarMonth.setCurrentItem(month);
        wheelSolarDay.setCurrentItem(day - 1);
        // Runs while dateDetails is still null, so it resizes the solar day list and syncs the
        // lunar wheels but does not push a date to the controller yet.
        updateSolarDays(1, day, true);
        dateDetails = new CalendarController(this);
        dateDetails.bindViews();
        // Month passed zero-based, the same convention updateSolarDays uses when it pushes later
        // changes.
        dateDetails.setDate(day, month, year);
        dateDetails.resetTypeface(false);
        dateDetails.updateSafely(true);      
        loadAd();
	}

	public void doChangingDate(View view){
		 // Month stays zero-based here; day and year are converted back from row indices.
		 int tmpDay   = wheelSolarDay.getCurrentItem()+1;
         int tmpMonth = wheelSolarMonth.getCurrentItem();
         int tmpYear = wheelSolarYear.getCurrentItem()+1900;        
         
         // The result goes through static AppSettings fields with a pending flag rather than an
         // activity result.
         AppSettings.selectedDatePending = true;
         AppSettings.selectedDay = tmpDay;
         AppSettings.selectedMonth = tmpMonth;
         AppSettings.selectedYear = tmpYear;
         
         ChangeDateActivity.this.finish();
	}
	
	/**
	 * Closes without touching the AppSettings selection fields.
	 */
	public void doSkipChanging(View view){
		ChangeDateActivity.this.finish();
	}
	
	//     SOLAR CALENDAR     //
    private Button btnToDay=null;        
    private WheelView wheelSolarMonth, wheelSolarDay, wheelSolarYear;   
    //LUNAR CALENDAR
    private WheelView wheelLunarMonth, wheelLunarDay, wheelLunarYear;
    
    
    /**
     * Text wheel adapter that colours one row, highlightIndex; a negative current leaves row 0
     * highlighted. Labels are parsed as HTML so lunar day labels carrying font tags show coloured
     * stars.
     */
    private class HighlightTextAdapter extends ArrayWheelAdapter<String> {
    	int drawnIndex = 0;
    	int highlightIndex = 0;
    	
        public HighlightTextAdapter(Context context,String []items, int current, int size) { 
        	super(context, items);        	
            
            if (current >= 0) highlightIndex = current;
            setTextSize(size);
        }
        
        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
        	// Stored before super.getItem so configureTextView, which gets no index, compares the
        	// row being built during this call.
        	drawnIndex = index;
			return super.getItem(index, cachedView, parent);
        }
        
        @Override
        protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (drawnIndex == highlightIndex) {
				view.setTextColor(0xFF0000F0);
			}
			// Turns the markup the parent set into styled text, so star labels render as coloured
			// symbols.
			view.setText(Html.fromHtml((String)view.getText()));
        }
    }
    
    /**
     * Numeric counterpart of HighlightTextAdapter, used for year and solar day rows, without the
     * HTML step.
     */
    private class HighlightNumericAdapter extends NumericWheelAdapter {
    	int drawnIndex = 0;
    	int highlightIndex = 0;

		public HighlightNumericAdapter(Context context,int minValue, int maxValue, int current, int size) {
			super(context, minValue, maxValue);
			
			if (current >= 0) highlightIndex = current;
			setTextSize(size);
		}
		
		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			drawnIndex = index;
			return super.getItem(index, cachedView, parent);
		}
		
		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (drawnIndex == highlightIndex) {
				view.setTextColor(0xFF0000F0);
			}
		}
    }
    
    /**
     * Linear search for the code m * 100 + check, e.g. m 4 and check 1 look for 401; returns 0
     * when none matches so callers get row 0.
     */
    private int findLunarMonthIndex(int m, int check){
    	for (int i=0;i<allMonth.length;i++) {
			if (allMonth[i]==(m*100+check)){
				return i;
			}
		}
    	return 0;
    }
    
    /**
     * Rebuilds the lunar day wheel for the selected lunar month and year, taking the day from lDay
     * when positive, else from the day wheel, capped at the month's length. With update true it
     * moves the solar wheels to the matching solar date and calls updateSolarDays with update
     * false, which ends the chain.
     */
    void updateLunarDays(int mode, int lDay, boolean update){	
    	int cur_lunarMonth=wheelLunarMonth.getCurrentItem();
    	int cur_lunarYear=wheelLunarYear.getCurrentItem()+1900;
    	// Month codes are reloaded only when the lunar year changes, and the month index is
    	// clamped to the new list's length, on the wheel too.
    	if(lunarYear!=cur_lunarYear){    		
    		lunarYear=cur_lunarYear;
    		allMonth=LunarCalendar.getLunarMonthsOfYear(cur_lunarYear);    
    		lunarMonthNames=LunarCalendar.getMonthNames(allMonth, AppSettings.screenWidth);
    		if(cur_lunarMonth>=lunarMonthNames.length) cur_lunarMonth= lunarMonthNames.length-1;
    		HighlightTextAdapter adapterM = new HighlightTextAdapter(this, lunarMonthNames, ilMonth, textSize);        	
        	wheelLunarMonth.setViewAdapter( adapterM);        	
        	wheelLunarMonth.setCurrentItem(cur_lunarMonth);
    	}    	
    	// Also caps the row when the year did not change, so allMonth[cur_lunarMonth] stays in
    	// range.
    	if(cur_lunarMonth>=allMonth.length) cur_lunarMonth= allMonth.length-1;    	
    	// Splits the code back, e.g. 401 gives month 4 and check 1.
    	int code = allMonth[cur_lunarMonth];        
    	int currentLunarMonth = code/100;    
    	int check = code%10;
    	int current_lDay =wheelLunarDay.getCurrentItem()+1;
    	if (lDay > 0) current_lDay = lDay;
    	//I- Update inner lunar day list
    	lMonth = LunarCalendar.getDaysOfLunarMonth(currentLunarMonth, cur_lunarYear, check);
    	int dayCount = lMonth.length;    	
    	// A day past the month's end is pulled back, e.g. day 30 in a 29-day month becomes 29.
    	if(current_lDay>dayCount)
    		current_lDay=dayCount;    	
    	// Solar date {day, month, year} of the selected lunar day, month 1-based as used below.
    	int []value = LunarCalendar.lunarToSolar(current_lDay,currentLunarMonth,cur_lunarYear, check);    	
    	String[] dayLabels = new String[dayCount];    	
    	// Each label is the day number; the day is converted to solar and back to lunar, and
    	// getFortuneSign on its stem-branch entry and lunar month gives 1 or -1 for one of two
    	// star markers, any other value for a plain number.
    	for(int i=0;i<dayCount;i++){
    		dayLabels[i]=""+(i+1);
    		int []sol = LunarCalendar.lunarToSolar(i+1,currentLunarMonth,cur_lunarYear, check);
    		int []lun = LunarCalendar.solarToLunar(sol[0], sol[1], sol[2]);
    		String []flags = LunarCalendar.getDayStemBranch(sol[0], sol[1], sol[2]);
    		int compared = LunarCalendar.getFortuneSign(flags[1], lun[1]);    	
    		if (compared == 1){
    			dayLabels[i]="<font color=\"#a37300\">★</font>"+(i+1) + "<font color=\"#a37300\">★</font>";
    		}
    		else if (compared == -1) {
    			dayLabels[i]="<font color=\"#666666\">✫</font>"+(i+1) + "<font color=\"#666666\">✫</font>";
			}    		 
    	}
    	//II- Update day-list go with selected month
        HighlightTextAdapter lunarDaysListAdapter = new HighlightTextAdapter(this, dayLabels, ilDay - 1, textSize);
        wheelLunarDay.setViewAdapter(lunarDaysListAdapter);
        wheelLunarDay.setCurrentItem(current_lDay-1);         
               
        
        // Without a conversion result the solar wheels are left where they are.
        if (update) {
        	if(value!=null){  
                wheelSolarMonth.setCurrentItem(value[1]-1);
                wheelSolarYear.setCurrentItem(value[2]-1900);
                // update false so updateSolarDays does not call back into this method.
                updateSolarDays(3, value[0], false);       	
          	}
        }
        
    	
    }
    
    /**
     * Rebuilds the solar day wheel for the selected month and year, keeping sDay (or the day
     * wheel's value when sDay is 0 or less) capped at the month's length. With update true it
     * converts to lunar, reloads the lunar month list when the lunar year changes, selects the
     * lunar month and year, and rebuilds lunar days with update false.
     */
    void updateSolarDays(int calledFrom, int sDay, boolean update){    	
    	Calendar calendar = Calendar.getInstance();
    	int year = (wheelSolarYear.getCurrentItem() + 1900);
    	int month = wheelSolarMonth.getCurrentItem();
    	    	
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (sDay <= 0) sDay = wheelSolarDay.getCurrentItem() + 1;
        HighlightNumericAdapter dayAdapter = new HighlightNumericAdapter(this, 1, maxDays, slDay - 1, textSize);
        wheelSolarDay.setViewAdapter(dayAdapter);
        // E.g. sDay 31 in a 30-day month gives 30, so the wheel lands on row 29.
        int curDay = Math.min(maxDays, sDay);                
        wheelSolarDay.setCurrentItem(curDay - 1, true);
        
        if (update) {
        	int []cal_lDate=LunarCalendar.solarToLunar(curDay,month+1,year);
        	lDate=cal_lDate;
        	// Month codes are looked up by date, so the list matches the lunar year that contains
        	// this solar day.
        	if(lunarYear!=cal_lDate[2]){
        		lunarYear=cal_lDate[2];
	            allMonth=LunarCalendar.getLunarMonthsOfDate(curDay,month+1, year);
	            lunarMonthNames=LunarCalendar.getMonthNames(allMonth, AppSettings.screenWidth);
	            HighlightTextAdapter adapterM = new HighlightTextAdapter(this, lunarMonthNames, ilMonth, textSize);
	            wheelLunarMonth.setViewAdapter( adapterM);
        	}	        
	        int lunarMonthIndex=findLunarMonthIndex(lDate[1], lDate[3]);        
	        wheelLunarMonth.setCurrentItem(lunarMonthIndex);
	        wheelLunarYear.setCurrentItem(lDate[2]-1900);        
	        updateLunarDays(3, lDate[0], false);
		}
        
        // The controller date is pushed only after onCreate has made dateDetails and while no solar
        // wheel is scrolling, so it is not updated on every intermediate position.
        if (dateDetails != null && !solarScrolling) {
        	// Reads the wheels back so the controller receives the zero-based month, matching
        	// onCreate.
        	int cal_day = wheelSolarDay.getCurrentItem() + 1;
            int cal_month = wheelSolarMonth.getCurrentItem();
            int cal_year = wheelSolarYear.getCurrentItem() + 1900;        	
        	dateDetails.setDate(cal_day, cal_month, cal_year);
        	dateDetails.updateSafely(true);
        }        
        
       
    }
    
    private void loadAd(){
		// Shows an ad through AdLoader; onDestroy releases it with the static AdLoader.destroy.
		AdLoader adloader = new AdLoader(3);
		adloader.show(this);
	}
    
    public void onClickPlus(View view){
    	
    }
    
    public void onClickMinus(View view){
    	
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	AdLoader.destroy();
    }
    
    @Override
    public void onStart(){
    	super.onStart();
    	// Logged on every start, so returning to this screen counts again.
    	Analytics.logScreenView(this, "ChangeDate");
    }
    
    /**
     * Moves the solar wheels to today's month and year and to slDay, the day captured in onCreate,
     * then syncs the lunar wheels.
     */
    public void returnToday(View view){
    	Calendar cal = Calendar.getInstance();
    	int month = cal.get(Calendar.MONTH);
        wheelSolarMonth.setCurrentItem(month);    	
    	int year = cal.get(Calendar.YEAR);
    	wheelSolarYear.setCurrentItem(year - 1900);    	
    	wheelSolarDay.setCurrentItem(slDay - 1);    	
    	// -1 never equals a converted lunar year, so updateSolarDays always reloads the lunar
    	// month list here.
    	lunarYear = -1;
    	updateSolarDays(1, slDay, true);
    }
}
