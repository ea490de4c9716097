/*
 * Replaces the whole local history with the user's server activities of one type. execute clears
 * the database first. Only when that succeeds does it fetch a single list of up to 1000 activities
 * from offset 0 and insert each one converted to a UserActivityData. The request always reports
 * success. The static URI builder is shared with ClearHistoryRequest.
 */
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
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.UserApiManager;

/**
 *
 * The Request of getting all user activities from server
 *
 */
public class GetAllHistoryRequest extends HistoryRequest {

    private final GetActivities.Type mType;
    private final HistoryDatabaseHelper mHistoryDbHelper;

    /**
     * One call with these values reads at most the first 1000 activities; no further pages are
     * fetched.
     */
    private static final String QUERY_PARAM_LIMIT = "1000";
    private static final String QUERY_PARAM_OFFSET = "0";

    public GetAllHistoryRequest(Context context, GetActivities.Type type) {
        super(context);
        mType = type;
        mHistoryDbHelper = HistoryDatabaseHelper.getInstance();
    }

    @Override
    protected boolean execute() {
        // Always begin with an empty DB and fetch all user activities from server.
        if (mHistoryDbHelper.deleteAll()) {
            // A null URI, which happens when user APIs are not initialized or the link is missing,
            // is passed to fetch unchanged.
            GetActivities results = GetActivities.fetch(getUserActivitiesUri());
            if (!ListUtils.isEmpty(results.data)) {
                for (GetActivityData data : results.data) {
                    mHistoryDbHelper.insertOrUpdate(data.toUserActivityData());
                }
            }
        }
        // Returns true even when the delete failed or nothing was fetched, so the request always
        // ends as SUCCESS.
        return true;
    }

    /**
     * create Uri for getting user activities from server
     */
    private Uri getUserActivitiesUri() {
        return getUserActivitiesUri(mType);
    }

    /**
     * The Uri of all the user's activities of a type (ClearHistoryRequest reads them too).
     */
    static Uri getUserActivitiesUri(GetActivities.Type type) {
        // Stays null when UserApiManager is not initialized or has no usable link for the type's
        // rel.
        Uri ret = null;
        ConfigManager configManager = ConfigManager.getInstance();
        if (UserApiManager.isInitialized()) {
            Link link = UserApiManager.getApiLinkWithRel(getRelLink(type));
            if (link != null && !TextUtils.isEmpty(link.href)) {
                // Appends the query to the link's href, giving href?lang=<user
                // language>&limit=1000&offset=0.
                ret = Uri.parse(link.href).buildUpon()
                        .appendQueryParameter("lang",
                                configManager.getUserLanguage())
                        .appendQueryParameter("limit", QUERY_PARAM_LIMIT)
                        .appendQueryParameter("offset", QUERY_PARAM_OFFSET)
                        .build();
            }
        }
        return ret;
    }

    /**
     * TV maps to "activities.tv" and MUSIC to "activities.music"; null, ALL and any other type
     * fall back to "activities".
     */
    private static String getRelLink(GetActivities.Type type) {
        if (type != null) {
            switch (type) {
                case TV:
                    return "activities.tv";
                case MUSIC:
                    return "activities.music";
                default:
                    break;
            }
        }
        return "activities";
    }
}
