package com.velnenor.acr.util;

import android.content.Context;

import com.velnenor.acr.AcrApplication;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Class to regulate the amount of data stored in case of channel zapping.
 * Only the last activity within a zapping sequence is kept.
 */
public class CountdownExecutor {


    /**
     * A new program identified within this delay counts as zapping, and only the last one is
     * stored.
     */
    public final static long TIME_DELAY_CHANNEL_ZAPPING = 1; // seconds

    private boolean mTimerExpired = true;
    private boolean mUserIsChannelZapping = false;
    /**
     * Starts empty, so the first non-empty id counts as a program change.
     */
    private String mProgramId = "";
    private List<UserActivityData> mDataToPost;
    private final ActivitiesPoster task = new ActivitiesPoster();
    /**
     * A single thread, so scheduled flushes run one at a time.
     */
    private final ScheduledThreadPoolExecutor mPool = new ScheduledThreadPoolExecutor(1);
    private ScheduledFuture<?> mFlush;

    /**
     * Constructor that preps the instance.
     * @param c Context to be used.
     */
    public CountdownExecutor(Context c) {
        resetAndInitmDataToPost();
    }

    /**
     * Shutdown the thread that handles the delay.
     */
    public void cleanUp() {
        if (mPool != null) {
            mPool.shutdown();
        }
    }

    private void resetAndInitmDataToPost() {
        mDataToPost = new ArrayList<>();
    }

    /**
     * Checks if a time delay has expired to know if the action should be posted or not.
     * @return True if it has expired
     */
    public synchronized boolean checkExpiry() {
        return mTimerExpired;
    }

    /**
     * Regulates the update in case the user is zapping.
     * @param id Id of the currently identified program
     * @param eventData Active object with the parameters to post
     * @return True if it should be posted
     */
    public synchronized boolean update(String id, UserActivityData eventData) {
        boolean result = true;

        // A repeat of the current program id is not queued and returns false.
        if (mProgramId != null && !mProgramId.equals(id)) {
            // First change opens a zapping window that flushes after the delay.
            if (!mUserIsChannelZapping) {
                mUserIsChannelZapping = true;
                mTimerExpired = false;
                mFlush = mPool.schedule(task, TIME_DELAY_CHANNEL_ZAPPING, TimeUnit.SECONDS);
            } else if (mDataToPost.size() > 0) {
                mFlush.cancel(false);
                mDataToPost.remove(mDataToPost.size() - 1);
                mFlush = mPool.schedule(task, TIME_DELAY_CHANNEL_ZAPPING, TimeUnit.SECONDS);
            }
            mDataToPost.add(eventData);
            mProgramId = id;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Runs on the pool thread once the delay passes.
     */
    private synchronized void sendData() {
        // Swaps in a fresh list before inserting, so updates arriving during the loop go to the
        // next batch.
        List<UserActivityData> dataToPost = mDataToPost;

        resetAndInitmDataToPost();

        for (UserActivityData postObj : dataToPost) {
            AcrApplication.getHistoryManager().insertLocalItem(postObj);
        }
        // Ends the zapping window, so the next program change schedules a new flush.
        mUserIsChannelZapping = false;
        mTimerExpired = true;
    }

    private class ActivitiesPoster implements Runnable {
        @Override
        public void run() {
            sendData();
        }

    }
}
