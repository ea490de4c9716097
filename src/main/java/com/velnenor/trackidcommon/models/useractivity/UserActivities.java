package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.models.Paging;

import java.util.List;

/**
 * The user's activities merged with the local history, with the server's paging.
 */
public class UserActivities extends JsonEntity {
    public List<UserActivityData> data;
    public Paging paging;
}
