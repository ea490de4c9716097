package com.velnenor.acr.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velnenor.acr.R;
import com.velnenor.acr.settings.Settings;
import com.velnenor.trackidcommon.util.Util;

public class SetupWelcomeFragment extends SetupFragment {
    // Factories //

    public static SetupWelcomeFragment newInstance() {
        SetupWelcomeFragment fragment = new SetupWelcomeFragment();
        return fragment;
    }

    // Lifecycle //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setup_welcome_fragment, null);

        // The data-usage notice is hidden only when the fragment is attached, the device is Wi-Fi
        // only and the layout has that view. If any check fails, the notice stays visible.
        if (getActivity() != null
                && Util.isWiFiOnly(getActivity().getApplicationContext())
                && view.findViewById(R.id.setup_welcome_data_usage)  != null) {
            view.findViewById(R.id.setup_welcome_data_usage).setVisibility(View.GONE);
        }

        Button nextButton = (Button) view.findViewById(R.id.setup_welcome_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            // Marking the welcome screen dismissed comes before moving on, so the flag is set even
            // if the next step fails.
            @Override
            public void onClick(View v) {
                // This will stop this screen from popping up on the next start.
                Settings.setWelcomeScreenDismissed(getActivity(), true);
                fireOnNext();
            }
        });
        return view;
    }

    // SetupFragment overrides //

    @Override
    public int getNextStepInFlow() {
        // The welcome screen always hands over to the country page.
        return COUNTRY;
    }

    @Override
    public int getCurrentStepInFlow() {
        // This is the first screen of the setup flow.
        return WELCOME;
    }
}
