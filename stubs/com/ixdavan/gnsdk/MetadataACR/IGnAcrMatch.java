package com.ixdavan.gnsdk.MetadataACR;

import com.ixdavan.gnsdk.MetadataEPG.IGnTvAiring;
import com.ixdavan.gnsdk.MetadataVideo.IGnVideoTitle;
import com.ixdavan.gnsdk.MetadataVideo.IGnVideoWork;

/**
 * Stand-in for the recognition SDK's ACR match interface (the SDK is a native library that no
 * registry serves). Positions are milliseconds, as decimal strings.
 */
public interface IGnAcrMatch {
    IGnVideoTitle getTitle();

    String getSubTitle();

    String getAdjustedPosition();

    String getActualPosition();

    /** The airing matched, or null when the match is a work. */
    IGnTvAiring getTvAiring();

    /** The work matched, or null. */
    IGnVideoWork getAvWork();

    /** The match's custom data, or null. */
    IGnCustomData getCustomData();

    String getFingerprintCreationDate();
}
