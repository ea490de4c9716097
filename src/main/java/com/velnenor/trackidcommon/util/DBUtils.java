/*
 * Copies every row of a database cursor into an in-memory MatrixCursor with the same column names,
 * then closes the source, so the copy stays usable after the original is gone. A null input yields
 * null.
 */
package com.velnenor.trackidcommon.util;

import android.database.Cursor;
import android.database.MatrixCursor;

public class DBUtils {

    private static String TAG = "DBUtils";

    public static Cursor copyCursor(Cursor dbCursor) {
        MatrixCursor mCursor = null;
        if (dbCursor != null) {
            String[] cols = dbCursor.getColumnNames();
            mCursor = new MatrixCursor(cols);

            dbCursor.moveToFirst();
            if (dbCursor.getCount() > 0) {
                do {
                    MatrixCursor.RowBuilder newRow = mCursor.newRow();
                    for (int i = 0; i < cols.length; i++) {
                        // Blobs are kept as byte arrays. Every other type, including integers and
                        // floats, is copied as text through getString.
                        switch (dbCursor.getType(i)) {
                            case Cursor.FIELD_TYPE_BLOB:
                                try {
                                    newRow.add(dbCursor.getBlob(i));
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                                break;
                            case Cursor.FIELD_TYPE_STRING:
                            case Cursor.FIELD_TYPE_FLOAT:
                            case Cursor.FIELD_TYPE_INTEGER:
                            default:
                                newRow.add(dbCursor.getString(i));
                        }
                    }
                } while (dbCursor.moveToNext() != false);
            }
            // The source cursor is closed here, so callers must not use it after the call.
            dbCursor.close();
        }
        return mCursor;
    }
}
