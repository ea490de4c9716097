/*
 * Track fields that Jackson serializes with null fields left out, as in a MigrationItem's data.
 */
package com.velnenor.trackidcommon.models;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Data extends JsonEntity {
    public String publicId;
    public String artist;
    public String title;
    public String omnifone;
}
