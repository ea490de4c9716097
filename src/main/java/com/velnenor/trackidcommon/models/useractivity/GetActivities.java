package com.velnenor.trackidcommon.models.useractivity;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.models.Paging;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

/**
 *  DTO for the response after performing a HTTP GET.
 */
public class GetActivities extends JsonEntity {
    /* Caller should check if it is null. If is null, no result indicator, but still things go well. */
    public List<GetActivityData> data;
    public Paging paging;

    /**
     * toString gives the lower-case value, so MUSIC prints as "music".
     */
    public enum Type {
        ALL("all"),
        MUSIC("music"),
        TV("tv");

        private final String mType;

        Type(final String type) {
            mType = type;
        }

        @Override
        public String toString() {
            return mType;
        }
    }

    /**
     * Never returns null. A null uri or a null download result gives an empty instance with a new
     * Paging and a null data list.
     */
    public static GetActivities fetch(Uri uri) {
        GetActivities getActivities = null;
        if (uri != null) {
            VolleyDownloader<GetActivities> helper = new VolleyDownloader<GetActivities>();
            getActivities = helper.getObjectAndBlock(uri.toString(), GetActivities.class);
        }

        if (getActivities == null) {
            getActivities = new GetActivities();
            getActivities.paging = new Paging();
        }

        return getActivities;
    }
}
