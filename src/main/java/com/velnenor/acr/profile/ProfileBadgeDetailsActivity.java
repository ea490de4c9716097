/*
 * Hosts ProfileBadgeDetailsFragment, passing this activity's intent extras (the badge URL under
 * "URL_KEY" when opened from the badge grids) to it as arguments. The network check happens once
 * in onCreate: offline, the activity hands its intent to NoNetworkActivity and finishes without
 * setting a layout.
 */
package com.velnenor.acr.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.trackidcommon.util.Util;

/**
 * Displays the detailed view of a badge.
 */
public class ProfileBadgeDetailsActivity extends MacaronActivity {

    public static final String BADGE_DETAILS_KEY = "badge_details";

    /**
     * Start the activity.
     * @param context The launching context.
     * @param args The bundle with arguments, not null.
     */
    public static void startActivity(Context context, Bundle args) {
        Intent intent = new Intent(context, ProfileBadgeDetailsActivity.class);
        // Every extra in args is copied into the intent, and the fragment reads them back through
        // getIntent().getExtras().
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Util.isOnline(this)) {
            setContentView(R.layout.profile_badge_details_activity);
            // Skips creation when the FragmentManager already restored a fragment into the frame
            // after recreation.
            if (getFragmentManager().findFragmentById(R.id.profile_badge_details_frame) == null) {
                Bundle args = getIntent().getExtras();
                ProfileBadgeDetailsFragment fragment = ProfileBadgeDetailsFragment
                        .newInstance(args);
                getFragmentManager().beginTransaction().replace(R.id.profile_badge_details_frame,
                        fragment).commit();
            }
        } else {
            // The launching intent is handed over under "return-activity-intent" and this activity
            // finishes at once, so it does not stay on the back stack.
            Intent intent = new Intent(this, NoNetworkActivity.class);
            intent.putExtra("return-activity-intent", getIntent());
            startActivity(intent);
            finish();
        }
    }
}
