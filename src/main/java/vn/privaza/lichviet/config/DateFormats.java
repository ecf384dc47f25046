package vn.privaza.lichviet.config;

/**
 * Keys of the selected date in Intent extras and fragment arguments (int values, month 0-based as
 * in Calendar.MONTH), and the prefix of the weather request's tokens.
 */
public class DateFormats {
    /**
     * The names borrow date-pattern letters but serve only as extra keys; changing one breaks
     * every sender and reader.
     */
    public static final String dayPattern = "dd";
    public static final String monthPattern = "MM";
    public static final String yearPattern = "yyyy";
    public static final String prefix = "lv";
}
