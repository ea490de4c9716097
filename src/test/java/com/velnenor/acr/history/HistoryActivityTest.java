/*
 * Drives HistoryActivity against a local server that LocalUser.signIn starts for a signed-in user;
 * each test's server is stopped in tearDown. Tests seed history by posting "watch" activities
 * through the application's history manager, blocking until each request's callback fires. They
 * then build the activity and poll its ListView with Background.until, because loading, paging and
 * removal finish off the test thread. The checks cover row titles and date labels, loading more on
 * scroll, the details intent on a tap, the empty notice, and removing one entry or all entries
 * from the list, the local database and the server, including a removal confirmed after the screen
 * is recreated.
 */
package com.velnenor.acr.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.Background;
import com.velnenor.acr.R;
import com.velnenor.acr.programdetails.ProgramDetailsActivity;
import com.velnenor.trackidcommon.LocalUser;
import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.useractivity.GetActivities;
import com.velnenor.trackidcommon.models.useractivity.PostActivities;
import com.velnenor.trackidcommon.models.useractivity.Source;
import com.velnenor.trackidcommon.models.useractivity.TrackedObject;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.HistoryRequest;
import com.velnenor.trackidcommon.request.LocalDatabaseRequest;
import com.velnenor.trackidcommon.util.UserApiManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to place activities on successive days
     * so the "Today", "Yesterday" and plain-date labels can be checked.
     */
    private static final long DAY = 86400000L;
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        // Keeps the server returned by the sign-in so expected URLs can be built from its base URL
        // and tearDown can stop it.
        mServer = LocalUser.signIn(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        LocalUser.stop(mServer);
    }

    /**
     * Builds a minimal watched-programme activity on channel "ch1". Its id is the published time
     * as text, so two activities with the same published time share an id.
     */
    public static UserActivityData watched(String programId, long published) {
        UserActivityData activity = new UserActivityData();
        activity.id = String.valueOf(published);
        activity.published = published;
        activity.action = "watch";
        activity.verb = "watched";
        activity.objectType = "tvprogram";
        activity.object = new TrackedObject();
        activity.object.id = programId;
        activity.sourceType = "tvchannel";
        activity.source = new Source();
        activity.source.id = "ch1";
        return activity;
    }

    /**
     * The callback stores the finished request in an AtomicReference, and the polling loop waits
     * for it, so the post has completed before the next post or assertion runs.
     */
    public static void post(UserActivityData activity) throws Exception {
        AtomicReference<HistoryRequest> done = new AtomicReference<HistoryRequest>();
        AcrApplication.getHistoryManager().submitHistory(PostActivities.newInstance(activity),
                done::set);
        Background.until(() -> done.get() != null);
    }

    /**
     * Used on rows that the adapter builds directly with getView, so a row need not be laid out in
     * the ListView to be read.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersProgrammesNewestFirstLoadsMoreOnScrollAndOpensDetails()
            throws Exception {
        // Every timestamp below is derived from this one value, so the day labels depend only on
        // how far back each entry is.
        long now = System.currentTimeMillis();
        UserActivityData news = watched("tv-1001", now);
        // Only the newest entry gets a teleport id, so the details intent can be checked for it.
        news.object.teleportId = "airing-1";
        post(news);
        post(watched("tv-1002", now - DAY));
        // Adds 25 entries 2 to 26 days back, for 27 entries in all, which is more than the first
        // page holds.
        for (int i = 2; i < 27; i++) {
            post(watched("tv-1003", now - i * DAY));
        }

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.loader_fragment_main_view);
        // The adapter fills asynchronously, so the test waits for the first row before reading it.
        Background.until(() -> list.getCount() > 0);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Evening News", text(first, R.id.list_entry_title));
        // Row 0 was published at now and row 1 a day earlier, so newest-first order puts "Today"
        // above "Yesterday".
        assertTrue(text(first, R.id.list_entry_second_row_text).startsWith("Today"));
        assertTrue(text(list.getAdapter().getView(1, null, list), R.id.list_entry_second_row_text)
                .startsWith("Yesterday"));
        // The first load shows 25 of the 27 entries; the last two come only with the next page.
        assertEquals(25, list.getCount());
        String third = text(list.getAdapter().getView(2, null, list),
                R.id.list_entry_second_row_text);
        // An entry two days old shows a plain date in "d MMM yyyy" form, formatted here in the
        // default locale. Passing the row text as the message shows it if the check fails.
        assertTrue(third, third.startsWith(new SimpleDateFormat("d MMM yyyy")
                .format(new Date(now - 2 * DAY))));

        // Selecting the last loaded row (index 24) makes the list ask for more, which brings the
        // count from 25 to 27.
        list.setSelection(24);
        Background.until(() -> list.getCount() > 25);
        assertEquals(27, list.getCount());

        // Clicking row 0 opens details for the newest entry, tv-1001.
        list.performItemClick(first, 0, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgramDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Evening News", details.getStringExtra("EXTRA_TITLE"));
        assertEquals("airing-1", details.getStringExtra("TELEPORT_ID"));
        // The details URL is the server's base URL plus the tvprogram metadata path with the
        // programme id.
        assertEquals(mServer.getBaseUrl() + "/meta/tvprogram?id=tv-1001",
                details.getStringExtra("URL_KEY"));
        assertEquals(ServerApis.SERVER_API_TYPE_TVPROGRAMS,
                details.getStringExtra("URL_CONTENT_TYPE_KEY"));
        // The flags are compared for equality, so the intent must carry both flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                details.getFlags());
    }

    @Test
    public void noHistoryShowsTheEmptyNotice() throws Exception {
        // With nothing posted, the loader finishes with no rows and the notice container turns
        // visible.
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        View empty = activity.findViewById(R.id.history_no_history_text_container);
        Background.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    /**
     * Runs pending fragment transactions so the dialog fragment can be found by its tag, then
     * presses its positive button.
     */
    private static void confirm(HistoryActivity activity, String tag) {
        activity.getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
    }

    /**
     * Fetches the user's activities from the server's "activities.tv" link on a background thread
     * and returns how many there are.
     */
    private static int onServer() throws Exception {
        return Background.run(() -> GetActivities.fetch(Uri.parse(
                UserApiManager.getApiLinkWithRel("activities.tv").href))).data.size();
    }

    @Test
    public void removesOneEntryAndThenAllFromTheListTheDatabaseAndTheServer() throws Exception {
        long now = System.currentTimeMillis();
        // Three entries are posted to the server, 1, 2 and 3 days old.
        post(watched("tv-1001", now - 2 * DAY));
        post(watched("tv-1002", now - DAY));
        post(watched("tv-1004", now - 3 * DAY));
        AtomicReference<HistoryRequest> stored = new AtomicReference<HistoryRequest>();
        // A fourth, newer entry, tv-1003, is inserted into the local database only, so the list
        // combines entries from both stores.
        AcrApplication.getHistoryManager().executeRequest(new LocalDatabaseRequest(
                RuntimeEnvironment.getApplication(), LocalDatabaseRequest.OperationType.INSERT_ITEM,
                new Object[] {watched("tv-1003", now)}), stored::set);
        Background.until(() -> stored.get() != null);

        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.loader_fragment_main_view);
        Background.until(() -> list.getCount() == 4);
        // Newest-first order is tv-1003, tv-1002, tv-1001, tv-1004, so two removals of row 0
        // remove tv-1003 and then tv-1002. left is a separate local variable so the lambda can
        // capture it.
        for (int removed = 1; removed <= 2; removed++) {
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            confirm(activity, "RemoveEntryDialog");
            int left = 4 - removed;
            Background.until(() -> list.getCount() == left);
        }
        assertEquals("Evening News", ((UserActivityData) list.getItemAtPosition(0)).object.title);
        // The only local-only entry, tv-1003, was removed, which empties the database; the server
        // keeps tv-1001 and tv-1004.
        assertEquals(0, HistoryDatabaseHelper.getInstance().getUserActivities(null).size());
        assertEquals(2, onServer());

        // Clearing the history asks for confirmation through the dialog tagged "RemoveAllDialog";
        // the list, the notice and the server are checked after it.
        shadowOf(activity).clickMenuItem(R.id.menu_clear_history);
        confirm(activity, "RemoveAllDialog");
        Background.until(() -> list.getCount() == 0);
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE,
                activity.findViewById(R.id.history_no_history_text_container).getVisibility());
        assertEquals(0, onServer());
    }

    @Test
    public void aRemovalConfirmedAfterTheScreenIsRecreatedRemovesTheChosenEntry() throws Exception {
        long now = System.currentTimeMillis();
        post(watched("tv-1001", now));
        post(watched("tv-1002", now - DAY));
        ActivityController<HistoryActivity> controller =
                Robolectric.buildActivity(HistoryActivity.class).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.loader_fragment_main_view);
        Background.until(() -> list.getCount() == 2);
        // Row 1 is tv-1002, the older entry; its removal dialog is left open across the
        // recreation.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);

        // A rotation while the dialog shows.
        HistoryActivity activity = controller.recreate().get();
        ListView shown = (ListView) activity.findViewById(R.id.loader_fragment_main_view);
        Background.until(() -> shown.getCount() == 2);
        // The dialog shown in the new activity still removes the entry chosen before recreation,
        // so tv-1001 is the entry that remains.
        confirm(activity, "RemoveEntryDialog");
        Background.until(() -> shown.getCount() == 1);
        assertEquals("tv-1001", ((UserActivityData) shown.getItemAtPosition(0)).object.id);
        assertEquals(1, onServer());
    }
}
