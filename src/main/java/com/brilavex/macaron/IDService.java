/*
 * Runs a bound service that captures microphone audio, feeds it to an audio-recognition (ACR) SDK
 * and relays statuses, matches and raw audio to registered client Messengers. Clients send Msg
 * ordinals to IDServiceHandler, which registers them, triggers init() to set up the SDK and user
 * on a background thread, and then start(), which builds the ACR, video, storage and
 * fingerprint-cache objects on a worker thread and starts the microphone. Audio flows from
 * audioBytesReady into the ACR, and results come back through acrResultReady, which picks a best
 * match, adds external IDs and sends an IdServiceMatch parcel. mSdkStatus, guarded by mStatusLock,
 * is the shared state, and the continuous flag under analysisLock decides whether a result or
 * timeout ends listening through pause().
 */
package com.brilavex.macaron;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.ixdavan.gnsdk.Acr.GnAcr;
import com.ixdavan.gnsdk.Acr.GnAcrAudioConfig;
import com.ixdavan.gnsdk.Acr.GnAcrStatus;
import com.ixdavan.gnsdk.Acr.IGnAcrDelegate;
import com.ixdavan.gnsdk.Android.GnAudioSourceMic;
import com.ixdavan.gnsdk.Android.IGnAudioSourceDelegate;
import com.ixdavan.gnsdk.FpCache.GnFpCache;
import com.ixdavan.gnsdk.FpCache.IGnFpCacheSourceDelegate;
import com.ixdavan.gnsdk.Manager.Android.GnApplicationContext;
import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Manager.GnSdk;
import com.ixdavan.gnsdk.Manager.GnUser;
import com.ixdavan.gnsdk.Metadata.GnExternalID;
import com.ixdavan.gnsdk.Metadata.GnIterator;
import com.ixdavan.gnsdk.Metadata.GnResult;
import com.ixdavan.gnsdk.Metadata.GnTypes;
import com.ixdavan.gnsdk.Metadata.IGnExternalID;
import com.ixdavan.gnsdk.MetadataACR.IGnAcrMatch;
import com.ixdavan.gnsdk.MetadataACR.IGnCustomData;
import com.ixdavan.gnsdk.MetadataEPG.IGnTvAiring;
import com.ixdavan.gnsdk.MetadataEPG.IGnTvChannel;
import com.ixdavan.gnsdk.MetadataEPG.IGnTvProgram;
import com.ixdavan.gnsdk.MetadataVideo.IGnVideoTitle;
import com.ixdavan.gnsdk.MetadataVideo.IGnVideoWork;
import com.ixdavan.gnsdk.StorageSqlite.GnStorageSqlite;
import com.ixdavan.gnsdk.Video.GnVideo;
import com.brilavex.teleport.sdk.core.CompoundXIDBase;
import com.brilavex.teleport.sdk.core.GnXIDFetcher;
import com.brilavex.teleport.sdk.core.Manager;
import com.brilavex.teleport.sdk.presentation.TeleportView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service that listens to the microphone, identifies the audio with the Ixdavan ACR SDK
 * and reports statuses and matches to clients registered through its Messenger.
 */
@SuppressLint("DefaultLocale")
public class IDService extends Service implements IGnAcrDelegate, IGnFpCacheSourceDelegate, IGnAudioSourceDelegate {
    public static final String ACTION_GN_ID = "IxdavanID";
    public static final String ACTION_GN_STATUS = "IxdavanStatus";
    /**
     * Constant to be used for timeout values for the single recognize operation.
     */
    public static final int TIMEOUT_DEFAULT_MS = 15000;//ms
    /**
     * Extra to be used to pass the client ID. Should be a String.
     */
    public static final String SERVICE_EXTRA_CLIENT_ID = "ExtraClientID";
    /**
     * Extra to be used to pass the client tag. Should be a String.
     */
    public static final String SERVICE_EXTRA_CLIENT_TAG = "ExtraClientTag";
    /**
     * Extra to be used to pass the license. Should be a String.
     */
    public static final String SERVICE_EXTRA_LICENSE = "ExtraLicense";
    /**
     * Constant key to be used for transporting the match object.
     */
    public static final String KEY_MATCH = "match-object";
    /**
     * Constant key to be used for transporting the status update.
     */
    public static final String KEY_STATUS = "status-object";
    static final String JSON_XID = "XID";
    /**
     * Constant string holding the name of the preferred external sourceID to be used for any relevant metadata lookups.
     */
    public static final String XID_PREFERRED_SOURCE = "gravity-tbolt-id";
    public static final String CONFIG_QUERY_INTERVAL = "60";
    private static final String TAG = "GNIDService";
    /**
     * Name of the SharedPreferences file in which loadOrCreateUser keeps serialized users keyed by
     * client ID.
     */
    static final String PREFS_NAME = "GnEntouragePrefs";
    // Hash algorithm to use
    static final String CLIENT_HASH_ALGO = "SHA-1";
    static final String WEB_SERVICE_CLIENT_ID = "Ixdavan ACR Service User ID";
    static final String WEB_SERVICE_MUSIC_CLIENT_ID = "Ixdavan ACR Service Music User ID";
    static final String WEB_SERVICE_VIDEO_CLIENT_ID = "Ixdavan ACR Service Video User ID";
    /**
     * The credential fields are static, so they outlive a single start intent: setCredentials
     * fills them, initializeCredentials rechecks them when the intent is null, loadOrCreateUser
     * and initSDK read them, and acrResultReady passes client and clientHash to the compound
     * external ID parser.
     */
    static String client = null;
    static String clientHash = null;
    static String client_tag = null;
    static String license_data = null;
    public static final String EXTRA_MESSAGE = "IDMessage";
    public static final String EXTRA_FINGERPRINT_CREATION = "IDFingerprintCreated";
    public static final String EXTRA_CAUSE = "IDCause";
    public static final String EXTRA_GNID = "IDGNID";
    public static final String EXTRA_GNIDS = "IDGNIDs";
    public static final String EXTRA_PROGRAM_NAME = "IDProgramName";
    public static final String EXTRA_CHANNEL_NAME = "IDChannelName";
    public static final String EXTRA_EVENT = "IDEvent";
    public static final String EXTRA_PROGRAM_NAMES = "IDProgramNames";
    public static final String EXTRA_CHANNEL_NAMES = "IDChannelNames";
    public static final String EXTRA_AV_WORK_GNID = "IDAvWorkGnid";
    public static final String EXTRA_TV_PROGRAM_GNID = "IDTvProgramGnid";
    public static final String EXTRA_ADJUSTED_POSITION = "IDAdjustedPosition";
    public static final String EXTRA_ACTUAL_POSITION = "IDActualPosition";
    public static final String EXTRA_DURATIONS = "IDDurations";
    public static final String EXTRA_EXTERNAL_ID = "IDExternal";
    public static final String EXTRA_TIME_OFFSET = "IDTimeOffset";
    public static final String EXTRA_SILENCE_DURATION = "IDSilenceDuration";
    public static final String EXTRA_TMSID = "IDTMSIDs";
    public static final String EXTRA_TIME_OFFSETS = "IDTimeOffsets";
    public static final String EXTRA_ORDINALS = "IDOrdinals";
    /**
     * Best match of the previous result; in acrResultReady a new match equal to it is taken as
     * best, so a program already reported wins when several results come back.
     */
    private IGnAcrMatch lastACRMatch = null;
    /**
     * Built once by setupAudioConfig on the first start and reused by resumeAudioListening, so a
     * resume only works after a start has created it.
     */
    private GnAcrAudioConfig acrAudioConfig = null;
    /**
     * Microphone source, replaced on each start or resume and set to null by pause and onDestroy.
     */
    private GnAudioSourceMic mSource = null;
    private GnAcr acr = null;
    private GnUser gnUser = null;
    private GnXIDFetcher fetcher = null;
    private GnVideo video = null;
    /**
     * Guards the continuous flag and the decisions that depend on it (timeout, end of a single ID,
     * manual lookup in start).
     */
    private Object analysisLock = new Object();
    /**
     * True only after startContinuousID; pause resets it to false. While false, the first
     * processed result or the timeout stops listening.
     */
    private boolean continuous = false;
    /**
     * Set from arg1 of MSG_IN_SINGLE_ID, with values of zero or below replaced by
     * TIMEOUT_DEFAULT_MS.
     */
    private int timeoutMS = TIMEOUT_DEFAULT_MS;
    protected Object clientLock = new Object();
    /**
     * Reply Messengers of bound clients, guarded by clientLock; sendMessageToClients drops any
     * whose send throws RemoteException.
     */
    protected ArrayList<Messenger> clients = new ArrayList<>();
    /**
     * After a match, the next empty result triggers one manual lookup retry before clients hear of
     * a miss; the retry sets this back to NOT_MATCHED.
     */
    RetryState retryState = RetryState.NOT_MATCHED;
    /**
     * Status enumeration of general statuses associated with the Ixdavan SDK.
     */
    public enum Status {
        /**
         * Currently has some internal error in SDK.
         */
        STATUS_SDK_ERROR,
        /**
         * Currently has no SDK instance running.
         */
        STATUS_SDK_NONE,
        /**
         * The SDK initialization failed.
         */
        STATUS_SDK_INITIALIZATION_FAILED,
        /**
         * The SDK has been initialized but is not fingerprinting.
         */
        STATUS_SDK_INITIALIZED,
        /**
         * The SDK is actively fingerprinting.
         */
        STATUS_SDK_LISTENING,
        /**
         * The SDK was actively listening but then stopped.
         */
        STATUS_SDK_STOPPED_LISTENING,
        /**
         * The audio listener was paused, but the ACR object still exists.
         */
        STATUS_SDK_PAUSED_LISTENING
    }
    private Object mStatusLock = new Object();
    /**
     * Guarded by mStatusLock; NONE until init finishes, and set back to NONE in onDestroy.
     */
    private Status mSdkStatus = Status.STATUS_SDK_NONE;
    private enum RetryState {
        MATCHED, NOT_MATCHED
    }
    /**
     * List of enumerated causes that may be encountered.
     */
    public enum Cause {
        /**
         * The exact cause of a status is currently unknown.
         */
        CAUSE_UNKNOWN,
        /**
         * The ACR reported a high ratio of silence.
         */
        CAUSE_SILENCE,
        /**
         * Currently no network connection.
         */
        CAUSE_NO_NETWORK,
        /**
         * Returned an ID, but with multiple results.
         */
        CAUSE_DUPLICATE_MATCHES,
        /**
         * There was an error in the Entourage SDK.
         */
        CAUSE_ENTOURAGE_ERROR,
        /**
         * The audio source was not paused as required.
         */
        CAUSE_LISTENING_NOT_PAUSED;
    	/**
    	 * Cached once because values() returns a new array on every call.
    	 */
    	private static final Cause[] causes = Cause.values();
    	/**
    	 * Maps an ordinal received from a message back to a Cause. For example 2 gives
    	 * CAUSE_NO_NETWORK, while -1 or 6 (there are six values) gives CAUSE_UNKNOWN with an error
    	 * log.
    	 */
    	public static Cause fromInteger(int c) {
    		Cause retval = CAUSE_UNKNOWN;
    		if(c < causes.length && c>=0) {
    			retval = causes[c];
    		} else {
    			Log.e(TAG, "Cause ordinal " + c + " is out of range!");
    		}
    		return retval;
    	}
    }
    /**
     * The ordinal of each constant is what travels in Message.what, so clients and this service
     * must share the same order; reordering or inserting constants changes the meaning of every
     * later message. IN messages go from clients to the service, OUT messages the other way.
     */
    public enum Msg {
    	MSG_IN_REGISTER_LISTENER,     
    	MSG_IN_UNREGISTER_LISTENER,    
    	MSG_IN_START_CONTINUOUS_ID,    
    	MSG_IN_STOP_CONTINUOUS_ID,     
    	MSG_IN_SINGLE_ID,              
    	MSG_IN_INITIALIZE,             
    	MSG_IN_PAUSE_LISTENING,        
    	MSG_IN_RESUME_LISTENING,       
    	MSG_OUT_STATUS,                
    	MSG_OUT_MATCH,                 
    	MSG_OUT_NO_MATCH,             
    	MSG_OUT_TIMEOUT,              
    	MSG_OUT_ERROR,                
    	MSG_OUT_SDK_STATUS,           
    	MSG_OUT_ERROR_SDK_STOP,        
        MSG_OUT_MIC_DATA_RECEIVED,        
    	MSG_UNKNOWN;

    	private static final Msg[] msgs = Msg.values();
    	/**
    	 * Out-of-range ordinals become MSG_UNKNOWN, which handleMessage passes to the default
    	 * Handler behavior.
    	 */
    	public static Msg fromInteger(int m) {
    		Msg retval = MSG_UNKNOWN;
    		if(m < msgs.length && m>=0) {
    			retval = msgs[m];
    		} else {
    			Log.i(TAG, "Msg ordinal " + m + " out of range!");
    		}
    		return retval;
    	}
    }
    
    /**
     * Enumeration describing event type.
     *
     */
    public enum Event {
		EVENT_UNKNOWN,
		EVENT_NEW_MATCH,
		EVENT_NO_MATCH,
		EVENT_FAILURE,
		EVENT_NO_LICENSE,
		EVENT_REPEAT_MATCH,
		EVENT_MATCHES,
		EVENT_SILENCE,
		EVENT_TRANSITION,
		EVENT_STATUS;
    	
    	private static final Event[] events = Event.values();
    	public static Event fromInteger(int e) {
    		Event retval = EVENT_UNKNOWN;
    		if(e < events.length && e>=0) {
    			retval = events[e];
    		} else {
    			Log.e(TAG, "Event ordinal " + e + " is out of range!");
    		}
    		return retval;
    	}
    }
    
    /**
     * Cause attached to NO_MATCH and ERROR messages. start resets it to CAUSE_UNKNOWN;
     * acrStatusReady sets silence, network or SDK causes and acrResultReady sets the duplicate
     * cause.
     */
    private Cause currentOperationCauses = Cause.CAUSE_UNKNOWN;
    
    /**
     * Created during construction, so it posts to the looper of the thread that constructs the
     * service.
     */
    private Handler timeoutHandler = new Handler();
    /**
     * Armed by startSingleID and cancelled when a single-mode result is processed or the SDK
     * reports a connected-network error. If continuous mode was switched on in the meantime it
     * does nothing; otherwise clients get MSG_OUT_TIMEOUT and listening stops.
     */
    private Runnable timeoutRunnable = new Runnable(){
		@Override
		public void run() {
			synchronized(analysisLock) {
				if(!continuous) {
					//	Let the clients know that we've quit
					sendMessageToClients(Msg.MSG_OUT_TIMEOUT, null);
					//	The timeout has been reached, but we're still listening and need to stop that.
					pause();
				}
			}
		}
    };
    
    private Messenger messenger;
    
    /**
     * IDService constructor.
     */
    public IDService() { 	  
    	// The handler holds only a weak reference to the service, so a collected service is not
    	// kept alive by pending messages; handleMessage then ignores them.
    	IDServiceHandler handler = new IDServiceHandler();
    	handler.setService(this);
		messenger = new Messenger(handler);
    }
  
    @Override
    public void onCreate() {
  	  super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
  	  // Runs before the superclass call; a missing client ID, tag or license makes it throw
  	  // IllegalArgumentException out of onStartCommand.
  	  initializeCredentials(intent);
  	  super.onStartCommand(intent, flags, startId);
	  
	  // A killed service is not recreated with a null intent, so initializeCredentials only sees
	  // real start intents.
	  return START_NOT_STICKY;
    }
    
    /**
     * Initialize the Ixdavan SDK on a background thread. This is called automatically when the client
     * registers itself with this listener by way of the MSG_IN_REGISTER_LISTENER message sent to this service.
     * Nothing is done if the SDK is already initialized or listening.
     */
    private void init() {
  	    // Checked under the lock so repeated registrations do not reinitialize an SDK that is
  	    // already initialized or listening.
  	    synchronized (mStatusLock) {
  	      if(mSdkStatus != Status.STATUS_SDK_INITIALIZED && mSdkStatus != Status.STATUS_SDK_LISTENING) {
  	        // The Runnable is attached as the message callback, so the handler runs it instead of
  	        // calling handleMessage; it then starts a separate thread so the SDK setup does not
  	        // block the handler's looper.
  	        Message msg = Message.obtain(null, new Runnable() {
  	      	  @Override
  	      	  public void run() {
    		      	  Thread thread = new Thread(new Runnable(){
    		      		  @Override
    		      		  public void run() {
    		      			  // The lock is held for the whole SDK setup, so isListening, pause
    		      			  // and status updates on other threads wait until initialization
    		      			  // ends.
    		      			  synchronized(mStatusLock) {
    		      			    boolean success = false;
    		      				  try {
    		      					  success = initSDK();
    		      				  } catch(IllegalArgumentException iae) {}
    		      				  
    		      				  // updateSdkStatus takes mStatusLock again (Java locks are
    		      				  // reentrant) and sends the new status to every client.
    		      				  updateSdkStatus(success ? Status.STATUS_SDK_INITIALIZED : Status.STATUS_SDK_INITIALIZATION_FAILED);
    		      			  }
    		      		  }       		  
    		      	  });
    		      	  thread.start();
    	      	  }
  	        });
    

  	        try {
        	      // Sending to the service's own Messenger queues the work on the handler's thread
        	      // rather than running it on the caller's.
        	      messenger.send(msg);
          } catch (RemoteException e) {
          }
  	      }
      }
    }
     
    /**
     * Capture the SDK credentials from the Service Intent.
     * @param i Service Intent containing Extras for necessary information.
     * @throws IllegalArgumentException If no relevant client ID information was provided.
     */
     private void initializeCredentials(Intent i) throws IllegalArgumentException {  
      // With a null intent the static values from an earlier start are checked instead, so a
      // second start without extras still passes if the first supplied them.
      if(i != null) {
     	  setCredentials(i);
      }
      // Checked in the order client ID, tag, license; the first empty one determines the exception
      // message.
      if(client == null || client.length() == 0) {
     	  throw new IllegalArgumentException("Must provide a client ID in an extra named " + IDService.SERVICE_EXTRA_CLIENT_ID);
      }
      if(client_tag == null || client_tag.length() == 0) {
     	  throw new IllegalArgumentException("Must provide a client tag in an extra named " + IDService.SERVICE_EXTRA_CLIENT_TAG);
      }
      if(license_data == null || license_data.length() == 0) {
     	  throw new IllegalArgumentException("Must provide license in an extra named " + IDService.SERVICE_EXTRA_LICENSE);
      }
    } 
         
     /**
      * Read the client ID, client tag and license from the Service Intent EXTRAS.
      * @param i Service Intent containing EXTRAS.
      */
     private void setCredentials(Intent i) {
        // getStringExtra returns null for an absent extra, which initializeCredentials then
        // rejects; the hash below comes from the Manager singleton, not from the intent.
        client = i.getStringExtra(SERVICE_EXTRA_CLIENT_ID);
        clientHash = Manager.getInstance().getClientIdHash(CLIENT_HASH_ALGO);     
        client_tag = i.getStringExtra(SERVICE_EXTRA_CLIENT_TAG);
        license_data = i.getStringExtra(SERVICE_EXTRA_LICENSE);
     }
     
	@Override
    public IBinder onBind(Intent intent) {	  
		  // Every bind returns the same Messenger, so all clients are served by one handler.
		  return messenger.getBinder();
  }
  
  @Override
  public void onDestroy() {
	  // Teardown order is microphone, then ACR, then the SDK itself; the PAUSED viewing state is
	  // broadcast only when the ACR release succeeded. The final status reset to NONE is not sent
	  // to clients.
	  if(mSource != null) {
		  mSource.stop();
		  mSource = null;
	  }
	  if(acr != null) {
		  try {
			  acr.release();
			  Manager.getInstance().broadcastViewingState(TeleportView.ViewingState.PAUSED);
		  } catch (GnException e) {
			e.printStackTrace();
		  }
		  acr = null;
	  }
  	  try {
		GnSdk.shutdown();
	  } catch (GnException e) {
		e.printStackTrace();
	  }
	  gnUser = null;

	  synchronized(mStatusLock) {
        mSdkStatus = Status.STATUS_SDK_NONE;
      }
	  
	  super.onDestroy();
  }

  /**
   * Stop listening to the microphone. ACR will still exist, but will go unused until resumed.
   */
  public void pauseAudioListening() {
	  // The source is stopped but its reference and the ACR object are kept, so
	  // resumeAudioListening can start again without rebuilding the ACR.
	  if(mSource != null) {
		  mSource.stop();
	  }
    
    // Set even when nothing was listening; while this status holds, updateClients swallows status
    // events and isListening returns false, so acrResultReady ignores results.
    updateSdkStatus(Status.STATUS_SDK_PAUSED_LISTENING);
  }
  
  /**
   * If the SDK is currently in a paused state, it will resume listening.
   * Implies there was a pause of audio listening call at some earlier point in time.
   */
  public void resumeAudioListening() {
	  // Read under the lock but acted on outside it, so the check and the restart are not one
	  // atomic step.
	  boolean isPaused = false;
	    synchronized (mStatusLock) {
	    	isPaused = mSdkStatus == Status.STATUS_SDK_PAUSED_LISTENING;
	    }

	  if(isPaused) {
		  // A new microphone source is built from the stored audio config; if this throws, the
		  // error is only printed and the status still becomes LISTENING.
		  try {
			  mSource = new GnAudioSourceMic();
			  mSource.init(acrAudioConfig, this);
			  mSource.start();
		  } catch (Exception e) {
			  e.printStackTrace();
		  }
		  updateSdkStatus(Status.STATUS_SDK_LISTENING);
	  } else {
		  // When listening was not paused, nothing restarts and clients get an error carrying
		  // CAUSE_LISTENING_NOT_PAUSED.
		  sendMessageToClients(Msg.MSG_OUT_ERROR, Cause.CAUSE_LISTENING_NOT_PAUSED);
	  }
  }
  
  /**
   * Start internal ID machinery, including ingesting the fingerprint asset files and the core SDK.
   */
  public void startContinuousID() {
      synchronized(analysisLock) {
    	  // Set before start so the worker in start sees continuous mode and skips the immediate
    	  // manual lookup.
    	  continuous = true;
    	  start();
      }
  }

  /**
   * Initiate a single shot ID operation. If it is already listening, it will do a manual lookup.
   * Otherwise it will start the listener until a result arrives or the timeout is reached.
   */
  public void startSingleID() {
	  synchronized(analysisLock) {
		  // When idle, the timeout is cleared and re-posted so only one is pending, then listening
		  // starts and start's worker issues the lookup. When already listening, a manual lookup
		  // runs on the live ACR and no timeout is armed.
		  if(!isListening()) {
  			timeoutHandler.removeCallbacks(timeoutRunnable);
  			timeoutHandler.postDelayed(timeoutRunnable, timeoutMS);
  			start();
		  } else {
			  if(acr != null) {
				  try {
					acr.doManualLookup();
				  } catch (GnException e) {
					  Log.e(TAG, "Unable to perform manual lookup", e);
				  }
			  }
		  }
	  }
  }

  /**
   * Start the ID operation. Will be listening until pause() is called. Ingests fingerprint assets into the cache.
   */
  public void start() {
      // All setup happens on a new thread, so this returns at once and the status reaches
      // LISTENING later; callers cannot rely on isListening right after it returns.
      Log.d(TAG, "IDService::start(): Entry");
      
      Thread thread = new Thread() {
          @Override
          public void run() {
              Log.d(TAG, "IDService::start()::run(): Entry");
              
              try {
            	  // Evaluated on the worker thread; an already listening service only logs and
            	  // keeps its current ACR.
            	  if(!isListening()) {
            		//  Reset all internal operation causes
            		  currentOperationCauses = Cause.CAUSE_UNKNOWN;
            		  
                	  //  Set up callbacks, etc. for handling messages from the SDK
              		  acr = new GnAcr(gnUser, IDService.this);
              		  //  Enable external IDs to be returned
              		  acr.setOptionEnableExternalIDs(true);
              		  video = new GnVideo(gnUser);
              		  video.setOptionEnableLinkData(true);
              		  //  Set up the object used to fetch external IDs of a match.
              		  fetcher = new GnXIDFetcher(gnUser);
              			
          			// The SQLite storage and the fingerprint cache share the external directory
          			// chosen by getExternalTempDir.
          			GnStorageSqlite storageSqlite = new GnStorageSqlite();
                      String extPath = getExternalTempDir();
                      storageSqlite.setStorageFolder(extPath);
                      storageSqlite.setStorageFileSize(5120);
                      storageSqlite.setStorageMemorySize(512);
                      storageSqlite.setStorageTemporaryFolder(extPath);

          			GnFpCache fpCache = new GnFpCache();
                      fpCache.storageLocationSet("gnsdk_lookup_fpcache_stgmdata", extPath);
                      // Ingestion runs on its own thread, so the microphone may start before all
                      // asset fingerprints are in the cache.
                      ingestAssetFingerprints(fpCache);

              		  logMessage("ACR Version: " + GnSdk.getProductVersion());
              		  
              		  // The sample-rate probe runs only once per service instance.
              		  if(acrAudioConfig == null) {
              			  setupAudioConfig();
              		  }  
              		  acr.audioInit(acrAudioConfig);
              		  acr.setOptimizationMode("default");
          
              		  //  Initialize the mic to capture audio.
           			mSource = new GnAudioSourceMic();
              		  mSource.init(acrAudioConfig, IDService.this);
              		  mSource.start();    
            	      
            		  // The status only moves from INITIALIZED to LISTENING; if init has not
            		  // finished or failed, the status stays as it is, clients are told that, and
            		  // acrResultReady ignores results even though the microphone runs.
            		  synchronized(mStatusLock) {
            	          if(mSdkStatus == Status.STATUS_SDK_INITIALIZED) {
            	              mSdkStatus = Status.STATUS_SDK_LISTENING;
            	          }
            	          sendMessageToClients(Msg.MSG_OUT_SDK_STATUS, mSdkStatus);
            	        }   		            		    
              		  acr.setLookupCacheOnly(false);

            	      // In single mode a lookup is forced immediately instead of waiting for the
            	      // SDK to query on its own.
            	      synchronized(analysisLock) {
            	    	  if(!continuous && acr != null) {
            	    		  acr.doManualLookup();
            	    	  }
            	      } 
            	  } else {
            		  logMessage("Already started and listening.");
            	  }          	  
              } catch (GnException e) {
              	e.printStackTrace();
              	Log.e(TAG, "Failed to start with GN exception", e);
              	currentOperationCauses = Cause.CAUSE_ENTOURAGE_ERROR;
            	sendMessageToClients(Msg.MSG_OUT_ERROR, currentOperationCauses);
            	sendMessageToClients(Msg.MSG_OUT_ERROR_SDK_STOP, currentOperationCauses);
            	pause();
              } catch (Exception e) {
                  e.printStackTrace();
                  Log.e(TAG, "Failed to start with exception", e);
              	
              	sendMessageToClients(Msg.MSG_OUT_ERROR, currentOperationCauses);
              	sendMessageToClients(Msg.MSG_OUT_ERROR_SDK_STOP, currentOperationCauses);
              	pause();
              } finally {
                  Log.d(TAG, "IDService::start()::run(): Exit");    	  
              }
          }
      };
      thread.start();
      
      Log.d(TAG, "IDService::start(): Exit");
  }

  /**
   * Walks the asset tree from its root on a background thread, collects fingerprint bundle paths
   * and ingests each one into the given cache with a delegate that copies stream chunks into the
   * SDK's buffer.
   */
  private void ingestAssetFingerprints(final GnFpCache fpCache) {
	  Thread thread = new Thread(new Runnable() {
		  private static final String FINGERPRINT_EXT_SUFFIX = ".bi";
		  private static final String ROOT_ASSET_DIR = "";
		  private static final int MAX_DEPTH = 50;
		  
		  //  Asset paths without a dot are treated as directories.
		  private boolean isDirectory(File f) {
			  boolean retval = false;
			  
			  if(!f.getAbsolutePath().contains(".")) {
				  retval = true;
			  }
			  
			  return retval;
		  }
		
		  // Depth starts at 0 for the asset root and rises by one per directory level; past
		  // MAX_DEPTH it returns null instead of a list.
		  protected ArrayList<String> getFingerprintAssets(AssetManager amgr, String dir, int depth) {
			  ArrayList<String> out = null;
			  
			  if(depth > MAX_DEPTH) {
				  return out;
			  }
		  
			  out = new ArrayList<>();
			  
			  String files[] = null;
			  try {
				  // AssetManager.list returns names only, not full paths; an IOException is logged
				  // and the directory is treated as empty.
				  files = amgr.list(dir);
			  } catch (IOException e) {
				  Log.e(TAG, "could not get files in " + dir + ". " + e.getMessage());
			  }
			  
			  if(files != null) {
				  for(int i=0; i<files.length; i++) {
					  // Asset paths are relative: at the root there is no parent to join.
					  File f = new File(dir.isEmpty() ? null : dir, files[i]);
					  if(isDirectory(f)) {
						  out.addAll(getFingerprintAssets(amgr, f.getPath(), depth+1));
					  } else {
						  //  The file is not a directory; make sure it has the right extension.
						  if(files[i].contains(FINGERPRINT_EXT_SUFFIX)) {
							  out.add(f.getPath());
						  }
					  }
				  }
			  }
			  
			  return out;
		}
		  
		  @Override
		  public void run() {	 				
				AssetManager amgr = getAssets();
				ArrayList<String> filepaths = getFingerprintAssets(amgr, ROOT_ASSET_DIR, 0);
			      IGnFpCacheSourceDelegate delegate = new IGnFpCacheSourceDelegate() {
					@Override
					public void readBundleData(InputStream fpStream, byte[] buffer, int numBytes, int[] totalBytesRead, Boolean[] isExhausted) {
						if(fpStream != null && buffer != null && totalBytesRead != null) {
				            try {
				            	totalBytesRead[0] = fpStream.read(buffer, 0, numBytes);
				            } catch (IOException e) {
				            	Log.e(TAG, "Error ingesting fingerprint! " + e.getMessage());
				            }
				        } else {
				            isExhausted[0] = true;
				            Log.i(TAG, "No more data, done");
				        }
					}
			      };
			      
			      // Files are ingested one after another; a failure on one is logged and the loop
			      // moves to the next.
			      for(String fn : filepaths) {
			    	  try {
						InputStream fs = amgr.open(fn);
						fpCache.ingest(fs, delegate);
					Log.i(TAG, "Ingesting " + fn);
					} catch (FileNotFoundException e) {
						Log.e(TAG, "Could not ingest file " + fn + " " + e.getMessage());
					} catch (GnException e) {
						Log.e(TAG, "Could not ingest file " + fn + " " + e.getMessage());
					} catch (IOException e) {
					    Log.e(TAG, "Could not ingest file " + fn + " " + e.getMessage());
					}
				}			      
			}
	  });
	  thread.start();
}

/**
 * Uses mono at 44100 Hz when the device can open a recorder at that rate, otherwise 8000 Hz.
 */
private void setupAudioConfig() {
	int channels = 1;
	int sampleRate = 44100;
	if(!isSupportedSampleRate(sampleRate))  {
		Log.i("SampleRate Support","SampleRate " + sampleRate + " is not supported falling back to 8000");
		sampleRate = 8000;	
	}
	acrAudioConfig = new GnAcrAudioConfig(1, 1, sampleRate, channels);
}
  
  /**
   * Stop the listener. This does not shut down the SDK machinery.
   */
  public void pause() {
	  //  Shut down audio source
      if(mSource != null) {
    	  mSource.stop();
    	  mSource = null;
      }

      //  Release and drop the acr object
      if(acr != null) {
    	  try {
    		  acr.release();
    	  } catch (GnException e) {
    		  Log.e(TAG, "Unable to release the ACR query", e);
    	  }
    	  acr = null;
      }

      // Clearing continuous here means a later result or timeout is handled as single mode until
      // startContinuousID runs again.
      synchronized(analysisLock) {
          continuous = false;
      }
      
      synchronized(mStatusLock) {
          // Only LISTENING or PAUSED fall back to INITIALIZED; NONE or failed states are left as
          // they are. Clients always receive STOPPED_LISTENING, even though that value is never
          // stored in mSdkStatus.
          if(mSdkStatus == Status.STATUS_SDK_LISTENING || mSdkStatus == Status.STATUS_SDK_PAUSED_LISTENING) {
              mSdkStatus = Status.STATUS_SDK_INITIALIZED;
          }
          sendMessageToClients(Msg.MSG_OUT_SDK_STATUS, Status.STATUS_SDK_STOPPED_LISTENING);
    }
  }
  
  /**
   * Force an identification to happen. If it is listening, will force the query to ixdavan.
   * If it is not listening, it will start continuous ID, and force the ID.
   */
  public void forceID() {
	  if(!isListening()) {
		  startContinuousID();
	  }
	  
	  if(!isListening()) {
		  logMessage("Was not able to start listening, cannot force ID."); 
	  } else {
		  try {
			  acr.doManualLookup();
		  } catch (GnException e) {
			  Log.e(TAG, "Manual lookup failed with GN error", e);
	  	  } catch(Throwable t) {
	  		  Log.e(TAG, "Manual lookup failed with error", t);
	  	  }
	  }
  }

  /**
   * Whether the Acoustic Fingerprinter is listening to audio for queries.
   */
  public boolean isListening() {
	    // A paused service is not listening by this test.
	    synchronized (mStatusLock) {
	    	return mSdkStatus == Status.STATUS_SDK_LISTENING;
	    }
  }
  
  /**
   * Whether the Acoustic Fingerprinter is paused. Paused state indicates that there is a provisioned SDK, but the audio listener has been paused.
   */
  public boolean isListeningPaused() {
	    synchronized (mStatusLock) {
	    	return mSdkStatus == Status.STATUS_SDK_PAUSED_LISTENING;
	    }
  }
  
  /**
   * Sends a status update to the clients, unless listening is paused or the message is "Silence".
   *
   * @param event   The kind of event being reported.
   * @param message Text describing the event.
   */
  private void updateClients(Event event, String message) {  
	  // While paused, events only go to the debug log. Only a message equal to "Silence" ignoring
	  // case is dropped, so the "Silence 0.50" text from acrStatusReady is still sent.
	  if(isListeningPaused()) {
		  Log.d(TAG, "Ate event: " + event.name() + " " + message);
	  } else {
		  if(!"Silence".equalsIgnoreCase(message)) {
			  logMessage("ACR: " + message);
			  IdServiceStatus status = new IdServiceStatus(event.ordinal(), message);
			  sendMessageToClients(Msg.MSG_OUT_STATUS, null, KEY_STATUS, status);
		  }
	  }

  }
  
	/**
	 * All overloads end in the four-argument version; value becomes Message.obj and the optional
	 * parcel travels in the message Bundle.
	 */
	private void sendMessageToClients(Msg message, Object value) {
		sendMessageToClients(message.ordinal(), value);
	}
	
	private void sendMessageToClients(int message, Object value) {
		sendMessageToClients(message, value, null, null);
	}

    private void sendMessageToClients(Msg message, Object value, String key, Parcelable data) {
    	sendMessageToClients(message.ordinal(), value, key, data);
    }

    private void sendMessageToClients(int message, Object value, String key, Parcelable data) {
		synchronized(clientLock) {
			// Walking the list from the end lets remove(i) drop a dead client without skipping the
			// one after it, and a new Message is obtained for each client because a Message is
			// sent only once.
			for(int i=clients.size()-1; i>=0; i--) {
				Message msg = Message.obtain(null, message, value);
				
				// A Bundle is attached only when both a key and data are given.
				if(data != null && !TextUtils.isEmpty(key)) {
					Bundle b = new Bundle();
					b.putParcelable(key, data);
					msg.setData(b);
				}
				
				try {
					clients.get(i).send(msg);
				} catch (RemoteException e) {
					//  The client is gone; stop sending to it.
					clients.remove(i);
				}
			}
		}
}

/**
 * Called by the ACR with the matches for one query. It counts and reports every match, chooses one
 * best match, then fills an IdServiceMatch from its AV work, TV airing, custom data and external
 * IDs before sending it to clients.
 */
@Override
@SuppressWarnings("unused")
public void acrResultReady (GnResult result) {

	  // Results are ignored unless the status is LISTENING; this return also skips the single-mode
	  // cleanup at the end.
	  if(!isListening())
	  	return;

	  	// Collects, per program title, each channel name and a "tui-tag" string. For example
	  	// add("Channel A", "123", "abc") stores "Channel A" and "123-abc".
	  	final class ChannelInfo
	  	{
	  		private ArrayList<String> names;
	  		private ArrayList<String> tuitags;
	  		
	  		public ChannelInfo()
	  		{
	  			names = new ArrayList<>();
	  			tuitags = new ArrayList<>();
	  		}
	  		
	  		public void add(String name, String tui, String tuitag) {
	  			this.names.add(name);
	  			StringBuilder tuiTagBuilder = new StringBuilder(tui);
	  			tuiTagBuilder.append('-').append(tuitag);
	  			tuitags.add(tuiTagBuilder.toString());
	  		}
	  		
	  		public ArrayList<String> getNames()
	  		{
	  			return this.names;
	  		}
	  		
	  		public ArrayList<String> getTuiTags()
	  		{
	  			return this.tuitags;
	  		}
	  	};
	  	
	  try
	  {
		  // Selection rules: a single result becomes the best match. With several, the first is a
		  // weak candidate that is dropped as soon as a title differs from the one before, so it
		  // survives only when every title is equal ignoring case. A match equal to lastACRMatch
		  // becomes best regardless.
		  GnIterator matches = result.getAcrMatch();
	      int isize = 0;

	      IGnAcrMatch bestMatch = null;
	      IGnAcrMatch weakMatch = null;
	      String programTitle = null;
	      
	      HashMap<String, ChannelInfo> channelMap = new HashMap<> ();
	      
	      boolean hasNext = matches.hasNext();
	      if(hasNext) {
	    	  while (matches.hasNext()) {
	  			IGnAcrMatch aMatch = (IGnAcrMatch) matches.next();
					// With results A and B, the weak match is dropped and, unless one equals the
					// previous best, bestMatch stays null and clients hear "Too many results."
					if (isize == 0 && !matches.hasNext()) {
						bestMatch = aMatch;
					} else if (isize == 0) {
						weakMatch = aMatch;
					}

					if (lastACRMatch != null && lastACRMatch.equals(aMatch)) {
						bestMatch = aMatch;
					}
				
				IGnVideoTitle title = aMatch.getTitle();
				String titRes = "";
				if(title != null) {
			        titRes = title.getDisplay();
				}
				String subRes = aMatch.getSubTitle();
		        // Positions are treated as milliseconds; a non-numeric value throws here and is
		        // reported through the generic failure path below.
		        String posRes = getFormattedPosition(aMatch.getAdjustedPosition());
		        String chnRes = "";
		        IGnTvAiring tvAiring = aMatch.getTvAiring();
		        if (tvAiring != null) {
		        	IGnTvChannel channel = tvAiring.getChannel();
		        	if (channel != null) {
	        			chnRes = channel.getCallsign();
	        			
	        			if(titRes == null) {
	        				titRes = "";
	        			}
	        			// Channels are grouped under the match title, with "" standing for a
	        			// missing title, so several airings of one program share one entry.
	        			ChannelInfo chInfo = channelMap.get(titRes);
	        			if(chInfo == null)
	        			{
	        				chInfo = new ChannelInfo();
	        				channelMap.put(titRes, chInfo);
	        			}
	        			
	        			chInfo.add(channel.getName(), channel.getTUI(), channel.getTUITag());
		        	}
		        }

		        if(titRes != null) {
		        	if(weakMatch != null&&programTitle!=null && !programTitle.equalsIgnoreCase(titRes)) {
		        		//  Discard the weak match when the results name different programs.
		        		weakMatch = null;
		        	}
					programTitle = titRes;
				}

		        // isize is incremented inside the format arguments, so it both numbers the matches
		        // from 1 and ends as the result count.
		        String matchRes = String.format("ACR: %s(%s) %s %s (Match #%d)", titRes, subRes, chnRes, posRes, ++isize);
		        updateClients(Event.EVENT_STATUS, matchRes);
			}
	      }

          // The weak match is used only when no stronger choice was made.
          if (weakMatch != null && bestMatch == null) {
              bestMatch = weakMatch;
          }
        
   	  	  if (isize == 0)
  		  {
  			  // The first empty result after a match triggers one manual lookup instead of a
  			  // NO_MATCH report; a second empty result reports the miss.
  			  if (retryState == RetryState.MATCHED)
  			  {
  				  retryState = RetryState.NOT_MATCHED;
  				  acr.doManualLookup();
  			  }
  			  else
  			  {
  			  	logMessage("NO MATCH");
            	updateClients(Event.EVENT_NO_MATCH, "Zero results returned.");
            	sendMessageToClients(Msg.MSG_OUT_NO_MATCH, currentOperationCauses);
  			  }
  		  }
  		  else if (bestMatch == null)
  		  {
  			  logMessage("Multiple matches returned, postponing an ID.");
  			  
           	updateClients(Event.EVENT_NO_MATCH, "Too many results.");
            
            //  The algorithm could not identify a best match. 
            currentOperationCauses = Cause.CAUSE_DUPLICATE_MATCHES;
	      	// Results were returned but none could be chosen, so the miss carries
	      	// CAUSE_DUPLICATE_MATCHES.
	      	sendMessageToClients(Msg.MSG_OUT_NO_MATCH, currentOperationCauses);
  		  }
  		  else
  		  {
  			
  			retryState = RetryState.MATCHED;
  			
  			//  The following code sets up the arguments for the match message.
  			String tvProgramGnid = null;
  			String avWorkGnid = null;
  			String programName = "";
  			String externalId = null;
  			String adjustedPosition = null;
  			int actualPosition = 0;
  			// -1 marks an unknown duration or air time in the sent match.
  			int durationMax = -1;
  			String duration = null;
  			String durationUnit = null;
  			String fingerprintCreatedDate = null;
  			long airDateStart = -1;
  			long airDateEnd = -1;
  			boolean isHotCacheResult = false;
  			
		    lastACRMatch = bestMatch;
		    
		    IGnVideoTitle title = bestMatch.getTitle();
			if (title != null) {
				programName = title.getDisplay();
	        }
			logMessage("Reporting a good match for " + programName);

			IGnTvAiring tvAiring = bestMatch.getTvAiring ();
			IGnVideoWork avWork = bestMatch.getAvWork();

			//  Build up the necessary data points from the AV Work.
	        if (avWork != null) {
				String tui = avWork.getTUI();
				String tag = avWork.getTUITag();
				StringBuilder builder = new StringBuilder().append(tui).append("-").append(tag);
				avWorkGnid = builder.toString();
				duration = avWork.getDuration();
				durationUnit = avWork.getDurationUnit();
	        }
			
			//  Populate data from the TV AIRING
	        if (tvAiring != null) {
		        IGnTvProgram tvProg = tvAiring.getTvProgram();
				String tui = tvProg.getTUI();
				String tag = tvProg.getTUITag();
				StringBuilder builder = new StringBuilder().append(tui).append("-").append(tag);
				tvProgramGnid = builder.toString();
				duration = tvAiring.getDuration();
				durationUnit = tvAiring.getDurationUnit();
				// A match with a TV airing or custom data is flagged as a hot-cache result.
				isHotCacheResult = true;
			
				//  Parse the airing start and end times.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
				try {
					Date dateStart = format.parse(tvAiring.getDateStart());
					airDateStart = dateStart.getTime();
				} catch (ParseException pe) {}
				try {
					Date dateEnd = format.parse(tvAiring.getDateEnd());
					airDateEnd = dateEnd.getTime();
				} catch (ParseException pe) {}
	        }

	        //  Populate data from the CUSTOM DATA
	        IGnCustomData customData = bestMatch.getCustomData();
	        if (customData != null) {
	        	ByteBuffer buffer = customData.getData();
	        	// The custom data is read as JSON text. optString returns "" for a missing key, so
	        	// these fields become empty rather than null, and an empty avWorkGnid still lets
	        	// the match be sent below. A parse failure keeps the earlier values.
	        	String data = new String(buffer.array());
				try {
		        	JSONObject dataObj = new JSONObject(data);
		        	externalId = dataObj.optString("teleport-airing-id");
		        	avWorkGnid = dataObj.optString("ixdavan-id");
		        	programName = dataObj.optString("title");
				} catch (Exception ex) {}
				isHotCacheResult = true;
	        }  		

	        // Each non-empty external ID overwrites the previous one, so the last one wins and
	        // replaces any ID from the custom data. Values containing "{" are parsed as compound
	        // IDs; others are used as they are.
	        Iterator<GnExternalID> extIdItr = fetcher.fetchVideoWorkExternalIDs(bestMatch, IDService.XID_PREFERRED_SOURCE);
	        if(extIdItr != null) {
		        //	Loop through all of the external IDs. We save the last one we find.
		        while(extIdItr.hasNext()) {
		            IGnExternalID extId = extIdItr.next();
		            String value = new String(extId.getValue());

				if(!TextUtils.isEmpty(value)) {
					if (value.contains("{")) {
				    	try {
				    		JSONObject jObj = new JSONObject(value);
				    		CompoundXIDBase cXid = CompoundXIDBase.getInstance(jObj, client, clientHash);
							String[] xids = new String[3];
				    		if (cXid.parse()) {
				        		
								// The stage, demo and prod airings fill three slots, with "" for a
								// missing one; when the map is null or empty the slots stay null.
								HashMap<CompoundXIDBase.InstanceDescription, String> mMappings = cXid.getAirings();
				        		if (mMappings!=null) {
				        			if (mMappings.size()>0) {
				        				if (mMappings.containsKey(CompoundXIDBase.InstanceDescription.C_XID_INSTANCE_STAGE))
				        					xids[0] = mMappings.get(CompoundXIDBase.InstanceDescription.C_XID_INSTANCE_STAGE);
				        				else xids[0] = "";

				        				if (mMappings.containsKey(CompoundXIDBase.InstanceDescription.C_XID_INSTANCE_DEMO))
				        					xids[1] = mMappings.get(CompoundXIDBase.InstanceDescription.C_XID_INSTANCE_DEMO);
				        				else xids[1] = "";

				        				if (mMappings.containsKey(CompoundXIDBase.InstanceDescription.C_XID_INSTANCE_PROD))
				        					xids[2] = mMappings.get(CompoundXIDBase.InstanceDescription.C_XID_INSTANCE_PROD);
				        				else xids[2] = "";
				        				
				        			}
				        		}
								
								Log.d(TAG, "acrResultReady(): Version: " + cXid.getVersion());
								Log.d(TAG, "acrResultReady(): Stage Version: " + xids[0]);
								Log.d(TAG, "acrResultReady(): Demo Version: " + xids[1]);
								Log.d(TAG, "acrResultReady(): Prod Version: " + xids[2]);
								// getIndex chooses which slot becomes the external ID.
								externalId = xids[cXid.getIndex()];
								Log.d(TAG, "acrResultReady(): AiringID: " + externalId);
				    		} else {
				    			Log.e(TAG, "Unable to extract cXID Instance");
				    		}
				    	} catch (JSONException e) {
				    		Log.e(TAG, "Unable to parse JSON Object");
				    	} 
				    } else {
				    	externalId = value;
				    }
				}
		        }
		    }
	        
	        // A failure here leaves the adjusted position null.
	        try
	        {
				adjustedPosition = bestMatch.getAdjustedPosition();
	        }
	        catch (Exception e)
	        {
	        	adjustedPosition = null;
	        }
	        
	        // The actual position stays 0 when absent and becomes -1 when it cannot be parsed.
	        try {
	        	String actualPositionStr = bestMatch.getActualPosition();
	        	if(actualPositionStr != null) {
	        		actualPosition = Integer.parseInt(actualPositionStr);
	        	}
	        } catch (Exception e) {
	        	Log.w(TAG, "Couldn't parse actualPosition into an integer.", e);
	        	actualPosition = -1;	
	        }
	        
            int positionInt = Integer.parseInt(adjustedPosition);
            // For custom-data matches, when adjusted + 8000 exceeds actual, the adjusted position
            // becomes actual + 3000. For example adjusted 5000 and actual 10000 give 13000 >
            // 10000, so "13000"; adjusted 1000 and actual 10000 give 9000, so it stays "1000".
            if(customData != null && positionInt + 8000 > actualPosition) {
            	adjustedPosition = String.valueOf(actualPosition + 3000);
            }
            
	        
            fingerprintCreatedDate = bestMatch.getFingerprintCreationDate();
	        try {
                if(!TextUtils.isEmpty(duration)) {
                    // A duration in "sec" is scaled by 1000, so "1800" seconds becomes 1800000;
                    // other units are kept as they are, and a parse failure leaves -1.
                    durationMax = Integer.parseInt(duration);
                    if(durationUnit != null && durationUnit.equalsIgnoreCase("sec")) {
                    	durationMax *= 1000;
                    }
                }
	        } catch (Exception e) {
	        	logMessage("Couldn't parse duration [" + duration + "] into an integer.");
	        }
	        
	        // A match is sent only if at least one Ixdavan ID was found. Otherwise clients
	        // receive nothing for this result.
	        if(tvProgramGnid != null || avWorkGnid != null) {
		      	List<String> channels = null;
		      	List<String> channelTuiTags = null;
		      	// Channels are looked up by the final program name, which custom data may have
		      	// replaced; when it no longer matches a title key, both channel lists are null.
		      	ChannelInfo chInfo = channelMap.get(programName);
		      	if(chInfo != null) {
		      		channels = channelMap.get(programName).getNames();
		      		channelTuiTags = channelMap.get(programName).getTuiTags();
		      	}
		      	
				IdServiceMatch idMatch = new IdServiceMatch(tvProgramGnid, avWorkGnid, programName, channels, channelTuiTags, airDateStart, airDateEnd, adjustedPosition, actualPosition, durationMax, fingerprintCreatedDate, externalId, isHotCacheResult);
				sendMessageToClients(Msg.MSG_OUT_MATCH, null, KEY_MATCH, idMatch);
	        }
  		}
	} catch (GnException e) {
	  	//  GN SDK error occurred.
        Log.e(TAG, "GN result failure", e);
        updateClients(Event.EVENT_FAILURE, e.getMessage());
        sendMessageToClients(Msg.MSG_OUT_ERROR, currentOperationCauses);
	} catch (Exception e) {
        Log.e(TAG, "Result failure", e);
        updateClients(Event.EVENT_FAILURE, e.getMessage());
        sendMessageToClients(Msg.MSG_OUT_ERROR, currentOperationCauses);
	}
  	// In single mode every processed result, matched or not, ends listening and cancels the
  	// pending timeout.
  	synchronized(analysisLock) {
    	if(!continuous) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        	pause();
    	}
  	}
	}
  	
  @Override
  public void acrStatusReady (GnAcrStatus acrStatus) {
  			int statusType = acrStatus.getStatusType();
  			// A status of type 80 above 0.95 marks the operation as silent; 0.97 sets
  			// CAUSE_SILENCE, while 0.90 leaves the cause unchanged.
  			if (statusType == 700) {
  				updateClients(Event.EVENT_TRANSITION, "Transition");
  			} else if (statusType == 80 && acrStatus.getValue() > 0.95F) {
  				//  Mostly silent audio
  				currentOperationCauses = Cause.CAUSE_SILENCE;
  			}

  			String result = null;
  			
  			switch (statusType) {
  				case 10:	result = "Query begin...";				break;
  				case 20:	result = "Connecting...";				break;
  				case 30:	result = "Sending...";					break;
  				case 40:	result = "Receiving...";				break;
  				case 45:	result = "Fingerprint started...";		break;
  				case 50:	result = "Fingerprint generated...";	break;
  				case 70:	result = String.format("Silence %.2f", acrStatus.getValue());	
  							break;
  				case 80:	result = String.format("Silence ratio %.2f", acrStatus.getValue());		
  							break;
  				case 81:	result = "Noise...";					break;
  				case 82:	result = "Music...";					break;
  				case 83:	result = "Speech...";					break;
  				case 100:	result = "Local lookup complete...";	break;
  				case 110:	result = "Online lookup complete...";	break;
  				case 200:	result = "Normal match mode...";		break;
  				case 210:	result = "No match mode...";			break;
  				// On an error status, a connected network means the failure is inside the SDK, so
  				// clients get ERROR and ERROR_SDK_STOP and listening stops. Without a network only
  				// an error with CAUSE_NO_NETWORK is sent and listening continues.
  				case 600: {
  					result = String.format("Error %s(0x%x)", acrStatus.getErrorDescpription(), acrStatus.getError());
  					//  Check to see if there is currently a network connection
  					ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
  					NetworkInfo ni = connMgr.getActiveNetworkInfo();
  					 
  					if(ni != null && ni.isConnected()) {
  			        	//  The network is up, so the failure is inside the SDK.
  						currentOperationCauses = Cause.CAUSE_ENTOURAGE_ERROR;
  		            	sendMessageToClients(Msg.MSG_OUT_ERROR, currentOperationCauses);
  		            	sendMessageToClients(Msg.MSG_OUT_ERROR_SDK_STOP, currentOperationCauses);
                        timeoutHandler.removeCallbacks(timeoutRunnable);
                        synchronized(analysisLock) {
  		            	   pause();
                        }
  					} else {
  						currentOperationCauses = Cause.CAUSE_NO_NETWORK;
  		            	sendMessageToClients(Msg.MSG_OUT_ERROR, currentOperationCauses);
  					}
  					break;
  				}
  				case 700:	result = "Transition detected...";		break;
  				default:	result = "Unknown status...";			break;
  				}  			
  			
  			if(result != null && result.length() > 0) {
  				logMessage(result);
  				updateClients(Event.EVENT_STATUS, result);
  			}
  }
    	
    //  Logging of ACR messages is disabled.
    private void logMessage(String result) {
	}

	/**
     * Detect if the device supports audio at a given sample rate
     * @param sampleRate sample rate in Hz
     * @return true if a recorder could be created at that sample rate
     */
    private boolean isSupportedSampleRate(int sampleRate) {
         // Support is judged only by whether a mono 16-bit recorder can be constructed at that
         // rate with five times the minimum buffer; the recorder is released at once.
         boolean retval;
         
         try {
            final int minSize = AudioRecord.getMinBufferSize( sampleRate,
                   AudioFormat.CHANNEL_CONFIGURATION_MONO,
                   AudioFormat.ENCODING_PCM_16BIT );
             final AudioRecord audio = new AudioRecord(
                   MediaRecorder.AudioSource.MIC, 
                   sampleRate, 
                   AudioFormat.CHANNEL_CONFIGURATION_MONO,
                   AudioFormat.ENCODING_PCM_16BIT, 
                   minSize*5);
             audio.release();
             retval = true;
         } catch( Exception e ) {
             e.printStackTrace();
             retval = false;
         }
         
         return retval;
     }
    
  /**
   * Converts milliseconds to hours, minutes and seconds. For example "3723000" gives 3723 seconds,
   * so 1 hour, 62 % 60 = 2 minutes and 3 seconds, "01:02:03". Hours do not wrap, so 90000000 gives
   * "25:00:00".
   */
  private String getFormattedPosition(String position) {
	  int milliSecond = Integer.valueOf(position);
	  int second = milliSecond/1000;

	  int hour = second/3600;
	  
	  int minutes = second/60;
	  
	  minutes %= 60;
	  
	  second %= 60;
	  
	  return String.format("%02d:%02d:%02d", hour, minutes, second);
  }
  
	/**
	 * The serialized user is cached in preferences under the client ID. The first run registers a
	 * new online user and commits it synchronously, and later runs rebuild it from the stored
	 * string, so a different client ID gets its own entry.
	 */
	private GnUser loadOrCreateUser() throws GnException {
		GnUser rUser = null;
		
		if (TextUtils.isEmpty(client) || TextUtils.isEmpty(client_tag)) {
			GnException gne = new GnException("No client ID or tag provided.");
			throw gne;
		}
		
		SharedPreferences store = this.getSharedPreferences(PREFS_NAME, 0);
		
		String serialized = store.getString(client, null);
		
		if (serialized == null) {
			//  Create new user and save
			rUser = new GnUser(GnTypes.GnUserRegisterMode.Online, client, client_tag, "1.0");
			//  save for future use
			serialized = rUser.getSerializedUser();

			SharedPreferences.Editor store_editor = store.edit();
			store_editor.putString(client, serialized);
			store_editor.commit();

		} else {
			//  Use existing user
			rUser = new GnUser(new String(serialized));
		}

		return rUser;
	}

	/**
	 * Initializes the SDK with the license text and its length, then loads or creates the user and
	 * makes it the default. It returns false on an SDK exception and true only when a user exists.
	 * It runs on init's worker thread while mStatusLock is held.
	 */
	private boolean initSDK() {
  	  boolean result = false;
  			
  			try {
  				GnApplicationContext appContext = new GnApplicationContext(getApplicationContext());
  
  				GnSdk.initialize(appContext, license_data, license_data.length()); 
  				
  				gnUser = loadOrCreateUser();
  				GnSdk.setDefaultUser(gnUser);
  
  	        } catch (GnException e) {
  				logMessage("GNSDK initialize failed with an error: " + e.getLocalizedMessage());
  				return result;
  			}
  
  			if (gnUser != null) {
  				result = true;
  			}
  			return result;
  	  }
  
	/**
	 * Every microphone buffer goes to clients before the ACR sees it; clients get the array
	 * without the size. After pause sets acr to null, the ACR is not fed.
	 */
	@Override
	public void audioBytesReady(byte[] bytes, int size) {
			//  Pass bytes along to anybody interested. They will need to know the sampling rate, etc. in order to do anything useful.
		   	sendMessageToClients(Msg.MSG_OUT_MIC_DATA_RECEIVED, bytes);
		
	      try {
			  if(acr != null) {
				  acr.writeBytes(bytes, size);
			  }
		} catch (GnException e) {
			Log.e(TAG, "writeBytes failed; " + e.getMessage());
		}
	}

	/**
	 * Same chunk-reading contract as the delegate inside ingestAssetFingerprints; the shown
	 * ingestion passes that anonymous delegate rather than the service.
	 */
	@Override
	public void readBundleData (InputStream fpStream, byte[] buffer, int numBytes, int[] totalBytesRead, Boolean[] isExhausted) {
	    if(fpStream != null && buffer != null && totalBytesRead != null) {
	            try {
	            	totalBytesRead[0] = fpStream.read(buffer, 0, numBytes);
	            } catch (IOException e) {
	            	Log.e(TAG, e.getMessage());
	            }
	        } else {
	            isExhausted[0] = true;
	        }
	}

    /**
     * Runs on the looper it was built on and maps each incoming Msg ordinal to a service call; OUT
     * and unknown ordinals fall to the default Handler behavior.
     */
    private static class IDServiceHandler extends Handler {
		WeakReference<IDService> service;
		
		public IDServiceHandler (Looper looper)	{
			super(looper);
		}
		
		public IDServiceHandler () {
			super();
		}
		
		public void setService(IDService idService) {
			service = new WeakReference<>(idService);
		}
		
    	@Override
    	public void handleMessage(Message msg) {
    		Log.d(TAG, "IDService::handleMessage(): Entry");

    		// The weak reference can be cleared, so every case checks for null before touching the
    		// service.
    		IDService idService = service.get();

    		switch(Msg.fromInteger(msg.what)) {
    		case MSG_IN_REGISTER_LISTENER: {
				if(idService != null) {
					synchronized (idService.clientLock) {
      	    				// On the first registration the Manager's Messenger is added as a
      	    				// client before the caller's, so it receives every outgoing message
      	    				// too.
      	    				if(idService.clients.size() == 0) {
      	    					idService.setManagerWithMessgener(idService);		    	    				
      	    				}
      	    				
      	    				idService.clients.add(msg.replyTo);
      	    				// init runs on every registration but does nothing once the SDK is
      	    				// initialized or listening.
      	    				idService.init();
      	    			}
      	    		}
			} break;

    		case MSG_IN_UNREGISTER_LISTENER: {
				if(idService != null) {
    	    			synchronized(idService.clientLock) {
    	    				// Messenger equality compares the underlying binders, so a client that
    	    				// re-sends its own replyTo is found and removed.
    	    				idService.clients.remove(msg.replyTo);
    	    			}
				}
			} break;

    		case MSG_IN_INITIALIZE: {
				if(idService != null) {
					idService.init();
				}
			} break;

    		case MSG_IN_START_CONTINUOUS_ID: {
				if(idService != null) {
  		      	      idService.startContinuousID();		    	    				
				}
			} break;
			
    		case MSG_IN_STOP_CONTINUOUS_ID: {
    			if(idService != null) {
    	      		  // pause is run under analysisLock so it does not interleave with the timeout
    	      		  // or a single-ID start.
    	      		  synchronized(idService.analysisLock) {
    	      			  idService.pause();
    	      		  }
				}
			} break;
			
    		case MSG_IN_SINGLE_ID: {
				if(idService != null) {
    	      		  // arg1 carries the timeout in milliseconds; a sender leaving it at 0 gets
    	      		  // the 15000 ms default.
    	      		  idService.timeoutMS = msg.arg1;
    	      		  if(idService.timeoutMS <= 0) {
    	      			  idService.timeoutMS = TIMEOUT_DEFAULT_MS;
    	      		  }
    		    		  idService.startSingleID();
				}
			} break;
			
    		case MSG_IN_PAUSE_LISTENING: {
				if(idService != null) {
  		      	      idService.pauseAudioListening();
				}
			} break;
			
    		case MSG_IN_RESUME_LISTENING: {
				// A resume request when not paused is ignored here without any reply.
				if(idService != null && idService.isListeningPaused()) {
					idService.resumeAudioListening();
				}
			} break;

    		default: {
				super.handleMessage(msg);
			} break;
			}
    		Log.d(TAG, "IDService::handleMessage(): Exit");
	  }
	}
  
	/**
	 * Gives the Manager a Messenger on this service's own binder and adds the Messenger it returns
	 * to the client list. Called under clientLock from the register case.
	 */
	private void setManagerWithMessgener(IDService service) {
    	Messenger msgr = new Messenger(messenger.getBinder());
    	Messenger client = Manager.getInstance().setServiceMessenger(msgr);
    	service.clients.add(client);   	
	}
    
	/**
	 * Picks the app's external files directory, then the external storage root, and finally a
	 * fixed path when both are unavailable.
	 */
	private String getExternalTempDir() {
		//  Try to get an external files directory
		File efd = this.getExternalFilesDir(null);
		String extPath = null;
		
		//  Protect against a return of null.
		if(efd != null) {
			extPath = efd.getAbsolutePath();
		}
		
		//  Fall back to the root of external storage.
		if(TextUtils.isEmpty(extPath)) {
			File esd = Environment.getExternalStorageDirectory();
			if(esd != null) {
				extPath = esd.getAbsolutePath();
			}
		}
		//  Last resort when both of the above fail.
		if(TextUtils.isEmpty(extPath)) {
			extPath = "/sdcard/";
		}
		
		return extPath;
	}
	
	/**
	 * Appends one line, a timestamp from "MM-dd HH:mm:ss.SSS" plus the message, to a file at the
	 * external storage root, and only while that storage is mounted.
	 */
	public static void printLogToFile(String message) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// Creating file only if it does not exist already
			BufferedWriter buf = null;
			File file = new File(Environment.getExternalStorageDirectory(), "IDService_Logs.txt");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
			String formattedDate = simpleDateFormat.format(new Date());
			try {
				// Writing to log file in append mode
				buf = new BufferedWriter(new FileWriter(file, true));
				buf.append(formattedDate + " " +message);
				buf.newLine();
				buf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * The status is set under the lock and sent after it; start and pause change the status
     * directly and send their own notifications instead.
     */
    private void updateSdkStatus(Status status) {
        synchronized (mStatusLock) {
            mSdkStatus = status;
        }
        sendMessageToClients(Msg.MSG_OUT_SDK_STATUS, mSdkStatus);
    }

}
