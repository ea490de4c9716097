/*
 * Supplies default renderer behaviour plus view helpers. The add and remove hooks do nothing,
 * isReadyToAdd always answers true, and scheduleModuleWhenReady ignores its call, so subclasses
 * override only what they need. Setup inflates or recycles a module view, binds its
 * PresentationQueue view holder and fills the title and body. The two setOrGone helpers show a
 * text or image field, or hide it when the value is empty.
 */
package com.brilavex.teleport.sdk.presentation;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilavex.teleport.sdk.presentation.interactive.QuestionModuleRenderer;
import com.brilavex.teleport.sdk.utility.DataLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

abstract public class BaseModuleRenderer implements ModuleRenderer {

	/**
	 * The default returns null, meaning no runnable is attached for the module.
	 */
	public BaseRendererRunnable onAddRunnable(Module module, View view, QuestionModuleRenderer.QuestionViewHolder viewHolder) {
		return null;
	}

	private static final String TAG = "BaseModuleRenderer";

	/**
	 * Rendererの事前調整
	 * 
	 * Renderer adjustment in advance
	 */
	public void onAddRunnable(WebView WebView, String baseUrl) {
        //Nothing
    }

	/**
	 * Moduleの削除
	 * 
	 *  Delete module
	 */
	public void onRemoveModule(Module module) {
        //Nothing
    }

	/**
	 * 全Moduleの削除
	 * 
	 * All modules removed
	 */
	public void onRemoveAllModules() {
        //Nothing
    }

	/**
	 * Always true, so modules are added without waiting unless a subclass overrides this.
	 */
	@Override
	public boolean isReadyToAdd(Module module) {
		return true;
	}

	@Override
	public void scheduleModuleWhenReady(Module module, TeleportView tView) {
		// Do Nothing	
	}

	protected static class Setup {
		public View view;
		public PresentationQueue.ViewHolder viewHolder;
		public ModuleData data;

		/**
		 * When view is null, layout resid is inflated from parent's context, so parent must then
		 * be non-null, and a new holder is registered for it. Otherwise the existing holder of the
		 * recycled view is fetched. module.type must be non-null, and only type "html" passes true
		 * to setupViewHolderTitleBody.
		 */
		@TargetApi(11)
		public Setup(Module module, View view, ViewGroup parent, int resid, ModuleRenderer renderer) {
			if (view == null) {
				this.view =  ((LayoutInflater) parent.getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE)).inflate(resid, null);
				viewHolder = PresentationQueue.setViewHolder(this.view, renderer);
			} else {
				this.view = view;
				viewHolder = PresentationQueue.getViewHolder(view, renderer);
			}
			data = module.getData();
			// this will prevent WebView crashes
			if (Build.VERSION.SDK_INT >= 11) {
				// The holder's WebView must be non-null here; it is switched to a software layer
				// only when it is currently hardware accelerated.
				disableHardwareAcc(viewHolder.web);
			}
			PresentationQueue.setupViewHolderTitleBody(viewHolder, data, module.type.equals("html"));
		}

		@TargetApi(11)
		private void disableHardwareAcc(WebView webView) {
			if(webView.isHardwareAccelerated()) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		}
	}

	public static void setOrGone(TextView textView, String value) {
		if (textView != null) {
			if (TextUtils.isEmpty(value)) {
				textView.setVisibility(View.GONE);
			} else {
				try {
					// The value is URL-decoded first, then parsed as HTML. For example,
					// "Hi+%3Cb%3Eyou%3C%2Fb%3E" shows as "Hi you" with "you" in bold.
					CharSequence s = Html.fromHtml(URLDecoder.decode(value, "UTF-8"));			
					textView.setText(s);
					textView.setVisibility(View.VISIBLE);		
				} catch (UnsupportedEncodingException e) {
					Log.e(TAG, "BaseModuleRenderer::setOrGone(): Unsupported Encoding Exception" + e.getMessage());
					e.getStackTrace();
					textView.setText(value);
					textView.setVisibility(View.VISIBLE);
				}
				catch (IllegalArgumentException ex) {
					Log.e(TAG, "BaseModuleRenderer::setOrGone(): Illegal Argument Exception" + ex.getMessage());
					ex.getStackTrace();
					textView.setText(value);
					textView.setVisibility(View.VISIBLE);
				}
				catch (Exception e) {
					Log.e(TAG, "BaseModuleRenderer::setOrGone(): Exception" + e.getMessage());
					e.getStackTrace();
					textView.setText(value);
					textView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * A non-empty value is passed to DataLoader.loadImage with the shared cache and the view is
	 * made visible; a null or empty value hides it.
	 */
	public static void setOrGone(ImageView iv, String value, int id) {
		if (iv != null) {
			if (TextUtils.isEmpty(value)) {
				iv.setVisibility(View.GONE);
			} else {
				DataLoader.loadImage(iv, value, DataLoader.getCache(), -1);
				iv.setVisibility(View.VISIBLE);
			}
		}
	}
}
