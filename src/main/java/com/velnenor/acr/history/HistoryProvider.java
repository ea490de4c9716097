package com.velnenor.acr.history;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * The content provider of the old local history, over the database of HistorySQLiteHelper.
 * The database is opened only when a call needs it, never in onCreate, since
 * HistoryMigrationHelper.isOldDatabaseAvailable decides by the file alone.
 */
public class HistoryProvider extends ContentProvider {

    private static final int HISTORY = 1;
    private static final int HISTORY_ITEM = 2;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI(HistoryProviderMetaData.AUTHORITY,
                HistoryProviderMetaData.HISTORY_TABLE_NAME, HISTORY);
        URI_MATCHER.addURI(HistoryProviderMetaData.AUTHORITY,
                HistoryProviderMetaData.HISTORY_TABLE_NAME + "/#", HISTORY_ITEM);
    }

    private HistorySQLiteHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new HistorySQLiteHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (URI_MATCHER.match(uri)) {
            case HISTORY:
                return HistoryProviderMetaData.HistoryTableMetaData.CONTENT_TYPE;
            case HISTORY_ITEM:
                return HistoryProviderMetaData.HistoryTableMetaData.CONTENT_ITEM_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The history table's name; the calls work on the whole table. */
    private static String table(Uri uri) {
        if (URI_MATCHER.match(uri) != HISTORY) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return HistoryProviderMetaData.HistoryTableMetaData.TABLE_NAME;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mHelper.getReadableDatabase().query(table(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row and still returns their count.
        return mHelper.getWritableDatabase().delete(table(uri), selection == null ? "1" : selection,
                selectionArgs);
    }
}
