/*
 * Holds a URL-encoded HTML module body and, on construction, extracts its sub type from the class
 * name that ends in the first "-module". Asset and title are always null, and a separate YouTube
 * body can be attached later without changing the main body.
 */
package com.brilavex.teleport.sdk.presentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HtmlModuleData implements ModuleData {

    private static final String DATA_MODULE_TYPE_SUFFIX = "-module";
    /**
     * Filled once by setup() with the URL-encoded form of class=", that is class%3D%22.
     */
    private static String DATA_MODULE_TYPE_ATTR = null; // lazy init

    private String body;
    private String subType;
    private String youTubeBody;

    public HtmlModuleData(String data) {
        setup();
        body = data;

        // the sub type sits between the encoded class attribute and the "-module" suffix
        int index = data.indexOf(DATA_MODULE_TYPE_SUFFIX);
        if (index != -1) {
            // Searches backward from the suffix for the nearest encoded class attribute. For
            // example, "...class%3D%22poll-module%22..." gives subType "poll", and
            // "class%3D%22a+poll-module" gives "a+poll". If either marker is missing, subType
            // stays null.
            int typeStart = data.lastIndexOf(DATA_MODULE_TYPE_ATTR, index);
            if (typeStart != -1) {
                subType = data.substring(typeStart + DATA_MODULE_TYPE_ATTR.length(), index);
            }
        }
    }

    @Override
    public String getAsset() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getHtmlBody() {
        return body;
    }

    public String getSubType() {
        return subType;
    }

    public void setYouTubeBody(String body) {
        youTubeBody = body;
    }

    public String getYouTubeBody() {
        return youTubeBody;
    }

    private static void setup() {
        if (DATA_MODULE_TYPE_ATTR == null) {
            try {
                DATA_MODULE_TYPE_ATTR = URLEncoder.encode("class=\"", "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // should not reach here. UTF-8 is always supported.
                e.printStackTrace();
            }
        }
    }

}
