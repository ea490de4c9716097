/*
 * Checks whether a given page of the user's activities exists on the server. The constructor turns
 * a 1-based page number and page size into offset and limit. execute fetches that page and records
 * only whether it held any data. onPostExecute publishes that Boolean as the request result; the
 * activities themselves are not stored.
 */
package com.velnenor.trackidcommon.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.useractivity.GetActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivities;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.UserApiManager;

/**
 *
 * The Request of getting a page of user activities from server
 *
 */
public class GetHistoryRequest extends HistoryRequest {

    private final String mLimit;
    private final String mOffset;
    private final GetActivities.Type mType;
    private boolean mResult;

    public GetHistoryRequest(Context context, GetActivities.Type type, int page, int perPage) {
        super(context);

        mType = type;

        // Page numbers start at 1. For example, page 3 with 20 per page gives offset (3 - 1) * 20
        // = 40 and limit 20.
        final int offset = (page - 1) * perPage;
        mOffset = String.valueOf(offset);
        mLimit = String.valueOf(perPage);
    }

    @Override
    protected boolean execute() {
        GetActivities results = GetActivities.fetch(getUserActivitiesUri());
        // Only emptiness is kept; true means the page held at least one activity.
        mResult = !ListUtils.isEmpty(results.data);
        // Always true, so onPostExecute always publishes mResult.
        return true;
    }

    @Override
    protected void onPostExecute(boolean result) {
        if (result) {
            // Autoboxed to Boolean for getResultObject.
            setResult(mResult);
        }

        super.onPostExecute(result);
    }

    private Uri getUserActivitiesUri() {
        Uri ret = null;
        final ConfigManager configManager = ConfigManager.getInstance();
        if (UserApiManager.isInitialized()) {
            Link link = UserApiManager.getApiLinkWithRel(getRelLink());
            if (link != null && !TextUtils.isEmpty(link.href)) {
                // Same link lookup as GetAllHistoryRequest, but with this page's limit and offset
                // instead of 1000 and 0.
                ret = Uri.parse(link.href).buildUpon()
                        .appendQueryParameter("lang",
                                configManager.getUserLanguage())
                        .appendQueryParameter("limit", mLimit)
                        .appendQueryParameter("offset", mOffset)
                        .build();
            }
        }
        return ret;
    }

    private String getRelLink() {
        // A null type or ALL falls through to the generic "activities" rel.
        if (mType != null) {
            switch (mType) {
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
