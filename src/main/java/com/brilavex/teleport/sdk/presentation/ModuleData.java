/*
 * Read access to a module's parsed title, asset reference and HTML body; the JSONMAP constants
 * hold related field names.
 */
package com.brilavex.teleport.sdk.presentation;

public interface ModuleData {

	/** Json Module Data Mapping Tokens **/
	public static final String JSONMAP_TITLE = "title";
	public static final String JSONMAP_ASSET = "asset";
	public static final String JSONMAP_HTML = "html";

	public String getTitle();

	public String getAsset();

	public String getHtmlBody();
}
