/*
 * Checks the history migration that runs when the application starts. OldHistoryApplication writes
 * four rows into the old database before calling super.onCreate. The first test runs with that
 * application through @Config. It waits for the old file to disappear and expects only the three
 * recent rows, aged 1, 2 and 3 days, as migrated tvprogram activities. The second test starts the
 * default application and checks that no old file is created.
 */
package com.velnenor.acr.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.Background;
import com.velnenor.acr.history.HistoryProviderMetaData.HistoryTableMetaData;
import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The application's start migrates the old history database through its HistoryProvider. */
@RunWith(RobolectricTestRunner.class)
public class OldHistoryMigrationTest {

    /** The app, with an old history database written before its start. */
    public static class OldHistoryApplication extends AcrApplication {
        @Override
        public void onCreate() {
            SQLiteDatabase old = new HistorySQLiteHelper(this).getWritableDatabase();
            long now = System.currentTimeMillis();
            String[] titles = {"Morning News", "Quiz Night", "Nature Hour", "Old Film"};
            // Ages in days per title, in the same order; the 40-day-old "Old Film" is absent from
            // the migrated titles the test expects.
            long[] ages = {1, 2, 3, 40};
            for (int i = 0; i < titles.length; i++) {
                ContentValues row = new ContentValues();
                row.put(HistoryTableMetaData.HISTORY_TITLE, titles[i]);
                row.put(HistoryTableMetaData.HISTORY_TYPE,
                        "application/com.sony.acr.tvprogram+json");
                row.put(HistoryTableMetaData.TRACKED_DATE, now - TimeUnit.DAYS.toMillis(ages[i]));
                row.put(HistoryTableMetaData.HISTORY_GNID, "gn-" + i);
                old.insert(HistoryTableMetaData.TABLE_NAME, null, row);
            }
            // The old database is closed before super.onCreate runs, so the start-up reads the
            // rows just written.
            old.close();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        // The history helper outlives a test.
        HistoryDatabaseHelper.getInstance().deleteAll();
    }

    private static File oldFile() {
        return RuntimeEnvironment.getApplication()
                .getDatabasePath(HistoryProviderMetaData.DATABASE_NAME);
    }

    /**
     * Only activities flagged as migrated are counted. The TreeSet sorts the titles, so the
     * expected string does not depend on the order the store returns them.
     */
    private static Set<String> migratedTitles() {
        Set<String> titles = new TreeSet<String>();
        for (UserActivityData activity : HistoryDatabaseHelper.getInstance()
                .getUserActivities(null)) {
            if (activity.isMigrated) {
                assertEquals("tvprogram", activity.objectType);
                titles.add(activity.object.title);
            }
        }
        return titles;
    }

    @Test
    @Config(application = OldHistoryApplication.class)
    public void recentOldRowsBecomeMigratedActivitiesAndTheOldFileIsRemoved() throws Exception {
        // Migration runs off the test thread, so the test waits for the old file's removal before
        // reading the store.
        Background.until(() -> !oldFile().exists());
        assertFalse(oldFile().exists());
        assertEquals("[Morning News, Nature Hour, Quiz Night]", migratedTitles().toString());
    }

    @Test
    public void withNoOldFileTheStartCreatesNone() {
        assertFalse(oldFile().exists());
    }
}
