/*
 * Holds the realms list deserialized from JSON and resolves URLs against it. getUri finds an API
 * entry point by exact type and expands its href through Util.templateUri with the caller's
 * values; Link.getFullLink passes these as name, value pairs such as id and lang. getAuthEndpoint,
 * getRealmForUrl and getAccessScopeForUrl instead match a request URL to a realm whose name occurs
 * in it, ignoring case, and then read that realm's auth endpoints or entry-point scopes. The
 * constants name the media types, query parameters and path segments that callers hand to these
 * lookups.
 */
package com.velnenor.trackidcommon.models;

import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.util.Util;

import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnore;

public class ServerApis extends JsonEntity {

    /**
     * Plain string forms of scope names; nothing in this class maps them to the AccessScope enum.
     */
    public static final String ACCESS_SCOPE_DEVICE = "device";
    public static final String ACCESS_SCOPE_USER = "user";

    @JsonIgnore
    public static final String PUBLIC_ID_TYPE = "publicid";
    @JsonIgnore
    public static final String REL_TYPE_FULL = "full";
    @JsonIgnore
    public static final String REL_TYPE_IMAGE = "image";
    @JsonIgnore
    public static final String REL_TYPE_ARTIST = "artist";
    @JsonIgnore
    public static final String REL_TYPE_SHOP_WEB = "shop.web";

    /**
     * The rel that an entry point's link must carry for getUri to use its href.
     */
    @JsonIgnore
    private static final String SERVER_API_REL_TYPE_API = "api-entrypoint";

    /**
     * Each SERVER_API_TYPE_* value is compared with equals against an entry point's type in
     * getUri, so the full string must match exactly, suffix included.
     */
    @JsonIgnore
    public static final String SERVER_API_TYPE_ACTIVITY =
            "application/com.sony.acr.activity-v1+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_COUNTRIES =
            "application/com.velnenor.acr.countries+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_COUNTRY =
            "application/com.velnenor.acr.countries.country+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_TVPROGRAMS =
            "application/com.sony.acr.tvprogram+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_CHANNEL =
            "application/com.sony.acr.channel+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_GRID = "application/com.sony.acr.grid.country+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_UPDATE = "application/com.sony.acr.update+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_AUTH = "application/com.sony.acr.auth+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_USER = "application/com.sony.acr.user.profile+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_USER_PROFILE =
            "application/com.sony.acr.user.profile+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_CARD_LIST =
            "application/com.sony.acr.cardslist+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_TRACK_TRENDINGS =
            "application/com.velnenor.acr.music.tracks.trending+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_LIVE_TRACKS =
            "application/com.velnenor.acr.music.tracks.live+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_TRACK =
            "application/com.velnenor.acr.music.track+json";
    @JsonIgnore
    public static final String SERVER_API_TYPE_WORKS =
            "application/com.sony.acr.work+json";

    /**
     * Parameter names placed among the values given to getUri; Link.getFullLinkWithType pairs id,
     * lang and idType with their values in that order.
     */
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_ID = "id";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_ID_TYPE = "idType";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_LANGUAGE = "lang";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_LIMIT = "limit";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_CID = "cid";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_UID = "uid";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_CHANNELS = "channels";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_COUNTRY_CODE = "cc";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_POSTALCODE = "postalcode";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_PROGRAM_SEARCH_START = "start";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_PROGRAM_SEARCH_HOURS = "hours";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_PROVIDER_ID = "providerid";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_IMAGE_SIZE = "image";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_FILTER = "filter";

    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_MANUFACTURER = "manufacturer";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_MODEL = "model";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_OFFSET = "offset";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_PLATFORM_VERSION = "platformVersion";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_UTC_OFFSET = "utcOffset";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_MCC = "mcc";
    @JsonIgnore
    public static final String SERVER_API_QUERY_PARAM_MNC = "mnc";
    @JsonIgnore
    public static final String SERVER_API_PATH_SEGMENT_CC = "cc";
    @JsonIgnore
    public static final String SERVER_API_PATH_SEGMENT_PLATFORM = "platform";
    @JsonIgnore
    public static final String SERVER_API_PATH_SEGMENT_APPLICATION_ID = "applicationId";
    @JsonIgnore
    public static final String SERVER_API_PATH_SEGMENT_APPLICATION_VERSION = "applicationVersion";
    /**
     * Media type that Link.newImageLinkInstance sets on the image links it builds.
     */
    @JsonIgnore
    public static final String IMAGE_TYPE_JPEG = "image/jpeg";

    /**
     * {@link List} of available {@link ServerApi}s.
     */
    public List<ServerApi> realms;

    /**
     * Get {@link Uri} by type and parameters.
     *
     * @param type   The {@link Uri} type.
     * @param values The parameters that constructs the {@link Uri}.
     * @return The {@link Uri} for given type and parameters
     * or {@code null} if none exists.
     */
    public Uri getUri(String type, String... values) {

        // Search order is realm order, then entry-point order; the first entry point with an equal
        // type and an api-entrypoint link that has an href wins. An entry point of the right type
        // without such a link is passed over and the search goes on, so a later realm may still
        // supply the URI.
        if (realms != null && type != null) {
            for (ServerApi api : realms) {
                if (api.entrypoints != null) {
                    for (EntryPoints e : api.entrypoints) {
                        if (e != null && e.type != null && e.type.equals(type)) {
                            Link l = e.getLinkWithRel(SERVER_API_REL_TYPE_API);
                            if (l != null && l.href != null) {
                                // values pass through unchanged, and filling the template from
                                // them is left to Util.templateUri.
                                return Util.templateUri(l.href, values);
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Walks every auth endpoint and overwrites authUrl with the href of each endpoint's first link
     * whenever that link is non-null, so the last such endpoint decides, and its href may itself
     * be null; a null realm or endpoint list gives null.
     */
    private static String getAuthUrl(final ServerApi api) {
        String authUrl = null;
        if (api != null && api.authEndpoints != null) {
            for (AuthEndPoints endpoint : api.authEndpoints) {
                List<Link> links = endpoint.getLinks();

                if (links != null) {
                    Link link = links.get(0);

                    if (link != null) {
                        authUrl = link.href;
                    }
                }
            }
        }

        return authUrl;
    }

    /**
     * Returns the authentication end point with matching realm info.
     *
     * @param linkToFindAuthUrlFor the source link to get authEndpoint for.
     * @return the authEndpoint
     */
    public String getAuthEndpoint(final String linkToFindAuthUrlFor) {
        // The first realm whose name occurs in the URL decides: its auth URL is returned even when
        // null, and later realms are not tried.
        if (realms != null && !TextUtils.isEmpty(linkToFindAuthUrlFor)) {
            for (ServerApi api : realms) {
                // Both the URL and the realm name are lowercased here.
                // getRealmForUrl lowercases both sides. A realm with no name is skipped.
                if (api != null && api.name != null && linkToFindAuthUrlFor.toLowerCase(
                        Locale.ENGLISH).contains(api.name.toLowerCase(Locale.ENGLISH))) {
                    return getAuthUrl(api);
                }
            }
        }
        return null;
    }

    /**
     * gets the realm info for the provided url.
     *
     * @param url the url to search
     * @return the realm data for the provided url
     */
    public ServerApi getRealmForUrl(final String url) {
        // Returns the first realm, in list order, whose non-empty name occurs in the URL ignoring
        // case. If one name contains another, list order decides: with names "music" then
        // "music-eu", a URL holding "Music-EU" matches "music".
        if (realms != null && !TextUtils.isEmpty(url)) {
            for (ServerApi api : realms) {
                if (api != null && api.name != null && !TextUtils.isEmpty(api.name)
                        && url.toLowerCase(Locale.ENGLISH)
                        .contains(api.name.toLowerCase(Locale.ENGLISH))) {
                    return api;
                }
            }
        }
        return null;
    }

    /**
     * Returns the scopes of the entry point, in a matching realm, whose expanded link href occurs
     * in the URL. Unlike the realm lookups, scanning does not stop at a match, so the last
     * matching entry point across all realms wins, and null means nothing matched.
     */
    public List<String> getAccessScopeForUrl(final String url) {
        List<String> scopes = null;
        if (realms != null && !TextUtils.isEmpty(url)) {
            for (ServerApi api : realms) {
                if (api != null && !TextUtils.isEmpty(api.name)
                        && url.toLowerCase(Locale.ENGLISH)
                        .contains(api.name.toLowerCase(Locale.ENGLISH))) {
                    if (api.entrypoints != null) {
                        for (EntryPoints entry : api.entrypoints) {
                            if (entry != null && entry.getLinks() != null) {
                                List<Link> links = entry.getLinks();
                                for (Link link : links) {
                                    Uri u = null;
                                    if (link != null && !TextUtils.isEmpty(link.href)) {
                                        // Expanded with no values, and the result is then tested
                                        // as a case-sensitive substring of url, unlike the realm
                                        // name test above.
                                        u = Util.templateUri(link.href);
                                    }
                                    if (u != null && url.contains(u.toString())) {
                                        // One matching link sets scopes for its whole entry; a
                                        // link in the same entry or a later one may overwrite it.
                                        scopes = entry.scopes;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return scopes;
    }

    /**
     * Enum form of the two scope kinds; no method in this class reads it.
     */
    public enum AccessScope {
        Device,
        User
    }
}
