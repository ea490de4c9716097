/*
 * Shows the soundtrack list when the device is online: it sets the layout and, only on first
 * creation, adds a SoundtracksFragment built from the launching intent's extras. When offline it
 * starts NoNetworkActivity and finishes itself. onStart then adds progTeleportLayout to the
 * soundtracks container.
 */
package com.velnenor.acr.soundtracks;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.trackidcommon.util.Util;

/**
 * Activity responsible for displaying the list of soundtracks.
 */
public class SoundtracksActivity extends MacaronActivity {

    // Lifecycle //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.soundtracks_title);

        if (Util.isOnline(this)) {
            setContentView(R.layout.soundtracks);
            enableUpIndicator();

            // On recreation the fragment manager restores the existing fragment, so adding another
            // one here would duplicate it.
            if (savedInstanceState == null) {
                Bundle extras = getIntent().getExtras();
                // Missing extras are replaced by an empty bundle, so the fragment always receives
                // a non-null bundle.
                SoundtracksFragment fragment = SoundtracksFragment.newInstance(
                        extras != null ? extras : new Bundle(), LoaderIds.SOUNDTRACKS);

                getFragmentManager().beginTransaction().add(R.id.soundtracks, fragment).commit();
            }
        } else {
            Intent intent = new Intent(this, NoNetworkActivity.class);
            // The original intent is passed along under "return-activity-intent".
            intent.putExtra("return-activity-intent", getIntent());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        RelativeLayout v = (RelativeLayout)findViewById(R.id.soundtracks);
        v.addView(progTeleportLayout);
    }
}
