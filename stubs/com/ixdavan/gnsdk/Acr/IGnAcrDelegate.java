package com.ixdavan.gnsdk.Acr;

import com.ixdavan.gnsdk.Metadata.GnResult;

/**
 * Stand-in for the recognition SDK's ACR delegate (the SDK is a native library that no registry
 * serves): told of each status and each lookup result of a query.
 */
public interface IGnAcrDelegate {
    void acrStatusReady(GnAcrStatus status);

    void acrResultReady(GnResult result);
}
