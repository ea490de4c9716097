/*
 * Turns a recognition match into a UserActivityData record for the history. getUserActivity builds
 * the bare activity with its timestamps and fixed watch action, then attaches a TrackedObject, and
 * for anything other than a WORK it also attaches a TV channel Source. Link fields come from URI
 * templates in the ServerApis held by ServerApiManager. When no APIs are loaded, the href and
 * source link stay unset while the other fields are still filled. Only the first channel TUI tag
 * and the first channel name of a match are used.
 */
package com.velnenor.acr.history;

import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.acr.macaron.MacaronMatch;
import com.velnenor.acr.settings.Settings;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.useractivity.Source;
import com.velnenor.trackidcommon.models.useractivity.TrackedObject;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.ServerApiManager;

import java.util.List;

/**
 *  ResultHelper
 * Helps building user activity objects for the item selected
 */
public class ResultHelper {

    /**
     * Builds a {@link TrackedObject} from a {@link MacaronMatch}
     * @param result {@link MacaronMatch} to be used.
     * @return {@link TrackedObject} to be added to a {@link UserActivityData}
     */
    private static TrackedObject buildTrackedObject(MacaronMatch result) {
        // Both id and trackId take the match's gnid, so the history entry and the track share one
        // key.
        TrackedObject object = new TrackedObject();
        object.id = result.getGnid();
        object.trackId = result.getGnid();
        object.title = result.getTitle();

        ServerApis apis = ServerApiManager.getServerApis();
        if (apis != null) {
            if (UserActivityData.ObjectType.WORK.equals(result.getType())) {
                Uri uri = apis.getUri(result.getType().getFullType(),
                        "id",
                        result.getGnid(),
                        "lang",
                        Settings.getUserLanguage());
                object.href = uri.toString();
            } else if (UserActivityData.ObjectType.TVPROGRAM.equals(result.getType())) {
                // Only the first channel TUI tag counts, because a program link is keyed by
                // channel rather than by gnid; with no tags the empty string leaves href unset.
                String channelTui = "";
                List<String> channelTuis = result.mServiceMatch.getChannelTuiTags();
                if (!ListUtils.isEmpty(channelTuis)) {
                    channelTui = channelTuis.get(0);
                }
                if (!TextUtils.isEmpty(channelTui)) {
                    Uri uri = apis.getUri(result.getType().getFullType(),
                            "id",
                            channelTui);
                    object.href = uri.toString();
                }
            }
        }
        object.duration = (long) result.getDuration();
        // The offset is stored only when present; a non-numeric value makes Long.valueOf throw
        // NumberFormatException, which aborts the whole build.
        String adjustedPosition = result.getAdjustedPosition();
        if (!TextUtils.isEmpty(adjustedPosition)) {
            object.recognitionOffset = Long.valueOf(adjustedPosition);
        }
        object.teleportId = result.getTeleportId();

        return object;
    }

    private static Source buildUserSource(MacaronMatch result) {
        Source source = new Source();
        String channelTui = "";
        List<String> channelTuis = result.mServiceMatch.getChannelTuiTags();
        if (!ListUtils.isEmpty(channelTuis)) {
            channelTui = channelTuis.get(0);
        }
        // Without a channel tag the Source comes back empty, with no id, name, link or airing
        // time.
        if (!TextUtils.isEmpty(channelTui)) {
            source.id = channelTui;
            if (!ListUtils.isEmpty(result.getChannelNames())) {
                source.name = result.getChannelNames().get(0);
            }
            ServerApis apis = ServerApiManager.getServerApis();
            if (apis != null) {
                Uri uri = apis.getUri("application/com.sony.acr.channel+json", "id", channelTui);
                source.fullLink = Link.newImageLinkInstance(uri.toString());
            }

            source.airingTime = String.valueOf(result.getRealStartTime());
        }
        return source;
    }


    private static UserActivityData buildUserActivity(MacaronMatch result) {
        UserActivityData activity = new UserActivityData();
        // The id is the current time in milliseconds as text, read separately from published, so
        // the two values can differ by a millisecond.
        activity.id = "" + System.currentTimeMillis();
        activity.published = System.currentTimeMillis();
        activity.action = "watch";
        activity.verb = "watched";
        activity.objectType = result.getType().getType();
        return activity;
    }

    public static UserActivityData getUserActivity(MacaronMatch result) {
        UserActivityData activity = null;

        // A null match yields null rather than an empty activity, so callers must check the return
        // value.
        if (result != null) {
            activity = buildUserActivity(result);
            activity.object = buildTrackedObject(result);

            // Works carry no source; every other type is recorded as something seen on a TV
            // channel.
            if (!UserActivityData.ObjectType.WORK.equals(activity.objectType)) {
                activity.sourceType = "tvchannel";
                activity.source = buildUserSource(result);
            }
        }

        return activity;
    }
}
