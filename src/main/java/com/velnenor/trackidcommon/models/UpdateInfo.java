/*
 * JSON model of an update check, whose action field holds one of the three action constants below.
 */
package com.velnenor.trackidcommon.models;

public class UpdateInfo extends JsonEntityWithLinks {

    public static final String ACTION_UPDATE_PROMOTE = "promoteUpdate";
    public static final String ACTION_UPDATE_FORCE = "forceUpdate";
    public static final String ACTION_NONE = "none";

    public String action;
    public String usage;
}
