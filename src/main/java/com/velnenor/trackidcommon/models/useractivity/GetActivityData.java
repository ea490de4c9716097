/*
 * Maps one activity as received from the server into the UserActivityData form used locally.
 * toUserActivityData copies the plain fields and marks the copy as remote and already submitted.
 * It then flattens the nested object and source, including their links, into TrackedObject and
 * Source.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.Identifiers;
import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.util.ListUtils;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GetActivityData extends JsonEntityWithLinks {
    /**
     * Provider value whose identifier is copied into omnifoneId.
     */
    private static final String OMNIFONE_PROVIDER = "omnifone";

    public String id;
    public Long published;
    public String verb;
    public String objectType;
    public GetTrackedObject object;
    public GetSource source;

    @JsonIgnore
    public UserActivityData toUserActivityData() {
        UserActivityData data = new UserActivityData();
        data.id = this.id;
        data.published = this.published;
        data.verb = this.verb;
        data.objectType = this.objectType;

        // Data fetched from the server is not local and counts as submitted, so isSubmitted
        // returns true for it.
        data.isLocal = false;
        data.submitted = 1;

        data.fullLink = getFullLink();
        data.imageLink = getImageLink();

        // object and source are created even when the incoming ones are null, so callers always
        // get non-null nested objects, with empty fields in that case.
        data.object = new TrackedObject();
        if (this.object != null) {
            data.object.id = this.object.id;
            data.object.title = this.object.title;
            data.object.subtitle = this.object.subtitle;
            data.object.duration = this.object.duration;
            data.object.artist = this.object.artist;
            data.object.track = this.object.track;
            /* Omnifone identifier */
            if (!ListUtils.isEmpty(this.object.identifiers)) {
                // If several identifiers match the provider, the last one in the list wins; with
                // no match omnifoneId stays null.
                for (Identifiers identifiers : this.object.identifiers) {
                    if (OMNIFONE_PROVIDER.equals(identifiers.provider)) {
                        data.object.omnifoneId = identifiers.id;
                    }
                }
            }
            data.object.fullLink = this.object.getFullLink();
            data.object.imageLink = this.object.getImageLink();
            data.object.teleportId = this.object.teleportId;
        }

        data.source = new Source();
        if (this.source != null) {
            data.source.id = this.source.id;
            data.source.name = this.source.name;
            data.source.fullLink = this.source.getFullLink();
            data.source.imageLink = this.source.getImageLink();
        }

        return data;
    }
}
