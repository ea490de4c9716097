/*
 * Runs a subclass's check-then-work sequence off the main thread on one shared, bounded thread
 * pool, then hands the outcome back through a callback. start() wraps the request in a new
 * AsyncTask. The task's background step calls onPreExecute and, only when that returns true,
 * execute. Its post step passes the boolean to onPostExecute. isRunning reads the current task's
 * status and drops the reference once the task is cancelled or finished.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 *
 * The implementation of pre request checking and processing, the actual request should be done by
 * the class that extends AsyncRequest.
 *
 */
public abstract class AsyncRequest {

    /**
     * Up to 5 threads run before tasks queue; more threads, up to 128, start only once the 10-slot
     * queue is full. For example, 15 requests started together give 5 running and 10 queued, and a
     * 16th adds a sixth thread.
     */
    private static final int CORE_POOL_SIZE = 5;

    private static final int MAXIMUM_POOL_SIZE = 128;

    private static final int KEEP_ALIVE = 1;
    /**
     * All pool threads share this counter, so they are named "AsyncRequest #1", "AsyncRequest #2"
     * and so on, in order of creation.
     */
    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncRequest #" + mCount.getAndIncrement());
        }
    };
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<Runnable>(10);

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    protected final Context mContext;
    private MyAsyncTask mAsyncTask;

    public AsyncRequest(Context context) {
        // Keeps the application context rather than the caller's, so a long request does not hold
        // on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Executing pre request check.
     */
    protected abstract boolean onPreExecute();

    /**
     * Executing request job.
     */
    protected abstract boolean execute();

    /**
     * Executing post request job.
     */
    protected abstract void onPostExecute(boolean result);

    public void start() {
        // An AsyncTask can run only once, so every start builds a fresh one and replaces the
        // reference that isRunning reads.
        mAsyncTask = new MyAsyncTask();
        mAsyncTask.executeOnExecutor(THREAD_POOL_EXECUTOR, new Void[]{null});
    }

    public final boolean isRunning() {
        boolean result = true;
        // A task that is still PENDING or RUNNING counts as running.
        if (mAsyncTask == null) {
            result = false;
        } else {
            AsyncTask.Status status = mAsyncTask.getStatus();
            if (mAsyncTask.isCancelled() || AsyncTask.Status.FINISHED.equals(status)) {
                mAsyncTask = null;
                result = false;
            }
        }
        return result;
    }

    private class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Short-circuits: when the pre-check fails, execute is never called and the result is
            // false.
            return AsyncRequest.this.onPreExecute() ? AsyncRequest.this.execute() : false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // AsyncTask calls this on the main thread, so subclasses' onPostExecute may touch UI
            // or shared state there.
            AsyncRequest.this.onPostExecute(result);
        }

    }
}
