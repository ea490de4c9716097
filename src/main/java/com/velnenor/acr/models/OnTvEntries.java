package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Representation for all programs that are on tv.
 */
public class OnTvEntries extends JsonEntity {

    /**
     * Array of programs that are on air
     */
    public List<OnTvEntry> programs = new ArrayList<OnTvEntry>();

    /**
     * programs starts as an empty list, so a fresh instance never holds a null list.
     */
    public OnTvEntries() {
        super();
    }

    /**
     * Download the programs that are on tv from the given url
     * 
     * @param url the url to download from
     * @return the downloaded entries
     */
    public static OnTvEntries fetchOnTvEntries(String url) {
        VolleyDownloader<OnTvEntries> helper = new VolleyDownloader<OnTvEntries>();
        // Returns the parsed entries directly; the caller waits for the download, and url must be
        // non-null.
        return helper.getObjectAndBlock(url.toString(), OnTvEntries.class);

    }
}
