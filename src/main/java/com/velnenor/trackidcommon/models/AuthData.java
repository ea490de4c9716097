/*
 * Plain holder for an access token, its refresh token, expiry in milliseconds, user id and
 * placement choice.
 */
package com.velnenor.trackidcommon.models;

public class AuthData {
    public String refreshToken;
    public String token;
    public AuthType type;
    public long tokenExpireTimeInMs;
    public String user_id;

    public static enum AuthType {
        ADD_AUTH_TO_HEADER,
        ADD_AUTH_TO_URL
    }
}
