package com.velnenor.trackidcommon.models;

import java.util.List;

/**
 * One realm of the discovery document: its name, entry points and auth endpoints.
 */
public class ServerApi extends JsonEntity {
    public String name;
    public List<EntryPoints> entrypoints;
    public List<AuthEndPoints> authEndpoints;
}
