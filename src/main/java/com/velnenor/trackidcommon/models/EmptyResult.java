package com.velnenor.trackidcommon.models;

/**
 * Answer of a call whose body is not read.
 */
public class EmptyResult extends JsonEntity {
}
