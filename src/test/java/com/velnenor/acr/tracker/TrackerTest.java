/*
 * Exercises the tracking screen and its recognition flow. setUp resets the static state in
 * MacaronManager and MacaronActivity that lasts between tests, starts a local user server,
 * initialises TeleportAgent against it and binds IDService through Robolectric's bindService
 * mapping. host builds TrackerActivity, checks its redirect to the expiry screen, carries out by
 * reflection the steps its onCreate would take after that check, runs the SDK initialiser and
 * starts the service, then waits for the tracking button to be enabled. A Room plays whatever
 * tones a test sets: OTHER leads to no match, while AIRING leads to a match whose details intent
 * match() returns. The tests cover listening and stopping, a busy microphone, the match's intent,
 * history entry and drawer item, interactive content, and losing the network.
 */
package com.velnenor.acr.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brilavex.macaron.IDService;
import com.brilavex.teleport.sdk.agent.TeleportAgent;
import com.brilavex.teleport.sdk.core.Manager;
import com.ixdavan.gnsdk.Acr.GnAcrStatus;
import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.Background;
import com.velnenor.acr.DrawerAdapter;
import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.GnCredentials;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.macaron.MacaronManager;
import com.velnenor.acr.macaron.MacaronMatch;
import com.velnenor.acr.macaron.Room;
import com.velnenor.acr.models.DrawerItem;
import com.velnenor.acr.settings.Settings;
import com.velnenor.acr.teleport.TeleportActivity;
import com.velnenor.trackidcommon.LocalUser;
import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's TrackerFragment in TrackerActivity, behind the expiry check (in force), listening
 * through the recognition stand-in to tones that its bundle (assets/tv.bi) names as tv-1004.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    /**
     * Tones that the listening test expects to name the airing; the match helper plays them.
     */
    private static final int[] AIRING = {600, 1200, 2000, 2800};
    /**
     * Tones that are heard but name no programme.
     */
    private static final int[] OTHER = {800, 1400};

    private final AcrApplication mApp = (AcrApplication) RuntimeEnvironment.getApplication();
    private LocalServer mServer;
    private ServiceController<IDService> mService;
    private ActivityController<TrackerActivity> mTracker;
    private Room mRoom;

    @Before
    public void setUp() throws Exception {
        // Sets each static, non-final primitive or MacaronMatch field back to its default. A
        // boolean gets false rather than 0 because Field.set unboxes the value and cannot turn an
        // Integer into a boolean.
        for (Field f : MacaronManager.class.getDeclaredFields()) {
            // Its flags, counts and buffered match survive from test to test.
            if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                    && (f.getType().isPrimitive() || f.getType() == MacaronMatch.class)) {
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? false : f.getType().isPrimitive() ? 0 : null);
            }
        }
        // As are whether interactive content was last available and the listeners of earlier
        // tests' screens, which no pause took away.
        MacaronActivity.teleportAvailable = false;
        ((List<?>) field(MacaronManager.class, "sListeners").get(null)).clear();
        // Leaves the start semaphore with exactly one permit, whatever earlier tests took or
        // released: three permits become zero and then one, and zero becomes one.
        Semaphore start = (Semaphore) field(MacaronManager.class, "synchronizeStartACR").get(null);
        start.drainPermits();
        start.release();
        // An empty Room plays no tones until a test sets mRoom.tones.
        mRoom = new Room(new int[0]);
        mServer = LocalUser.start(mApp);
        // Stored before TeleportAgent.init is called, pointing the script host setting at the
        // local server.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString(TeleportAgent.SETTING_SCRIPT_HOST_URL, mServer.getBaseUrl()).commit();
        TeleportAgent.init(mApp, GnCredentials.getUserId(),
                com.velnenor.acr.Config.getApplicationId(), GnCredentials.getUserTag());
        // The service is created by hand and its binder is registered with the shadow application,
        // so binding to IDService's component connects to this instance.
        mService = Robolectric.buildService(IDService.class).create();
        shadowOf(mApp).setComponentNameAndServiceForBindService(
                new ComponentName(mApp, IDService.class), mService.get().onBind(null));
    }

    @After
    public void tearDown() {
        // mTracker is still null when a test fails before host has built the screen.
        if (mTracker != null) {
            mTracker.pause().stop().destroy();
        }
        // The manager is unbound before the service is destroyed, and the watched programme is
        // cleared so the next test starts with none.
        MacaronManager.unbindService();
        mService.destroy();
        MacaronActivity.setWatching(null);
        // The settings' shared preferences outlive the test.
        Settings.setTeleportEnabled(mApp, false);
        TeleportAgent.clear();
        mServer.stop();
    }

    /**
     * Finds a field declared on that exact class, of any visibility, and makes it accessible. A
     * missing name throws NoSuchFieldException.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * The tracking screen: its expiry check sends the user to the expiration notice; then the
     * steps that onCreate takes behind the check (the disclaimer, accepted; the fragment; the SDK
     * start), until the tracking button is enabled.
     */
    private TrackerActivity host() throws Exception {
        // Only create is run at first, so the expiry redirect can be checked before the later
        // lifecycle steps go ahead.
        mTracker = Robolectric.buildActivity(TrackerActivity.class).create();
        TrackerActivity tracker = mTracker.get();
        assertEquals("com.velnenor.acr.setup.ServiceExpirationActivity",
                shadowOf(tracker).getNextStartedActivity().getComponent().getClassName());

        // The private disclaimer step is invoked with a null bundle. The activity it starts is
        // then answered with RESULT_OK, which accepts the disclaimer.
        Method disclaimer = TrackerActivity.class.getDeclaredMethod("showLegalDisclaimerDialog",
                Bundle.class);
        disclaimer.setAccessible(true);
        disclaimer.invoke(tracker, (Bundle) null);
        shadowOf(tracker).receiveResult(shadowOf(tracker).getNextStartedActivity(),
                Activity.RESULT_OK, null);
        // The fragment and the initialiser task are placed in the fields that TrackerActivity
        // itself would set.
        TrackerFragment fragment = TrackerFragment.newInstance();
        tracker.getFragmentManager().beginTransaction()
                .add(R.id.tracker_container, fragment, TrackerFragment.TAG).commit();
        field(TrackerActivity.class, "mTrackerFragment").set(tracker, fragment);
        SdkInitializerAsyncTask task = new SdkInitializerAsyncTask(mApp, tracker);
        // The null target means mInitSdkTask is set as a static field.
        field(TrackerActivity.class, "mInitSdkTask").set(null, task);
        // In front before the task's worker gets far: each step idles the main looper, which
        // would connect the service's binding before its start.
        mTracker.start().postCreate(null).resume().visible();
        // The task is only started once the screen is resumed and visible, as the comment above
        // requires.
        task.execute();
        // The system starts the service that MacaronManager.init asks for, then binds it.
        for (int i = 0; i < 3000 && shadowOf(mApp).peekNextStartedService() == null; i++) {
            Thread.sleep(10);
        }
        // startCommand with flags 0 and start id 1 hands that intent to the service created in
        // setUp.
        mService.withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 1);
        Background.until(() -> button(tracker).isEnabled());
        assertTrue(button(tracker).isEnabled());
        return tracker;
    }

    private static CheckBox button(Activity tracker) {
        return (CheckBox) tracker.findViewById(R.id.tracker_button);
    }

    private static String state(Activity tracker) {
        return ((TextView) tracker.findViewById(R.id.tracker_tracking_state_text)).getText()
                .toString();
    }

    @Test
    public void theButtonListensWithSoundBarsFromTheMicrophoneAndStops() throws Exception {
        TrackerActivity tracker = host();
        assertEquals(tracker.getString(R.string.tracker_watching), state(tracker));

        // Tones that name nothing: tracking starts, but no match follows.
        mRoom.tones = OTHER;
        button(tracker).performClick();
        Background.until(MacaronManager::isTracking);
        assertEquals(tracker.getString(R.string.tracker_now), state(tracker));
        // The fragment's private animation controller is read by reflection; a bar length above
        // zero shows that microphone levels reached it.
        Object animation = field(TrackerFragment.class, "mTrackingAnimation").get(
                tracker.getFragmentManager().findFragmentByTag(TrackerFragment.TAG));
        Field bars = field(TrackingAnimationController.class, "mBarLength");
        Background.until(() -> longest((float[]) bars.get(animation)) > 0);
        assertTrue(longest((float[]) bars.get(animation)) > 0);
        // Sound that names no programme, then silence: no match, the screen goes on listening.
        mRoom.tones = new int[0];
        // The condition is never true, so this is a fixed 1.5 s wait that gives recognition time
        // to report.
        Background.until(() -> false, 1500);
        assertEquals(tracker.getString(R.string.tracker_now), state(tracker));
        // A null started activity means that no details screen was opened.
        assertNull(shadowOf(tracker).getNextStartedActivity());

        // A second click on the checkbox button stops tracking and restores the idle text.
        button(tracker).performClick();
        assertFalse(MacaronManager.isTracking());
        assertEquals(tracker.getString(R.string.tracker_watching), state(tracker));
    }

    /**
     * Returns the largest bar length, or 0 for an empty array; values below zero also give 0.
     */
    private static float longest(float[] bars) {
        float longest = 0;
        for (float bar : bars) {
            longest = Math.max(longest, bar);
        }
        return longest;
    }

    /** A microphone that another app holds. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * Only start is replaced; the other recorder calls keep ShadowMediaRecorder's behaviour.
         */
        @Implementation
        @Override
        protected void start() {
            throw new IllegalStateException("in use");
        }
    }

    /**
     * The Config shadow applies to this test alone, so the others keep a working recorder.
     */
    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aBusyMicrophoneLeavesTheButtonOffWithItsNotice() throws Exception {
        TrackerActivity tracker = host();
        button(tracker).performClick();
        // The failure is reported after the click returns, so the toast is polled.
        Background.until(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(tracker.getString(R.string.microphone_busy), ShadowToast.getTextOfLatestToast());
        assertFalse(button(tracker).isChecked());
        assertFalse(MacaronManager.isTracking());
    }

    /** Listens to the airing until the screen it opens; returns that screen's intent. */
    private Intent match(TrackerActivity tracker) throws Exception {
        // AIRING is set before the click, so the first sound heard already names the programme.
        // get after peek takes the intent off the queue, so later checks only see newer starts.
        mRoom.tones = AIRING;
        button(tracker).performClick();
        Background.until(() -> shadowOf(tracker).peekNextStartedActivity() != null);
        return shadowOf(tracker).getNextStartedActivity();
    }

    /** The drawer's "watching now" item as the drawer shows it. */
    private static View watchingNow(Activity activity) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The item is built fresh from the adapter at the fixed position, so it shows the
        // adapter's current data even if the drawer has not redrawn.
        return drawer.getAdapter().getView(DrawerAdapter.NOW_WATCHING_ITEM_POSITION, null, drawer);
    }

    @Test
    public void aHeardProgrammeIsWatchedStoredAndItsDetailsOpened() throws Exception {
        TrackerActivity tracker = host();
        Intent details = match(tracker);

        assertEquals("com.velnenor.acr.programdetails.ProgramDetailsActivity",
                details.getComponent().getClassName());
        assertEquals("tv-1004", details.getStringExtra("MATCH_GN_ID"));
        assertEquals(mServer.getBaseUrl() + "/meta/tvprogram?id=tv-1004",
                details.getStringExtra("URL_KEY"));
        assertEquals(ServerApis.SERVER_API_TYPE_TVPROGRAMS,
                details.getStringExtra("URL_CONTENT_TYPE_KEY"));
        // The local wall time is parsed and the default zone's offset at that instant is added,
        // then divided into seconds; that gives the wall time read as UTC. In a UTC+1 zone, for
        // example, 16:00 local parses to 15:00 UTC and the added hour brings it back to 16:00.
        long start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse("2015-03-09T16:00").getTime();
        start = (start + TimeZone.getDefault().getOffset(start)) / 1000;
        assertEquals(start, details.getLongExtra("AIRING_START", 0));
        // The end is 1500 s, or 25 minutes, after the start.
        assertEquals(start + 1500, details.getLongExtra("AIRING_END", 0));
        assertEquals("Kids Channel", details.getStringExtra("AIRING_CHANNEL"));
        assertEquals("251500009-0A1B2C3D4E5F60718293A4B5C6D7E8F9",
                details.getStringExtra("AIRING_CHANNEL_ID"));
        assertEquals(DrawerItem.DrawerId.DRAWER_TRACKING,
                details.getSerializableExtra("top_level_activity_id"));
        assertEquals(tracker.getString(R.string.tracker_found_macth), state(tracker));
        View popup = tracker.findViewById(R.id.tracker_match_notification_popup);
        assertTrue(popup.isShown());
        assertEquals("Puzzle Pals", ((TextView) popup
                .findViewById(R.id.tracker_match_notification_details)).getText().toString());
        assertEquals("Puzzle Pals", ((TextView) watchingNow(tracker)
                .findViewById(R.id.now_watching_title)).getText().toString());
        // The history entry is written asynchronously, so it is polled before its interactive id
        // is checked.
        Background.until(() -> stored("tv-1004") != null);
        assertEquals("quiz-airing", stored("tv-1004").object.teleportId);
    }

    /** The history entry kept on this device for a programme, if any. */
    private static UserActivityData stored(String programme) {
        // Scans every stored activity that getUserActivities(null) returns and gives back the
        // first whose object id matches.
        for (UserActivityData activity : HistoryDatabaseHelper.getInstance().getUserActivities(null)) {
            if (programme.equals(activity.object.id)) {
                return activity;
            }
        }
        return null;
    }

    @Test
    public void anAiringWithAScriptOffersItsInteractiveContent() throws Exception {
        // As the country's features set it.
        Settings.setTeleportEnabled(mApp, true);
        TrackerActivity tracker = host();
        match(tracker);

        // The drawer item's interactive section appears asynchronously after the match, so its
        // visibility is polled.
        Background.until(() -> watchingNow(tracker).findViewById(R.id.interactive_layout_drawer)
                .getVisibility() == View.VISIBLE);
        View item = watchingNow(tracker);
        assertEquals(View.VISIBLE, item.findViewById(R.id.interactive_layout_drawer).getVisibility());
        // and the screen's popup tells of it.
        assertTrue(tracker.findViewById(R.id.teleport_notification_popup).isShown());
        // The script that the airing id names is the current one, and its modules got ready in
        // the screens' interactive-content view, which is laid out where it is not shown.
        assertEquals("quiz-airing", Manager.getInstance().getCurrentScript().getId());
        // Readiness is polled because the script's modules load asynchronously.
        Background.until(() -> Manager.getInstance().getCurrentScript().isReady());
        assertTrue(Manager.getInstance().getCurrentScript().isReady());

        item.findViewById(R.id.interactive_content_button_drawer).performClick();
        // Robolectric only records started activities, so TeleportActivity is built here from the
        // intent the click started.
        ActivityController<TeleportActivity> teleport = Robolectric.buildActivity(
                TeleportActivity.class, shadowOf(tracker).getNextStartedActivity()).setup();
        // The interactive view must have moved into this screen's container and be shown there.
        View view = (View) field(MacaronActivity.class, "progTeleportLayout").get(teleport.get());
        assertSame(teleport.get().findViewById(R.id.teleport_container), view.getParent());
        assertTrue(view.isShown());
        // The match put the script at 55 s; its first question is due at 60 s. The script's clock
        // is the looper's, its events wait on a real-time pool: both run here.
        String first = "Which planet is the largest?";
        // Polls for up to 15 s, moving the main looper's clock 50 ms per round and sleeping 10 ms
        // for the pool threads. Getting from 55 s to 60 s takes 100 rounds of 50 ms, about 1 s of
        // real sleep.
        long end = System.currentTimeMillis() + 15000;
        while (!shows(view, first) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(shows(view, first));
        // The teleport screen is torn down here, because tearDown only handles mTracker.
        teleport.pause().stop().destroy();
    }

    /** Whether the view or one under it is a shown text with this text. */
    private static boolean shows(View view, String text) {
        // A TextView counts only if it is shown and its text matches exactly. ViewGroups are
        // searched depth first, and any other view gives false.
        if (view instanceof TextView) {
            return view.isShown() && text.equals(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void goingOfflineWhileListeningOpensTheOfflineScreenThatReturnsHere() throws Exception {
        TrackerActivity tracker = host();
        button(tracker).performClick();
        Background.until(MacaronManager::isTracking);

        // With a null active network, the connectivity manager reports that the device is offline.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The recognition SDK reports its failed lookup.
        mService.get().acrStatusReady(new GnAcrStatus(600, 0, 0, "network"));
        Background.until(() -> shadowOf(tracker).peekNextStartedActivity() != null);

        Intent offline = shadowOf(tracker).getNextStartedActivity();
        assertEquals(NoNetworkActivity.class.getName(), offline.getComponent().getClassName());
        // The offline screen's return intent points back at TrackerActivity, so leaving it brings
        // the user back to tracking.
        Intent back = offline.getParcelableExtra(NoNetworkActivity.EXTRA_RETURN_INTENT);
        assertEquals(TrackerActivity.class.getName(), back.getComponent().getClassName());
    }
}
