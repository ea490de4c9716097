package com.brilavex.teleport.sdk.presentation;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavex.teleport.sdk.presentation.interactive.poll.PollModuleRenderer;
import com.brilavex.teleport.sdk.presentation.interactive.quizgame.QuizQuestionModuleRenderer;
import com.brilavex.teleport.sdk.presentation.interactive.quizgame.RewardModuleRenderer;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * This object is the base class for visual representation of modules.  The subclasses
 * that extend this class know the layout-logic and the other peculiarities of Teleport modules.
 *
 */
public abstract class Presentation {
	private final static String TAG = "Presentation";
	/**
	 * These three locks are static, so every Presentation instance shares them. Each method takes
	 * them one at a time and never nests them, which keeps lock order from mattering.
	 */
	protected static Object rendererLock = new Object(); 
	protected static Object moduleLock = new Object();
	protected static Object mRunnableLock = new Object();
	/**
	 * The handler is fetched once, when the class loads. Every ShowModule from every instance is
	 * posted through it.
	 */
	protected static Handler mHandler = TeleportView.getTeleportViewHandler(); 
	/**
	 * This map is static and keyed by Module, so it is shared by all presentations. It is guarded
	 * by mRunnableLock. The 40 is only the initial capacity, not a limit.
	 */
	protected static HashMap<Module, ShowModule> mRunnables = new HashMap<Module, ShowModule>(40);
    protected LinkedList<Module> addedModules = new LinkedList<Module>();
    protected HashMap<Module, View> addedViews = new HashMap<Module, View>();
    protected HashMap<String, ModuleRenderer> renderers = new HashMap<String, ModuleRenderer>();
	private FrameLayout idleLayout;
	protected Runnable mRedraw;
	
	protected TeleportView mView;
	
	
	/**
	 * A null ShowModule is ignored. A second ShowModule for the same module replaces the first,
	 * and the module is then marked as added.
	 */
	public static void addRunnable (ShowModule p) {
		Log.d(TAG, "addRunnable(): Entry");
		synchronized (mRunnableLock) {
			if (p == null) {
				Log.d(TAG, "addRunnable(): ShowModule is NULL");
				return;
			}
			Log.d(TAG, "addRunnable(): Adding ShowModule for Module: " + p.mModule.getId() + " of type: " + p.mModule.getType());
			mRunnables.put(p.mModule, p);
			p.mModule.setIsAdded();
		}
		Log.d(TAG, "addRunnable(): Exit");
	}
	
	
	/**
	 * p must not be null, because its module is read before any check.
	 */
	public static void removeRunnable(ShowModule p) {
		Log.d(TAG, "removeRunnable(): Entry");
		synchronized (mRunnableLock) {
			Log.d(TAG, "removeRunnable(): Removing ShowModule for Module: " + p.mModule.getId() + " of type: " + p.mModule.getType());
			mRunnables.remove(p.mModule);
		}
		Log.d(TAG, "removeRunnable(): Entry");
	}
	
	
	/**
	 * Runnable that redraws the presentation
	 *
	 */
	protected class Redraw implements Runnable {

		@Override
		public void run() {
			redraw();
		}
		
	}
	
	
	/**
	 * Runnable that does nothing.
	 *
	 */
	public static class HtmlDisplay implements Runnable {

		@Override
		public void run () {
			// purposefully do nothing.
		}
		
	}
	
	
	/**
	 * Controlling mechanism to added a ShowModule for a module that can be executed after
	 * some kind of prerequisite is met.
	 *
	 */
	@SuppressLint("NewApi")
	public static class ShowModule implements Runnable {
		private Module mModule;
		private View mView;
		private BaseRendererRunnable mObject;
		
		
		public ShowModule (Module m, View v) {
			mView = v;
			mModule = m;
			mObject = null;
		}
		
		
		/**
		 * o must be a BaseRendererRunnable or null. Any other type throws ClassCastException here
		 * rather than later in run().
		 */
		public ShowModule(Module m, View v, Object o) {
			mView = v;
			mModule = m;
			mObject = (BaseRendererRunnable)o;
		}
		
		
		public int getModuleId () {
			return mModule.getId();
		}
		
		
		/**
		 * Matches on module id alone, not on object identity. If either module is null, the result
		 * is false.
		 */
		public boolean moduleMatch (Module m) {
			boolean matched = false;
			
			// Make sure the module data is not null
			if ((m != null) && (mModule != null)) {
				if (mModule.id != m.id) {
					Log.d(TAG, "ShowModule:moduleMatch(): Local Module ID: " + mModule.getId() + " type: " + mModule.getType());
					Log.d(TAG, "ShowModule:moduleMatch(): External Module ID: " + m.getId() + " type: " + m.getType());
					Log.d(TAG, "ShowModule:moduleMatch(): Exit. Module ID's don't match");
				}
				else {
					Log.d(TAG, "ShowModule:moduleMatch(): Exit. Module ID's match");
					matched = true;
				}
			}
			else {
				Log.d(TAG, "ShowModule:moduleMatch(): Exit. Modules are NULL");
			}
			
			return matched;
		}
		
		
		@Override
		public void run () {
			if (mView != null) {
				Log.d(TAG, "ShowModule:run(): Entry. Setting VISIBILE for Module: " + mModule.id + " type: " + mModule.type);
				mView.setVisibility(View.VISIBLE);
			}
			if (mObject != null) {
				mObject.run();
			}
			mModule.setCanShow();
			Log.d(TAG, "ShowModule:run(): Exit");
		}
	}
	
	
	/**
	 * Types of module actions that can be executed
	 *
	 */
	public enum ModuleActionType { ADD, REMOVE, SHOW, FLUSH, REBUILD }

	
	/**
	 * Presentation() - Constructor for Presentation object
	 * 
	 * @param v - the view that holds the presentation
	 */
	public Presentation(TeleportView v) {

		// Type keys must equal Module.getType(). The four HTML-style types each get their own
		// HtmlModuleRenderer instance.
		this.registerRenderer("html", new HtmlModuleRenderer());
		this.registerRenderer("image", new HtmlModuleRenderer());
		this.registerRenderer("text", new HtmlModuleRenderer());
		this.registerRenderer("video", new HtmlModuleRenderer());
		this.registerRenderer("poll", new PollModuleRenderer());
		this.registerRenderer("result", new JsHtmlModuleRenderer());
		this.registerRenderer("quizgame", new QuizQuestionModuleRenderer());
		this.registerRenderer("reward", new RewardModuleRenderer());
		
		// This runs before mView is assigned, so overrides of initLayout must use the parameter,
		// not mView.
		this.initLayout(v);
		this.mView = v;
		
		mRedraw = new Redraw();
		
		Log.d(TAG, "Presentation(): Exit");
	}
	
	
	public abstract void invalidateList();
	public abstract View getPresentationView();
	
	
	/**
	 * addModule() - Method to add a module to the presentation
	 * 
	 * @param m
	 */
	protected synchronized void addModule(Module m) {
		if (m != null) { 
			synchronized (moduleLock) {
				this.addedModules.add(m);
			}
		}
	}
	
	
	/**
	 * showModule() - Method to cause a module to become visible to the user from the presentation data
	 * structure
	 * 
	 * @param m
	 */
	synchronized protected void showModule(Module m) {
		
		Log.d(TAG, "Presentation: showModule(): Entry for Module: " + m.getId() + " Type: " + m.getType());
		ShowModule module = null;
		synchronized (mRunnableLock) {
			module = mRunnables.get(m);
		}
		if (module == null) {
			Log.d(TAG, "Presentation: showModule(): Exit. ShowModule is NULL for Module: " + m.getId() + " Type: " + m.getType());
			return;
		}
		
		if (module.moduleMatch(m)) {
			
			Log.d(TAG, "showModule(): Found Module Match. Id: " + m.id);

			mHandler.post(module);
		}
		else {
			Log.d(TAG, "Presentation: showModule(): Module ID's don't match");
			Log.d(TAG, "Presentation: showModule(): ShowModule ID: " + module.getModuleId());
			Log.d(TAG, "Presentation: showModule(): Module ID: " + m.getId());
		}
		
	}

	
	/**
	 * removeAllModules() - Method to cause all modules in the MOdules list to be removed
	 * and invalidate the list's view so that is goes away
	 * 
	 * @return - none
	 */
	protected void removeAllModules () {
		Log.d(TAG, "removeAllModules()");
		synchronized (moduleLock) {
			this.addedModules.clear();
			addedViews.clear();
			removeAllViews();
		}
		synchronized (rendererLock) {
			Collection<ModuleRenderer> renders = renderers.values();
			for (ModuleRenderer renderer : renders) {
				renderer.onRemoveAllModules();
			}
		}
		synchronized (mRunnableLock) {
			mRunnables.clear();
		}
	}
	
	/**
	 * removeAllViews() - Placeholder method to cause all views in the view data structures to be removed
	 * 
	 * @return - none
	 */
	public abstract void removeAllViews();
	
	public abstract void resetListViewLayout();
	
	
	/**
	 * removemodule() - Method to remove a module from the presentation's data structure
	 * 
	 * @param m
	 */
	protected void removeModule(Module m) {

		synchronized (moduleLock) {
			this.addedModules.remove(m);
			this.addedViews.remove(m);
		}
		synchronized (mRunnableLock) {
			mRunnables.remove(m);
		}

		this.redraw();
	}

	
	protected void redraw () {
	}
	
	/**
	 * Creates the layout object that is to be populated with module data
	 */
	protected void initLayout(TeleportView v) {
		// Added before any subclass view, so later children of the FrameLayout draw on top of this
		// layer.
		this.idleLayout = new FrameLayout(v.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		v.addView(this.idleLayout, params);
	}
	
	
	public FrameLayout getIdleLayout() {
		return idleLayout;
	}
	
	
	/**
	 * Registers a renderer with the given 'type'.  A single renderer can handle multiple types.
	 * @param type - the type of module this renderer can handle (matches {@link Module#getType()}).
	 * @param renderer - the object that knows how to render the given type.
	 * @return the renderer previously registered for the type, or null.
	 */
	public ModuleRenderer registerRenderer(String type, ModuleRenderer renderer) {
		synchronized (rendererLock) {
			return this.renderers.put(type, renderer);
		}
		
	}
	
	
	/**
	 * Removes a renderer from the list with the associated type.
	 * @param type - the type to remove.
	 * @return the removed renderer, or null.
	 */
	public ModuleRenderer unregisterRenderer(String type) {
		synchronized (rendererLock) {
			return this.renderers.remove(type);
		}
	}
	
	
	/**
	 * Gets a cached renderer via the registered 'type'.
	 * 
	 * @param type - the type associated with the desired renderer.
	 * @return the cached renderer for the given type, or null if none exists for the given type.
	 */
	public ModuleRenderer getRenderer(String type) {
		synchronized (rendererLock) {
			return renderers.get(type);
		}
		
	}
	
}
