/*
 * Holds the fixed strings that GoogleAnalyticsHelper calls take as log tag, categories, screen
 * names, actions and labels. Since these values are sent verbatim, changing a string changes what
 * gets reported, while renaming a constant changes nothing that is sent.
 */
package com.velnenor.trackidcommon.googleanalytics;

/**
 * Class that declares all the constants used for google analytics calls.
 */
public class GoogleAnalyticsConstants {

    /**
     *   ---------------- LOG TAG ----------------
     */
    public static final String LOG_TAG = "GoogleAnalytics";

    /**
     *   ---------------- CATEGORIES ----------------
     */

    /**
     * Category for when the user clicks i.e. profile, during setup or settings
     */
    public static final String CATEGORY_CLICK = "click";
    /**
     * Category for application life cycle events
     */
    public static final String CATEGORY_ACTIVITY = "activity";
    /**
     * Category for login actions
     */
    public static final String CATEGORY_LOGIN_LOGOUT = "login_logout";
    /**
     * Category for the Kadokawa actions
     */
    public static final String CATEGORY_KADOKAWA = "kadokawa";

    /**
     * Category for the matching process
     */
    public static final String CATEGORY_MATCHING = "recognition";
    /**
     * Category for the API error actions
     */
    public static final String CATEGORY_API_ERROR = "api_error";


    /**
     *   ---------------- ACTIONS ----------------
     */
    /**
     * Names used to track screen views
     */
    public static final String SCREEN_TRACKER = "tracker_screen";
    /**
     * Screen names are given to trackScreenView, which sets them as the tracker's screen name
     * before sending an app view.
     */
    public static final String SCREEN_PROFILE = "profile_screen";
    public static final String SCREEN_SETTINGS = "settings_screen";
    public static final String SCREEN_LOGIN = "login_screen";
    public static final String SCREEN_DETAILS = "details_screen";
    public static final String SCREEN_SETUP = "setup_screen";
    public static final String SCREEN_HISTORY = "history_screen";
    public static final String SCREEN_SOUNDTRACKS = "soundtracks_screen";
    public static final String SCREEN_TVGUIDE = "tvguide_screen";
    public static final String SCREEN_CONTRIBUTOR = "contributor_screen";
    public static final String SCREEN_TELEPORT = "teleport_screen";

    /**
     * Action strings for activity start and stop events.
     */
    public static final String ACTION_ACTIVITY_STARTED = "started";
    public static final String ACTION_ACTIVITY_STOPPED = "stopped";

    /**
     * Actions that tell apart whether the app was started from the launcher or from a widget.
     */
    public static final String ACTION_APP_STARTED_LAUNCHER = "started_launcher";
    public static final String ACTION_APP_STARTED_WIDGET = "started_widget";

    /**
     * updateGaMatch and updateGaNoMatch send these with CATEGORY_MATCHING, and their value is the
     * elapsed whole seconds, e.g. 12500 ms gives 12.
     */
    public static final String ACTION_RECOGNITION_MATCH = "match";
    public static final String ACTION_RECOGNITION_NOMATCH = "no_match";

    /**
     * Actions for opening the track, artist and album details pages.
     */
    public static final String ACTION_TRACK_DETAILS_PAGE = "track_details_page";
    public static final String ACTION_ARTIST_DETAILS_PAGE = "artist_details_page";
    public static final String ACTION_ALBUM_DETAILS_PAGE = "album_details_page";

    /**
     * trackRateEvent's documentation recommends "like" as its action; that method sends value 100
     * for a like and 0 otherwise.
     */
    public static final String ACTION_LIKE = "like";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_TRACK_BUTTON = "track_button";

    /**
     * Kadokawa actions, meant to go with CATEGORY_KADOKAWA.
     */
    public static final String ACTION_KADOKAWA_DETAILS_CLICK = "kadokawa_details_click";
    public static final String ACTION_KADOKAWA_DETAILS_SHOW = "kadokawa_details_show";
    public static final String ACTION_KADOKAWA_DRAWER_CLICK = "kadokawa_drawer_click";

    /**
     * API error actions, meant to go with CATEGORY_API_ERROR.
     */
    public static final String ACTION_API_UNIFORM_INTERFACE_ERROR = "uniform_interface_error";
    public static final String ACTION_API_CLIENT_HANDLER_ERROR = "client_handler_error";

    /**
     * Login and logout outcomes, meant to go with CATEGORY_LOGIN_LOGOUT.
     */
    public static final String ACTION_LOGIN_FAILED = "login_failed";
    public static final String ACTION_LOGIN_SUCESSFUL = "login_successful";
    public static final String ACTION_LOGOUT = "logout";

    /**
     * Action sent when a region is chosen.
     */
    public static final String ACTION_REGION_SELECTED = "region_selected";

    /**
     *   ---------------- LABELS ----------------
     */
    public static final String LABEL_SONY_NETWORK = "Sony";
    /**
     * Labels are sent exactly as written, so the mixed capitalisation of these values is part of
     * the reported label.
     */
    public static final String LABEL_MUSIC_UNLIMITED = "music_unlimited";
    public static final String LABEL_SPOTIFY = "spotify";
    public static final String LABEL_DOWNLOAD = "download";
    public static final String LABEL_FACEBOOK = "Facebook";
    public static final String LABEL_YOUTUBE = "youtube";
    /**
     * updateGaMatch always sends LABEL_NO_IMAGE, while updateGaNoMatch sends a null label.
     */
    public static final String LABEL_HAS_IMAGE = "has_image";
    public static final String LABEL_NO_IMAGE = "no_image";
    /**
     * The 10 second split exists only in the label text; the caller decides which of these labels
     * applies.
     */
    public static final String LABEL_MATCH_WITHIN_10_SEC = "match_within_10_sec";
    public static final String LABEL_MATCH_AFTER_10_SEC = "match_after_10_sec";
    public static final String LABEL_MATCH_IN_BACKGROUND = "match_in_background";
    /**
     * Counterpart of the match labels for a recognition that ends without a match.
     */
    public static final String LABEL_NO_MATCH_WITHIN_10_SEC = "no_match_within_10_sec";


}
