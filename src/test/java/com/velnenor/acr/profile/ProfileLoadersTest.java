package com.velnenor.acr.profile;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.velnenor.acr.Background;
import com.velnenor.acr.models.Achievements;
import com.velnenor.acr.models.AchievementFull;
import com.velnenor.acr.models.Notifications;
import com.velnenor.acr.models.UserProfile;
import com.velnenor.trackidcommon.LocalUser;
import com.velnenor.trackidcommon.history.HistoryManager;
import com.velnenor.trackidcommon.models.useractivity.PostActivities;
import com.velnenor.trackidcommon.models.useractivity.Source;
import com.velnenor.trackidcommon.models.useractivity.TrackedObject;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.HistoryRequest;
import com.velnenor.trackidcommon.util.UserApiManager;

import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileLoadersTest {

    private LocalServer mServer;
    private HistoryManager mManager;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServer = LocalUser.signIn(mContext);
        mManager = new HistoryManager(mContext);
    }

    @After
    public void tearDown() {
        mManager.stopDatabaseObserver();
        LocalUser.stop(mServer);
    }

    private void post(String programId, long published) throws Exception {
        UserActivityData activity = new UserActivityData();
        activity.published = published;
        activity.action = "watch";
        activity.objectType = "tvprogram";
        activity.object = new TrackedObject();
        activity.object.id = programId;
        activity.sourceType = "tvchannel";
        activity.source = new Source();
        activity.source.id = "ch1";
        AtomicReference<HistoryRequest> done = new AtomicReference<HistoryRequest>();
        mManager.submitHistory(PostActivities.newInstance(activity), done::set);
        Background.until(() -> done.get() != null);
    }

    private static Bundle url(String href) {
        Bundle args = new Bundle();
        args.putString("URL_KEY", href);
        return args;
    }

    private static String link(String rel) {
        return UserApiManager.getApiLinkWithRel(rel).href;
    }

    @Test
    public void statisticsAndBadgesComeFromWhatWasPosted() throws Exception {
        long day = System.currentTimeMillis() / 86400000L * 86400000L - 86400000L;
        post("tv-1003", day + 20 * 3600000L);
        post("tv-1001", day + 18 * 3600000L);
        post("work-2001", day + 23 * 3600000L);

        UserProfile profile = Background.run(
                () -> new ProfileLoader(mContext, url(link("statistic.tv"))).loadInBackground());
        assertEquals(3, profile.statistic.totalRecognitions);
        assertEquals("Drama", profile.statistic.topGenres.get(0).name);
        assertEquals(2, profile.statistic.topGenres.get(0).count);
        assertEquals(1, profile.statistic.recognitionsPerHourOfDay.h23);

        Achievements unlocked = Background.run(() -> new ProfileBadgesLoader(mContext,
                url(link("achievements.unlocked"))).loadInBackground());
        assertEquals(3, unlocked.data.size());
        assertEquals("Drama lover", unlocked.data.get(1).title);
        AchievementFull drama = Background.run(() -> new ProfileBadgeDetailsLoader(mContext,
                url(unlocked.data.get(1).getFullLink().href)).loadInBackground());
        assertEquals(day + 23 * 3600000L, drama.unlockedTimestamp);
        assertEquals("More drama", drama.getExternalLink().label);
        Achievements locked = Background.run(() -> new ProfileBadgesLoader(mContext,
                url(link("achievements.locked"))).loadInBackground());
        assertEquals(2, locked.data.size());

        Notifications first = Background.run(() -> new ProfileNotificationsLoader(mContext,
                url(link("notifications"))).loadInBackground());
        assertEquals(3, first.data.size());
        Notifications second = Background.run(() -> new ProfileNotificationsLoader(mContext,
                url(link("notifications"))).loadInBackground());
        assertEquals(0, second.data.size());
    }
}
