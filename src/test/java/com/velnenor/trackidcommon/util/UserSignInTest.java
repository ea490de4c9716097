/*
 * Checks UserApiManager.initUserApis against the local server. With an open Facebook session it
 * returns true, fetches the user's profile and exposes the user's links. Without one it returns
 * false and stays uninitialised.
 */
package com.velnenor.trackidcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.velnenor.acr.Background;
import com.velnenor.trackidcommon.LocalUser;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSignInTest {

    private LocalServer mServer;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServer = LocalUser.start(mContext);
    }

    @After
    public void tearDown() {
        LocalUser.stop(mServer);
    }

    @Test
    public void facebookSessionGivesAUserTokenAndTheUsersLinks() throws Exception {
        LocalUser.openFacebookSession(mContext);

        assertTrue(Background.run(UserApiManager::initUserApis));

        assertEquals(mServer.getBaseUrl() + "/user/profile/activities/tv",
                UserApiManager.getApiLinkWithRel("activities.tv").href);
        // The uid is the session's local user id, 100001, with an fb- prefix.
        assertTrue(mServer.getLog().contains("GET /user/profile?uid=fb-100001&lang=en"));
    }

    @Test
    public void withoutASessionThereIsNoUserAndNoLinks() throws Exception {
        assertFalse(Background.run(UserApiManager::initUserApis));
        assertFalse(UserApiManager.isInitialized());
    }
}
