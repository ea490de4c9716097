package com.velnenor.trackidcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.api.services.youtube.model.SearchListResponse;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YouTubeSearchTest {

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Settings.setSharedPrefsString(context, Settings.SETTING_YOUTUBE_URL,
                mServer.getBaseUrl() + "/");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void searchPagesTheVideosMatchingTheQuery() {
        SearchListResponse first = new YouTubeSearch(1, null).getYouTubeInfo("Ocean Giants -trailer");
        assertEquals(2, (int) first.getPageInfo().getTotalResults());
        assertEquals("vid-ocean-1", first.getItems().get(0).getId().getVideoId());

        SearchListResponse second = new YouTubeSearch(1, first.getNextPageToken())
                .getYouTubeInfo("Ocean Giants -trailer");
        assertEquals("vid-ocean-3", second.getItems().get(0).getId().getVideoId());
        assertNull(second.getNextPageToken());
    }

    @Test
    public void aFailedSearchGivesNull() {
        mServer.stop();
        assertNull(new YouTubeSearch(5, null).getYouTubeInfo("Ocean"));
    }
}
