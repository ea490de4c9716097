/*
 * Accepts a module body as HTML only when it contains the doctype marker, either URL-encoded with
 * "+" or decoded with a space; any other body yields null.
 */
package com.brilavex.teleport.sdk.presentation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HtmlModuleDataParser implements ModuleDataParser {

    private static String DOCTYPE = "DOCTYPE+html";

    @Override
    public String getPrefDataName() {
        return "data";
    }

    @Override
    public ModuleData parse(int moduleId, String body) {
        try {
            if ((body.contains(DOCTYPE)) || body.contains(URLDecoder.decode(DOCTYPE, "UTF-8"))) {
                return new HtmlModuleData(body);
            }
        } catch (UnsupportedEncodingException e) {
            // do nothing
        }
        return null;
    }
}
