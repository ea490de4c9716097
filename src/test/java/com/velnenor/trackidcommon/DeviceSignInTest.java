package com.velnenor.trackidcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.velnenor.acr.Background;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.UpdateInfo;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.VolleyDownloader;
import com.velnenor.trackidcommon.util.VolleyHelper;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceSignInTest {

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        AuthenticationManager.createInstance(context);
        VolleyHelper.initializeVolleyHelper(context);
        Settings.setSharedPrefsString(context, Settings.SETTING_SERVER_URL,
                mServer.getDiscoveryUrl());
        Background.run(() -> ServerApiManager.bootstrap(context));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    private UpdateInfo checkUpdate() throws Exception {
        String url = ServerApiManager.getServerApis().getUri(
                ServerApis.SERVER_API_TYPE_UPDATE, "applicationVersion", "1.0").toString();
        return Background.run(() -> new VolleyDownloader<UpdateInfo>()
                .getObjectAndBlock(url, UpdateInfo.class));
    }

    private long tokenGrants() {
        return mServer.getLog().stream().filter(c -> c.startsWith("POST /auth/token")).count();
    }

    @Test
    public void deviceRequestCarriesACachedTokenThatA401Drops() throws Exception {
        assertNotNull(checkUpdate());
        assertNotNull(checkUpdate());
        assertEquals(1, tokenGrants());

        mServer.revokeTokens();
        assertEquals(null, checkUpdate());
        assertNotNull(checkUpdate());
        assertEquals(2, tokenGrants());
    }
}
