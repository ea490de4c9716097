package com.velnenor.acr.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.velnenor.acr.R;

/**
 * The user's settings, stored in the default preferences that Settings reads.
 */
public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
