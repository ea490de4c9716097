/*
 * Shows the teleport screen when the device is online. Otherwise it opens the no-network screen,
 * passes along the intent that started it, and closes itself. On start, the inherited progress
 * view is made visible inside the teleport container.
 */
package com.velnenor.acr.teleport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.trackidcommon.util.Util;

public class TeleportActivity extends MacaronActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.teleport_title);

        if (Util.isOnline(this)) {
            setContentView(R.layout.teleport);
            enableUpIndicator();
        } else {
            Intent intent = new Intent(this, NoNetworkActivity.class);
            // Passes the intent that started this activity to the no-network screen under this
            // key.
            intent.putExtra("return-activity-intent", getIntent());
            startActivity(intent);
            // Finishing keeps this screen from staying on the back stack behind the no-network
            // screen.
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        progTeleportLayout.setVisibility(View.VISIBLE);

        RelativeLayout container = (RelativeLayout) findViewById(R.id.teleport_container);
        // The container comes from the teleport layout that onCreate sets when the device is
        // online.
        container.addView(progTeleportLayout);
    }

    @Override
    public void onTeleport(String gnid, String title, boolean isPopulated) {
    }
}
