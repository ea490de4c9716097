package com.velnenor.acr.tracker;

import android.os.AsyncTask;

import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.ApplicationInitializer;
import com.velnenor.acr.util.ActivityNameUtils;

/**
 * AsyncTask for initializing the macaron and server api sdks.
 */
public class SdkInitializerAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private ApplicationInitializer.InitializationResult mResult;
    private final AcrApplication mAcrApplication;
    private final SdkInitializerListener mInitializerListener;

    /**
     * Creates an AsyncTask for initializing the Macaron and Server Api sdks.
     * @param application The AcrApplication instance
     * @param listener The SdkInitializerListener that should receive events about
     *                 the initialization.
     */
    public SdkInitializerAsyncTask(AcrApplication application, SdkInitializerListener listener) {
        mAcrApplication = application;
        mInitializerListener = listener;
    }

    /**
     * Runs on a worker thread. A Macaron failure does not stop the task: the server API is still
     * initialized, and only its result decides the return value.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isMacaronInitialized = mAcrApplication.initMacaron();

        if (!isMacaronInitialized) {
            ActivityNameUtils.initActivityNames();
            // onInitMacaronFailed runs on this worker thread, not the UI thread, and is skipped
            // once the task is cancelled.
            if (!isCancelled()) {
                mInitializerListener.onInitMacaronFailed();
            }
        }

        mResult = mAcrApplication.initializeServerApiAndCheckForceUpdate();
        return promoteUpdate(mResult);
    }

    /**
     * Checks whether an update of the application should be promoted based on the
     * result of the initialization.
     * @param result
     *      the result of the application initialization in {@link ApplicationInitializer}
     * @return
     *      {@link Boolean#TRUE} if the update should be promoted, otherwise
     *      {@link Boolean#FALSE}.
     */
    private Boolean promoteUpdate(ApplicationInitializer.InitializationResult result) {
        // Any other result, including null, promotes the update.
        return !(result == ApplicationInitializer.InitializationResult.ForceUpdate
                || result == ApplicationInitializer.InitializationResult.GoToSetup
                || result == ApplicationInitializer.InitializationResult.UnexpectedError);
    }

    /**
     * Not called after cancellation. The listener always gets the result before onInitCompleted.
     */
    @Override
    protected void onPostExecute(Boolean promoteUpdate) {
        super.onPostExecute(promoteUpdate);
        mInitializerListener.onInitResultReceived(mResult);
        mInitializerListener.onInitCompleted(promoteUpdate);
    }

    public SdkInitializerListener getSdkInitializerListener() {
        return mInitializerListener;
    }
}
