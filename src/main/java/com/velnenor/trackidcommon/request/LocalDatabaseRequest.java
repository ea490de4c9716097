/*
 * Runs one local history operation, chosen by an OperationType and given its arguments in an
 * Object array, on AsyncRequest's background pool. It hands the operation's return value to
 * listeners as the request result. execute dispatches on the operation, checks argument count and
 * type, and stores the helper's return value in mRet. onPostExecute then publishes mRet through
 * setResult. execute returns true in every case, so the request ends as SUCCESS even when
 * arguments were rejected; the result is then null. The result type depends on the operation: Long
 * for insert, update and count, and Boolean for delete, submitted, post attempts and delete-all.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.models.useractivity.GetActivityData;
import com.velnenor.trackidcommon.models.useractivity.PendingItem;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

/**
 * The Request of performing an operation on the local history database, such as inserting,
 * updating or deleting items.
 */
public class LocalDatabaseRequest extends HistoryRequest {

    private static final String TAG = "LocalDatabaseRequest";
    /**
     * Taken once, when the request is built; a null helper makes insert, update and delete return
     * their default values.
     */
    private HistoryDatabaseHelper mHistoryDbHelper = HistoryDatabaseHelper.getInstance();

    /**
     * QUERY has no case in execute, so it leaves the result null.
     */
    private OperationType mOperation;
    private Object[] mArgs;
    private Object mRet;

    /**
     * Types of operations this DataBase request can perform
     */
    public enum OperationType {
        INSERT_ITEM,
        UPDATE_ITEM,
        QUERY,
        DELETE_ITEM,
        SET_ITEM_SUBMITTED,
        INCREMENT_ITEM_POST_ATTEMPTS,
        DELETE_ALL,
        GET_COUNT
    }

    /**
     * create an instance of LocalDatabaseRequest
     *
     * @param context pass by caller thread
     * @param op the enum of OperationType
     * @param list the input object/objects
     */
    public LocalDatabaseRequest(Context context, OperationType op, Object[] list) {
        super(context);
        mOperation = op;
        if (list != null) {
            // clone copies the array, so later changes to the caller's array do not change these
            // arguments; the elements themselves are still shared.
            mArgs = list.clone();
        }
    }

    @Override
    protected boolean execute() {

        Object object = null;

        switch (mOperation) {
            case INSERT_ITEM:
                // Exactly one argument is required; otherwise no operation runs and mRet stays
                // null.
                if (mArgs != null && mArgs.length == 1) {
                    object = mArgs[0];
                }
                if (object != null) {
                    mRet = insertLocalItem(object);
                }
                break;
            case UPDATE_ITEM:
                String objectId = null;
                String operateCol = null;
                String state = null;

                // Expects exactly three Strings: object id, column name and new value. A
                // non-String element throws ClassCastException on the background thread.
                if (mArgs != null && mArgs.length == 3) {
                    objectId = (String) mArgs[0];
                    operateCol = (String) mArgs[1];
                    state = (String) mArgs[2];
                }
                // All three must be non-empty before the helper is called.
                if (!TextUtils.isEmpty(objectId)
                        && !TextUtils.isEmpty(operateCol)
                        && !TextUtils.isEmpty(state)) {
                    mRet = updateTrackedObject(objectId, operateCol, state);
                }
                break;
            case DELETE_ITEM:
                if (mArgs != null && mArgs.length == 1) {
                    object = mArgs[0];
                }
                if (object != null) {
                    mRet = deleteItem(object);
                }
                break;
            case SET_ITEM_SUBMITTED:
                // Only the first argument is used, and it must be a UserActivityData; anything
                // else leaves mRet null.
                if (mArgs != null && mArgs.length > 0 && mArgs[0] instanceof UserActivityData) {
                    mRet = setActivitySubmitted((UserActivityData)mArgs[0]);
                }
                break;
            case INCREMENT_ITEM_POST_ATTEMPTS:
                if (mArgs != null && mArgs.length > 0 && mArgs[0] instanceof UserActivityData) {
                    mRet = incrementItemPostAttempts((UserActivityData)mArgs[0]);
                }
                break;
            case DELETE_ALL:
                // DELETE_ALL and GET_COUNT ignore any arguments.
                mRet = deleteAll();
                break;
            case GET_COUNT:
                mRet = getCount();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    protected void onPostExecute(boolean result) {
        if (result) {
            // Publishes the boxed return value, for example a Long row id for INSERT_ITEM or a
            // Boolean for DELETE_ITEM.
            setResult(mRet);
        }
        super.onPostExecute(result);
    }

    /**
     * insert item to local database
     */
    private long insertLocalItem(Object object) {
        // -1 is returned when the helper is missing or the object is neither a UserActivityData
        // nor a PendingItem.
        long ret = -1;
        if (mHistoryDbHelper != null) {
            if (object instanceof UserActivityData) {
                ret = mHistoryDbHelper.insertOrUpdate((UserActivityData)object);
            } else if (object instanceof PendingItem) {
                ret = mHistoryDbHelper.insertPendingActivity((PendingItem)object);
            }
        }

        return ret;
    }

    /**
     * The HistoryDatabaseHelper sets the given column of the matching object to the given value.
     * It will return the number of affected rows.
     * @return affected rows for update operation.
     */
    private long updateTrackedObject(String objectId, String operateCol, String state) {
        long ret = 0;
        if (mHistoryDbHelper != null
                && !TextUtils.isEmpty(state)
                && !TextUtils.isEmpty(objectId)) {
            // Sets one column in history_activity for every row whose object_id matches, and
            // returns the number of rows changed.
            ret = mHistoryDbHelper.update(
                    "history_activity",
                    operateCol,
                    state,
                    "object_id = ? ",
                    objectId);
        }

        // Logged even when no update ran, with ret still 0.
        Log.d(TAG, "Updating :" + operateCol + " of : " + objectId + "to : " + state +
                "how many affected : " + ret);

        return ret;
    }

    private boolean deleteItem(Object object) {
        long ret = 0;
        if (mHistoryDbHelper != null) {
            // A GetActivityData is converted first, so server and local activity objects delete
            // the same local row.
            if (object instanceof GetActivityData) {
                ret = mHistoryDbHelper.deleteUserActivity(
                        ((GetActivityData)object).toUserActivityData());
            } else if (object instanceof UserActivityData) {
                ret = mHistoryDbHelper.deleteUserActivity((UserActivityData)object);
            } else if (object instanceof PendingItem) {
                ret = mHistoryDbHelper.deletePendingItem((PendingItem)object);
            }
        }

        // Any nonzero helper return counts as success; an unmatched type leaves 0 and gives false.
        return ret != 0;
    }

    private boolean incrementItemPostAttempts(UserActivityData item) {
        long updatedRows = mHistoryDbHelper.incrementActivityPostAttempts(item);
        // True only when at least one row was updated.
        return updatedRows > 0;
    }

    private boolean setActivitySubmitted(UserActivityData item) {
        long updatedRows = mHistoryDbHelper.setActivitySubmitted(item);
        // True only when at least one row was marked submitted.
        return updatedRows > 0;
    }

    private boolean deleteAll() {
        return mHistoryDbHelper.deleteAll();
    }

    private long getCount() {
        // Widened to long, so GET_COUNT publishes a Long.
        return mHistoryDbHelper.getHistoryCount();
    }
}
