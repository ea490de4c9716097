package com.ixdavan.gnsdk.Video;

import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Manager.GnUser;

/**
 * Stand-in for the recognition SDK's video query (the SDK is a native library that no registry
 * serves): only its link-data option, which it remembers.
 */
public class GnVideo {

    private final GnUser mUser;
    private boolean mEnableLinkData;

    public GnVideo(GnUser user) throws GnException {
        if (user == null) {
            throw new GnException("No user for the video query.");
        }
        mUser = user;
    }

    public void setOptionEnableLinkData(boolean enable) {
        mEnableLinkData = enable;
    }
}
