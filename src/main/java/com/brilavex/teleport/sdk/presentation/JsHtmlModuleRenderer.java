/*
 * HTML renderer identical to its parent except that JavaScript is enabled.
 */
package com.brilavex.teleport.sdk.presentation;

public class JsHtmlModuleRenderer extends HtmlModuleRenderer {
	
	public JsHtmlModuleRenderer() {
		super();
		useJavaScript = true;
	}
}
