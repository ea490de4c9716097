package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.velnenor.trackidcommon.models.AuthData;

/**
 * Stand-in for the OAuth2 hook the app's Volley build carried and the served Volley lacks: gives
 * the auth data for a request URL and drops it after a refused request. VolleyHelper implements it.
 */
public interface Oauth2Authenticator {

    AuthData getAuthData(String url) throws AuthFailureError;

    void invalidateAuthToken(String url);
}
