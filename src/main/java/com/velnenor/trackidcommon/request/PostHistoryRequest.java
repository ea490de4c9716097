/*
 * Uploads user activity data to the server endpoint and retries a failed post up to five times,
 * with exponential backoff plus random jitter. execute returns true as soon as one post yields a
 * non-null result. It returns false when an input is missing, the URI cannot be built, every
 * attempt fails or the wait is interrupted.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.net.Uri;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.EmptyResult;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.useractivity.PostActivities;
import com.velnenor.trackidcommon.util.ServerApiManager;

import java.util.Random;

public class PostHistoryRequest extends HistoryRequest {

    private final PostActivities mDataToPost;

    private static final int MAX_RETRIES = 5;

    public PostHistoryRequest(Context context, PostActivities dataToPost) {
        super(context);
        mDataToPost = dataToPost;
    }

    @Override
    protected boolean execute() {
        Random randomGenerator = new Random();
        ServerApis tidApi = ServerApiManager.getServerApis();
        ConfigManager configMgr = ConfigManager.getInstance();

        if (mDataToPost != null && tidApi != null && configMgr != null) {
            Uri uri = tidApi.getUri("application/com.sony.acr.activity-v1+json",
                    "lang", configMgr.getUserLanguage());
            if (uri != null) {
                // A null result from post counts as a failed attempt.
                for (int retryCount = 0; retryCount < MAX_RETRIES; retryCount++) {
                    EmptyResult res = mDataToPost.post(uri);
                    if (res != null) {
                        return true;
                    }
                    // The delay doubles on each attempt, each time plus 0 to 1000 ms of jitter
                    // from nextInt(1001): attempt 0 waits 1000 ms, attempt 2 waits 4000 ms and
                    // attempt 4 waits 16000 ms.
                    int retryDelay = (1 << retryCount) * 1000;
                    // add some random delay
                    retryDelay += randomGenerator.nextInt(1001);
                    try {
                        Thread.sleep(retryDelay);
                    } catch (InterruptedException e) {
                        // interrupted, just abort
                        return false;
                    }
                }
            }
        }
        return false;
    }

}
