/*
 * Builds and sends the request body that reports one user activity to the server. newInstance
 * turns a UserActivityData into a single event whose shape depends on the object type: TV programs
 * and works become TV events carrying an id and teleport id, and tracks become music events
 * carrying track and album details. post then hands this object to the downloader for the given
 * URI, with null fields left out, together with type, and returns its EmptyResult.
 */
package com.velnenor.trackidcommon.models.useractivity;

import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.EmptyResult;
import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PostActivities extends JsonEntity {
    /**
     * Type of the whole body; post also passes it to the downloader alongside the payload.
     */
    public String type = "com.sony.acr.activity-v1";
    /* Event data */
    public List<PostActivityEvent> events;

    public PostActivities() {
        // Starts empty so newInstance can add its single event.
        events = new ArrayList<>();
    }

    @JsonIgnore
    public EmptyResult post(Uri uri) {
        // uri must not be null, since its string form is passed on.
        VolleyDownloader<EmptyResult> helper = new VolleyDownloader<>();
        return helper.postObjectAndBlock(uri.toString(), this, EmptyResult.class, this.type);
    }

    @JsonIgnore
    public static PostActivities  newInstance(UserActivityData activityData) {
        // object and source are checked as well because every branch below reads
        // activityData.object, and the TV branch reads source.id.
        if (activityData == null || activityData.object == null || activityData.source == null) {
            throw new IllegalArgumentException("activityData cannot be null.");
        }
        // fromString matches the short type, such as tvprogram, not the full media type; an
        // unknown or null objectType is rejected.
        UserActivityData.ObjectType objectType = UserActivityData.ObjectType.fromString(activityData.objectType);
        if (objectType == null) {
            throw new IllegalArgumentException("Invalid objectType in activityData.");
        }

        PostActivityEvent event;
        switch (objectType) {
            case TVPROGRAM:
                event = PostActivityEvent.newTvActivityEvent();
                // published must be non-null, since it is unboxed into the Date here.
                event.timestamp = Util.formatDateTimeRfc822(new Date(activityData.published));
                event.data = new PostActivityData();
                event.data.action = activityData.action;
                event.data.objectType = activityData.objectType;
                event.data.object = new PostTrackedObject();
                event.data.object.id = activityData.object.id;
                if (activityData.isMigrated) {
                    // the title is only sent for migrated activities
                    event.data.object.title = activityData.object.title;
                }
                // Milliseconds are rounded to the nearest second: 1499 gives (1499 + 500) / 1000 =
                // 1 and 1500 gives 2. The stored Number must be a Long for the cast.
                event.data.object.duration = activityData.object.duration == null ? null : (((Long) activityData.object.duration).longValue() + 500) / 1000;
                event.data.object.recognitionOffset = activityData.object.recognitionOffset == null ? null : (((Long) activityData.object.recognitionOffset).longValue() + 500) / 1000;
                event.data.object.teleportId = activityData.object.teleportId;
                event.data.sourceType = activityData.sourceType;
                event.data.source = new PostSource();
                // Source id and airing time are sent only as a pair; if either is empty the source
                // is sent with no fields, since nulls are left out.
                if (!TextUtils.isEmpty(activityData.source.id) && !TextUtils.isEmpty(activityData.source.airingTime)) {
                    event.data.source.id = activityData.source.id;
                    // airingTime is read as epoch milliseconds and the default time zone's offset
                    // at that instant is added before formatting, so with an offset of one hour
                    // 3,600,000 ms are added.
                    Date airTime = new Date(Long.parseLong(activityData.source.airingTime) + TimeZone.getDefault().getOffset(Long.parseLong(activityData.source.airingTime)));
                    event.data.source.airingTime = Util.formatDateTimeRfc822(airTime);
                }
                break;
            case WORK:
                // Works are sent with the TV event type but always carry the title, and get no
                // source type or source details.
                event = PostActivityEvent.newTvActivityEvent();
                event.timestamp = Util.formatDateTimeRfc822(new Date(activityData.published));
                event.data = new PostActivityData();
                event.data.action = activityData.action;
                event.data.objectType = activityData.objectType;
                event.data.object = new PostTrackedObject();
                event.data.object.id = activityData.object.id;
                event.data.object.title = activityData.object.title;
                event.data.object.duration = activityData.object.duration == null ? null : (((Long) activityData.object.duration).longValue() + 500) / 1000;
                event.data.object.recognitionOffset = activityData.object.recognitionOffset == null ? null : (((Long) activityData.object.recognitionOffset).longValue() + 500) / 1000;
                event.data.object.teleportId = activityData.object.teleportId;
                event.data.source = new PostSource();
                break;
            default:
                // Any other type, which among the enum values means TRACK, becomes a music event
                // whose action and object type come from the enum rather than from activityData.
                event = PostActivityEvent.newMusicActivityEvent();
                event.timestamp = Util.formatDateTimeRfc822(new Date(activityData.published));
                event.data = new PostActivityData();
                event.data.action = objectType.getAction();
                event.data.objectType = objectType.getType();
                event.data.object = new PostTrackedObject();
                event.data.object.trackId = activityData.object.trackId;
                event.data.object.track = activityData.object.track;
                event.data.object.artist = activityData.object.artist;
                /* An albumId equal to the trackId is sent as empty. */
                if (activityData.object.trackId != null
                        && activityData.object.trackId.equals(activityData.object.albumId)) {
                    event.data.object.albumId = "";
                } else {
                    event.data.object.albumId = activityData.object.albumId;
                }
                event.data.object.album = activityData.object.album;
                event.data.object.albumArtist = activityData.object.albumArtist;
                event.data.object.duration = activityData.object.duration == null ? null : (((Long) activityData.object.duration).longValue() + 500) / 1000;
                event.data.object.recognitionOffset = activityData.object.recognitionOffset == null ? null : (((Long) activityData.object.recognitionOffset).longValue() + 500) / 1000;
                event.data.source = new PostSource();
                break;
        }
        // Each body built here holds exactly one event.
        PostActivities newObject = new PostActivities();
        newObject.events.add(event);
        return newObject;
    }
}
