package com.velnenor.trackidcommon.models;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Class representing a package of {@code MigrationItem}s.
 */
//Suppress warning as these variables are handled by the Jackson parser
@SuppressWarnings("unused")
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class MigrationData extends JsonEntity {

    public List<MigrationItem> events;
    public final String type;

    @JsonIgnore
    public MigrationData() {
        // type is final and set here, so every serialized package carries this activity type.
        type = "com.sony.acr.activity-v1";
    }
}
