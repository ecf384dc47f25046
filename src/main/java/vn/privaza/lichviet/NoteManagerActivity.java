/*
 * Lists the user's saved notes, marks those that fall on the date passed in by the starting
 * Intent, and syncs the whole note set with a server. The list is built from the static cache
 * AppSettings.noteList, which is filled from storage when null and shared with other screens.
 * Download and upload requests run through AsyncHttpClient; their success callbacks post a result
 * code to messageHandler, which closes the progress dialog, shows a toast and rebuilds the list
 * after a download. onCreate must set context, listView and the handler before the first
 * loadNotes, and onResume rebuilds the list whenever the screen returns.
 */
package vn.privaza.lichviet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import vn.privaza.lichviet.calendar.NoteListAdapter;
import vn.privaza.lichviet.core.AppConfig;
import vn.privaza.lichviet.core.LunarCalendar;
import vn.privaza.lichviet.core.TextUtil;
import vn.privaza.lichviet.model.NoteItem;
import vn.privaza.lichviet.config.ApiConstants;
import vn.privaza.lichviet.config.AppSettings;
import vn.privaza.lichviet.config.DateFormats;
import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichvietlite.R;

public class NoteManagerActivity extends Activity {

    /**
     * Selected date from the Intent extras; month is zero-based, since it is compared and
     * converted as month + 1 (for example March gives 2).
     */
    private int day;
    private int month;
    private int year;

    /**
     * Application context, used for toasts and LichUtils calls so they do not hold this activity.
     */
    private Context context;
    private Handler messageHandler;
    private ListView listView;
    /**
     * Progress dialog for the current network request; null until the first request.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Row texts for the list: row 0 blank, row 1 a "$" header, then one row per note, then a
     * trailing blank row only when there are notes.
     */
    private String[] items = null;
    /**
     * Row of the last note that matches the selected date, or -1 when none matches; set by
     * loadNotes.
     */
    private int selectedDatePosition = -1;

    private NoteListAdapter adapter;

    /**
     * With no cached notes there is nothing to overwrite, so the download starts without asking.
     * Otherwise a dialog warns that server data will replace local notes.
     */
    private void confirmCloudDownload() {
        if (AppSettings.noteList == null || AppSettings.noteList.size() <= 0) {
            downloadNotes();
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Lời nhắn");
        dialog.setMessage("Bạn đang chọn chức năng tải dữ liệu ghi chú từ server.\n" +
                "Dữ liệu tải về sẽ ghi đè (thay thế) nội dung hiện có. \n" +
                "Bạn có chắc chắn tải không?");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Quay lại",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });

        // The confirm action is on the negative button and cancel is on the positive one.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Đồng ý",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        downloadNotes();
                    }
                });

        dialog.show();
    }

    /**
     * Upload is refused when the cache is null or empty, so an empty set is never sent to replace
     * the server copy.
     */
    private void confirmCloudUpload() {
        if (AppSettings.noteList == null || AppSettings.noteList.size() <= 0) {
            Toast.makeText(context, "Chưa có dữ liệu.", Toast.LENGTH_SHORT).show();
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Lời nhắn");
        dialog.setMessage("Bạn đang chọn chức năng lưu dữ liệu ghi chú lên server.\n" +
                "Dữ liệu mới sẽ ghi đè (thay thế) nội dung đang có trên server. \n" +
                "Bạn có chắc chắn lưu không?");
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Quay lại",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Đồng ý",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                        uploadNotes();
                    }
                });

        dialog.show();
    }

    /**
     * Null check is needed because onDestroy and the failure callbacks can run before any request
     * created a dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Sends a signed GET to the note service and, on an "OK" status with a non-empty list, saves
     * that list locally. The outcome reaches messageHandler as code 1 (saved) or 99 (error);
     * transport failures are handled in onFailure.
     */
    private void downloadNotes() {

        if (!LichUtils.isNetworkAvailable(context)) {
            showMessage(getString(R.string.strNoInternet));
            return;
        }

        AppConfig cfg = new AppConfig();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("\n   Downloading...   \n");
        progressDialog.show();

        // Checksum is the MD5 hex of client id + timestamp + client secret; the same timestamp is
        // also sent as a parameter.
        String requestTimestamp = LichUtils.currentTimeString();
        String message = cfg.getClientId() + requestTimestamp + cfg.getClientSecret();
        String checkSum = LichUtils.md5Hex(message);

        RequestParams params = new RequestParams();
        // Every parameter key and value, and the service URL, come from cfg.decode on ApiConstants
        // fields, so the request layout is set there.
        params.put(cfg.decode(ApiConstants.encodedActionKey), cfg.decode(ApiConstants.encodedDownloadAction));
        params.put(cfg.decode(ApiConstants.encodedDeviceIdKey), LichUtils.getDeviceId(context));
        params.put(cfg.decode(ApiConstants.encodedClientIdKey), cfg.getClientId());
        params.put(cfg.decode(ApiConstants.encodedTimestampKey), requestTimestamp);
        params.put(cfg.decode(ApiConstants.encodedChecksumKey), checkSum);
        params.put(cfg.decode(ApiConstants.encodedVersionKey), LichUtils.getVersionName(context));

        String serviceUrl = cfg.decode(ApiConstants.encodedServiceBase) + cfg.decode(ApiConstants.encodedServicePath);
        serviceUrl = LichUtils.adaptHttpsUrl(serviceUrl);

        AsyncHttpClient client = new AsyncHttpClient();

        client.get(serviceUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgress();
                Toast.makeText(context, "Lỗi dữ liệu.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                // what stays 0 only if no branch below assigns it; every branch does.
                Message msg = new Message();

                try {
                    JSONObject result = new JSONObject(response);

                    AppConfig cfg = new AppConfig();
                    // getString throws JSONException when the status key is missing, which the
                    // catch turns into code 99.
                    String status = result.getString(cfg.decode(ApiConstants.encodedStatusKey));

                    // Status is trimmed and upper-cased, so " ok " is accepted as success.
                    if (status != null && status.trim().toUpperCase().equals("OK")) {
                        String data = result.getString(cfg.decode(ApiConstants.encodedDataKey));
                        ArrayList<NoteItem> list = LichUtils.parseNotes(context, data);

                        // An empty or null parsed list counts as an error, so an empty server copy
                        // never replaces the local notes.
                        if (list != null && list.size() > 0) {
                            LichUtils.saveNoteList(context, list);
                            // Clearing the cache makes the next loadNotes reread the saved list
                            // from storage instead of showing the old one.
                            AppSettings.noteList = null;
                            msg.what = 1;
                        } else {
                            msg.what = 99;
                        }
                    } else {
                        msg.what = 99;
                    }

                } catch (JSONException e) {
                    msg.what = 99;
                    e.printStackTrace();
                }

                // Every branch, including JSONException, sets msg.what before this send. The
                // handler therefore always dismisses the progress dialog; after onDestroy there
                // is no handler, and the notes are already saved.
                if (messageHandler != null)
                    messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Created once; Handler() binds to the looper of the calling thread, which is the main thread
     * from onCreate, so the callbacks' results are handled where UI work is allowed.
     */
    private void initMessageHandler() {
        if (messageHandler == null) {
            messageHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {

                    // Runs first for every code, so the progress dialog closes on success and on
                    // error alike.
                    dismissProgress();

                    // Codes: 1 download saved, 2 upload accepted, 99 download error, 100 upload
                    // error; any other code is treated like a download success.
                    switch (msg.what) {
                        case 1:
                            loadNotes();
                            Toast.makeText(context, "Tải ghi chú thành công!", Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            Toast.makeText(context, "Lưu ghi chú thành công!", Toast.LENGTH_SHORT).show();
                            break;
                        case 99:
                        case 100:
                            Toast.makeText(context, "Lỗi dữ liệu.", Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            loadNotes();
                            Toast.makeText(context, "Tải ghi chú thành công!", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Single-button dialog, used here for the no-internet notice.
     */
    private void showMessage(String message) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Lời nhắn");
        dialog.setMessage(message);
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, " OK ",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialog.dismiss();
                    }
                });

        dialog.show();
    }

    /**
     * Builds the row texts and icon ids from AppSettings.noteList, marks rows whose note falls on
     * the selected date, installs a new adapter and click listener, and scrolls to the last marked
     * row.
     */
    @SuppressLint("NewApi")
    private void loadNotes() {

        if(AppSettings.noteList == null) {
            this.items = new String[2];
            AppSettings.noteList = LichUtils.loadNotes(getApplicationContext());
        }

        this.items = null;

        if(AppSettings.noteList.size() > 0) {
            // Example: 3 notes give length 6, with notes at rows 2 to 4 and the blank row at 5;
            // with no notes the length is 2.
            this.items = new String[AppSettings.noteList.size() + 2 + 1];
            this.items[this.items.length - 1 ] = "";
        } else {
            this.items = new String[AppSettings.noteList.size() + 2 ];
        }

        this.items[0] = "";
        this.items[1] = "$DANH SÁCH GHI CHÚ";

        // Rows 0 and 1 and the trailing blank row keep icon id 0.
        int[] imageIds = new int[this.items.length];

        this.selectedDatePosition = -1;

        //lich am - nam hien tai theo lich AM
        int[] amlich = LunarCalendar.solarToLunar(this.day, this.month + 1, this.year);
        int index = 0;

        for (NoteItem note : AppSettings.noteList) {
            this.items[index + 2] = TextUtil.normalizeLines(note.title);

            if (note.eventType == 0) {
                imageIds[index + 2] = R.drawable.lv_icon_note_solar;
                this.items[index + 2] += "\nDương lịch: ";
            } else {
                imageIds[index + 2] = R.drawable.lv_icon_note_lunar;
                this.items[index + 2] += "\nÂm lịch: ";
            }

            // Example: a solar note on day 5, month 3 with year 0 ends this line as "Dương lịch:
            // 5/3"; the year is added only when positive.
            this.items[index + 2] += (note.day + "/" + note.month);
            if (note.year > 0)
                this.items[index + 2] += ("/" + note.year);

            // reminderType values outside 0 to 3 add no reminder line.
            switch (note.reminderType) {
                case 0:
                    this.items[index + 2] += "\nKhông nhắc.";
                    break;
                case 1:
                    this.items[index + 2] += ("\nNhắc: trong ngày, thời gian " + note.time);
                    break;
                case 2:
                    this.items[index + 2] += ("\nNhắc: trước 1 ngày, thời gian " + note.time);
                    break;
                case 3:
                    this.items[index + 2] += ("\nNhắc: trước 2 ngày, thời gian " + note.time);
                    break;
            }

            // index now counts notes already written, so the row of the current note is index - 1
            // + 2 below.
            index++;

            // highlight the note that falls on the selected date
            if (note.eventType == 0) {//solar
                // repeatMode 1 matches only in the note's own year, repeatMode 2 matches from the
                // note's year onward, and any other mode matches every year. Example: selected 5
                // March 2024 (month 2) matches a mode 2 note on 5/3 with year 2020.
                if ((note.repeatMode == 1 ? note.year == this.year : !(note.repeatMode == 2 && this.year < note.year))
                        && note.day == this.day && note.month == this.month + 1) {

                    this.selectedDatePosition = index - 1 + 2;

                    // The "^" prefix marks the highlighted row. If several notes match, each gets
                    // the prefix, but selectedDatePosition keeps only the last one.
                    this.items[this.selectedDatePosition] = "^" + this.items[this.selectedDatePosition];
                }
            } else { //lunar
                // Same rule as the solar case, but checked against the lunar date of the selected
                // day.
                if ((note.repeatMode == 1 ? note.year == amlich[2] : !(note.repeatMode == 2 && amlich[2] < note.year))
                        && note.day == amlich[0] && note.month == amlich[1]) {

                    this.selectedDatePosition = index - 1 + 2;

                    this.items[this.selectedDatePosition] = "^" + this.items[this.selectedDatePosition];
                }
            }
        }

        this.adapter = new NoteListAdapter(items, this, imageIds);

        listView.setVisibility(View.VISIBLE);

        listView.setAdapter(adapter);

        // Positions here equal items indexes because the adapter is built from the same array.
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Skips the blank row 0, the header row 1 and any position past the array.
                if (position < 2 || position >= items.length) return;

                String data = items[position];

                // The blank trailing row and "#" or "$" rows are not notes; a "^" marked row still
                // opens.
                if (data.length() <= 0
                        || data.startsWith("#")
                        || data.startsWith("$")) return;

                Intent intent = new Intent(NoteManagerActivity.this, NoteEditorActivity.class);
                intent.putExtra("ActivityID", 1);
                // ContentID is the note's index in AppSettings.noteList, since note rows start at
                // 2.
                intent.putExtra("ContentID", position - 2);

                startActivity(intent);
            }
        });

        // A match always gives a row of 2 or more, so -1 means nothing to scroll to.
        if (selectedDatePosition > 0) {
            listView.smoothScrollToPosition(selectedDatePosition);
        }
    }

    /**
     * Sends the local note data from LichUtils.getNoteData as a signed POST under the same data
     * key the download reads. Only the response status is checked: code 2 on "OK", code 100 on any
     * other status or unreadable JSON.
     */
    private void uploadNotes() {

        if (!LichUtils.isNetworkAvailable(context)) {
            showMessage(getString(R.string.strNoInternet));
            return;
        }

        AppConfig cfg = new AppConfig();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("\n   Uploading...   \n");
        progressDialog.show();

        String requestTimestamp = LichUtils.currentTimeString();
        String message = cfg.getClientId() + requestTimestamp + cfg.getClientSecret();
        String checkSum = LichUtils.md5Hex(message);

        RequestParams params = new RequestParams();
        params.put(cfg.decode(ApiConstants.encodedActionKey), cfg.decode(ApiConstants.encodedUploadAction));
        params.put(cfg.decode(ApiConstants.encodedDeviceIdKey), LichUtils.getDeviceId(context));
        params.put(cfg.decode(ApiConstants.encodedClientIdKey), cfg.getClientId());
        params.put(cfg.decode(ApiConstants.encodedTimestampKey), requestTimestamp);
        params.put(cfg.decode(ApiConstants.encodedChecksumKey), checkSum);
        params.put(cfg.decode(ApiConstants.encodedVersionKey), LichUtils.getVersionName(context));

        String data = LichUtils.getNoteData(context);
        params.put(cfg.decode(ApiConstants.encodedDataKey), data);

        String serviceUrl = cfg.decode(ApiConstants.encodedServiceBase) + cfg.decode(ApiConstants.encodedServicePath);
        serviceUrl = LichUtils.adaptHttpsUrl(serviceUrl);

        AsyncHttpClient client = new AsyncHttpClient();

        client.post(serviceUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                dismissProgress();
                Toast.makeText(context, "Lỗi dữ liệu.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                Message msg = new Message();

                try {
                    JSONObject result = new JSONObject(response);
                    AppConfig cfg = new AppConfig();
                    String status = result.getString(cfg.decode(ApiConstants.encodedStatusKey));

                    if (status != null && status.trim().toUpperCase().equals("OK")) {
                        msg.what = 2;
                    } else {
                        msg.what = 100;
                    }
                } catch (JSONException e) {
                    msg.what = 100;
                    e.printStackTrace();
                }

                if (messageHandler != null)
                    messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * ActivityID 0 asks the editor for a new note; the selected date is passed on with the month
     * still zero-based.
     */
    public void onClickAdding(View v) {
        Intent intent = new Intent(this, NoteEditorActivity.class);
        intent.putExtra("ActivityID", 0);
        intent.putExtra(DateFormats.dayPattern, this.day);
        intent.putExtra(DateFormats.yearPattern, this.year);
        intent.putExtra(DateFormats.monthPattern, this.month);

        startActivity(intent);
    }

    /**
     * Takes a View argument, the signature used for onClick handlers declared in a layout.
     */
    public void onClickCloudDownload(View v) {
        confirmCloudDownload();
    }

    public void onClickCloudUpload(View v) {
        confirmCloudUpload();
    }

    /**
     * Missing date extras default to -1. The handler must exist before loadNotes, and listView
     * must be found before loadNotes sets its adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lv_screen_note_manager);

        day = this.getIntent().getIntExtra(DateFormats.dayPattern, -1);
        month = this.getIntent().getIntExtra(DateFormats.monthPattern, -1);
        year = this.getIntent().getIntExtra(DateFormats.yearPattern, -1);

        this.context = getApplicationContext();

        this.listView = findViewById(R.id.listDataIndex);

        this.initMessageHandler();

        this.loadNotes();
    }

    /**
     * Dropping the handler makes late success callbacks skip sendMessage; the progress dialog is
     * closed before its reference is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        items = null;

        messageHandler = null;
        dismissProgress();
        progressDialog = null;

        listView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the list each time the screen returns, so changes made in NoteEditorActivity show
     * up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.loadNotes();
    }

}
