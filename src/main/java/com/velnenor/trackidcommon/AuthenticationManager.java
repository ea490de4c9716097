/*
 * Obtains access tokens for requests whose URL belongs to a realm in ServerApiManager's discovery
 * data, and caches them. getAccessData resolves the realm and picks an authentication method with
 * getAuthMethod. It then looks for a token first in an in-memory map and then in shared
 * preferences; both are keyed by realm name plus method. A missing or expired token triggers
 * authenticateAcr, which posts a form request to the realm's auth endpoint and writes the result
 * to preferences and the map. invalidateAuthToken clears both copies, and getInstance returns null
 * until createInstance has run.
 */
package com.velnenor.trackidcommon;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.facebook.Session;
import com.velnenor.trackidcommon.models.AuthData;
import com.velnenor.trackidcommon.models.MyAccessToken;
import com.velnenor.trackidcommon.models.ServerApi;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.AndroidServiceIteratorProvider;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.SENHelper;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.Util;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.core.util.MultivaluedMapImpl;
import com.sun.jersey.spi.service.ServiceFinder;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * This class is used to deal with authentication. If no valid token is available the API tries to
 * authenticate towards the auth server of the matching realm.
 *
 */
public class AuthenticationManager {

    /**
     * Chooses which grant authenticateAcr sends. AcrAuth uses client credentials with device
     * scope. FacebookAuth and SonyIdAuth send either the user's session token as an assertion or,
     * when one is stored, a refresh token.
     */
    public enum AuthenticationMethod {
        AcrAuth,
        FacebookAuth,
        SonyIdAuth
    }

    /**
     * Form field names and grant-type values that authenticateAcr places in the URL-encoded token
     * request body.
     */
    private static final String BODY_ASSERTION = "assertion";

    private static final String BODY_AUTH2_DEVICE = "device";

    private static final String BODY_AUTH2_GRANT_TYPE = "grant_type";

    private static final String BODY_AUTH2_REFRESH_TOKEN = "refresh_token";

    private static final String BODY_AUTH2_SCOPE = "scope";

    private static final String BODY_OAUTH2_GRANT_TYPE_CLIENT = "client_credentials";

    private static final String BODY_OAUTH2_GRANT_TYPE_FACEBOOK = "urn:com.sony.oauth"
            + ".grant-type:user:fb";

    private static final String BODY_OAUTH2_GRANT_TYPE_REFRESH = "refresh_token";

    private static final String BODY_OAUTH2_GRANT_TYPE_SEN = "urn:com.velnenor.oauth"
            + ".grant-type:user:sen";

    private static final boolean DEBUG_PACKETS = false;

    private static final String HEADER_AUTH2_BASIC = "Basic ";

    /**
     * Public header name under which the Basic client credentials are sent to the auth endpoint.
     */
    public static final String SETTING_AUTHENTICATION_HEADER_AUTH = "Authorization";

    /*
     * Used for ClientID
     */
    private static String AUTH2_CLIENT_ID = "YOUR_CLIENT_ID";

    /*
     * Used for ClientSecret
     */
    private static String AUTH2_CLIENT_KEY = "YOUR_CLIENT_SECRET";

    /**
     * Concatenated without a separator, so the tag reads "TrackId-CommonAuthenticationManager".
     */
    private static final String LOG_TAG = Config.APPLICATION_TAG
            + AuthenticationManager.class.getSimpleName();

    /**
     * Set once by createInstance and never cleared, so it lives for the whole process.
     */
    private static AuthenticationManager theManager = null;

    static{
        // Runs when the class is initialised, so the AndroidServiceIteratorProvider is installed
        // for Jersey's ServiceFinder before authenticateAcr creates any Client.
        ServiceFinder.setIteratorProvider(new AndroidServiceIteratorProvider());
    }

    /**
     * Create the singleton manager to store the details to authenticate and
     * keep track in the shared preferences to avoid unnessesary network calls
     * and improve performance.
     * @param context ApplicationContext the Android context.
     * @return The Singleton instance.
     */
    public static synchronized AuthenticationManager createInstance(Context context) {

        // Runs on every call, not only the first, so the user agent sent by authenticateAcr is
        // rebuilt from whichever context is passed.
        Util.createUserAgent(context);

        // Only the first call constructs the manager; the context passed in later calls is used
        // for the user agent only.
        if (theManager == null) {
            theManager = new AuthenticationManager(context);
        }

        return theManager;
    }

    /**
     * Not synchronized and returns null if createInstance has not been called yet.
     */
    public static AuthenticationManager getInstance() {
        return theManager;
    }

    private final Context mContext;

    private final Map<String, AuthData> mAuthDataCache;

    private AuthenticationManager(Context context) {
        // The application context is kept so the singleton does not hold on to the caller's
        // activity for the life of the process.
        mContext = context.getApplicationContext();
        // A concurrent map lets several threads look up and refresh tokens at once; it rejects
        // null values, which putAuthDataInCache guards against.
        mAuthDataCache = new ConcurrentHashMap<String, AuthData>();
    }

    /**
     * Used to get the details to send the access token.
     *
     * @return The token. Will return null if no matching realm or authentication
     * method is found, or if authentication failed.
     */
    public AuthData getAccessData(String urlString) {

        AuthData retValue = null;

        // Without discovery data the method falls through and returns null.
        ServerApis apis = ServerApiManager.getServerApis();

        if (apis != null) {

            ServerApi realm = apis.getRealmForUrl(urlString);

            // A realm also needs auth endpoints and a name, because the name forms the cache and
            // preferences key.
            if (realm == null || ListUtils.isEmpty(realm.authEndpoints)
                    || TextUtils.isEmpty(realm.name)) {
                Log.w(LOG_TAG, "No matching realm found - authentication not possible.\n Url is:\n "
                        + urlString);
                Log.w(LOG_TAG, "This is most likely due to an incorrect discovery!");
            } else {

                AuthenticationMethod authMethod = getAuthMethod(apis, urlString);

                if (authMethod != null) {

                    // The lookup order is memory, then preferences. A stored entry with an empty
                    // token, such as one written by invalidateAuthToken, counts as absent.
                    AuthData authData = getAuthDataFromCache(realm.name, authMethod);
                    if (authData == null) {
                        Log.d(LOG_TAG, "No auth token found in cache.");
                        authData = getStoredAuthData(realm.name, authMethod);
                        if (authData != null && !TextUtils.isEmpty(authData.token)) {
                            Log.d(LOG_TAG, "Auth token found in shared prefs.");
                            // Promotes the stored entry to the map so later calls skip the
                            // preferences read and JSON parse.
                            putAuthDataInCache(realm.name, authMethod, authData);
                        } else {
                            Log.d(LOG_TAG, "No auth token found in shared prefs.");
                            authData = null;
                        }
                    } else {
                        Log.d(LOG_TAG, "Obtaining auth token from cache.");
                    }

                    // Callers receive a new object holding only type, token and user_id, so the
                    // cached entry and its refresh token are not handed out.
                    retValue = new AuthData();

                    Log.d(LOG_TAG, "Checking if token has expired.");

                    // The token is reused only while the current time is before
                    // tokenExpireTimeInMs. An entry from preferences is returned even if expired,
                    // so its refresh token can still be used below.
                    if (authData != null && !TextUtils.isEmpty(authData.token)
                            && System.currentTimeMillis() < authData.tokenExpireTimeInMs) {
                        Log.d(LOG_TAG, "Token is valid.");
                        retValue.type = authData.type;
                        retValue.token = authData.token;
                        retValue.user_id = authData.user_id;
                    } else {
                        Log.d(LOG_TAG, "No valid token found - now trying to authenticate with auth server.");

                        // Receives the expired or missing entry so authenticateAcr can send its
                        // refresh token instead of a fresh assertion.
                        boolean success = authenticateAcr(urlString, authData);

                        if (success) {
                            // authenticateAcr reports success as a boolean only, and the new token
                            // has to be read back from the map it wrote.
                            authData = getAuthDataFromCache(realm.name, authMethod);
                        }

                        // authenticateAcr can return true while caching an AuthData with no token
                        // (empty access_token). That case ends here with a null result.
                        if (success && authData != null && authData.token != null && !authData.token.isEmpty()) {
                            Log.d(LOG_TAG, "Authentication succeeded and a token was returned.");
                            retValue.token = authData.token;
                            retValue.type = authData.type;
                            retValue.user_id = authData.user_id;
                        } else {
                            Log.w(LOG_TAG, "Authentication failed and no valid token was returned.");
                            retValue = null;
                        }
                    }
                } else {

                    Log.w(LOG_TAG, "No authentication method found - authentication not possible."
                            + "\n Url is:\n "
                            + urlString);
                }
            }
        }

        return retValue;
    }

    /**
     * Authenticate towards the auth server of the realm matching the url and
     * store the returned token in the shared preferences and the cache.
     *
     * @param urlString The url.
     * @param oldData The previous auth data, whose refresh token is used if present.
     * @return true on success. Or false in all other cases.
     */
    public boolean authenticateAcr(String urlString, AuthData oldData) {

        boolean retValue = false;
        Log.d(LOG_TAG, "Authentication request started.");

        ServerApis apis = ServerApiManager.getServerApis();

        if (apis != null) {

            AuthenticationMethod authMethod = getAuthMethod(apis, urlString);

            if (authMethod != null) {

                String authenticationUrl = apis.getAuthEndpoint(urlString);
                ClientConfig clientConfig = new DefaultClientConfig();
                clientConfig.getFeatures().put(
                        "com.sun.jersey.api.json.POJOMappingFeature", Boolean.TRUE);
                Client sClient = Client.create(clientConfig);

                WebResource providerResource = sClient.resource(authenticationUrl);

                String headerBasicAuth = null;
                // Client id and secret are joined with a colon, then Base64-encoded for the Basic
                // Authorization header.
                String clientIdSecet = AUTH2_CLIENT_ID + ":" + AUTH2_CLIENT_KEY;
                try {
                    // getBytes with a charset name throws a checked exception, which the Exception
                    // handler below turns into a false result.
                    byte[] data = clientIdSecet.getBytes("UTF-8");

                    String base64 = Base64.encodeToString(data, Base64.NO_WRAP);
                    headerBasicAuth = HEADER_AUTH2_BASIC + base64;
                    // Base64.NO_WRAP leaves out all line breaks; trim keeps the header value free
                    // of surrounding whitespace.
                    headerBasicAuth = headerBasicAuth.trim();

                    WebResource.Builder builder = providerResource.getRequestBuilder();
                    builder = providerResource
                            .header(SETTING_AUTHENTICATION_HEADER_AUTH, headerBasicAuth);
                    builder = builder.header("User-Agent", Util.getUserAgent());
                    builder = builder.type(MediaType.APPLICATION_FORM_URLENCODED_TYPE).accept(
                            MediaType.APPLICATION_JSON);

                    MultivaluedMap<String, String> map = new MultivaluedMapImpl();

                    // No default branch: a method outside the three cases would post an empty
                    // form.
                    switch (authMethod) {
                        case AcrAuth:
                            map.add(BODY_AUTH2_GRANT_TYPE, BODY_OAUTH2_GRANT_TYPE_CLIENT);
                            map.add(BODY_AUTH2_SCOPE, BODY_AUTH2_DEVICE);
                            break;

                        case FacebookAuth:

                            // Do not use refresh token on first run
                            if (oldData == null || TextUtils.isEmpty(oldData.refreshToken)) {
                                map.add(BODY_AUTH2_GRANT_TYPE, BODY_OAUTH2_GRANT_TYPE_FACEBOOK);
                                Session fbSession = Session.getActiveSession();
                                if (fbSession != null) {
                                    map.add(BODY_ASSERTION, fbSession.getAccessToken());
                                }
                            } else {
                                map.add(BODY_AUTH2_GRANT_TYPE, BODY_OAUTH2_GRANT_TYPE_REFRESH);
                                map.add(BODY_AUTH2_SCOPE, BODY_AUTH2_DEVICE);
                                map.add(BODY_AUTH2_REFRESH_TOKEN, oldData.refreshToken);
                            }

                            break;

                        case SonyIdAuth:

                            // Do not use refresh token on first run
                            if (oldData == null || TextUtils.isEmpty(oldData.refreshToken)) {
                                map.add(BODY_AUTH2_GRANT_TYPE, BODY_OAUTH2_GRANT_TYPE_SEN);
                                SENHelper senSession = SENHelper.getInstance();
                                if (senSession != null) {
                                    map.add(BODY_ASSERTION, senSession.getAccessToken());
                                }
                            } else {
                                map.add(BODY_AUTH2_GRANT_TYPE, BODY_OAUTH2_GRANT_TYPE_REFRESH);
                                map.add(BODY_AUTH2_SCOPE, BODY_AUTH2_DEVICE);
                                map.add(BODY_AUTH2_REFRESH_TOKEN, oldData.refreshToken);
                            }

                            break;

                    }

                    Log.d(LOG_TAG, "Sending request.");

                    MyAccessToken serverResponse = null;
                    try {
                        // A non-success HTTP status surfaces as UniformInterfaceException; it and
                        // other runtime errors are logged and leave serverResponse null, giving a
                        // false result.
                        serverResponse = builder.post(MyAccessToken.class, map);
                    } catch (UniformInterfaceException e) {
                        Log.d(LOG_TAG, e.getMessage());
                    } catch (RuntimeException e) {
                        Log.d(LOG_TAG, e.getMessage());
                    }

                    Log.d(LOG_TAG, "Response received.");

                    if (serverResponse != null && serverResponse.access_token != null) {

                        // The realm is resolved again because only its name is needed for the
                        // storage key.
                        ServerApi realm = apis.getRealmForUrl(urlString);

                        AuthData auth = new AuthData();

                        if (realm == null) {
                            Log.e(LOG_TAG,
                                    "No matching realm found for url: " + urlString);
                        } else {
                            // An empty token is not persisted, but the empty AuthData is still
                            // cached and true is returned; getAccessData then rejects it by its
                            // empty token.
                            if (serverResponse.access_token.isEmpty()) {
                                Log.e(LOG_TAG, "No token received");
                            } else {
                                // Authentication succeeded and an accesstoken was returned.

                                Log.d(LOG_TAG,
                                        "Accesstoken returned. Storing token in shared prefs.");

                                // Calculate approximate token expire time
                                long expiretime = System.currentTimeMillis()
                                        + (Long.parseLong(serverResponse.expires_in) * 1000);

                                Log.d(LOG_TAG,
                                        "Token expires at: " + new Date(expiretime).toString());

                                auth.token = serverResponse.access_token;
                                auth.user_id = serverResponse.user_id;
                                auth.tokenExpireTimeInMs = expiretime;
                                // Marks the token to be sent in a request header, the only type
                                // this method produces.
                                auth.type = AuthData.AuthType.ADD_AUTH_TO_HEADER;
                                auth.refreshToken = serverResponse.refresh_token;

                                // Preferences are written before the map, so the token survives a
                                // process restart even if this call is the last one made.
                                storeAuthData(realm.name, authMethod, auth);
                            }

                            Log.d(LOG_TAG, "Storing token in cache.");

                            putAuthDataInCache(realm.name, authMethod, auth);

                            retValue = true;
                        }
                    }
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Authentication failed!");
                }
            } else {
                Log.w(LOG_TAG, "No authentication method found - authentication not possible."
                        + "\n Url is:\n "
                        + urlString);
            }
        }

        return retValue;
    }

    /**
     * Drops the cached entry and overwrites the stored one with a new AuthData, so the next
     * getAccessData call cannot reuse the earlier token or refresh token. If no method applies,
     * the null key makes both steps log or do nothing.
     */
    public void invalidateAuthToken(String urlString) {
        ServerApis apis = ServerApiManager.getServerApis();

        if (apis != null) {
            ServerApi realm = apis.getRealmForUrl(urlString);

            if (realm != null && !TextUtils.isEmpty(realm.name)) {

                AuthenticationMethod authMethod = getAuthMethod(apis, urlString);

                removeAuthDataFromCache(realm.name, authMethod);
                storeAuthData(realm.name, authMethod, new AuthData());
            }
        }
    }

    /**
     * Returns AcrAuth for device-scoped URLs. For user-scoped URLs it returns the first logged-in
     * identity: live sessions before stored flags, Facebook before SEN. If no user is logged in,
     * it falls back to AcrAuth only when the URL also allows device scope, and otherwise returns
     * null.
     */
    private AuthenticationMethod getAuthMethod(ServerApis apis, String urlString) {

        AuthenticationMethod authMethod = null;

        if (apis != null) {

            ServerApis.AccessScope scope = ServerApis.AccessScope.Device;
            List<String> scopes = apis.getAccessScopeForUrl(urlString);
            // User scope applies only when the URL's scope list contains "user"; a null or empty
            // list means device scope.
            if (!ListUtils.isEmpty(scopes) && scopes.contains("user")) {
                scope = ServerApis.AccessScope.User;
            }
            switch (scope) {
                case User:

                    // If user scope also check that user is logged in. If not use device scope
                    // if there are any and fallback to standard ACR auth.

                    // First check the active sessions, Facebook before SEN.
                    Session fbSession = Session.getActiveSession();
                    if (fbSession != null && fbSession.getState().isOpened()) {
                        authMethod = AuthenticationMethod.FacebookAuth;
                    } else {
                        SENHelper senSession = SENHelper.getInstance();
                        if (senSession != null && senSession.isLoggedIn(mContext)) {
                            authMethod = AuthenticationMethod.SonyIdAuth;
                        }
                    }

                    // If no active session, check the stored login states.
                    if (authMethod == null) {

                        if (Settings.isFacebookConnected(mContext)) {
                            authMethod = AuthenticationMethod.FacebookAuth;
                        } else {
                            ConfigManager configManager = ConfigManager.getInstance();
                            if (configManager != null && configManager.isLoggedInSEN()) {
                                authMethod = AuthenticationMethod.SonyIdAuth;
                            }
                        }
                    }

                    // If user not logged in but we also have a device endpoint
                    // fall back to device authentication.

                    if (authMethod == null && scopes.contains("device")) {
                        scope = ServerApis.AccessScope.Device;
                        authMethod = AuthenticationMethod.AcrAuth;
                    }

                    break;

                default:
                case Device:
                    authMethod = AuthenticationMethod.AcrAuth;
                    break;
            }
        }

        return authMethod;
    }

    /**
     * Joins realm and method, for example realm "music" with FacebookAuth gives
     * "music_FacebookAuth". Returns null when the realm name is empty or the method is null, which
     * the callers treat as invalid.
     */
    private String getAuthDataKey(String realmName, AuthenticationMethod authMethod) {

        String keyString = null;

        if (!TextUtils.isEmpty(realmName) && authMethod != null) {
            StringBuilder key = new StringBuilder();
            key.append(realmName).append("_").append(authMethod.name());
            keyString = key.toString();
        }

        return keyString;
    }

    /**
     * Null data or a null key is only logged, since the concurrent map would reject a null value.
     */
    private void putAuthDataInCache(String realmName, AuthenticationMethod authMethod, AuthData authData) {

        String key = getAuthDataKey(realmName, authMethod);

        if (TextUtils.isEmpty(key) || authData == null) {
            Log.w(LOG_TAG, "Invalid data (key or authData) - Unable to store in the cache.");
        } else {
            mAuthDataCache.put(key, authData);
        }
    }

    /**
     * Returns null for an invalid key as well as for a missing entry.
     */
    private AuthData getAuthDataFromCache(String realmName, AuthenticationMethod authMethod) {

        AuthData authData = null;

        String key = getAuthDataKey(realmName, authMethod);

        if (!TextUtils.isEmpty(key)) {
            authData = mAuthDataCache.get(key);
        }

        return authData;
    }

    /**
     * Returns the removed entry, or null if there was none or the key was invalid.
     */
    private AuthData removeAuthDataFromCache(String realmName, AuthenticationMethod authMethod) {

        AuthData authData = null;

        String key = getAuthDataKey(realmName, authMethod);

        if (!TextUtils.isEmpty(key)) {
            authData = mAuthDataCache.remove(key);
        }

        return authData;
    }

    /**
     * Serialises the AuthData to JSON with Jackson and stores it under "client-auth2-token-" plus
     * the key, for example "client-auth2-token-music_FacebookAuth". A serialisation error is
     * printed, and nothing is written.
     */
    private void storeAuthData(String realmName, AuthenticationMethod authMethod, AuthData authData) {

        String identifier = getAuthDataKey(realmName, authMethod);

        if (TextUtils.isEmpty(identifier) || authData == null) {
            Log.w(LOG_TAG, "Invalid data (key or authData) - Unable to store.");
        } else {
            try {
                ObjectMapper mapper = new ObjectMapper();
                String dataString = mapper.writeValueAsString(authData);
                Settings.setSharedPrefsString(mContext, "client-auth2-token-" + identifier, dataString);
            } catch (JsonGenerationException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the JSON written by storeAuthData back into an AuthData. A missing entry, empty string
     * or parse failure yields null.
     */
    private AuthData getStoredAuthData(String realmName, AuthenticationMethod authMethod) {

        AuthData retValue = null;

        String identifier = getAuthDataKey(realmName, authMethod);

        if (!TextUtils.isEmpty(identifier)) {


            String dataString = Settings.getSharedPrefsString(mContext,
                    "client-auth2-token-" + identifier);
            if (!TextUtils.isEmpty(dataString)) {
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    retValue = mapper.readValue(dataString, AuthData.class);
                } catch (JsonGenerationException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return retValue;
    }
}
