/*
 * Tests recognition end to end through MacaronManager and a real IDService instance built with a
 * ServiceController. mRoom.tones decides what the microphone hears. setUp resets MacaronManager's
 * static state by reflection, leaves its start semaphore with exactly one permit, and registers
 * the service's binder with the shadow application so the manager's bind reaches the same
 * instance. The test also talks to the service as a second client through mToService. Replies from
 * the service land in mFromService, and matches reach mListener. Results come from other threads,
 * so every wait polls with Background.until.
 */
package com.velnenor.acr.macaron;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.brilavex.macaron.IDService;
import com.velnenor.acr.Background;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Recognition through MacaronManager and IDService, with the microphone fed by the test: tones
 * that the stand-in's bundle (assets/tv.bi) names, other tones, silence, or nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RecognitionTest {

    /**
     * Tone sets for mRoom. AIRING is expected to match, OTHER to give no match, and SILENCE is
     * empty, which differs from null: null feeds no audio at all.
     */
    private static final int[] AIRING = {600, 1200, 2000, 2800};
    private static final int[] OTHER = {800, 1400};
    private static final int[] SILENCE = {};

    private final Application mApp = RuntimeEnvironment.getApplication();
    private ServiceController<IDService> mService;
    private Messenger mToService;
    private Room mRoom;
    /** The messages the service sends to the test's own client: {Msg, obj}. */
    private final List<Object[]> mFromService = new CopyOnWriteArrayList<>();
    /**
     * Replies are recorded when the main looper runs their handler; each what code is turned back
     * into a Msg so waits can compare constants by identity.
     */
    private final Messenger mClient = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message out) {
            mFromService.add(new Object[] {IDService.Msg.fromInteger(out.what), out.obj});
        }
    });
    /**
     * A copy-on-write list can be read by the polling waits while callbacks append to it.
     */
    private final List<MacaronMatch> mMatches = new CopyOnWriteArrayList<>();

    private final MacaronManager.MacaronListener mListener = new MacaronManager.MacaronListener() {
        public void onMatch(MacaronMatch match, boolean sameAsLast) { mMatches.add(match); }
        public void onStatus(int id) { }
        public void onMicDataReceive(byte[] data) { }
        public void onStartTracking() { }
        public void onStopTracking() { }
        public void onTeleport(String gnId, String title, boolean populated) { }
    };

    @Before
    public void setUp() throws Exception {
        // Sets each static, non-final field of primitive or MacaronMatch type back to its default:
        // false for booleans, 0 for other primitives (Field.set widens the boxed 0 where needed),
        // and null for the match.
        for (Field f : MacaronManager.class.getDeclaredFields()) {
            // Its flags, counts and buffered match survive from test to test.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                    && (f.getType().isPrimitive() || f.getType() == MacaronMatch.class)) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? false : f.getType().isPrimitive() ? 0 : null);
            }
        }
        // Draining and then releasing leaves exactly one permit, whatever count the previous test
        // left.
        MacaronManager.synchronizeStartACR.drainPermits();
        MacaronManager.synchronizeStartACR.release();
        mRoom = new Room(null);
        mService = Robolectric.buildService(IDService.class).create();
        // Binding directly gives the test its own Messenger to the same service instance.
        mToService = new Messenger(mService.get().onBind(null));
        // The manager's bindService then gets this binder instead of starting a second service.
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, IDService.class), mToService.getBinder());
    }

    @After
    public void tearDown() {
        // The manager's listener registry is static, so unregistering keeps later tests' matches
        // out of this test's list.
        MacaronManager.unregisterListener(mListener);
        mService.destroy();
    }

    /** MacaronManager.init as the app calls it, the system delivering the service's start. */
    private boolean init() throws Exception {
        // Stands in for the system's startService: onStartCommand is posted to the main looper
        // with start id 1, and the intent's component is returned to show that the start
        // succeeded.
        Context context = new ContextWrapper(mApp) {
            @Override
            public ComponentName startService(final Intent service) {
                new Handler(Looper.getMainLooper()).post(() -> mService.withIntent(service).startCommand(0, 1));
                return service.getComponent();
            }
        };
        // init runs on a background thread, and its boolean result is returned to the test.
        return Background.run(() -> MacaronManager.init(context));
    }

    /** A message to the service as its other client, the interactive-content Manager, sends them. */
    private void send(IDService.Msg msg, int arg1) throws Exception {
        // The Msg's ordinal is the what code, the inverse of Msg.fromInteger in mClient; replyTo
        // routes the service's answers to mClient.
        Message m = Message.obtain(null, msg.ordinal(), arg1, 0);
        m.replyTo = mClient;
        mToService.send(m);
    }

    private void awaitFromService(IDService.Msg msg, Object obj) throws Exception {
        Background.until(() -> received(msg, obj));
        assertTrue(msg + " " + obj, received(msg, obj));
    }

    private boolean received(IDService.Msg msg, Object obj) {
        // A null obj matches any payload; otherwise the payload must be the same constant.
        return mFromService.stream().anyMatch(m -> m[0] == msg && (obj == null || obj == m[1]));
    }

    /** Listening with a client added and tracking on, as the screens do; the airing is heard. */
    private void trackAiring() throws Exception {
        assertTrue(init());
        send(IDService.Msg.MSG_IN_REGISTER_LISTENER, 0);
        MacaronManager.registerListener(mListener);
        MacaronManager.addClient();
        MacaronManager.startTracking(false);
        // Tracking starts asynchronously, so the airing's tones are fed only once listening is on.
        Background.until(MacaronManager::isTracking);
        mRoom.tones = AIRING;
        Background.until(() -> !mMatches.isEmpty());
        // Exactly one match is expected for one airing.
        assertEquals(1, mMatches.size());
    }

    @Test
    public void initStartsAndBindsTheServiceWhichInitialisesTheSdkAndAUser() throws Exception {
        assertTrue(init());
        assertTrue(MacaronManager.isInitialized());
        assertNotNull(mApp.getSharedPreferences("GnEntouragePrefs", 0).getString(GnCredentials.getUserId(), null));
        assertFalse(MacaronManager.isIdentifying());
    }

    @Test
    public void heardAiringMatchesItsBundleEntryAndOtherAudioOrSilenceDoNot() throws Exception {
        trackAiring();
        MacaronMatch match = mMatches.get(0);
        assertEquals("tv-1004", match.getGnid());
        assertEquals("Puzzle Pals", match.getTitle());
        assertEquals(Arrays.asList("Kids Channel"), match.getChannelNames());
        // The pattern has no zone, so the expected times are parsed in the default zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        assertEquals(format.parse("2015-03-09T16:00").getTime(), match.getStartTime());
        assertEquals(format.parse("2015-03-09T16:25").getTime(), match.getEndTime());
        // 1500000 ms is 25 minutes, from 16:00 to 16:25.
        assertEquals(1500000, match.getDuration());
        assertEquals("quiz-airing", match.getTeleportId());

        mRoom.tones = OTHER;
        // OTHER yields no match with CAUSE_UNKNOWN. SILENCE yields no match with CAUSE_SILENCE.
        // Neither adds a match, as the last check confirms.
        awaitFromService(IDService.Msg.MSG_OUT_NO_MATCH, IDService.Cause.CAUSE_UNKNOWN);
        mRoom.tones = SILENCE;
        awaitFromService(IDService.Msg.MSG_OUT_NO_MATCH, IDService.Cause.CAUSE_SILENCE);
        assertEquals(1, mMatches.size());
    }

    @Test
    public void heardAiringShowsItsTimesInTheDefaultZone() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A default zone away from UTC makes any shift between reading and showing the times
            // visible.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+06:00"));
            trackAiring();
            // The bundle's 16:00-16:25 is read in the default zone and shown in it, unshifted.
            assertEquals("16:00 - 16:25", mMatches.get(0).getAiringInfo());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void pauseResumeForcedIdAndSingleIdTimeout() throws Exception {
        trackAiring();
        send(IDService.Msg.MSG_IN_PAUSE_LISTENING, 0);
        awaitFromService(IDService.Msg.MSG_OUT_SDK_STATUS, IDService.Status.STATUS_SDK_PAUSED_LISTENING);
        // Clearing the replies means the LISTENING status awaited next must come from the resume.
        mFromService.clear();
        send(IDService.Msg.MSG_IN_RESUME_LISTENING, 0);
        awaitFromService(IDService.Msg.MSG_OUT_SDK_STATUS, IDService.Status.STATUS_SDK_LISTENING);
        // The resumed LISTENING status must not hand out a second start permit.
        assertEquals(1, MacaronManager.synchronizeStartACR.availablePermits());

        // A forced identification looks the same airing up again at once.
        MacaronManager.startTracking(true);
        Background.until(() -> mMatches.size() == 2);
        assertEquals(2, mMatches.size());

        // Stopped, and nothing heard: a single identification ends at its timeout.
        MacaronManager.removeClient();
        awaitFromService(IDService.Msg.MSG_OUT_SDK_STATUS, IDService.Status.STATUS_SDK_STOPPED_LISTENING);
        // null feeds no audio, so the single identification cannot hear anything.
        mRoom.tones = null;
        mFromService.clear();
        // arg1 is the single identification's timeout in ms. No timeout arrives before the main
        // looper's clock moves; idling it for the same 2000 ms fires it, and listening then stops.
        send(IDService.Msg.MSG_IN_SINGLE_ID, 2000);
        awaitFromService(IDService.Msg.MSG_OUT_SDK_STATUS, IDService.Status.STATUS_SDK_LISTENING);
        assertFalse(received(IDService.Msg.MSG_OUT_TIMEOUT, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        awaitFromService(IDService.Msg.MSG_OUT_TIMEOUT, null);
        awaitFromService(IDService.Msg.MSG_OUT_SDK_STATUS, IDService.Status.STATUS_SDK_STOPPED_LISTENING);
    }
}
