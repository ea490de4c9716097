package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

/**
 * This class represents the Trending data returned from TRI-Service
 */
public class Trending extends JsonEntity {

    /**
     * Relation name looked up among the intermediate object's links.
     */
    private static final String REL_TYPE_TRENDING = "trending";

    //Fields from TRI-Service
    public int viewers;
    public List<String> twitterTags;
    public String youtubeSearchQuery;
    public String id;

    /**
     * Fetches the Trending with given Uri
     *
     * @param uri The Uri to fetch from
     * @return An instance of Trending
     */
    public static Trending get(Uri uri) {
        VolleyDownloader<Trending> helper = new VolleyDownloader<Trending>();
        return helper.getObjectAndBlock(uri.toString(), Trending.class);
    }

    /**
     * This method is used to do all the extra (flow) checking that is needed to resolve a trending link.
     * <p/>
     * RecognizedItem > FullTvProgram / Series / FullWork > Trending
     *
     * @param mContentType  The type of the RecognizedItem to find the trending for
     * @param mUrl          The url to a RecognizedItem object
     * @return A Trending object or null
     */
    public static Trending getTrending(String mContentType, String mUrl) {
        //Store intermediate objects/data
        Trending trending = null;
        // Typed as the shared base, so any of the three fetched types can supply getLinkWithRel.
        JsonEntityWithLinks intermediateData = null;

        Uri uri = Uri.parse(mUrl);

        // mContentType must be non-null and is matched by prefix. Any other type leaves
        // intermediateData null, so the method returns null.
        if (uri != null) {
            //Get first URL

            if (mContentType.startsWith("application/com.sony.acr.tvprogram")) {
                //Get the full TV program...
                intermediateData = FullTvProgram.get(uri);
            } else if (mContentType.startsWith("application/com.sony.acr.series")) {
                //Get the series...
                intermediateData = Series.get(uri);
            } else if (mContentType.startsWith("application/com.sony.acr.work")) {
                //Get the work object
                intermediateData = FullWork.get(uri);
            }
        }

        if (intermediateData != null) {
            //Fetch the URL to the trending data...
            Link link = intermediateData.getLinkWithRel(REL_TYPE_TRENDING);
            // A missing trending link or href gives null instead of a second request.
            if (link != null && link.href != null) {

                //Parse URL
                Uri linkUri = Uri.parse(link.href);
                if (linkUri != null) {

                    //Fetch the trending data...
                    trending = Trending.get(linkUri);
                }
            }
        }

        return trending;
    }
}
