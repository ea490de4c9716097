package com.velnenor.trackidcommon.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackid_common.R;

/**
 * Resolves possible application targets for spotify, music unlimited and YouTube.
 */
public class IntentPlayerHelper {

    private static final String TAG = "IntentPlayerHelper";

    /**
     * Only used as the Google Play id to open when no activity can handle a spotify: URI.
     */
    private static final String SPOTIFY_PACKAGE_NAME = "com.spotify.mobile.android.ui";
    private static final String SPOTIFY_BASE_STRING = "spotify:track:";

    private static final String MUSIC_UNLIMITED_AUTO_START = "?autoStart=true";
    private static final String MUSIC_UNLIMITED_BASE = "munlimited://track/";
    private static final String MUSIC_UNLIMITED_PACKAGE = "com.sony.snei.mu.phone";
    private static final String MUSIC_UNLIMITED_TABLET_PACKAGE = "com.sony.snei.mu.tablet";

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
    private static final String YOUTUBE_BROWSER_BASE = "http://www.youtube.com/results?q=";

    private static final String GOOGLE_PLAY_APP_BASE = "market://details?id=";
    private static final String GOOGLE_PLAY_BROWSER_BASE = "http://play.google.com/store/apps/details?id=";

    private Context mContext;

    /**
     * Check if Google Play is available. This is used by the MU check.
     * @param context Context.
     * @return true if Google Play is available.
     */
    private static boolean isGooglePlayAvailable(Context context) {
        String packageName = context.getPackageName();

        // Check for Google Play
        Intent appIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK here does not affect resolution; only the action and data are matched.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appIntent.setData(Uri.parse(GOOGLE_PLAY_APP_BASE + packageName));
        ComponentName appGooglePlay = appIntent.resolveActivity(context.getPackageManager());
        return (appGooglePlay != null);
    }

    /**
     * Check if Spotify is supported.
     * @param context Context.
     * @return true if an activity can handle Spotify track URIs.
     */
    public static boolean isSpotifySupported(Context context) {
        // Only resolution is checked and nothing is started, so the track id in the URI is never
        // opened.
        String trackId = "id";
        Uri playUri = Uri.parse(SPOTIFY_BASE_STRING + trackId);
        Intent implicitPlayIntent = new Intent(Intent.ACTION_VIEW, playUri);
        ComponentName spotify = implicitPlayIntent.resolveActivity(context.getPackageManager());
        return (spotify != null);
    }

    /**
     * Check if Music Unlimited is supported.
     * @param context Context.
     * @return true if the package is present or Google Play is available.
     */
    public static boolean isMusicUnlimitedSupported(Context context) {
        String trackId = "id";
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MUSIC_UNLIMITED_BASE
                + trackId + MUSIC_UNLIMITED_AUTO_START));
        ComponentName munlimited = appIntent.resolveActivity(context.getPackageManager());

        // Reports support without the app when Google Play exists, because playInMusicUnlimited
        // then falls back to the store page.
        if (munlimited != null) {
            return true;
        } else {
            return isGooglePlayAvailable(context);
        }
    }

    /**
     * Check if YouTube is supported.
     * @param context Context.
     * @return true if the YouTube app or a browser is present.
     */
    public static boolean isYoutubeSupported(Context context) {

        // check for youtube first and second browser
        boolean youtubeSupported = false;

        // The vnd.youtube scheme resolves only if an app handles it; the browser probe below
        // mirrors searchYouTube's web fallback.
        ComponentName youtube = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://")).
                resolveActivity(context.getPackageManager());
        if (youtube != null) {
            youtubeSupported = true;
        } else {
            ComponentName webBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_BROWSER_BASE))
                    .resolveActivity(context.getPackageManager());
            if (webBrowser != null) {
                youtubeSupported = true;
            }
        }
        return youtubeSupported;
    }

    /**
     * Create a new IntentPlayerHelper.
     *
     * @param context Context.
     */
    public IntentPlayerHelper(Context context) {
        // The context may be null; every launch method then does nothing.
        mContext = context;
    }

    /**
     * Launch music unlimited for play of a given music unlimited id.
     *
     * @param muid Music id to play.
     */
    public void playInMusicUnlimited(String muid) {
        Log.d(TAG, "Launching Music Unlimited...");

        Uri playUri = Uri.parse(MUSIC_UNLIMITED_BASE + muid + MUSIC_UNLIMITED_AUTO_START);
        Intent implicitPlayIntent = new Intent(Intent.ACTION_VIEW, playUri);
        // NEW_TASK is required to start an activity from a non-Activity context such as the
        // application context.
        implicitPlayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (mContext != null) {
            try {
                mContext.startActivity(implicitPlayIntent);
            } catch (ActivityNotFoundException noMusicUnlimited) {
                Log.d(TAG, "Music Unlimited activity not found!");
                // Phones and tablets use different store packages, chosen by the is_tablet
                // resource.
                boolean isTablet = mContext.getResources().getBoolean(R.bool.is_tablet);
                String packageName = isTablet ? MUSIC_UNLIMITED_TABLET_PACKAGE : MUSIC_UNLIMITED_PACKAGE;
                startGooglePlay(packageName);
            }
        }
    }

    /**
     * Launch spotify for play of a given spotify id.
     *
     * @param spotifyId Spotify id to play.
     */
    public void playInSpotify(String spotifyId) {
        Log.d(TAG, "Launching spotify...");

        Uri uri = Uri.parse(SPOTIFY_BASE_STRING + spotifyId);
        Intent spotifyIntent = new Intent(Intent.ACTION_VIEW, uri);
        spotifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            if (mContext != null) {
                mContext.startActivity(spotifyIntent);
            }
        } catch (ActivityNotFoundException noSpotify) {
            Log.d(TAG, "Spotify activity not found!");
            // Missing Spotify sends the user to its Google Play page instead of failing silently.
            startGooglePlay(SPOTIFY_PACKAGE_NAME);
        }
    }

    /**
     * Start either the Google Play app, or the Play Store web page in a browser.
     * If no browser is installed browser will never be used.
     *
     * @param packageName The packagename on Google Play.
     */
    public void startGooglePlay(String packageName) {
        Log.d(TAG, "Launching Google Play...");

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The market: URI is tried first; the http page below is used only if no store app handles
        // it.
        intent.setData(Uri.parse(GOOGLE_PLAY_APP_BASE+packageName));
        if (mContext != null) {
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException noGooglePlay) {
                Log.d(TAG, "Play Store not found...");

                String path = GOOGLE_PLAY_BROWSER_BASE + packageName;
                try {
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(path));
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException noSuitableBrowser) {
                    Log.d(TAG, "Browser not found...");
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Search YouTube for the given query, falling back to a browser.
     *
     * @param trackId Search query.
     */
    public void searchYouTube(String trackId) {
        Log.d(TAG, "Launching YouTube...");

        Intent youtubeIntent = new Intent(Intent.ACTION_SEARCH);
        // A null or empty query starts nothing, not even the browser fallback.
        if (mContext != null && !TextUtils.isEmpty(trackId)) {
            youtubeIntent.putExtra("query", trackId);
            youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            youtubeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Restricting the search to the YouTube package makes a missing app raise
            // ActivityNotFoundException, which triggers the browser fallback.
            youtubeIntent.setPackage(YOUTUBE_PACKAGE);

            try {
                mContext.startActivity(youtubeIntent);
            } catch (ActivityNotFoundException noYouTube) {
                Log.d(TAG, "YouTube not found...");

                try {
                    StringBuilder url = new StringBuilder().append(YOUTUBE_BROWSER_BASE)
                            .append(Uri.encode(trackId));
                    Uri result = Uri.parse(url.toString());
                    Intent webIntent = new Intent(Intent.ACTION_VIEW, result);
                    webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(webIntent);
                } catch (ActivityNotFoundException noWebBrowser) {
                    Log.d(TAG, "Browser not found...");
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
        }
    }
}
