/*
 * Tests that device requests reuse one cached auth token. checkUpdate sends a blocking update
 * check to the local server; tokenGrants counts token POSTs in the server log. Two checks need
 * only one grant. After the server revokes its tokens, the next check returns null, which drops
 * the cached token, and the check after that obtains a second token.
 */
package com.velnenor.trackidcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.velnenor.acr.Background;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.UpdateInfo;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceSignInTest {

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LocalUser.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        LocalUser.stop(mServer);
    }

    /**
     * Builds the update URI with applicationVersion 1.0 and runs the blocking download through
     * Background.run; a failed request yields null.
     */
    private UpdateInfo checkUpdate() throws Exception {
        String url = ServerApiManager.getServerApis().getUri(
                ServerApis.SERVER_API_TYPE_UPDATE, "applicationVersion", "1.0").toString();
        return Background.run(() -> new VolleyDownloader<UpdateInfo>()
                .getObjectAndBlock(url, UpdateInfo.class));
    }

    private long tokenGrants() {
        // Each token grant appears in the log as a line starting with "POST /auth/token".
        return mServer.getLog().stream().filter(c -> c.startsWith("POST /auth/token")).count();
    }

    @Test
    public void deviceRequestCarriesACachedTokenThatA401Drops() throws Exception {
        assertNotNull(checkUpdate());
        assertNotNull(checkUpdate());
        // The second check reused the token from the first.
        assertEquals(1, tokenGrants());

        mServer.revokeTokens();
        // The cached token is now rejected, so this request fails and the token is dropped.
        assertEquals(null, checkUpdate());
        assertNotNull(checkUpdate());
        // The fourth check fetched a fresh token, giving two grants in total.
        assertEquals(2, tokenGrants());
    }
}
