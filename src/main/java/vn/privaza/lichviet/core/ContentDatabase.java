/*
 * Reads handbook entries from an SQLite file that AssetDatabaseHelper provides from the app data
 * directory. init must run before either query, because getDatabase dereferences the static helper
 * that init sets. getEntriesByCategory closes both the database and the helper when done, while
 * getSummaryAndContent closes only the database.
 */
package vn.privaza.lichviet.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import vn.privaza.lichviet.config.LichUtils;
import vn.privaza.lichviet.database.AssetDatabaseHelper;
import vn.privaza.lichviet.model.EventDetail;

public class ContentDatabase {
    private static String dbFileName = "meovat/content.dat";
    private static String dbPath = null;
    private static AssetDatabaseHelper dbHelper;

    private static synchronized SQLiteDatabase getDatabase() {
        return dbHelper.openDatabase();
    }

    private static synchronized void closeHelper() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    public static List<EventDetail> getEntriesByCategory(int categoryId) {
        List<EventDetail> result = new ArrayList<EventDetail>();
        String query = "SELECT  * FROM HandbookTable WHERE cat_id=" + categoryId;
        SQLiteDatabase database = getDatabase();
        // Any exception while reading is swallowed, so the rows collected before it are returned,
        // possibly none.
        try {
            Cursor c = database.rawQuery(query, null);
            if (c.moveToFirst()) {
                do {
                    EventDetail detail = new EventDetail();
                    // Columns are read by position: 0 is the integer code, and 1 is parsed and
                    // discarded, so a non-numeric value there throws. 2 to 4 are name, url and
                    // description.
                    detail.code = Integer.parseInt(c.getString(0));
                    Integer.parseInt(c.getString(1));
                    detail.name = c.getString(2);
                    detail.url = c.getString(3);
                    detail.description = c.getString(4);
                    result.add(detail);
                } while (c.moveToNext());
            }
            c.close();
        } catch (Exception e) {
        }
        // Runs even after a read failure, closing the database and then the shared helper.
        try {
            database.close();
            ContentDatabase.closeHelper();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns [summary, content] for the row identified by the given id.
     */
    public static String[] getSummaryAndContent(int id) {
        String[] result = new String[2];
        SQLiteDatabase database = getDatabase();
        String[] columns = {"_id", "sub_category_sumary", "content"};
        String[] selectionArgs = {String.valueOf(id)};
        android.database.Cursor cursor = database.query(
                "HandbookTable", columns, "_id=?", selectionArgs, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        // Expects a row with this id; positions 1 and 2 refer to the columns array above, not to
        // the table layout.
        result[0] = cursor.getString(1);
        result[1] = cursor.getString(2);
        if (cursor != null) {
            cursor.close();
        }
        database.close();
        return result;
    }

    public static void init(Context context) {
        dbPath = LichUtils.getAppDataDir(context);
        if (dbHelper == null) {
            dbHelper = new AssetDatabaseHelper(context, dbPath, dbFileName);
        }
    }
}
