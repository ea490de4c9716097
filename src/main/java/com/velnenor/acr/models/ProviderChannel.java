/*
 * Pairs a channel number, stored as a string, with its Channel entity and links.
 */
package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

/**
 * Class representing channel data
 */
public class ProviderChannel extends JsonEntityWithLinks {

    public String channelNum;
    public Channel channel;
}
