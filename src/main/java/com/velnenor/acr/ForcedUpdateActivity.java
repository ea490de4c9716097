/*
 * Shows an update-required screen. Its single button opens the app's store listing through
 * Util.getApplicationPlayIntent when that yields an intent, then finishes, and start and stop are
 * reported to analytics.
 */
package com.velnenor.acr;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.velnenor.trackidcommon.googleanalytics.GoogleAnalyticsHelper;
import com.velnenor.trackidcommon.util.Util;

public class ForcedUpdateActivity extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones are locked to portrait; the is_tablet resource decides which devices count as
        // tablets.
        if(!getResources().getBoolean(R.bool.is_tablet)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Create the UI from layout file
        setContentView(R.layout.force_update);

        // Handle click on the Acknowledged Button
        findViewById(R.id.btn_force_update_ack)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The store page is built for the id from Config; when Util returns null
                        // nothing opens, but the screen still finishes.
                        Intent intent = Util.getApplicationPlayIntent(ForcedUpdateActivity.this, Config.getApplicationId());
                        if(intent != null) {
                            ForcedUpdateActivity.this.startActivity(intent);
                        }
                        ForcedUpdateActivity.this.finish();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with trackActivityStop in onStop, so analytics sees both the start and the end of
        // this screen's visible time.
        GoogleAnalyticsHelper.getInstance().trackActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalyticsHelper.getInstance().trackActivityStop(this);
    }
}
