package com.velnenor.trackidcommon.models;

/**
 * The token endpoint's answer. expires_in holds seconds as a string.
 */
public class MyAccessToken extends JsonEntity {
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String user_id;
}
