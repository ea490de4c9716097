/*
 * Keeps one process-wide, all-static link to an identification service reached through Messengers,
 * and turns a client count into start and stop commands for continuous identification. init starts
 * and binds the service, then blocks until the first SDK status message arrives; addClient,
 * removeClient and startTracking then call updateAcrState, which either queues a start on a serial
 * command queue or sends a stop directly. A start is a handshake spread over two threads: startAcr
 * raises sIsStartingACR and the queued task takes the single semaphore permit, and the callback
 * handler clears the flag and returns the permit when the service reports listening or a stop
 * error. The service's output messages come back to IdServiceCallbackHandler and go out to
 * listeners and a broadcast intent; matches that arrive while not tracking are buffered and
 * replayed by startTracking.
 */
package com.velnenor.acr.macaron;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.brilavex.macaron.IDService;
import com.brilavex.macaron.IdServiceMatch;
import com.brilavex.macaron.IdServiceStatus;
import com.brilavex.teleport.sdk.core.Manager;
import com.brilavex.teleport.sdk.presentation.BaseScript;
import com.velnenor.acr.Config;
import com.velnenor.acr.models.FullTvProgram;
import com.velnenor.acr.models.FullWork;
import com.velnenor.acr.settings.Settings;
import com.velnenor.trackidcommon.googleanalytics.GoogleAnalyticsHelper;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.SimpleCommandQueue;
import com.velnenor.trackidcommon.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

/**
 * This class controls the Macaron Identification Service. It handles connection to it and sends
 * the messages between the client and the service. The user of this class will receive
 * callbacks through registered listeners implementing the MacaronListener.
 */
public class MacaronManager {

    private static final String LOG_TAG = "TrackTV - " + MacaronManager.class.getSimpleName();

    public static final String MACARON_MANAGER_LOG_FILE = "MacaronManager_Logs.txt";
    /**
     * Action and extras of the broadcast that broadcastMatchIntent sends for every match passed to
     * fireMatch.
     */
    public static final String ACTION_MATCH = "com.velnenor.acr.MATCH";
    public static final String EXTRA_KEY_GNID = "com.velnenor.acr.match.GNID";
    public static final String EXTRA_KEY_TYPE = "com.velnenor.acr.match.TYPE";
    public static final String EXTRA_KEY_POSITION = "com.velnenor.acr.match.POSITION";

    private static final String WAKELOCK_TAG = "TrackTv";

    /**
     * Extra checks after a first failed microphone test, so there are at most three checks with
     * 100 ms between them.
     */
    private static final int MAX_TRIES = 2;

    /**
     * Set by init and used afterwards for broadcasts, settings lookups, the online check and
     * unbinding.
     */
    private static Context sContext;

    /**
     * Non-null only between onServiceConnected and a disconnect; each command sender checks it
     * before sending.
     */
    private static Messenger sIdServiceMessenger;
    /**
     * Reply channel handed to the service in the register message, so output messages reach
     * IdServiceCallbackHandler.
     */
    private static Messenger sCallbackMessenger;

    /**
     * Copy-on-write, so a listener can register or unregister while a fire loop is iterating; the
     * loop works on a snapshot.
     */
    private static List<MacaronListener> sListeners = new CopyOnWriteArrayList<MacaronListener>();
    /**
     * Changed only under addRemoveLock; a value above zero means continuous identification should
     * be running.
     */
    private static int sNbrClients = 0;

    /**
     * sInitialized follows the SDK init status and is cleared on disconnect and unbind;
     * sIsIdentifying becomes true only when the service reports listening; sIsTracking decides
     * whether matches reach listeners or the buffer.
     */
    private static boolean sInitialized = false;
    private static boolean sIsIdentifying = false;
    private static boolean sIsTracking = false;

    /**
     * Set by the handler on any SDK status message and waited on by init; unbindService resets it.
     */
    private static boolean sInitIsDone = false;
    private static final Object sSdkInitDoneLock = new Object();

    /**
     * Raised by startAcr before its task is queued and cleared when that start resolves;
     * startTracking and isIdentifyingBlock wait on sSdkStartingLock while it is set.
     */
    private static boolean sIsStartingACR = false;
    /**
     * Single permit held from the queued start task until the start resolves, so a second start
     * cannot send its command while the first is still pending.
     */
    final static Semaphore synchronizeStartACR = new Semaphore(1);

    private static final Object addRemoveLock = new Object();
    private static final Object sSdkStartingLock = new Object();

    /**
     * True from the stop command until the service reports that it stopped listening; a queued
     * start waits on sShutdownInProgressLock while it is set.
     */
    private static boolean shutdownInProgress = false;
    private static final Object sShutdownInProgressLock = new Object();

    /**
     * Partial wake lock, acquired after a start command is sent and released by stopAcr.
     */
    private static PowerManager.WakeLock sWakeLock;

    /**
     * Latest match that arrived while not tracking; sBufferHandler runs on the main looper and
     * carries both the expiry and the replay runnables for it.
     */
    private static MacaronMatch sBufferedMatch;
    private static Handler sBufferHandler = new Handler(Looper.getMainLooper());
    /**
     * Start time and match flag of the current tracking window, read by
     * sendGoogleAnalyticsNoMatchData.
     */
    private static long sStartTime = 0;
    private static boolean sHaveAMatch = false;

    private static IDServiceMeasure sMeasure = null;

    /**
     * This is a queue for commands that need to be executed in a serial fashion.
     */
    private static final SimpleCommandQueue sCommandQueue = new SimpleCommandQueue();

    /**
     * Taken from the latest match and passed to listeners by fireTeleport.
     */
    private static String sLastGNID = null;
    private static String sLastTitle = null;

    /**
     * Defines callbacks for service binding, passed to bindService().
     */
    private static final ServiceConnection sServiceConnection = new ServiceConnection() {
        // ServiceConnection callbacks run on the main thread, so the no-argument Handler created
        // here is tied to the main looper and all service output is handled there.
        public void onServiceConnected(ComponentName className,
                IBinder binder) {
            sIdServiceMessenger = new Messenger(binder);
            sCallbackMessenger = new Messenger(new IdServiceCallbackHandler());

            // The register message carries replyTo so that the service knows where to send its
            // output messages.
            Message msg = Message.obtain(null,
                    IDService.Msg.MSG_IN_REGISTER_LISTENER.ordinal());
            msg.replyTo = sCallbackMessenger;
            try {
                sIdServiceMessenger.send(msg);
            } catch (RemoteException e) {
                // ignore exception
            }
        }

        // Also notifies listeners of a tracking stop through setIsTracking; sInitIsDone keeps its
        // value.
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the server has been
            // unexpectedly disconnected.
            sInitialized = false;
            setIsTracking(false);
            sIsIdentifying = false;
            sIdServiceMessenger = null;
        }
    };

    protected static boolean isInitialized() {
        return sInitialized;
    }

    public interface MacaronListener {
        /**
         * Called when a new match is identified
         *
         * @param match the new matched content
         * @param sameAsLast
         *            true if the new match is the same content as the
         *            previous match
         */
        void onMatch(MacaronMatch match, boolean sameAsLast);
        /**
         * Called if there is a status or error
         *
         * @param id the causing id
         */
        void onStatus(int id);
        /**
         * Called when mic data is received from the Macaron Service.
         *
         * @param data the mic data that is received
         */
        void onMicDataReceive(byte[] data);
        /**
         * Called when device starts tracking
         */
        void onStartTracking();
        /**
         * Called when device stops tracking
         */
        void onStopTracking();
        /**
         * Called when a teleport has been initiated
         *
         * @param gnId of the content about to be teleported
         * @param title of the content about to be teleported
         * @param populated true if the task is populated, false otherwise
         */
        void onTeleport(String gnId, String title, boolean populated);
    }

    /**
     * Translates each service output message into state changes and listener calls; mLastMatch
     * belongs to this instance, so a new connection starts without a previous match.
     */
    private static class IdServiceCallbackHandler extends Handler {

        private MacaronMatch mLastMatch;

        public void handleMessage(Message msg) {
            IDService.Msg out = IDService.Msg.fromInteger(msg.what);
            switch (out) {
                case MSG_OUT_STATUS:
                    // A transition event drops any buffered match, so it is not replayed later;
                    // every status reaches listeners as id 0.
                    IdServiceStatus returnedStatus = msg.getData().getParcelable("status-object");
                    if (returnedStatus != null &&
                            returnedStatus.getStatusId() == IDService.Event.EVENT_TRANSITION.ordinal()) {
                        clearBuffer();
                    }
                    fireStatus(0);
                    break;

                case MSG_OUT_MATCH:
                    IdServiceMatch match = msg.getData().getParcelable("match-object");
                    // The last GNID and title are recorded whether or not tracking is on, and
                    // mLastMatch is updated in both branches, so a buffered match counts as
                    // previous for the next sameAsLast comparison.
                    MacaronMatch newMatch = new MacaronMatch(match);
                    sLastGNID = newMatch.getGnid();
                    sLastTitle = newMatch.getTitle();
                    if (sIsTracking) {
                        fireMatch(newMatch, newMatch.equals(mLastMatch));
                    } else {
                        bufferMatch(newMatch);
                    }
                    mLastMatch = newMatch;
                    if (sMeasure != null) {
                    }
                    break;

                case MSG_OUT_ERROR:
                    IDService.Cause cause = (IDService.Cause) msg.obj;
                    // Only a no-network cause is forwarded, and only while tracking and while the
                    // device really is offline; listeners receive the cause's ordinal.
                    if (cause == IDService.Cause.CAUSE_NO_NETWORK
                            && sIsTracking && !Util.isOnline(sContext)) {
                        fireStatus(cause.ordinal());
                    }
                    break;

                case MSG_OUT_NO_MATCH:
                    if (sMeasure != null) {
                    }
                    break;
                case MSG_OUT_SDK_STATUS:
                    IDService.Status status = (IDService.Status) msg.obj;
                    switch (status) {
                        case STATUS_SDK_INITIALIZED:
                            sInitialized = true;
                            break;
                        case STATUS_SDK_INITIALIZATION_FAILED:
                            sInitialized = false;
                            break;
                        case STATUS_SDK_LISTENING:
                            // Listening ends the start handshake: waiters in startTracking and
                            // isIdentifyingBlock are woken.
                            synchronized (sSdkStartingLock) {
                                sIsIdentifying = true;
                                sIsStartingACR = false;
                                sSdkStartingLock.notifyAll();
                            }
                            // A resume reports LISTENING too: only a start gives its permit back.
                            if (synchronizeStartACR.availablePermits() == 0) {
                                synchronizeStartACR.release();
                            }
                            break;
                        case STATUS_SDK_STOPPED_LISTENING:
                            // Ends a stop started by stopAcr; the queued start task waits on this
                            // lock.
                            synchronized (sShutdownInProgressLock) {
                                shutdownInProgress = false;
                                sShutdownInProgressLock.notify();
                            }
                            break;
                        default:
                            Log.d(LOG_TAG, "Received unhandled status: " + status.name());
                            // no need to handle other statuses
                            break;
                    }

                    // Runs after every SDK status, not only the init result, so init returns on
                    // the first status message of any kind.
                    synchronized (sSdkInitDoneLock) {
                        sInitIsDone = true;
                        sSdkInitDoneLock.notify();
                    }
                    break;
                case MSG_OUT_MIC_DATA_RECEIVED:
                    byte[] micData = (byte[])msg.obj;
                    sendMicData(micData);
                    break;
                case MSG_OUT_ERROR_SDK_STOP:
                    // A stop error during a start ends the handshake the same way listening does,
                    // but leaves identification off.
                    if (sIsStartingACR) {
                        synchronized (sSdkStartingLock) {
                            sIsStartingACR = false;
                            sSdkStartingLock.notifyAll();
                        }
                        if (synchronizeStartACR.availablePermits() == 0) {
                            synchronizeStartACR.release();
                        }
                    }
                    sIsIdentifying = false;
                    break;
                default:
                    if (sMeasure != null) {
                    }
                    break;
            }
        }
    }

    /**
     * Passes the service's mic bytes unchanged to every listener.
     */
    private static void sendMicData(byte[] data) {
        for (MacaronListener listener : sListeners) {
            listener.onMicDataReceive(data);
        }
    }

    /** Notify listeners of a teleport */
    public static void fireTeleport(boolean populated) {
        for (MacaronListener listener : sListeners) {
            listener.onTeleport(sLastGNID, sLastTitle, populated);
        }
    }

    /**
     * Marks the tracking window as matched, then applies teleport handling only when the setting
     * is on: an empty external id pauses the current script, any other value shows the airing. The
     * broadcast and the listener calls happen in every case.
     */
    private static void fireMatch(MacaronMatch match, boolean sameAsLast) {
        sHaveAMatch = true;
        if (Settings.isTeleportEnabled(sContext)) {
            if (TextUtils.isEmpty(match.mServiceMatch.getExternalId())) {
                // Means it is not broadcasting
                BaseScript script = Manager.getInstance().getCurrentScript();
                if (script != null) {
                    script.pause();
                }
            } else {
                Manager.getInstance().showAiring(match.mServiceMatch);
            }
        }
        // broadcast intent here
        broadcastMatchIntent(match);
        for (MacaronListener listener : sListeners) {
            listener.onMatch(match, sameAsLast);
        }
    }

    /**
     * The expiry runnable clears only if the same instance is still buffered: with match A
     * buffered at t0 and B at t1, A's timer at t0 plus the timeout finds B and does nothing, and B
     * expires at t1 plus the timeout.
     */
    public static void bufferMatch(final MacaronMatch match) {
        sBufferedMatch = match;
        sBufferHandler.postDelayed(new Runnable() {
            public void run() {
                if (sBufferedMatch == match) {
                    clearBuffer();
                }
            }
        }, Config.MATCH_BUFFER_VALIDITY_TIMEOUT_MS);
    }

    /**
     * removeCallbacksAndMessages(null) drops every pending runnable on the handler, including a
     * replay scheduled by startTracking; nothing is removed when no match is buffered.
     */
    private static void clearBuffer() {
        // Removing all other callbacks quite rude way
        if (sBufferedMatch != null) {
            sBufferHandler.removeCallbacksAndMessages(null);
            sBufferedMatch = null;
        }
    }

    private static boolean anyClients() {
        return sNbrClients > 0;
    }

    /**
     * Listeners are called only on a real change, so repeated calls with the same value are
     * silent.
     */
    private static void setIsTracking(boolean isTracking) {
        if (isTracking != sIsTracking) {
            sIsTracking = isTracking;

            for (MacaronListener listener : sListeners) {
                if (isTracking) {
                    listener.onStartTracking();
                } else {
                    listener.onStopTracking();
                }
            }
        }
    }

    /**
     * Does nothing before init has set the context; the type extra is added only when the match
     * has a type.
     */
    private static void broadcastMatchIntent(MacaronMatch match) {
        if (sContext != null) {
            Intent intent = new Intent(ACTION_MATCH);
            intent.putExtra(EXTRA_KEY_GNID, match.getGnid());
            intent.putExtra(EXTRA_KEY_POSITION, match.getAdjustedPosition());
            if (match.getType() != null) {
                intent.putExtra(EXTRA_KEY_TYPE, match.getType().getType());
            }
            sContext.sendBroadcast(intent);
        }
    }

    private static void fireStatus(int msg) {
        for (MacaronListener listener : sListeners) {
            listener.onStatus(msg);
        }
    }

    /**
     * Static synchronized, so it also serializes with startTracking and stopTracking. It blocks
     * for a status that the handler delivers on the main looper, so running it on the main thread
     * would wait forever; hence the check below.
     */
    public static synchronized boolean init(Context context) {
        // set the global context
        sContext = context;

        // check that this is not run on the main thread
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            throw new RuntimeException("MacaronManager.init may NOT be called on main thread");
        }

        if (!sInitialized && sContext != null) {
            // An earlier wake lock that is still held is released before being replaced, so it is
            // not left held.
            if (sWakeLock != null && sWakeLock.isHeld()) {
                sWakeLock.release();
            }
            sWakeLock = ((PowerManager) sContext.getApplicationContext().getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
            // Not reference counted: one release frees the lock however many times startAcr
            // acquired it.
            sWakeLock.setReferenceCounted(false);
            // Starting as well as binding keeps the service running as a started service after
            // unbindService.
            Intent serviceIntent = new Intent(sContext, IDService.class);
            serviceIntent.putExtra("ExtraClientID", GnCredentials.getUserId());
            serviceIntent.putExtra("ExtraClientTag", GnCredentials.getUserTag());
            serviceIntent.putExtra("ExtraLicense", GnCredentials.getLicence());
            sContext.startService(serviceIntent);
            sContext.bindService(serviceIntent, sServiceConnection, Context.BIND_AUTO_CREATE);

            try {
                synchronized (sSdkInitDoneLock) {
                    // The loop guards against spurious wakeups; an interrupt returns false and
                    // leaves the binding in place.
                    while (!sInitIsDone) {
                        sSdkInitDoneLock.wait();
                    }
                }
            } catch (InterruptedException e) {
                return false;
            }
            // Clients added before init did not start anything, because updateAcrState ignores
            // them until initialized, so the start happens here.
            if (sInitialized && anyClients()) {
                startAcr();
            }
        }

        // On an already initialized manager this returns true at once without binding again.
        return sInitialized;
    }

    public static void registerListener(MacaronListener listener) {
        sListeners.add(listener);
    }

    public static void unregisterListener(MacaronListener listener) {
        sListeners.remove(listener);
    }

    public static boolean isTracking() {
        return sIsTracking;
    }

    /**
     * Add one client to the list of clients. If there is no clients before
     * calling this method, the recognition is started as well.
     */
    public static void addClient() {
        synchronized(addRemoveLock) {
            // With no clients and identification off, going from 0 to 1 queues a start, provided
            // init has completed.
            sNbrClients++;
            updateAcrState();
        }
    }

    /**
     * Remove one client from the list of clients. If there is no clients left
     * after calling this method the recognition is stopped as well.
     */
    public static void removeClient() {
        synchronized(addRemoveLock) {
            // Going from 1 to 0 while identifying sends the stop command.
            sNbrClients--;
            updateAcrState();
        }
    }

    /**
     * Get number of clients currently using the recognizer.
     */
    public static int getNbrOfClients() {
        return sNbrClients;
    }

    /**
     * The background task only waits for a pending start to resolve; onPostExecute then runs on
     * the main thread and turns tracking on only if identification really started, otherwise it
     * does nothing.
     */
    public static synchronized void startTracking(final boolean sendForceId) {
        updateAcrState();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                synchronized (sSdkStartingLock) {
                    while (sIsStartingACR) {
                        try {
                            sSdkStartingLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (sInitialized && sIsIdentifying) {
                    prepareGoogleAnalyticsData();

                    setIsTracking(true);

                    // The expiry timer is removed first so the buffered match cannot be cleared
                    // before its replay.
                    if (sBufferedMatch != null) {
                        sBufferHandler.removeCallbacksAndMessages(null);
                        sBufferHandler.postDelayed(new Runnable() {
                            public void run() {
                                // Reads sBufferedMatch when it runs; a transition status before
                                // then clears it and removes this runnable.
                                fireMatch(sBufferedMatch, false);
                                sBufferedMatch = null;
                            }
                        }, Config.MATCH_BUFFER_FIRE_TIMEOUT_MS);
                    }

                    if (sendForceId) {
                        forceId();
                    }
                }
            }
        }.execute();
    }

    /**
     * Opens a new tracking window for the no-match event.
     */
    private static void prepareGoogleAnalyticsData() {
        sHaveAMatch = false;
        sStartTime = System.currentTimeMillis();
    }

    public static void sendGoogleAnalyticsNoMatchData() {
        // Sends at most once per window because sStartTime is zeroed; a window from 10,000 ms to
        // 25,000 ms with no match reports 15,000 ms.
        if (!sHaveAMatch && sStartTime > 0) {
            long totalTime = System.currentTimeMillis() - sStartTime;
            GoogleAnalyticsHelper.getInstance().trackEvent("recognition", "no_match", null, totalTime);
            sStartTime = 0;
        }
    }

    /**
     * Stop tracking
     */
    public static synchronized void stopTracking() {
        // Pending expiry and replay runnables are removed, but sBufferedMatch itself is kept, so a
        // later startTracking schedules it again.
        setIsTracking(false);
        sBufferHandler.removeCallbacksAndMessages(null);
        sendGoogleAnalyticsNoMatchData();
    }

    /**
     * Asks the service for one identification; it does nothing when not initialized or not bound.
     */
    private static void forceId() {
        if (sInitialized && sIdServiceMessenger != null) {
            try {
                Message msg = Message.obtain(null, IDService.Msg.MSG_IN_SINGLE_ID.ordinal());
                sIdServiceMessenger.send(msg);
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "Failed to force Id");
                return;
            }
            Log.d(LOG_TAG, "Force id with " + IDService.Msg.MSG_IN_SINGLE_ID.name());
        }
    }

    private static void updateAcrState() {
        // Nothing happens before init, otherwise a start is queued when clients exist and
        // identification is off, and a stop is sent when no clients remain and identification is
        // on.
        if(sInitialized) {
            if (!sIsIdentifying && anyClients()) {
                startAcr();
            } else if (sIsIdentifying && !anyClients()) {
                stopAcr();
            }
        }
    }

    public static boolean isIdentifying() {
        return sIsIdentifying;
    }

    /**
     * A blocking call that will not return until the procedure of starting the ACR service
     * has finished, then returns whether identification is running.
     */
    public static boolean isIdentifyingBlock() {
        // The listening status that ends a successful start is handled on the main looper, so
        // calling this there while a start is pending would block that handler.
        synchronized (sSdkStartingLock) {
            while (sIsStartingACR) {
                try {
                    sSdkStartingLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return isIdentifying();
    }

    /**
     * MIC is needed in order to start ACR therefore it need to be available in order
     * to perform any identification at all.
     *
     * @return true if MIC is available and can be used for showing identifications.
     */
    public static boolean isMicAvailableWithRetries() {
        // Returns true on the first check that succeeds; after a first failure there are two more
        // checks with 100 ms of sleep before each.
        boolean isAvailable = isMicAvailable();
        if (!isAvailable) {
            for (int i = 0; i < MAX_TRIES; i++) {
                try{
                    Thread.sleep(100);
                } catch(InterruptedException ie){
                    //NOP
                }
                if (isMicAvailable()) {
                    return true;
                }
            }
        }
        return isAvailable;
    }

    /**
     * MIC is needed in order to start ACR therefore it need to be available in order
     * to perform any identification at all.
     *
     * @return true if MIC is available and can be used for showing identifications.
     */
    public static boolean isMicAvailable() {
        // Tests the microphone by really starting a recording into /dev/null; any exception during
        // setup or start counts as unavailable.
        boolean available = true;
        MediaRecorder recorder = null;
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile("/dev/null");
            recorder.prepare();
            Log.d(LOG_TAG, "Testing if Mic is free");
            recorder.start();
        } catch (RuntimeException exception) {
            available = false;
        } catch (Exception e) {
            available = false;
        }
        // Stop is attempted whenever a recorder was created, even if it never started, and its
        // exception is ignored; release runs in every case.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch(Exception ex){
                // Can't or shouldn't stop it.
            } finally {
                recorder.release();
            }
        }
        return available;
    }

    private static void startAcr() {
        // The flag is raised before queueing, so waiters block at once, even before the queued
        // task runs.
        sIsStartingACR = true;
        sCommandQueue.add(new Runnable() {

            @Override
            public void run() {
                try {
                    // Blocks while an earlier start still holds the permit, because the handler
                    // gives it back only on listening or a stop error.
                    synchronizeStartACR.acquire();
                    // If not bound or already identifying, the handshake is ended right away and
                    // the permit returned.
                    if (sIdServiceMessenger != null && !sIsIdentifying) {
                        try {
                            synchronized (sShutdownInProgressLock) {
                                // Waits until a pending stop has been confirmed, so that no start
                                // command is sent during a shutdown.
                                while (shutdownInProgress) {
                                    try {
                                        sShutdownInProgressLock.wait();
                                    } catch (InterruptedException e) {
                                        // Ignore
                                    }
                                }
                            }

                            // Do not start ACR if MIC is occupied
                            if (isMicAvailableWithRetries()) {
                                Message msg = Message
                                        .obtain(null,
                                                IDService.Msg.MSG_IN_START_CONTINUOUS_ID
                                                    .ordinal());
                                // After a successful send the permit stays taken and
                                // sIsStartingACR stays true until the handler receives the
                                // service's answer.
                                sIdServiceMessenger.send(msg);
                                Log.d(LOG_TAG, "(Macaron) acquiring wake lock");
                                sWakeLock.acquire();

                            } else {
                                // A busy microphone ends the handshake without any command being
                                // sent.
                                synchronized (sSdkStartingLock) {
                                    sIsStartingACR = false;
                                    sSdkStartingLock.notifyAll();
                                }
                                synchronizeStartACR.release();
                            }
                        } catch (RemoteException e) {
                            synchronized (sSdkStartingLock) {
                                sIsStartingACR = false;
                                sSdkStartingLock.notifyAll();
                            }
                            synchronizeStartACR.release();
                        }
                    } else {
                        // either idServiceMsg is null or when user wants to
                        // start ACR, ACR is already started
                        synchronized (sSdkStartingLock) {
                            sIsStartingACR = false;
                            sSdkStartingLock.notifyAll();
                        }
                        synchronizeStartACR.release();
                    }
                } catch (InterruptedException e) {
                    // Interrupted while waiting for the permit: the handshake is ended, and a
                    // permit is released only if none is available.
                    synchronized (sSdkStartingLock) {
                        sIsStartingACR = false;
                        sSdkStartingLock.notifyAll();
                    }
                    if (synchronizeStartACR.availablePermits()==0) {
                        synchronizeStartACR.release();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets shutdownInProgress before sending, so a start queued afterwards waits for the
     * stopped-listening status; the finally block releases the wake lock on success and on
     * failure.
     */
    private static void stopAcr() {
        if (sIdServiceMessenger != null) {
            shutdownInProgress = true;
            try {
                Message msg = Message
                        .obtain(null,
                                IDService.Msg.MSG_IN_STOP_CONTINUOUS_ID
                                        .ordinal());
                sIdServiceMessenger.send(msg);
            } catch (RemoteException e) {
                // A failed send resets the flag and wakes a waiting start, and sIsIdentifying
                // keeps its value.
                synchronized (sShutdownInProgressLock) {
                    shutdownInProgress = false;
                    sShutdownInProgressLock.notify();
                }
                return;
            } finally {
                if (sWakeLock.isHeld()) {
                    Log.d(LOG_TAG, "(Macaron) releasing wake lock");
                    sWakeLock.release();
                }
            }
            sIsIdentifying = false;
        }
    }

    /**
     * Builds a match from fixed values, sets the last GNID and title, attaches a self link built
     * from the server APIs, and fires it through fireMatch only when the APIs are loaded and the
     * match has a type.
     */
    static void fakeMatch() {
        IdServiceMatch idServiceMatch = new IdServiceMatch(null, "240149486-5C13A15A2694ED6FAF0E64EFC8CEE15F",
                "The constant gardener", Arrays.asList(new String[] {"HBO"}),
                Arrays.asList(new String[] {"251533382-EE201A04AA315B35C7EB6A52F222072A"}),
                1379961900000L, 1379979900000L, "0", 0, 3600, null, null, true);

        MacaronMatch match = new MacaronMatch(idServiceMatch);

        FullWork video = new FullWork();
        video.title = "The Constant Gardener";
        sLastTitle = video.title;
        sLastGNID = "240149486-5C13A15A2694ED6FAF0E64EFC8CEE15F";
        ServerApis api = ServerApiManager.getServerApis();
        if (api != null && match.getType() != null) {
            Uri uri = api.getUri(match.getType().getFullType(), "id", match.getGnid(), "lang", Settings.getUserLanguage());

            List<Link> links = new ArrayList<Link>();
            Link linkSelf = new Link();
            linkSelf.href = uri.toString();
            linkSelf.rel = "self";
            links.add(linkSelf);
            video.setLinks(links);
            match.loadData.matchEntity = video;
            fireMatch(match, false);
        }


    }

    /**
     * Works like fakeMatch but with a FullTvProgram entity and a match that has a non-null
     * external id, so fireMatch shows the airing when teleport is enabled.
     */
    static void fakeTeleportMatch() {
        IdServiceMatch idServiceMatch = new IdServiceMatch("407697930-CC64177653F8C892C8BAC0AED8D4178C",
                null, "Des hommes d'honneur", Arrays.asList(new String[] {"RTL 9"}),
                Arrays.asList(new String[] {"251535490-B3D43D9D4942113DED5118DCA9B5BD97"}),
                1394381700000L, 1394390400000L, "628535", 0, 8700, null, "cfd33263-c52c-4bbb-9b11-c0f44d182d1a", true);

        MacaronMatch match = new MacaronMatch(idServiceMatch);

        FullTvProgram video = new FullTvProgram();
        video.title = "Des hommes d'honneur";
        sLastTitle = video.title;
        sLastGNID = "407697930-CC64177653F8C892C8BAC0AED8D4178C";
        ServerApis api = ServerApiManager.getServerApis();
        if (api != null && match.getType() != null) {
            Uri uri = api.getUri(match.getType().getFullType(), "id", match.getGnid(), "lang", Settings.getUserLanguage());

            List<Link> links = new ArrayList<Link>();
            Link linkSelf = new Link();
            linkSelf.href = uri.toString();
            linkSelf.rel = "self";
            links.add(linkSelf);
            video.setLinks(links);
            match.loadData.matchEntity = video;
            fireMatch(match, false);
        }
    }

    /**
     * Only an initialized manager is stopped and unbound; unbinding on purpose does not call
     * onServiceDisconnected, so sInitialized is cleared here.
     */
    public static void unbindService() {
        if (sInitialized) {
            stopAcr();
            sContext.unbindService(sServiceConnection);
            sInitialized = false;
            // The next init binds anew, and waits for the status of that connection.
            synchronized (sSdkInitDoneLock) {
                sInitIsDone = false;
            }
        }
    }

}
