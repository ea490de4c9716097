/*
 * Holds the contributors list parsed from a contributors response, as returned by Contributor.get.
 */
package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;

import java.util.List;

public class Contributors extends JsonEntity {
    public List<Contributor> contributors;
}
