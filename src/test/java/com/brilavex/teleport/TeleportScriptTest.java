/*
 * Robolectric tests that drive the interactive-content agent end to end against a local HTTP
 * server. Each test starts an airing, waits until the current script has been fetched and is
 * ready, and then checks the broadcasts, notifications, views and started activities that follow.
 * setUp resets shared singletons, stores the server's URL as the script host, builds the view that
 * hosts the content, and registers two receivers and a listener whose records collect in the
 * lists. waitFor and run pump the main looper and call onPageFinished for each newly loaded page,
 * because the shadowed WebView records the data it is given rather than rendering it. find, answer
 * and rewardText locate widgets in the tree by id or by text.
 */
package com.brilavex.teleport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.brilavex.macaron.IdServiceMatch;
import com.brilavex.macaron.R;
import com.brilavex.teleport.sdk.agent.TeleportAgent;
import com.brilavex.teleport.sdk.agent.TeleportIntentHelper;
import com.brilavex.teleport.sdk.core.Manager;
import com.brilavex.teleport.sdk.core.ScriptShowTiming;
import com.brilavex.teleport.sdk.presentation.BaseScript;
import com.brilavex.teleport.sdk.presentation.TeleportView;
import com.velnenor.acr.macaron.MacaronManager;
import com.velnenor.acr.macaron.MacaronMatch;
import com.velnenor.acr.teleport.TeleportReceiver;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeleportScriptTest {

    private LocalServer mServer;
    private Activity mActivity;
    private TeleportView mView;
    /**
     * Each module broadcast, recorded in arrival order as its action type and module id, for
     * example "ADD 1".
     */
    private final List<String> mActions = new ArrayList<String>();
    /**
     * Names of the broadcast viewing states, in arrival order; tests read the most recent entries.
     */
    private final List<String> mStates = new ArrayList<String>();
    /**
     * The populated flag of each onTeleport callback, in call order.
     */
    private final List<Boolean> mTeleports = new ArrayList<Boolean>();
    /**
     * Only onTeleport records anything; the interface requires the other callbacks, and they are
     * ignored.
     */
    private final MacaronManager.MacaronListener mListener = new MacaronManager.MacaronListener() {
        public void onMatch(MacaronMatch match, boolean sameAsLast) {
        }

        public void onStatus(int id) {
        }

        public void onMicDataReceive(byte[] data) {
        }

        public void onStartTracking() {
        }

        public void onStopTracking() {
        }

        public void onTeleport(String gnId, String title, boolean populated) {
            mTeleports.add(populated);
        }
    };
    /**
     * Keyed by view identity and holding, for each web view, the page object that finishPages last
     * finished, so a new load can be told apart from one already handled.
     */
    private final Map<WebView, Object> mFinished = new IdentityHashMap<WebView, Object>();
    /**
     * Registered next to the recorder so the app's own receiver also gets every broadcast during
     * these tests.
     */
    private final BroadcastReceiver mTeleportReceiver = new TeleportReceiver();
    private final BroadcastReceiver mRecorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Module actions and viewing-state changes come through the same receiver; the helper
            // tells them apart, and broadcasts of any other kind are ignored.
            TeleportIntentHelper helper = new TeleportIntentHelper(intent);
            if (helper.isModuleAction()) {
                mActions.add(helper.getModuleActionType() + " " + helper.getModuleId());
            } else if (helper.isViewingStateAction()) {
                mStates.add(helper.getViewingState().name());
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        // LocalBroadcastManager is static, so receivers that earlier tests' applications
        // registered would hear this test's broadcasts: start the interactive content anew here.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // Setting the private static field to null makes the next getInstance build a fresh
        // manager with no receivers.
        instance.setAccessible(true);
        instance.set(null, null);
        Manager.clear();
        mServer = LocalServer.start();
        mActivity = Robolectric.setupActivity(Activity.class);
        // commit() writes synchronously, so the host URL is already stored when the agent is
        // initialised on the next line.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putString(TeleportAgent.SETTING_SCRIPT_HOST_URL, mServer.getBaseUrl()).commit();
        TeleportAgent.init(mActivity, "client", "app", "token");
        // The attribute set is built as if inflated from layout XML, with presentationStyle set to
        // queueOnBottom.
        mView = new TeleportView(mActivity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.presentationStyle, "queueOnBottom").build());
        mActivity.setContentView(mView);
        // The agent is resumed before any airing is shown; a test that needs the host in the
        // background calls onPause itself.
        TeleportAgent.onResume(mActivity);
        Manager.getInstance().registerReceiver(null, mRecorder, mActivity);
        Manager.getInstance().registerReceiver(null, mTeleportReceiver, mActivity);
        MacaronManager.registerListener(mListener);
    }

    @After
    public void tearDown() {
        // MacaronManager keeps its listeners statically, so removing this one stops later tests
        // from adding to this instance's lists.
        MacaronManager.unregisterListener(mListener);
        Manager.getInstance().unregisterReceiver(mRecorder, mActivity);
        Manager.getInstance().unregisterReceiver(mTeleportReceiver, mActivity);
        TeleportAgent.clear();
        mServer.stop();
    }

    @Test
    public void aMatchsScriptIsFetchedAndEachModuleShownAtItsTimestamp() throws Exception {
        // SHOW_NEW reveals each module only when the script clock reaches it, which is why no page
        // has finished once the script is ready.
        TeleportAgent.setScriptShowTiming(ScriptShowTiming.SHOW_NEW);
        // The match names a different id from the one asserted below, so the assertion checks the
        // id that the fetched script carries.
        Manager.getInstance().showAiring(new IdServiceMatch("p1", null, "News", null, null, 0, 0,
                "0", 0, 1800, null, "news-airing-moved", true));

        waitFor(() -> script() != null && script().isReady());
        assertEquals("news-airing", script().getId());
        assertEquals(0, finishPages(mView));
        assertEquals("[false, true, true]", mTeleports.toString());

        // Each run gives the clock up to 1.2 seconds for the next module: the queue is flushed,
        // both modules are added, and then they are shown one at a time.
        run(Duration.ofMillis(1200), () -> finishPages(mView) == 1);
        assertEquals("[FLUSH 0, ADD 1, ADD 2, SHOW 1]", mActions.toString());
        run(Duration.ofMillis(1200), () -> finishPages(mView) == 2);
        assertEquals("[FLUSH 0, ADD 1, ADD 2, SHOW 1, SHOW 2]", mActions.toString());
    }

    @Test
    public void aReplayFromHistoryShowsEveryModuleAtOnce() throws Exception {
        // SHOW_ALL_NOW reveals every module at once, so half a second is enough for both pages.
        TeleportAgent.setScriptShowTiming(ScriptShowTiming.SHOW_ALL_NOW);
        TeleportAgent.showAiring("news-airing", 0, "0", false);

        waitFor(() -> script() != null && script().isReady());
        run(Duration.ofMillis(500), () -> finishPages(mView) == 2);
        // run never asserts, so the count is checked here.
        assertEquals(2, finishPages(mView));
        assertFalse(script().isLive());
    }

    @Test
    public void modulesAddedWhileTheHostIsPausedPostOneNewItemsNotice() throws Exception {
        NotificationManager notices = (NotificationManager) mActivity.getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Pausing first puts the host in the background, where the modules that arrive produce a
        // single notice counting them.
        TeleportAgent.onPause();
        TeleportAgent.showAiring("news-airing", 0, "0", false);

        waitFor(() -> script() != null && script().isReady());
        List<Notification> posted = shadowOf(notices).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("2 new items", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals("Interactive content", shadowOf(posted.get(0)).getContentTitle().toString());
        // Tapping the notice leads back to the paused activity's class.
        assertEquals(mActivity.getClass().getName(), shadowOf(posted.get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());

        // Resuming removes the notice again.
        TeleportAgent.onResume(mActivity);
        assertEquals(0, shadowOf(notices).getAllNotifications().size());
    }

    @Test
    public void anUnknownAiringIsBrokenAndAnAiringWithoutModulesStillPlays() throws Exception {
        TeleportAgent.showAiring("no-such-airing", 0, "0", true);
        waitFor(() -> mStates.contains("BROKEN"));
        // Only the last two states are compared, so states broadcast before this search do not
        // affect the result.
        assertEquals("[SEARCHING, BROKEN]", mStates.subList(mStates.size() - 2, mStates.size()).toString());

        // A second airing on the same agent: even with no modules, it reaches PLAYING once its
        // script is ready.
        TeleportAgent.showAiring("quiet-airing", 0, "0", true);
        waitFor(() -> script() != null && script().isReady());
        assertEquals("quiet-airing", script().getId());
        assertEquals("PLAYING", mStates.get(mStates.size() - 1));
    }

    @Test
    public void answeringEveryQuizQuestionRightShowsTheRewardWhoseClaimOpensItsUrl() throws Exception {
        String url = mServer.getBaseUrl() + "/teleport/reward/quiz-1.png";
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "image/png");
        // Registers an activity for image/png views of the reward URL, so the claim's view intent
        // resolves to a known component.
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer.app";
        viewer.activityInfo.name = "viewer.app.ViewActivity";
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(view, viewer);

        TextView reward = playQuiz("Jupiter", "One");

        assertEquals("You won a wallpaper!", reward.getText().toString());
        // The claim button and the reward text share a parent, which rewardText relies on as well.
        View claim = ((View) reward.getParent()).findViewById(R.id.reward_btn);
        claim.performClick();
        // The click starts the activity registered above, with the reward URL as its data.
        Intent opened = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(url, opened.getDataString());
        assertEquals("viewer.app.ViewActivity", opened.getComponent().getClassName());
    }

    @Test
    public void aWrongAnswerShowsTheRewardsFailureTextAndNoClaim() throws Exception {
        TextView reward = playQuiz("Mars", "One");

        assertEquals("Not this time.", reward.getText().toString());
        // isShown is false if the button or any of its ancestors is not visible, so this passes
        // whether the button alone is hidden or its whole row is.
        assertFalse(((View) reward.getParent()).findViewById(R.id.reward_btn).isShown());
    }

    @Test
    public void aBodyThatSaysEmbeddedBeforeItsYouTubeFrameIsStillShown() throws Exception {
        TeleportAgent.setScriptShowTiming(ScriptShowTiming.SHOW_ALL_NOW);
        TeleportAgent.showAiring("trailer-airing", 0, "0", false);

        waitFor(() -> script() != null && script().isReady());
        run(Duration.ofMillis(500), () -> finishPages(mView) == 1);
        assertEquals(1, finishPages(mView));
        // The first shown web view found in a depth-first search.
        WebView web = (WebView) find(mView, v -> v instanceof WebView && v.isShown());
        // The loaded data must contain the body text that comes before the frame.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("The embedded trailer:"));
    }

    @Test
    public void winningOneOfTwoQuizzesShowsThatQuizsRewardAndNotTheOther() throws Exception {
        TeleportAgent.setScriptShowTiming(ScriptShowTiming.SHOW_OLD_NOW_THEN_NEW);
        Manager.getInstance().showAiring(new IdServiceMatch("p3", null, "Quiz", null, null, 0, 0,
                "200000", 0, 3600, null, "two-quiz-airing", true));
        waitFor(() -> script() != null && script().isReady());
        // Waits until the question and the answer row both exist before clicking, since answer
        // returns null until then.
        run(Duration.ofSeconds(2), () -> answer("Which planet is the smallest?", "Mercury") != null);
        answer("Which planet is the smallest?", "Mercury").performClick();

        // True when any shown text view under the hosting view has exactly this text.
        Predicate<String> shown = text -> find(mView, v -> v instanceof TextView && v.isShown()
                && text.equals(((TextView) v).getText().toString())) != null;
        run(Duration.ofSeconds(2), () -> shown.test("You won a poster!"));
        assertTrue(shown.test("You won a poster!"));
        // Neither the failure text nor the win text of the other quiz may be showing.
        assertFalse(shown.test("No mug.") || shown.test("You won a mug!"));
    }

    /** Joins the quiz airing after its end, answers its two questions; returns the reward text. */
    private TextView playQuiz(String first, String second) throws Exception {
        TeleportAgent.setScriptShowTiming(ScriptShowTiming.SHOW_OLD_NOW_THEN_NEW);
        Manager.getInstance().showAiring(new IdServiceMatch("p2", null, "Quiz", null, null, 0, 0,
                "200000", 0, 3600, null, "quiz-airing", true));
        waitFor(() -> script() != null && script().isReady());
        run(Duration.ofSeconds(2), () -> answer("Which planet is the largest?", first) != null);
        answer("Which planet is the largest?", first).performClick();
        run(Duration.ofSeconds(2), () -> answer("How many moons has the Earth?", second) != null);
        // The reward views already exist before the last answer; rewardText finds the button even
        // while it is hidden.
        assertFalse(rewardText().isShown());
        answer("How many moons has the Earth?", second).performClick();
        // run does not assert, so a reward that never shows up surfaces in the caller's checks of
        // the returned text.
        run(Duration.ofSeconds(2), () -> rewardText().isShown());
        return rewardText();
    }

    private TextView rewardText() {
        // Finds the reward button whether or not it is shown, and returns the title under the same
        // parent; if there is no button, the next line throws NullPointerException.
        View claim = find(mView, v -> v.getId() == R.id.reward_btn);
        return (TextView) ((View) claim.getParent()).findViewById(R.id.item_title);
    }

    /** The shown answer row with this text under the shown question with this text. */
    private View answer(String question, String text) {
        // The question is matched by exact text among shown text views, and its answers list is
        // looked up under the question's parent.
        View prompt = find(mView, v -> v instanceof TextView && v.isShown()
                && question.equals(((TextView) v).getText().toString()));
        View answers = prompt == null ? null
                : ((View) prompt.getParent()).findViewById(R.id.item_answers);
        View row = answers == null ? null : find(answers, v -> v.getId() == R.id.answer_text
                && ((TextView) v).getText().toString().equals(text));
        // Returns the answer text's parent, which is the row the tests click, or null as soon as
        // any step finds nothing.
        return row == null ? null : (View) row.getParent();
    }

    private static View find(View view, Predicate<View> test) {
        // Depth-first and pre-order: a view is tested before its children, the first match in
        // child order wins, and the result is null if nothing matches.
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static BaseScript script() {
        // May be null, and each caller that uses it checks for null first.
        return Manager.getInstance().getCurrentScript();
    }

    /** Idles the main looper, playing the web engine's part for pages loaded, until done. */
    private void waitFor(Callable<Boolean> done) throws Exception {
        // Capped at 20 seconds; unlike run, this asserts done at the end, so a timeout fails the
        // test.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // idle runs only the tasks that are due now and does not move the clock forward,
            // unlike idleFor in run.
            shadowOf(Looper.getMainLooper()).idle();
            finishPages(mView);
            // Sleeping gives other threads real time between passes.
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    /** Lets the script's clock run with real time for the given span, or until done. */
    private void run(Duration span, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + span.toMillis();
        while (!done.call() && System.currentTimeMillis() < end) {
            // Advances the looper clock by 10 ms on each pass while also sleeping 10 ms, so script
            // time and wall time move roughly together.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            finishPages(mView);
            Thread.sleep(10);
        }
    }

    /** Finishes each page loaded and not yet finished; returns the web views shown. */
    private int finishPages(View view) {
        // Counts only web views whose own visibility is VISIBLE, whatever the visibility of their
        // ancestors.
        int shown = 0;
        if (view instanceof WebView) {
            WebView web = (WebView) view;
            Object page = shadowOf(web).getLastLoadDataWithBaseURL();
            // put returns the previous entry, and a different object means a new load, so each
            // page gets onPageFinished once even though this runs on every pass.
            if (page != null && mFinished.put(web, page) != page) {
                // The same URL is passed for every page.
                shadowOf(web).getWebViewClient().onPageFinished(web, "https://content.example/");
            }
            shown = web.getVisibility() == View.VISIBLE ? 1 : 0;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown += finishPages(((ViewGroup) view).getChildAt(i));
            }
        }
        return shown;
    }
}
