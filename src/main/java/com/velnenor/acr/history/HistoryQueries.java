package com.velnenor.acr.history;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * Class that creates the queries for inserting and getting items from the local db.
 */
public class HistoryQueries {

    /**
     * Adds an entry to the database
     * @param context context to use for database operation.
     * @param historyEntry the data to insert.
     */
    public static void addEntry(Context context, HistoryEntry historyEntry) {
        // Create the ContentValues for the entry
        ContentValues values = new ContentValues();

        // A gnid that is already stored only gets its tracked time refreshed. Title, type and
        // image URL keep their first values. The check and the insert are separate calls, not one
        // atomic step.
        if (isAlreadyTracked(context, historyEntry.mGnid)) {
            // If the track is already present we just update the time tracked date.
            values.put(HistoryProviderMetaData.HistoryTableMetaData.TRACKED_DATE, historyEntry.mWhen);
            context.getContentResolver().update(HistoryProviderMetaData.HistoryTableMetaData.CONTENT_URI, values,
                    HistoryProviderMetaData.HistoryTableMetaData.HISTORY_GNID + "=?",
                    new String[] {String.valueOf(historyEntry.mGnid)});
        } else {
            // we set the values on the column name indexes
            values.put(HistoryProviderMetaData.HistoryTableMetaData.HISTORY_TITLE, historyEntry.mTitle);
            values.put(HistoryProviderMetaData.HistoryTableMetaData.HISTORY_TYPE, historyEntry.mType);
            values.put(HistoryProviderMetaData.HistoryTableMetaData.HISTORY_IMAGE_URL, historyEntry.mImageLink);
            values.put(HistoryProviderMetaData.HistoryTableMetaData.TRACKED_DATE, historyEntry.mWhen);
            values.put(HistoryProviderMetaData.HistoryTableMetaData.HISTORY_GNID, historyEntry.mGnid);
            // perform the insert
            context.getContentResolver().insert(HistoryProviderMetaData.HistoryTableMetaData.CONTENT_URI, values);
        }

        // Broadcast after both update and insert, even when the update matched no rows.
        notifyAboutUpdate(context);
    }

    private static boolean isAlreadyTracked(Context context, String gnid) {
        Cursor result = context.getContentResolver().query(HistoryProviderMetaData.HistoryTableMetaData.CONTENT_URI, null,
                HistoryProviderMetaData.HistoryTableMetaData.HISTORY_GNID + "=?",
                new String[] {String.valueOf(gnid)}, null);
        // A null cursor counts as "not tracked", so addEntry inserts.
        boolean isTracked = result != null && result.getCount() > 0;
        if (result != null) {
            result.close();
        }
        return isTracked;
    }

    /**
     * Removes the complete history.
     * @param context context to use for the database operation.
     */
    public static void removeAllEntries(Context context) {
        // Remove all entries from the local history database
        if (context.getContentResolver().delete(HistoryProviderMetaData.HistoryTableMetaData.CONTENT_URI, null, null) > 0) {
            // Broadcast only when at least one row was deleted.
            notifyAboutUpdate(context);
        }
    }

    /**
     * Returns all the entries in the history database.
     * @param context the context to use when querying
     * @return all the entries in the history database.
     */
    public static Cursor getAllEntries(Context context) {
        // Newest first, ordered by tracked time.
        return context.getContentResolver().query(HistoryProviderMetaData.HistoryTableMetaData.CONTENT_URI, null, null,
                null,
                HistoryProviderMetaData.HistoryTableMetaData.TRACKED_DATE + " desc");
    }

    /**
     * Removes a single entry in the history database. If there are several matching items they
     * will
     * all be removed.
     * @param context the context to use when querying
     * @param gnid the gnid of the item to remove from the local history
     */
    public static void removeEntry(Context context, String gnid) {
        if (context.getContentResolver().delete(HistoryProviderMetaData.HistoryTableMetaData.CONTENT_URI,
                HistoryProviderMetaData.HistoryTableMetaData.HISTORY_GNID + "=?",
                new String[] {String.valueOf(gnid)}) > 0) {
            notifyAboutUpdate(context);
        }
    }

    /**
     * Returns the specified number of latest entries
     * @param context context to use for query.
     * @param amount number of entries to fetch.
     * @return Cursor with the entries.
     */
    public static Cursor getLatestEntries(Context context, int amount) {
        // The limit is appended to the sort order. For example, an amount of 10 gives "tracked
        // desc limit 10". An amount of 0 returns no rows.
        return context.getContentResolver().query(HistoryProviderMetaData.HistoryTableMetaData.CONTENT_URI, null, null,
                null,
                HistoryProviderMetaData.HistoryTableMetaData.TRACKED_DATE + " desc limit " + amount);
    }

    /**
     * Plain broadcast with only an action, and no extras or target.
     */
    private static void notifyAboutUpdate(Context context) {
        Intent intent = new Intent();
        intent.setAction("HISTORY_CHANGED");
        context.sendBroadcast(intent);
    }

}
