/*
 * JSON model of one contributor in a credits list, with rank, type, roles and contributions.
 * getFull follows the entity's full link to download a FullContributor, and the static get
 * downloads a whole Contributors list.
 */
package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public class Contributor extends JsonEntityWithLinks {
    public String name;
    public Integer rank;
    public String type;
    public List<String> roles;
    public List<String> contributions;

    @JsonIgnore
    public FullContributor getFull() {
        // If the base class finds no full link, reading href throws NullPointerException.
        Link fullLink = getFullLink();
        VolleyDownloader<FullContributor> helper = new VolleyDownloader<FullContributor>();
        return helper.getObjectAndBlock(fullLink.href, FullContributor.class);
    }

    /**
     * Returns the wrapping Contributors list, not a single Contributor.
     */
    @JsonIgnore
    public static Contributors get(Uri uri) {
        VolleyDownloader<Contributors> helper = new VolleyDownloader<Contributors>();
        return helper.getObjectAndBlock(uri.toString(), Contributors.class);
    }
}
