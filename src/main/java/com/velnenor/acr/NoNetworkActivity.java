/*
 * Waits on a no-network screen and returns to the screen that sent it here. returnWhenOnline runs
 * on each resume and on each connectivity broadcast received while resumed. Once the device is
 * online it starts the stored return intent, if there is one, and finishes.
 */
package com.velnenor.acr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.velnenor.trackidcommon.util.Util;

/**
 * Shown while there is no network. Once online it starts the intent it was given under
 * "return-activity-intent", unchanged, and finishes.
 */
public class NoNetworkActivity extends Activity {

    public static final String EXTRA_RETURN_INTENT = "return-activity-intent";

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            returnWhenOnline();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.no_network);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while in front and paired with the unregister in onPause, so no
        // broadcast reaches a paused screen.
        registerReceiver(mNetworkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // Checks right away, because the network may have come back while this screen was paused
        // and no broadcast would be received for it.
        returnWhenOnline();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mNetworkReceiver);
    }

    private void returnWhenOnline() {
        // The isFinishing test stops a second broadcast, arriving before the activity is gone,
        // from starting the return intent twice.
        if (!isFinishing() && Util.isOnline(this)) {
            Intent returnIntent = getIntent().getParcelableExtra(EXTRA_RETURN_INTENT);
            if (returnIntent != null) {
                startActivity(returnIntent);
            }
            // Finishes even when no return intent was given, so being online always closes this
            // screen.
            finish();
        }
    }
}
