/*
 * Renders a module's HTML body into the web view of a recycled queue row and hides the row's
 * title, body and image views. The body is URL-decoded through the decodeData hook and compared
 * with the body stored in the web view's tag, so identical content is not reloaded. When the HTML
 * embeds a YouTube iframe, the iframe is replaced by a thumbnail with a centred play icon, and a
 * tappable overlay opens the video. The module tag set here is what onAddRunnable later reads to
 * schedule display.
 */
package com.brilavex.teleport.sdk.presentation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brilavex.macaron.R;

import java.net.URLDecoder;
import java.util.List;

@SuppressLint("NewApi")
public class HtmlModuleRenderer extends BaseModuleRenderer {

	private static final String TAG = "HtmlModuleRenderer";
	
	/**
	 * Default: false. 
	 * Subclasses may switch this on, not the other way around.
	 * @see JsHtmlModuleRenderer
	 */
	protected boolean useJavaScript = false;
	
	
	public HtmlModuleRenderer() {
		super();
	}

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public View getView(Module module, final View convertView, ViewGroup parent) {
		
		final Setup viewSetup = new Setup(module, convertView, parent, R.layout.queue_html, this);

		if (viewSetup.viewHolder.title != null) {
			viewSetup.viewHolder.title.setVisibility(View.GONE);
		}

		if (viewSetup.viewHolder.body != null) {
			viewSetup.viewHolder.body.setVisibility(View.GONE);
		}

		if (viewSetup.viewHolder.imgAsset != null) {
			viewSetup.viewHolder.imgAsset.setVisibility(View.GONE);
		}

		if (viewSetup.viewHolder.web != null) {
			String data = viewSetup.data.getHtmlBody();
			if (TextUtils.isEmpty(data)) {
				viewSetup.viewHolder.web.setVisibility(View.GONE);
				// The overlay is hidden along with the web view, so a recycled row that held a
				// video shows no stale play target.
				viewSetup.viewHolder.overlay.setVisibility(View.GONE);
			} else {
				boolean isFlash = false;
				
				data = decodeData(data);
				
				String oldData = (String) viewSetup.viewHolder.web.getTag(R.id.key_body);
				final String youTubeBody = ((HtmlModuleData)viewSetup.data).getYouTubeBody();
				
				// Content counts as unchanged when the tag equals the decoded body or the stored
				// YouTube rewrite, because after a rewrite the tag holds the rewritten HTML, which
				// never equals the freshly decoded body.
				boolean differentContent = oldData == null || !( (oldData.equals(data) || (youTubeBody != null && youTubeBody.equals(oldData) )) );
				
				if (differentContent) {
					
					// keep the web view hidden until the new content is ready
					viewSetup.viewHolder.web.setVisibility(View.INVISIBLE); 
					
					WebSettings s = viewSetup.viewHolder.web.getSettings();
					
					s.setLoadsImagesAutomatically(true);
					s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
					s.setJavaScriptEnabled(useJavaScript);
					s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	
					// This is the first "embed" anywhere in the HTML, not only inside the YouTube
					// URL.
					int idxEmbed = data.indexOf("embed");
					
					// do youTube replacement from embed to asset
					if (data.indexOf("youtube.com") != -1 && idxEmbed != -1) {
						
						// The id ends at the query string, or at the closing quote if there is
						// none. For example, ".../embed/abc123?rel=0" ends at "?" and yields
						// "abc123".
						int idxEndEmbed = data.indexOf("?",idxEmbed);
						
						if (idxEndEmbed == -1) {
							idxEndEmbed = data.indexOf("\"",idxEmbed);	
						}
						
						if (idxEndEmbed != -1) {
							
							// The id starts just after the first slash that follows "embed".
							int idxStartEmbed = data.indexOf("/", idxEmbed) + 1;
							
							final String videoID = data.substring(idxStartEmbed, idxEndEmbed);
							
							
			    			final Drawable drawable = parent.getContext().getResources().getDrawable(R.drawable.tubeplayicon);
			    			
			    			data = getYouTubeSource(data, videoID, idxEmbed, drawable);
			    			
			    			((HtmlModuleData)viewSetup.data).setYouTubeBody(data);
			    			// This marks the row as holding a replaced video, which makes the
			    			// overlay visible at the end of this block.
			    			isFlash = true;
			    			viewSetup.viewHolder.web.getSettings().setJavaScriptEnabled(true);
			    			
			    			viewSetup.viewHolder.overlay.setTag(videoID);
			    			viewSetup.viewHolder.overlay.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v ) {
									Context c = v.getContext();
									
									Intent i = new Intent(Intent.ACTION_VIEW,
							                Uri.parse("vnd.youtube:" + videoID));
							       
							             // An empty result means no installed activity handles the
							             // vnd.youtube scheme.
							             List<ResolveInfo> list = c.getPackageManager().queryIntentActivities(i, 0);  
							            
							             // fall back to the browser when no YouTube app is installed
							             if(list == null || list.size() == 0)
							            	i = new Intent(Intent.ACTION_VIEW,
						                		  Uri.parse("http://www.youtube.com/watch?v=" + videoID));
							       
							             c.startActivity(i);	
								}});
						}
					}
					
					// The same base URL serves as document base and history URL, so relative
					// references in the HTML resolve against it.
					viewSetup.viewHolder.web.loadDataWithBaseURL("https://content.example/",   data,  "text/html",  "UTF-8",
							"https://content.example/");
							
					// The body is stored for the next bind's comparison, and the module for
					// onAddRunnable and the poll timer lookup.
					viewSetup.viewHolder.web.setTag(R.id.key_body, data);
					viewSetup.viewHolder.web.setTag(R.id.key_module, module);
					viewSetup.viewHolder.web.setHorizontalScrollBarEnabled(false);
					viewSetup.viewHolder.web.setVerticalScrollBarEnabled(false);
					viewSetup.viewHolder.overlay.setVisibility(isFlash ? View.VISIBLE : View.GONE);
				}
			}
		}

		viewSetup.viewHolder.web.setHorizontalScrollBarEnabled(false); 
		viewSetup.viewHolder.web.setVerticalScrollBarEnabled(false); 
		
		return viewSetup.view;
	}
	
	
	/**
	 * Replaces the iframe around embedIdx, from the last "<iframe" before it to the first
	 * "</iframe>" after it, with a thumbnail and an overlaid play icon. If either bound is
	 * missing, the source comes back unchanged.
	 */
	private String getYouTubeSource(String source, String videoId, int embedIdx, Drawable playIcon) 
	{
		int playIconHeight = playIcon.getIntrinsicHeight();
		int playIconWidth = playIcon.getIntrinsicWidth();
		
		int iframeStart = source.lastIndexOf("<iframe", embedIdx);
		int iframeClose = source.indexOf("</iframe>", embedIdx);
		if (iframeStart == -1 || iframeClose == -1) {
			return source;
		}
		
		StringBuilder sb = new StringBuilder(
				source.substring(0, iframeStart));
		
		sb.append("<div style=\"position:relative;\">")
		  .append(" <img src=\"http://i.ytimg.com/vi/").append(videoId).append("/0.jpg\"/>" )
		  .append(" <img style=\"position:absolute;")
		  .append(" width:").append(playIconWidth).append("px;")
		  .append(" height:").append(playIconHeight).append("px;")
		  .append(" top:50%; left:50%;")
		  .append(" margin-top:").append(-playIconHeight/2).append("px;")
		  .append(" margin-left:").append(-playIconWidth/2).append("px;\"")
		  .append(" src=\"file:///android_res/drawable/tubeplayicon.png\"/>")
		  .append("</div>");
		  
		// The cut resumes after the closing tag, so the whole iframe element is dropped.
		sb.append(source.substring(iframeClose + "</iframe>".length()));
		
		return sb.toString();
	}

	/* Interface Hook */
	protected String decodeData(String data) {
		
		String decoded = data;
		
		try {
			
			// '+' becomes a space and %XX escapes become characters. A malformed escape throws,
			// and the undecoded input is returned.
			decoded = URLDecoder.decode(data,"UTF-8");
			
		} catch (Exception e) {}
		
		return decoded;
	}

	/* Interface Hook */
	@SuppressLint("NewApi")
	protected void handleOnPageFinished(WebView web, String url) {
		
		// This is the base behaviour of the hook; subclasses override it to change what happens
		// when a page finishes loading.
		web.setVisibility(View.GONE);
		web.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Schedules the module stored in the web view's tag for display,
	 * immediately if it can already be shown, otherwise once it can.
	 */
	@Override
	public void onAddRunnable(WebView web, String html) {
		
		// The module comes from the tag set in getView, so this runs only after that web view has
		// been bound.
		Module module = (Module) web.getTag(R.id.key_module);

		Presentation.ShowModule sm = new Presentation.ShowModule(module, web);
		
		// A showable module is posted to the web view's message queue; otherwise it is held by
		// Presentation until display is allowed.
		if (module.canShow()) {
			
			web.post(sm);
			
		} else {
			
			Presentation.addRunnable(sm);
		}
	}

}
