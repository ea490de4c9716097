package com.velnenor.trackidcommon.history;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.useractivity.PendingItem;
import com.velnenor.trackidcommon.util.Log;

/**
 * Builds the SQL and ContentValues for the pending-items table. _ID comes from BaseColumns.
 */
public class HistoryPendingTable implements BaseColumns {

    private static final String TAG = "HistoryPendingTable";

    /**
     * Table name for the pending table.
     */
    public static final String TABLE_NAME = "history_pending";

    public static final String PENDING_ID = "pending_id";

    public static final String PENDING_FINGERPRINT = "pending_finger";

    public static final String PENDING_TIMESTAMP = "pending_timestamp";

    /**
     * The id is bound as a selection argument in place of the ?, not written into the SQL.
     */
    public static final String ID_QUERY = PENDING_ID + " = ? ";

    public static final String PENDING_DEFAULT_SORT_ORDER = PENDING_TIMESTAMP + " DESC";

    /**
     * Gets a string representation of a create table statement.
     *
     * @return {@link String} create table statement
     */
    public static String createTable() {
        StringBuilder sb = new StringBuilder();
        // IF NOT EXISTS lets this statement run on a database that already has the table.
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append("(");
        sb.append(_ID).append(" integer primary key autoincrement, ");
        sb.append(PENDING_ID).append(" text not null, ");
        // The fingerprint is the only BLOB column; the others are text apart from _ID.
        sb.append(PENDING_FINGERPRINT).append(" BLOB, ");
        sb.append(PENDING_TIMESTAMP).append(" text not null");
        sb.append(")");
        Log.d(TAG, "Table Pending : " + sb.toString());
        return sb.toString();
    }

    /**
     * Constructs a {@link ContentValues} for an item to be used in an insert/update Database
     * operation.
     *
     * @param pendingItem The {@link PendingItem} to be represented.
     * @return {@link ContentValues} to be used in an insert operation
     */
    public static ContentValues createInsert(PendingItem pendingItem) {
        // A null item gives null values, not an empty ContentValues.
        ContentValues values = null;
        if (pendingItem != null) {
            values = new ContentValues();

            values.put(PENDING_ID, pendingItem.id);
            values.put(PENDING_FINGERPRINT, pendingItem.fingerprint);
            values.put(PENDING_TIMESTAMP, pendingItem.timestamp);
        }
        return values;
    }

    /**
     * Gets a string representation of a drop table statement.
     *
     * @return {@link String} drop table statement
     */
    public static String dropTable() {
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
        StringBuilder sb = new StringBuilder();

        // A null or empty id gives an empty string, meaning no filter.
        if (!TextUtils.isEmpty(id)) {
            // Single quotes are doubled so the id cannot end the SQL literal
            sb.append(TABLE_NAME).append(".").append(PENDING_ID).append(" = '")
                    .append(id.replace("'", "''")).append("'");
        }

        return sb.toString();
    }
}
