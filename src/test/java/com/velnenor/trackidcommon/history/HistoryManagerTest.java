/*
 * Runs HistoryManager against a local server with a signed-in user: storing and posting a
 * recognised programme, merging the server's pages of TV history with local rows, deleting single
 * entries and clearing a whole type. Every manager call goes through run, which passes a listener
 * and waits for the finished HistoryRequest. Test items come from watched. post sends an item with
 * submitHistory and storeLocally inserts one with a LocalDatabaseRequest, so items can be set up
 * on the server, locally or on both sides.
 */
package com.velnenor.trackidcommon.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velnenor.acr.Background;
import com.velnenor.acr.history.HistoryActivityTest;
import com.velnenor.trackidcommon.LocalUser;
import com.velnenor.trackidcommon.models.useractivity.GetActivities;
import com.velnenor.trackidcommon.models.useractivity.PostActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.HistoryRequest;
import com.velnenor.trackidcommon.request.LocalDatabaseRequest;
import com.velnenor.trackidcommon.util.UserApiManager;

import java.util.ArrayList;
import java.util.Arrays;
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
        // A manager of its own: requests left in the shared one's queue die with the last test.
        mManager = new HistoryManager(context);
        // local() reads the singleton HistoryDatabaseHelper, so each test starts from an emptied
        // local history.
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
        // done::set is the listener, and Background.until waits until it has stored the finished
        // request, whose state or result the callers then read.
        AtomicReference<HistoryRequest> done = new AtomicReference<HistoryRequest>();
        call.accept(done::set);
        Background.until(() -> done.get() != null);
        return done.get();
    }

    private static UserActivityData watched(String programId, long published) {
        UserActivityData activity = HistoryActivityTest.watched(programId, published);
        activity.object.title = "Programme " + programId;
        activity.object.duration = 1800000L;
        activity.object.recognitionOffset = 60000L;
        activity.source.id = "channel-1";
        // Airing time is the publish time minus 60000 ms, so airing plus the one-minute
        // recognition offset gives the publish time; the duration is 30 minutes.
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

        // Posting can end after the insert's listener fires, so this waits for the stored row to
        // be marked submitted.
        Background.until(() -> local().get(0).isSubmitted());
        assertEquals("p1", local().get(0).object.id);
        assertTrue(local().get(0).isSubmitted());
        assertTrue(mServer.getLog().contains("POST /user/profile/activities?lang=en"));
    }

    private void post(UserActivityData activity) throws Exception {
        assertEquals(HistoryRequest.RequestState.SUCCESS, run(listener ->
                mManager.submitHistory(PostActivities.newInstance(activity), listener)).getState());
    }

    private void storeLocally(UserActivityData activity) throws Exception {
        run(listener -> mManager.executeRequest(new LocalDatabaseRequest(
                RuntimeEnvironment.getApplication(), LocalDatabaseRequest.OperationType.INSERT_ITEM,
                new Object[] {activity}), listener));
    }

    private UserActivities restore(int page) throws Exception {
        // Asks for one page at 2 items a page; the result object is the UserActivities shown, or
        // null once no history is left, as the last two tests assert.
        return (UserActivities) run(listener -> mManager.restoreHistory(GetActivities.Type.TV,
                listener, page, 2)).getResultObject();
    }

    private static List<String> ids(UserActivities activities) {
        List<String> ids = new ArrayList<String>();
        for (UserActivityData activity : activities.data) {
            // Local items get the suffix " local", so the asserts show where each item came from.
            ids.add(activity.object.id + (activity.isLocal ? " local" : ""));
        }
        return ids;
    }

    @Test
    public void syncMergesTheServersPagesWithLocalItemsNewestFirst() throws Exception {
        // Publish times 1000 s apart order the items p4, p3, p2, p1 from newest.
        long now = System.currentTimeMillis() / 1000 * 1000;
        post(watched("p1", now - 3000000));
        post(watched("p2", now - 2000000));
        post(watched("p3", now - 1000000));
        storeLocally(watched("p2", now - 2000000));
        storeLocally(watched("p4", now));

        UserActivities first = restore(1);
        // The server holds p3, p2, p1 at two a page, so page 1 brings p3 and p2. p4 is newer and
        // only local, so it goes in front. p2, stored on both sides, shows once as a server item.
        assertEquals(Arrays.asList("p4 local", "p3", "p2"), ids(first));
        assertEquals(2, first.paging.getPages());
        // Two rows were stored locally; after the restore only one is left.
        assertEquals(1, local().size());

        UserActivities second = restore(2);
        // Page 2 holds the last server item and repeats no local one.
        assertEquals(Arrays.asList("p1"), ids(second));
        assertEquals(2, second.paging.getPage());
    }

    private HistoryRequest delete(UserActivityData activity) throws Exception {
        return run(listener -> mManager.deleteActivity(activity, listener));
    }

    private long deletes() {
        return mServer.getLog().stream().filter(call -> call.startsWith("DELETE")).count();
    }

    @Test
    public void removeOneEntryLocallyFirstThenThroughItsFullLink() throws Exception {
        long now = System.currentTimeMillis() / 1000 * 1000;
        post(watched("p1", now - 2000000));
        post(watched("p2", now - 1000000));
        storeLocally(watched("p3", now));
        // shown is p3, local and newest, then p2 and p1, the server's only page.
        List<UserActivityData> shown = restore(1).data;

        assertEquals(HistoryRequest.RequestState.SUCCESS, delete(shown.get(0)).getState());
        assertEquals(0, local().size());
        // p3 existed only locally, so removing it leaves no row and sends no DELETE to the server.
        assertEquals(0, deletes());
        assertEquals(HistoryRequest.RequestState.SUCCESS, delete(shown.get(1)).getState());
        // p2 came from the server, and the server's page now holds only p1.
        assertEquals(Arrays.asList("p1"), ids(restore(1)));

        // A local copy of a server item whose row is gone is deleted through its full link.
        run(listener -> mManager.restoreAllHistory(GetActivities.Type.TV, listener));
        // restoreAllHistory copies the server's items into the local database, here just p1.
        UserActivityData stored = local().get(0);
        run(listener -> mManager.clearLocalHistory(listener));
        assertEquals(HistoryRequest.RequestState.SUCCESS, delete(stored).getState());
        // Nothing is left on the server, and restore then gives null rather than an empty page.
        assertNull(restore(1));
    }

    @Test
    public void removeAllClearsTheTypeLocallyAndOnTheServer() throws Exception {
        long now = System.currentTimeMillis() / 1000 * 1000;
        post(watched("p1", now - 2000000));
        post(watched("p2", now - 1000000));
        UserActivityData track = watched("t1", now);
        // A track activity, which clearing the TV type must leave on the server.
        track.objectType = "track";
        track.object.trackId = "t1";
        post(track);
        storeLocally(watched("p3", now));

        assertEquals(HistoryRequest.RequestState.SUCCESS, run(listener ->
                mManager.clearAllHistory(GetActivities.Type.TV, listener)).getState());

        assertEquals(0, local().size());
        assertNull(restore(1));
        // This goes through the plain "activities" link, not a TV one, so items of every type
        // appear and only the track is left.
        GetActivities all = Background.run(() -> GetActivities.fetch(android.net.Uri.parse(
                UserApiManager.getApiLinkWithRel("activities").href)));
        assertEquals("t1", all.data.get(0).object.id);
        assertEquals(1, all.data.size());
    }
}
