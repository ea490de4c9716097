/*
 * Checks the three outcomes of the start-up update check against a local server. Installed version
 * 0.1 gets ForceUpdate, whose screen's button starts a view intent; version 0.9 gets
 * PromoteUpdate, which posts a notification. A stopped server gives UnexpectedError, whose failure
 * screen leads back to the tracker.
 */
package com.velnenor.acr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.velnenor.acr.tracker.TrackerActivity;
import com.velnenor.trackidcommon.LocalUser;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    /**
     * Started for each test in setUp and stopped in tearDown.
     */
    private LocalServer mServer;
    private AcrApplication mApp;

    @Before
    public void setUp() throws Exception {
        mApp = (AcrApplication) RuntimeEnvironment.getApplication();
        mServer = LocalUser.start(mApp);
    }

    @After
    public void tearDown() {
        LocalUser.stop(mServer);
    }

    /**
     * Sets the versionName that the shadow package manager reports for this app, then runs the
     * blocking check through Background.run. That waits on a worker thread for up to 30 seconds
     * while idling the main looper, so Volley's answers are delivered.
     */
    private ApplicationInitializer.InitializationResult checkWithVersion(String version)
            throws Exception {
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .versionName = version;
        return Background.run(() -> mApp.initializeServerApiAndCheckForceUpdate());
    }

    @Test
    public void forcedUpdateOpensTheUpdateScreenWhoseButtonOpensTheStore() throws Exception {
        assertEquals(ApplicationInitializer.InitializationResult.ForceUpdate,
                checkWithVersion("0.1"));
        // A plain activity is enough as host: the test only reads which activity it starts.
        Activity host = Robolectric.setupActivity(Activity.class);
        mApp.showForceUpdate(host);
        Intent update = shadowOf(host).getNextStartedActivity();
        assertEquals(ForcedUpdateActivity.class.getName(), update.getComponent().getClassName());

        // A store app that opens market: and web links.
        ComponentName store = new ComponentName("store.app", "store.app.Main");
        // Registers a store activity whose filter takes VIEW intents with market or https data, so
        // the button's view intent resolves to an installed activity under Robolectric.
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("market");
        links.addDataScheme("https");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(store, links);
        Activity screen = Robolectric.buildActivity(ForcedUpdateActivity.class, update).setup()
                .get();
        // The started intent is expected to be a VIEW action, the kind the store filter above
        // accepts.
        screen.findViewById(R.id.btn_force_update_ack).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void promotedUpdatePostsTheNewVersionNotice() throws Exception {
        assertEquals(ApplicationInitializer.InitializationResult.PromoteUpdate,
                checkWithVersion("0.9"));
        mApp.showPromoteUpdate(mApp);
        NotificationManager notices =
                (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the first posted notification, so the call must post at least one; its content
        // text must be the new version string.
        assertEquals(mApp.getString(R.string.new_version_available), shadowOf(
                shadowOf(notices).getAllNotifications().get(0)).getContentText().toString());
    }

    @Test
    public void failedBootstrapOpensTheServerFailureScreen() throws Exception {
        // Stopping the server first makes the bootstrap requests fail, which the check is expected
        // to report as UnexpectedError.
        mServer.stop();
        ApplicationInitializer.InitializationResult result = checkWithVersion("1.0");
        assertEquals(ApplicationInitializer.InitializationResult.UnexpectedError, result);

        // The tracker, behind its expiry check, hands the result on as SdkInitializerAsyncTask does.
        TrackerActivity tracker = Robolectric.buildActivity(TrackerActivity.class).get();
        // Built but not created, so the tracker's onCreate never runs; the result is handed
        // straight to its callback.
        tracker.onInitResultReceived(result);
        Intent failure = shadowOf(tracker).getNextStartedActivity();
        assertEquals(ServerApiFailActivity.class.getName(), failure.getComponent().getClassName());

        // Acknowledged, the failure screen starts the tracker again.
        Activity screen = Robolectric.buildActivity(ServerApiFailActivity.class, failure).setup()
                .get();
        // Acknowledging is expected to start the tracker again.
        screen.findViewById(R.id.btn_server_fail_ack).performClick();
        assertEquals(TrackerActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
