/*
 * Checks that ServerApiManager.bootstrap reads its discovery URL from settings, loads the server's
 * entry points and builds request URIs from them. It also checks that bootstrap reports failure
 * and leaves no server APIs when the server is down. Each test starts a LocalServer and
 * initialises the authentication and Volley helpers first.
 */
package com.velnenor.trackidcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velnenor.acr.Background;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.models.ServerApis;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    private LocalServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
        mContext = RuntimeEnvironment.getApplication();
        AuthenticationManager.createInstance(mContext);
        VolleyHelper.initializeVolleyHelper(mContext);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void bootstrapLoadsTheChosenServersEntryPoints() throws Exception {
        Settings.setSharedPrefsString(mContext, Settings.SETTING_SERVER_URL,
                mServer.getDiscoveryUrl());

        // bootstrap runs through Background.run and returns whether discovery succeeded.
        assertTrue(Background.run(() -> ServerApiManager.bootstrap(mContext)));

        assertEquals(mServer.getDiscoveryUrl(), ServerApiManager.getDiscoveryUrl());
        // This is the tvprograms entry point with its id and lang parameters filled in.
        assertEquals(mServer.getBaseUrl() + "/meta/tvprogram?id=p1&lang=en",
                ServerApiManager.getServerApis().getUri(ServerApis.SERVER_API_TYPE_TVPROGRAMS,
                        "id", "p1", "lang", "en").toString());
    }

    @Test
    public void bootstrapFailsWhenTheServerIsDown() throws Exception {
        Settings.setSharedPrefsString(mContext, Settings.SETTING_SERVER_URL,
                mServer.getDiscoveryUrl());
        // The server is stopped after the URL is set, so the request finds nothing there.
        mServer.stop();

        assertFalse(Background.run(() -> ServerApiManager.bootstrap(mContext)));
        assertEquals(null, ServerApiManager.getServerApis());
    }
}
