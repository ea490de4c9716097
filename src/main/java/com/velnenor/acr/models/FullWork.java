/*
 * Full metadata for a matched work. As a MacaronMatchEntity it inherits title, which
 * MacaronMatch.getTitle prefers over the service title when the entity is loaded. get downloads a
 * work from a URI, and getContributors follows the contributors link.
 */
package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class FullWork extends MacaronMatchEntity {
    public List<String> genres;
    public Integer length;
    public String director;
    public String starring;
    public String synopsis;
    public String subtitle;
    public String productionType;
    public String productionEnd;
    public boolean tvSeries;
    public int seasonNumber;
    public int episodeNumber;

    public static FullWork get(Uri uri) {
        VolleyDownloader<FullWork> helper = new VolleyDownloader<FullWork>();
        return helper.getObjectAndBlock(uri.toString(), FullWork.class);
    }

    /**
     * Returns null, without any download, when the entity has no contributors link.
     */
    @JsonIgnore
    public Contributors getContributors() {
        Contributors retVal = null;
        VolleyDownloader<Contributors> helper = new VolleyDownloader<Contributors>();
        Link contributorLink = getLinkWithRel("contributors");
        if (contributorLink != null) {
            Uri uri = Uri.parse(contributorLink.href);
            // Parses the link target into a URI and back to a string before downloading.
            retVal = helper.getObjectAndBlock(uri.toString(), Contributors.class);
        }
        return retVal;
    }

}
