package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.useractivity.GetActivities;
import com.velnenor.trackidcommon.models.useractivity.GetActivityData;
import com.velnenor.trackidcommon.models.useractivity.UserActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.UserApiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Fetches one page of remote user activities and merges it with the local history database, which
 * it also prunes.
 */
public class SyncHistoryRequest extends HistoryRequest {

    public static final long DAYS_MILLI_30 = TimeUnit.DAYS.toMillis(30);

    private static final String FIRST_PAGE_OFFSET = "0";

    private UserActivities mFinalItems;
    private HistoryDatabaseHelper mHistoryDbHelper;
    private String mLimit;
    private String mOffset = FIRST_PAGE_OFFSET;
    private String mRelLink;

    /**
     * @param type  type of activity to sync
     * @param page  page number
     * @param pageSize entries per page
     */
    public SyncHistoryRequest(Context context, GetActivities.Type type, int page, int pageSize) {
        super(context);
        mRelLink = getRelLink(type);
        mLimit = String.valueOf(pageSize);
        // Pages start at 1, so page 3 with pageSize 20 gives offset 40. Only page 1 yields the "0"
        // offset that merges leftover local items.
        int offset = (page - 1) * pageSize;
        mOffset = String.valueOf(offset);
        mHistoryDbHelper = HistoryDatabaseHelper.getInstance();
    }

    @Override
    protected boolean execute() {
        GetActivities remoteRes = GetActivities.fetch(getUserActivitiesUri());
        mFinalItems = new UserActivities();
        // reconcile remote data with the local db
        mFinalItems.data = sync(remoteRes.data);
        mFinalItems.paging = remoteRes.paging;
        // True only when the merged list is non-empty, and the result is set only then.
        return !ListUtils.isEmpty(mFinalItems.data);
    }

    @Override
    protected void onPostExecute(boolean result) {
        if (result) {
            setResult(mFinalItems);
        }
        super.onPostExecute(result);
    }

    /**
     * Sync local user activities with remote.
     * @param remoteList list of remote activities
     * @return full list of activities reconciled with local content
     */
    private List<UserActivityData> sync(List<GetActivityData> remoteList) {
        List<UserActivityData> syncedList = new ArrayList<>();
        List<UserActivityData> localList;
        if (mHistoryDbHelper != null) {
            // Implemented now with all the entries for simplicity but could be also optimized to
            // query only the elements in the page and all the elements from the same page.
            localList = mHistoryDbHelper.getUserActivities(null);
        } else {
            localList = new ArrayList<>();
        }

        // in the list of items from local db remove those older than a limit.
        // This is happening even if it might not be good to remove elements if a user have just
        // registered (they could be old elements from a previous installation), but for the moment
        // let's keep that behavior not to fill our db with old data.
        Iterator<UserActivityData> iterator = localList.iterator();
        while (iterator.hasNext()) {
            UserActivityData activityData = iterator.next();
            // Local entries older than 30 days are deleted from the database as well as from the
            // list.
            if (activityData.isOutdated(DAYS_MILLI_30)) {
                mHistoryDbHelper.deleteUserActivity(activityData);
                iterator.remove();
            }
        }

        // remove common items from the final list and local db
        // because we want to keep the most recent updated item
        if (!ListUtils.isEmpty(remoteList)) {
            for (GetActivityData remoteItem : remoteList) {
                UserActivityData item = remoteItem.toUserActivityData();
                // Matching relies on UserActivityData equality. When the local copy is not newer,
                // it is deleted so the remote one replaces it. A newer local copy stays in the
                // list.
                int index = localList.indexOf(item);
                if (index != -1) {
                    UserActivityData localItem = localList.get(index);
                    if (!localItem.newerThan(item)) {
                        mHistoryDbHelper.deleteUserActivity(localItem);
                        localList.remove(index);
                    }
                }
                // we always want to show all the remote elements
                syncedList.add(item);
            }
        }


        // update with remaining local items (only keep them if this if the 1st page)
        if (FIRST_PAGE_OFFSET.equals(mOffset)) {
            // Later pages return only remote items, so local items appear once, on the first page.
            syncedList.addAll(localList);
        }
        // The order follows UserActivityData's natural ordering.
        Collections.sort(syncedList);

        return syncedList;
    }

    private Uri getUserActivitiesUri() {
        Uri uri = null;
        Link link;
        ConfigManager configMgr = ConfigManager.getInstance();
        // Returns null when the user API is not initialized or the link has no href.
        if (UserApiManager.isInitialized()) {
            link = UserApiManager.getApiLinkWithRel(mRelLink);
            if (link != null && !TextUtils.isEmpty(link.href)) {
                uri = Uri.parse(link.href).buildUpon()
                        .appendQueryParameter("lang",
                                configMgr.getUserLanguage())
                        .appendQueryParameter("limit", mLimit)
                        .appendQueryParameter("offset", mOffset)
                        .build();
            }
        }
        return uri;
    }

    /**
     * Any type other than MUSIC or TV, including null, maps to the generic rel.
     */
    private String getRelLink(GetActivities.Type type) {
        if (type == GetActivities.Type.MUSIC) {
            return "activities.music";
        } else if (type == GetActivities.Type.TV) {
            return "activities.tv";
        } else {
            return "activities";
        }
    }

}
