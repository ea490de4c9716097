/*
 * Holds the list of links the server offers for the signed-in user, and fetch downloads that list
 * from a URI and maps it into this class. The rel and query-parameter constants name the entries
 * of that list and the parameters callers add when they build URIs from those links.
 */
package com.velnenor.trackidcommon.models;

import android.net.Uri;

import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Represents the listing of well-known apis related to
 * the authenticated user.
 */
@SuppressWarnings("unused")
public class UserApis extends JsonEntityWithLinks {
    /**
     * Rel values that pick an entry out of links.
     */
    @JsonIgnore
    public static final String USER_API_REL_ACTIVITIES_ALL = "activities";
    @JsonIgnore
    public static final String USER_API_REL_ACTIVITIES_MUSIC = "activities.music";
    @JsonIgnore
    public static final String USER_API_REL_ACTIVITIES_TV = "activities.tv";
    @JsonIgnore
    public static final String USER_API_REL_STATISTIC_TV = "statistic.tv";
    @JsonIgnore
    public static final String USER_API_REL_ACHIEVEMENTS_UNLOCKED = "achievements.unlocked";
    @JsonIgnore
    public static final String USER_API_REL_ACHIEVEMENTS_LOCKED = "achievements.locked";
    @JsonIgnore
    public static final String USER_API_REL_NOTIFICATIONS = "notifications";
    /**
     * Names of query parameters to append to URIs taken from links.
     */
    @JsonIgnore
    public static final String USER_API_QUERY_PARAM_IMAGE = "image";
    @JsonIgnore
    public static final String USER_API_QUERY_PARAM_LANGUAGE = "lang";
    @JsonIgnore
    public static final String USER_API_QUERY_PARAM_LIMIT = "limit";
    @JsonIgnore
    public static final String USER_API_QUERY_PARAM_OFFSET = "offset";

    /**
     * The identifier of the authenticated user
     */
    public String id;
    /**
     * List of apis
     */
    public List<Link> links = new ArrayList<Link>();

    /**
     * Returns a new {@link UserApis} object filled with data
     * fetched from the supplied uri.
     */
    public static UserApis fetch(Uri uri){
        VolleyDownloader<UserApis> helper = new VolleyDownloader<UserApis>();
        // uri must not be null, since its string form is passed on; the result is returned exactly
        // as the downloader maps it, with no fallback object.
        return helper.getObjectAndBlock(uri.toString(), UserApis.class);
    }
}
