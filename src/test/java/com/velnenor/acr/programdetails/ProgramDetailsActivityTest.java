/*
 * Opens ProgramDetailsActivity for a programme on the local server and checks what each part of
 * the screen shows and starts. The parts covered are the info page with soundtracks, the
 * interactive and promotional buttons and sharing, related videos, the inline and full-screen
 * trailer, the cast and crew grid, the tweets page and the coming-up list. setUp starts the server
 * and registers fake installed apps for viewing and launching videos and for sending plain text.
 * tearDown waits for tasks, stops the server, destroys the activity and resets the flags the info
 * test turns on. start returns only once the title shows, so each test begins with the programme
 * loaded.
 */
package com.velnenor.acr.programdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ListFragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.VideoView;

import com.velnenor.acr.Background;
import com.velnenor.acr.R;
import com.velnenor.acr.contributordetails.ContributorActivity;
import com.velnenor.acr.dialog.VideoErrorDialogFragment;
import com.velnenor.acr.kadokawa.KadokawaActivity;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.settings.Settings;
import com.velnenor.acr.soundtracks.SoundtracksActivity;
import com.velnenor.acr.teleport.TeleportActivity;
import com.velnenor.trackidcommon.models.ServerApis;

import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import com.android.internal.view.menu.MenuBuilder;

@RunWith(RobolectricTestRunner.class)
public class ProgramDetailsActivityTest {

    private LocalServer mServer;
    private ActivityController<ProgramDetailsActivity> mController;

    @Before
    public void setUp() throws Exception {
        mServer = DetailsServer.start();
        // Registered both for the vnd.youtube view intent and for the launcher intent, so related
        // videos are searched and a tapped video has an app to open it.
        DetailsServer.install("com.google.android.youtube",
                new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://")));
        DetailsServer.install("com.google.android.youtube",
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // A plain-text sender, so sharing has a target.
        DetailsServer.install("com.example.messages",
                new Intent(Intent.ACTION_SEND).setType("text/plain"));
    }

    @After
    public void tearDown() throws Exception {
        DetailsServer.stop(mServer);
        // Set only once a test has called start; the activity is then driven through pause, stop
        // and destroy.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        // Turns off the teleport flag and promotional setting that the info test switches on.
        MacaronActivity.teleportAvailable = false;
        Settings.setKadokawaEnabled(RuntimeEnvironment.getApplication(), false);
    }

    private ProgramDetailsActivity start(String id, String channel, String channelName)
            throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                ProgramDetailsActivity.class);
        // Both links come from the bootstrapped entry points, so DetailsServer.start must have run
        // first.
        intent.putExtra("URL_KEY", DetailsServer.uri(ServerApis.SERVER_API_TYPE_TVPROGRAMS, id));
        intent.putExtra("URL_CONTENT_TYPE_KEY", ServerApis.SERVER_API_TYPE_TVPROGRAMS);
        intent.putExtra("AIRING_CHANNEL", channelName);
        intent.putExtra("AIRING_CHANNEL_LINK",
                DetailsServer.uri(ServerApis.SERVER_API_TYPE_CHANNEL, channel));
        mController = Robolectric.buildActivity(ProgramDetailsActivity.class, intent).setup();
        ProgramDetailsActivity activity = mController.get();
        // The title fills in once the programme's details arrive, which is the point at which each
        // test may start checking.
        Background.until(() -> text(activity, R.id.programdetailsview_title).length() > 0);
        return activity;
    }

    private static String text(android.app.Activity activity, int id) {
        // Searches from the window's decor view, the root of the whole window, rather than from
        // the content view alone.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void infoShowsTheProgrammeItsSoundtracksAndPromotionalPage() throws Exception {
        // Promotional setting on and teleport available for this very programme id, so the
        // promotional and interactive buttons show.
        Settings.setKadokawaEnabled(RuntimeEnvironment.getApplication(), true);
        MacaronActivity.teleportAvailable = true;
        MacaronActivity.teleportGnid = "tv-1003";

        ProgramDetailsActivity activity = start("tv-1003", "ch3", "Film Channel");
        // Soundtracks, rating and details data each arrive on their own, so the test waits for all
        // three together.
        Background.until(() -> activity.findViewById(R.id.soundtracks_show_all_button) != null
                && text(activity, R.id.programdetailsview_rating).length() > 0
                && activity.getDetailsData() != null);

        assertEquals("The Long Voyage", activity.getTitle().toString());
        assertEquals("A ship's crew sails into uncharted water.",
                text(activity, R.id.programdetailsview_description));
        // Year, season and episode are joined with " | ".
        assertEquals("2014 | Season 2 | Episode 5",
                text(activity, R.id.programdetailsview_year_and_season));
        // The airing channel passed in the intent comes first, then the genres.
        assertEquals("Film Channel | Drama | Adventure",
                text(activity, R.id.programdetailsview_airing_and_genres));
        assertEquals("Starring: Elsa Varg", text(activity, R.id.programdetailsview_starring));
        assertEquals("8.4/10", text(activity, R.id.programdetailsview_rating));
        assertEquals("Open Water",
                text(activity, R.id.programdetailsview_soundtracks_first_track_title));
        assertEquals(View.VISIBLE,
                activity.findViewById(R.id.interactive_layout_details).getVisibility());
        // The interactive button starts TeleportActivity.
        activity.findViewById(R.id.interactive_content_button_details).performClick();
        assertEquals(TeleportActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.soundtracks_show_all_button).performClick();
        Intent soundtracks = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundtracksActivity.class.getName(), soundtracks.getComponent().getClassName());
        // The show-all button passes the programme's soundtracks URL on the local server.
        assertEquals(mServer.getBaseUrl() + "/meta/details/soundtracks?id=tv-1003",
                soundtracks.getStringExtra("URL_KEY"));

        activity.findViewById(R.id.programdetailsview_kadokawa_button).performClick();
        Intent promotional = shadowOf(activity).getNextStartedActivity();
        assertEquals(KadokawaActivity.class.getName(), promotional.getComponent().getClassName());
        assertEquals(mServer.getBaseUrl() + "/promotional/tv-1003",
                promotional.getStringExtra(KadokawaActivity.KADOKAWA_URL_KEY));
        // A fresh MenuBuilder is filled through onCreatePanelMenu, as the options panel would be,
        // to check that the share item is visible.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue(menu.findItem(R.id.menu_item_share).isVisible());
    }

    @Test
    public void relatedVideosComeFromTheSearchForTheProgramme() throws Exception {
        ProgramDetailsActivity activity = start("tv-1001", "ch1", "Channel One");
        ViewGroup videos = (ViewGroup) activity.findViewById(
                R.id.programdetailsview_related_video_container);
        Background.until(() -> videos.findViewById(R.id.related_video_image) != null);

        // The image sits two levels inside the clickable item, so the item is the image's
        // grandparent.
        View video = (View) videos.findViewById(R.id.related_video_image).getParent().getParent();
        // Title and description are joined by a newline in one text view.
        assertEquals("Evening News highlights\nHighlights of the week from the Evening News desk.",
                ((TextView) video.findViewById(R.id.related_video_title_and_description))
                        .getText().toString());
        video.performClick();
        // A tap starts a view intent whose data is the video's vnd.youtube URI, which the app
        // installed in setUp resolves.
        assertEquals("vnd.youtube://vid-news-1",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void trailerPlaysInlineAndAFailedVideoRestoresThePoster() throws Exception {
        ProgramDetailsActivity activity = start("tv-1003", "ch3", "Film Channel");
        View poster = activity.findViewById(R.id.programdetailsview_official_trailer_image);
        // The poster gets its click listener only once the trailer's URLs are known.
        Background.until(() -> poster.hasOnClickListeners());
        VideoView video = (VideoView) activity.findViewById(
                R.id.programdetailsview_official_trailer_video);

        // A tap plays the 600 trailer inline and hides the poster; the full-screen button below
        // passes the 1500 one instead.
        poster.performClick();
        assertEquals(mServer.getBaseUrl() + "/media/tv-1003-600.mp4",
                shadowOf(video).getVideoURIString());
        assertEquals(View.GONE, poster.getVisibility());

        activity.findViewById(R.id.programdetailsview_fullscreen_image).performClick();
        Intent fullScreen = shadowOf(activity).getNextStartedActivity();
        assertEquals(mServer.getBaseUrl() + "/media/tv-1003-1500.mp4",
                fullScreen.getStringExtra("URL_KEY"));

        // A playback error shows the error dialog, and dismissing it makes the poster visible
        // again.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(VideoErrorDialogFragment.class.getSimpleName());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, poster.getVisibility());
    }

    @Test
    public void castAndCrewListsTheContributorsAndATapOpensOne() throws Exception {
        ProgramDetailsActivity activity = start("tv-1003", "ch3", "Film Channel");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.details_pager);
        Fragment cast = ((ProgramDetailsActivity.DetailPagerAdapter) pager.getAdapter())
                .getRegisteredFragment(1);
        GridView grid = (GridView) cast.getView().findViewById(R.id.loader_fragment_main_view);
        // Waits for more than three items, since the first three are spacers.
        Background.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 3);

        // The first row holds one spacer per column.
        assertEquals(3 + 2, grid.getAdapter().getCount());
        View entry = grid.getAdapter().getView(3, null, grid);
        assertEquals("Elsa Varg",
                ((TextView) entry.findViewById(R.id.imageandtext_text)).getText().toString());
        assertEquals("Captain Mara",
                ((TextView) entry.findViewById(R.id.imageandtext_subtext)).getText().toString());
        assertEquals("Director", ((TextView) grid.getAdapter().getView(4, null, grid)
                .findViewById(R.id.imageandtext_subtext)).getText().toString());

        // A tap starts ContributorActivity with the contributor's URL and name.
        entry.performClick();
        Intent contributor = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContributorActivity.class.getName(),
                contributor.getComponent().getClassName());
        assertEquals(mServer.getBaseUrl() + "/meta/contributor?id=c-3",
                contributor.getStringExtra("URL_KEY"));
        assertEquals("Elsa Varg", contributor.getStringExtra("EXTRA_TITLE"));
    }

    @Test
    public void tweetsOfTheProgrammeAndChannelTagsReloadAndTweet() throws Exception {
        DetailsServer.install("com.twitter.android",
                new Intent(Intent.ACTION_SEND).setType("text/plain"));
        ProgramDetailsActivity activity = start("tv-1003", "ch3", "Film Channel");
        Background.until(() -> activity.getDetailsData() != null);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.details_pager);
        // Moving to page 2 and idling the main looper lets the tweets fragment be created before
        // it is fetched.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListFragment tweets = (ListFragment) ((ProgramDetailsActivity.DetailPagerAdapter)
                pager.getAdapter()).getRegisteredFragment(2);
        View reload = tweets.getView().findViewById(R.id.tweets_reload_btn);
        // The reload button is disabled while a search runs and enabled again when it ends, so its
        // enabled state marks a finished load.
        Background.until(() -> reload.isEnabled());

        // One header, then the tweets with #filmchannel or #longvoyage, newest first.
        ListAdapter list = tweets.getListView().getAdapter();
        assertEquals(1 + 2, list.getCount());
        View first = list.getView(1, null, tweets.getListView());
        assertEquals("Harbour Watch @harbourwatch", text(first, R.id.tweet_user));
        // Times are shown relative to now.
        assertEquals("3 minutes ago", text(first, R.id.tweet_time));
        assertEquals("Storm scene in tonight's #longvoyage was something else",
                text(first, R.id.tweet_text));

        // Reloading disables the button at once; after it re-enables, the log holds two search
        // requests, the first load and the reload.
        reload.performClick();
        assertEquals(false, reload.isEnabled());
        Background.until(() -> reload.isEnabled());
        assertEquals(2, mServer.getLog().stream()
                .filter(call -> call.startsWith("GET /twitter/1.1/search/tweets.json")).count());

        tweets.getView().findViewById(R.id.tweets_tweet_btn).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        // The tweet button goes to the Twitter app installed at the start of this test.
        assertEquals("com.twitter.android", tweet.getComponent().getPackageName());
        // The text is the title, "via Acr", the share link, the tag query and the channel tag.
        assertEquals("The Long Voyage via Acr " + mServer.getBaseUrl() + "/share/tv-1003 "
                + "#filmchannel OR #longvoyage #filmchannel",
                tweet.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void comingUpListsTheChannelsNextProgrammes() throws Exception {
        // The list covers the day from 6 AM local time: the time zone puts now just after it,
        // so the channel's next airing, within 24 hours, is in that day.
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // The offset makes local time 06:00 at this moment: now mod a day is the UTC time of day,
        // and 6 hours minus it is the offset. At 14:00 UTC the offset is 6 - 14 = -8 hours, and
        // 14:00 minus 8 hours is 06:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (TimeUnit.HOURS.toMillis(6)
                - now % TimeUnit.DAYS.toMillis(1)), "six"));
        try {
            // Set before start, so the screen loads with this country.
            Settings.setUserCountryCode(RuntimeEnvironment.getApplication(), "GB");
            ProgramDetailsActivity activity = start("tv-1001", "ch1", "Channel One");
            Background.until(() -> activity.findViewById(R.id.programdetailsview_coming_up_header)
                    .getVisibility() == View.VISIBLE);

            // The header is "NEXT ON:" followed by the channel name in capitals.
            assertEquals("NEXT ON: CHANNEL ONE",
                    text(activity, R.id.programdetailsview_coming_up_header));
        } finally {
            // Runs even when an assertion fails, so later tests in the process get the default
            // time zone back.
            TimeZone.setDefault(zone);
        }
    }
}
