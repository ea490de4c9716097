package com.velnenor.acr.models;

import android.content.Context;
import android.text.TextUtils;

import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.util.YouTubeSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a wrapper for a list of related videos to be used
 * to retrieve paged lists of videos.
 */
public class RelatedVideos {

    /**
     * Default page size for a search, in videos.
     */
    public static final long DEFAULT_DOWNLOAD_SIZE = 3;

    /**
     * Never null. getVideosList hands out this same list, so a caller's changes show up here.
     */
    private List<RelatedVideo> relatedVideos = new ArrayList<RelatedVideo>();
    private int totalResults;
    private int resultsPerPage;
    private String nextPageToken;

    /**
     * This is a convenience method used to add a RelatedVideo data object to the list
     *
     * @param relatedVideo The RelatedVideo to add
     */
    public void add(RelatedVideo relatedVideo) {
        relatedVideos.add(relatedVideo);
    }

    /**
     * Returns a list of videos
     *
     * @return A list of videos
     */
    public List<RelatedVideo> getVideosList() {
        return relatedVideos;
    }

    public int getTotalResults() {
        return totalResults;
    }

    public void setTotalResults(int totalResults) {
        this.totalResults = totalResults;
    }

    public int getResultsPerPage() {
        return resultsPerPage;
    }

    public void setResultsPerPage(int resultsPerPage) {
        this.resultsPerPage = resultsPerPage;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    /**
     * Static helper method used to retrieve a list of Related Videos
     * Currently it will search for videos on YouTube...
     *
     * @param ctx                     A valid application Context object
     * @param numberOfVideosToDownload The maximum number of videos to download
     * @param query                   The query to search for
     * @param nextPageToken           A token got from the previous call
     * @return The related videos found, possibly empty
     */
    public static RelatedVideos getRelatedVideos(Context ctx, long numberOfVideosToDownload, String query, String nextPageToken) {
        // Always returned non-null. It stays empty when YouTube is not installed, the query is
        // empty or the search gives no response.
        RelatedVideos relatedVideos = new RelatedVideos();

        //Only check related videos if YouTube is installed and there is a query to ask for
        if (Util.checkIfApplicationIsInstalled(ctx, "com.google.android.youtube") && !TextUtils.isEmpty(query)) {

            //Ask YouTube for related videos with a query
            YouTubeSearch youTubeSearch = new YouTubeSearch(numberOfVideosToDownload, nextPageToken);
            SearchListResponse searchResponse = youTubeSearch.getYouTubeInfo(query);

            //Check for a valid result
            if (searchResponse == null) {
                // On a null response totals stay 0 and the page token stays null.
                return relatedVideos;
            }

            //Store total results and token
            relatedVideos.setTotalResults(searchResponse.getPageInfo().getTotalResults());
            relatedVideos.setResultsPerPage(searchResponse.getPageInfo().getResultsPerPage());
            // Kept so a later call can pass it back to get the following page.
            relatedVideos.setNextPageToken(searchResponse.getNextPageToken());

            List<SearchResult> searchResults = searchResponse.getItems();
            if (!ListUtils.isEmpty(searchResults)) {

                for (SearchResult searchResult : searchResults) {
                    // Each result needs a snippet with a high thumbnail; every level of this chain
                    // is dereferenced.
                    String thumbnailUrl = searchResult.getSnippet().getThumbnails().getHigh().getUrl();
                    String videoId = searchResult.getId().getVideoId();
                    String title = searchResult.getSnippet().getTitle();
                    String desc = searchResult.getSnippet().getDescription();

                    // Results are added in the order the search returned them.
                    RelatedVideo temp = new RelatedVideo(videoId, title, desc, thumbnailUrl);
                    relatedVideos.add(temp);
                }
            }
        }

        return relatedVideos;
    }
}
