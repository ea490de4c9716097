/*
 * Shows the settings screen by placing a SettingsFragment in the settings container, and keeps the
 * navigation drawer in step with the stored country code. A preference listener is registered on
 * the shared preferences returned by the common Settings helper in onCreate and removed in
 * onDestroy, so it only reacts while the activity exists. The options menu hides the settings and
 * legal entries, and the Up button closes the screen.
 */
package com.velnenor.acr.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;

/**
 * This class shows all setting possibilities to the user
 */
public class SettingsActivity extends MacaronActivity {

    private static final String SETTINGS_FILTER = "settings_filter";

    /**
     * Held in a field so the same instance can be unregistered later; shared preferences keep
     * listeners only weakly, so an unreferenced listener could stop receiving changes.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPrefChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
                    // Only a change to the user country code redraws the drawer; the key
                    // comparison ignores case.
                    if (Settings.SETTING_USER_COUNTRY_CODE.equalsIgnoreCase(key)) {
                        refreshDrawer();
                    }
                }
            };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.drawer_settings);

        setContentView(R.layout.settings_activity);

        registerReceiver(SETTINGS_FILTER);
        enableUpIndicator();

        // Replace swaps out any fragment already in the container, so a recreated activity still
        // shows one settings fragment.
        getFragmentManager().beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();

        registerOnSharedPreferencesChangeListener(true);
    }

    @Override
    public void onStart(){
        super.onStart();
        // The settings container must be a RelativeLayout, or this cast fails.
        RelativeLayout container = (RelativeLayout) findViewById(R.id.settings_container);
        container.addView(progTeleportLayout);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_legal).setVisible(false);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // Removed before the superclass teardown, so later preference changes no longer refresh
        // this activity's drawer.
        registerOnSharedPreferencesChangeListener(false);
        super.onDestroy();
    }

    /**
     * Register a SharedPreferenceChangeListener
     * @param doRegister if the listener should be registered or not
     */
    private void registerOnSharedPreferencesChangeListener(boolean doRegister) {
        SharedPreferences sharedPrefs =
                com.velnenor.trackidcommon.util.Settings.getInstance(this);
        // If the common helper returns null, nothing is registered or unregistered.
        if (sharedPrefs != null) {
            if (doRegister) {
                sharedPrefs.registerOnSharedPreferenceChangeListener(mSharedPrefChangeListener);
            } else {
                sharedPrefs.unregisterOnSharedPreferenceChangeListener(mSharedPrefChangeListener);
            }
        }
    }

}
