/*
 * Groups fixed string values for a remote API: media content types, link relation names, activity
 * verb, source and action tags, contributor role names and trailer bitrate labels. The class holds
 * no state, and its private constructor keeps it from being instantiated.
 */
package com.velnenor.acr.util;

/**
 * Contains constant values set by the TrackID API
 */
public final class AcrApiConstants {

    public final static String CONTENT_TYPE_CARD = "application/com.sony.acr.card";
    public final static String REL_TYPE_PROGRAM = "tvprogram";
    public final static String VERB_TV_TYPE = "watched";
    public final static String SOURCE_TV_TYPE = "tvchannel";
    public final static String ACTION_TV_TAG = "watch";
    /**
     * Has the form of a media type suffix rather than a full type, so appending it to a type such
     * as WORK_CONTENT_TYPE yields that type followed by +json.
     */
    public final static String JSON_CONTENT_STRING = "+json";
    public final static String WORK_CONTENT_TYPE = "application/com.sony.acr.work";
    public final static String SERIES_CONTENT_TYPE = "application/com.sony.acr.series";
    public final static String TVPROGRAM_CONTENT_TYPE = "application/com.sony.acr.tvprogram";
    public final static String CONTRIBUTOR_CONTENT_TYPE = "application/com.sony.acr.contributor";
    public final static String CONTRIBUTOR_CAST_TYPE = "cast";
    public final static String CONTRIBUTOR_CREW_TYPE = "crew";

    public final static String REL_TYPE_SELF = "self";
    public final static String REL_TYPE_WORK = "work";
    public final static String REL_TYPE_TRAILERS = "trailers";
    public final static String REL_TYPE_CHANNEL = "channel";
    public final static String REL_TYPE_SHARE = "share";
    public final static String REL_TYPE_FULL = "full";
    /**
     * Both image relations, this one and REL_TYPE_RATING_SYMBOL, start with the image. prefix.
     */
    public final static String REL_TYPE_GENRE_IMAGE = "image.genre";
    public static final String REL_TYPE_FILMOGRAPHY = "filmography" ;
    public static final String REL_TYPE_RATING_SYMBOL = "image.ratingsymbol";
    public static final String REL_TYPE_CARD_TARGET = "target";
    /**
     * The seven trailer relation names differ only in the trailing kbit value, 80 through 8000, so
     * choosing a trailer quality means choosing one of these strings.
     */
    public final static String REL_TYPE_TRAILER_QUALITY_80 = "video.kbitrate.80";
    public final static String REL_TYPE_TRAILER_QUALITY_212 = "video.kbitrate.212";
    public final static String REL_TYPE_TRAILER_QUALITY_450 = "video.kbitrate.450";
    public final static String REL_TYPE_TRAILER_QUALITY_600 = "video.kbitrate.600";
    public final static String REL_TYPE_TRAILER_QUALITY_750 = "video.kbitrate.750";
    public final static String REL_TYPE_TRAILER_QUALITY_1500 = "video.kbitrate.1500";
    public final static String REL_TYPE_TRAILER_QUALITY_8000 = "video.kbitrate.8000";

    /**
     * This class should not be instantiated
     */
    private AcrApiConstants() {

    }
}
