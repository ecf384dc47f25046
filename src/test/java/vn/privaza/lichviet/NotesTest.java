/*
 * Tests the note list (NoteManagerActivity), the note editor (NoteEditorActivity) and LichUtils
 * storage under Robolectric, and shares static helpers with NoteBackupTest. Notes are seeded into
 * the "LichVN" preferences together with a "|"-joined id list. Rows are read from the list adapter
 * as strings, in which "^" marks a note falling on the Intent's date and notes start at index 2.
 * Editor wheels use 0-based items, with the year wheel counted from 2010.
 */
package vn.privaza.lichviet;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import kankan.wheel.widget.WheelView;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.core.LunarCalendar;
import vn.privaza.lichviet.model.NoteItem;
import vn.privaza.lichvietlite.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears stored notes and the cached AppSettings list so every test starts empty.
        app.getSharedPreferences("LichVN", 0).edit().clear().commit();
        AppSettings.noteList = null;
    }

    /**
     * A year of -1 lists a note without a year, as in "Âm lịch: 1/1".
     */
    static NoteItem note(int d, int m, int y, int type, String title, int repeat, int reminder, String time, int id) {
        NoteItem n = new NoteItem();
        n.day = d; n.month = m; n.year = y; n.eventType = type; n.title = title;
        n.repeatMode = repeat; n.reminderType = reminder; n.time = time; n.noteId = id;
        return n;
    }

    /** "day/month/year eventType title repeatMode reminderType time noteId" */
    static String str(NoteItem n) {
        // Lets a whole record be compared in one assertion.
        return n.day + "/" + n.month + "/" + n.year + " " + n.eventType + " " + n.title + " " + n.repeatMode + " " + n.reminderType + " " + n.time + " " + n.noteId;
    }

    static void store(Application app, NoteItem... notes) {
        ArrayList<NoteItem> list = new ArrayList<>();
        String ids = "";
        for (NoteItem n : notes) {
            list.add(n);
            // Notes with ids 0 and 1 give "0|1"; no notes give an empty list.
            ids += (ids.isEmpty() ? "" : "|") + n.noteId;
        }
        LichUtils.saveNoteList(app, list);
        LichUtils.setListIdNote(app, ids);
    }

    /** The Intent MainActivity.onClickNotes sends (month 0-based). */
    static Intent managerIntent(Application app, int d, int m0, int y) {
        // ActivityID 5 marks the list being opened from the main screen.
        return new Intent(app, NoteManagerActivity.class).putExtra("ActivityID", 5)
                .putExtra(DateFormats.dayPattern, d).putExtra(DateFormats.monthPattern, m0).putExtra(DateFormats.yearPattern, y);
    }

    static String[] rows(Activity manager) {
        ListView list = manager.findViewById(R.id.listDataIndex);
        // Adapter items are the row strings themselves. Rows 0 and 1 come before any note, and row
        // 1 is the "$" heading.
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) rows[i] = (String) list.getAdapter().getItem(i);
        return rows;
    }

    static void tap(Activity a, int position) {
        ListView list = a.findViewById(R.id.listDataIndex);
        // Passes a null view and uses the position as the id.
        list.performItemClick(null, position, position);
    }

    /** Presses a button of the latest androidx AlertDialog (its listener runs from the looper). */
    static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsStoredNotesAndOpensEditor() {
        store(app, note(15, 3, 2024, 0, "Sinh nhật", 0, 0, "08:00", 0),
                note(1, 1, -1, 1, "Giỗ", 0, 1, "07:30", 1));
        NoteManagerActivity manager = Robolectric.buildActivity(NoteManagerActivity.class, managerIntent(app, 15, 2, 2024)).setup().get();
        String[] rows = rows(manager);
        // Two notes give five rows: the two leading rows, the two notes and one more row.
        assertEquals(5, rows.length);
        assertEquals("$DANH SÁCH GHI CHÚ", rows[1]);
        // Marked with "^" because 15/3/2024 is the Intent's date (month 2 is 0-based March).
        // Reminder type 0 reads "Không nhắc."
        assertEquals("^Sinh nhật\nDương lịch: 15/3/2024\nKhông nhắc.", rows[2]);
        assertEquals("Giỗ\nÂm lịch: 1/1\nNhắc: trong ngày, thời gian 07:30", rows[3]);

        // The heading row opens nothing.
        tap(manager, 1);
        assertNull(shadowOf(manager).getNextStartedActivity());
        tap(manager, 3);
        Intent edit = shadowOf(manager).getNextStartedActivity();
        assertEquals(NoteEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("ActivityID", -1));
        // ContentID 1 here is both the tapped note's list index (row 3 - 2) and its noteId.
        assertEquals(1, edit.getIntExtra("ContentID", -1));
    }

    @Test
    public void addLunarNoteFromManagerIsStoredAndListed() {
        ActivityController<NoteManagerActivity> mc = Robolectric.buildActivity(NoteManagerActivity.class, managerIntent(app, 15, 2, 2024)).setup();
        NoteManagerActivity manager = mc.get();
        assertEquals(2, rows(manager).length);
        manager.onClickAdding(null);
        Intent add = shadowOf(manager).getNextStartedActivity();
        // ActivityID 0 opens the editor to add a note.
        assertEquals(0, add.getIntExtra("ActivityID", -1));

        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, add).setup().get();
        WheelView day = editor.findViewById(R.id.wheel_day), month = editor.findViewById(R.id.wheel_month);
        // The wheels start at the Intent's date: item 14 is day 15 and item 2 is March.
        assertEquals(14, day.getCurrentItem());
        assertEquals(2, month.getCurrentItem());
        ((EditText) editor.findViewById(R.id.etNoteContent)).setText("Rằm tháng Tám");
        ((Spinner) editor.findViewById(R.id.spNoteSolarLunar)).setSelection(1);
        ((Spinner) editor.findViewById(R.id.spNoteRepeat)).setSelection(2);
        // Runs the spinners' queued selection callbacks before the date wheels are set.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        day.setCurrentItem(14);
        month.setCurrentItem(7);
        ((WheelView) editor.findViewById(R.id.wheel_year)).setCurrentItem(2030 - 2010);
        editor.saveNote(null);
        assertTrue(editor.isFinishing());

        AppSettings.noteList = null;
        ArrayList<NoteItem> stored = LichUtils.loadNotes(app);
        assertEquals(1, stored.size());
        NoteItem n = stored.get(0);
        // Lunar type 1 with repeat 2; the unset reminder and time are stored as 0 and 08:00, and
        // the first id is 0.
        assertEquals("15/8/2030 1 Rằm tháng Tám 2 0 08:00 0", str(n));
        assertEquals("0", LichUtils.getNoteIdList(app));

        // Pausing and resuming the list screen shows the newly added note.
        mc.pause().resume();
        // No "^" mark, because lunar 15/8/2030 is not the shown date.
        assertEquals("Rằm tháng Tám\nÂm lịch: 15/8/2030\nKhông nhắc.", rows(manager)[2]);
    }

    @Test
    public void editLunarNoteTimeAndDateThenDiscardOnBack() {
        store(app, note(1, 1, 2024, 1, "Tết", 1, 1, "07:30", 0));
        NoteManagerActivity manager = Robolectric.buildActivity(NoteManagerActivity.class, managerIntent(app, 10, 1, 2024)).setup().get();
        // Marked because lunar 1/1/2024 is 10 Feb 2024, the Intent's date.
        assertTrue(rows(manager)[2].startsWith("^Tết"));
        tap(manager, 2);
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        EditText text = editor.findViewById(R.id.etNoteContent);
        Button time = editor.findViewById(R.id.btnSetTime);
        WheelView day = editor.findViewById(R.id.wheel_day), month = editor.findViewById(R.id.wheel_month);
        assertEquals("Tết", text.getText().toString());
        assertEquals("07:30", time.getText().toString());
        // Reminder type 1 shows the notification settings.
        assertEquals(android.view.View.VISIBLE, editor.findViewById(R.id.llNotificationSetting).getVisibility());
        assertEquals(0, month.getCurrentItem());
        // Item 14 is 2024 (2010 + 14), and month item 0 is the first month.
        assertEquals(14, ((WheelView) editor.findViewById(R.id.wheel_year)).getCurrentItem());

        // switch to the solar date of lunar 1/1/2024: 10/2/2024
        ((Spinner) editor.findViewById(R.id.spNoteSolarLunar)).setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After switching to solar, day item 9 is day 10 and month item 1 is February.
        assertEquals(9, day.getCurrentItem());
        assertEquals(1, month.getCurrentItem());
        time.performClick();
        Dialog timeDialog = ShadowDialog.getLatestDialog();
        ((WheelView) timeDialog.findViewById(R.id.wheel_hour)).setCurrentItem(9);
        ((WheelView) timeDialog.findViewById(R.id.wheel_minute)).setCurrentItem(5);
        timeDialog.findViewById(R.id.btnSet).performClick();
        // Hour 9 and minute 5 are zero-padded to "09:05".
        assertEquals("09:05", time.getText().toString());
        text.setText("Tết Nguyên Đán");
        editor.saveNote(null);
        assertEquals("Ghi chú đã được lưu!", ShadowToast.getTextOfLatestToast());
        NoteItem n = LichUtils.loadNotes(app).get(0);
        // The note is now solar (type 0) on 10/2/2024 and keeps its repeat, reminder and id.
        assertEquals("10/2/2024 0 Tết Nguyên Đán 1 1 09:05 0", str(n));

        text.setText("changed");
        editor.onBackPressed();
        // Back with unsaved text asks before leaving, so the editor stays open.
        assertFalse(editor.isFinishing());
        // The negative button leaves without saving, so the stored title is unchanged.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(editor.isFinishing());
        assertEquals("Tết Nguyên Đán", LichUtils.loadNotes(app).get(0).title);
    }

    @Test
    public void deleteAsksThenRemovesNoteAndItsId() {
        store(app, note(2, 9, 2024, 0, "A", 0, 0, "08:00", 0), note(3, 9, 2024, 0, "B", 0, 0, "08:00", 1));
        // Fills the cached list from storage before the editor opens note 0.
        AppSettings.noteList = LichUtils.loadNotes(app);
        Intent edit = new Intent(app, NoteEditorActivity.class).putExtra("ActivityID", 1).putExtra("ContentID", 0);
        NoteEditorActivity editor = Robolectric.buildActivity(NoteEditorActivity.class, edit).setup().get();
        editor.deleteNote(null);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, LichUtils.loadNotes(app).size());
        editor.deleteNote(null);
        // Here the positive button confirms the deletion.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
        ArrayList<NoteItem> left = LichUtils.loadNotes(app);
        assertEquals(1, left.size());
        assertEquals("B", left.get(0).title);
        // Removing id 0 from "0|1" leaves "|1", with the separator before 1 kept.
        assertEquals("|1", LichUtils.getNoteIdList(app));
    }

    @Test
    public void listMarksNotesByRepeatRule() {
        // The lunar date of 15 Mar 2024, for a lunar note that falls on the shown day.
        int[] lunar = LunarCalendar.solarToLunar(15, 3, 2024);
        store(app, note(15, 3, 2019, 0, "every year", 0, 0, "08:00", 0),
                note(15, 3, 2023, 0, "only 2023", 1, 0, "08:00", 1),
                note(15, 3, 2024, 0, "only 2024", 1, 0, "08:00", 2),
                note(15, 3, 2025, 0, "from 2025", 2, 0, "08:00", 3),
                note(15, 3, 2020, 0, "from 2020", 2, 0, "08:00", 4),
                note(16, 3, 2024, 0, "other day", 0, 0, "08:00", 5),
                note(lunar[0], lunar[1], lunar[2], 1, "lunar", 1, 0, "08:00", 6),
                note(15, 3, 2024, 1, "lunar 15/3", 0, 0, "08:00", 7));
        String[] rows = rows(Robolectric.buildActivity(NoteManagerActivity.class, managerIntent(app, 15, 2, 2024)).setup().get());
        String marked = "";
        // Collects each marked row's title, between "^" and the first newline.
        for (String r : rows) if (r.startsWith("^")) marked += r.substring(1, r.indexOf('\n')) + ";";
        // Repeat 0 matches every year (2019), 1 only its own year (2024 not 2023), and 2 from its
        // year on (2020 not 2025). A lunar note dated lunar 15/3 does not fall on solar 15 Mar.
        assertEquals("every year;only 2024;from 2020;lunar;", marked);
    }

    @Test
    public void parseRecordsAndNextNoteIdFillsSmallestGap() {
        // f separates fields and r separates records.
        String f = "\u203C", r = "\u2551";
        // Ids 0, 1 and 3 are already taken, so the gaps 2, 4 and 5 are filled in that order.
        LichUtils.setListIdNote(app, "0|1|3");
        ArrayList<NoteItem> notes = LichUtils.parseNotes(app,
                "1" + f + "2" + f + "2024" + f + "0" + f + "six" + f + "1" + r
                + "3" + f + "4" + f + "-1" + f + "1" + f + "eight" + f + "0" + f + "2" + f + "06:15" + r
                + "5" + f + "6" + f + "2030" + f + "0" + f + "nine" + f + "2" + f + "3" + f + "21:00" + f + "7" + r
                + "7" + f + "8" + f + "2030" + f + "0" + f + "no id" + f + "2" + f + "1" + f + "21:00" + f + "null" + r
                + "short" + f + "x" + r);
        // The six-field record gets defaults and a new id; a missing or "null" id also gets a new
        // one; the two-field record is dropped, leaving four notes.
        assertEquals(4, notes.size());
        NoteItem six = notes.get(0), eight = notes.get(1), nine = notes.get(2), noId = notes.get(3);
        assertEquals("1/2/2024 0 six 1 0 08:00 2", str(six));
        assertEquals("3/4/-1 1 eight 0 2 06:15 4", str(eight));
        assertEquals("5/6/2030 0 nine 2 3 21:00 7", str(nine));
        assertEquals(5, noId.noteId);
        // New ids 2, 4 and 5 are appended, but a parsed explicit id 7 is not.
        assertEquals("0|1|3|2|4|5", LichUtils.getNoteIdList(app));

        LichUtils.setListIdNote(app, "");
        // With an empty list the smallest free id is 0, and nextNoteId also records it.
        assertEquals(0, LichUtils.nextNoteId(app));
        assertEquals("0", LichUtils.getNoteIdList(app));
    }
}
