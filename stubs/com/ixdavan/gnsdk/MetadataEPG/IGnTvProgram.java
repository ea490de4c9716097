package com.ixdavan.gnsdk.MetadataEPG;

import com.ixdavan.gnsdk.Metadata.GnExternalID;

import java.util.Iterator;

/**
 * Stand-in for the recognition SDK's TV programme interface (the SDK is a native library that no
 * registry serves).
 */
public interface IGnTvProgram {
    String getTUI();

    String getTUITag();

    Iterator<GnExternalID> getExternalIDs();
}
