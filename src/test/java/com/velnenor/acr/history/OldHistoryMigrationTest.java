package com.velnenor.acr.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.Background;
import com.velnenor.acr.history.HistoryProviderMetaData.HistoryTableMetaData;
import com.velnenor.trackidcommon.LocalUser;
import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The application's start migrates the old history database through its HistoryProvider. */
@RunWith(RobolectricTestRunner.class)
public class OldHistoryMigrationTest {

    private static LocalServer sServer;

    /**
     * The app, with an old history database written before its start, and a user signed in to
     * the local server that its history is posted to.
     */
    public static class OldHistoryApplication extends AcrApplication {
        @Override
        public void onCreate() {
            try {
                sServer = LocalUser.signIn(this);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            SQLiteDatabase old = new HistorySQLiteHelper(this).getWritableDatabase();
            long now = System.currentTimeMillis();
            String[] titles = {"Morning News", "Quiz Night", "Nature Hour", "Old Film"};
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
            old.close();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        if (sServer != null) {
            LocalUser.stop(sServer);
            sServer = null;
        }
        // The history helper outlives a test.
        HistoryDatabaseHelper.getInstance().deleteAll();
    }

    private static File oldFile() {
        return RuntimeEnvironment.getApplication()
                .getDatabasePath(HistoryProviderMetaData.DATABASE_NAME);
    }

    /** The titles of the migrated activities, once each is posted to the user's history. */
    private static Set<String> postedMigratedTitles() {
        Set<String> titles = new TreeSet<String>();
        for (UserActivityData activity : HistoryDatabaseHelper.getInstance()
                .getUserActivities(null)) {
            if (activity.isMigrated) {
                assertEquals("tvprogram", activity.objectType);
                titles.add(activity.isSubmitted() ? activity.object.title : "(not posted)");
            }
        }
        return titles;
    }

    @Test
    @Config(application = OldHistoryApplication.class)
    public void recentOldRowsBecomeMigratedActivitiesAndTheOldFileIsRemoved() throws Exception {
        String recent = "[Morning News, Nature Hour, Quiz Night]";
        Background.until(() -> !oldFile().exists()
                && recent.equals(postedMigratedTitles().toString()));
        assertFalse(oldFile().exists());
        assertEquals(recent, postedMigratedTitles().toString());
        // The history queue runs one request at a time: once this one has run, it is free.
        AtomicBoolean free = new AtomicBoolean();
        AcrApplication.getHistoryManager().getHistoryCount(request -> free.set(true));
        Background.until(free::get);
    }

    @Test
    public void withNoOldFileTheStartCreatesNone() {
        assertFalse(oldFile().exists());
    }
}
