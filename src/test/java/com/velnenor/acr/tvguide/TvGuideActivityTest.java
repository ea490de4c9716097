package com.velnenor.acr.tvguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.Background;
import com.velnenor.acr.R;
import com.velnenor.acr.models.DrawerItem;
import com.velnenor.acr.ontv.OnTvView;
import com.velnenor.acr.programdetails.ProgramDetailsActivity;
import com.velnenor.acr.settings.Settings;
import com.velnenor.flix.components.ComponentTransform;
import com.velnenor.trackidcommon.LocalUser;
import com.velnenor.trackidcommon.flixcommon.VerticalFlixList;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.Util;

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
 * The TV guide: the programmes of the provider's "now" grid in a grid of tiles, opening one, and
 * coming back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class TvGuideActivityTest {

    private static final long DAY = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC)
            .toEpochSecond();

    private LocalServer mServer;
    private AcrApplication mApp;
    private ActivityController<TvGuideActivity> mGuide;
    /**
     * The screen's AsyncTasks run on this test's own thread: a card fetch still waiting for the
     * network when the test ends holds up no later test's tasks.
     */
    private final ExecutorService mTasks = Executors.newSingleThreadExecutor();

    @Before
    public void setUp() throws Exception {
        mApp = (AcrApplication) RuntimeEnvironment.getApplication();
        mServer = LocalUser.start(mApp);
        Settings.setUserCountryCode(mApp, "GB");
        Settings.setUserProviderId(mApp, "prov-1");
        ShadowPausedAsyncTask.overrideExecutor(mTasks);
    }

    @After
    public void tearDown() {
        mGuide.pause().stop().destroy();
        ShadowPausedAsyncTask.reset();
        mTasks.shutdownNow();
        LocalUser.stop(mServer);
    }

    /** Starts the guide on the provider's grid from start (seconds after 00:00 UTC today). */
    private ActivityController<TvGuideActivity> start(String channels, long start, int hours) {
        Settings.setUserNowHref(mApp, mServer.getBaseUrl() + "/meta/grid/GB/channels/" + channels
                + ".json?start=" + (DAY + start) + "&hours=" + hours);
        mGuide = Robolectric.buildActivity(TvGuideActivity.class).setup().windowFocusChanged(true);
        return mGuide;
    }

    @Test
    public void guideShowsTheProgrammesOpensOneAndComesBackToIt() throws Exception {
        // From 16:10 for 30 hours: each programme today and tomorrow, by start.
        ActivityController<TvGuideActivity> controller = start("ch1,ch2,ch3,ch4", 16 * 3600 + 600,
                30);
        TvGuideActivity guide = controller.get();
        List<View> tiles = tiles(guide, 8);
        assertEquals("TV guide", guide.getTitle().toString());
        assertEquals(List.of("Puzzle Pals", "Evening News", "Garden Hour", "The Long Voyage",
                "Puzzle Pals", "Evening News", "Garden Hour", "The Long Voyage"), texts(tiles,
                R.id.on_tv_entry_title));
        long newsStart = DAY + 18 * 3600;
        assertEquals(Util.getAiringText(newsStart * 1000, (newsStart + 1800) * 1000, guide)
                + " | Channel One", texts(tiles, R.id.on_tv_entry_info).get(1));
        Background.until(() -> mServer.getLog().contains("GET /images/ch1.jpg?size=small"));
        assertTrue(mServer.getLog().contains("GET /images/tv-1001.jpg"));
        // The configured two columns share the width between the side margins.
        Resources res = guide.getResources();
        assertEquals(2, res.getInteger(R.integer.on_tv_nbr_columns));
        assertEquals(onTvView(guide).getWidth(), 2 * tiles.get(0).getWidth()
                + res.getDimensionPixelSize(R.dimen.space_between_images)
                + 2 * res.getDimensionPixelSize(R.dimen.view_margin_side));

        // Tomorrow's Garden Hour, low in the grid.
        tiles.get(6).performClick();
        Intent details = shadowOf(guide).getNextStartedActivity();
        assertEquals(ProgramDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(mServer.getBaseUrl() + "/meta/tvprogram?id=tv-1002",
                details.getStringExtra("URL_KEY"));
        assertEquals(ServerApis.SERVER_API_TYPE_TVPROGRAMS,
                details.getStringExtra("URL_CONTENT_TYPE_KEY"));
        long gardenStart = DAY + 24 * 3600 + 18 * 3600 + 1800;
        assertEquals(gardenStart, details.getLongExtra("AIRING_START", 0));
        assertEquals(gardenStart + 3600, details.getLongExtra("AIRING_END", 0));
        assertEquals("Channel Two", details.getStringExtra("AIRING_CHANNEL"));
        assertEquals("ch2", details.getStringExtra("AIRING_CHANNEL_ID"));
        assertEquals(mServer.getBaseUrl() + "/meta/channel?id=ch2",
                details.getStringExtra("AIRING_CHANNEL_LINK"));
        assertEquals(mServer.getBaseUrl() + "/images/ch2.jpg?size=small",
                details.getStringExtra("CHANNEL_IMAGE_LINK"));
        assertEquals(DrawerItem.DrawerId.DRAWER_TVGUIDE,
                details.getSerializableExtra("top_level_activity_id"));

        // Back from the details, the guide reloads and scrolls to the entry that was opened,
        // which was below the screen.
        assertTrue(onScreen(guide, 6).top > onTvView(guide).getHeight());
        controller.pause().stop().restart().resume();
        Background.until(() -> list(guide).getScrollingContainer().getY() < 0);
        tiles(guide, 8);
        RectF opened = onScreen(guide, 6);
        assertTrue(opened.centerY() > 0 && opened.centerY() < onTvView(guide).getHeight());
    }

    @Test
    public void noProgrammesShowsTheEmptyNotice() throws Exception {
        // At 18:10 nothing is on the kids channel.
        TvGuideActivity guide = start("ch4", 18 * 3600 + 600, 0).get();
        View empty = guide.findViewById(R.id.empty_text);
        Background.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(guide.getString(R.string.on_tv_empty), ((TextView) empty).getText());
        assertEquals(List.of(), found(guide.getWindow().getDecorView(), R.id.on_tv_entry_title,
                new ArrayList<View>()));
    }

    private static OnTvView onTvView(TvGuideActivity guide) {
        return (OnTvView) ((ViewGroup) guide.findViewById(R.id.on_tv_container)).getChildAt(0);
    }

    /** Where the list's entry is on screen. */
    private static RectF onScreen(TvGuideActivity guide, int entry) {
        return ComponentTransform.calculateComponentBoundingRectOnScreen(
                list(guide).getScrollingContainer().getChild(0).getChild(entry));
    }

    private static VerticalFlixList list(TvGuideActivity guide) {
        return (VerticalFlixList) onTvView(guide).getScene().findByName("VerticalFlixList");
    }

    /** Waits for n populated tiles and returns their views. */
    private static List<View> tiles(TvGuideActivity guide, int n) throws Exception {
        List<View> tiles = new ArrayList<View>();
        Background.until(() -> {
            tiles.clear();
            for (View title : found(guide.getWindow().getDecorView(), R.id.on_tv_entry_title,
                    new ArrayList<View>())) {
                // The cards reuse the tiles' title id; a tile's title sits in its info band.
                View tile = (View) title.getParent().getParent();
                if (tile.findViewById(R.id.on_tv_entry_image) != null
                        && ((TextView) title).getText().length() > 0) {
                    tiles.add(tile);
                }
            }
            return tiles.size() == n;
        });
        assertEquals(n, tiles.size());
        return tiles;
    }

    private static List<String> texts(List<View> views, int id) {
        List<String> texts = new ArrayList<String>();
        for (View view : views) {
            texts.add(((TextView) view.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<View> found(View view, int id, List<View> into) {
        if (view.getId() == id) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found(((ViewGroup) view).getChildAt(i), id, into);
            }
        }
        return into;
    }
}
