/*
 * Hosts a module presentation inside a FrameLayout and keeps it in step with broadcasts routed
 * through the Manager singleton. Construction reads layout attributes that choose the presentation
 * style and the id used for routing. Attaching to a window registers the view and a receiver under
 * that id, and detaching undoes both. The receiver turns each intent into either a module action
 * or a new viewing state; module actions apply to the current script's modules, or to the whole
 * view when no script is running. Adding, showing and removing modules all delegate to the
 * Presentation built for the chosen style.
 */
package com.brilavex.teleport.sdk.presentation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.brilavex.macaron.R;
import com.brilavex.teleport.sdk.agent.TeleportIntentHelper;
import com.brilavex.teleport.sdk.core.Manager;

public class TeleportView extends FrameLayout {

	private static final String TAG = "TeleportView";
	
	public enum ViewingState {
		INITIALIZING,
		PLAYING,
		LISTENING,
		SEARCHING,
		PAUSED,
		BROKEN
	}
	
 	public enum PresentationStyle {
 		// Note that the enum is ordinal - do not change order if you can
 		// avoid it
        QUEUE_ON_TOP,
        QUEUE_ON_BOTTOM,
        SLIDE_LEFT,
        SLIDE_RIGHT
    }
 	
 	/**
 	 * Returned by getTeleportId while no id is set, so a view with neither a viewId attribute nor
 	 * a setTeleportId call registers its receiver under this value.
 	 */
 	public static final String NO_ID = "no_id";
	
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that runs this class's
	 * static initialization, so that thread must have a Looper or initialization fails.
	 */
	protected static Handler mHandler = new Handler();
	
	public static Handler getTeleportViewHandler() {
		return mHandler;
	}
	
	protected String teleportId = null;
	protected Presentation presentation;
	
	/**
	 * The presentation stays null until a style is set through the presentationStyle attribute or
	 * setDisplayStyle. Only getIdleLayout and getPresentationView tolerate null, so a style must
	 * be set before modules are added, shown or removed.
	 */
	private PresentationStyle presentationStyle = PresentationStyle.QUEUE_ON_TOP;
	
	public TeleportView(Context context, AttributeSet attrs) {
		super(context, attrs);
		construct(context, attrs);
	}
	
	public TeleportView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		construct(context, attrs);
	}
	
	/**
	 * Shared construct logic between all constructors
	 */
	private void construct(Context context, AttributeSet attrs) {
		// Ensure we have an activity context
		if (!((context instanceof Activity) || (context instanceof FragmentActivity))) {
			// Only the context object itself is tested, so a wrapper context fails here even when
			// it wraps an activity.
			throw new IllegalArgumentException("TeleportView's constructor expects an Activity Context");
		}
		
		// Check whether there are any attributes to process
		setAttributes(context, attrs);

	}
	
	/**
	 * Each call builds a new PresentationQueue and replaces the previous one. The field keeps the
	 * requested style even when it is unsupported: asking for SLIDE_LEFT logs a warning and builds
	 * a queue on top, yet getDisplayStyle then returns SLIDE_LEFT.
	 */
	private void setupPresentation(PresentationStyle style) {
		presentationStyle = style;
		switch (style) {
			case QUEUE_ON_BOTTOM: {
				presentation = new PresentationQueue(this, false);
				break;
			}
			case QUEUE_ON_TOP: {
				presentation = new PresentationQueue(this, true);
				break;
			}
			default: {
				Log.w(TAG, "Presentation Style " + presentationStyle.name() + " not supported! Using QUEUE ON TOP");	
				presentation = new PresentationQueue(this, true);
				break;
			}
		}		
	}
	
	
	
	/**
	 * Runs during construction, before any attach, so the viewId read here is the id that register
	 * uses later.
	 */
	public void setAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
    	
        	TypedArray a = context.obtainStyledAttributes(
        			attrs,
        			R.styleable.TeleportView);
        	 
        	// The index count covers only attributes actually given in the layout XML, so if
        	// presentationStyle is absent, setDisplayStyle is never called and the presentation
        	// stays null.
        	final int N = a.getIndexCount();
        	 for (int i = 0; i < N; ++i) {
        		 int attr = a.getIndex(i);
        		 if (attr == R.styleable.TeleportView_presentationStyle) {
        			 // Values are the ordinals of PresentationStyle
        			 switch (a.getInt(attr, PresentationStyle.QUEUE_ON_TOP.ordinal())) {
        		 		 case 1: {
        		 			 setDisplayStyle(PresentationStyle.QUEUE_ON_BOTTOM);
        		 			 break;
        		 		 }
        		 		 case 2: {
        		 			 setDisplayStyle(PresentationStyle.SLIDE_LEFT);
        		 			 break;
        		 		 }
        		 		 case 3: {
        		 			 setDisplayStyle(PresentationStyle.SLIDE_RIGHT);
        		 			 break;
        		 		 }
        		 		 // Catches 0 and any value outside 1 to 3; for example, 7 also gives
        		 		 // QUEUE_ON_TOP.
        		 		 default: {
        		 			 setDisplayStyle(PresentationStyle.QUEUE_ON_TOP);
        		 			 break;
        		 		 }
        			 }
        			 
        		 } else if (attr == R.styleable.TeleportView_viewId) {
        			 teleportId = a.getString(attr);
        		 } 
        	 }
        	 // Returns the TypedArray to the system for reuse, so it must come after the last read
        	 // from it.
        	 a.recycle();
        }
	}
	
	public String getTeleportId() {
		if (teleportId == null) {
			return NO_ID;
		}
		return teleportId;
	}
	
	/**
	 * The receiver is registered under the id that is current at attach time, so a change made
	 * while attached takes effect only after the next detach and attach.
	 */
	public void setTeleportId(String messageType) {
		teleportId = messageType;
	}

    /**
     * Written only by the receiver when a viewing-state intent arrives, and INITIALIZING until the
     * first one does.
     */
    ViewingState lastState = ViewingState.INITIALIZING;

    public ViewingState getLastState() {
        return lastState;
    }

    public PresentationStyle getDisplayStyle() {
		return presentationStyle;
	}

	public void setDisplayStyle(PresentationStyle presentationStyle) {
		setupPresentation(presentationStyle);
	}
	
	public FrameLayout getIdleLayout() {
		return (presentation != null) ? presentation.getIdleLayout() : null;
	}

	public View getPresentationView() {
		return (presentation != null) ? presentation.getPresentationView() : null;
	}
	
	protected void redraw() {
		presentation.redraw();
	}

	
	public void addModule(Module module) {
		ModuleRenderer renderer = presentation.getRenderer(module.getType());
		
		// Reward modules are added right away and also scheduled with their renderer
		if (module.getType().equals("reward")) {
			Log.d(TAG, "addModule(): Reward Module: Ready to Add: " + module.getType());
			presentation.addModule(module);
			renderer.scheduleModuleWhenReady(module, this);
		} else {

			// A renderer that is not yet ready takes the module and is given this view to add it
			// to later. With no renderer, or a ready one, the module goes straight into the
			// presentation.
			if ( (renderer != null) && (! renderer.isReadyToAdd(module)) ) {
				Log.d(TAG, "addModule(): Scheduling Add: " + module.getType());
				renderer.scheduleModuleWhenReady(module, this);
			} else {
				Log.d(TAG, "addModule(): Ready to Add: " + module.getType());
				presentation.addModule(module);
			}
		}
	}
	
	/**
	 * Same readiness gate as addModule, but a ready module is shown rather than added, and there
	 * is no reward special case.
	 */
	public void showModule(Module module) {
		ModuleRenderer renderer = presentation.getRenderer(module.getType());
		if ( (renderer != null) && (! renderer.isReadyToAdd(module)) ) {
			Log.d(TAG, "showModule(): Scheduling Show: " + module.getType());
			renderer.scheduleModuleWhenReady(module, this);
		} else {
			Log.d(TAG, "showModule(): Ready to Show: " + module.getType());
			presentation.showModule(module);
		}
	}
	
	/**
	 * Redraws after every removal so the presentation reflects the shortened module list right
	 * away.
	 */
	public void removeModule(Module module) {
		presentation.removeModule(module);
		redraw();
	}
	
	public void removeAllModules() {
		presentation.removeAllModules();
		redraw();
	}
	
	/**
	 * Does not call super, so clearing children here is left entirely to the presentation.
	 */
	@Override
	public void removeAllViews() {
		presentation.removeAllViews();
	}

    public void rebuildListViewLayout() {
        presentation.resetListViewLayout();
    }
	
	private TeleportViewReceiver receiver;
	
	protected class TeleportViewReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			TeleportIntentHelper helper = new TeleportIntentHelper(intent);
			
			// Handle the module modification
			if (helper.isModuleAction()) {
				BaseScript script = Manager.getInstance().getCurrentScript();
				Presentation.ModuleActionType moduleActionType = helper.getModuleActionType(); 
				
				// With no live script, modules cannot be looked up, so only the whole-view actions
				// FLUSH and REBUILD are acted on. ADD, SHOW and REMOVE fall to the logged default.
				if ( (script == null) || (script.isStopped()) ) {
					// If script is not alive, handle limited rebuild module action
					switch (moduleActionType) {
						case FLUSH: {
							Log.d(TAG, "TeleportViewReceiver(): Flushing All Modules");
							removeAllModules();
							removeAllViews();						
							break;
						}
						case REBUILD: {
							Log.d(TAG, "TeleportViewReceiver(): Rebuild");
							removeAllModules();
							removeAllViews();
							rebuildListViewLayout();
							// Runs only after the modules, views and list layout are cleared and
							// rebuilt, so the Manager finishes stopping with the view already
							// reset.
							Manager.getInstance().completeStop();							
							break;
						}
						default: {
							Log.d(TAG, "TeleportViewReceiver(): Unexpected Case");							
							break;						
						}						
						
					}
				
					
				} else {
					// Handle script that is running
					int id = helper.getModuleId();
					// Looks up the intent's module id in the running script; a null result means
					// the script has no module with that id.
					Module module = script.getModule(id);
					switch (moduleActionType) {
						case ADD: {
							if (module == null) {
								Log.e(TAG, "Module " + id + " not found!");
								reportError(id);
							} else {
								Log.d(TAG, "TeleportViewReceiver(): Add Module " + id + " at " + module.getDisplayTime());
								addModule(module);
							}
							break;
						}
						case SHOW: {
							if (module == null) {
								Log.e(TAG, "Module " + id + " not found!");
								reportError(id);
							} else {
								Log.d(TAG, "TeleportViewReceiver(): Show Module " + id + " at " + module.getDisplayTime());
								showModule(module);
							}
							break;
						}	
							
						case REMOVE: {
							if (module == null) {
								Log.e(TAG, "Module " + id + " not found!");
								reportError(id);
							} else {
								Log.d(TAG, "TeleportViewReceiver(): Remove Module " + id + " with " + module.getDuration() + " duration.");
								removeModule(module);
							}							
							break;
						}
						// While a script is running, FLUSH and REBUILD land here and are ignored.
						default: {
							break;						
						}
					}
				}
				
			} else if (helper.isViewingStateAction()) {
				// Viewing-state intents update lastState whether or not a script is running.
				lastState = helper.getViewingState();
			}
		}
		
		private void reportError(int moduleId) {
		}
		
	}
	
	/**
	 * Makes a fresh receiver on each attach and registers it under getTeleportId(), which is NO_ID
	 * when no id was set.
	 */
	protected void register() {
		Manager mgr = Manager.getInstance();
		receiver = new TeleportViewReceiver();
		mgr.registerView(this);
		mgr.registerReceiver(getTeleportId(), receiver, getContext());	
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		register();
	}

	/**
	 * Clearing the receiver lets the next register create a new one, keeping attach and detach
	 * strictly paired.
	 */
	protected void unregister() {
		Manager mgr = Manager.getInstance();
		mgr.unregisterView(this);
		mgr.unregisterReceiver(receiver, getContext());
		receiver = null;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregister();
	}
	
}
