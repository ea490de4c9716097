/*
 * Runs the TV guide against a local server and holds back the card fetches to see each state of
 * the strip. AsyncTasks submitted from the main thread run at once on a pool, while those
 * submitted from other threads wait in mHeld until the test releases them onto one serial thread.
 * The test then polls with Background.until for titles, ratings, layout and image requests, and
 * checks the intents that card clicks start. mHeld and mReleased are shared with executor threads
 * and are only touched under mHeld's lock.
 */
package com.velnenor.acr.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.Background;
import com.velnenor.acr.R;
import com.velnenor.acr.contributordetails.ContributorActivity;
import com.velnenor.acr.programdetails.ProgramDetailsActivity;
import com.velnenor.acr.settings.Settings;
import com.velnenor.acr.tvguide.TvGuideActivity;
import com.velnenor.trackidcommon.LocalUser;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cards strip above the TV guide: the provider's cards behind a loading view, with image,
 * rating and logo, each opening its target.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsViewTest {

    /**
     * Start of today in UTC, in epoch seconds; the grid link and the expected airing times are
     * offsets from it.
     */
    private static final long DAY = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC)
            .toEpochSecond();

    private LocalServer mServer;
    private AcrApplication mApp;
    /**
     * Runs, without delay, the tasks submitted from the main thread.
     */
    private final ExecutorService mWorkers = Executors.newCachedThreadPool();
    /** Tasks started off the main thread (the card fetches) run here in turn once released. */
    private final ExecutorService mSerial = Executors.newSingleThreadExecutor();
    /**
     * Tasks submitted off the main thread before release, in submission order.
     */
    private final List<Runnable> mHeld = new ArrayList<Runnable>();
    private boolean mReleased;
    private ActivityController<TvGuideActivity> mGuide;

    @Before
    public void setUp() throws Exception {
        mApp = (AcrApplication) RuntimeEnvironment.getApplication();
        mServer = LocalUser.start(mApp);
        Settings.setUserCountryCode(mApp, "GB");
        // The grid link below starts at DAY + 18 × 3600 + 600, that is 65,400 seconds past
        // midnight UTC, or 18:10.
        Settings.setUserProviderId(mApp, "prov-1");
        // The strip comes with the grid's entries: the news at 18:10 today.
        Settings.setUserNowHref(mApp, mServer.getBaseUrl() + "/meta/grid/GB/channels/ch1.json?start="
                + (DAY + 18 * 3600 + 600));
        // Every AsyncTask now goes through this executor. From the main thread a task runs on
        // mWorkers; from another thread it goes to mSerial once released and otherwise waits in
        // mHeld. The lock keeps a task from landing in mHeld after the test has drained it.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            synchronized (mHeld) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    mWorkers.execute(task);
                } else if (mReleased) {
                    mSerial.execute(task);
                } else {
                    mHeld.add(task);
                }
            }
        });
    }

    @After
    public void tearDown() {
        mGuide.pause().stop().destroy();
        // Restores Robolectric's own AsyncTask executor so the override does not reach other
        // tests, before the server and both pools are shut down.
        ShadowPausedAsyncTask.reset();
        LocalUser.stop(mServer);
        mWorkers.shutdownNow();
        mSerial.shutdownNow();
    }

    @Test
    public void cardsShowAfterTheLoadingViewAndOpenTheirTargets() throws Exception {
        mGuide = Robolectric.buildActivity(TvGuideActivity.class).setup().windowFocusChanged(true);
        TvGuideActivity guide = mGuide.get();
        View root = guide.getWindow().getDecorView();
        // The four cards are being fetched: the strip shows its loading view only.
        Background.until(() -> held() == 4);
        // Four held tasks means the four card fetches were submitted and none has run, so the view
        // with id 1 is still there and no card title exists yet.
        assertEquals(4, held());
        assertNotNull(guide.findViewById(1));
        assertEquals(List.of(), found(root, R.id.card_top_title));

        // Queues the held tasks on the serial thread in arrival order and flags release under the
        // same lock, so a fetch arriving meanwhile goes straight to mSerial instead of being
        // stranded in mHeld.
        synchronized (mHeld) {
            mHeld.forEach(mSerial::execute);
            mReleased = true;
        }
        // The view with id 1 going away marks the end of loading.
        Background.until(() -> guide.findViewById(1) == null);
        assertNull(guide.findViewById(1));
        List<View> titles = found(root, R.id.card_top_title);
        assertEquals(List.of("Top rated on your channels", "Drama", "For the kids",
                "Star of the top rated"), texts(titles));
        // The title's parent is taken as the card: the other fields are looked up in it and it
        // takes the click.
        View topRated = (View) titles.get(0).getParent();
        Background.until(() -> text(topRated, R.id.card_rating).length() > 0);
        assertEquals("The Long Voyage", text(topRated, R.id.on_tv_entry_title));
        assertEquals("8.4", text(topRated, R.id.card_rating));
        assertEquals("10.0", text(topRated, R.id.card_rating2));
        // The rating, set after loading, is laid out again to show.
        Background.until(() -> topRated.findViewById(R.id.card_rating).getWidth() > 0);
        assertTrue(topRated.findViewById(R.id.card_rating).getWidth() > 0);
        assertTrue(text(topRated, R.id.on_tv_entry_info).endsWith(" | Film Channel"));
        // The wait is on the small ch3 image; the medium tv-1003 image is expected to be logged by
        // then too.
        Background.until(() -> mServer.getLog().contains("GET /images/ch3.jpg?size=small"));
        assertTrue(mServer.getLog().contains("GET /images/tv-1003.jpg?size=medium"));
        assertTrue(mServer.getLog().contains("GET /images/ch3.jpg?size=small"));

        // A programme opens its details with the airing; a contributor opens the contributor.
        topRated.performClick();
        Intent details = shadowOf(guide).getNextStartedActivity();
        assertEquals(ProgramDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(mServer.getBaseUrl() + "/meta/tvprogram?id=tv-1003&lang=en",
                details.getStringExtra("URL_KEY"));
        // 20:00 UTC today while now is before 22:00 UTC today, else 20:00 tomorrow: at 21:59 the
        // start is DAY + 72,000, at 22:00 it is DAY + 158,400; the airing ends 7,200 seconds after
        // the start.
        long start = DAY + 20 * 3600 + (System.currentTimeMillis() / 1000 < DAY + 22 * 3600
                ? 0 : 24 * 3600);
        assertEquals(start, details.getLongExtra("AIRING_START", 0));
        assertEquals(start + 7200, details.getLongExtra("AIRING_END", 0));
        assertEquals("Film Channel", details.getStringExtra("AIRING_CHANNEL"));
        ((View) titles.get(3).getParent()).performClick();
        Intent contributor = shadowOf(guide).getNextStartedActivity();
        assertEquals(ContributorActivity.class.getName(),
                contributor.getComponent().getClassName());
        assertEquals(mServer.getBaseUrl() + "/meta/contributor?id=c-3&lang=en",
                contributor.getStringExtra("URL_KEY"));
    }

    /**
     * Read under the lock, as executor threads add to the list.
     */
    private int held() {
        synchronized (mHeld) {
            return mHeld.size();
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> texts(List<View> views) {
        List<String> texts = new ArrayList<String>();
        for (View view : views) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /**
     * Depth-first with the parent before its children, so views come back in tree order; the root
     * itself counts if it has the id.
     */
    private static List<View> found(View view, int id) {
        List<View> found = new ArrayList<View>();
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(found(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }
}
