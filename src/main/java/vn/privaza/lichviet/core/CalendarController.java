/*
 * Fills a day-detail screen for one Gregorian date. bindViews looks up the views and takes day,
 * month and year from the launching intent, falling back to today. setDate or shiftDays can then
 * move the date, and refresh or updateSafely redraws it. The redraw uses LunarCalendar and
 * LichUtils to derive the lunar date, stem-branch names, good hours, directions, solar term,
 * duty-day text, star text from assets and a zodiac-day badge. bindViews must run before setDate
 * or shiftDays, because calendar stays null until then.
 */
package vn.privaza.lichviet.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichvietlite.R;

public class CalendarController {
    private Activity activity;
    /**
     * month is zero-based as in Calendar, so every lunar lookup gets month + 1.
     */
    private int day, month, year;
    /**
     * Holds the last formatted date split on '-' as month, year, day, weekday, hour, minute,
     * second.
     */
    private String[] dateParts;
    private Calendar calendar = null;

    private TextView dayOfWeekView;
    private TextView lunarDateView;
    private TextView canChiDateView;
    private TextView hourView1, hourView2, hourView3, hourView4, hourView5, hourView6;
    private TextView joyDirectionView, wealthDirectionView, solarTermView, dutyDayView;
    private TextView starView;
    private TextView zodiacDayView;
    private LinearLayout zodiacLayout;
    private ImageView zodiacImageView1, zodiacImageView2;

    public CalendarController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Redraws every bound view for the stored date. boldLabel true adds the Vietnamese prefixes,
     * false shows bare values. It returns early when the layout lacks the lunar or stem-branch
     * view, and leaves any exception to updateSafely.
     */
    private void updateViews(boolean boldLabel) {
        if (lunarDateView == null || canChiDateView == null) {
            return;
        }

        // Only the date fields are set, so hour and minute stay as they were when bindViews
        // created the Calendar. The solar-term lookup below uses that hour and minute.
        calendar.set(year, month, day);

        // Indexes 0, 1, 2, 4 and 5 are read below as month, year, day, hour and minute. This
        // relies on no formatted field containing '-'.
        SimpleDateFormat format = new SimpleDateFormat("MM-yyyy-dd-E-HH-mm-ss", new Locale("vi", "VN"));
        dateParts = format.format(calendar.getTime()).split("-");

        // convert duong lich -> am lich
        int[] lunarDate = LunarCalendar.solarToLunar(day, month + 1, year);

        dayOfWeekView.setText(" " + LichUtils.getWeekdayOf(calendar)
                + ", " + day + "/" + (month + 1) + "/" + year);

        lunarDateView.setText(boldLabel
                ? "Âm lịch: " + lunarDate[0] + "  -  " + lunarDate[1] + "  -  " + lunarDate[2]
                : lunarDate[0] + "  -  " + lunarDate[1] + "  -  " + lunarDate[2]);

        // The day's stem-branch pair is reused below for the duty-day text and the zodiac badge.
        String[] dayCanChi = LunarCalendar.getDayStemBranch(day, month + 1, year);
        String[] monthCanChi = LunarCalendar.getMonthStemBranch(day, month + 1, year);
        String[] yearCanChi = LunarCalendar.getYearStemBranch(day, month + 1, year);

        canChiDateView.setText(boldLabel
                ? "Ngày " + dayCanChi[0] + " " + dayCanChi[1]
                + " - tháng " + monthCanChi[0] + " " + monthCanChi[1]
                + " - năm " + yearCanChi[0] + " " + yearCanChi[1]
                : dayCanChi[0] + " " + dayCanChi[1]
                + " - " + monthCanChi[0] + " " + monthCanChi[1]
                + " - " + yearCanChi[0] + " " + yearCanChi[1]);

        int hour = Integer.parseInt(dateParts[4]);
        int minute = Integer.parseInt(dateParts[5]);
        int dayNumber = Integer.parseInt(dateParts[2]);
        int yearNumber = Integer.parseInt(dateParts[1]);
        // MM is one-based, so monthNumber already matches the month + 1 passed to the calls above.
        int monthNumber = Integer.parseInt(dateParts[0]);

        String hourList = "";
        // Appends the range text of each of the 12 two-hour periods that isGoodHour accepts, each
        // followed by a comma. split drops the trailing empty piece.
        for (int i = 0; i < 12; i++) {
            if (LunarCalendar.isGoodHour(dayNumber, monthNumber, yearNumber, i)) {
                hourList += LunarCalendar.hourRanges[i] + ",";
            }
        }

        String[] hours = hourList.split(",");

        // Indexes 0 to 5 need at least six good hours. With fewer, ArrayIndexOutOfBoundsException
        // reaches updateSafely and the views after this point are left unchanged. Any good hours
        // beyond six are not shown.
        hourView1.setText(hours[0]);
        hourView2.setText(hours[1]);
        hourView3.setText(hours[2]);
        hourView4.setText(hours[3]);
        hourView5.setText(hours[4]);
        hourView6.setText(hours[5]);

        String joyText = LunarCalendar.getDirection(dayNumber, monthNumber, yearNumber);
        String wealthText = LunarCalendar.getWealthDirection(dayNumber, monthNumber, yearNumber);

        joyDirectionView.setText(joyText);
        wealthDirectionView.setText(wealthText);

        LunarCalendar lunarCalendar = new LunarCalendar();
        String solarTerm = lunarCalendar.getSolarTermName(dayNumber, monthNumber, yearNumber, hour, minute);
        solarTermView.setText(solarTerm);

        String[] dutyDayInfo = lunarCalendar.getDutyDayText(dayNumber, monthNumber, yearNumber, dayCanChi);

        // A null or empty result hides the duty-day section. Otherwise the two parts are rendered
        // as HTML with a blank line between them.
        if (dutyDayInfo == null || dutyDayInfo.length == 0) {
            RelativeLayout dutyLayout = activity.findViewById(R.id.rlTruc);
            if (dutyLayout != null) {
                dutyLayout.setVisibility(View.GONE);
            }
        } else {
            dutyDayView.setText(Html.fromHtml(dutyDayInfo[0] + "<br><br>" + dutyDayInfo[1]));
        }

        // The star text comes from an asset named after the day's place in the lunar day cycle,
        // under 28sao/, and is rendered as HTML.
        String starInfo = LichUtils.readAssetText(
                activity.getApplicationContext(),
                "28sao/" + LichUtils.getLunarDayCycle(day, month + 1, year) + ".html");

        starView.setBackgroundColor(Color.TRANSPARENT);
        starView.setText(Html.fromHtml(starInfo));

        int zodiacDayType = LunarCalendar.getFortuneSign(dayCanChi[1], lunarDate[1]);

        // The switch handles 1, -1 and 0. Any other value, or a missing badge layout, leaves the
        // badge as it was.
        if (zodiacLayout != null) {
            switch (zodiacDayType) {
                case 1:
                    zodiacLayout.setVisibility(View.VISIBLE);
                    zodiacDayView.setText("Ngày Hoàng Đạo");
                    zodiacDayView.setTextColor(Color.YELLOW);
                    zodiacImageView1.setImageResource(R.drawable.lv_star_yellow_border);
                    zodiacImageView2.setImageResource(R.drawable.lv_star_yellow_border);
                    break;
                case -1:
                    zodiacLayout.setVisibility(View.VISIBLE);
                    zodiacDayView.setText("Ngày Hắc Đạo");
                    zodiacDayView.setTextColor(0xFFD0D0D0);
                    zodiacImageView1.setImageResource(R.drawable.lv_star_dark_border);
                    zodiacImageView2.setImageResource(R.drawable.lv_star_dark_border);
                    break;
                case 0:
                    zodiacLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Calendar.add rolls over month and year, so shifting the last day of December by 1 gives day
     * 1 of January of the next year. It does not redraw, so call refresh afterwards.
     */
    public void shiftDays(int amount) {
        calendar.add(Calendar.DAY_OF_MONTH, amount);

        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
    }

    /**
     * Looks views up in the activity's current layout, so the content view must already be set;
     * ids missing from it give null fields. Intent extras under the DateFormats keys override
     * today's day, zero-based month and year.
     */
    public void bindViews() {
        dayOfWeekView = activity.findViewById(R.id.tvCurrDayOfWeek);
        lunarDateView = activity.findViewById(R.id.tvDateDetailNgayAL);
        canChiDateView = activity.findViewById(R.id.tvDateDetailCanChi);

        hourView1 = activity.findViewById(R.id.text001);
        hourView2 = activity.findViewById(R.id.text002);
        hourView3 = activity.findViewById(R.id.text003);
        hourView4 = activity.findViewById(R.id.text004);
        hourView5 = activity.findViewById(R.id.text005);
        hourView6 = activity.findViewById(R.id.text006);

        joyDirectionView = activity.findViewById(R.id.textxh1);
        wealthDirectionView = activity.findViewById(R.id.textxh2);

        solarTermView = activity.findViewById(R.id.tvTK_giohoangdao);
        dutyDayView = activity.findViewById(R.id.tvNgayTruc);
        starView = activity.findViewById(R.id.star);

        zodiacDayView = activity.findViewById(R.id.tvZodiacDay);
        zodiacLayout = activity.findViewById(R.id.llZodiacDay);
        zodiacImageView1 = activity.findViewById(R.id.imgZodiacDay1);
        zodiacImageView2 = activity.findViewById(R.id.imgZodiacDay2);

        calendar = Calendar.getInstance();

        day = activity.getIntent().getIntExtra(DateFormats.dayPattern, calendar.get(Calendar.DAY_OF_MONTH));
        month = activity.getIntent().getIntExtra(DateFormats.monthPattern, calendar.get(Calendar.MONTH));
        year = activity.getIntent().getIntExtra(DateFormats.yearPattern, calendar.get(Calendar.YEAR));
    }

    /**
     * Acts only when isBold is false; true leaves every typeface as it is. A null view throws, the
     * exception is caught, and the views after it keep their old typeface.
     */
    public void resetTypeface(boolean isBold) {
        if (!isBold) {
            try {
                hourView1.setTypeface(Typeface.DEFAULT);
                hourView2.setTypeface(Typeface.DEFAULT);
                hourView3.setTypeface(Typeface.DEFAULT);
                hourView4.setTypeface(Typeface.DEFAULT);
                hourView5.setTypeface(Typeface.DEFAULT);
                hourView6.setTypeface(Typeface.DEFAULT);

                joyDirectionView.setTypeface(Typeface.DEFAULT);
                wealthDirectionView.setTypeface(Typeface.DEFAULT);

                solarTermView.setTypeface(Typeface.DEFAULT);
                dutyDayView.setTypeface(Typeface.DEFAULT);
                starView.setTypeface(Typeface.DEFAULT);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Expects a zero-based month. It does not redraw, and updateViews sets the same fields again
     * from day, month and year.
     */
    public void setDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;

        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.MONTH, this.month);
        calendar.set(Calendar.YEAR, this.year);
    }

    /**
     * Redraws with bare values and no prefixes.
     */
    public void refresh() {
        updateSafely(false);
    }

    /**
     * Catches every Exception and Error from the redraw, such as a short good-hour list or a null
     * calendar. A failure therefore leaves the views partly updated.
     */
    public void updateSafely(boolean boldLabel) {
        try {
            updateViews(boldLabel);
        } catch (Exception | Error ignored) {
        }
    }
}
