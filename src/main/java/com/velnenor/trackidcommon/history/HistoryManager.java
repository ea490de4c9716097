package com.velnenor.trackidcommon.history;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.velnenor.trackidcommon.models.useractivity.PostActivities;
import com.velnenor.trackidcommon.models.useractivity.GetActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.ClearHistoryRequest;
import com.velnenor.trackidcommon.request.DeleteRequest;
import com.velnenor.trackidcommon.request.FetchInfoRequest;
import com.velnenor.trackidcommon.request.GetAllHistoryRequest;
import com.velnenor.trackidcommon.request.GetHistoryRequest;
import com.velnenor.trackidcommon.request.HistoryRequest;
import com.velnenor.trackidcommon.request.LocalDatabaseRequest;
import com.velnenor.trackidcommon.request.MigrateOldHistoryRequest;
import com.velnenor.trackidcommon.request.PostHistoryRequest;
import com.velnenor.trackidcommon.request.RequestQueue;
import com.velnenor.trackidcommon.request.SyncHistoryRequest;
import com.velnenor.trackidcommon.util.UserApiManager;
import com.velnenor.trackidcommon.util.Util;

/**
 * The history manager is used to make requests related to the user activity
 * history, both on the server and in the local database.
 *
 * The shared instance should be retrieved using {@link #getInstance(Context)}.
 */
public class HistoryManager implements HistoryDatabaseObserver.HistoryDataListener {

    public static final String INTENT_HISTORY_INSERT = "com.velnenor.trackidcommon.history.INSERT";
    /**
     * Limit given to the queue shared by posting, server history and local database requests.
     */
    private static final int MAX_RUNNING_REQUESTS = 1;
    /**
     * Limit for the separate queue used by migration and fetch-info requests, so these do not wait
     * behind the shared queue.
     */
    private static final int MAX_RUNNING_MIGRATION_REQUESTS = 10;

    /**
     * History manager context.
     */
    private final Context mContext;

    /**
     * Request queue used when posting history to the server
     */
    private final RequestQueue mRequestQueue;

    /**
     * Request queue used when migrating from old track id
     */
    private final RequestQueue mMigrationRequestQueue;

    /**
     * The history manager singleton instance
     */
    private static HistoryManager sHistoryManager;

    /**
     * History database observer is used to add locally stored activities to the server
     */
    private HistoryDatabaseObserver mHistoryDbObserver;

    /**
     * Looper used when running the history database observer thread
     */
    private Looper mLooper;

    /**
     * Locking object used to guard the history database observer
     */
    private final Object mObjectLock = new Object();

    /**
     * Used to make sure that no more than one user activity is submitted at a time
     */
    private volatile boolean mIsPostHistoryRunning = false;


    public HistoryManager(Context context) {
        // The application context is kept because the singleton outlives any activity that created
        // it.
        mContext = context.getApplicationContext();
        mRequestQueue = new RequestQueue(MAX_RUNNING_REQUESTS);
        mMigrationRequestQueue = new RequestQueue(MAX_RUNNING_MIGRATION_REQUESTS);
    }

    /**
     * Gets the instance of {@link HistoryManager}
     *
     * @param context required param to get the instance of {@link HistoryManager}
     * @return the instance of {@link HistoryManager}
     */
    public static synchronized HistoryManager getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (sHistoryManager == null) {
            sHistoryManager = new HistoryManager(context);
        }
        return sHistoryManager;
    }

    /**
     * This method makes the request to post user activities to the server.
     *
     * @param postActivities is the list of activities that has to be sent to the server.
     * @param listener is called when the request has been finished
     */
    public void submitHistory(PostActivities postActivities, HistoryRequest.RequestListener listener) {
        HistoryRequest request = new PostHistoryRequest(mContext, postActivities);
        request.registerCallerListener(listener);
        mRequestQueue.addRequest(request);
    }

    /**
     * This method make a request to get the user activity from the server,
     * according to the passing parameters.
     *
     * @param type type of history to be restored
     * @param listener is called when the request has been finished
     * @param page is page of the selected page
     * @param limit is query page size
     */
    public void restoreHistory(GetActivities.Type type, HistoryRequest.RequestListener listener, int page,
            int limit) {
        HistoryRequest request = new SyncHistoryRequest(mContext, type, page, limit);
        request.registerCallerListener(listener);
        mRequestQueue.addRequest(request);
    }

    /**
     * This method make a request tp get all the user activity from the server,
     * according to the passing parameters.
     *
     * @param type type of history to be restored
     * @param listener is called when the request has been finished
     */
    public void restoreAllHistory(GetActivities.Type type, HistoryRequest.RequestListener listener) {
        HistoryRequest request = new GetAllHistoryRequest(mContext, type);
        request.registerCallerListener(listener);
        mRequestQueue.addRequest(request);
    }

    /**
     * This method is to check if there's any history that is stored on the server side.
     *
     * @param type type of history to be restored
     * @param listener is called when the request has been finished
     */
    public void hasHistory(GetActivities.Type type, HistoryRequest.RequestListener listener) {
        // Page 1 with size 1: a single item is enough to tell whether any history exists.
        HistoryRequest request = new GetHistoryRequest(mContext, type, 1, 1);
        request.registerCallerListener(listener);
        mRequestQueue.addRequest(request);
    }

    /**
     * This method will delete all the history activities of a type, locally and on the server.
     *
     * @param type is type of history to be deleted
     * @param listener is called when the request has been finished
     */
    public void clearAllHistory(GetActivities.Type type, HistoryRequest.RequestListener listener) {
        HistoryRequest request = new ClearHistoryRequest(mContext, type);
        request.registerCallerListener(listener);
        mRequestQueue.addRequest(request);
    }

    /**
     * This method will delete an activity item from server or local database.
     *
     * @param toDeleteActivity object describing activity to be deleted.
     * @param listener called when request is finished
     */
    public void deleteActivity(final UserActivityData toDeleteActivity,
            final HistoryRequest.RequestListener listener) {
        if (toDeleteActivity != null) {
            // Local items are deleted from the database first. When no row was deleted, it falls
            // back to a server delete using the item's fullLink.
            if (toDeleteActivity.isLocal) {
                deleteLocalItem(toDeleteActivity, new HistoryRequest.RequestListener() {

                    @Override
                    public void onRequestFinished(HistoryRequest request) {
                        if (request != null) {
                            HistoryRequest.RequestState requestState = request.getState();
                            if (requestState == HistoryRequest.RequestState.SUCCESS
                                    && Boolean.TRUE.equals(request.getResultObject())) {
                                if (listener != null) {
                                    listener.onRequestFinished(request);
                                }
                            } else {
                                // The event does not exist in local db.
                                // It is probably posted to the cloud.
                                deleteRemoteItem(toDeleteActivity, listener);
                            }
                        }
                    }
                });
            } else {
                deleteRemoteItem(toDeleteActivity, listener);
            }
        }
    }

    /**
     * This method will migrate the history from the old track id database.
     *
     * @param listener is called once request is finished.
     */
    public void migrateTrackId3History(HistoryRequest.RequestListener listener) {
        HistoryRequest request = new MigrateOldHistoryRequest(mContext);
        request.registerCallerListener(listener);
        mMigrationRequestQueue.addRequest(request);
    }

    /**
     * This method queues a request that fetches track information from the server.
     *
     * @param request the request to fetch the information from the server
     */
    public void fetchTrackInfo(FetchInfoRequest request) {
        // Fetch-info requests share the migration queue and its limit of 10.
        mMigrationRequestQueue.addRequest(request);
    }

    /**
     * This method inserts an Object into the local database.
     * This method requires waking up the local database and should
     * therefore not be run on the UI thread
     *
     * @param item Object to be inserted into the database.
     * @param listener is to callback the result
     */
    public void insertLocalItem(final Object item, final HistoryRequest.RequestListener listener) {
        HistoryRequest request = new LocalDatabaseRequest(mContext,
                LocalDatabaseRequest.OperationType.INSERT_ITEM,
                new Object[] {item});
        request.registerCallerListener(new HistoryRequest.RequestListener() {

            @Override
            public void onRequestFinished(HistoryRequest request) {
                if (listener != null) {
                    listener.onRequestFinished(request);
                }

                // The caller's listener runs before this. With the user API initialized, the
                // observer is started and posts whatever rows are pending. Otherwise only this
                // activity is posted directly, and only when the insert returned a row id other
                // than -1.
                if (UserApiManager.isInitialized()) {
                    startDatabaseObserver();
                } else if (item instanceof UserActivityData) {
                    if (request != null && request.getResultObject() instanceof Long) {
                        long id = (Long) request.getResultObject();
                        if (id != -1) {
                            PostActivities activities = PostActivities.newInstance((UserActivityData) item);
                            submitHistory(activities, null);
                        }
                    }
                }
            }
        });
        mRequestQueue.addRequest(request);
    }

    public void insertLocalItem(Object item) {
        insertLocalItem(item, null);
    }

    public void updateTrackedObject(final String trackId, final String fieldName,
            final String fieldValue,
            final HistoryRequest.RequestListener listener) {
        HistoryRequest request = new LocalDatabaseRequest(mContext,
                LocalDatabaseRequest.OperationType.UPDATE_ITEM,
                new Object[] {trackId, fieldName, fieldValue});
        request.registerCallerListener(new HistoryRequest.RequestListener() {
            @Override
            public void onRequestFinished(HistoryRequest historyRequest) {
                if (listener != null) {
                    listener.onRequestFinished(historyRequest);
                }
                if (historyRequest != null) {
                    Object result = historyRequest.getResultObject();
                    if (result instanceof Long) {
                        long updatedId = (Long)result;
                        // A positive id means a row was updated, and listeners are told through
                        // the insert broadcast.
                        if (updatedId > 0) {
                            notifyItemInserted();
                        }
                    }
                }
            }
        });
        mRequestQueue.addRequest(request);
    }

    /**
     * This method deletes an Object from the local database.
     * This method requires waking up the local database and should
     * therefore not be run on the UI thread
     *
     * @param item Object to be deleted from the database.
     * @param listener is to callback the result
     */
    public void deleteLocalItem(final Object item, final HistoryRequest.RequestListener listener) {
        HistoryRequest request = new LocalDatabaseRequest(mContext,
                LocalDatabaseRequest.OperationType.DELETE_ITEM, new Object[] {item});
        request.registerCallerListener(listener);
        mRequestQueue.addRequest(request);
    }

    /**
     * This method deletes all items in the local history database.
     * This method requires waking up the local database and should
     * therefore not be run on the UI thread
     *
     * @param listener is to callback the result
     */
    public void clearLocalHistory(final HistoryRequest.RequestListener listener) {
        HistoryRequest request = new LocalDatabaseRequest(mContext,
                LocalDatabaseRequest.OperationType.DELETE_ALL, null);
        request.registerCallerListener(listener);
        mRequestQueue.addRequest(request);
    }

    /**
     * This method gets number of all items in the local history database.
     * This method requires waking up the local database and should
     * therefore not be run on the UI thread.
     * Result is posted in listener.onRequestFinished(request).
     *
     * @param listener is to callback the result
     */
    public void getHistoryCount(final HistoryRequest.RequestListener listener) {
        HistoryRequest request = new LocalDatabaseRequest(mContext,
                LocalDatabaseRequest.OperationType.GET_COUNT, null);
        request.registerCallerListener(listener);
        mRequestQueue.addRequest(request);
    }

    public void executeRequest(HistoryRequest request, HistoryRequest.RequestListener listener) {
        if (request != null) {
            // The listener is optional; the request is queued either way.
            if (listener != null) {
                request.registerCallerListener(listener);
            }
            mRequestQueue.addRequest(request);
        }
    }

    /**
     * Starts a database observer that will observe for changes regarding user activities
     * and post them directly to the server.
     */
    public void startDatabaseObserver() {
        // The lock makes concurrent callers start at most one thread and observer. A non-null
        // mLooper marks the observer as running.
        synchronized (mObjectLock) {
            if (mLooper == null) {
                HandlerThread handlerThread = new HandlerThread("HistoryDatabaseObserver");
                handlerThread.start();
                mLooper = handlerThread.getLooper();
                if (mLooper != null) {
                    // The handler is bound to the background looper so onChange runs off the main
                    // thread, as the observer requires.
                    mHistoryDbObserver =
                            new HistoryDatabaseObserver(new Handler(mLooper), this);
                    mHistoryDbObserver.registerContentObserver(mContext);
                }
            }
        }
    }

    /**
     * Stops the database observer used to post local user activities.
     */
    public void stopDatabaseObserver() {
        // The observer is unregistered before its looper quits, so no further change is dispatched
        // to a stopped thread. Both fields are reset so a later start creates a fresh thread.
        synchronized (mObjectLock) {
            if (mHistoryDbObserver != null) {
                mHistoryDbObserver.unregisterContentObserver(mContext);
                mHistoryDbObserver = null;
            }
            if (mLooper != null) {
                mLooper.quit();
                mLooper = null;
            }
        }
    }

    /**
     * Runs on the observer thread. A null activity stops the observer.
     */
    @Override
    public void onHistoryDataLoaded(final UserActivityData activityData) {
        if (activityData != null) {
            // At most one post is in flight; changes arriving meanwhile, or while offline, post
            // nothing, and the row stays in the database for a later change.
            if (!mIsPostHistoryRunning && Util.isOnline(mContext)) {
                PostActivities activities = PostActivities.newInstance(activityData);
                submitHistory(activities, new HistoryRequest.RequestListener() {
                    @Override
                    public void onRequestFinished(HistoryRequest request) {
                        mIsPostHistoryRunning = false;
                        if (request.getState() == HistoryRequest.RequestState.SUCCESS) {
                            onSubmitHistorySuccess(activityData);
                        } else {
                            // On failure the row's post attempts are incremented and it stays
                            // unsubmitted.
                            onSubmitHistoryError(activityData);
                        }
                    }
                });
                // Set after queuing, and cleared again by the request's callback.
                mIsPostHistoryRunning = true;
            }
        } else {
            stopDatabaseObserver();
        }
    }

    /**
     * Marks the posted activity as submitted in the local database.
     *
     * @param activityData the activity that was posted
     */
    private void onSubmitHistorySuccess(UserActivityData activityData) {
        HistoryRequest request = new LocalDatabaseRequest(mContext,
                LocalDatabaseRequest.OperationType.SET_ITEM_SUBMITTED,
                new Object[] {activityData});
        // The row is marked submitted so it is not picked up again, then the insert broadcast is
        // sent.
        mRequestQueue.addRequest(request);
        notifyItemInserted();
    }

    /**
     * Increments the post attempts of the activity in the local database.
     *
     * @param activityData the activity that failed to be posted
     */
    private void onSubmitHistoryError(UserActivityData activityData) {
        HistoryRequest request = new LocalDatabaseRequest(mContext,
                LocalDatabaseRequest.OperationType.INCREMENT_ITEM_POST_ATTEMPTS,
                new Object[] {activityData});
        mRequestQueue.addRequest(request);
    }

    private void deleteRemoteItem(UserActivityData toDeleteActivity,
            HistoryRequest.RequestListener listener) {
        if (toDeleteActivity != null) {
            HistoryRequest deleteRequest = new DeleteRequest(mContext,
                    toDeleteActivity.fullLink);
            deleteRequest.registerCallerListener(listener);
            mRequestQueue.addRequest(deleteRequest);
        }
    }

    /**
     * The broadcast carries only the action, with no extras.
     */
    private void notifyItemInserted() {
        if (mContext != null) {
            Intent intent = new Intent(INTENT_HISTORY_INSERT);
            mContext.sendBroadcast(intent);
        }
    }

}
