/*
 * Builds the SQL text and ContentValues for the history_activity table: its create and drop
 * statements, a quoted-literal WHERE filter on activity id, and the mapping of a UserActivityData
 * and its nested object and source into column values. The column name constants are shared by
 * createTable, createInsert and the query, sort and selection constants, so a renamed or added
 * column must change in each of them. The posting selection, order and limit together pick the
 * single next unsubmitted activity to send.
 */
package com.velnenor.trackidcommon.history;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.Log;

/**
 * HistoryTable holds static functions for building an SQL statement to create, insert, delete and
 * update data on the local history table.
 */
public class HistoryTable implements BaseColumns {

    private static final String TAG = "HistoryTable";

    /**
     * Table name for History table.
     */
    public static final String TABLE_NAME = "history_activity";

    public static final String ACTIVITY_ID = "activity_id";

    public static final String ACTIVITY_PUBLISHED = "activity_published";

    public static final String ACTIVITY_ACTION = "activity_action";

    public static final String ACTIVITY_VERB = "activity_verb";

    public static final String ACTIVITY_FULL_LINK = "activity_full_link";

    public static final String ACTIVITY_FULL_LINK_TYPE = "activity_full_link_type";

    public static final String ACTIVITY_IMAGE_LINK = "activity_image_link";

    public static final String ACTIVITY_SUBMITTED = "activity_submitted";

    public static final String ACTIVITY_ATTEMPTS = "activity_attempts";

    public static final String ACTIVITY_MIGRATED = "activity_migrated";

    public static final String OBJECT_ID = "object_id";

    public static final String OBJECT_TYPE = "object_type";

    public static final String OBJECT_TRACK = "object_track";

    public static final String OBJECT_ARTIST = "object_artist";

    public static final String OBJECT_ALBUM_ID = "object_album_id";

    public static final String OBJECT_ALBUM_TITLE = "object_album_title";

    public static final String OBJECT_ALBUM_ARTIST = "object_album_artist";

    public static final String OBJECT_TITLE = "object_title";

    public static final String OBJECT_SUBTITLE = "object_subtitle";

    public static final String OBJECT_OMNI_ID = "object_omnifone";

    public static final String OBJECT_DURATION = "object_duration";

    public static final String OBJECT_OFFSET = "object_offset";

    public static final String OBJECT_FULL_LINK = "object_full_link";

    public static final String OBJECT_FULL_LINK_TYPE = "object_full_link_type";

    public static final String OBJECT_IMAGE_LINK = "object_image_link";

    public static final String OBJECT_TELEPORT_ID = "object_teleport_id";

    public static final String SOURCE_ID = "source_id";

    public static final String SOURCE_TYPE = "source_type";

    public static final String SOURCE_NAME = "source_name";

    public static final String SOURCE_AIRING = "source_airing";

    public static final String SOURCE_FULL_LINK = "source_full_link";

    public static final String SOURCE_FULL_LINK_TYPE = "source_full_link_type";

    public static final String SOURCE_IMAGE_LINK = "source_image_link";

    /**
     * The selection strings use a "?" placeholder, so the matching id is passed separately as a
     * bind argument rather than written into the SQL.
     */
    public static final String ACTIVITY_ID_QUERY = ACTIVITY_ID + " = ? ";

    public static final String OBJECT_ID_QUERY = OBJECT_ID + " = ? ";

    public static final String SOURCE_ID_QUERY = SOURCE_ID + " = ? ";

    /**
     * Published is stored as text, so this newest-first order compares the strings, not parsed
     * dates.
     */
    public static final String ACTIVITY_DEFAULT_SORT_ORDER = ACTIVITY_PUBLISHED + " DESC";

    /**
     * Fewest attempts come first, and ties go to the most recently inserted row. Example: rows
     * (_ID 3, attempts 0), (_ID 7, attempts 0), (_ID 2, attempts 1) are returned as 7, 3, 2.
     */
    public static final String ACTIVITY_TO_POST_ORDER_BY = ACTIVITY_ATTEMPTS + " ASC, " + _ID
            + " DESC";

    /**
     * With this limit only the first row of the posting order is returned per query.
     */
    public static final String ACTIVITY_TO_POST_LIMIT = "1";

    /**
     * Kept as a string because it is concatenated straight into the selection text below.
     */
    private static final String ACTIVITY_TO_POST_MAX_ATTEMPTS = "5";

    /**
     * Expands to "activity_submitted = 0 AND activity_attempts < 5", so only unsubmitted rows with
     * at most 4 attempts match; once a row's attempts reach 5 it is no longer selected for
     * posting.
     */
    public static final String ACTIVITY_TO_POST_SELECTION =
            ACTIVITY_SUBMITTED + " = 0 AND " + ACTIVITY_ATTEMPTS + " < "
                    + ACTIVITY_TO_POST_MAX_ATTEMPTS;

    /**
     * Only static members are used, so instances are not created.
     */
    private HistoryTable() {

    }

    /**
     * Gets a string representation of a create table statement.
     *
     * @return {@link String} create table statement
     */
    public static String createTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
        sb.append(_ID).append(" integer primary key autoincrement, ");
        // The unique constraint allows one row per activity id; what a second insert with the same
        // id does depends on the conflict mode the caller uses.
        sb.append(ACTIVITY_ID).append(" text not null unique, ");
        sb.append(ACTIVITY_PUBLISHED).append(" text not null, ");
        sb.append(ACTIVITY_ACTION).append(" text, ");
        sb.append(ACTIVITY_VERB).append(" text, ");
        sb.append(ACTIVITY_FULL_LINK).append(" text, ");
        sb.append(ACTIVITY_FULL_LINK_TYPE).append(" text, ");
        sb.append(ACTIVITY_IMAGE_LINK).append(" text, ");
        // Submitted, attempts and migrated default to 0, which lets createInsert leave them out
        // when the model has no value for them.
        sb.append(ACTIVITY_SUBMITTED).append(" integer not null default 0, ");
        sb.append(ACTIVITY_ATTEMPTS).append(" integer not null default 0, ");
        sb.append(ACTIVITY_MIGRATED).append(" integer not null default 0, ");
        // createInsert fills this column only when the activity has an object, so a row can only
        // be inserted for activities with a non-null object id.
        sb.append(OBJECT_ID).append(" text not null, ");
        sb.append(OBJECT_TYPE).append(" text, ");
        sb.append(OBJECT_TRACK).append(" text, ");
        sb.append(OBJECT_ARTIST).append(" text, ");
        sb.append(OBJECT_ALBUM_ID).append(" text, ");
        sb.append(OBJECT_ALBUM_TITLE).append(" text, ");
        sb.append(OBJECT_ALBUM_ARTIST).append(" text, ");
        sb.append(OBJECT_TITLE).append(" text, ");
        sb.append(OBJECT_SUBTITLE).append(" text, ");
        sb.append(OBJECT_OMNI_ID).append(" text, ");
        sb.append(OBJECT_DURATION).append(" text, ");
        sb.append(OBJECT_OFFSET).append(" text, ");
        sb.append(OBJECT_FULL_LINK).append(" text, ");
        sb.append(OBJECT_FULL_LINK_TYPE).append(" text, ");
        sb.append(OBJECT_IMAGE_LINK).append(" text, ");
        sb.append(OBJECT_TELEPORT_ID).append(" text, ");
        sb.append(SOURCE_ID).append(" text, ");
        sb.append(SOURCE_TYPE).append(" text,");
        sb.append(SOURCE_NAME).append(" text,");
        sb.append(SOURCE_AIRING).append(" text,");
        sb.append(SOURCE_FULL_LINK).append(" text,");
        sb.append(SOURCE_FULL_LINK_TYPE).append(" text,");
        sb.append(SOURCE_IMAGE_LINK).append(" text");
        // The trailing semicolon ends the statement; the SOURCE columns above are separated by
        // commas without spaces, which SQLite accepts.
        sb.append(");");
        Log.d(TAG, "Table Activity : " + sb.toString());
        return sb.toString();
    }

    /**
     * Constructs a {@link ContentValues} for an item to be used in an insert/update
     * Database operation.
     *
     * @param activity The item represented in a {@link ContentValues}
     * @return {@link ContentValues} to be used in an insert operation
     */
    public static ContentValues createInsert(UserActivityData activity) {
        // A null activity yields null rather than empty values, so callers must check the result
        // before inserting or updating.
        ContentValues values = null;
        if (activity != null) {
            values = new ContentValues();

            // Id and published are put as given, with no null check; both columns are NOT NULL, so
            // a null in either makes the insert fail.
            values.put(ACTIVITY_ID, activity.id);
            values.put(ACTIVITY_PUBLISHED, activity.published);
            values.put(ACTIVITY_ACTION, activity.action);
            values.put(ACTIVITY_VERB, activity.verb);
            // Link fields are written only when non-empty, so on insert they stay NULL, and on
            // update the stored values are kept instead of being overwritten.
            if (activity.fullLink != null) {
                if (!TextUtils.isEmpty(activity.fullLink.href)) {
                    values.put(ACTIVITY_FULL_LINK, activity.fullLink.href);
                }
                if (!TextUtils.isEmpty(activity.fullLink.type)) {
                    values.put(ACTIVITY_FULL_LINK_TYPE, activity.fullLink.type);
                }
            }
            if (activity.imageLink != null && !TextUtils.isEmpty(activity.imageLink.href)) {
                values.put(ACTIVITY_IMAGE_LINK, activity.imageLink.href);
            }
            // Left out when null so the column default of 0 applies on insert and an update keeps
            // the stored value.
            if (activity.submitted != null) {
                values.put(ACTIVITY_SUBMITTED, activity.submitted);
            }
            // Only true is written; false is omitted, so an update from this ContentValues never
            // clears a row already marked as migrated.
            if (activity.isMigrated) {
                values.put(ACTIVITY_MIGRATED, 1);
            }

            // The object type is stored even when the object itself is null, in which case no
            // other OBJECT column is set.
            values.put(OBJECT_TYPE, activity.objectType);
            if (activity.object != null) {
                values.put(OBJECT_ID, activity.object.id);
                values.put(OBJECT_TRACK, activity.object.track);
                values.put(OBJECT_ARTIST, activity.object.artist);
                values.put(OBJECT_ALBUM_ID, activity.object.albumId);
                values.put(OBJECT_ALBUM_TITLE, activity.object.album);
                values.put(OBJECT_ALBUM_ARTIST, activity.object.albumArtist);
                values.put(OBJECT_TITLE, activity.object.title);
                values.put(OBJECT_SUBTITLE, activity.object.subtitle);
                values.put(OBJECT_OMNI_ID, activity.object.omnifoneId);
                // Duration and offset are saved through toString() because their columns are
                // declared as text.
                if (activity.object.duration != null) {
                    values.put(OBJECT_DURATION, activity.object.duration.toString());
                }
                if (activity.object.recognitionOffset != null) {
                    values.put(OBJECT_OFFSET, activity.object.recognitionOffset.toString());
                }
                if (activity.object.fullLink != null) {
                    if (!TextUtils.isEmpty(activity.object.fullLink.href)) {
                        values.put(OBJECT_FULL_LINK, activity.object.fullLink.href);
                    }
                    if (!TextUtils.isEmpty(activity.object.fullLink.type)) {
                        values.put(OBJECT_FULL_LINK_TYPE, activity.object.fullLink.type);
                    }
                }
                if (activity.object.imageLink != null
                        && !TextUtils.isEmpty(activity.object.imageLink.href)) {
                    values.put(OBJECT_IMAGE_LINK, activity.object.imageLink.href);
                }
                values.put(OBJECT_TELEPORT_ID, activity.object.teleportId);
            }

            // As with the object type, the source type is stored whether or not a source is
            // present.
            values.put(SOURCE_TYPE, activity.sourceType);
            if (activity.source != null) {
                values.put(SOURCE_ID, activity.source.id);
                values.put(SOURCE_NAME, activity.source.name);
                values.put(SOURCE_AIRING, activity.source.airingTime);
                if (activity.source.fullLink != null) {
                    if (!TextUtils.isEmpty(activity.source.fullLink.href)) {
                        values.put(SOURCE_FULL_LINK, activity.source.fullLink.href);
                    }
                    if (!TextUtils.isEmpty(activity.source.fullLink.type)) {
                        values.put(SOURCE_FULL_LINK_TYPE, activity.source.fullLink.type);
                    }
                }
                if (activity.source.imageLink != null
                        && !TextUtils.isEmpty(activity.source.imageLink.href)) {
                    values.put(SOURCE_IMAGE_LINK, activity.source.imageLink.href);
                }
            }
        }
        return values;
    }

    /**
     * Gets a string representation of a drop table statement.
     *
     * @return {@link String} drop table statement
     */
    public static String dropTable() {
        // Each drop is logged, so a schema rebuild shows in the debug output.
        Log.d(TAG, "Upgrading db from version, dropping table");
        StringBuilder sb = new StringBuilder();
        sb.append("DROP TABLE IF EXISTS ").append(TABLE_NAME);
        return sb.toString();
    }

    /**
     * Create a WHERE string for filtering fixed history items.
     *
     * @param id to filter, empty if no filter.
     */
    public static String createWhere(String id) {
        // Example: id "it's" gives "history_activity.activity_id = 'it''s'", qualified by the
        // table name so it stays unambiguous in joins.
        StringBuilder sb = new StringBuilder();

        // A null or empty id returns an empty string, which callers treat as no filter at all.
        if (!TextUtils.isEmpty(id)) {
            // Single quotes are doubled so the id cannot end the SQL literal
            sb.append(TABLE_NAME).append(".").append(ACTIVITY_ID).append(" = '")
                    .append(id.replace("'", "''")).append("'");
        }

        // The result has no leading "WHERE" keyword, so it fits the selection argument of
        // Android's database query methods.
        return sb.toString();
    }
}
