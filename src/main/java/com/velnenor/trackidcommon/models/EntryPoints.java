package com.velnenor.trackidcommon.models;

import java.util.List;

/**
 * An entry point of a realm: its media type, the access scopes it takes and its links.
 */
public class EntryPoints extends JsonEntityWithLinks {
    public String type;
    public List<String> scopes;
}
