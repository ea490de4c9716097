package com.velnenor.acr.history;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.velnenor.acr.AcrApplication;
import com.velnenor.trackidcommon.history.HistoryManager;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.useractivity.Source;
import com.velnenor.trackidcommon.models.useractivity.TrackedObject;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.HistoryRequest;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The helper that migrates old local history data to the history manager
 */
public class HistoryMigrationHelper {
    /**
     * TAG string for logging
     */
    private static final String TAG = "HistoryMigrationHelper";

    /**
     * 30 days in milliseconds, 2,592,000,000. Entries older than this are discarded rather than
     * migrated.
     */
    public static final long DAYS_MILLI_30 = TimeUnit.DAYS.toMillis(30);

    /**
     * Migration will be done here. This is the entry method for migration. In this method, first
     * we fetch all local data, drop the outdated entries and insert the rest through the history
     * manager
     */
    public static void executeMigration(Context context) {

        if (context != null) {

            final HistoryManager mManager = AcrApplication.getHistoryManager();

            Cursor cursor = HistoryQueries.getAllEntries(context);

            // Migration runs only when the old table has rows. An empty or closed cursor leaves
            // the database file untouched.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {

                // get columns
                int iImg = cursor.getColumnIndex(
                        HistoryProviderMetaData.HistoryTableMetaData.HISTORY_IMAGE_URL);
                int iTitle = cursor.getColumnIndex(
                        HistoryProviderMetaData.HistoryTableMetaData.HISTORY_TITLE);
                int iType = cursor.getColumnIndex(
                        HistoryProviderMetaData.HistoryTableMetaData.HISTORY_TYPE);
                int iWhen = cursor.getColumnIndex(
                        HistoryProviderMetaData.HistoryTableMetaData.TRACKED_DATE);
                int iGnid = cursor.getColumnIndex(
                        HistoryProviderMetaData.HistoryTableMetaData.HISTORY_GNID);

                final List<UserActivityData> allData = new ArrayList<>();
                // for each row
                while (cursor.moveToNext()) {
                    // Create a new activity data
                    UserActivityData data = new UserActivityData();
                    // Set the ID of activity to the time it was put into the history
                    data.id = String.valueOf(cursor.getLong(iWhen));
                    // The fields below are fixed values because the old table stores only title,
                    // type, image URL, tracked time and gnid.
                    data.isMigrated = true;
                    // Set all the fields from old db entry
                    data.action = "watch";
                    data.sourceType = "tvchannel";
                    data.verb = "watched";
                    String objectType = UserActivityData.ObjectType.getTypeFromFullType(cursor
                            .getString(iType));
                    // An unrecognized type leaves objectType at its default.
                    if (!TextUtils.isEmpty(objectType)) {
                        data.objectType = objectType;
                    }
                    data.published = cursor.getLong(iWhen);
                    data.object = new TrackedObject();
                    data.object.id = cursor.getString(iGnid);
                    data.object.title = cursor.getString(iTitle);
                    data.object.imageLink = Link.newImageLinkInstance(cursor.getString(iImg));
                    data.source = new Source();

                    // An outdated row is deleted from the old database at once. If it was the last
                    // row, the file is deleted too.
                    if (data.isOutdated(DAYS_MILLI_30)) {
                        Log.d(TAG, "This was past..");
                        removeAndDrop(context, data);
                    } else {
                        allData.add(data);
                    }
                }

                // Inserts are asynchronous. Each successful insert removes its row by gnid, and
                // the last removal deletes the file. Failed rows stay in place for a later
                // migration run.
                if (!ListUtils.isEmpty(allData) && mManager != null) {
                    for (final UserActivityData data : allData) {
                        mManager.insertLocalItem(data, new HistoryRequest.RequestListener() {

                            @Override
                            public void onRequestFinished(HistoryRequest request) {
                                if (request != null) {
                                    Log.d(TAG, "Result :  " + request.getResultObject());
                                    if (request.getResultObject() instanceof Long
                                            && (Long)request.getResultObject() != -1) {
                                        // In case the item was inserted
                                        // successfully, we should remove this
                                        // data from old DB and drop the whole
                                        // DB file if nothing is left
                                        removeAndDrop(context, data);
                                    }
                                }
                            }
                        });
                    }
                }
                // Closed once the inserts are queued, not when they complete. The callbacks use
                // only the copied data objects.
                cursor.close();
            } else if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }

    }

    /**
     * We remove one entry from the old DB and try to drop the whole DB file if no records left
     */
    private static void removeAndDrop(Context context, UserActivityData data) {
        // Deletes every row with this gnid, then checks whether anything is left.
        HistoryQueries.removeEntry(context, data.object.id);
        if (!isOldItemAvailable(context)) {
            dropAll(context);
        }

    }

    /**
     * Checks if any old history entry is available in the DB
     *
     * @return TRUE if any old record on DB otherwise false.
     */
    public static boolean isOldItemAvailable(Context context) {
        // A null context or null cursor reports "no items", which makes removeAndDrop delete the
        // file.
        if (context != null) {
            Cursor cursor = HistoryQueries.getAllEntries(context);
            if (cursor != null) {
                boolean hasItems = cursor.getCount() > 0;
                cursor.close();
                if (hasItems) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Removes the whole DB file
     */
    public static void dropAll(Context context) {

        // context must not be null. Only the main database file is deleted.
        File dbFile =
                context.getDatabasePath(HistoryProviderMetaData.DATABASE_NAME);
        if (dbFile.exists()) {
            dbFile.delete();
        }
    }

    /**
     * Manually checks for the old DB file exists or not
     *
     * @return TRUE if DB file exists, otherwise false.
     */
    public static boolean isOldDatabaseAvailable(Context context) {
        // Checks the file directly instead of querying, so the check itself does not open the
        // database.
        File dbFile =
                context.getDatabasePath(HistoryProviderMetaData.DATABASE_NAME);
        if (dbFile.exists()) {
            return true;
        }
        return false;
    }

}
