package com.velnenor.trackidcommon.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velnenor.acr.Background;
import com.velnenor.trackidcommon.LocalUser;
import com.velnenor.trackidcommon.models.useractivity.Source;
import com.velnenor.trackidcommon.models.useractivity.TrackedObject;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.HistoryRequest;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryManagerTest {

    private LocalServer mServer;
    private HistoryManager mManager;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mServer = LocalUser.signIn(context);
        mManager = HistoryManager.getInstance(context);
        run(listener -> mManager.clearLocalHistory(listener));
    }

    @After
    public void tearDown() {
        mManager.stopDatabaseObserver();
        LocalUser.stop(mServer);
    }

    /** Queues a request through the manager and waits for it to finish. */
    private HistoryRequest run(java.util.function.Consumer<HistoryRequest.RequestListener> call)
            throws Exception {
        AtomicReference<HistoryRequest> done = new AtomicReference<HistoryRequest>();
        call.accept(done::set);
        Background.until(() -> done.get() != null);
        return done.get();
    }

    private static UserActivityData watched(String programId, long published) {
        UserActivityData activity = new UserActivityData();
        activity.id = String.valueOf(published);
        activity.published = published;
        activity.action = "watch";
        activity.verb = "watched";
        activity.objectType = "tvprogram";
        activity.object = new TrackedObject();
        activity.object.id = programId;
        activity.object.title = "Programme " + programId;
        activity.object.duration = 1800000L;
        activity.object.recognitionOffset = 60000L;
        activity.sourceType = "tvchannel";
        activity.source = new Source();
        activity.source.id = "channel-1";
        activity.source.airingTime = String.valueOf(published - 60000L);
        return activity;
    }

    private static List<UserActivityData> local() {
        return HistoryDatabaseHelper.getInstance().getUserActivities(null);
    }

    @Test
    public void recognisedProgrammeIsStoredAndPosted() throws Exception {
        long now = System.currentTimeMillis();
        run(listener -> mManager.insertLocalItem(watched("p1", now), listener));

        Background.until(() -> local().get(0).isSubmitted());
        assertEquals("p1", local().get(0).object.id);
        assertTrue(local().get(0).isSubmitted());
        assertTrue(mServer.getLog().contains("POST /user/profile/activities?lang=en"));
    }
}
