/*
 * Base for a script of timed modules: subclasses parse JSON in populate and drive playback, while
 * this class holds the module store, the stop, ready and position flags with their locks, and the
 * start sequence. preLoad broadcasts a remove-all for this script's id. beginTiming then runs the
 * callback's postLoad thread to completion and starts ModulePrep, whose background task broadcasts
 * an add for each module and polls until every one reports added. Back on the main thread, the
 * startShow thread is joined and setIsReady(true) tells Manager to complete its start.
 */
package com.brilavex.teleport.sdk.presentation;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.brilavex.teleport.sdk.core.Manager;
import com.brilavex.teleport.sdk.core.ScriptShowTiming;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONObject;

abstract public class BaseScript {

	protected static final String TAG = "BaseScript";
	protected static final String JSONMAP_ID = "airing_id";
	protected static final String JSONMAP_DURATION = "duration";
	protected static final String JSONMAP_LOCATION = "location";
	protected static final String JSONMAP_TTL = "ttl";
	protected static final String JSONMAP_MODULES = "modules";

	abstract public boolean populate(JSONObject o);

	abstract public void start(int startPos);

	abstract public void stop();

	abstract public void pause();

	abstract public boolean isPaused();

	abstract public boolean hasStartedPlaying();

	abstract public void updatePosition(int position) throws Exception;

	abstract public Module getModule(int moduleId);

	abstract public ArrayList<Module> getNewModules(Date date);

	abstract public void start();

	protected ScriptShowTiming mShowTiming;
	protected String id;
	protected int duration;
	protected int ttl;
	protected boolean isLive;
	protected ModuleHashList modules;
	protected Executor mExecutor;
	protected Handler mHandler;

	protected boolean stopScript = false;
	protected Object stopLock = new Object();

	protected boolean mIsReady = false;
	protected Object mIsReadyLock = new Object();
	protected Object mPositionUpdateLock = new Object();
	protected boolean mIsPositionUpdate = false;
	protected int mLastUpdatePosition = 0;
	protected int mStartPosition = 0;
	protected PostLoadCallback mCallback;

	/**
	 * Must run on a thread with a Looper, since new Handler() binds to the calling thread's Looper
	 * and throws otherwise.
	 */
	public BaseScript() {
		Log.d(TAG, "BaseScript(): Entry");
		mShowTiming = getShowTiming();
		mHandler = new Handler();
		mIsReady = false;
		mExecutor = Executors.newSingleThreadExecutor();
		Log.d(TAG, "BaseScript(): Exit");
	}


	public boolean isStopped() {
		// Read without stopLock; only setIsStopped and scriptReady take it.
		return stopScript;
	}

	protected void setIsStopped(boolean stopped) {
		synchronized (stopLock) {
			stopScript = stopped;
		}
	}

	public boolean isReady() {
		return mIsReady;
	}

	/**
	 * Notifies Manager that script is ready.
	 *
	 * @param isReady
	 */
	protected void setIsReady(boolean isReady) {
		Log.d(TAG, "setIsReady(): Setting Script Ready");
		mIsReady = isReady;
		// Only a true value calls Manager.completeStart; false just clears the flag.
		if (mIsReady)
			Manager.getInstance().completeStart();
	}

	/**
	 * Takes stopLock before mIsReadyLock, so any code holding both should lock them in that same
	 * order. Returns true only when the script is both ready and marked stopped.
	 */
	public boolean scriptReady() {
		synchronized (stopLock) {
			synchronized (mIsReadyLock) {
				return isReady() && isStopped();
			}
		}
	}

	/**
	 * Falls back to SHOW_NEW when Manager has no setting, and stores the result in mShowTiming as
	 * well as returning it.
	 */
	protected ScriptShowTiming getShowTiming() {
		mShowTiming = Manager.getInstance().getScriptShowTiming();
		if (mShowTiming == null) {
			mShowTiming = ScriptShowTiming.SHOW_NEW;
		}
		Log.d(TAG, "getShowTiming(): " + mShowTiming);
		return mShowTiming;
	}

	/**
	 * Uses getId(), so id should be set before this runs.
	 */
	protected void preLoad() {
		// Clean up existing modules
		Manager.getInstance().broadcastModuleRemoveAll(null, getId());
	}

	/**
	 * Blocks the calling thread until the postLoad thread ends; an interrupt is logged and setup
	 * continues anyway. Returns once the add task is launched, before any module is added;
	 * readiness arrives later through setIsReady.
	 */
	protected void beginTiming(int startPosition, PostLoadCallback callback) {
		 Log.d(TAG, "beginTiming(): Entry");

		// Kick off the load task and wait for completion
		final Thread loadTask = callback.postLoad(startPosition);
		try {
			loadTask.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Log.d(TAG, "beginTiming(): Exit. Join Exception: " + e.getMessage());
		}
		// Set up the modules
		new ModulePrep(callback);

		Log.d(TAG, "beginTiming(): Exit");
	}

	
	@TargetApi(11)
	public class ModulePrep {

		private static final String TAG = "ModulePrep";
		private PostLoadCallback mCallback;
		
		public ModulePrep(PostLoadCallback callback) {
			mCallback = callback;
			// From API level 13 the task runs on the shared thread pool, so it can run alongside
			// other AsyncTasks instead of queueing behind them. The outer modules field must be
			// non-null by now, because doInBackground reads values[0].
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				new AddModuleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, modules);
			} else {
				new AddModuleTask().execute(modules);
			}
		}

		public class AddModuleTask extends AsyncTask<ModuleHashList, Module, Module> {

			@Override
			public Module doInBackground(ModuleHashList... values) {
				Log.d(TAG, "AddModuleTask: doInBackground(): Entry. Params: " + values.length);
				ModuleHashList modulesList = values[0];
				List<Module> moduleList = modulesList.getModuleList();
				// A separate list, so removing ready modules does not touch the script's own
				// module list.
				List<Module> listToWaitFor = new ArrayList<>();
				// Add the modules to the ready queue
				for (Module module : moduleList) {
					Manager.getInstance().broadcastModuleAdd(module.getId(), null, getId());
					listToWaitFor.add(module);
				}

				// Wait for readiness
				Iterator<Module> iterator = listToWaitFor.iterator();
				// Each pass drops modules whose isAdded() is true, then sleeps one second. With
				// three modules all added by the first pass, the task still returns after about a
				// second, and an empty list skips the loop entirely. Interrupts are ignored and
				// polling continues.
				while (listToWaitFor.size() > 0) {
					iterator = listToWaitFor.iterator();
					while (iterator.hasNext()) {
						Module module = iterator.next();
						if (module.isAdded()) {
							iterator.remove();
						}
					}
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return null;
			}

			/**
			 * Runs on the main thread, blocking there until the startShow thread finishes, and
			 * only then marks the script ready.
			 */
			@Override
			public void onPostExecute(Module value) {
				Log.d(TAG, "AddModuleTask: onPostExecute(): Entry");
				// Start syncing with the player
				final Thread startShowTask = mCallback.startShow();
				try {
					startShowTask.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
					Log.d(TAG, "onPostExecute::startShow(): Exit. Join Exception: " + e.getMessage());
				}

				// Allow the Manager to start the script
				setIsReady(true);
				Log.d(TAG, "AddModuleTask: onPostExecute(): Exit");
			}
		}
	}

	


	/**
	 * Keeps each module twice: table maps id to module for lookups, and list keeps arrival order
	 * for dequeuing. Every method synchronizes on the instance.
	 */
	protected class ModuleHashList {
		protected Hashtable<Integer, Module> table;
		protected LinkedList<Module> list;
		protected String airingId;
		protected boolean beenFlushed = false;

		public ModuleHashList(int size, String id) {
			Log.d(TAG, "ModuleHashList(): Length: " + size + ", Airing Id: " + id);
			list = new LinkedList<Module>();
			table = new Hashtable<Integer, Module>(size);
			list.clear();
			table.clear();
			beenFlushed = false;
			airingId = id;
		}

		protected synchronized boolean isWhiteListed(String moduleType) {
			Log.d(TAG, "ModuleHashList::isWhiteListed(): Entry. Type: " + moduleType);
			if (Module.mWhiteList.contains(moduleType)) {
				Log.d(TAG, "ModuleHashList::isWhiteListed(): Exit. Module supported");
				return true;
			} else {
				Log.d(TAG, "ModuleHashList::isWhiteListed(): Exit. Module NOT supported");
				return false;
			}
		}

		/**
		 * Types not in Module.mWhiteList are dropped. A repeated id replaces the table entry but
		 * is appended to the list again, so that module is dequeued twice.
		 */
		protected synchronized void add(Module module) {
			// check whitelist
			if (!isWhiteListed(module.getType())) {
				Log.e(TAG, "ModuleHashList::add(): Dropping Module Type: " + module.getType());
				return;
			}
			Log.d(TAG, "ModuleHashList::add(): Adding module: " + module.getId() + ", of type: " + module.getType() + ", at arrival order: " + module.getArrivalOrder());
			table.put(module.getId(), module);
			list.add(module);
		}

		protected synchronized Module get(int id) {
			return table.get(id);
		}

		protected synchronized Module peek() {
			return (list.size() > 0 ? list.getFirst() : null);
		}

		/**
		 * Removes from the list only; the table keeps the module, so get(id) still finds it after
		 * dequeuing. Returns null when the list is empty, and caller is used only for logging.
		 */
		protected synchronized Module deque(String caller) {
			Log.d(TAG, "ModuleHashList::deque(): Entry: List Size: " + list.size());
			Log.d(TAG, "ModuleHashList::deque(): Caller: " + caller);

			if (list.size() > 0) {
				Module module = list.remove();
				Log.d(TAG, "ModuleHashList::deque(): Exit. Module: " + module.getId() + ", Arrival Order: " + module.getArrivalOrder());
				return module;
			} else {
				Log.d(TAG, "ModuleHashList::deque(): Exit. Module is NULL");
				return null;
			}
		}

		protected synchronized void clear() {
			Log.d(TAG, "ModuleHashList::clear(): Entry. AiringId: " + airingId);
			list.clear();
			table.clear();
			// Once cleared, isFlushed stays true; nothing here resets it.
			beenFlushed = true;
			Log.d(TAG, "ModuleHashList::clear(): Exit");
		}

		protected synchronized boolean isFlushed() {
			Log.d(TAG, "ModuleHashList::IsFlushed(): AiringId: " + airingId);
			return beenFlushed;
		}

		/**
		 * Returns the live internal list, not a copy, so later add or deque calls show through to
		 * the caller.
		 */
		protected synchronized List<Module> getModuleList() {
			Log.d(TAG, "ModuleHashList::getModuleList(): Entry. Length: " + list.size() + ", AiringId: " + airingId);
			return list;
		}
	}

	/**
	 * Stores the newest position and raises the flag; a second call before it is read overwrites
	 * the first.
	 */
	protected void setPositionUpdate(int position) {
		Log.d(TAG, "setPositionUpdate(): Entry. Position = " + position);
		synchronized (mPositionUpdateLock) {
			mLastUpdatePosition = position;
			mIsPositionUpdate = true;
		}
		Log.d(TAG, "setPositionUpdate(): Exit");
	}

	/**
	 * Consumes the flag. After setPositionUpdate(42), isPositionUpdate() is true; this then
	 * returns 42 and the flag drops to false. Calling it again still returns 42 but leaves the
	 * flag false.
	 */
	public int getPositionUpdate() {
		Log.d(TAG, "getPositionUpdate(): Position = " + mLastUpdatePosition);
		synchronized (mPositionUpdateLock) {
			mIsPositionUpdate = false;
			return mLastUpdatePosition;
		}
	}

	public boolean isPositionUpdate() {
		synchronized (mPositionUpdateLock) {
			return mIsPositionUpdate;
		}
	}

	public String getId() {
		return id;
	}

	public int getTtl() {
		return ttl;
	}

	public int getDuration() {
		return duration;
	}

	public boolean isLive() {
		return isLive;
	}

	public void setLive(boolean l) {
		this.isLive = l;
	}


	/**
	 * Each isShowing method re-reads the timing from Manager, so a change there is seen on the
	 * next call. With no setting, only isShowingNormal is true.
	 */
	public boolean isShowingOldModules() {
		mShowTiming = getShowTiming();
		return mShowTiming == ScriptShowTiming.SHOW_OLD_NOW_THEN_NEW;
	}


	public boolean isShowingAllModules() {
		mShowTiming = getShowTiming();
		return mShowTiming == ScriptShowTiming.SHOW_ALL_NOW;
	}


	public boolean isShowingNormal() {
		mShowTiming = getShowTiming();
		return mShowTiming == ScriptShowTiming.SHOW_NEW;
	}

}
