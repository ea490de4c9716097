/*
 * Handles account-change intents on a worker thread. When the config says the user is logged in
 * but the device holds no account of the given type, it removes every stored preference whose key
 * contains the authentication method's name. It then stores false under the login-status flag.
 */
package com.velnenor.trackidcommon.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.ConfigManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AccountReceiverService extends IntentService {

    public AccountReceiverService() {
        super("TID-AccountReceiverService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AccountManager am = AccountManager.get(
                getApplicationContext());
        ConfigManager config = ConfigManager.getInstance();

        if (config == null) {
            // Creates the ConfigManager when none exists, so the login check below has a config to
            // read.
            config = ConfigManager.createInstance(getApplicationContext());
        }

        boolean senIsLoggedIn = config.isLoggedInSEN();

        if (am != null && senIsLoggedIn) {
            Account[] accountType = am.getAccountsByType("com.sony.snei.np.android.account");

            // A null array and an empty one are treated the same way, as no such account being
            // present.
            if (accountType == null || accountType.length == 0) {
                clearAuthTokenData(AuthenticationManager.AuthenticationMethod.SonyIdAuth);
                Settings.setSharedPrefsBoolean(getApplicationContext(),
                        "sen-login-status", false);
            }
        }
    }

    private void clearAuthTokenData(AuthenticationManager.AuthenticationMethod authMethod) {
        Map<String, ?> preferences = Settings.getAllPreferences(getApplicationContext());
        if (preferences != null) {
            Set<String> sets = preferences.keySet();
            Iterator<String> i = sets.iterator();
            while (i.hasNext()) {
                String key = i.next();
                // Matching is by substring, so any key that contains the enum name anywhere is
                // removed.
                if (!TextUtils.isEmpty(key) && key.contains(authMethod.name())) {
                    Settings.removePreference(getApplicationContext(), key);
                }
            }
        }
    }
}
