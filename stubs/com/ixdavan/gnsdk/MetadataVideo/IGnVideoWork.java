package com.ixdavan.gnsdk.MetadataVideo;

import com.ixdavan.gnsdk.Metadata.GnExternalID;

import java.util.Iterator;

/**
 * Stand-in for the recognition SDK's video work interface (the SDK is a native library that no
 * registry serves).
 */
public interface IGnVideoWork {
    String getTUI();

    String getTUITag();

    String getDuration();

    String getDurationUnit();

    Iterator<GnExternalID> getExternalIDs();
}
