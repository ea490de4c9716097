/*
 * Runs LoginActivity against a LocalServer. Before each test the settings are cleared and point at
 * the server's discovery URL, there is no active Facebook session, the user APIs are reset, and
 * the server APIs are initialised on a background thread. The one test makes three taps on the
 * Facebook button. The first, without privacy consent, shows the policy dialog and opens no
 * session. The second, with the checkbox ticked, signs in and shows the profile name the server
 * returns. The third is confirmed in a dialog and logs out, clearing the session, the user APIs,
 * the connected flag and the logged-in view.
 */
package com.velnenor.acr.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.Session;
import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.Background;
import com.velnenor.acr.R;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.UserApiManager;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
        // Clearing the settings before writing the server URL means no consent or account state
        // carries over from another test.
        Settings.getInstance(mContext).edit().clear().commit();
        Settings.setSharedPrefsString(mContext, Settings.SETTING_SERVER_URL,
                mServer.getDiscoveryUrl());
        Session.setActiveSession(null);
        // Resets the user APIs so isInitialized is false until this test's sign-in completes.
        UserApiManager.invalidateUserApis();
        Background.run(() -> ((AcrApplication) mContext).initializeServerApiAndCheckForceUpdate());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Taps the Facebook button; taps on it closer than 800 ms apart are ignored. */
    private void tapFacebook(LoginActivity login) throws Exception {
        // The condition is never true, so the call serves as a 900 ms pause, longer than the 800
        // ms window, and each tap counts.
        Background.until(() -> false, 900);
        login.findViewById(R.id.setup_fb_button).performClick();
        // Runs what the click posted to the main looper, such as showing a dialog, before the test
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logInWithConsentShowsTheUserAndLogOutClosesTheSession() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView name = (TextView) login.findViewById(R.id.setup_account_user_name);

        tapFacebook(login);
        assertEquals(login.getString(R.string.privacy_policy_dialog_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Without consent the tap only shows the dialog and opens no session.
        assertNull(Session.getActiveSession());

        ((CheckBox) login.findViewById(R.id.checkbox_privacy_policy)).setChecked(true);
        tapFacebook(login);
        // Sign-in completes asynchronously, so the test waits for both the user APIs and the
        // visible name.
        Background.until(() -> UserApiManager.isInitialized() && name.isShown());
        assertEquals("Local Viewer", name.getText().toString());
        // The profile is requested for the Facebook user id and the default locale's language.
        assertTrue(mServer.getLog().contains("GET /user/profile?uid=fb-100001&lang="
                + java.util.Locale.getDefault().getLanguage()));
        assertTrue(UserApiManager.isInitialized());
        // The options menu, as the window builds and prepares it.
        Menu menu = new PopupMenu(login, name).getMenu();
        login.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        login.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        // While the user is logged in the menu hides the log-out item, and this test logs out
        // through the Facebook button instead.
        assertFalse(menu.findItem(R.id.menu_log_out).isVisible());

        tapFacebook(login);
        // The third tap, made while logged in, shows a confirmation; its positive button performs
        // the log-out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Session.getActiveSession());
        assertFalse(UserApiManager.isInitialized());
        assertFalse(Settings.isFacebookConnected(mContext));
        // The logged-in container is GONE rather than INVISIBLE after log-out.
        assertEquals(View.GONE,
                login.findViewById(R.id.setup_account_logged_in_container).getVisibility());
    }
}
