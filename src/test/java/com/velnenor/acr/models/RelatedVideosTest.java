/*
 * Checks that RelatedVideos fetches a paged search for a query from the local server, and that it
 * gives an empty result when the server is gone. setUp starts the server and points the YouTube
 * URL setting at it. It also makes the package manager report the YouTube app as installed, so a
 * search is made at all. tearDown stops the server.
 */
package com.velnenor.acr.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.velnenor.trackidcommon.util.Settings;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RelatedVideosTest {

    private static final String QUERY = "Ocean Giants -trailer";

    private LocalServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
        mContext = RuntimeEnvironment.getApplication();
        // The setting holds the server's base URL plus a trailing slash; the thumbnail check below
        // expects URLs that start with that same base.
        Settings.setSharedPrefsString(mContext, Settings.SETTING_YOUTUBE_URL,
                mServer.getBaseUrl() + "/");
        // The YouTube app is installed, so related videos are searched.
        ResolveInfo youTube = new ResolveInfo();
        youTube.activityInfo = new ActivityInfo();
        youTube.activityInfo.packageName = "com.google.android.youtube";
        // Only a launcher intent resolving to the YouTube package is registered, which is enough
        // for the app to count as installed.
        shadowOf(mContext.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), youTube);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void relatedVideosPageTheYouTubeSearchOfTheQuery() {
        // A null page token asks for the first page; thumbnails must point back at the local
        // server.
        RelatedVideos first = RelatedVideos.getRelatedVideos(mContext, 1, QUERY, null);
        assertEquals(2, first.getTotalResults());
        assertEquals("vid-ocean-1", first.getVideosList().get(0).getVideoId());
        assertTrue(first.getVideosList().get(0).getThumbnailUrl().startsWith(mServer.getBaseUrl()));

        // Passing the first page's token fetches the following page; it starts at the third video
        // and has no further token, so it is the last.
        RelatedVideos second = RelatedVideos.getRelatedVideos(mContext, 1, QUERY,
                first.getNextPageToken());
        assertEquals("vid-ocean-3", second.getVideosList().get(0).getVideoId());
        assertNull(second.getNextPageToken());
    }

    @Test
    public void aFailedSearchGivesNoVideos() {
        // With the server stopped the request fails, yet getRelatedVideos still returns an object
        // whose video list is empty rather than throwing.
        mServer.stop();
        assertEquals(0, RelatedVideos.getRelatedVideos(mContext, 5, QUERY, null)
                .getVideosList().size());
    }
}
