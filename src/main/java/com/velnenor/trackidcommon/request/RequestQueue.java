/*
 * Limits how many HistoryRequest objects run at once: added requests wait in a ready set and start
 * as running slots free up. The queue registers itself as each request's listener.
 * onRequestFinished then removes the finished request and calls updateQueue to start the next one.
 * Every public method locks on the queue, and the private helpers are only called while that lock
 * is held.
 */
package com.velnenor.trackidcommon.request;

import android.util.Log;
import android.util.SparseArray;

public class RequestQueue implements HistoryRequest.RequestListener {

    private static final String LOG_TAG = "RequestQueue";

    private final int mMaxRunningRequests;
    /**
     * Both arrays are keyed by request id. SparseArray keeps its keys sorted, so index 0 always
     * holds the smallest id. Adding an id that is already present replaces the earlier request.
     */
    private final SparseArray<HistoryRequest> mRunningRequests;
    private final SparseArray<HistoryRequest> mReadyRequests;

    public RequestQueue(int maxRunningRequests) {
        mMaxRunningRequests = maxRunningRequests;
        mReadyRequests = new SparseArray<>();
        mRunningRequests = new SparseArray<>(maxRunningRequests);
    }

    public void addRequest(HistoryRequest item) {
        synchronized (this) {
            // Registering before queuing means the finish callback reaches this queue even if the
            // request starts at once.
            item.registerQueueListener(this);
            mReadyRequests.append(item.getId(), item);
            updateQueue();
        }
    }

    public void cancelRequest(int requestId) {
        synchronized (this) {
            HistoryRequest historyRequest = getRequest(requestId);
            if (historyRequest != null) {
                // This only marks the request canceled; it stays in its array, and a canceled
                // ready request is dropped when startRequest reaches it.
                cancelRequest(historyRequest);
                updateQueue();
            }
        }
    }

    public void cancelRequests() {
        synchronized (this) {
            // Neither array is refilled here, so the queue stays empty until addRequest runs
            // again.
            cancelQueue(mReadyRequests);
            cancelQueue(mRunningRequests);
        }
    }

    public HistoryRequest getRequest(int requestId) {
        synchronized (this) {
            HistoryRequest request = mRunningRequests.get(requestId);
            mRunningRequests.get(requestId);
            if (request == null) {
                request = mReadyRequests.get(requestId);
            }
            return request;
        }
    }

    public int getRunningRequests() {
        synchronized (this) {
            return mRunningRequests.size();
        }
    }

    public int getReadyRequests() {
        synchronized (this) {
            return mReadyRequests.size();
        }
    }

    public int getRequests() {
        synchronized (this) {
            return mRunningRequests.size() + mReadyRequests.size();
        }
    }

    @Override
    public void onRequestFinished(HistoryRequest request) {
        synchronized (this) {
            int requestId = request.getId();
            mRunningRequests.remove(requestId);
            updateQueue();
        }
    }

    private void startRequest() {
        synchronized (this) {
            try {
                boolean notStarted = true;
                // Starts at most one request per call. It takes ready requests in ascending id
                // order and discards canceled ones until one starts or none remain. For ready ids
                // 7 (canceled) and 9, id 7 is removed and id 9 starts.
                while (notStarted && mReadyRequests.size() > 0) {
                    HistoryRequest request = mReadyRequests.valueAt(0);
                    if (request != null) {
                        int requestId = request.getId();
                        if (!request.isCanceled()) {
                            mRunningRequests.append(requestId, request);
                            request.start();
                            notStarted = false;
                        }
                        mReadyRequests.remove(requestId);
                    }
                }
            } catch (IllegalStateException e) {
                Log.d(LOG_TAG, "start request not started " + e.getMessage());
            }
        }
    }

    private void updateQueue() {
        synchronized (this) {
            int numInQueue = mRunningRequests.size();
            int requests = mReadyRequests.size();
            int maxAdd = 0;
            // maxAdd never exceeds the free slots or the number of ready requests.
            // Nothing starts when all slots are taken.
            if (mMaxRunningRequests - numInQueue > 0) {
                maxAdd = Math.min(requests, mMaxRunningRequests - numInQueue);
                if ((maxAdd == 0) && (requests > 0)) {
                    maxAdd = mMaxRunningRequests - numInQueue;
                }
            }
            // With a limit of 3, one running and five ready, maxAdd is 2, so two requests start.
            for (int i = 0; i < maxAdd; i++) {
                startRequest();
            }
        }
    }

    private void cancelRequest(HistoryRequest request) {
        if (request != null && !request.isCanceled()) {
            try {
                request.cancel();
            } catch (IllegalStateException e) {
                Log.d(LOG_TAG, "cannot cancel the request " + e.getMessage());
            }
        }
    }

    private void cancelQueue(SparseArray<HistoryRequest> queue) {
        // Always takes and removes index 0, so after size passes the array is empty.
        for (int i = 0, size = queue.size(); i < size; i++) {
            HistoryRequest request = queue.valueAt(0);
            queue.removeAt(0);
            cancelRequest(request);
        }
    }

}
