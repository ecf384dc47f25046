package vn.privaza.lichviet.model;

public class DayEvent {
    private int day = 0;
    private int month = 0;
    private String title = null;

    /**
     * isSolar and isPublicHoliday are accepted but not stored, so callers cannot read them back
     * from this object.
     */
    public DayEvent(int day, int month, boolean isSolar, boolean isPublicHoliday, String title) {
        this.day = day;
        this.month = month;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }
}
