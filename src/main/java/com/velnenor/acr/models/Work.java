package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * This class holds the base information about a work
 */
public class Work extends JsonEntityWithLinks {

    /**
     * The enumeration of the different types that a Work object can represent
     */
    public static enum WorkType {
        /**
         * Unknown is returned when the full link's type matches neither the work nor the series
         * prefix.
         */
        Work, Series, Unknown
    }

    //TRI-Service Fields
    @JsonIgnore
    public int id;
    public List<String> roles;
    public String name;
    public String year;
    public List<String> contributions;
    public List<Link> links;

    /**
     * Fetches the full work / series representation that is normally at the Link with relation "full"
     *
     * @return a FullWork object with extra information
     */
    @JsonIgnore
    public FullWork getFullWork() {
        VolleyDownloader<FullWork> helper = new VolleyDownloader<FullWork>();

        //Parse the URL to the object
        Link fullLink = getFullLink();
        // Requires a full link with an href; getFullLink's result is dereferenced directly.
        Uri uri = Uri.parse(fullLink.href);

        //Download the object...
        return helper.getObjectAndBlock(uri.toString(), FullWork.class);
    }

    /**
     * Convenience method to jump immediately fetch the series behind a Work object
     *
     * @return The Series object as fetched from the full URL in the Work
     */
    @JsonIgnore
    public Series getSeries() {
        //Parse the URL to the object
        Link fullLink = getFullLink();
        // Uses the same full link as getFullWork but parses it as a Series, so check getType
        // first.
        Uri uri = Uri.parse(fullLink.href);

        //Get the series
        VolleyDownloader<Series> helper = new VolleyDownloader<Series>();
        return helper.getObjectAndBlock(uri.toString(), Series.class);
    }

    /**
     * Getter that tries to figure out what kind of data this Work instance contains.
     *
     * @return the type of work
     */
    public WorkType getType() {
        WorkType type = WorkType.Unknown;

        //Look at the full link to figure out the type of object
        Link linkToFullRepresentation = getFullLink();

        //Check the type of the content of the object at the full link
        if (linkToFullRepresentation.type.startsWith("application/com.sony.acr.work")) {
            type = WorkType.Work;
        }
        // Runs after the work check, so the type is decided by the full link's content type only.
        if (linkToFullRepresentation.type.startsWith("application/com.sony.acr.series")) {
            type = WorkType.Series;
        }

        return type;
    }
}
