/*
 * Collects the integer ids that screens pass to their loaders, grouped by screen in blocks of one
 * hundred.
 */
package com.velnenor.acr;

/**
 * Holds constants only; being final with a private constructor, it can be neither subclassed nor
 * instantiated.
 */
public final class LoaderIds {

    /**
     * Private constructor prevents instantiation.
     */
    private LoaderIds() {
    }

    // Contributor View
    public static final int CONTRIBUTOR_INFO = 201;
    public static final int CONTRIBUTOR_BIOGRAPHY = 202;
    public static final int CONTRIBUTOR_RELATED_VIDEOS = 203;
    /**
     * Sits outside its group's 200 block; all ids here are distinct, so a new id must avoid 1000
     * as well as the block values.
     */
    public static final int CONTRIBUTOR_FILMOGRAPHY = 1000;

    // On TV View
    public static final int ON_TV = 401;

    // Profile
    public static final int PROFILE_TOTAL_TRACKS = 601;
    public static final int PROFILE_TOP_GENRES = 602;
    public static final int PROFILE_EMPTY = 603;
    public static final int PROFILE_BADGES = 604;
    public static final int PROFILE_BADGES_LEFT = 605;
    public static final int PROFILE_BADGE_DETAILS = 606;
    public static final int PROFILE_NOTIFICATIONS = 607;
    public static final int PROFILE_DAY_NIGHT = 608;

    // Program Details Activity
    public static final int PROGRAM_DETAILS_DATA = 101;
    public static final int PROGRAM_DETAILS_DATA_SHARE = 102;
    public static final int PROGRAM_DETAILS_CAST_AND_CREW = 103;
    public static final int PROGRAM_DETAILS_RELATED_VIDEOS = 104;
    public static final int PROGRAM_DETAILS_TRAILER = 105;
    public static final int PROGRAM_DETAILS_SOUNDTRACKS = 106;
    public static final int PROGRAM_DETAILS_RATING = 107;
    public static final int PROGRAM_DETAILS_TRENDING = 108;
    public static final int PROGRAM_DETAILS_COMING_NEXT = 109;

    // Soundtracks
    public static final int SOUNDTRACKS = 501;
}
