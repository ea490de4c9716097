package com.velnenor.acr.ontv;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.velnenor.acr.Background;
import com.velnenor.acr.models.OnTvEntry;
import com.velnenor.acr.settings.Settings;
import com.velnenor.trackidcommon.LocalUser;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

/**
 * The channel's programmes in a time window: OnTvLoader puts the country and channel in the grid
 * entry point's path.
 */
@RunWith(RobolectricTestRunner.class)
public class OnTvLoaderTest {

    private static final long DAY = LocalDate.of(2026, 1, 5).atStartOfDay(ZoneOffset.UTC)
            .toEpochSecond();

    private LocalServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServer = LocalUser.start(mContext);
        Settings.setUserCountryCode(mContext, "se");
    }

    @After
    public void tearDown() {
        LocalUser.stop(mServer);
    }

    @Test
    public void loadsTheChannelsProgrammesInTheWindow() throws Exception {
        // From 18:15 for 6 hours on the Film Channel: The Long Voyage at 20:00-22:00.
        List<OnTvEntry> entries = load("ch3", DAY + 18 * 3600 + 900, 6);
        assertEquals(1, entries.size());
        OnTvEntry entry = entries.get(0);
        assertEquals("The Long Voyage", entry.title);
        assertEquals("Film Channel", entry.channelName);
        assertEquals(DAY + 20 * 3600, entry.start);
        assertEquals(DAY + 22 * 3600, entry.end);
        assertEquals(mServer.getBaseUrl() + "/meta/tvprogram?id=tv-1003&lang=en",
                entry.getFullLink().href);

        // A channel given as a link's path; the news that began at 18:00 is still on.
        entries = load(mServer.getBaseUrl() + "/channels/ch1.json", DAY + 18 * 3600 + 900, 6);
        assertEquals("Evening News", entries.get(0).title);
        assertEquals(DAY + 18 * 3600, entries.get(0).start);

        // Nothing on the kids channel in the evening.
        assertEquals(0, load("ch4", DAY + 18 * 3600, 2).size());
        assertEquals(List.of("GET /meta/grid/se/channels/ch4.json?lang=en&start="
                + (DAY + 18 * 3600) + "&hours=2&image=medium"),
                mServer.getLog().subList(mServer.getLog().size() - 1, mServer.getLog().size()));
    }

    private List<OnTvEntry> load(String channel, long start, int hours) throws Exception {
        return Background.run(() -> new OnTvLoader(mContext, channel, start, hours, "medium")
                .load());
    }
}
