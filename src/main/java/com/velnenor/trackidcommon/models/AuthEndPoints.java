package com.velnenor.trackidcommon.models;

/**
 * An auth endpoint of a realm; the href of its first link is the token endpoint.
 */
public class AuthEndPoints extends JsonEntityWithLinks {
}
