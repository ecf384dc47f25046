package vn.privaza.lichviet.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SQLiteOpenHelper that copies a database from assets
 * on first access if it does not exist on the device.
 */
public class AssetDatabaseHelper extends SQLiteOpenHelper {

    private String dirPath;
    private String dbName;
    private String assetName;
    private SQLiteDatabase database;
    private final Context context;

    public AssetDatabaseHelper(Context context, String destPath, String dbName) {
        super(context, dbName, null, 1);
        this.context = context;
        // A trailing slash is added only to a non-empty path, so an empty path resolves dbName
        // against the working directory.
        destPath = destPath.trim();
        int len = destPath.length();
        this.assetName = dbName.trim();
        this.dirPath = destPath;
        if (len > 0) {
            if (this.dirPath.charAt(len - 1) != '/') {
                this.dirPath += "/";
            }
        }
        this.dbName = dbName;
        // Strips any leading folders so the device file uses only the last path segment, while the
        // asset is still opened by the full name.
        int pos = this.dbName.lastIndexOf('/');
        if (pos > 0) {
            this.dbName = dbName.substring(pos + 1);
        }

        try {
            // Failures here are only logged, but an IOException during the copy surfaces as an
            // Error, which this catch does not handle.
            ensureDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if the database exists on disk already
     * 
     * @return true if it exists, false if it doesn't
     */
    private boolean databaseExists() {
        boolean dbExists = true;

        try {
            // Opening read-only tests existence without creating an empty file at the target path.
            SQLiteDatabase tempdb = SQLiteDatabase.openDatabase(dirPath + dbName, null,
                    SQLiteDatabase.OPEN_READONLY);
            if (tempdb != null) {
                try {
                    tempdb.close();
                } catch (SQLiteException e) {
                }
            } else {
                dbExists = false;
            }
        } catch (SQLiteException e) {
            dbExists = false;
        }
        // Closes any database this helper already holds, so the copy that may follow does not
        // overwrite an open file.
        close();
        return dbExists;
    }

    /**
     * Copies the database from the assets folder to the location
     * specified in the constructor.
     * 
     * @throws IOException if reading the asset or writing the file fails
     */
    private void copyFromAssets() throws IOException {
        String outFileName = dirPath + dbName;
        // Both streams are closed whether the copy succeeds or throws.
        try (InputStream myInput = context.getAssets().open(assetName);
             OutputStream myOutput = new FileOutputStream(outFileName)) {
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream; a zero-length read would also stop the loop.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
        }
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

    /**
     * Will create the database if it does not exist.
     */
    public void ensureDatabase() {
        if (!databaseExists()) {
            try {
                // Lets SQLiteOpenHelper create the default file and its folders before the asset
                // copy overwrites it.
                getReadableDatabase();
            } catch (Exception e) {
                // Ignore exceptions
            }
            try {
                copyFromAssets();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Obtain a reference to the database.
     * 
     * @return SQLiteDatabase referring to the database
     */
    public SQLiteDatabase openDatabase() {
        // Each call opens a new read-only handle and replaces the previously held one without
        // closing it.
        database = SQLiteDatabase.openDatabase(dirPath + dbName, null, SQLiteDatabase.OPEN_READONLY);
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
