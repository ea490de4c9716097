package com.velnenor.trackidcommon.history;

import android.content.Context;

import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.FetchInfoRequest;
import com.velnenor.trackidcommon.request.HistoryRequest;
import com.velnenor.trackidcommon.util.Util;

import java.lang.ref.WeakReference;

/**
 * Manager class that runs the TrackId3 history migration and reports its progress.
 */
public class HistoryMigrationHelper {

    private static HistoryMigrationHelper sManager;
    private final Context mContext;

    private int mTotalItems;
    private int mMigratedItems;
    private boolean mIsMigrating;

    /**
     * Held weakly so this static singleton does not keep a registered listener alive after its
     * owner is gone.
     */
    private WeakReference<IHistoryMigration> mListenerRef;

    //Private constructor. (Singleton)
    private HistoryMigrationHelper(Context context) {
        mContext = context;
    }

    /**
     * Retrieves an already created instance of the HistoryMigrationHelper.
     * This class needs to be instantiated using createInstance().
     *
     * @return an instance of the class
     */
    public static HistoryMigrationHelper getInstance() {
        // Returns null until createInstance has been called.
        return sManager;
    }

    /**
     * HistoryMigrationHelper must be explicitly created.
     * If the class has already been created,
     * it'll return the previous existing instance.
     *
     * @param context to use for database queries
     * @return a synchronized instance of the class
     */
    public static synchronized HistoryMigrationHelper createInstance(Context context) {
        // Only the context from the first call is kept; later calls ignore their argument and
        // return the same instance.
        if (sManager == null) {
            sManager = new HistoryMigrationHelper(context);
        }
        return sManager;
    }

    /**
     * Registers a listener to receive results from the migration task.
     *
     * @param listener IHistoryMigration listener
     */
    public void registerResultListener(IHistoryMigration listener) {
        // Replaces any earlier listener. A null listener clears it, but the migration is still
        // started.
        mListenerRef = listener != null ?
                new WeakReference<IHistoryMigration>(listener) : null;
        // startMigration does nothing while a migration is running, so registering again mid-run
        // does not start a second one.
        startMigration();
    }

    /**
     * Resets the state of the migration.
     */
    protected void resetMigration() {
        mTotalItems = 0;
        mMigratedItems = 0;
        mIsMigrating = false;
    }

    /**
     * Unregister result listener.
     */
    public void unregisterResultListener() {
        if (mListenerRef != null) {
            mListenerRef.clear();
            mListenerRef = null;
        }
    }

    /**
     * Notifies the manager that a task operation is finished.
     * The migration is reset once all items have finished.
     *
     * @param activity Issued after the activity is processed and sent.
     */
    public void notifyTaskFinished(UserActivityData activity) {
        // Counted before the listener check, so items finished while no listener is attached still
        // count toward mTotalItems.
        mMigratedItems++;
        IHistoryMigration listener = null;
        if (mListenerRef != null) {
            listener = mListenerRef.get();
        }

        if (listener != null) {
            listener.onTaskLoadFinished(mMigratedItems, mTotalItems, activity);
        }

        // Completion is detected by equality. For example, with a total of 3 it fires on the
        // third call. The state is reset whether or not a listener is attached.
        if (mMigratedItems == mTotalItems) {
            if (listener != null) {
                listener.onMigrationFinished();
            }
            resetMigration();
        }
    }

    /**
     * Starts the migration of the TrackId3 history.
     */
    protected void startMigration() {
        // Requires a context, an available database, network access and no migration in progress;
        // otherwise the call has no effect.
        if (mContext != null
                && HistoryDbUpgradeHelper.isDatabaseAvailable(mContext)
                && Util.isOnline(mContext) && !mIsMigrating) {
            mIsMigrating = true;

            HistoryManager.getInstance(mContext).migrateTrackId3History(
                    new HistoryRequest.RequestListener() {

                        @Override
                        public void onRequestFinished(HistoryRequest request) {
                            if (request != null) {
                                Object objReturn = request.getResultObject();
                                // An Integer result carries the total item count, and each
                                // finished fetch is one item: its migrated activity, or null when
                                // the item was dropped.
                                if (objReturn instanceof Integer) {
                                    mTotalItems = (Integer) objReturn;
                                    IHistoryMigration listener = null;
                                    if (mListenerRef != null) {
                                        listener = mListenerRef.get();
                                    }
                                    if (listener != null) {
                                        listener.onMigrationStarted(mTotalItems);
                                    }
                                } else if (request instanceof FetchInfoRequest) {
                                    UserActivityData activity = (UserActivityData) objReturn;
                                    notifyTaskFinished(activity);
                                }
                            }
                        }
                    }
            );
        }
    }
}
