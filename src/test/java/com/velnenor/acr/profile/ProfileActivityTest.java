/*
 * Drives ProfileActivity for a signed-in local user. Each test clears stored social user data,
 * signs in against a fresh local server, and posts watch records through HistoryActivityTest's
 * helpers before it opens the screen. The profile fills in from background loads, so every check
 * first waits with Background.until for the view it inspects. The tests cover the statistics and
 * top genres, the empty profile with its track button, and badges: their details, the locked list
 * and the queue of popups for new badges.
 */
package com.velnenor.acr.profile;

import static com.velnenor.acr.history.HistoryActivityTest.post;
import static com.velnenor.acr.history.HistoryActivityTest.watched;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.velnenor.acr.Background;
import com.velnenor.acr.R;
import com.velnenor.acr.tracker.TrackerActivity;
import com.velnenor.trackidcommon.LocalUser;
import com.velnenor.trackidcommon.util.FacebookHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * One hour in milliseconds, the unit yesterdayAt works in.
     */
    private static final long HOUR = 3600000L;
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        FacebookHelper.clearUserData(RuntimeEnvironment.getApplication());
        mServer = LocalUser.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        LocalUser.stop(mServer);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Yesterday at the given hour (UTC). */
    private static long yesterdayAt(int hour) {
        // Integer division gives whole days since the epoch; minus one, times a day, is
        // yesterday's midnight UTC, and the hours are then added. At 1.5 days after the epoch: 1 -
        // 1 = 0 days, so hour 10 gives 36,000,000 ms.
        return (System.currentTimeMillis() / (24 * HOUR) - 1) * 24 * HOUR + hour * HOUR;
    }

    @Test
    public void showsTheUserAndTheStatisticsOfWhatWasTracked() throws Exception {
        // Three watched items, which the tracked-shows count below must reach.
        post(watched("tv-1003", yesterdayAt(10)));
        post(watched("work-2001", yesterdayAt(20)));
        post(watched("tv-1001", yesterdayAt(18)));

        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // The count is filled in by a background load, so the test waits for the text to become 3
        // before asserting.
        Background.until(() -> "3".equals(text(profile, R.id.profile_tracked_shows_number)));
        assertEquals("3", text(profile, R.id.profile_tracked_shows_number));
        assertTrue(profile.findViewById(R.id.profile_user_picture).isShown());

        ViewGroup genres = (ViewGroup) profile.findViewById(R.id.profile_top_genres_item_container);
        Background.until(() -> genres.getChildCount() > 0);
        // Three genre rows; the first, Drama, counts two of the three posted shows.
        assertEquals(3, genres.getChildCount());
        View top = genres.getChildAt(0);
        assertEquals("Drama", ((TextView) top.findViewById(R.id.profile_top_genre_name_view))
                .getText().toString());
        assertEquals("2 shows", ((TextView) top.findViewById(
                R.id.profile_top_genre_num_tracks_view)).getText().toString());
        Background.until(() -> profile.findViewById(R.id.profile_day_night_frame_layout).isShown());
        assertTrue(profile.findViewById(R.id.profile_day_night_frame_layout).isShown());
        // Once there are recognitions, the empty-profile frame stays hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.profile_empty_frame).getVisibility());

        // The name the first visit fetched shows on the next one.
        Activity again = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Read right after setup with no wait, so the name must come from what the first visit
        // stored, not from a new fetch.
        assertEquals("Local Viewer", text(again, R.id.profile_user_name));
    }

    @Test
    public void withNoRecognitionsShowsTheEmptyProfileAndItsGoTrackButton() throws Exception {
        Activity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        View empty = profile.findViewById(R.id.profile_empty_frame);
        // With nothing posted, the empty frame turns visible when loading ends, and the genres
        // frame stays hidden.
        Background.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.profile_top_genres_frame).getVisibility());

        // The go-track button starts TrackerActivity and finishes the profile, as the next
        // assertions check.
        profile.findViewById(R.id.profile_empty_go_track_view).performClick();
        Intent track = shadowOf(profile).getNextStartedActivity();
        assertEquals(TrackerActivity.class.getName(), track.getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void badgesOpenTheirDetailsAndTheLockedOnesAndNewBadgesShowThePopupInTurn()
            throws Exception {
        // Two late watches yesterday; with them the badge grid lists three badges.
        post(watched("tv-1003", yesterdayAt(22)));
        post(watched("work-2001", yesterdayAt(23)));

        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        GridView badges = (GridView) profile.findViewById(R.id.profile_badges_gridview);
        Background.until(() -> badges.getAdapter() != null);
        assertEquals(3, badges.getAdapter().getCount());
        // Clicking position 1 starts a details intent, which is then replayed into a
        // ProfileBadgeDetailsActivity.
        badges.performItemClick(null, 1, 1);
        Intent details = shadowOf(profile).getNextStartedActivity();
        Activity badge = Robolectric.buildActivity(ProfileBadgeDetailsActivity.class, details)
                .setup().get();
        // The earned date appears only after the badge details load, so the test waits for it.
        Background.until(() -> badge.findViewById(R.id.profile_badge_details_date).isShown());
        assertEquals("Drama lover", text(badge, R.id.profile_badge_details_title));
        assertTrue(text(badge, R.id.profile_badge_details_date).startsWith("Earned "));
        assertEquals("More drama", text(badge, R.id.profile_badge_details_link));

        // The other-badges link opens the locked list, which holds two badges.
        profile.findViewById(R.id.profile_badge_other_textview).performClick();
        Activity left = Robolectric.buildActivity(ProfileBadgesLeftActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        GridView locked = (GridView) left.findViewById(R.id.profile_badges_left_gridview);
        Background.until(() -> locked.getAdapter() != null);
        assertEquals(2, locked.getAdapter().getCount());

        // The three badges earned at once are told one after another, each opening its own.
        profile.startNotificationLoader();
        Background.until(() -> profile.findViewById(R.id.achievement_notification_popup) != null);
        // A TreeSet sorts the titles, so the check holds whatever order the popups come in; the
        // HashSet of opened URLs shows that each popup opened a different one.
        Set<String> told = new TreeSet<String>();
        Set<String> opened = new HashSet<String>();
        for (int i = 0; i < 3; i++) {
            assertTrue(profile.findViewById(R.id.achievement_notification_popup).isShown());
            told.add(text(profile, R.id.achievement_notification_title));
            profile.findViewById(R.id.achievement_notification_accept).performClick();
            opened.add(shadowOf(profile).getNextStartedActivity().getStringExtra("URL_KEY"));
        }
        assertEquals("[Drama lover, First tune-in, Night owl]", told.toString());
        assertEquals(3, opened.size());
        // After three accepts no popup remains shown.
        assertFalse(profile.findViewById(R.id.achievement_notification_popup).isShown());
    }
}
