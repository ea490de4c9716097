/*
 * Full JSON profile of a contributor, holding a biography, birth and death details and links.
 * getFilmography follows the filmography link to download one page of works, and fetch downloads a
 * profile from a URI.
 */
package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class FullContributor extends JsonEntityWithLinks {
    /**
     * Starts as an empty list, so it is non-null unless the JSON sets it to null.
     */
    public List<String> contributions = new ArrayList<String>();
    public List<Link> links;
    public String name;
    public String deathPlace;
    public String birthPlace;
    public String deathDate;
    public String birthDate;
    public Integer rank;
    public String biography;
    public String twitterHandle;

    @JsonIgnore
    public Filmography getFilmography(final String offset, final String limit) {
        // With no filmography link, filmographyLink is null and the next line throws
        // NullPointerException.
        Link filmographyLink = getLinkWithRel("filmography");

        Uri uri = Uri.parse(filmographyLink.href);
        // Adds paging to any existing query, e.g. offset "0" and limit "20" append
        // offset=0&limit=20.
        Uri uriLimit = uri.buildUpon().appendQueryParameter("offset", offset)
                .appendQueryParameter("limit", limit).build();

        VolleyDownloader<Filmography> helper = new VolleyDownloader<Filmography>();
        return helper.getObjectAndBlock(uriLimit.toString(), Filmography.class);
    }

    public static FullContributor fetch(Uri uri) {
        VolleyDownloader<FullContributor> helper = new VolleyDownloader<FullContributor>();
        return helper.getObjectAndBlock(uri.toString(), FullContributor.class);
    }
}
