/*
 * SQLite open helper for the local history database, named and versioned by
 * HistoryProviderMetaData. It creates a single history table, and on a version upgrade it drops
 * that table and recreates it empty, so old rows are lost.
 */
package com.velnenor.acr.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnenor.trackidcommon.util.Log;

/**
 * Class that creates the database for this provider
 */
public class HistorySQLiteHelper extends SQLiteOpenHelper {

    // Used for logging.
    private static final String LOG_TAG = "TrackTV - " + HistorySQLiteHelper.class.getSimpleName();

    /**
     * Constructor.
     * @param context the context to use
     */
    public HistorySQLiteHelper(Context context) {
        // A null cursor factory means default cursors; raising DATABASE_VERSION makes the next
        // open run onUpgrade.
        super(context, HistoryProviderMetaData.DATABASE_NAME, null,
                HistoryProviderMetaData.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Title is the only column declared not null, so inserting a row without one fails.
        final String CREATE_DIRECTORY_TABLE = "create table "
                + HistoryProviderMetaData.HISTORY_TABLE_NAME + "(_id integer primary key "
                + "autoincrement, "
                + HistoryProviderMetaData.HistoryTableMetaData.HISTORY_IMAGE_URL + " text, "
                + HistoryProviderMetaData.HistoryTableMetaData.HISTORY_TITLE
                + " text not null, "
                + HistoryProviderMetaData.HistoryTableMetaData.HISTORY_TYPE
                + " text, "
                + HistoryProviderMetaData.HistoryTableMetaData.TRACKED_DATE
                + " integer, "
                + HistoryProviderMetaData.HistoryTableMetaData.HISTORY_GNID
                + " text);";

        sqLiteDatabase.execSQL(CREATE_DIRECTORY_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.w(LOG_TAG, "Upgrading db from version " + oldVersion + " to "
                + newVersion + ", all data will be destroyed");
        // IF EXISTS keeps the drop from failing when the table is absent, and the following
        // onCreate restores the current schema.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS "
                + HistoryProviderMetaData.HISTORY_TABLE_NAME);
        onCreate(sqLiteDatabase);
    }
}
