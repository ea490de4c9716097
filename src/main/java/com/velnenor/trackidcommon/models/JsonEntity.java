/*
 * Common base whose annotation makes Jackson skip unknown JSON fields.
 */
package com.velnenor.trackidcommon.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class JsonEntity {
}
