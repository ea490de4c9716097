/*
 * Keeps a static reference to the application so that static helpers can reach it, builds the
 * shared singletons at startup and brokers server initialization for the rest of the app. onCreate
 * creates the ApplicationInitializer and the common managers, starts the Teleport agent and
 * launches a background history migration. Later callers use
 * initializeServerApiAndCheckForceUpdate, checkSetup and the other wrappers, which delegate to the
 * initializer. After a server initialization run, a change is posted on INIT_URI so that
 * ApplicationInitObserver instances can react.
 */
package com.velnenor.acr;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.facebook.Session;
import com.brilavex.teleport.sdk.agent.TeleportAgent;
import com.brilavex.teleport.sdk.core.Manager;
import com.velnenor.acr.history.HistoryMigrationHelper;
import com.velnenor.acr.macaron.GnCredentials;
import com.velnenor.acr.macaron.MacaronManager;
import com.velnenor.acr.teleport.TeleportReceiver;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.history.HistoryManager;
import com.velnenor.trackidcommon.util.UserApiManager;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.util.VolleyHelper;

public class AcrApplication extends Application {
	/**
	 * The Uri which ApplicationInitObserver listens to.
	 */
	public static final Uri INIT_URI = Uri.parse("content://com.velnenor.acr/appinit");
	/**
	 * Holds the last server initialization result. It is NotSet until the first run, and a value
	 * of UpdateNone or PromoteUpdate stops further runs.
	 */
	private ApplicationInitializer.InitializationResult result = ApplicationInitializer.InitializationResult.NotSet;
	private ApplicationInitializer initializer = null;
	
	/**
	 * Set from the constructor, so it is non-null for any code running after the application
	 * object exists.
	 */
	private static AcrApplication sAppContext;
	
	/** ContentObserver to listen to if the ServerAPI has been initialized. */
	public static class ApplicationInitObserver extends ContentObserver {

		public ApplicationInitObserver() {
			// new Handler() binds to the looper of the constructing thread, so build this on a
			// thread that has one, such as the main thread; onChange is delivered there.
			super(new Handler());
		}
		
		public void registerContentObserver(Context context) {
			if (context != null) {
				// Passing false delivers changes to INIT_URI itself but not to its descendant
				// URIs.
				context.getContentResolver().
					registerContentObserver(AcrApplication.INIT_URI, false, this);	
			}
		}
		
		public void unregisterContentObserver(Context context) {
			if (context != null) {
				context.getContentResolver().unregisterContentObserver(this);	
			}			
		}

	}
	public AcrApplication() {
		super();
		setContext(this);
	}
	
	private final static void setContext(AcrApplication context) {
		sAppContext = context;
	}
	
	private HistoryManager mHistoryManager;
	
	private Thread mMigrationThread;
	
	/**
	 * Get the Singleton HistoryManager, to access the HistoryDatabase.
	 */
	public synchronized static HistoryManager getHistoryManager() {
		// Created lazily on the first call; static synchronized locks on the class, so concurrent
		// first calls still create only one instance.
		if(sAppContext.mHistoryManager == null)
			sAppContext.mHistoryManager = HistoryManager.getInstance(sAppContext);
		
		return sAppContext.mHistoryManager;
	}
     
    /**
     * Kept in memory only and reset to false in onCreate, so it does not survive a process
     * restart.
     */
    private boolean userRead;
    
	@Override
	public void onCreate() {
		super.onCreate();			
		userRead = false;
		
		Context ctx = getApplicationContext();
		initializer = new ApplicationInitializer(ctx);
		
		AuthenticationManager.createInstance(ctx);
		VolleyHelper.initializeVolleyHelper(ctx);
		ConfigManager.createInstance(ctx);
		HistoryDatabaseHelper.createInstance(ctx);	
		// The interactive content is set up before the ID service starts, which reads its client id.
		TeleportAgent.init(ctx, GnCredentials.getUserId(), Config.getApplicationId(),
				GnCredentials.getUserTag());
		Manager.getInstance().registerReceiver(null, new TeleportReceiver(), ctx);
		
		// The migration runs off the main thread. An old database with items is migrated, an old
		// database with no items is dropped, and nothing happens when no old database exists. The
		// field is cleared when the work ends.
		if(mMigrationThread == null) {
			mMigrationThread = new Thread(new Runnable() {
				@Override
				public void run() {
					if(HistoryMigrationHelper.isOldDatabaseAvailable(getApplicationContext())) {
						if(HistoryMigrationHelper.isOldItemAvailable(getApplicationContext())) {
							HistoryMigrationHelper.executeMigration(getApplicationContext());
						} else {
							HistoryMigrationHelper.dropAll(getApplicationContext());
						}
					}
					mMigrationThread = null;
				}
			});
			
			mMigrationThread.start();
		}		
	}
	
	/**
	 * Initializes the ServerAPI and checks for force update.
	 */
	public synchronized ApplicationInitializer.InitializationResult initializeServerApiAndCheckForceUpdate() {
		// Runs again on every call until UpdateNone or PromoteUpdate is stored, so ForceUpdate,
		// GoToSetup, UnexpectedError and NotSet all lead to a retry. The call blocks while the
		// update check downloads.
		if (result != ApplicationInitializer.InitializationResult.UpdateNone
                && result != ApplicationInitializer.InitializationResult.PromoteUpdate 
                && initializer != null) {

			result = initializer.initializeServerApiAndCheckForceUpdate();
			Session session = Session.getActiveSession();
			// User APIs are started only for an open Facebook session, and only if they are not
			// already initialized.
			if (session != null && session.isOpened()) {
				if (!UserApiManager.isInitialized()) {
					UserApiManager.initUserApis();
				}
			}
			// Observers are notified only when initialization actually ran, not when a cached
			// result is returned.
			notifyChange();
		}
		return result;
	}
	
	/**
	 * Restarts the user API:s.
	 */
	public synchronized void restartUserApi() {
		// Invalidation always happens, so with no open session the user APIs stay invalidated.
		UserApiManager.invalidateUserApis();
		
		//Only re-initialize user api:s if user has logged in to FB
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			UserApiManager.initUserApis();
		}
	}
	
	/**
	 * Instantiates and initializes MacaronManager.
	 * @return true if Macaron initialization successful, false otherwise.
	 */
	public boolean initMacaron() {
		if (initializer != null) {
			return initializer.initMacaron();
		} else {
			return false;
		}
	}
	
	/**
	 * Checks required settings.
	 * @return true if the setup is verified, otherwise false.
	 */
	public boolean checkSetup() {
		boolean setupOK = false;
		
		// initializer is set only in onCreate, so before then this returns false. Settings and
		// analytics are initialized before the setup is verified.
		if (initializer != null) {
			initializer.initSettings();
			initializer.initGoogleAnalytics();
			setupOK = initializer.verifySetup();
		}
		
		return setupOK;		
	}
	
	/**
	 * Check if teleport and kadokawa is enabled and add to settings.
	 */
	public void setTeleportAndKadokawaSetting() {
		if (initializer != null) {
			initializer.checkTeleportAndKadokawaSetting();
		}
	}
	
	@Override
	public void onTerminate() {
		MacaronManager.unbindService();
		TeleportAgent.clear();
		super.onTerminate();
	}
	
	/**
	 * Notify user about available update in his notification area.
	 */
	public void showPromoteUpdate(Context context) {	    
	    // FLAG_UPDATE_CURRENT reuses an existing PendingIntent with request code 0 and replaces
	    // its extras.
	    PendingIntent intent = PendingIntent.getActivity(context, 0, 
	    		Util.getApplicationPlayIntent(context, Config.getApplicationId()), 
	    		PendingIntent.FLAG_UPDATE_CURRENT);
	    
	    if (intent != null) {
	    	NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.update_notification)
				.setContentTitle(context.getResources().
						getString(R.string.app_name))
				.setContentText(context.getResources().
						getString(R.string.new_version_available))
		    	.setContentIntent(intent)
				.setAutoCancel(true);
			NotificationManager mNotificationManager = 
									(NotificationManager) context.getSystemService(
											Context.NOTIFICATION_SERVICE);
			// With notification id 0, a later promotion replaces the earlier one, and
			// setAutoCancel removes it when tapped.
			mNotificationManager.notify(0, mBuilder.build());
	    }
	}
	
	/**
	 * Switch to force update activity.
	 */
	public void showForceUpdate(Context context) {
		Intent i = new Intent(context, ForcedUpdateActivity.class);
		context.startActivity(i);
	}
	
	public static void notifyChange() {
		if (sAppContext != null) {
			// Does nothing before the constructor has run; the null observer argument means no
			// observer is skipped.
			sAppContext.getContentResolver().notifyChange(AcrApplication.INIT_URI, null);			
		}
	}
	
	/**
	 * Marks that the user has read.
	 */
	public void setUserRead() {
		userRead = true;
	}
	
	/**
	 * Checks if the user has read.
	 */
	public boolean isAlreadyRead() {
		return userRead;
	}	
}
