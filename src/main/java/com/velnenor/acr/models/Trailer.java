package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

/**
 * This class is used to model a trailer for a TV program.
 */
public class Trailer extends JsonEntityWithLinks {

}
