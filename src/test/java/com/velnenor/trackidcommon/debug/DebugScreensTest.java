/*
 * Tests two debug fragments against a signed-in local user. setUp creates a plain Activity to host
 * them and signs in through LocalUser. tearDown stops the server and removes the stored server URL
 * that one test writes. shown runs the main looper so the fragment transaction commits, then finds
 * the fragment by tag and returns its view. One test picks a server from the list and checks that
 * it is stored; the other checks the version, screen, country, discovery URL, user id and token
 * fields.
 */
package com.velnenor.trackidcommon.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;
import com.velnenor.trackid_common.R;
import com.velnenor.trackidcommon.LocalUser;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Settings;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    private LocalServer mServer;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mServer = LocalUser.signIn(mActivity.getApplication());
    }

    @After
    public void tearDown() {
        LocalUser.stop(mServer);
        // The server change test stores a URL here, which would otherwise steer later bootstraps.
        Settings.removePreference(mActivity, Settings.SETTING_SERVER_URL);
    }

    /**
     * Throws a NullPointerException if no fragment has the tag.
     */
    private View shown(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = mActivity.getFragmentManager().findFragmentByTag(tag);
        return fragment.getView();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void serverChangeStoresTheChosenServerForTheNextBootstrap() {
        ServerChangeFragment.show(mActivity.getFragmentManager());
        View view = shown("ServerChangeFragment");
        assertEquals("Current: " + mServer.getDiscoveryUrl(), text(view, R.id.server_current));

        ListView servers = (ListView) view.findViewById(R.id.server_list_view);
        assertEquals(ServerApiManager.getServerList().size(), servers.getCount());
        // Selects position 2 (id 2), so the server list needs at least three entries.
        servers.performItemClick(null, 2, 2);
        view.findViewById(R.id.server_list_ok).performClick();

        // OK stores the chosen entry itself under the server URL setting.
        assertEquals(ServerApiManager.getServerList().get(2),
                Settings.getSharedPrefsString(mActivity, Settings.SETTING_SERVER_URL));
    }

    @Test
    public void buildInfoShowsVersionScreenCountryDiscoveryAndTokens() {
        BuildInfoFragment.show(mActivity.getFragmentManager());
        View view = shown(BuildInfoFragment.TAG);

        assertEquals("1.0", text(view, R.id.version_name_text));
        assertEquals("1", text(view, R.id.version_code_text));
        // The screen size is shown as width x height in dp.
        assertTrue(text(view, R.id.screen_size_text).matches("\\d+x\\d+ dp"));
        assertEquals("se", text(view, R.id.country_code_text));
        assertEquals(mServer.getDiscoveryUrl(), text(view, R.id.discovery_url_text));
        assertEquals("fb-100001", text(view, R.id.server_user_id_text));
        // The access token field shows the active session's token followed by " (FB)".
        assertEquals(Session.getActiveSession().getAccessToken() + " (FB)",
                text(view, R.id.access_token_text));
    }
}
