/*
 * Collects every row from the local history store into one batch of TV activity events and posts
 * it to the activity endpoint, retrying with growing delays. execute first builds the batch from a
 * cursor over all entries. It uploads only when there is at least one event, and it reports true
 * only when a post returned a non-null result. doUpload sleeps on the calling thread between
 * attempts, so it has to run off the main thread.
 */
package com.velnenor.acr.history;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.useractivity.PostActivities;
import com.velnenor.trackidcommon.models.useractivity.PostActivityData;
import com.velnenor.trackidcommon.models.useractivity.PostActivityEvent;
import com.velnenor.trackidcommon.models.useractivity.PostSource;
import com.velnenor.trackidcommon.models.useractivity.PostTrackedObject;
import com.velnenor.trackidcommon.request.HistoryRequest;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Util;

import java.util.Date;
import java.util.Random;

/**
 * UploadLocalHistoryRequest
 * {@link HistoryRequest} to upload all the local entries to the server.
 */
public class UploadLocalHistoryRequest extends HistoryRequest {
    /**
     * Upper bound on post attempts per upload; because the delays double, the last failed attempt
     * waits about 16 seconds.
     */
    private static final int MAX_RETRIES = 5;

    public UploadLocalHistoryRequest(Context context) {
        super(context);
    }

    @Override
    protected boolean execute() {
        PostActivities data = prepareDataToSend();
        // The short-circuit order matters: no cursor or no rows means no network call and a false
        // result.
        return data != null && !ListUtils.isEmpty(data.events) && doUpload(data);
    }

    /**
     * Prepares the {@link PostActivities} to be sent from all the local history entries.
     */
    private final PostActivities prepareDataToSend() {
        PostActivities activities = null;

        Cursor cursor = HistoryQueries.getAllEntries(mContext);
        if (cursor != null) {
            // Column indexes are looked up once before the loop; a missing column gives -1 from
            // getColumnIndex.
            int eTypeIdx = cursor.getColumnIndex("type");
            int eTimeIdx = cursor.getColumnIndex("tracked");
            int eGnIdx = cursor.getColumnIndex("gnid");

            activities = new PostActivities();
            while (cursor.moveToNext()) {
                PostActivityEvent event = PostActivityEvent.newTvActivityEvent();
                event.timestamp = Util.formatDateTimeRfc822(new Date(cursor.getLong(eTimeIdx)));
                event.data = new PostActivityData();
                event.data.action = "watch";
                // Only the two known type strings are mapped to short names; for any other type
                // this code leaves objectType unassigned.
                if ("application/com.sony.acr.work+json".equals(cursor.getString(eTypeIdx))) {
                    event.data.objectType = "work";
                } else if ("application/com.sony.acr.tvprogram+json".equals(cursor.getString(eTypeIdx))) {
                    event.data.objectType = "tvprogram";
                }
                event.data.object = new PostTrackedObject();
                event.data.object.id = cursor.getString(eGnIdx);
                event.data.sourceType = "tvchannel";
                // The source is sent empty because the local rows supply only type, time and gnid,
                // with no channel data.
                event.data.source = new PostSource();
                activities.events.add(event);
            }

            cursor.close();
        }
        return activities;
    }

    /**
     * Uploads the local data to the server with a retry policy with exponential back-off
     * @param data post activities to be uploaded
     * @return true if the upload was successful.
     */
    private final boolean doUpload(PostActivities data) {
        boolean uploadSuccessful = false;
        Random r = new Random();
        Uri url = null;
        ServerApis apis = ServerApiManager.getServerApis();
        ConfigManager configManager = ConfigManager.getInstance();
        // Without server APIs or a config instance no URL is built, so no attempt is made and the
        // method returns false.
        if (apis != null && configManager != null) {
             url = apis.getUri("application/com.sony.acr.activity-v1+json",
                    "lang",
                    configManager.getUserLanguage());
        }
        if (url != null) {
            for (int i = 0;
                 i < MAX_RETRIES && !uploadSuccessful;
                 i++) {
                uploadSuccessful = data.post(url) != null;

                if (!uploadSuccessful) {
                    // Attempt i waits 2^i seconds plus 0 to 1000 ms of jitter, which gives 1, 2,
                    // 4, 8 and 16 seconds for i = 0 to 4.
                    int delayFactor = (1 << i);
                    try {
                        Thread.sleep(delayFactor * 1000 + r.nextInt(1001)); // back-off plus up to one second of jitter
                    } catch (InterruptedException e) {
                        // An interrupt ends the retries at once and reports failure.
                        return false;
                    }
                }
            }
        }
        return uploadSuccessful;
    }
}
