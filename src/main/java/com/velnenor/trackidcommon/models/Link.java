package com.velnenor.trackidcommon.models;

import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.util.ServerApiManager;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import java.io.Serializable;

/**
 * Null fields are left out when this is written as JSON.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Link extends JsonEntity implements Serializable {

    public String rel;
    public String href;
    public String label;
    public String type;
    public String image;
    public String copyright;

    /**
     * Creates a {@link Link} object pointing to the entry point
     * for a specific item on the server side and the item type.
     * @param itemId The id of the item.
     * @param tagType The type of the item.
     * @return The {@link Link} object.
     */
    @JsonIgnore
    public static Link getFullLink(String itemId, String tagType) {
        // Returns null when the server APIs or config are unavailable, when itemId or tagType is
        // empty, or when no entry point has type tagType. tagType is both the entry point looked
        // up and the type of the new link.
        Link l = null;
        ServerApis serverApis = ServerApiManager.getServerApis();
        ConfigManager config = ConfigManager.getInstance();
        if (serverApis != null && config != null
                && !TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(tagType)) {
            // The arguments after tagType alternate between a parameter name and its value.
            Uri apiUrl = serverApis
                    .getUri(tagType, ServerApis.SERVER_API_QUERY_PARAM_ID, itemId,
                            ServerApis.SERVER_API_QUERY_PARAM_LANGUAGE, config.getUserLanguage());
            if (apiUrl != null) {
                l = new Link();
                l.href = apiUrl.toString();
                // This rel matches the "full" rel that getFullLink in JsonEntityWithLinks searches
                // for.
                l.rel = ServerApis.REL_TYPE_FULL;
                l.type = tagType;
            }
        }
        return l;
    }

    /**
     * Creates a {@link Link} object pointing to the entry point
     * for a specific item on the server side and the item type.
     *
     * @param itemId  The id of the item.
     * @param tagType The type of the item.
     * @param workIdType The type of the item id.
     * @return The {@link Link} object.
     */
    @JsonIgnore
    public static Link getFullLinkWithType(String itemId, String tagType, String workIdType) {
        Link l = null;
        ServerApis serverApis = ServerApiManager.getServerApis();
        ConfigManager config = ConfigManager.getInstance();
        if (serverApis != null && config != null
                && !TextUtils.isEmpty(itemId) && !TextUtils.isEmpty(tagType)) {
            Uri apiUrl = serverApis
                    .getUri(tagType, ServerApis.SERVER_API_QUERY_PARAM_ID, itemId,
                            ServerApis.SERVER_API_QUERY_PARAM_LANGUAGE, config.getUserLanguage(),
                            ServerApis.SERVER_API_QUERY_PARAM_ID_TYPE, workIdType);
            if (apiUrl != null) {
                l = new Link();
                l.href = apiUrl.toString();
                l.rel = ServerApis.REL_TYPE_FULL;
                l.type = tagType;
            }
        }
        return l;
    }

    /**
     * Creates a new instance of the full link.
     *
     * @param url The link to the full.
     * @param type The type to set at the full link.
     * @return The new instance of the full link.
     */
    @JsonIgnore
    public static Link newFullLinkInstance(String url, String type) {
        Link l = null;
        // An empty url gives null. type may be null and is stored as it is.
        if (!TextUtils.isEmpty(url)) {
            l = new Link();
            l.href = url;
            l.rel = ServerApis.REL_TYPE_FULL;
            l.type = type;
        }
        return l;
    }

    /**
     * Creates a new instance of the image link.
     *
     * @param url The link to the image.
     * @return The new instance of the image link.
     */
    @JsonIgnore
    public static Link newImageLinkInstance(String url) {
        Link l = null;
        if (!TextUtils.isEmpty(url)) {
            l = new Link();
            l.href = url;
            l.rel = ServerApis.REL_TYPE_IMAGE;
            // Always tagged as JPEG, whatever the url points to.
            l.type = ServerApis.IMAGE_TYPE_JPEG;
        }
        return l;
    }
}
