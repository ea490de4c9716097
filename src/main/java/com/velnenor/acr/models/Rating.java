package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.util.VolleyDownloader;

/**
 * Class representing the rating for something
 */
public class Rating extends JsonEntityWithLinks {
    
    /**
     * Boxed Float, so a missing value stays null instead of reading as 0.
     */
    public Float ratingValue;
    public Float ratingMax;
    public String ratingProvider;
    public String ratingText;
    public String itemReferenceId;
    public String itemTitle;
    
    
    /**
     * Fetches the rating with given Uri
     *
     * @param uri The Uri to fetch from
     * @return An instance of Rating
     */
    public static Rating fetch(Uri uri) {
        VolleyDownloader<Rating> helper = new VolleyDownloader<Rating>();
        // uri must not be null; toString is called on it directly.
        return helper.getObjectAndBlock(uri.toString(), Rating.class);
    }
}
