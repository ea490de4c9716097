package com.velnenor.trackidcommon.request;

import android.content.Context;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The implementation of pre/post request, the actual request should be done by the class that
 * extends HistoryRequest.
 */
public abstract class HistoryRequest extends AsyncRequest {

    /**
     * The state of this {@link HistoryRequest}.
     */
    public enum RequestState {
        /**
         * Indicate the request is ready and waiting in the queue to be executed.
         */
        READY,
        /**
         * Indicate the request is running.
         */
        RUNNING,
        /**
         * Indicate the request ends up with error.
         */
        ERROR,
        /**
         * Indicate the request ends up with success.
         */
        SUCCESS,
        /**
         * Indicate the request is canceled.
         */
        CANCELED
    }

    /**
     * The listener for the {@link HistoryRequest}.
     */
    public interface RequestListener {

        /**
         * The callback when {@link HistoryRequest} is finished.
         *
         * @param result The finished {@link HistoryRequest}
         */
        void onRequestFinished(HistoryRequest result);
    }

    /**
     * Shared by all requests, so ids are unique and increasing within the process, starting at 1.
     */
    private static final AtomicInteger ID_COUNTER = new AtomicInteger();
    private final int mId = ID_COUNTER.incrementAndGet();

    private RequestState mState = RequestState.READY;

    private RequestListener mQueueListener;
    private RequestListener mResultListener;
    private Object mResultObject;

    public HistoryRequest(Context context) {
        super(context);
    }

    public final int getId() {
        return mId;
    }

    /**
     * Register the internal listener, this can be used to enable sequential execution of requests.
     *
     * @param listener The internal RequestListener
     */
    public final void registerQueueListener(RequestListener listener) {
        mQueueListener = listener;
    }

    /**
     * Register the callers listener that is notified when the request is complete.
     *
     * @param listener The callers RequestListener
     */
    public final void registerCallerListener(RequestListener listener) {
        mResultListener = listener;
    }

    public final boolean isCanceled() {
        return mState == RequestState.CANCELED;
    }

    public RequestListener getResultListener() {
        return mResultListener;
    }

    /**
     * Allowed only from READY, so a request can never run twice.
     */
    @Override
    public final void start() {
        if (mState != RequestState.READY) {
            throw new IllegalStateException("The state must be 'READY'.");
        }
        mState = RequestState.RUNNING;
        super.start();
    }

    /**
     * Cancel the execution of this request.
     */
    public final void cancel() {
        if (mState != RequestState.RUNNING && mState != RequestState.READY
                && mState != RequestState.ERROR) {
            throw new IllegalStateException("The request state must be 'RUNNING' or 'READY'.");
        }
        // The previous state is needed to decide whether to notify now.
        RequestState tempState = mState;
        mState = RequestState.CANCELED;
        if (tempState == RequestState.READY) {
            onFinish(false);
        }
    }

    @Override
    protected boolean onPreExecute() {
        //Can be overridden in sub classes
        return true;
    }

    /**
     * Post request job.
     */
    @Override
    protected void onPostExecute(boolean result) {
        onFinish(result);
    }

    /**
     * Only RUNNING or READY move to ERROR; finished or cancelled states are kept.
     */
    private void setError() {
        if (mState == RequestState.RUNNING || mState == RequestState.READY) {
            mState = RequestState.ERROR;
        }
    }

    /**
     * Only a running request can succeed.
     */
    private void setSuccess() {
        if (mState == RequestState.RUNNING) {
            mState = RequestState.SUCCESS;
        }
    }

    /**
     * Update the state, unless the request was canceled, and notify the queue listener and the
     * callers listener that the request completed.
     *
     * @param result The end state of the request.
     */
    private void onFinish(boolean result) {
        if (mState != RequestState.CANCELED) {
            if (result) {
                setSuccess();
            } else {
                setError();
            }
        }
        // The queue listener is called before the caller's, and both are called even on cancel.
        if (mQueueListener != null) {
            mQueueListener.onRequestFinished(this);
        }
        if (mResultListener != null) {
            mResultListener.onRequestFinished(this);
        }
    }

    /**
     * Get the state of request.
     *
     * @return The state of request.
     */
    public RequestState getState() {
        return mState;
    }

    /**
     * Store result so that it can be fetched after completion.
     *
     * @param object The result object
     */
    public void setResult(Object object) {
        mResultObject = object;
    }

    /**
     * Provides the result object, or null if no result has been fetched.
     *
     * @return The result object, or null if no object has been fetched.
     */
    public Object getResultObject() {
        return mResultObject;
    }
}
