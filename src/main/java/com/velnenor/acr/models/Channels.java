/*
 * Holds the list of ProviderChannel entries parsed from a channels response.
 */
package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

import java.util.List;

public class Channels extends JsonEntity {

    public List<ProviderChannel> channels;

}
