package com.velnenor.trackidcommon.history;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.Data;
import com.velnenor.trackidcommon.models.MigrationItem;
import com.velnenor.trackidcommon.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helper class used to migrate the old track id 3 local database.
 */
public class HistoryDbUpgradeHelper extends SQLiteOpenHelper {
    /**
     * Logging variables
     */
    private static final String TAG = "HistoryDbUpgradeHelper";

    /**
     * Database version
     */
    private static final int DATABASE_VERSION = 50;

    /**
     * Database file name
     */
    private static final String DATABASE_NAME = "trackid3";

    /**
     * Id key for tables
     */
    public static final String MATCH_KEY = "_id";
    /**
     * All three tables use "_id" as key, so these must be qualified with their table name wherever
     * the tables are joined.
     */
    public static final String TRACK_KEY = "_id";
    public static final String ARTIST_KEY = "_id";

    /**
     * Table names
     */
    private static final String TABLE_MATCH = "match";
    private static final String TABLE_TRACK = "track";
    public static final String TABLE_ARTIST = "artist";
    public static final String TABLE_ALBUM = "album";
    public static final String TABLE_ARTWORK = "coverart";
    public static final String TABLE_CONTENT_PROVIDER = "content_provider";
    public static final String TABLE_STORE = "store";

    /**
     * Unused
     */
    public static final String TABLE_FILE_CACHE = "file_cache";
    public static final String TABLE_COUPON = "coupon";
    public static final String TABLE_FINGERPRINT = "fingerprint";

    public static final String TRACK_ARTIST_KEY = "track_artist_key";
    public static final String MATCH_TRACK_KEY = "match_track_key";
    public static final String TRACK_PUBLIC_ID = "track_public_id";
    public static final String TRACK_OMNIFONE = "track_omnifone";
    public static final String MATCH_DATE = "match_date";
    public static final String TRACK_TITLE = "track_title";
    public static final String ARTIST_TITLE = "artist_title";

    /**
     * clearTables opens the writable database, so constructing this helper opens the "trackid3"
     * file and creates an empty one if it is absent. Check isDatabaseAvailable first when only
     * existing data is wanted.
     */
    public HistoryDbUpgradeHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Clear all other tables just in case.
        clearTables();
    }

    /**
     * onCreate and onUpgrade leave the schema as found; this helper only reads, deletes rows and
     * drops tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading DB from version : " + oldVersion + "to : " + newVersion);
    }

    /**
     * Reads the history data to migrate from the TI tracks database.
     *
     * @return a list of MigrationItems if data has been found, otherwise null
     */
    public List<MigrationItem> getOldData() {
        List<MigrationItem> items = null;
        Cursor cursor = null;
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(TABLE_MATCH + "," + TABLE_TRACK + "," + TABLE_ARTIST);
            // Only match._id needs a table prefix; the other column names occur in one table each.
            String columns[] = {
                    TABLE_MATCH + "." + MATCH_KEY,
                    MATCH_DATE,
                    TRACK_PUBLIC_ID,
                    TRACK_TITLE,
                    ARTIST_TITLE,
                    TRACK_OMNIFONE,
            };

            // appendWhere concatenates its fragments, so the first one must end with " AND ".
            // Together they join match to track and track to artist; matches lacking a track or
            // artist row are left out.
            qb.appendWhere(MATCH_TRACK_KEY + " = "
                    + TABLE_TRACK + "." + TRACK_KEY + " AND ");
            qb.appendWhere(TABLE_ARTIST + "." + ARTIST_KEY + " = "
                    + TABLE_TRACK + "." + TRACK_ARTIST_KEY);
            String query = qb.buildQuery(columns, null, null, null, null, null);
            Log.d(TAG, " executing search : " + query);
            if (db != null) {
                cursor = db.rawQuery(query, null);
            }
        } catch (SQLException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            // Making a copy of the result so that the database cursor can be closed here
            Cursor cursorCopy = copyCursor(cursor);
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            cursor = cursorCopy;
        }

        // A null cursor (no database or failed query) yields null. An empty match table yields an
        // empty list.
        if (cursor != null && !cursor.isClosed()) {
            items = new ArrayList<MigrationItem>();
            while (cursor.moveToNext()) {
                // A row that fails to convert is logged and skipped; the remaining rows are still
                // migrated.
                try {
                    // Retrieve the data
                    String db_id = cursor.getString(cursor.getColumnIndex(MATCH_KEY));
                    MigrationItem mItem = new MigrationItem(db_id);
                    mItem.data = new Data();
                    mItem.data.publicId = buildTrackId(cursor);

                    String strDate = cursor.getString(cursor.getColumnIndex(MATCH_DATE));
                    long milisDate = getFormattedDate(strDate);
                    // The timestamp is kept as a decimal string of epoch milliseconds.
                    mItem.timestamp = milisDate + "";

                    String name = cursor.getString(cursor.getColumnIndex(TRACK_TITLE));
                    mItem.data.title = name;
                    String artist = cursor.getString(cursor.getColumnIndex(ARTIST_TITLE));
                    mItem.data.artist = artist;
                    String omnifone = cursor.getString(cursor.getColumnIndex(TRACK_OMNIFONE));
                    mItem.data.omnifone = omnifone;
                    items.add(mItem);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
            cursor.close();
        }
        return items;
    }

    /**
     * A null or empty public id gives an empty string, never null.
     */
    private String buildTrackId(Cursor cursor) {
        StringBuilder builder = new StringBuilder();
        String public_id = cursor.getString(cursor.getColumnIndex(TRACK_PUBLIC_ID));
        if (!TextUtils.isEmpty(public_id)) {
            builder.append(public_id);
        }
        return builder.toString();
    }

    /**
     * Deletes a row from the match table in the old trackId 3 local database.
     * If no entries exist in the match table, the entire database file will be dropped
     *
     * @param context context used to acces the tracksDataBase
     * @param dbId the database id of a certain track id 3 match
     *
     * @return true if the operation was successfull, otherwise false
     */
    public boolean deleteAndDrop(Context context, String dbId) {
        // The file is dropped only when the delete did not throw and the match table is empty
        // afterwards.
        boolean success = true;
        SQLiteDatabase db = this.getWritableDatabase();
        if (db != null) {
            try {
                db.delete(TABLE_MATCH, MATCH_KEY + " = ?", new String[] {dbId});
            } catch (SQLException e) {
                success = false;
                Log.e(TAG, e.toString());
            } catch (Exception ge) {
                // Saving against all the exceptions so
                // that activity will not crash
                success = false;
                Log.e(TAG, ge.toString());
            } finally {
                db.close();
            }
        }
        // Reopened because the writable handle was closed in the finally block above.
        db = this.getReadableDatabase();
        if (success) {
            Cursor cursor = db.query(TABLE_MATCH, null, null, null, null, null, null);
            if (cursor != null && cursor.getCount() == 0) {
                dropAll(context);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        db.close();
        return success;
    }

    /**
     * Deletes the old track id 3 local database file, if it exists
     *
     * @param context used to acces the tracksDataBase
     */
    public void dropAll(Context context) {
        // Only the database file itself is removed. A failed delete is logged and not reported to
        // the caller.
        File destFile = context.getDatabasePath(DATABASE_NAME);
        if (destFile.exists()) {
            boolean deleted_file = destFile.delete();
            if (!deleted_file) {
                Log.e(TAG, "Deletion of old db file failed.");
            }
        }
    }

    /**
     * Checks if the old trackid database file exists.
     *
     * @param context used to acces the tracksDataBase
     * @return true if the track id 3 database file exists, otherwise false
     */
    public static boolean isDatabaseAvailable(Context context) {
        String name = DATABASE_NAME;
        boolean isAvailable = false;
        if (context != null) {
            File dataBaseFile = context.getDatabasePath(name);
            isAvailable = dataBaseFile.exists();
        }
        return isAvailable;
    }

    /**
     * Drops every table except match, track and artist, which getOldData still reads. It runs on
     * every construction; IF EXISTS makes repeated runs harmless.
     */
    private void clearTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUM);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTWORK);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT_PROVIDER);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORE);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE_CACHE);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUPON);

            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FINGERPRINT);
        } catch (SQLException e) {
            Log.e(TAG, e.toString());
        } finally {
            db.close();
        }
    }

    /**
     * Saving data into MatrixCursor from the cursor obtained form DB,
     * so that the cursor obtained from DB will be closed properly
     * @return MatrixCursor
     */
    private Cursor copyCursor(Cursor cursor) {
        // Every column is copied as a string, so numeric columns come back as text. The source
        // cursor is closed here. An empty result gives an empty cursor with the same column names,
        // and a null input gives null.
        MatrixCursor matrixCursor = null;
        if (cursor != null) {
            String[] columnNames = cursor.getColumnNames();
            matrixCursor = new MatrixCursor(columnNames);
            cursor.moveToFirst();
            int count = cursor.getCount();
            if (count > 0) {
                while (true) {
                    MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
                    for (int indx = 0; indx < columnNames.length; indx++) {
                        String str = cursor.getString(indx);
                        rowBuilder.add(str);
                    }
                    if (!cursor.moveToNext()) {
                        break;
                    }
                }
            }
            // Closing the cursor obtained from DB
            cursor.close();
        }
        return matrixCursor;
    }

    /**
     * Converts a date string into milliseconds.
     *
     * @param strDate a date string with the format yyyy-MM-dd'T'HH:mm:ss'Z'
     * @return the millisecond representation, or, if the string could not be formated
     * the the current date will be returned.
     */
    private long getFormattedDate(String strDate) {
        // The trailing 'Z' is matched as a literal and the zone is set to GMT. Example:
        // "2013-05-01T12:00:00Z" gives 1367409600000. A string that fails to parse gives the
        // current time, so the item is stamped with the migration time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        long milisDate = 0;
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            Date destDate = format.parse(strDate);
            milisDate = destDate.getTime();
        } catch (ParseException e) {
            Log.d(TAG, "Cannot parse date " + e.toString());
            // Creating current date
            milisDate = System.currentTimeMillis();
        }
        return milisDate;
    }
}
