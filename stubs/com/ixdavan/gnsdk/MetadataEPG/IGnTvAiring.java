package com.ixdavan.gnsdk.MetadataEPG;

/**
 * Stand-in for the recognition SDK's TV airing interface (the SDK is a native library that no
 * registry serves). Dates are "yyyy-MM-ddTHH:mm".
 */
public interface IGnTvAiring {
    IGnTvChannel getChannel();

    IGnTvProgram getTvProgram();

    String getDuration();

    String getDurationUnit();

    String getDateStart();

    String getDateEnd();
}
