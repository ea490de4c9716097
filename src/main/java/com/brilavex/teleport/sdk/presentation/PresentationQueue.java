package com.brilavex.teleport.sdk.presentation;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavex.macaron.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Set;

public class PresentationQueue extends Presentation {
	private final static String TAG = "PresentationQueue";
	private boolean newModulesOnTop = true;
	/**
	 * Assigned inside super() through initLayout. It must keep no field initializer, or it would
	 * be reset to null after super() returns.
	 */
	protected ListView list;

	
	/**
	 * One client is created per WebView in a ViewHolder, and each is tied to that holder's
	 * renderer.
	 */
	private static class CustomModuleClient extends WebViewClient {
		
		private HtmlModuleRenderer renderer;
		
		public void setRenderer(HtmlModuleRenderer renderer) {
			this.renderer = renderer;
		}
		
	    @TargetApi(11)
	    @Override
	    public synchronized void onPageFinished(WebView view, String url) {
	        super.onPageFinished(view, url);
	        Log.d(TAG, "onPageFinished(): Entry");
	        // Takes the shared static renderer lock. The page-finished handling runs before the
	        // ShowModule is registered.
	        synchronized (rendererLock) {
		        if (this.renderer != null) {
		        	Log.d(TAG, "onPageFinished(): Calling HTML Renderer finisher");
		        	
		        	renderer.handleOnPageFinished(view, url);
		            renderer.onAddRunnable(view, url);
		            
		        } else  {
		        	Log.d(TAG, "onPageFinished(): HTML Renderer is NULL");
		        }
	        }
	        Log.d(TAG, "onPageFinished(): Exit");
	    }
	    
	    @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Module m = (Module)view.getTag(R.id.key_module);
			if (m != null) {
				//for external links, open the default app for handling HTML on the device.
				Uri address = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, address);
				String subType = m.getSubType();
				
				if (!TextUtils.isEmpty(subType) && subType.equals("video")) {
					intent.setDataAndType(address, "video/*");
				} else {
					intent.setDataAndType(address, "text/html");
				}
				
				try {
					view.getContext().startActivity(intent);
					return true;
				} catch (ActivityNotFoundException ex) {
					Log.w(TAG, "Could not find appropiate activity");
				}
			}
			
			return super.shouldOverrideUrlLoading(view, url);
		}

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		    super.onReceivedError(view, errorCode, description, failingUrl);
		    // instanceof also covers a missing (null) tag.
		    Object tag = view.getTag(R.id.key_module);
		    if (tag instanceof Module) {
		    	reportError(((Module)tag).getId());
		    }
	    }
	}

	/**
	 * Construct a PresentationQueue instance.
	 * @param view - the view that is wrapping all of the modules.
	 * @param newOnTop - if true, newly added modules will show up at the top of the queue and older modules will shift down, otherwise modules will be appended.
	 */
	public PresentationQueue(TeleportView view, boolean newOnTop) {
	    super(view);
		
	    this.setNewModulesOnTop(newOnTop);
		
	}

	/**
	 * PrezQueueAdapter - Location-based adapter classes that handles data provided by
	 * the parent class
	 */
	private class PrezQueueAdapter extends BaseAdapter {
	    /**
	     * getCount() - Basic adapter method for getting the view workload
	     * 
	     * @return total size of data to display
	     */
		@Override
	    public int getCount() {
	        return PresentationQueue.this.addedModules.size(); 
	    }
		
	    
	    /**
	     * getItem() - Basic adapter method for getting the item in the data structure
	     * at a certain index
	     * 
	     * @param index of item
	     * 
	     * @return Object at the index
	     */
	    @Override
	    public Object getItem(int position) {
	    	Object returnObject = null;
	    	int pos = position;
	    	
	    	// A position past the end yields null instead of throwing. LinkedList.get walks the
	    	// list, so each lookup costs O(n).
	    	if (PresentationQueue.this.addedModules.size() > pos) {
	    		returnObject = PresentationQueue.this.addedModules.get(pos);
	    	
	    	}
	    	return returnObject;
	    	
	    }
	
	    
	    /**
	     * getItemId() - Basic adapter method for getting the ID of the item
	     * 
	     * @param index of item
	     * 
	     * @return ID of the data item at provided index
	     */
	    @Override
	    public long getItemId(int position) {
	    	// Positions with no module report id 0.
	    	long retVal = 0;
	    	Module item = (Module)getItem(position);
	    	if (item != null) {
	    		retVal = item.getId();
	    	}
	        return retVal;
	    }
	
	    
	    /**
	     * getItemViewType() - Method for the adapter class to get the index of the view type 
	     * 
	     * @param index of item
	     * 
	     * @return the index, or -1 if there is no renderer for the item's type
	     */
	    @Override
	    public int getItemViewType(int position) {
	        // The view type is the key's index in the renderer map's iteration order. With 8
	        // renderers this gives 0..7, matching getViewTypeCount(). The -1 returned for unknown
	        // types is ListView's "ignore" type, so such rows are not recycled.
	        Module item = (Module)getItem(position);
			if (item != null) {
	        	String s =  item.getType();
	        	if (PresentationQueue.this.renderers.containsKey(s)) {
		        	Set<String> keys = PresentationQueue.this.renderers.keySet(); 
		        	int cnt = 0;
		        	for (String t : keys) {
		        		if (t.equals(s)){
		        			return cnt;
		        		}
		        		cnt++;
		        	}
	        	}
	        }
	        
	        return -1;
	        
	    }
	    
	    
	    /**
	     * getViewTypeCount
	     * 
	     * Method for the adapter to get the total size of the view array
	     * 
	     * @return total size of view array
	     */
	    @Override
	    public int getViewTypeCount() {
	        // ListView reads this when the adapter is set. A changed renderer set needs a new
	        // adapter, as resetListViewLayout provides.
	        return PresentationQueue.this.renderers.size();
	    }

	
	    /**
	     * addViewMap() - Adds the view to the map with the 'key' of the module if they are both
	     * valid
	     * 
	     * @param m - module to associate
	     * @param v - view to map
	     * 
	     * @return - boolean indication success or failure of operation
	     */
	    private boolean addViewMap(Module m, View v) {
	    	boolean retval = false;
	    	
	    	if ((m != null) && (v != null)) {
	    		// The module id tag lets isViewValid tell whether a cached view has since been
	    		// reused for another module.
	    		v.setTag(R.id.key_view, (Integer)(m.id)); 
	    		PresentationQueue.this.addedViews.put(m, v);
	    		retval = true;
	    	}
	    	return retval;
	    }
	    
	    
	    /**
	     * isViewValid() - Given a module,view combination return true/false depending upon whether
	     * or not the view was previously associated with the same module
	     *  
	     * @param m - the module
	     * @param v - the view
	     * 
	     * @return - boolean indication of success of failure
	     */
	    @SuppressLint("NewApi")
		private boolean isViewValid(Module m, View v) {
	    	boolean retval = false;
	    	
	    	Log.d(TAG, "isViewValid(): Entry");
	    	if ((m != null) && (v != null)) {
	    		// Relies on the tag set by addViewMap; every view in addedViews gets it there.
	    		Integer keyView = (Integer)(v.getTag(R.id.key_view));
	    		Integer moduleId = m.id;
	    		if (keyView.equals(moduleId)) {
	        		retval = true;
	        		Log.d(TAG, "isViewValid(): Exit");
	    		}
	    		else {
	        		Log.d(TAG, "isViewValid(): Exit. Key View ID does NOT match");
	        		Log.d(TAG, "isViewValid(): Exit. Key View ID: " + keyView + "");
	        		Log.d(TAG, "isViewValid(): Exit. Module ID: " + moduleId + "");
	    		}
	    	}
	    	else {
	    		Log.d(TAG, "isViewValid(): Exit. Module or View is NULL");
	    	}
	    	return retval;
	    }
	    
	    
	    /**
	     * getView() - Method that gets a populated view for a given position within the master list
	     * 
	     * @param position - index to previous view
	     * @param cv - view to recycle
	     * @param parent - parent of the view
	     * @return populated view corresponding to incoming parameters
	     */
	    @Override
	    public View getView(int position, View cv, ViewGroup parent) {
        	// Three paths: with no cached views, or none for this module, a fresh view is built
        	// and cached. A cached view still tagged with this module is reused. A cached view now
        	// tagged with another module is replaced, using the recycled cv.
        	View v;
	        Module m = (Module)getItem(position);
	        
	        Log.d(TAG, "PresentationQueue: getView(): Entry");
	        Log.d(TAG, "PresentationQueue: getView(): Module ID: " + m.id);
	        Log.d(TAG, "PresentationQueue: getView(): Module Type: " + m.getType());
	        
	        ModuleRenderer renderer = PresentationQueue.this.renderers.get(m.getType());
	        if (renderer != null) {
		        if (PresentationQueue.this.addedViews.isEmpty()) {
		        	v = renderer.getView(m, null, parent);
		        	addViewMap(m, v);
		        }
		        else if (PresentationQueue.this.addedViews.containsKey(m)) {
		        	View check = PresentationQueue.this.addedViews.get(m);
		            if (!isViewValid(m, check)) {
		            	v = renderer.getView(m, cv, parent);
		            	addViewMap(m, v);
		            }
		            else {
		            	v = renderer.getView(m, check, parent);
		            } 
		        }
		        else {
		        	v = renderer.getView(m, null, parent);
		        	addViewMap(m, v);
		        }
		        
				// The entry animation plays only the first time each module is shown.
				if (!m.wasShown()) {
					
					// Set the "busy" flag so the blob does not disappear on us
					ViewCompat.setHasTransientState(v,  true);
					
					Animation a = AnimationUtils.loadAnimation(parent.getContext(), R.anim.queue_add);			
					
					final View animated = v;
					a.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation anim) {
						}

						@Override
						public void onAnimationEnd(Animation anim) {
							ViewCompat.setHasTransientState(animated, false);
						}

						@Override
						public void onAnimationRepeat(Animation anim) {
						}
					});
					v.startAnimation(a);
					
			        m.setWasShown(true);
				}
		        
		        Log.d(TAG, "PresentationQueue: getView(): Exit");
	        }
	        else {
		        // Types without a renderer get a blank row, which is never cached in addedViews.
		        BaseModuleRenderer.Setup common = new BaseModuleRenderer.Setup(m, cv, parent, R.layout.queue_blank, null);
		        Log.d(TAG, "PresentationQueue: getView(): Exit. Common View");
		        v = common.view;
	        }
	        
	        return v;
	    }
	}

	
	/**
	 * Get the location used to anchor the new object in the queue relative to other modules received.
	 * @return true if new objects are placed at the front of the queue
	 */
	public boolean isNewModulesOnTop() {
		return newModulesOnTop;
	}

	/**
	 * Set the location to anchor the new object in the queue relative to other modules received.
	 * False appends objects to the end, true places them at the front of the queue.
	 * @param newModulesOnTop
	 */
	public void setNewModulesOnTop(boolean newModulesOnTop) {
		this.newModulesOnTop = newModulesOnTop;
	}
	
	
	/**
	 * initLayout() - Method to initialize the present (list) layout
	 */
	@Override
	protected void initLayout(TeleportView v) {
		Log.d(TAG, "initLayout(): Entry");
		super.initLayout(v);

		// Initialize the list
		list = new ListView(v.getContext());
		list.setId(R.id.queue);
		// A transparent cache hint lets the parent background show through while scrolling.
		list.setCacheColorHint(0x00000000);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		list.setScrollingCacheEnabled(false);
		list.setAdapter(new PrezQueueAdapter());
		list.setDividerHeight(0);
		v.addView(list, params);
		Log.d(TAG, "initLayout(): Exit");
	}
	
	
	/**
	 * Replaces the list view with a freshly created one
	 */
	@Override
	public void resetListViewLayout() {
		Log.d(TAG, "resetListViewLayout(): Entry");
		// Builds a new list and a new adapter with the same settings as initLayout; keep the two
		// in step. The new list is added last, so it sits above the idle layout.
		ListView tempList = new ListView(mView.getContext());
		tempList.setId(R.id.queue);
		tempList.setCacheColorHint(0x00000000);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		tempList.setScrollingCacheEnabled(false);
		tempList.setAdapter(new PrezQueueAdapter());
		tempList.setDividerHeight(0);
		mView.removeView(list);
		list = tempList;
		mView.addView(list, params);
		Log.d(TAG, "resetListViewLayout(): Exit");
	}
	
	
	/*
	 * Override methods to deal with ListView's
	 */
	@Override
	protected void addModule(Module m) {
	    // With newModulesOnTop, the newest module takes position 0. Unlike the base method, null
	    // is not filtered here.
	    if (this.newModulesOnTop) {
			synchronized (moduleLock) {
		        this.addedModules.addFirst(m);
			}
	    }
	    else {
	    	synchronized (moduleLock) {
		        this.addedModules.add(m);
	    	}
	    }
	    
	    this.redraw();
	}

	
	@Override
	protected void removeAllModules () {
		Log.d(TAG, "removeAllModules(): Entry");
		super.removeAllModules();
		Log.d(TAG, "removeAllModules(): Exit");
	}
	
	/**
	 * removemodule() - Method to remove a module from the presentation's data structure
	 * 
	 * @param m
	 */
	@Override
	protected void removeModule(Module m) {
		Log.d(TAG, "removeModule()");
		super.removeModule(m);
		Log.d(TAG, "removeModule()");
	}

	
	/**
	 * redraw() - Method to notify the adapter that data has arrive
	 */
	@Override
	protected void redraw() {
		((PrezQueueAdapter)this.list.getAdapter()).notifyDataSetChanged();
		
	}
	
	protected static ViewHolder setViewHolder(View view, ModuleRenderer renderer){
	    ViewHolder vHolder = new ViewHolder();
	    vHolder.init(view, renderer);
	    view.setTag(R.id.key_viewholder, vHolder);
		return vHolder;
    }
	
	
	/**
	 * Builds and attaches a holder on first use, so later calls for a recycled view reuse it.
	 */
	protected static ViewHolder getViewHolder(View view, ModuleRenderer renderer){
	    ViewHolder vHolder = (ViewHolder)view.getTag(R.id.key_viewholder);
	    if (vHolder == null){
	        vHolder = setViewHolder(view, renderer);
	    }
	    return vHolder;
    }
	
	
	/**
	 * ViewHolder
	 * 
	 * A helper class for storing view information so we dont have to re-create views 
	 * in the view array.  When a recycled view arrives we already know which object
	 * are inside and can categorically handle them.
	 *
	 */
	protected static class ViewHolder {
		public TextView title;
		public ImageView imgAsset;
		public TextView body;
		public WebView web;
		public View overlay;
		
		/**
		 * A field stays null when the layout lacks that id. A layout that has item_html needs an
		 * HtmlModuleRenderer, or the cast below throws.
		 */
		void init(View v, ModuleRenderer renderer) {
			Log.d(TAG, "init(): Entry");
			this.title = (TextView)v.findViewById(R.id.item_title);
			this.imgAsset = (ImageView)v.findViewById(R.id.item_image);
			this.body = (TextView)v.findViewById(R.id.item_body);
			this.web = (WebView)v.findViewById(R.id.item_html);
			this.overlay = v.findViewById(R.id.item_htmlOverlay);
			if (this.web != null) {
			    CustomModuleClient client = new CustomModuleClient();
			    this.web.setWebViewClient(client);
			    
			    client.setRenderer((HtmlModuleRenderer)renderer);
			}
			Log.d(TAG, "init(): Exit");
        }
	}

	/**
	 * Text is URL-decoded, then parsed as HTML. For example, "Hello+World%21" becomes "Hello
	 * World!". hide, or empty text, sets the field to GONE. UTF-8 is always supported, so the
	 * catch is not reached in practice.
	 */
	protected static void setupViewHolderTitleBody(ViewHolder vHolder, ModuleData data, boolean hide) {
		if (vHolder.title != null) {
			String s = data.getTitle();
			if (TextUtils.isEmpty(s) || hide) {
				vHolder.title.setVisibility(View.GONE);
			} else {
				try {
					vHolder.title.setText(Html.fromHtml(URLDecoder.decode(s, "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					// ignore
				} catch (IllegalArgumentException e) {
					vHolder.title.setText(Html.fromHtml(s));
				}
				vHolder.title.setVisibility(View.VISIBLE);
			}
		}
		if (vHolder.body != null) {
			String s = data.getHtmlBody();
			if (TextUtils.isEmpty(s) || hide) {
				vHolder.body.setVisibility(View.GONE);
			} else {
				try {
					vHolder.body.setText(Html.fromHtml(URLDecoder.decode(s, "UTF-8")));
				} catch (UnsupportedEncodingException e) {
					// ignore
				} catch (IllegalArgumentException e) {
					vHolder.body.setText(Html.fromHtml(s));
				}
				vHolder.body.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	private static void reportError(int id) {
	}


	@Override
	public View getPresentationView() {
		return list;
	}


	@Override
	public void invalidateList() {
		Log.d(TAG, "invalidateList(): Entry");
		// Forces every visible row to be rebuilt through getView.
		list.invalidateViews();
		list.destroyDrawingCache();
		Log.d(TAG, "invalidateList(): Exit");
	}


	@Override
	public void removeAllViews() {
		// Nothing to remove
		
	}
}
