/*
 * Local record of one user activity, used both for activities fetched from the server and for ones
 * waiting to be posted. ObjectType maps between the short type stored in objectType, the full
 * media type, and the action and verb strings of each kind. Equality and hashing go by the tracked
 * object's id, while ordering, expiry and outdating go by the published time in epoch
 * milliseconds.
 */
package com.velnenor.trackidcommon.models.useractivity;

import android.text.TextUtils;

import com.velnenor.trackidcommon.models.Link;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserActivityData implements Comparable<UserActivityData>, Serializable {
    public enum ObjectType {
        TVPROGRAM("tvprogram", "watch", "watched", "application/com.sony.acr.tvprogram+json"),
        TRACK("track", "listen", "listened", "application/com.velnenor.acr.music.track+json"),
        WORK("work", "watch", "watched", "application/com.sony.acr.work+json");

        /**
         * Filled once when the enum loads; looking up a type not listed, or null, returns null.
         */
        private static final Map<String, ObjectType> stringToEnum = new HashMap<>();
        static {
            for (ObjectType objectType : values()) {
                stringToEnum.put(objectType.type, objectType);
            }
        }

        public static ObjectType fromString(String type) {
            return stringToEnum.get(type);
        }

        /**
         * Maps a full media type back to its short type, returning null when none of the three
         * matches.
         */
        public static String getTypeFromFullType(String fullType) {
            String type = null;
            if (TVPROGRAM.fullType.equals(fullType)) {
                type = TVPROGRAM.getType();
            } else if (TRACK.fullType.equals(fullType)) {
                type = TRACK.getType();
            } else if (WORK.fullType.equals(fullType)) {
                type = WORK.getType();
            }
            return type;
        }

        private final String type;
        private final String action;
        private final String verb;
        private final String fullType;

        private ObjectType(String type, String action, String verb, String fullType) {
            this.type = type;
            this.action = action;
            this.verb = verb;
            this.fullType = fullType;
        }

        public String getType() {
            return type;
        }

        public String getAction() {
            return action;
        }

        public String getVerb() {
            return verb;
        }

        public String getFullType() {
            return fullType;
        }
    }

    public String id;
    public Long published;
    public String objectType;
    public String verb;
    public String action;
    /* Only for TvActivity */
    public String sourceType;
    public TrackedObject object;
    public Source source;
    /**
     * GetActivityData sets isLocal to false and submitted to 1 for records fetched from the
     * server.
     */
    public boolean isLocal;
    public Integer submitted;
    public Integer attempts;
    public boolean isMigrated = false;

    public Link imageLink;
    public Link fullLink;

    /**
     * Two activities are equal only when both have a non-empty object id and the ids match;
     * published time and all other fields are ignored.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o instanceof UserActivityData) {
            UserActivityData obj = UserActivityData.class.cast(o);
            if (object != null && !TextUtils.isEmpty(object.id) && obj.object != null && !TextUtils.isEmpty(obj.object.id)) {
                isEqual = object.id.equals(obj.object.id);
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        // Uses the same object id as equals, so equal activities share a hash; activities without
        // an id all hash to 0.
        return (this.object != null && this.object.id != null) ? this.object.id.hashCode() : 0;
    }

    @Override
    public int compareTo(UserActivityData another) {
        // Newer items sort first: one published at 5,000 ms comes before one at 3,000 ms, and
        // items within the same second compare as 0.
        return this.newerThan(another) ? -1 : this.olderThan(another) ? 1 : 0;
    }

    /**
     * Integer division truncates, so 1,999 ms and 1,000 ms both fall in second 1. A null item
     * gives false; both published values must be non-null.
     */
    public boolean newerThan(UserActivityData item) {
        /* Timestamps are compared at a resolution of seconds */
        return item != null ? (published/1000) > (item.published/1000) : false;
    }

    public boolean olderThan(UserActivityData item) {
        return item != null ? (published/1000) < (item.published/1000) : false;
    }

    /**
     * Two records count as expired against each other when their published times differ by more
     * than twice this object's duration; for a 200,000 ms track a gap of 400,001 ms is expired and
     * 400,000 is not. With no duration any non-zero gap is expired.
     */
    public boolean hasExpired(UserActivityData item) {
        boolean hasExpired = false;
        if (item != null) {
            long delta = Math.abs(published - item.published);
            long origDuration = 0;
            if (object != null && object.duration != null) {
                origDuration = object.duration.longValue();
            }
            hasExpired = delta > (2 * origDuration);
        }
        return hasExpired;
    }

    public boolean isOutdated(long timeout) {
        // True when more than timeout milliseconds have passed since published.
        return (System.currentTimeMillis() - published) > timeout;
    }

    public boolean isSubmitted() {
        // A null submitted counts as not submitted; any positive value counts as submitted.
        return this.submitted != null && this.submitted.intValue() > 0;
    }
}
