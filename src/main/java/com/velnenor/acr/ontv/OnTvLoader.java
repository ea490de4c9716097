package com.velnenor.acr.ontv;

import android.content.Context;
import android.net.Uri;

import com.velnenor.acr.models.OnTvEntries;
import com.velnenor.acr.models.OnTvEntry;
import com.velnenor.acr.settings.Settings;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;

import java.util.List;

/**
 * This class handles fetching entries from the network. By default the URL used is obtained via
 * the {@link Settings#getNowHref(Context)} function.
 * <p/>
 * The loader returns a List<OnTvEntry>. In case something went wrong, load() returns null.
 */
public class OnTvLoader {

    private static final String LOG_TAG = "TrackTV - " + OnTvLoader.class.getSimpleName();

    private static final String JSON_SUFFIX = ".json";
    private String mUrl;
    private Context ctx;

    /**
     * Creates a new Loader
     *
     * @param context the context
     */
    public OnTvLoader(Context context) {
        // This is the default URL. It may be null, and load() then returns null.
        mUrl = Settings.getNowHref(context);
        ctx = context;
    }
    /**
     * Creates a new Loader
     *
     * @param context                    the context
     * @param channelInformation the channel information
     * @param start                      the start time.
     * @param hour                       the time period in hours.
     * @param image                      the size of the image
     */
    public OnTvLoader(Context context, String channelInformation, long start, int hour,
            String image) {
        // Sets the default URL first. It is replaced only when server APIs are available, so with
        // no APIs this loader fetches the default URL.
        this(context);
        ctx = context;
        ServerApis apis = ServerApiManager.getServerApis();
        if (apis != null) {
            Uri gridUri = createGridsUri(apis);
            String gridUrl = createGridsUrlWihtQueryParams(gridUri, start, hour, image);
            createFinalUrl(gridUrl, channelInformation);
        }

    }
    /*
    * Create grids uri
     */
    private static Uri createGridsUri(ServerApis apis) {
        return apis.getUri(
                "application/com.sony.acr.grid.country+json",
                "lang", Settings.getUserLanguage());
    }

    /*Create grids end point url and add parameter information*/
    private static String createGridsUrlWihtQueryParams(Uri baseUri, long start, int hours,
            String imageSize) {
        return baseUri.buildUpon()
                .appendQueryParameter("start", String.valueOf(start))
                .appendQueryParameter("hours", String.valueOf(hours))
                .appendQueryParameter("image", imageSize)
                .build().toString();
    }

    /**
     * Add information about channels to the url
     * and create the final url.
     */
    private void createFinalUrl(String gridUrl, String channelInformations) {
        // Inserts the channel path right before the first ".json". For example,
        // ".../grid.json?start=0" becomes ".../grid/<country>/channels/<id>.json?start=0". gridUrl
        // must contain ".json", or substring throws StringIndexOutOfBoundsException.
        String gridUrlAfterChannelPart = gridUrl.substring(0,
                gridUrl.indexOf(JSON_SUFFIX));
        String gridPartUrl = gridUrl.substring(gridUrl.indexOf(JSON_SUFFIX));
        mUrl = gridUrlAfterChannelPart + buildChannelPart(channelInformations) + gridPartUrl;
    }

    /**
     * Build channel part of the url
     */
    private String buildChannelPart(String channelInformations) {
        StringBuilder gridPathBuilder= new StringBuilder();
        gridPathBuilder.append("/");
        gridPathBuilder.append(Settings.getUserCountryCode(ctx));
        gridPathBuilder.append("/");
        gridPathBuilder.append("channels");
        gridPathBuilder.append("/");

        // A value without "/" is used whole as the channel id. For a path such as "a/b/xyz.json"
        // the id is "xyz", taken from the first segment containing ".json". If no segment contains
        // it, nothing follows "channels/".
        String urlParts[] = channelInformations.split("/");
        if (urlParts.length != 1) {
            // Use the name of the first .json path segment
            for (int i = 0; i < urlParts.length; i++) {
                if (urlParts[i].contains(JSON_SUFFIX)) {
                    gridPathBuilder.append(urlParts[i]
                            .substring(0, urlParts[i].indexOf(JSON_SUFFIX)));
                    break;
                }
            }
        } else {
            gridPathBuilder.append(urlParts[0]);
        }

        return gridPathBuilder.toString();
    }

    /**
     * Load On TV entries from the network.
     *
     * @return onTvEntries, or null if fetching failed
     */
    public List<OnTvEntry> load() {
        // Returns null both when no URL is set and when the fetch fails. Callers cannot tell these
        // two cases apart.
        if (mUrl != null) {
            OnTvEntries onTvEntries = OnTvEntries.fetchOnTvEntries(mUrl);
            if (onTvEntries != null) {
                return onTvEntries.programs;
            }
        }

        Log.w(LOG_TAG, "Something went wrong while fetching new entries.");
        return null; // something went wrong
    }
}
