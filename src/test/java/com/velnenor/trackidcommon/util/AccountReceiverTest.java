/*
 * Checks that an accounts-changed broadcast makes AccountReceiverService clear the SEN login flag
 * and SEN token when no SEN account is on the device, and keep them while one is. setUp stores the
 * flag and two tokens in shared preferences and tearDown removes them. accountsChanged sends the
 * broadcast, takes the service intent the receiver started and runs that service's onHandleIntent
 * directly.
 */
package com.velnenor.trackidcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.velnenor.trackidcommon.AuthenticationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountReceiverTest {

    /**
     * The key is built from the authentication method's enum name, in the same pattern as
     * FACEBOOK_TOKEN, so the tests can see one token removed and the other kept.
     */
    private static final String SEN_TOKEN = "client-auth2-token-user_"
            + AuthenticationManager.AuthenticationMethod.SonyIdAuth.name();
    private static final String FACEBOOK_TOKEN = "client-auth2-token-user_FacebookAuth";

    private Application mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        Settings.setSharedPrefsBoolean(mContext, Settings.SETTING_SEN_LOGIN_STATUS, true);
        Settings.setSharedPrefsString(mContext, SEN_TOKEN, "{\"token\":\"sen\"}");
        Settings.setSharedPrefsString(mContext, FACEBOOK_TOKEN, "{\"token\":\"fb\"}");
    }

    @After
    public void tearDown() {
        Settings.removePreference(mContext, Settings.SETTING_SEN_LOGIN_STATUS);
        Settings.removePreference(mContext, SEN_TOKEN);
        Settings.removePreference(mContext, FACEBOOK_TOKEN);
    }

    /** Broadcasts an accounts change and runs the service the receiver starts. */
    private void accountsChanged() {
        mContext.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
        // Idling the main looper delivers the broadcast, so the receiver's service start can be
        // read next.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(mContext).getNextStartedService();
        assertEquals(AccountReceiverService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the test creates the service with that intent and
        // calls onHandleIntent itself on the test thread.
        Robolectric.buildService(AccountReceiverService.class, started).create().get()
                .onHandleIntent(started);
    }

    @Test
    public void senAccountGoneClearsTheSenPreferences() {
        accountsChanged();

        assertFalse(Settings.getSharedPrefsBoolean(mContext, Settings.SETTING_SEN_LOGIN_STATUS));
        assertNull(Settings.getSharedPrefsString(mContext, SEN_TOKEN));
        // The Facebook token is left alone; only the SEN preferences are cleared.
        assertEquals("{\"token\":\"fb\"}", Settings.getSharedPrefsString(mContext, FACEBOOK_TOKEN));
    }

    @Test
    public void senAccountStillThereKeepsTheSenPreferences() {
        // The shadow AccountManager now holds an account of the SEN type for the receiver to find.
        shadowOf(AccountManager.get(mContext)).addAccount(
                new Account("viewer", SENHelper.SEN_ACCOUNT_TYPE));

        accountsChanged();

        assertTrue(Settings.getSharedPrefsBoolean(mContext, Settings.SETTING_SEN_LOGIN_STATUS));
        assertEquals("{\"token\":\"sen\"}", Settings.getSharedPrefsString(mContext, SEN_TOKEN));
    }
}
