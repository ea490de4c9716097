package com.velnenor.acr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.velnenor.trackidcommon.googleanalytics.GoogleAnalyticsHelper;

/**
 * Shown when the server API cannot be used. Acknowledging closes this screen and starts again
 * the screen that failed, from the intent it gave under "return-activity-intent".
 */
public class ServerApiFailActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; tablets keep any orientation.
        if(!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Create the UI from layout file
        setContentView(R.layout.server_api_fail);

        // Handle click on the Acknowledged Button
        findViewById(R.id.btn_server_fail_ack)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent returnIntent =
                                getIntent().getParcelableExtra("return-activity-intent");
                        if (returnIntent != null) {
                            startActivity(returnIntent);
                        }
                        ServerApiFailActivity.this.finish();
                    }
                });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Paired with trackActivityStop in onStop.
        GoogleAnalyticsHelper.getInstance().trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalyticsHelper.getInstance().trackActivityStop(this);
    }
}
