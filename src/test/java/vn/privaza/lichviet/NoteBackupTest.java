/*
 * Exercises cloud upload and download of notes from NoteManagerActivity against TestServer, using
 * the NotesTest helpers to seed and read the "LichVN" preferences. Transfers answer
 * asynchronously, so results are awaited through TestServer.waitFor on the latest toast. In these
 * backup confirmations BUTTON_NEGATIVE starts the transfer and BUTTON_POSITIVE cancels it. The
 * tests cover a round trip, leaving the screen mid-request, and refusals, bad answers and a
 * missing network.
 */
package vn.privaza.lichviet;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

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

import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichvietlite.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static vn.privaza.lichviet.NotesTest.*;

@RunWith(RobolectricTestRunner.class)
public class NoteBackupTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The value is unused; reading it initialises TestServer before any request is made.
        TestServer.server.baseUrl();
        app.getSharedPreferences("LichVN", 0).edit().clear().commit();
        // Drops any note list left in AppSettings by an earlier test.
        AppSettings.noteList = null;
        ShadowToast.reset();
    }

    /**
     * The Intent date is 1 Jan 2025, with a 0-based month.
     */
    private NoteManagerActivity manager() {
        return Robolectric.buildActivity(NoteManagerActivity.class, managerIntent(app, 1, 0, 2025)).setup().get();
    }

    private static void awaitToast(String text) throws InterruptedException {
        // Comparing from the expected text makes a missing toast (null) just a false result while
        // polling.
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void uploadThenDownloadIntoEmptyStore() throws Exception {
        store(app, note(2, 9, 2025, 0, "Quốc khánh", 0, 1, "09:00", 0), note(15, 8, 2025, 1, "Trung thu", 2, 0, "08:00", 1));
        // Kept so the download can be checked not to change the device id.
        String device = LichUtils.getDeviceId(app);
        NoteManagerActivity manager = manager();
        manager.onClickCloudUpload(null);
        press(AlertDialog.BUTTON_NEGATIVE);
        awaitToast("Lưu ghi chú thành công!");

        // Removing only the note keys empties local notes but keeps other preferences, such as the
        // device id.
        app.getSharedPreferences("LichVN", 0).edit().remove("notedata").remove("LIST_ID_NOTE").commit();
        AppSettings.noteList = null;
        manager = manager();
        // With no notes the list holds just its two leading rows.
        assertEquals(2, rows(manager).length);
        // Clearing recorded dialogs makes the next check refer to this download only: with no
        // local notes it starts without an AlertDialog.
        ShadowDialog.reset();
        manager.onClickCloudDownload(null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        awaitToast("Tải ghi chú thành công!");
        assertEquals(device, LichUtils.getDeviceId(app));
        assertEquals("Quốc khánh\nDương lịch: 2/9/2025\nNhắc: trong ngày, thời gian 09:00", rows(manager)[2]);
        assertEquals("Trung thu", LichUtils.loadNotes(app).get(1).title);
    }

    @Test
    public void leavingBeforeTheAnswerKeepsItsWorkAndClosesTheDialog() throws Exception {
        store(app, note(2, 9, 2025, 0, "Quốc khánh", 0, 1, "09:00", 0));
        // Snapshot that the end of the loop must match.
        String data = LichUtils.getNoteData(app);
        for (boolean upload : new boolean[]{true, false}) {
            ActivityController<NoteManagerActivity> screen =
                    Robolectric.buildActivity(NoteManagerActivity.class, managerIntent(app, 1, 0, 2025)).setup();
            // Taken before the click, so the wait below sees this iteration's request.
            int requests = TestServer.server.requestCount();
            if (upload) screen.get().onClickCloudUpload(null);
            else screen.get().onClickCloudDownload(null);
            shadowOf(Looper.getMainLooper()).idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).runOneTask(); // the button's listener only, not the answer
            Dialog loading = ShadowDialog.getLatestDialog();
            // A loading dialog is up while the request is in flight.
            assertTrue(loading.isShowing());
            screen.pause().stop().destroy(); // before the server answers
            assertFalse(loading.isShowing());
            TestServer.waitFor(() -> TestServer.server.requestCount() > requests);
            Thread.sleep(300);
            TestServer.waitFor(() -> true); // the answer's callback runs without a screen
            // Local notes are removed after the upload, so the final equality shows that the
            // download, answered after its screen was destroyed, wrote the uploaded notes back.
            if (upload) app.getSharedPreferences("LichVN", 0).edit().remove("notedata").remove("LIST_ID_NOTE").commit();
        }
        assertEquals(data, LichUtils.getNoteData(app));
        // Neither answer shows a toast, as no screen is left to show it.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void refusalsAndBadAnswersKeepLocalNotes() throws Exception {
        NoteManagerActivity manager = manager();
        manager.onClickCloudUpload(null);
        // With no notes, the upload stops at once with a toast and no confirmation.
        assertEquals("Chưa có dữ liệu.", ShadowToast.getTextOfLatestToast());

        // nothing was uploaded for this device: the server's answer is not OK
        store(app, note(1, 5, 2025, 0, "Local", 0, 0, "08:00", 0));
        AppSettings.noteList = null;
        manager = manager();
        String before = LichUtils.getNoteData(app);
        ShadowToast.reset();
        manager.onClickCloudDownload(null);
        // The positive button cancels, so nothing is requested and no toast appears.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, ShadowToast.shownToastCount());
        manager.onClickCloudDownload(null);
        press(AlertDialog.BUTTON_NEGATIVE);
        awaitToast("Lỗi dữ liệu.");
        assertEquals(before, LichUtils.getNoteData(app));
        assertEquals("Local", rows(manager)[2].split("\n")[0]);

        // A null active network makes the confirmed upload show the no-internet message in a
        // dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager.onClickCloudUpload(null);
        press(AlertDialog.BUTTON_NEGATIVE);
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.strNoInternet), message.getText().toString());
    }
}
