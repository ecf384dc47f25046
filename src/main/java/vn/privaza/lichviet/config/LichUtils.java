/*
 * Static helpers for a calendar app, grouped around one SharedPreferences file named "LichVN", a
 * per-app data folder, and a few Android intents. Notes travel as a delimited string: saveNoteList
 * builds it, saveNoteData stores it under "notedata" and also writes an encoded copy to a file,
 * and loadNotes reads that key back through parseNotes. parseNotes may call nextNoteId, which both
 * picks and records a note id in "LIST_ID_NOTE", so parsing can change stored preferences.
 * getDeviceId keeps one identifier in two places, a preference and a file written by
 * saveEncryptedFile, and restores each from the other. cacheImageFromUrl downloads images into the
 * data folder under MD5-based names and reuses them on later calls.
 */
package vn.privaza.lichviet.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import vn.privaza.lichviet.core.AppConfig;
import vn.privaza.lichviet.core.LunarCalendar;
import vn.privaza.lichviet.core.TokenCodec;
import vn.privaza.lichviet.model.NoteItem;

/**
 * Every method is static and holds no state of its own; all preference helpers open the same
 * "LichVN" file, so keys written by one helper are read by the others.
 */
public class LichUtils {

    /**
     * Pairs with loadEncryptedId: both pass the same decoded ApiConstants.encodedBytesUpperI value
     * to TokenCodec, so a file written here is read back there only when the file name matches.
     */
    public static void saveEncryptedFile(Context ctx, String fileName, String content) {
        writeCacheFile(ctx, fileName, TokenCodec.encodeRequest(new AppConfig().decode(ApiConstants.encodedBytesUpperI), content));
    }

    /**
     * Returns whatever TokenCodec.extractPayload gives for the stored text; a missing file reaches
     * it as the empty string from readCacheFile.
     */
    public static String loadEncryptedId(Context ctx) {
        AppConfig config = new AppConfig();
        String stored = readCacheFile(ctx, config.decode(ApiConstants.encodedBytesD));
        return TokenCodec.extractPayload(config.decode(ApiConstants.encodedBytesUpperI), stored, "");
    }

    public static int getPrefInt(Context ctx, String key, int defValue) {
        SharedPreferences prefs = ctx.getSharedPreferences("LichVN", Context.MODE_PRIVATE);
        return prefs.getInt(key, defValue);
    }

    public static String getWeatherLocation(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("LichVN", Context.MODE_PRIVATE);
        // When no location has been saved yet, the default "Hà Nội, VN" is returned.
        return prefs.getString("weather_location_v2", "H\u00E0 N\u1ED9i, VN");
    }

    /**
     * Returns the empty string in each failure case (no such file, a directory, or any read
     * error), so callers cannot tell a missing file from an empty one.
     */
    public static String readCacheFile(Context ctx, String fileName) {
        String result = "";
        try {
            String dir = LichUtils.getAppDataDir(ctx);
            File file = new File(dir + "/" + fileName);
            if(!file.exists()) {
                return result;
            }

            if(!file.isFile()) {
                return result;
            }

            try (FileInputStream stream = new FileInputStream(file)) {
                byte[] bytes = new byte[stream.available()];
                stream.read(bytes);
                // Bytes become text with the platform default charset, the same one writeCacheFile
                // uses through getBytes().
                return new String(bytes);
            }
            catch(Exception e) {
                e.printStackTrace();
                return result;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    /**
     * Delegates with "" as the default, so a missing key and a stored empty string look the same.
     */
    public static String getPrefString(Context ctx, String key) {
        return LichUtils.getPrefStringOrDefault(ctx, key, "");
    }

    public static String getPrefStringOrDefault(Context ctx, String key, String defValue) {
        SharedPreferences prefs = ctx.getSharedPreferences("LichVN", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static void openPlayStore(Activity act, String packageName) {
        Uri marketUri = Uri.parse("market://details?id=" + packageName);
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            act.startActivity(marketIntent);
        }
        catch(Exception e) {
            // no market app: fall back to the web store page
            try {
                Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
                act.startActivity(new Intent(Intent.ACTION_VIEW, webUri));
            }
            catch(Exception e2) {
                // Reached only when neither intent could be started; the user sees a short toast
                // and nothing is thrown.
                Toast.makeText(act.getApplicationContext(), "Không mở được Play Store!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Any failure, including an unparsable URL or no activity for the intent, ends in a toast
     * instead of an exception.
     */
    public static void openLink(Activity act, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            act.startActivity(intent);
        }
        catch(Exception e) {
            Toast.makeText(act.getApplicationContext(), "Không mở được link.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the whole asset as UTF-8 text and returns null if it cannot be opened or read.
     */
    public static String readAssetText(Context ctx, String assetPath) {
        Resources resources = ctx.getResources();
        AssetManager assets = resources.getAssets();
        try (InputStream stream = assets.open(assetPath)) {
            byte[] bytes = new byte[stream.available()];
            stream.read(bytes);
            return new String(bytes, "UTF-8");
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Scales both sides by targetWidth / width, so the aspect ratio is kept; for example a
     * 1000x500 bitmap with target width 720 gives scale 0.72 and a 720x360 result.
     */
    private static Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = ((float)targetWidth) / ((float)width);
        float scaledWidth = ((float)width) * scale;
        float scaledHeight = scale * (((float)height));
        return Bitmap.createScaledBitmap(bitmap, ((int)scaledWidth), ((int)scaledHeight), true);
    }

    /**
     * Each note becomes day‼month‼year‼eventType‼title‼repeatMode‼reminderType‼time‼noteId
     * followed by ║, which is the nine-field layout parseNotes reads back in full.
     */
    public static void saveNoteList(Context ctx, ArrayList<NoteItem> items) {
        StringBuilder sb = new StringBuilder();
        String separator = "\u2551"; // ║
        String divider = "\u203C"; // !!
        
        for (NoteItem item : items) {
            sb.append(item.day).append(divider);
            sb.append(item.month).append(divider);
            sb.append(item.year).append(divider);
            sb.append(item.eventType).append(divider);
            sb.append(item.title).append(divider);
            sb.append(item.repeatMode).append(divider);
            sb.append(item.reminderType).append(divider);
            sb.append(item.time).append(divider);
            sb.append(item.noteId).append(separator);
        }
        // Even an empty list is saved, as the empty string, which makes loadNotes return an empty
        // list.
        saveNoteData(ctx, sb.toString());
    }

    /**
     * Each setter uses commit(), which writes synchronously before returning, so a following read
     * sees the new value.
     */
    public static void setPrefBoolean(Context ctx, String key, boolean value) {
        SharedPreferences prefs = ctx.getSharedPreferences("LichVN", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void setPrefInt(Context ctx, String key, int value) {
        SharedPreferences prefs = ctx.getSharedPreferences("LichVN", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void setWeatherLocation(Context ctx, String location) {
        SharedPreferences prefs = ctx.getSharedPreferences("LichVN", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("weather_location_v2", location);
        editor.commit();
    }

    /**
     * Creates the file if needed and then overwrites its whole content; errors are only logged and
     * the caller gets no signal.
     */
    public static void writeCacheFile(Context ctx, String fileName, String content) {
        try {
            String dir = LichUtils.getAppDataDir(ctx);
            File file = new File(dir + "/" + fileName);
            try {
                file.createNewFile();
                try (FileOutputStream stream = new FileOutputStream(file)) {
                    stream.write(content.getBytes());
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPrefString(Context ctx, String key, String value) {
        SharedPreferences prefs = ctx.getSharedPreferences("LichVN", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Stored under "USER_ID", the key getUserId reads.
     */
    public static void setUserId(Context ctx, String userId) {
        LichUtils.setPrefString(ctx, "USER_ID", userId);
    }

    /**
     * Replaces the whole "|"-separated id list that nextNoteId reads and extends.
     */
    public static void setListIdNote(Context ctx, String id) {
        SharedPreferences prefs = ctx.getSharedPreferences("LichVN", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("LIST_ID_NOTE", id);
        editor.commit();
    }

    /**
     * The plain string goes to the "notedata" preference that getNoteData reads, and an encoded
     * copy goes to a file.
     */
    private static void saveNoteData(Context ctx, String data) {
        SharedPreferences prefs = ctx.getSharedPreferences("LichVN", Context.MODE_PRIVATE);
        Editor editor = prefs.edit();
        editor.putString("notedata", data);
        editor.commit();
        // The name carries the current time in milliseconds, so every save writes a new file
        // instead of replacing the last one.
        String fileName = "note" + System.currentTimeMillis();
        String encoded = LichUtils.encodeNoteData(data);
        LichUtils.writeCacheFile(ctx, fileName, encoded);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to cache/sharing/lichvnlite.jpg, replacing any
     * earlier file, and shares it through a chooser.
     */
    private static void shareBitmap(Activity act, Bitmap bmp) {
        try {
            File sharingDir = new File(act.getCacheDir(), "sharing");
            sharingDir.mkdirs();
            File imageFile = new File(sharingDir + "/" + "lichvnlite.jpg");
            try (FileOutputStream stream = new FileOutputStream(imageFile)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            }
        }
        catch(Exception e) {
            // A failed write is only logged; the share below is still attempted with whatever file
            // is at that path.
            e.printStackTrace();
        }

        File sharingDir = new File(act.getCacheDir(), "sharing");
        File file = new File(sharingDir, "lichvnlite.jpg");
        // FileProvider resolves this authority only if a provider with the same name, package plus
        // ".fileprovider", is declared and covers the cache "sharing" folder.
        String providerAuth = act.getPackageName() + ".fileprovider";
        Uri data = FileProvider.getUriForFile(act, providerAuth, file);
        if (data != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the content URI without its own storage
            // access.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(data, act.getContentResolver().getType(data));
            shareIntent.putExtra(Intent.EXTRA_STREAM, data);
            shareIntent.setType("image/jpeg");
            act.startActivity(Intent.createChooser(shareIntent, "Chia sẻ qua"));
        }
    }

    /**
     * Captures the view's drawing cache, shows a centered toast, then hands the bitmap to
     * shareBitmap.
     */
    public static void takeScreenshot(Activity act, View view) {
        view.getRootView();
    	view.setDrawingCacheEnabled(true);
    	view.buildDrawingCache(true);
    	Bitmap screenshot = view.getDrawingCache();
    	Toast toastShot = Toast.makeText(act, "Đã chụp ảnh màn hình để chia sẻ.", Toast.LENGTH_SHORT);
    	toastShot.setGravity(Gravity.CENTER, 0, 0);
    	toastShot.show();
    	shareBitmap(act, screenshot);
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's UTF-8 bytes, or the empty string
     * if hashing fails; any text is accepted despite the parameter name.
     */
    public static String md5Hex(String base64) {
        String result = new String();
        try {
            byte[] bytes = base64.getBytes("UTF-8");
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuffer buffer = new StringBuffer();

            for (int i = 0; i < digest.length; ++i) {
                // Adding 256 forces three hex digits and substring(1) drops the first, keeping a
                // leading zero: byte 0x0A gives 10 + 256 = 266, "10a", then "0a".
                buffer.append(Integer.toString((digest[i] & 255) + 256, 16).substring(1));
            }

            result = buffer.toString();
        }
        catch(Exception e) {
        }

        return result;
    }

    /**
     * Same as cacheImageFromUrl with no scaling.
     */
    public static String getCachedImagePath(Context ctx, String url) {
        return LichUtils.cacheImageFromUrl(ctx, url, false);
    }

    /**
     * Returns the local path of a cached copy of the image, downloading it when no usable copy
     * exists; returns null for a null or blank URL and on any failure.
     */
    public static String cacheImageFromUrl(Context ctx, String url, boolean shouldScale) {
        String path = null;
        if (url != null) {
            if(url.trim().length() <= 0) {
                return null;
            }

            try {
                String dir = LichUtils.getAppDataDir(ctx);
                int slashIndex = url.lastIndexOf('/');
                if(slashIndex < 0) {
                    slashIndex = 0;
                }

                // The name is everything after the last slash, or the whole URL when there is
                // none, since the index then becomes 0 and substring starts at 1.
                String name = url.substring(slashIndex + 1);
                // With no dot, lastIndexOf gives -1 and the extension becomes the whole URL.
                String extension = url.substring(url.lastIndexOf('.') + 1);
                // cached images are stored under the MD5 of their file name
                File file = new File(dir + "/" + LichUtils.md5Hex(name) + ".pim");
                // Only URLs ending in the same file name share a cache entry; a file of 100 bytes
                // or less is treated as unusable and downloaded again.
                if(file.exists() && (file.isFile()) && file.length() > 100) {
                    return file.getAbsolutePath();
                }

                try (InputStream input = new URL(url).openConnection().getInputStream()) {
                    Bitmap downloaded = BitmapFactory.decodeStream(input);
                    // Scaling uses the stored screen size only when the caller asks for it;
                    // otherwise the decoded bitmap is saved at full size.
                    Bitmap bitmap = shouldScale ? LichUtils.scaleBitmap(downloaded, AppSettings.screenWidth, AppSettings.screenHeight) : downloaded;
                    file.createNewFile();

                    try (FileOutputStream stream = new FileOutputStream(file)) {
                        String lowerExtension = extension.toLowerCase();
                        // JPEG is chosen when the lowercased extension contains "jpg" or "jim",
                        // and PNG otherwise; for example "photo.JPG" gives JPEG and "icon.webp"
                        // gives PNG.
                        Bitmap.CompressFormat format = !lowerExtension.contains("jpg") && !lowerExtension.contains("jim")
                                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
                        if(bitmap.compress(format, 100, stream)) {
                            path = file.getAbsolutePath();
                        }
                        else {
                            // A bitmap that fails to compress leaves no partial file, so the next
                            // call downloads again.
                            file.delete();
                        }
                    }
                }
                catch(Exception e) {
                    e.printStackTrace();
                    // Data that is not an image (a null bitmap) fails here too, and its empty file
                    // is removed the same way.
                    file.delete();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        return path;
    }

    /**
     * True only when there is an active network that reports both connected and available; no
     * active network gives false.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if(info == null) {
            return false;
        }

        if(!info.isConnected()) {
            return false;
        }

        if(!info.isAvailable()) {
            return false;
        }

        return true;
    }

    public static String adaptHttpsUrl(String url) {
        // The scheme is kept on every API level, so an https link is never sent as cleartext.
        return url;
    }

    /**
     * Puts the display settings held in memory back to their defaults; stored preferences are not
     * touched.
     */
    public static void initDefaults() {
        // These values match the initial values declared in AppSettings.
        AppSettings.filterRed = 255;
        AppSettings.filterGreen = 255;
        AppSettings.filterBlue = 255;
        AppSettings.filterYellow = 0;
        AppSettings.showNoteInMain = "true";
        AppSettings.showZodiacInMain = "true";
        AppSettings.showVoteInQuit = "true";
        AppSettings.solarDaySize = "big";
    }

    /**
     * Integer division of one array length by the difference of two others, so any fraction is
     * dropped.
     */
    public static int computeKeyRatio() {
        return ApiConstants.encodedBytesA.length / (ApiConstants.encodedBytesUpperJ.length - ApiConstants.encodedBytesUpperH.length);
    }

    /**
     * Returns the smallest non-negative id not already in the stored "|"-separated list, then
     * appends it to that list so the next call skips it.
     */
    public static int nextNoteId(Context ctx) {
        String idList = LichUtils.getNoteIdList(ctx);
        String separator = "|";
        // An empty stored list splits into one empty string, which is why the loop below also
        // checks the list's length.
        String[] ids = idList.split("\\|");
        int id = 0;
        // smallest id not yet in the stored list
        if(ids.length > 0 && idList.length() > 0) {
            // Example: stored "0|1|3" tests 0 and 1 as taken, stops at 2, stores "0|1|3|2" and
            // returns 2; entries that are empty or not numbers are ignored.
            while(true) {
                boolean found = false;
                for(int index = 0; index < ids.length; index++) {
                    try {
                        if(ids[index].length() > 0 && id == Integer.parseInt(ids[index])) {
                            found = true;
                            break;
                        }
                    }
                    catch(Exception e) {
                    }
                }

                if(!found) {
                    break;
                }

                ++id;
            }
        }

        StringBuilder builder = new StringBuilder();
        if(idList.length() > 0) {
            builder.append(LichUtils.getNoteIdList(ctx));
        }
        else {
            // With no earlier list, the id is stored alone, for example "0", with no leading
            // separator.
            separator = "";
        }

        LichUtils.setListIdNote(ctx, builder.append(separator).append(id).toString());
        return id;
    }

    @SuppressLint(value={"NewApi"})
    public static String encodeNoteData(String data) {
        if(data != null && data.length() > 0) {
            String res = null;
            try {
                byte[] bytes = data.getBytes("UTF-8");
                // Base64.DEFAULT wraps long output with line breaks, so the result can span
                // several lines.
                res = LichUtils.randomToken(25) + Base64.encodeToString(bytes, Base64.DEFAULT);
            }
            catch(Exception e) {
            }

            return res;
        }

        return "";
    }

    /**
     * Builds a string of the given length from random picks in the alphabet below; the bound
     * passed to nextInt is always positive.
     */
    private static String randomToken(int length) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i < length; i++) {
            int value = random.nextInt(i * 7 + 999999999);
            String alphabet = "ABCDEFGHIJKLMNOPQRSTUVXYZabcdefghijklmnopqrstuvwxyz0123456789";
            // The remainder keeps the index between 0 and 60.
            char ch = alphabet.charAt(Math.abs(value) % 61);
            builder.append(ch);
        }

        return builder.toString();
    }

    /**
     * Reads "notedata", which may be null when nothing was saved, and parseNotes turns null into
     * an empty list.
     */
    public static ArrayList<NoteItem> loadNotes(Context ctx) {
        return LichUtils.parseNotes(ctx, LichUtils.getNoteData(ctx));
    }

    /**
     * Splitting on ║ drops the trailing empty record left by saveNoteList; records with fewer than
     * six fields are skipped.
     */
    public static ArrayList<NoteItem> parseNotes(Context ctx, String data) {
        ArrayList<NoteItem> notes = new ArrayList<>();
        if(data != null && data.length() > 0) {
            String[] records = data.split("\u2551");
            for (String record : records) {
                String[] fields = record.split("\u203C");
                if(fields.length >= 6) {
                    NoteItem item = new NoteItem();
                    // Only the id parse below is guarded, so a non-numeric value in any of the
                    // first six numeric fields throws out of this method.
                    item.day = Integer.parseInt(fields[0]);
                    item.month = Integer.parseInt(fields[1]);
                    item.year = Integer.parseInt(fields[2]);
                    item.eventType = Integer.parseInt(fields[3]);
                    item.title = fields[4];
                    item.repeatMode = Integer.parseInt(fields[5]);
                    if(fields.length >= 8) {
                        item.reminderType = Integer.parseInt(fields[6]);
                        item.time = fields[7];
                        try {
                            // A ninth field containing any digit is parsed as the id; a missing,
                            // empty or digit-free field, or one that fails to parse, gets a fresh
                            // id from nextNoteId.
                            item.noteId = fields.length >= 9 && fields[8].length() > 0 && (fields[8].contains("0")
                                    || fields[8].contains("1") || fields[8].contains("2") || fields[8].contains("3")
                                    || fields[8].contains("4") || fields[8].contains("5") || fields[8].contains("6")
                                    || fields[8].contains("7") || fields[8].contains("8") || fields[8].contains("9"))
                                    ? Integer.parseInt(fields[8]) : LichUtils.nextNoteId(ctx);
                        }
                        catch(Exception e) {
                            item.noteId = LichUtils.nextNoteId(ctx);
                        }
                    }
                    else {
                        // Six- or seven-field records get reminder type 0, time "08:00" and a new
                        // id; each new id is also written to "LIST_ID_NOTE".
                        item.reminderType = 0;
                        item.time = "08:00";
                        item.noteId = LichUtils.nextNoteId(ctx);
                    }
                    notes.add(item);
                }
            }
        }

        return notes;
    }

    /**
     * On Android P and later the long version code is narrowed to int; older releases read the
     * versionCode field; any error returns 0.
     */
    public static int getVersionCode(Context ctx) {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return ((int)ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).getLongVersionCode());
            }

            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        }
        catch(Exception e) {
            return 0;
        }
    }

    /**
     * Returns null if the package info cannot be read.
     */
    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        }
        catch(Exception e) {
        }

        return null;
    }

    /**
     * All cache files, note copies and downloaded images live in this folder.
     */
    public static String getAppDataDir(Context ctx) {
        return LichUtils.getStorageDir(ctx, "lichvietlite");
    }

    /**
     * Prefers a subfolder of the app's external files directory and creates it if missing; if that
     * yields no path, the app's internal cache directory is used instead.
     */
    private static String getStorageDir(Context ctx, String dirName) {
        String res = "";
        File externalDir = ctx.getExternalFilesDir(null);
        File dir = new File(externalDir, dirName);

        try {
            if(!dir.exists()) {
                dir.mkdirs();
            }

            if(dir.exists()) {
                res = dir.getPath();
            }
        }
        catch(Exception e) {
        }

        if(res.length() == 0) {
            File cacheDir = ctx.getCacheDir();
            cacheDir.mkdirs();
            res = cacheDir.getPath();
        }

        return res;
    }

    // position (1..28) in a 28-day cycle counted from 1 Jan 1995
    public static int getLunarDayCycle(int day, int month, int year) {
        // Both dates become Julian day numbers, so the difference is a plain count of days.
        int baseDay = LunarCalendar.getJulianDay(1, 1, 1995);
        int targetDay = LunarCalendar.getJulianDay(day, month, year);
        int cycle;
        if(baseDay > targetDay) {
            int diff = baseDay - targetDay;
            // For a date before the base, the remainder is subtracted: five days before gives 10 -
            // 5 + 28 = 33, and 33 % 28 + 1 = 6.
            cycle = 10 - (diff - diff / 28 * 28) + 28;
        }
        else {
            int diff = targetDay - baseDay;
            // diff - diff / 28 * 28 is diff modulo 28; the base date itself gives 10, so it lands
            // on 11, and twenty days later gives 30 % 28 + 1 = 3.
            cycle = diff - diff / 28 * 28 + 10;
        }

        return cycle % 28 + 1;
    }

    /**
     * Looks first in the file read by loadEncryptedId and returns that value as is; only when it
     * is empty does it fall back to the preference and write the result to both stores.
     */
    public static String getDeviceId(Context ctx) {
        String deviceId = LichUtils.loadEncryptedId(ctx);
        if(deviceId == null || deviceId.length() == 0) {
            AppConfig config = new AppConfig();
            deviceId = LichUtils.getPrefStringOrDefault(ctx, config.decode(ApiConstants.encodedBytesUpperH), "");
            // A blank value, one starting with "000", or "unknown" is replaced by a new id such as
            // "AND_" plus the current millisecond count plus a random number from 0 to 99999.
            if(deviceId == null || deviceId.trim().length() == 0 || deviceId.startsWith("000") || deviceId.equalsIgnoreCase("unknown")) {
                int suffix = new Random().nextInt(100000);
                String generated = LichUtils.currentTimeString() + suffix;
                deviceId = "AND_" + generated;
            }

            LichUtils.setPrefString(ctx, config.decode(ApiConstants.encodedBytesUpperH), deviceId);
            LichUtils.saveEncryptedFile(ctx, config.decode(ApiConstants.encodedBytesD), deviceId);
        }

        return deviceId;
    }

    public static String getNoteIdList(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("LichVN", Context.MODE_PRIVATE);
        return prefs.getString("LIST_ID_NOTE", "");
    }

    public static String getNoteData(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("LichVN", Context.MODE_PRIVATE);
        // Unlike getNoteIdList, the default here is null, not "".
        return prefs.getString("notedata", null);
    }

    /**
     * The current time in milliseconds as decimal text; getDeviceId uses it in generated ids.
     */
    public static String currentTimeString() {
        return String.valueOf(Calendar.getInstance().getTimeInMillis());
    }

    public static int getScreenHeight(Activity act) {
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getScreenWidth(Activity act) {
        DisplayMetrics metrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static String getUserId(Context ctx) {
        return LichUtils.getPrefStringOrDefault(ctx, "USER_ID", "");
    }

    /**
     * Index 0 is "Chủ Nhật" and 6 is "Thứ Bảy"; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getWeekdayName(int index) {
        return new String[]{"Ch\u1ee7 Nh\u1eadt", "Th\u1ee9 Hai", "Th\u1ee9 Ba", "Th\u1ee9 T\u01b0",
                "Th\u1ee9 N\u0103m", "Th\u1ee9 S\u00e1u", "Th\u1ee9 B\u1ea3y"}[index];
    }

    public static String getWeekdayOf(Calendar date) {
        // Calendar numbers days from SUNDAY = 1, so subtracting one matches the array above: a
        // Monday gives 2 - 1 = 1, "Thứ Hai".
        return LichUtils.getWeekdayName(date.get(Calendar.DAY_OF_WEEK) - 1);
    }

    /**
     * True for 1 January, or when the LunarCalendar result has 1 at index 1 and 1, 2 or 3 at index
     * 0.
     */
    public static boolean isSpecialDay(Calendar date) {
        if(date.get(Calendar.DAY_OF_MONTH) == 1 && (date.get(Calendar.MONTH) == Calendar.JANUARY)) {
            return true;
        }

        // Calendar months start at 0, so one is added before the conversion.
        int[] lunar = LunarCalendar.solarToLunar(date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH) + 1, date.get(Calendar.YEAR));
        if(lunar[1] == 1 && (lunar[0] == 1 || lunar[0] == 2 || lunar[0] == 3)) {
            return true;
        }

        return false;
    }

    public static boolean getPrefBoolean(Context ctx, String key, boolean defValue) {
        SharedPreferences prefs = ctx.getSharedPreferences("LichVN", Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defValue);
    }
}
