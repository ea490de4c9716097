/*
 * Migrates tag history from an older store. execute reads the old entries into a MigrationData and
 * publishes their count as the result. onPostExecute then turns each non-null entry into a
 * FetchInfoRequest and hands it to HistoryManager. The follow-up requests share this request's
 * result listener, so their outcomes reach whoever listens here.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;

import com.velnenor.trackidcommon.history.HistoryDbUpgradeHelper;
import com.velnenor.trackidcommon.history.HistoryManager;
import com.velnenor.trackidcommon.models.MigrationData;
import com.velnenor.trackidcommon.models.MigrationItem;
import com.velnenor.trackidcommon.util.ListUtils;

public class MigrateOldHistoryRequest extends HistoryRequest {

    private HistoryDbUpgradeHelper mDbUpgradeHelper;
    private HistoryManager mManager;
    private MigrationData mData;

    public MigrateOldHistoryRequest(Context context) {
        super(context);
        // Both helpers use mContext, which is already available because the superclass constructor
        // has run first.
        mDbUpgradeHelper = new HistoryDbUpgradeHelper(mContext);
        mManager = HistoryManager.getInstance(mContext);
    }

    @Override
    protected boolean execute() {
        if (mDbUpgradeHelper != null) {
            mData = new MigrationData();
            mData.events = mDbUpgradeHelper.getOldData();
            if (mData.events != null) {
                setResult(mData.events.size());
            }
        }
        // not interested in the results...
        return false;
    }

    @Override
    protected void onPostExecute(boolean result) {
        // mData stays null if execute never ran or the upgrade helper was missing, and a null or
        // empty event list sends no requests.
        if (mData != null && !ListUtils.isEmpty(mData.events)) {
            for (MigrationItem item : mData.events) {
                if (item != null) {
                    fetchTrackInfo(item);
                }
            }
        }
        super.onPostExecute(result);
    }

    /**
     * Migrate old tag history data.
     *
     * @param item the element to retrieve
     */
    public void fetchTrackInfo(MigrationItem item) {
        FetchInfoRequest fetchRequest = new FetchInfoRequest(mContext, item);
        // Each new request reports to the same listener registered on this one, so no separate
        // callback is needed per item.
        HistoryRequest.RequestListener listener = getResultListener();
        fetchRequest.registerCallerListener(listener);
        if (mManager != null) mManager.fetchTrackInfo(fetchRequest);
    }

}
