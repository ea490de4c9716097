/*
 * Stores track-recognition history in two SQLite tables, history_activity and history_pending,
 * through one shared helper instance. The public read and write methods borrow a reference-counted
 * connection: getDatabaseReference opens a writable database when the count is zero, and
 * releaseDatabaseReference closes it when the count returns to zero, so every acquire must be
 * paired with a release. Queries are copied into a detached cursor before the connection is
 * released, and their rows are mapped to UserActivityData, TrackedObject, Source and PendingItem
 * objects. Several activity changes notify observers of CONTENT_URI. createInstance must run
 * before getInstance returns anything but null.
 */
package com.velnenor.trackidcommon.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.useractivity.PendingItem;
import com.velnenor.trackidcommon.models.useractivity.Source;
import com.velnenor.trackidcommon.models.useractivity.TrackedObject;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.DBUtils;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite database helper class used to create, store and fetch data from database
 */
public class HistoryDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Database name
     */
    public static final String DATABASE_NAME = "trackid.db";

    /**
     * Database version
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * Operation error value
     */
    public static final int DB_OPERATION_ERROR = -1;

    /**
     * URI used for listeners to this db
     */
    public static final Uri CONTENT_URI =
            Uri.parse("content://" + "com.velnenor.trackidcommon" + "/history");

    /**
     * Returned by checkObject when no row has the object id; insertOrUpdate treats this value as
     * "insert a new row" and any other value as the _id of an existing row.
     */
    private static final int DB_NO_UPDATE = 0;

    private static final String TAG = "HistoryDatabaseHelper";

    /**
     * The single shared instance, created lazily by createInstance and null until then.
     */
    private static HistoryDatabaseHelper mHelper = null;

    /**
     * Used only to reach the content resolver for change notifications and cursor notification
     * URIs.
     */
    private final Context mContext;

    /**
     * Connection shared by all callers while mDBConnectionCount is above zero; reset to null when
     * the last reference is released.
     */
    private SQLiteDatabase mDatabase = null;

    /**
     * Number of getDatabaseReference calls not yet matched by releaseDatabaseReference; the
     * connection is closed when this drops to zero.
     */
    private int mDBConnectionCount = 0;

    private HistoryDatabaseHelper(Context context) {
        // No cursor factory is given; when the stored database version is lower than
        // DATABASE_VERSION, onUpgrade runs on the first open.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Creates an instance of this class
     *
     * @param context required context for database operation
     * @return the instance of this class
     */
    public static synchronized HistoryDatabaseHelper createInstance(Context context) {
        // Only the first call builds the helper, so the context passed to later calls is ignored
        // and the first context stays held by the static instance.
        if (mHelper == null) {
            mHelper = new HistoryDatabaseHelper(context);
        }
        return mHelper;
    }

    /**
     * Fetches the instance of this class
     *
     * @return the instance of this class
     */
    public static HistoryDatabaseHelper getInstance() {
        // Not synchronized and never creates the helper, so it returns null until createInstance
        // has run.
        return mHelper;
    }

    /**
     * Reads the whole pending table with no ORDER BY and takes the last row SQLite returns;
     * returns -1 when the table is empty or the query failed. The timestamp is stored as a string
     * and parsed here, so a non-numeric value throws NumberFormatException to the caller.
     */
    private long getLastPendingTimestamp() {
        long timestamp = -1;
        Cursor c = query("history_pending", null, null);
        if (null != c && c.moveToLast()) {
            timestamp = Long.parseLong(c
                    .getString(c.getColumnIndex("pending_timestamp")));
        }
        return timestamp;
    }

    /**
     * Only the first acquirer opens a connection, closing any stale one first; nested callers
     * share it. Example: insertOrUpdate holds one reference (count 1), checkObject's query raises
     * it to 2 and drops it back to 1, so the connection stays open across both steps.
     */
    private synchronized SQLiteDatabase getDatabaseReference() {
        if (mDBConnectionCount == 0) {
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
            // Opening the writable database runs onCreate or onUpgrade when the file is new or
            // older than DATABASE_VERSION.
            mDatabase = getWritableDatabase();
        }
        mDBConnectionCount++;
        return mDatabase;
    }

    /**
     * Must be called exactly once for each getDatabaseReference; an unmatched call drives the
     * count below zero, and the connection is then not closed at the next zero crossing as
     * expected.
     */
    private synchronized void releaseDatabaseReference() {
        mDBConnectionCount--;
        if (mDBConnectionCount == 0) {
            if (mDatabase != null && mDatabase.isOpen()) {
                mDatabase.close();
            }
            // Clearing the field makes the next first acquirer open a fresh connection.
            mDatabase = null;
        }
    }

    /**
     * Updates the database table
     *
     * @param tableName table where to update data
     * @param columnName column that should be updated
     * @param changedValue value of the column in a row that will be updated
     * @param where String of what/which columns we are searching
     * @param whereName String of what values we are searching for (position in where of ?)
     * @return the number of updated rows
     */
    public synchronized long update(String tableName, String columnName, String changedValue,
            String where, String whereName) {
        // Stays 0 when no database was obtained, so the caller sees no rows updated.
        long index = 0;
        ContentValues cv = new ContentValues();
        cv.put(columnName, changedValue);
        SQLiteDatabase db = getDatabaseReference();
        if (db != null) {
            // Exactly one argument is bound, so the where clause must contain exactly one ?
            // placeholder.
            index = db.update(tableName, cv, where, new String[] {
                whereName
            });
            releaseDatabaseReference();
        }
        Log.d(TAG, "Updating : " + tableName + ", column : " + columnName + " to : " + changedValue
                + " index :" + index);
        return index;
    }

    /**
     * Deletes a {@link com.velnenor.trackidcommon.models.useractivity.UserActivityData} from the
     * database
     *
     * @param data activity to be deleted
     * @return 0 if no rows were affected, -1 if error occurred and a non-zero number for success
     */
    public synchronized int deleteUserActivity(UserActivityData data) {
        // Removes every activity row whose activity_id equals data.id; data must not be null.
        int num = delete("history_activity",
                "activity_id = ? ", new String[] {
                    data.id
                });

        // Observers are told only when at least one row went away; an error (-1) or no match (0)
        // sends nothing.
        if (num != DB_OPERATION_ERROR && num != 0) {
            notifyUpdate();
        }
        Log.d(TAG, "Deleting from HistoryTable ..." + num);
        return num;
    }

    /**
     * Deletes a {@link com.velnenor.trackidcommon.models.useractivity.PendingItem} from the
     * database
     *
     * @param data item to be deleted
     * @return 0 if no rows were affected, -1 if error occurred and a non-zero number for success
     */
    public synchronized int deletePendingItem(PendingItem data) {
        // Unlike deleteUserActivity, removing a pending item sends no change notification.
        int num = delete("history_pending",
                "pending_id = ? ", new String[] {
                    data.id
                });

        Log.d(TAG, "Deleting from HistoryPendingTable ..." + num);
        return num;
    }

    /**
     * Returns the number of rows removed, or DB_OPERATION_ERROR when the delete throws; a null
     * where removes every row, which deleteAll relies on. The finally block releases the reference
     * on both paths.
     */
    private synchronized int delete(String tableName, String where, String[] selectionArgs) {
        int re = 0;
        SQLiteDatabase db = getDatabaseReference();
        if (db != null) {
            try {
                re = db.delete(tableName, where, selectionArgs);
            } catch (SQLException se) {
                re = DB_OPERATION_ERROR;
                Log.e(TAG, se.toString());
            } catch (Exception e) {
                re = DB_OPERATION_ERROR;
                Log.e(TAG, e.toString());
            } finally {
                releaseDatabaseReference();
            }
        }
        return re;
    }

    /**
     * Gets all stored user activities based on given id from database
     * <p>
     * Use this method with care, could take a long time and might affect performance
     * </p>
     *
     * @param activityId id to search for, null will return all
     * @return list of all {@link com.velnenor.trackidcommon.models.useractivity.UserActivityData}
     */
    public synchronized List<UserActivityData> getUserActivities(String activityId) {
        // The returned list is never null; it is empty when nothing matches or the query fails.
        List<UserActivityData> list = new ArrayList<UserActivityData>();
        Cursor c;
        // HistoryTable.createWhere builds the filter from the id; rows come newest published
        // first.
        c = query("history_activity",
                HistoryTable.createWhere(activityId), "activity_published DESC");
        if (c != null && !c.isClosed()) {
            if (c.getCount() > 0) {
                Log.d(TAG, "Get user activities : " + c.getCount());
                while (c.moveToNext()) {
                    int activityIdCI = c.getColumnIndex("activity_id");
                    int actPublishedCI = c.getColumnIndex("activity_published");
                    int actActionCI = c.getColumnIndex("activity_action");
                    int actVerbCI = c.getColumnIndex("activity_verb");
                    int actFullLinkCI = c.getColumnIndex("activity_full_link");
                    int actFullLinkTypeCI = c.getColumnIndex("activity_full_link_type");
                    int actImageCI = c.getColumnIndex("activity_image_link");
                    int actSubmittedCI = c.getColumnIndex("activity_submitted");
                    int actMigratedCI = c.getColumnIndex("activity_migrated");

                    int objIdCI = c.getColumnIndex("object_id");
                    int objTypeCI = c.getColumnIndex("object_type");
                    int objTrackCI = c.getColumnIndex("object_track");
                    int objArtistCI = c.getColumnIndex("object_artist");
                    int objAlbumIdCI = c.getColumnIndex("object_album_id");
                    int objAlbumTitleCI = c.getColumnIndex("object_album_title");
                    int objAlbumArtistCI = c.getColumnIndex("object_album_artist");
                    int objTitleCI = c.getColumnIndex("object_title");
                    int objSubtitleCI = c.getColumnIndex("object_subtitle");
                    int objOmniIdCI = c.getColumnIndex("object_omnifone");
                    int objDurationCI = c.getColumnIndex("object_duration");
                    int objOffCI = c.getColumnIndex("object_offset");
                    int objFullLinkCI = c.getColumnIndex("object_full_link");
                    int objFullLinkTypeCI = c.getColumnIndex("object_full_link_type");
                    int objImageCI = c.getColumnIndex("object_image_link");
                    int objTeleportIdCI = c.getColumnIndex("object_teleport_id");

                    int sourceIdCI = c.getColumnIndex("source_id");
                    int sourceTypeCI = c.getColumnIndex("source_type");
                    int sourceNameCI = c.getColumnIndex("source_name");
                    int sourceAiringCI = c.getColumnIndex("source_airing");
                    int sourceFullLinkCI = c.getColumnIndex("source_full_link");
                    int sourceFullLinkTypeCI = c
                            .getColumnIndex("source_full_link_type");
                    int sourceImageCI = c.getColumnIndex("source_image_link");

                    UserActivityData activityData = new UserActivityData();
                    activityData.id = c.getString(activityIdCI);
                    // Rows read from this database are marked local.
                    activityData.isLocal = true;
                    activityData.published = c.getLong(actPublishedCI);
                    activityData.action = c.getString(actActionCI);
                    activityData.verb = c.getString(actVerbCI);

                    String fullLink = c.getString(actFullLinkCI);
                    String fullLinkType = c.getString(actFullLinkTypeCI);
                    // With no stored link, one is built from the activity id and the stored link
                    // type; otherwise the stored link string is wrapped with its type.
                    if (TextUtils.isEmpty(fullLink)) {
                        activityData.fullLink = Link.getFullLink(activityData.id, fullLinkType);
                    } else {
                        activityData.fullLink = Link.newFullLinkInstance(fullLink, fullLinkType);
                    }
                    activityData.imageLink = Link.newImageLinkInstance(c.getString(actImageCI));
                    activityData.submitted = c.getInt(actSubmittedCI);
                    // The migrated flag is stored as an integer and only exactly 1 counts as true.
                    activityData.isMigrated = c.getInt(actMigratedCI) == 1;

                    activityData.objectType = c.getString(objTypeCI);
                    activityData.sourceType = c.getString(sourceTypeCI);

                    TrackedObject object = new TrackedObject();
                    object.id = c.getString(objIdCI);
                    object.track = c.getString(objTrackCI);
                    object.artist = c.getString(objArtistCI);
                    object.albumId = c.getString(objAlbumIdCI);
                    object.album = c.getString(objAlbumTitleCI);
                    object.albumArtist = c.getString(objAlbumArtistCI);
                    object.title = c.getString(objTitleCI);
                    object.subtitle = c.getString(objSubtitleCI);
                    object.omnifoneId = c.getString(objOmniIdCI);
                    object.duration = c.getLong(objDurationCI);
                    object.recognitionOffset = c.getLong(objOffCI);
                    fullLink = c.getString(objFullLinkCI);
                    fullLinkType = c.getString(objFullLinkTypeCI);
                    // The object fallback derives the link type from the activity's object type,
                    // not from the stored object link type; if fromString gives null,
                    // object.fullLink stays unset.
                    if (TextUtils.isEmpty(fullLink)) {
                        UserActivityData.ObjectType type = UserActivityData.ObjectType
                                .fromString(activityData.objectType);
                        if (null != type) {
                            object.fullLink = Link.getFullLink(object.id, type.getFullType());
                        }
                    } else {
                        object.fullLink = Link.newFullLinkInstance(fullLink, fullLinkType);
                    }
                    object.imageLink = Link.newImageLinkInstance(c.getString(objImageCI));
                    object.teleportId = c.getString(objTeleportIdCI);
                    activityData.object = object;

                    Source source = new Source();
                    source.id = c.getString(sourceIdCI);
                    source.name = c.getString(sourceNameCI);
                    source.airingTime = c.getString(sourceAiringCI);
                    fullLink = c.getString(sourceFullLinkCI);
                    fullLinkType = c.getString(sourceFullLinkTypeCI);
                    // Source links fall back the same way as activity links: build from the source
                    // id and stored type when no link string was saved.
                    if (TextUtils.isEmpty(fullLink)) {
                        source.fullLink = Link.getFullLink(source.id, fullLinkType);
                    } else {
                        source.fullLink = Link.newFullLinkInstance(fullLink, fullLinkType);
                    }
                    source.imageLink = Link.newImageLinkInstance(c.getString(sourceImageCI));
                    activityData.source = source;
                    list.add(activityData);
                }
                // The copied cursor is closed only after all rows have been mapped.
                c.close();
            }
        }
        return list;
    }

    /**
     * Gets all stored pending items based on given id from database
     * <p>
     * Use this method with care, could take a long time and might affect performance
     * </p>
     *
     * @param itemId item id to search for, null will return all
     * @return list of all {@link com.velnenor.trackidcommon.models.useractivity.PendingItem}
     */
    public synchronized List<PendingItem> getPendingItems(String itemId) {
        // Unlike getUserActivities, this returns null, not an empty list, when no rows match or
        // the query fails, so callers must check for null.
        List<PendingItem> list = null;
        {
            // HistoryPendingTable.createWhere builds the filter; rows are ordered by
            // pending_timestamp descending.
            Cursor c = query("history_pending",
                    HistoryPendingTable.createWhere(itemId), "pending_timestamp DESC");
            if (c != null && !c.isClosed()) {
                if (c.getCount() > 0) {
                    Log.d(TAG, "Get pending items : " + c.getCount());
                    list = new ArrayList<PendingItem>();
                    while (c.moveToNext()) {
                        PendingItem data = new PendingItem();
                        data.id = c.getString(c.getColumnIndex("pending_id"));
                        // The fingerprint is read back as the raw blob that was stored.
                        data.fingerprint = c.getBlob(c
                                .getColumnIndex("pending_finger"));
                        data.timestamp = c.getString(c
                                .getColumnIndex("pending_timestamp"));
                        list.add(data);
                    }
                    c.close();
                }
            }
        }
        return list;
    }

    /**
     * Inserts a {@link com.velnenor.trackidcommon.models.useractivity.UserActivityData} to the
     * database
     *
     * @param dbd activity to be inserted
     * @return the primary key value of new data row, -1 if an error occurred
     */
    private synchronized long insertUserActivty(UserActivityData dbd) {
        // Inserts inside a transaction; insertOrThrow raises on a constraint failure, which is
        // caught and mapped to DB_OPERATION_ERROR.
        SQLiteDatabase db = getDatabaseReference();
        long index = DB_OPERATION_ERROR;
        if (db != null) {
            db.beginTransaction();
            try {
                index = db.insertOrThrow("history_activity", null,
                        HistoryTable.createInsert(dbd));
                // Without this mark, endTransaction rolls the insert back.
                db.setTransactionSuccessful();
            } catch (SQLException se) {
                index = DB_OPERATION_ERROR;
                Log.e(TAG, se.toString());
            } catch (Exception e) {
                index = DB_OPERATION_ERROR;
                Log.e(TAG, e.toString());
            } finally {
                // endTransaction is skipped on a closed connection, where the platform would throw
                // instead of ending the transaction.
                if (db.isOpen()) {
                    db.endTransaction();
                }
                releaseDatabaseReference();
            }
        }
        Log.d(TAG, "inserted : " + index);
        return index;

    }

    /**
     * Inserts or updates a {@link com.velnenor.trackidcommon.models.useractivity.UserActivityData}
     * to the database
     *
     * @param dbd activity to be inserted/updated
     * @return the primary key value of new data row, the number of updated rows if it already
     *         exists, (-1)minus one if an error occurred or the object id is empty.
     */
    public synchronized long insertOrUpdate(UserActivityData dbd) {
        // An empty object id returns -1 without touching the database; dbd.object must not be
        // null.
        long index = -1;
        if (!TextUtils.isEmpty(dbd.object.id)) {
            // Returns the _id of the first row with the same object id, or DB_NO_UPDATE when the
            // track is not stored yet.
            index = checkObject("history_activity", dbd.object.id);
            // Holds a reference across the nested update or insert, each of which acquires and
            // releases its own, so both run on the same open connection.
            SQLiteDatabase db = getDatabaseReference();
            if (db != null) {
                // For a known track only activity_published is rewritten, on every row with that
                // object id, which moves it up the newest-first listing; the other fields are kept
                // and no notification is sent. The result is then the updated row count, not a row
                // id.
                if (index != DB_NO_UPDATE) {
                    // dbd.published must not be null, since toString is called on it.
                    index = update("history_activity",
                            "activity_published", dbd.published.toString(),
                            "object_id = ? ", dbd.object.id);
                    Log.d(TAG, "Updating local item position : " + index);
                } else {

                    // For a new track the full row is inserted and observers are notified only
                    // when the insert succeeded.
                    index = insertUserActivty(dbd);
                    Log.d(TAG, "Inserting local item position : " + index);
                    if (index != DB_OPERATION_ERROR) {
                        notifyUpdate();
                    }
                }
                releaseDatabaseReference();
            }
        }
        return index;
    }

    /**
     * Inserts a {@link com.velnenor.trackidcommon.models.useractivity.PendingItem} to the
     * database
     *
     * @param dbd pending item to be inserted
     * @return the primary key value of new data row, -1 if an item with the same timestamp (in
     *         seconds) was the last one stored or if an error occurred
     */
    public synchronized long insertPendingActivity(PendingItem dbd) {
        SQLiteDatabase db = getDatabaseReference();
        long index = DB_OPERATION_ERROR;
        if (db != null) {
            db.beginTransaction();
            boolean shouldInsert = true;
            try {
                // Both values are divided by 1000, so timestamps are compared to the whole second:
                // 1500 and 1999 ms both give 1 and the second item is skipped, while 1999 and 2000
                // give 1 and 2 and both are stored. A non-numeric timestamp throws and ends as -1
                // below.
                long time = Long.parseLong(dbd.timestamp) / 1000;
                // Runs a nested query on the same connection while the transaction is open. An
                // empty table gives -1 / 1000, which is 0 in Java integer division, so a timestamp
                // below 1000 ms would match it and be skipped.
                long last = getLastPendingTimestamp() / 1000;

                if (time == last) {
                    shouldInsert = false;
                }

                // When skipped, index stays DB_OPERATION_ERROR, so a duplicate second and a
                // failure both return -1.
                if (shouldInsert) {
                    index = db.insertOrThrow("history_pending", null,
                            HistoryPendingTable.createInsert(dbd));
                }
                // Also marked successful on the skip path, committing an empty transaction.
                db.setTransactionSuccessful();
            } catch (SQLException se) {
                index = DB_OPERATION_ERROR;
                Log.e(TAG, se.toString());
            } catch (Exception e) {
                index = DB_OPERATION_ERROR;
                Log.e(TAG, e.toString());
            } finally {
                if (db.isOpen()) {
                    db.endTransaction();
                }
                releaseDatabaseReference();
            }
        }
        Log.d(TAG, "Inserted pending : " + index);
        return index;

    }

    /**
     * The object id is escaped with sqlEscapeString and placed in the where text, because query
     * binds no arguments. The result is the _id of the first matching row read as int, or
     * DB_NO_UPDATE when none match; history_activity is always queried.
     */
    private long checkObject(String tableName, String whereName) {
        long objectColId = DB_NO_UPDATE;
        Cursor c = query("history_activity",
                "object_id = " + DatabaseUtils.sqlEscapeString(whereName), null);
        if (c != null && !c.isClosed() && c.getCount() > 0) {
            if (c.moveToFirst()) {
                objectColId = c.getInt(c.getColumnIndex("_id"));
            }
        }
        // The cursor is closed whether or not a row matched.
        if (c != null) {
            c.close();
        }
        return objectColId;
    }

    /**
     * Same as the four-argument query with no row limit.
     */
    private synchronized Cursor query(String tableName, String where, String orderBy) {
        return query(tableName, where, orderBy, null);
    }

    /**
     * Builds a SELECT of all columns with SQLiteQueryBuilder; the where text is appended as is, so
     * callers must escape any values in it. Returns a copied cursor detached from the connection,
     * or null when the query failed.
     */
    private synchronized Cursor query(String tableName, String where, String orderBy, String limit) {
        Cursor c = null;
        Cursor copy = null;
        boolean shouldClose = false;

        SQLiteDatabase db = getDatabaseReference();

        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(tableName);

            // A null or empty where adds no condition, selecting every row.
            if (!TextUtils.isEmpty(where)) {
                qb.appendWhere(where);
            }

            String sql = qb.buildQuery(null, null, null, null, orderBy, limit);

            Log.d(TAG, " executing search : " + sql);

            if (db != null) {
                c = db.rawQuery(sql, null);
                // Marks that a live cursor exists which must be copied and closed.
                shouldClose = c != null;
            }
        } catch (SQLiteException se) {
            Log.e(TAG, se.toString());
        } catch (SQLException se) {
            Log.e(TAG, se.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            // The result is copied so the database reference can be released here
            if (shouldClose) {
                Log.d(TAG, "Count : " + c.getCount());
                copy = DBUtils.copyCursor(c);
                c.close();
            }
            if (db != null) {
                releaseDatabaseReference();
            }
        }
        return copy;
    }

    /**
     * Gets a {@link com.velnenor.trackidcommon.models.useractivity.UserActivityData} from
     * database that has not yet been submitted
     *
     * @return One specific database value to post. If null then something went wrong or there was
     *         nothing valid
     */
    public synchronized UserActivityData getActivityDataToPost() {

        // Only rows not yet submitted with fewer than 5 attempts qualify, so a row that has been
        // attempted 5 times is never picked again.
        String where = "activity_submitted = 0 AND activity_attempts < 5";

        // Fewest attempts first, ties broken by the most recent row. Example: _id 3 with 0
        // attempts beats _id 7 with 2; with both at 0 attempts, _id 7 wins.
        String sort = "activity_attempts ASC, _id DESC";

        // The limit "1" returns at most one row.
        Cursor c = query("history_activity", where, sort, "1");
        UserActivityData data = null;
        if (null != c) {
            // Lets the copied cursor be told when notifyUpdate fires for CONTENT_URI.
            c.setNotificationUri(mContext.getContentResolver(), CONTENT_URI);
            c.getCount();
            if (c.moveToFirst()) {

                int obIdCI = c.getColumnIndex("activity_id");
                int actPublishedCI = c.getColumnIndex("activity_published");
                int actActionCI = c.getColumnIndex("activity_action");
                int actSubmittedCI = c.getColumnIndex("activity_submitted");
                int actAttemptsCI = c.getColumnIndex("activity_attempts");
                int migratedCI = c.getColumnIndex("activity_migrated");

                int objIdCI = c.getColumnIndex("object_id");
                int objTypeCI = c.getColumnIndex("object_type");
                int objTrackCI = c.getColumnIndex("object_track");
                int objArtistCI = c.getColumnIndex("object_artist");
                int objAlbumIdCI = c.getColumnIndex("object_album_id");
                int objAlbumTitleCI = c.getColumnIndex("object_album_title");
                int objAlbumArtistCI = c.getColumnIndex("object_album_artist");
                int objTitleCI = c.getColumnIndex("object_title");
                int objSubtitleCI = c.getColumnIndex("object_subtitle");
                int objDurationCI = c.getColumnIndex("object_duration");
                int obOffsetCI = c.getColumnIndex("object_offset");
                int objTeleportIdCI = c.getColumnIndex("object_teleport_id");

                int sourceIdCI = c.getColumnIndex("source_id");
                int sourceTypeCI = c.getColumnIndex("source_type");
                int sourceAiringCI = c.getColumnIndex("source_airing");

                data = new UserActivityData();

                data.isLocal = true;
                data.id = c.getString(obIdCI);
                data.published = c.getLong(actPublishedCI);
                data.action = c.getString(actActionCI);
                data.submitted = c.getInt(actSubmittedCI);
                data.attempts = c.getInt(actAttemptsCI);
                data.isMigrated = c.getInt(migratedCI) == 1;

                data.objectType = c.getString(objTypeCI);
                data.sourceType = c.getString(sourceTypeCI);

                TrackedObject obj = new TrackedObject();

                obj.id = c.getString(objIdCI);
                // trackId is filled from object_id as well, so it always equals id here.
                obj.trackId = c.getString(objIdCI);
                obj.track = c.getString(objTrackCI);
                obj.artist = c.getString(objArtistCI);
                obj.albumId = c.getString(objAlbumIdCI);
                obj.album = c.getString(objAlbumTitleCI);
                obj.albumArtist = c.getString(objAlbumArtistCI);
                obj.title = c.getString(objTitleCI);
                obj.subtitle = c.getString(objSubtitleCI);
                obj.duration = c.getLong(objDurationCI);
                obj.recognitionOffset = c.getLong(obOffsetCI);
                obj.teleportId = c.getString(objTeleportIdCI);

                data.object = obj;

                // Only the source id and airing time are loaded; name and links are left unset,
                // unlike getUserActivities.
                Source source = new Source();

                source.id = c.getString(sourceIdCI);
                source.airingTime = c.getString(sourceAiringCI);

                data.source = source;
                c.close();
            }
        }
        return data;
    }

    /**
     * Increments the number of submit attempts for the activity
     *
     * @param data object for which the attempts will be set
     * @return the number of updated rows
     */
    public synchronized long incrementActivityPostAttempts(UserActivityData data) {
        // Returns DB_OPERATION_ERROR for null data or an empty id without touching the database.
        long re = DB_OPERATION_ERROR;

        if (data != null) {
            if (!TextUtils.isEmpty(data.id)) {
                re = update("history_activity",
                        "activity_attempts",
                        (data.attempts == null ? "1" : String.valueOf(data.attempts + 1)),
                        "activity_id = ? ", data.id);
                if (re != DB_OPERATION_ERROR && re != 0) {
                    notifyUpdate();
                }
            }
        }
        return re;
    }

    /**
     * Updates given activity as submitted in the database
     *
     * @param data object to be updated
     * @return the number of updated rows
     */
    public synchronized long setActivitySubmitted(UserActivityData data) {
        // Setting activity_submitted to 1 excludes the row from getActivityDataToPost.
        long re = DB_OPERATION_ERROR;

        if (data != null) {
            if (!TextUtils.isEmpty(data.id)) {
                re = update("history_activity",
                        "activity_submitted", "1",
                        "activity_id = ? ", data.id);
                if (re != DB_OPERATION_ERROR && re != 0) {
                    notifyUpdate();
                }
            }
        }
        return re;
    }

    /**
     * Deletes all content from both tables in the database
     *
     * @return true when database was completely cleared, false if an error occurred
     */
    public synchronized boolean deleteAll() {
        // Clears both tables without notifying observers; returns true when neither delete failed,
        // including when both tables were already empty.
        int re1 = delete("history_activity", null, null);
        int re2 = delete("history_pending", null, null);
        return re1 != DB_OPERATION_ERROR && re2 != DB_OPERATION_ERROR;
    }

    /**
     * Gets count of rows in {@link com.velnenor.trackidcommon.history.HistoryTable}
     *
     * @return 0 if no entries or any other number for number of entries, -1 if error occurred
     */
    public synchronized long getHistoryCount() {
        // Counts every row in history_activity; any exception while counting yields
        // DB_OPERATION_ERROR.
        long count = DB_OPERATION_ERROR;
        SQLiteDatabase db = getDatabaseReference();
        if (db != null) {
            try {
                count = DatabaseUtils.queryNumEntries(db,
                        "history_activity");
            } catch (SQLException se) {
                count = DB_OPERATION_ERROR;
                Log.e(TAG, se.toString());
            } catch (Exception e) {
                count = DB_OPERATION_ERROR;
                Log.e(TAG, e.toString());
            } finally {
                releaseDatabaseReference();
            }
        }
        return count;
    }

    /**
     * Runs once when the database file is first created, building both tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HistoryTable.createTable());
        db.execSQL(HistoryPendingTable.createTable());
    }

    /**
     * Drops and recreates both tables, so all stored history and pending items are lost whenever
     * the version rises.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading DB from version : " + oldVersion + "to : " + newVersion);
        db.execSQL(HistoryTable.dropTable());
        db.execSQL(HistoryPendingTable.dropTable());
        onCreate(db);
    }

    /**
     * No observer is excluded, so every observer registered for CONTENT_URI is told, including
     * cursors from getActivityDataToPost.
     */
    private void notifyUpdate() {
        mContext.getContentResolver().notifyChange(CONTENT_URI, null);
    }
}
