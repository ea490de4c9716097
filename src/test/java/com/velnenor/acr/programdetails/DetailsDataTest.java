/*
 * Fetches a work from the local server through DetailsData and then its contributors, both on a
 * background thread via Background.run. It checks the parsed title and director, the contributors'
 * names in order, and the first contributor's roles. setUp uses DetailsServer to start the server
 * and bootstrap the API entry points; tearDown waits for background tasks before stopping it.
 */
package com.velnenor.acr.programdetails;

import static org.junit.Assert.assertEquals;

import com.velnenor.acr.Background;
import com.velnenor.acr.models.Contributor;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.ServerApiManager;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailsDataTest {

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = DetailsServer.start();
    }

    @After
    public void tearDown() throws Exception {
        DetailsServer.stop(mServer);
    }

    @Test
    public void aWorkIsFetchedWithItsContributors() throws Exception {
        // Built from the bootstrapped entry points, so this works only after setUp has run
        // ServerApiManager.bootstrap.
        String url = DetailsServer.uri(ServerApis.SERVER_API_TYPE_WORKS, "work-2001");

        DetailsData work = Background.run(
                () -> DetailsData.fetch(url, ServerApis.SERVER_API_TYPE_WORKS));
        List<Contributor> contributors = Background.run(
                () -> work.getContributors().contributors);

        assertEquals("Harbour Lights", work.title);
        assertEquals("Tom Reed", work.director);
        assertEquals(Arrays.asList("Elsa Varg", "Tom Reed"),
                contributors.stream().map(c -> c.name).collect(Collectors.toList()));
        assertEquals(Arrays.asList("Ingrid"), contributors.get(0).roles);
    }
}
