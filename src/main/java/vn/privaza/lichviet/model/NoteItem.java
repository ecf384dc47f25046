package vn.privaza.lichviet.model;

/**
 * One user note. LichUtils.saveNoteList writes the fields in this order and parseNotes reads them
 * back. month is 1-based; a year of 0 or less means the note has no year.
 */
public class NoteItem {
    public int day;
    public int month;
    /**
     * A note has a year only when year > 0; test with > 0, not != 0, because negative values also
     * mean no year.
     */
    public int year;
    /** 0 for a solar date, otherwise lunar. */
    public int eventType;
    public String title;
    /** 0 every year, 1 only in the given year, 2 every year from the given year on. */
    public int repeatMode;
    /** 0 means no reminder. */
    public int reminderType;
    /** Reminder time as "HH:mm". */
    public String time;
    public int noteId;
}
