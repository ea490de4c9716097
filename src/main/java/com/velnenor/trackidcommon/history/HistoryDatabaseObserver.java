package com.velnenor.trackidcommon.history;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

/**
 * Class that listens to changes in the history database and loads the
 * activity data that should be posted.
 * Only one observer should be used at a time.
 */
public class HistoryDatabaseObserver extends ContentObserver {

    /**
     * HistoryDataListener interface
     * Used as callback listener.
     */
    public interface HistoryDataListener {

        /**
         * Called when data has been loaded from the database.
         *
         * @param activityData data that has been loaded from the database.
         */
        void onHistoryDataLoaded(UserActivityData activityData);
    }

    private final HistoryDatabaseHelper mHistoryDbHelper;

    private final HistoryDataListener mHistoryDataListener;

    /**
     * Creates a new history database observer
     *
     * @param handler handler to run on
     * @param historyLoadListener listener that will get loaded history data
     */
    public HistoryDatabaseObserver(Handler handler, HistoryDataListener historyLoadListener) {
        super(handler);
        mHistoryDbHelper = HistoryDatabaseHelper.getInstance();
        mHistoryDataListener = historyLoadListener;
    }

    /**
     * Registers this as a content observer
     *
     * @param context context used to access the database
     */
    public void registerContentObserver(Context context) {
        if (context != null) {
            context.getContentResolver().registerContentObserver(HistoryDatabaseHelper.CONTENT_URI,
                    false,
                    this);
            // Firing a change right after registering makes onChange run once at once, so rows
            // already waiting to be posted are loaded without waiting for the next insert.
            context.getContentResolver().notifyChange(HistoryDatabaseHelper.CONTENT_URI, null);
        }
    }

    /**
     * Unregisters this as a content observer
     *
     * @param context context used to access the database
     */
    public void unregisterContentObserver(Context context) {
        if (context != null) {
            context.getContentResolver().unregisterContentObserver(this);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // onChange runs on the thread of the handler given to the constructor. Loading reads the
        // database, so a handler on the main looper is rejected with an exception.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new RuntimeException("Do NOT try to run this on UI thread");
        }
        // Loading history data from database
        loadHistoryData();
    }

    @Override
    public void onChange(boolean selfChange) {
        // The older callback form forwards with a null uri. The uri is never read, so both forms
        // do the same load.
        onChange(selfChange, null);
    }

    /**
     * Loads the next database entry to post and hands it to the listener,
     * if there is one.
     */
    private final void loadHistoryData() {
        // With no listener the loaded row would go nowhere, so the query is skipped.
        if (mHistoryDataListener != null && mHistoryDbHelper != null) {
            UserActivityData activity = mHistoryDbHelper.getActivityDataToPost();
            if (activity != null) {
                mHistoryDataListener.onHistoryDataLoaded(activity);
            }
        }
    }

}
