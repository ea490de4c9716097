package com.velnenor.acr.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.acr.models.Channel;
import com.velnenor.acr.models.Channels;
import com.velnenor.acr.models.ProviderChannel;
import com.velnenor.acr.settings.Settings;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.HashSet;
import java.util.List;

/**
 * Singleton used for downloading a list of channels that correspond to the channels available
 * via the user's TV provider.
 */
public class ChannelNamesUtils {
    /**
     * Prefix shared by the app's log tags.
     */
    private static String LOG_TAG = "TrackTV - " + ChannelNamesUtils.class.getSimpleName();

    /**
     * Stays null until the first download finishes. Written by the download thread, read by
     * callers.
     */
    private volatile HashSet<Channel> channels = null;
    private String lastChannelsHref;

    private ChannelNamesUtils() {
    }

    /**
     * Gets the instance of this object. The actual creation of this object is lazy.
     */
    public static ChannelNamesUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Prepare the list of channels to use when matching with identified channels.
     */
    public void prepare(Context context) {
        // Nothing is downloaded while the user has no channels href.
        String userChannelsHref = Settings.getUserChannelsHref(context);
        if (!TextUtils.isEmpty(userChannelsHref)) {
            // Downloads again only when nothing was loaded yet or the href changed since the last
            // download.
            if (channels == null || !userChannelsHref.equals(lastChannelsHref)) {
                new DownloadChannelNamesThread(userChannelsHref).start();
            }
        }
    }

    /**
     * Returns an empty set, never null, while no channels are loaded.
     */
    private HashSet<String> getChannelNames() {
        HashSet<String> channelNames = new HashSet<String>();
        if (channels != null) {
            for (Channel channel : channels) {
                channelNames.add(channel.name);
            }
        }
        Log.d(LOG_TAG, "The channels that are supported by the provider: "
                + ListUtils.print(channelNames));
        return channelNames;
    }

    /**
     * Identifies the index of the first channel in the given list that the user has enabled on his
     * / her TV.
     *
     * @param stationsNames Station names for the currently showing program on different TV
     *            channels.
     * @return The index of the first channel for the user. Zero if there is no match.
     */
    public static int getIndexForFirstMatchedChannel(List<String> stationsNames) {
        // The list order is the priority order, so the first station the provider carries wins.
        // Example: stations [A, B, C] with provider channels {C, B} returns 1.
        Log.d(LOG_TAG, "Looking for matching channel");
        Log.d(LOG_TAG, "Channels that are showing the matched program: "
                + ListUtils.print(stationsNames));
        if (!ListUtils.isEmpty(stationsNames)) {
            HashSet<String> okChannelNames = getInstance().getChannelNames();
            if (okChannelNames != null) {
                for (int i = 0; i < stationsNames.size(); i++) {
                    if (okChannelNames.contains(stationsNames.get(i))) {
                        Log.d(LOG_TAG, "Match with highest prio found: "
                                + stationsNames.get(i));
                        return i;
                    }
                }
            }
        }
        Log.d(LOG_TAG, "No matching channel found, using the one with highest priority"
                + " (if any)");
        // Also returned for a null or empty list, so callers must check the list size before
        // indexing.
        return 0; // First channel in the list
    }

    private class DownloadChannelNamesThread extends Thread {
        private String mChannelsHref;

        public DownloadChannelNamesThread(String channelsHref) {
            mChannelsHref = channelsHref;
        }

        @Override
        public void run() {
            Uri uri = Util.templateUri(mChannelsHref, "filter", "major");
            String url = uri.toString();
            VolleyDownloader<Channels> req = new VolleyDownloader<Channels>();
            // Blocks, which is why this runs on its own thread rather than the caller's.
            Channels providerChannels = req.getObjectAndBlock(url, Channels.class);

            // An empty set is stored even when the download yields nothing.
            HashSet<Channel> newChannels = new HashSet<Channel>();
            if (providerChannels != null && providerChannels.channels != null) {
                for (ProviderChannel pc : providerChannels.channels) {
                    newChannels.add(pc.channel);
                }
            }
            channels = newChannels;
            // Recorded even after an empty result, so prepare will not download again for the same
            // href.
            lastChannelsHref = mChannelsHref;
        }
    }

    /**
     * Holder idiom: INSTANCE is created on first getInstance call, and JVM class initialisation
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        public static final ChannelNamesUtils INSTANCE = new ChannelNamesUtils();
    }
}
