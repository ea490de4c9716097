/*
 * Turns one migration item into a current user activity by fetching its full track record from the
 * server and then updating local history. execute, in the background, converts the item, skips
 * items not flagged as migrated, builds the track URI from the server APIs and the user language,
 * and blocks on the download while keeping the track and any error. onPostExecute, on the main
 * thread, fills in or discards the activity and saves it. It then publishes the activity as the
 * result and deletes the migration entry by its match key. After that it lets HistoryRequest set
 * the state and notify listeners.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.VolleyError;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.history.HistoryDbUpgradeHelper;
import com.velnenor.trackidcommon.models.FullTrack;
import com.velnenor.trackidcommon.models.MigrationItem;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.VolleyDownloader;

/**
 *
 * The Request of fetching full track concrete track info to form a proper UserActivityData
 *
 */
public class FetchInfoRequest extends HistoryRequest {

    private static final int HTTP_400_ERROR = 400;
    private static final int HTTP_404_ERROR = 404;

    private Uri mUrl = null;

    private UserActivityData mActivity = null;
    private MigrationItem mItem = null;
    private FullTrack mTrack = null;
    private VolleyError mError = null;

    /**
     * Field initializers run after super(context), so mContext is already set here.
     */
    private HistoryDbUpgradeHelper mDbUpgradeHelper = new HistoryDbUpgradeHelper(mContext);
    private HistoryDatabaseHelper mDbHelper = HistoryDatabaseHelper.getInstance();

    /**
     * create an instance of FetchInfoRequest
     *
     * @param context pass by caller thread
     * @param item for fetching all the track items
     */
    public FetchInfoRequest(Context context, MigrationItem item) {
        super(context);
        mItem = item;
    }

    protected void notifyTaskFinished(UserActivityData data) {
        setResult(data);
    }

    @Override
    protected boolean execute() {

        if (mItem != null) {
            mActivity = mItem.toUserActivityData();
            // Unconverted or unflagged items end here with mTrack still null, so the request
            // finishes as an error.
            if (mActivity == null || !mActivity.isMigrated) {
                return false;
            }

            final ServerApis apis = ServerApiManager.getServerApis();
            final ConfigManager configManager = ConfigManager.getInstance();

            if (apis != null && configManager != null && mActivity.object != null) {

                // Asks for the track by its public id, in the user's language, with a small image.
                mUrl = apis.getUri("application/com.velnenor.acr.music.track+json",
                        "id", mActivity.object.id,
                        "lang", configManager.getUserLanguage(),
                        "image", "small",
                        "idType", "publicid");
            }

            if (mUrl != null) {
                final VolleyDownloader<FullTrack> helper = new VolleyDownloader<FullTrack>();

                mTrack = helper.getObjectAndBlock(mUrl.toString(), FullTrack.class);
                // Kept so onPostExecute can tell a server rejection from a connection failure.
                mError = helper.getErrorResponse();
            }
        }

        return mTrack != null;
    }

    @Override
    protected void onPostExecute(boolean result) {
        // A cancelled request skips the database and the result, but the super call below still
        // notifies listeners.
        if (!isCanceled()) {

            if (mTrack != null) {
                if (mActivity.object != null) {
                    // Replaces the activity's object links and id with those of the fetched track.
                    mActivity.object.fullLink = mTrack.getSelfLink();
                    mActivity.object.imageLink = mTrack.getImageLink();
                    mActivity.object.id = mTrack.id;

                    // Clearing the flag means the activity no longer passes execute's isMigrated
                    // check.
                    mActivity.isMigrated = false;
                }

            } else if (mError != null && mError.networkResponse != null) {

                //Don't delete the history element in case of network connection errors.
                if (mError.networkResponse.statusCode == HTTP_404_ERROR
                        || mError.networkResponse.statusCode == HTTP_400_ERROR) {
                    // A 400 or 404 drops the activity, so nothing is written and the result is
                    // null. Other errors keep and save the unconverted activity.
                    mActivity = null;
                }
            }

            //Only update the DB, if the activity could be fetched in the current step.
            if (mActivity != null && mDbHelper != null) {
                mDbHelper.insertOrUpdate(mActivity);
            }
            // Listeners can read this activity through getResultObject, or null when it was
            // dropped.
            notifyTaskFinished(mActivity);

            if (mDbUpgradeHelper != null) {
                // Runs in every non-cancelled outcome, so the migration entry is removed even when
                // the fetch failed.
                mDbUpgradeHelper.deleteAndDrop(mContext, mItem.matchKey);
            }
        }

        // Sets SUCCESS only when a track was fetched, then notifies the queue and caller
        // listeners.
        super.onPostExecute(result);
    }
}
