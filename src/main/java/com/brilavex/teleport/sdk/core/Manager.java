/*
 * Coordinates, as one shared instance, an external identification service reached through
 * Messengers, the scripts played for an identified airing, the registered views, local broadcasts
 * and status-bar notifications. A match passed to showAiring is mapped to an airing id and its
 * script JSON is fetched through CmsLookup. The lookup callback pauses listening, stores a
 * CompleteStart and stops the current script, and completeStop later posts the CompleteStart to
 * build and start the new script. curScriptLock guards currentScript and the pending
 * CompleteStart, statusLock guards the last service status, and mShowTimingLock guards the
 * show-timing mode. Broadcasts are dropped until registerReceiver has created the
 * LocalBroadcastManager, and notifications need a context stored by startListening.
 */
package com.brilavex.teleport.sdk.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.brilavex.macaron.IDService;
import com.brilavex.macaron.IdServiceMatch;
import com.brilavex.macaron.R;
import com.brilavex.sapi.AppCredentials;
import com.brilavex.teleport.sdk.agent.OnQuizgameRewardClaimListener;
import com.brilavex.teleport.sdk.agent.OnQuizgameRewardNoAppListener;
import com.brilavex.teleport.sdk.agent.TeleportAgent;
import com.brilavex.teleport.sdk.presentation.BaseScript;
import com.brilavex.teleport.sdk.presentation.HtmlModuleDataParser;
import com.brilavex.teleport.sdk.presentation.ModuleDataParser;
import com.brilavex.teleport.sdk.presentation.Presentation;
import com.brilavex.teleport.sdk.presentation.Script;
import com.brilavex.teleport.sdk.presentation.TeleportView;
import com.brilavex.teleport.sdk.presentation.interactive.poll.PollModuleDataParser;
import com.brilavex.teleport.sdk.presentation.interactive.quizgame.QuizQuestionModuleDataParser;
import com.brilavex.teleport.sdk.presentation.interactive.quizgame.RewardModuleDataParser;
import com.brilavex.teleport.sdk.utility.DataLoader;
import com.brilavex.teleport.sdk.utility.Utility;

import java.util.Hashtable;

import org.json.JSONObject;

public class Manager {

	static final String TAG = "Manager";

    /**
     * Initial Hashtable capacities only; the tables grow past them as entries are added.
     */
    private static final int DEFAULT_SCRIPT_CAPACITY = 4;
    private static final int DEFAULT_VIEW_CAPACITY = 4;

    /**
     * Registered views keyed by teleport id; registering a second view with the same id replaces
     * the first.
     */
    private Hashtable<String, TeleportView> views = null;
    private Hashtable<String, BaseScript> scripts = null;
    /**
     * Filled by addAiringId; findUsableAiringId looks keys up with the match's getGnid value and
     * uses the mapped value as the airing id.
     */
    private Hashtable<String, String> airings = null;

    private Object curScriptLock = null;
    private Object mShowTimingLock = null;
    /**
     * The script now playing, or null; every read and write of it in this class happens under
     * curScriptLock.
     */
    private BaseScript currentScript = null;
    /**
     * Pending start built when script JSON arrives; completeStop posts it and then clears it, and
     * completeStart drops it while listening is paused. Guarded by curScriptLock.
     */
    private CompleteStart mCompleteStart;
    /**
     * Static, so the mode outlives clear() and is shared by any later instance; the constructor
     * and getScriptShowTiming reload it from TeleportAgent.
     */
    private static ScriptShowTiming mShowTiming = ScriptShowTiming.SHOW_NEW;

    private String host = "stage.cdn.example";
    private String clientId;
    private AppCredentials creds;
    private Context context;
    private LocalBroadcastManager localBroadcastManager = null;
    private boolean multiScriptPlay = false;

    private boolean showNotifications;
    /**
     * Pre-incremented on every post, so each notification gets a new id.
     */
    private int notificationID;
    /**
     * Reset by initNotifications and onResume; gives both the plural quantity and the number shown
     * in the message.
     */
    private int unreadNotificationCount;
    /**
     * Plurals resource id for the notification text, replaceable through
     * setNotificationMessageTemplate.
     */
    private int notificationMessage = R.plurals.notification_message;
    private String notificationTitle;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private Object statusLock = new Object ();
    /**
     * Last status reported by the service through IncomingServiceHandler; guarded by statusLock.
     */
    private IDService.Status lastStatus = IDService.Status.STATUS_SDK_NONE;
    /**
     * Set to null after a failed send; until setServiceMessenger supplies another, sendOutgoing
     * sends nothing.
     */
    private Messenger outgoingServiceMessenger = null;
    /**
     * Created once by setServiceMessenger and handed to the service for its replies.
     */
    private Messenger incomingServiceMessenger = null;
    /**
     * Maps a module type string to the parser for its data; several types share one parser
     * instance.
     */
    private Hashtable<String, ModuleDataParser> moduleDataParsers;

    private OnQuizgameRewardClaimListener quizgameRewardClickListener = null;
    private OnQuizgameRewardNoAppListener quizgameRewardNoAppListener = null;

    private static Manager instance;
    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized Manager getInstance() {
        if ( instance == null ) {
            instance = new Manager();
        }
        return instance;
    }

    /**
     * Drops only the shared reference, so the next getInstance builds a fresh Manager while
     * holders of the old one keep using it.
     */
    public static synchronized void clear() {
        instance = null;
    }

    /**
     * The Handler made here binds to the calling thread's Looper, so the first getInstance must
     * run on a thread that has one, such as the main thread.
     */
    protected Manager() {
        curScriptLock = new Object();
        mShowTimingLock = new Object();
        airings = new Hashtable<String, String>();
        scripts = new Hashtable<String, BaseScript>(DEFAULT_SCRIPT_CAPACITY);
        views = new Hashtable<String, TeleportView>(DEFAULT_VIEW_CAPACITY);
        moduleDataParsers = new Hashtable<String, ModuleDataParser>();

        mShowTiming = TeleportAgent.getScriptShowTiming();

		// CompleteStart runs are posted to this Handler, so new scripts are created and started on
		// the thread that built the Manager.
		mHandler = new Handler();

        // One HTML parser instance serves the text, image, video, html and result types.
        HtmlModuleDataParser htmlDataParser = new HtmlModuleDataParser();
        setModuleDataParser("text", htmlDataParser);
        setModuleDataParser("image", htmlDataParser);
        setModuleDataParser("video", htmlDataParser);
        setModuleDataParser("html", htmlDataParser);

        PollModuleDataParser pollDataParser = new PollModuleDataParser();
        setModuleDataParser("poll", pollDataParser);

        setModuleDataParser("result", htmlDataParser);

        QuizQuestionModuleDataParser quizQuestionDataParser = new QuizQuestionModuleDataParser();
        setModuleDataParser("quizgame", quizQuestionDataParser);

        RewardModuleDataParser rewardDataParser = new RewardModuleDataParser();
        setModuleDataParser("reward", rewardDataParser);
    }

    /**
     * Runs on the HandlerThread made in setServiceMessenger; only status messages are acted on,
     * and their obj is cast to IDService.Status.
     */
    private class IncomingServiceHandler extends Handler {
        public IncomingServiceHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            IDService.Msg cmd = IDService.Msg.fromInteger(msg.what);
            switch (cmd) {
                case MSG_OUT_SDK_STATUS:
                    // Locked so isAnalyzing and isIdServiceListeningPaused, called on other
                    // threads, see the latest status.
                    synchronized (statusLock) {
                        lastStatus = (IDService.Status) msg.obj;
                    }
                    break;
            }
        }
    }

    /**
     * The first call starts a HandlerThread and creates the incoming Messenger for the service to
     * reply to; later calls reuse them, and no thread is quit here.
     */
    public Messenger setServiceMessenger(Messenger msgr) {
        // Replaces any earlier outgoing messenger, including one cleared after a failed send.
        outgoingServiceMessenger = msgr;
        //Create incoming handler thread
        if (incomingServiceMessenger == null) {
            HandlerThread thread = new HandlerThread("ServiceOutMesssenger");
            thread.start();
            incomingServiceMessenger = new Messenger(new IncomingServiceHandler(thread.getLooper()));
        }
        return incomingServiceMessenger;
    }

    /**
     * Caches the manager from the first non-null context; later calls ignore the argument, and
     * with no cache a null context yields null, which the broadcast methods treat as a reason to
     * send nothing.
     */
    private LocalBroadcastManager getLbm(Context context) {
        if ( localBroadcastManager == null ) {
            if ( context == null ) {
                Log.w(TAG, "No context, cannot get lbm");
                return null;
            } else {
                localBroadcastManager = LocalBroadcastManager.getInstance(context);
            }
        }
        return localBroadcastManager;
    }

    /**
     * Broadcasts the view's last state at once, which reaches receivers only if a
     * LocalBroadcastManager is already cached.
     */
    public void registerView(TeleportView theView) {
        String tag = theView.getTeleportId();
        views.put(tag, theView);
        broadcastViewingState(theView.getLastState());
    }

    public void unregisterView(TeleportView theView) {
        String tag = theView.getTeleportId();
        views.remove(tag);
    }

    /**
     * Analysis is started only if listening succeeded, so a null context returns false without
     * contacting the service.
     */
    public boolean startService(Context context) {
        boolean result;

        result = startListening(context);
        if (result) {
            result = startAnalysis();
        }

        return result;
    }

    public boolean startListening(Context context)
    {
    	boolean result = false;

        // Only a warning; listening still starts with no views registered.
        if (views.size() <= 0) {
            Log.w(TAG, "Starting service with no views registered");
        }

        if (context == null)
    	{
    		result = false;
    	}
    	else
    	{
	        // initNotifications, setCreds(devId, token) and checkNotifications all rely on this
	        // stored context.
	        this.context = context;
	        result = true;
	
	        broadcastViewingState(TeleportView.ViewingState.LISTENING);
	
	        DataLoader.initialize(context);
	
	        initNotifications();
        }

        return result;
    }

    /**
     * Needs the context stored by startListening. It resets the unread count and restores the
     * default title and message template, replacing any set earlier through setNotificationTitle
     * and setNotificationMessageTemplate.
     */
    private void initNotifications() {
        notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_notify_chat);
        notificationBuilder.setContentTitle(context.getText(R.string.notification_title_default));
        // checkNotifications re-applies this field on every post.
        notificationTitle = context.getString(R.string.notification_title_default);
        notificationMessage = R.plurals.notification_message;
        unreadNotificationCount = 0;
        notificationManager = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    /**
     * A null context also returns here, so notificationBuilder is never used before
     * initNotifications. Posting happens only after onPause and only when the stored context is an
     * Activity; each call bumps the unread count, so after two module adds while paused the
     * message is built with quantity and value 2.
     */
    private void checkNotifications() {
        if ( !(context instanceof Activity) || !showNotifications) {
            return;
        }
        unreadNotificationCount++;
        String message = context.getResources().getQuantityString(notificationMessage, unreadNotificationCount, unreadNotificationCount);
        notificationBuilder.setContentText(message);

        Intent intent = new Intent(context, ((Activity)context).getClass());
        // Removes earlier notifications so only the newest count stays visible.
        notificationManager.cancelAll();
        notificationBuilder.setContentTitle(notificationTitle);
        notificationBuilder.setContentText(message);
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 1, intent, 0));
        // The tap intent reopens the same Activity class that was stored as context.
        notificationManager.notify(++notificationID, notificationBuilder.build());
    }

    /**
     * Also returns true and broadcasts LISTENING when no service messenger is set, because
     * sendOutgoing then reports success without sending.
     */
    public boolean startAnalysis() {
        boolean result = false;

        if (sendOutgoing(IDService.Msg.MSG_IN_START_CONTINUOUS_ID.ordinal())) {
            broadcastViewingState(TeleportView.ViewingState.LISTENING);
            result = true;
        }

        return result;
    }

    public boolean stopAnalysis() {
        boolean result = false;

        if (sendOutgoing(IDService.Msg.MSG_IN_STOP_CONTINUOUS_ID.ordinal())) {
            broadcastViewingState(TeleportView.ViewingState.PAUSED);
            result = true;
        }

        return result;
    }

    /**
     * Acts on every stored script, not only currentScript.
     */
    public void pauseScripts() {
        for (BaseScript script : scripts.values()) {
            script.pause();
        }
    }

    /**
     * Calls start() with no position on every stored script.
     */
    public void resumeScripts() {
        for (BaseScript script : scripts.values()) {
            script.start();
        }
    }

    /**
     * Stops and drops scripts first, then asks the service to stop continuous identification and
     * broadcasts PAUSED if that send succeeds.
     */
    public void stopService(Context context) {
    	Log.d(TAG, "stopService(): Entry");
        clearScripts();
        stopAnalysis();
    	Log.d(TAG, "stopService(): Exit");
    }

    protected void announceServiceConnected() {
        Log.i(TAG, "service started");
    }

    /**
     * True only after setServiceMessenger has run and the last reported status is listening.
     */
    public boolean isAnalyzing() {
        synchronized (statusLock) {
            return (incomingServiceMessenger != null) && (lastStatus == IDService.Status.STATUS_SDK_LISTENING);
        }
    }

    /**
     * A second call with the same key overwrites; Hashtable throws NullPointerException for a null
     * key or value.
     */
    public void addAiringId(String gnid, String airingId) {
        airings.put(gnid, airingId);
    }

    public String getAiringId(String gnid) {
        return airings.get(gnid);
    }

    public BaseScript getScript(String airingId)
    {
    	return scripts.get(airingId);
    }

    public TeleportView getView(String teleportId)
    {
    	// Uses the same "no_id" key that registerReceiver and module broadcasts substitute for a
    	// null id.
    	if(teleportId == null) teleportId = "no_id";
    	return views.get(teleportId);
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String newHost) {
        host = newHost;
    }

    /**
     * With no credentials yet, builds them from the context stored by startListening and does
     * nothing if there is none; otherwise updates the existing object in place.
     */
    public void setCreds(String devId, String token) {
    	if (creds == null)
    	{
    		if (context != null) setCreds(context, devId, token);
    	}
    	else
    	{
    		creds.setAppId(devId);
    		creds.setToken(token);
    	}
    }

    public void setCreds(Context context, String devId, String token) {
        creds = new AppCredentials(context, devId, token);
    }

    public AppCredentials getCreds()
    {
    	return creds;
    }

    public BaseScript getCurrentScript() {
        synchronized (curScriptLock) {
            return currentScript;
        }
    }

    //Is this script already allocated and ready?
    private boolean scriptsMatch(String airingId) {
        synchronized (curScriptLock) {
            // Also requires the script to be ready and not stopped; a null airingId gives false
            // through equals.
            if (currentScript != null && currentScript.getId().equals(airingId)
                                      && currentScript.isReady()
                                      && !currentScript.isStopped())
            {
                Log.d(TAG, "scriptsMatch(): Entry. True");
                return true;
            }
            return false;
        }
    }

    /**
     * With a script, stops it and clears the slot without calling completeStop; with none, goes
     * straight to completeStop, which posts any pending CompleteStart or else resumes listening.
     */
    private void stopCurrentScript() {
    	Log.d(TAG, "stopCurrentScript(): Entry");
        synchronized (curScriptLock) {
            if (currentScript != null) {
            	Log.d(TAG, "stopCurrentScript(): Stopping script");
                currentScript.stop();
                currentScript = null;
            } else {
                completeStop();
            }
    	}
    }

    /**
     * Broadcasts PLAYING with the new id, then makes newScript current and starts it at progPos,
     * all under curScriptLock.
     */
    private void startScript(BaseScript newScript, int progPos) {
        synchronized (curScriptLock) {
            broadcastViewingState(TeleportView.ViewingState.PLAYING, newScript.getId());
            currentScript = null;
            currentScript = newScript;
            currentScript.start(progPos);
        }
    }

    /**
     * Keyed by script id, so a script with an id already stored replaces the earlier entry.
     */
    public void addScript(BaseScript script) {
        scripts.put(script.getId(), script);
    }

    /**
     * When no script is current, stopCurrentScript runs completeStop, so a pending CompleteStart
     * is still posted after the table is emptied.
     */
    public void clearScripts() {
        stopCurrentScript();
        if (scripts != null) scripts.clear();
    }

    /**
     * Prefers the airing mapped from the match's getGnid value and falls back to getExternalId
     * used directly. Example: getGnid "A" mapped to "X" gives "X"; unmapped "A" with external id
     * "E" gives "E"; both empty gives null.
     */
    protected String findUsableAiringId(IdServiceMatch pm) {        
        String retVal = null;
        String gnid = pm.getExternalId();
        String airingId = pm.getGnid();

        if(!TextUtils.isEmpty(airingId)) {
            retVal = airings.get(airingId);
        }

        if((retVal == null) && !TextUtils.isEmpty(gnid)) {
            retVal = gnid;
        }        
                
        return retVal;
    }
    
    /**
     * Returns early when no id resolves or the service reports paused listening. A match for the
     * ready, running current script only restarts it at the new position, and a current script
     * that is not ready or is stopped leaves a switch in progress alone; otherwise SEARCHING is
     * broadcast and the script JSON is fetched.
     */
    public void showAiring(final IdServiceMatch airInput) {
        final boolean isLive = airInput.isLive();
        final String airingId = findUsableAiringId(airInput);

        if ( airingId == null ) {
            return;
        }

        final int curScriptPos = getProgramPosition(airInput);

        if (isIdServiceListeningPaused()) {
            Log.d(TAG, "showAiring(): Exit. Service is Halted");
        } else if (scriptsMatch(airingId)) {
            Log.d(TAG, "showAiring(): Scripts Match");
            synchronized (curScriptLock) {
                if (currentScript != null) currentScript.start(curScriptPos);
            }
        } else {
            synchronized (curScriptLock) {
            	if(currentScript != null && (!currentScript.isReady() || currentScript.isStopped())) {
                    Log.d(TAG, "showAiring(): Exit. Script is not Ready or Stopped");
            		return;
            	}
            }
            Log.d(TAG, "showAiring(): Allocating new script");
            BaseScript script = null;
            broadcastViewingState(TeleportView.ViewingState.SEARCHING, airingId);
            CmsLookup.retrieveScriptFromId(airingId, new CmsLookup.ReceivedScriptHandler() {
	            public void handleJson(JSONObject jsonObject) {
                    // While the service reports paused, showAiring returns early, so later matches
                    // are ignored until listening resumes.
                    pauseServiceListening();
                    synchronized (curScriptLock) {
                        // The null script is replaced by Script.create in run; this lookup handler
                        // is kept and passed to Script.create there.
                        mCompleteStart = new CompleteStart(isLive, script, curScriptPos, airingId, jsonObject, this);
                    }
                    // With no current script this posts the CompleteStart at once through
                    // completeStop; with one, the script is only stopped and the start waits for a
                    // completeStop call.
                    stopCurrentScript();
	            }
	            // Broadcasts BROKEN, stops and clears any current script through syncFailure, and
	            // resumes listening.
	            public void handleError(String text) {
	            	Log.e(TAG, "handleError(): " + text);
	                broadcastViewingState(TeleportView.ViewingState.BROKEN);
	                syncFailure(airingId);
                    resumeServiceListening();
	            }
            });
        }
    }

    public void pauseServiceListening() {
        sendOutgoing(IDService.Msg.MSG_IN_PAUSE_LISTENING.ordinal());
    }

    public void resumeServiceListening() {
        sendOutgoing(IDService.Msg.MSG_IN_RESUME_LISTENING.ordinal());
    }

    public boolean isIdServiceListeningPaused() {
        synchronized (statusLock) {
            return (lastStatus == IDService.Status.STATUS_SDK_PAUSED_LISTENING);
        }
    }

    public void manualFp() {
        sendOutgoing(IDService.Msg.MSG_IN_SINGLE_ID.ordinal());
    }

    /**
     * If listening is paused, drops any pending start and resumes; the single identification
     * request is sent either way.
     */
    public void completeStart() {
        if (isIdServiceListeningPaused()) {
            synchronized (curScriptLock) {
                mCompleteStart = null; //Cleanup
            }
            resumeServiceListening();
        }
        manualFp();
    }

    /**
     * Posts the pending start to mHandler's thread rather than running it on the caller's, and
     * clears it so it is posted at most once; with nothing pending, resumes listening.
     */
    public void completeStop() {
        synchronized (curScriptLock) {
            if (mCompleteStart != null) {
                mHandler.post(mCompleteStart);
                mCompleteStart = null;
            } else {
                resumeServiceListening();
            }
        }
    }

    /**
     * Rebroadcasts PLAYING only when the current script is not stopped and has the given id.
     */
    public void completeUpdatePosition(String id)
    {
        synchronized (curScriptLock) {
            if (!currentScript.isStopped() && currentScript.getId().equals(id)) {
                broadcastViewingState(TeleportView.ViewingState.PLAYING, currentScript.getId());
                syncSuccess(currentScript.getId());
            }
        }
    }

    /**
     * Uses the adjusted position if positive, else the actual position, else 0. Example: adjusted
     * "0" with actual 1500 gives 1500; adjusted "-5" with actual -1 gives 0.
     */
    private int getProgramPosition(IdServiceMatch airInput) {

    	String adjs = airInput.getAdjustedPosition();
    	Integer adji =  Integer.parseInt(adjs);
        Log.d(TAG, "Adjs "+ adjs + "Adji "+ adji);

        int curScriptPos = 0;
        if ((adji != null)) curScriptPos = adji;
        if (curScriptPos <= 0) curScriptPos = airInput.getActualPosition();
        if (curScriptPos <= 0) curScriptPos = 0;

        return curScriptPos;
    }

    /**
     * One receiver gets both viewing-state broadcasts and module actions for its id; the
     * application context is used, so the first call also creates the cached
     * LocalBroadcastManager.
     */
    public void registerReceiver(String teleportId, BroadcastReceiver receiver, Context context) {
        if(teleportId == null) teleportId = "no_id";
        IntentFilter ifilter = new IntentFilter("teleport_viewingstate");
        // Matches the action built in broadcastModuleAction, so only receivers registered for this
        // id get its module events.
        ifilter.addAction("teleport_module"+teleportId);
        Context appContext = context.getApplicationContext();     
                
        LocalBroadcastManager lbm = getLbm(appContext);
        lbm.registerReceiver(receiver, ifilter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver, Context context) {        
        Context appContext = context.getApplicationContext();
        LocalBroadcastManager lbm = getLbm(appContext);        
        lbm.unregisterReceiver(receiver);
    }

    public void broadcastViewingState(TeleportView.ViewingState state) {
        broadcastViewingState(state, "");
    }

    /**
     * Passes null to getLbm, so nothing is sent until registerReceiver has cached a manager; a
     * null or empty airingId leaves out the airingid extra.
     */
    protected void broadcastViewingState(TeleportView.ViewingState state, String airingId)
    {
        Intent viewingState = new Intent("teleport_viewingstate");
        viewingState.putExtra("viewingstate", state.name());
        if(airingId != null && airingId.length() > 0) {
            viewingState.putExtra("airingid", airingId);
        }
        LocalBroadcastManager lbm = getLbm(null);
        if(lbm != null) lbm.sendBroadcast(viewingState);
    }

    /**
     * Add and show count toward the pending notification; rebuild, remove and flush do not.
     */
    public void broadcastModuleAdd(int moduleId, String teleportId, String airingId) {
        broadcastModuleAction(moduleId, Presentation.ModuleActionType.ADD, teleportId, airingId);
        checkNotifications();
    }

    public void broadcastModuleShow(int moduleId, String teleportId, String airingId) {
        broadcastModuleAction(moduleId, Presentation.ModuleActionType.SHOW, teleportId, airingId);
        checkNotifications();
    }

    public void broadcastModuleRebuild(String teleportId, String airingId) {
        broadcastModuleAction(0, Presentation.ModuleActionType.REBUILD, teleportId, airingId);
    }

    public void broadcastModuleRemove(int moduleId, String teleportId, String airingId) {
        broadcastModuleAction(moduleId, Presentation.ModuleActionType.REMOVE, teleportId, airingId);
    }

    public void broadcastModuleRemoveAll(String teleportId, String airingId) {
        broadcastModuleAction(0, Presentation.ModuleActionType.FLUSH, teleportId, airingId);
    }

    /**
     * Rebuild and flush send module id 0; a null teleport id becomes "no_id" in both the action
     * and the viewid extra.
     */
    private void broadcastModuleAction(int moduleId, Presentation.ModuleActionType action, String teleportId, String airingId) {
        if(teleportId == null) teleportId = "no_id";
        Intent i = new Intent("teleport_module"+teleportId);
        i.putExtra("viewid", teleportId);
        i.putExtra("moduleactiontype", action.name());
        i.putExtra("moduleid", moduleId);
        i.putExtra("airingid", airingId);
        
        // Intent.FLAG_RECEIVER_REGISTERED_ONLY
        i.setFlags(1<<30);

        LocalBroadcastManager lbm = getLbm(null);
        if(lbm != null) lbm.sendBroadcast(i);
    }

    /**
     * Needs notificationBuilder, which exists only after startListening was given a non-null
     * context.
     */
    public void setNotificationIcon(int iconResID) {
        notificationBuilder.setSmallIcon(iconResID);
    }

    public void setNotificationTitle(String title) {
        notificationBuilder.setContentTitle(title);
        notificationTitle = title;
    }

    /**
     * Takes a plurals resource id; checkNotifications formats it with the unread count as both
     * quantity and argument.
     */
    public void setNotificationMessageTemplate(int message) {
        notificationMessage = message;
    }

    /**
     * From here until onResume, module add and show events post notifications.
     */
    public void onPause() {
        showNotifications = true;
    }

    /**
     * The null check covers calls made before startListening has built the notification manager.
     */
    public void onResume() {
        showNotifications = false;
        unreadNotificationCount = 0;
        if (notificationManager != null) notificationManager.cancelAll();
    }

    public void setMultiScriptPlay(boolean multi) {
        multiScriptPlay = multi;
    }

    /**
     * The message's what field carries the IDService.Msg ordinal. Returns true when no messenger
     * is set, without sending; on RemoteException drops the messenger and returns false.
     */
    private boolean sendOutgoing(int id) {
        boolean result = true;
        if (outgoingServiceMessenger != null) {
            Message message = Message.obtain(null, id);
            try {
                outgoingServiceMessenger.send(message);
            } catch (RemoteException e) {
                outgoingServiceMessenger = null;
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * Holds what is needed to finish a script switch after the old script stops; completeStop
     * posts it to mHandler.
     */
    public class CompleteStart implements Runnable {
        private boolean mIsLive;
        private BaseScript mScript;
        private int mPos;
        private String mAiringId;
        private JSONObject mJson;
        private CmsLookup.ReceivedScriptHandler mHandler;

        public CompleteStart(boolean isLive, BaseScript script, int curScriptPos, String airingId, JSONObject jsonObject, CmsLookup.ReceivedScriptHandler handler) {
            mIsLive = isLive;
            mScript = script;
            mPos = curScriptPos;
            mAiringId = airingId;
            mJson = jsonObject;
            mHandler = handler;
        }

        @Override
        public void run() {
           	// The script passed to the constructor is overwritten here on every run.
           	mScript = Script.create(mJson, mHandler);
           	// A null script whose JSON names a location starts nothing, broadcasts no failure and
           	// leaves listening paused.
           	if(mScript == null && !TextUtils.isEmpty(mJson.optString("location"))) {
                Log.d(TAG, "CompleteStart::run(): Script is fetched from its location");
           	} else if(mScript != null) {
                   Log.d(TAG, "CompleteStart::run(): Starting new script");
           		mScript.setLive(mIsLive);
                startScript(mScript, mPos);
                syncSuccess(mAiringId);
            } else {
                Log.e(TAG, "CompleteStart::run(): Script not parsed properly");
                broadcastViewingState(TeleportView.ViewingState.BROKEN);
                syncFailure(mAiringId);
                // Resumes only if the reported status shows listening as paused.
                if (isIdServiceListeningPaused()) {
                    resumeServiceListening();
                }
            }
        }
    }

    private void syncSuccess(String airingId) {
    }

    /**
     * Stops and drops the current script under curScriptLock without calling completeStop, so no
     * pending start is posted from here.
     */
    private void syncFailure(String airingId) {
        synchronized (curScriptLock) {
            if (currentScript != null) currentScript.stop();
            currentScript = null;
        }
    }

    private Handler mHandler = null;

    /**
     * Returns the parser it replaced, or null; the constructor's built-in mappings can be
     * overridden this way.
     */
    public ModuleDataParser setModuleDataParser(String moduleType, ModuleDataParser moduleDataParser) {
        ModuleDataParser prevParser = moduleDataParsers.get(moduleType);
        moduleDataParsers.put(moduleType, moduleDataParser);
        return prevParser;
    }

    public ModuleDataParser getModuleDataParser(String moduleType) {
        return moduleDataParsers.get(moduleType);
    }

    /**
     * Any exception from Utility.getHash yields null instead of propagating.
     */
    public String getClientIdHash(String appId) {
        String hash = null;
        try {
            hash = Utility.getHash(clientId, appId);
        } catch ( Exception e ) {
            // Return null on exception.
        }
        return hash;
    }

    /**
     * The next getScriptShowTiming call overwrites this value with TeleportAgent's default.
     */
    public void setScriptShowTiming(ScriptShowTiming showWhen) {
        synchronized (mShowTimingLock) {
            mShowTiming = showWhen;
        }
    }

    public ScriptShowTiming getScriptShowTiming() {
        synchronized (mShowTimingLock) {
            // Always reload the default value from TeleportAgent.
            mShowTiming = TeleportAgent.getScriptShowTiming();
        }
        return mShowTiming;
    }

    /**
     * Each of these checks first reloads the mode from TeleportAgent, then compares it.
     */
    public boolean isDefaultShowingOldModules() {
        getScriptShowTiming();
        return mShowTiming == ScriptShowTiming.SHOW_OLD_NOW_THEN_NEW;
    }

    public boolean getShowingAllModules() {
        getScriptShowTiming();
        return mShowTiming == ScriptShowTiming.SHOW_ALL_NOW;
    }    
    
    public boolean getShowingNormal() {
        getScriptShowTiming();
        return mShowTiming == ScriptShowTiming.SHOW_NEW;
    }
    
    public void setOnQuizgameRewardClaimListener(OnQuizgameRewardClaimListener listener) {
        quizgameRewardClickListener = listener;
    }

    public OnQuizgameRewardClaimListener getOnQuizgameRewardClickListener() {
        return quizgameRewardClickListener;
    }

    public void setOnQuizgameRewardNoAppListener(OnQuizgameRewardNoAppListener listener) {
        quizgameRewardNoAppListener = listener;
    }

    public OnQuizgameRewardNoAppListener getOnQuizgameRewardNoAppListener() {
        return quizgameRewardNoAppListener;
    }

}
