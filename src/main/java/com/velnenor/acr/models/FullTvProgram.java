package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Data object wrapping request return for full metadata on any particular tvprogram
 */
public class FullTvProgram extends MacaronMatchEntity {
    /**
     * Primitive numbers default to 0 when absent, while length stays null.
     */
    public int seasonNumber;
    public int episodeNumber;
    public String subTitle;
    public String starring;
    public String synopsis;
    public String director;
    public List<String> genres;
    public List<String> listings;
    public Integer length;
    public List<String> countryCodes;
    public String productionType;
    public String productionEnd;
    public List<String> categories;
    public List<String> filterCategories;

    public FullTvProgram() {
    }

    /**
     * Acquire the full information for a given tv program
     * 
     * @param uri tv program detail for a given tv show episode
     * @return the downloaded tv program
     */
    public static FullTvProgram get(Uri uri) {
        // Returns the parsed program directly; the caller waits for the download.
        VolleyDownloader<FullTvProgram> helper = new VolleyDownloader<FullTvProgram>();
        return helper.getObjectAndBlock(uri.toString(), FullTvProgram.class);
    }

    /**
     * Acquire the contributors for this tv program
     * 
     * @return null if there is no contributors link
     */
    @JsonIgnore
    public Contributors getContributors() {
        Contributors retVal = null;
        VolleyDownloader<Contributors> helper = new VolleyDownloader<Contributors>();
        // Without a contributors link no request is made and null is returned.
        Link contributorLink = getLinkWithRel("contributors");
        if (contributorLink != null) {
            Uri uri = Uri.parse(contributorLink.href);
            // A separate download, made on every call; the caller waits for it.
            retVal = helper.getObjectAndBlock(uri.toString(), Contributors.class);
        }
        return retVal;
    }
}
