package com.velnenor.acr.history;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * A collection of constants referring to the content provider
 */
public class HistoryProviderMetaData {
    // The authority for the content provider
    public static final String AUTHORITY = "com.velnenor.acr.history.HistoryProvider";

    // The name and version of the history provider database
    public static final String DATABASE_NAME = "trackidtv_history.db";

    // Always increment this when making changes to the database meta
    // data.
    public static final int DATABASE_VERSION = 4;

    // The name of the table in the database. One table presently
    public static final String HISTORY_TABLE_NAME = "history";

    // Prevent anyone from instantiating this class
    private HistoryProviderMetaData() {
    }

    // Each table needs to implement the BaseColumns interface
    // Example: HISTORY_TABLE_NAME will need _ID and _COUNT
    public static final class HistoryTableMetaData implements BaseColumns {
        // No one is allowed to instantiate this class
        private HistoryTableMetaData() {
        }

        // The name of the table
        public static final String TABLE_NAME = HISTORY_TABLE_NAME;

        // The URI for accessing the table
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + HISTORY_TABLE_NAME);

        // The MIME type of a directory of items
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.trackidtv.history";

        // The MIME type of a single item
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.trackidtv.history";

        // This table has five columns, title, type, imagelink, tracked date and gnid.
        public static final String HISTORY_TITLE = "title";

        /**
         * Column names must match the existing table. Changing them requires a DATABASE_VERSION
         * bump, and the upgrade drops all rows.
         */
        public static final String HISTORY_TYPE = "type";

        public static final String HISTORY_IMAGE_URL = "image_url";

        /**
         * Tracked time as an integer. It is the sort key for queries, and migration uses it as
         * both activity id and published time.
         */
        public static final String TRACKED_DATE = "tracked";

        /**
         * Match key for duplicate detection, update and delete.
         */
        public static final String HISTORY_GNID = "gnid";

    }

}
