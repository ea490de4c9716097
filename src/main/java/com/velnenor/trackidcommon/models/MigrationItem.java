package com.velnenor.trackidcommon.models;

import com.velnenor.trackidcommon.models.useractivity.TrackedObject;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Class representing a tagged information about a specific content.
 */
//Suppress warning as these variables are handled by the Jackson parser
@SuppressWarnings("unused")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MigrationItem extends JsonEntity {

    public String timestamp;
    public Data data;
    public final String type;
    @JsonIgnore
    public String matchKey;

    /**
     * matchKey is not serialized. It becomes the id of the activity built in toUserActivityData.
     */
    @JsonIgnore
    public MigrationItem(final String matchKey) {
        type = "com.sony.acr.event.migrate.trackid3-v1";
        this.matchKey = matchKey;
    }

    @JsonIgnore
    public UserActivityData toUserActivityData() {
        UserActivityData data = new UserActivityData();
        data.id = matchKey;

        // timestamp must be a decimal number string. A null or non-numeric value throws
        // NumberFormatException.
        data.published = Long.valueOf(timestamp);
        data.action = UserActivityData.ObjectType.TRACK.getAction();
        data.verb = UserActivityData.ObjectType.TRACK.getVerb();
        data.objectType = UserActivityData.ObjectType.TRACK.getType();
        data.isMigrated = true;
        data.isLocal = true;
        data.submitted = 0;

        data.object = new TrackedObject();
        // When data is null, the object keeps its default field values and no track details are
        // filled in.
        if (this.data != null) {
            data.object.id = this.data.publicId;
            // Duration and offset are unknown at time of migration, so 0 is set.
            data.object.duration = 0L;
            data.object.recognitionOffset = 0L;
            data.object.artist = this.data.artist;
            data.object.track = this.data.title;
            data.object.omnifoneId = this.data.omnifone;

            // Migration data also has no album or album id, so both are set to empty strings.
            data.object.album = "";
            // Data from migration does not contain album artist, so an empty string is set.
            data.object.albumArtist = "";
            data.object.albumId = "";
        }

        return data;
    }
}
