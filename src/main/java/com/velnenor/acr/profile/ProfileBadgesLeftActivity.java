/*
 * Hosts ProfileBadgesLeftFragment under a fixed title, passing this activity's intent extras (the
 * locked-badges URL under "URL_KEY") to it as arguments. Connectivity is checked once in onCreate:
 * offline, the activity forwards its intent to NoNetworkActivity and finishes without a layout.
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
 * A grid view of ‘badges to be earned’ and ‘missing badges’.
 */
public class ProfileBadgesLeftActivity extends MacaronActivity {

    /**
     * Start the activity.
     * @param context The launching context.
     * @param args The bundle with arguments, not null.
     */
    public static void startActivity(Context context, Bundle args) {
        Intent intent = new Intent(context, ProfileBadgesLeftActivity.class);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Util.isOnline(this)) {
            setContentView(R.layout.profile_badges_left_activity);
            // The title is set from a resource, unlike the details screen, where it comes from the
            // loaded badge.
            setTitle(R.string.profile_badges_left_title);
            // A fragment restored after recreation is kept instead of being replaced.
            if (getFragmentManager().findFragmentById(R.id.profile_badges_left_frame) == null) {
                Bundle args = getIntent().getExtras();
                ProfileBadgesLeftFragment fragment = ProfileBadgesLeftFragment.newInstance(args);
                getFragmentManager().beginTransaction().replace(R.id.profile_badges_left_frame,
                        fragment).commit();
            }
        } else {
            // The launching intent is handed over under "return-activity-intent" and this activity
            // finishes immediately.
            Intent intent = new Intent(this, NoNetworkActivity.class);
            intent.putExtra("return-activity-intent", getIntent());
            startActivity(intent);
            finish();
        }
    }
}
