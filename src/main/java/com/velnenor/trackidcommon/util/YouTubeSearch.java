package com.velnenor.trackidcommon.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Searches YouTube for videos through the YouTube Data API, one page at a time. The API's root URL
 * is replaced by the one stored under {@link Settings#SETTING_YOUTUBE_URL}, if any.
 */
public class YouTubeSearch {

    private static final String TAG = "YouTubeSearch";

    private static final String API_KEY = "YOUR_API_KEY";

    private static final String APPLICATION_NAME = "acr";

    private final long mMaxResults;
    private final String mPageToken;

    /**
     * @param maxResults The maximum number of videos in the page.
     * @param pageToken The token of the page to get, null for the first page.
     */
    public YouTubeSearch(long maxResults, String pageToken) {
        mMaxResults = maxResults;
        mPageToken = pageToken;
    }

    /**
     * Searches the videos matching the query. Blocks, so never call it on the UI thread.
     *
     * @param query The search query.
     * @return The page of results, or null if the search failed.
     */
    public SearchListResponse getYouTubeInfo(String query) {
        YouTube.Builder builder = new YouTube.Builder(new NetHttpTransport(),
                GsonFactory.getDefaultInstance(), null).setApplicationName(APPLICATION_NAME);
        SharedPreferences settings = Settings.getInstance(null);
        String rootUrl = settings != null
                ? settings.getString(Settings.SETTING_YOUTUBE_URL, null) : null;
        if (!TextUtils.isEmpty(rootUrl)) {
            builder.setRootUrl(rootUrl);
        }
        try {
            YouTube.Search.List search = builder.build().search()
                    .list(Arrays.asList("id", "snippet"));
            search.setKey(API_KEY);
            search.setQ(query);
            search.setType(Collections.singletonList("video"));
            search.setMaxResults(mMaxResults);
            search.setPageToken(mPageToken);
            return search.execute();
        } catch (IOException e) {
            Log.w(TAG, "YouTube search failed: " + e.getMessage());
            return null;
        }
    }
}
