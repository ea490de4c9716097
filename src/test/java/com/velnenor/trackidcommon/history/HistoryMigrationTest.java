/*
 * Checks the move of an old history database into the new one. setUp builds a "trackid3" SQLite
 * file with match, track and artist tables holding two matches. The test class receives the
 * migration's progress through IHistoryMigration and records each callback in mEvents in order.
 * After the finish event, the new database holds one row built from the server's track answer, and
 * the old database is no longer reported as available.
 */
package com.velnenor.trackidcommon.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velnenor.acr.Background;
import com.velnenor.trackidcommon.LocalUser;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryMigrationTest implements IHistoryMigration {

    private LocalServer mServer;
    private Context mContext;
    private final List<String> mEvents = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServer = LocalUser.start(mContext);
        // The new database is emptied, so migrated rows are the only ones counted.
        HistoryDatabaseHelper.getInstance().deleteAll();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                mContext.getDatabasePath("trackid3"), null);
        old.execSQL("CREATE TABLE match (_id INTEGER PRIMARY KEY, match_track_key INTEGER,"
                + " match_date TEXT)");
        old.execSQL("CREATE TABLE track (_id INTEGER PRIMARY KEY, track_artist_key INTEGER,"
                + " track_public_id TEXT, track_omnifone TEXT, track_title TEXT)");
        old.execSQL("CREATE TABLE artist (_id INTEGER PRIMARY KEY, artist_title TEXT)");
        old.execSQL("INSERT INTO artist VALUES (1, 'The Quiet Tides')");
        // Both tracks belong to artist 1, and match_track_key links match 1 to track 1 (pub-1001)
        // and match 2 to track 2 (pub-9999).
        old.execSQL("INSERT INTO track VALUES (1, 1, 'pub-1001', 'om-1', 'Harbour Lights'),"
                + " (2, 1, 'pub-9999', 'om-2', 'Lost Song')");
        old.execSQL("INSERT INTO match VALUES (1, 1, '2014-05-01T12:00:00Z'),"
                + " (2, 2, '2014-05-02T12:00:00Z')");
        old.close();
    }

    @After
    public void tearDown() {
        LocalUser.stop(mServer);
    }

    @Override
    public void onMigrationStarted(int total) {
        mEvents.add("started " + total);
    }

    @Override
    public void onTaskLoadFinished(int current, int total, UserActivityData activity) {
        mEvents.add(current + "/" + total);
    }

    @Override
    public void onMigrationFinished() {
        mEvents.add("finished");
    }

    @Test
    public void oldItemsAreFetchedFromTheTrackEntryPointAndWrittenToTheNewDatabase()
            throws Exception {
        // The test class itself is the listener, and Background.until below waits for
        // onMigrationFinished.
        HistoryMigrationHelper.createInstance(mContext).registerResultListener(this);

        Background.until(() -> mEvents.contains("finished"));
        // There is one current/total event for each of the two old matches, between the start and
        // finish events.
        assertEquals("[started 2, 1/2, 2/2, finished]", mEvents.toString());
        List<UserActivityData> migrated = HistoryDatabaseHelper.getInstance().getUserActivities(null);
        // Both matches were processed, but only one row was written.
        assertEquals(1, migrated.size());
        // The id comes from the server's track answer, not from the old public id pub-1001.
        assertEquals("trk-1001", migrated.get(0).object.id);
        assertEquals("Harbour Lights", migrated.get(0).object.track);
        assertFalse(migrated.get(0).isMigrated);
        // The old public id is looked up with idType=publicid.
        assertTrue(mServer.getLog().contains(
                "GET /meta/track?id=pub-1001&lang=en&image=small&idType=publicid"));
        assertFalse(HistoryDbUpgradeHelper.isDatabaseAvailable(mContext));
    }
}
