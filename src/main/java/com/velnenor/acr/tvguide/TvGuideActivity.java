/*
 * Hosts the TV guide screen. When online, it shows the guide layout, registers a receiver under
 * the guide filter and, on first creation, adds an OnTvFragment that names this activity as its
 * parent. When offline, it passes its launching intent to NoNetworkActivity and finishes.
 */
package com.velnenor.acr.tvguide;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.DrawerItem;
import com.velnenor.acr.ontv.OnTvFragment;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.util.Util;

/**
 * This is the container representing the TvGuide
 */
public class TvGuideActivity extends MacaronActivity {

    private static final String GUIDE_FILTER = "guide_filter";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.tv_guide_title);

        if (Util.isOnline(this)) {
            setContentView(R.layout.tv_guide);

            registerReceiver(GUIDE_FILTER);

            // Skipped on recreation, because the fragment manager restores the earlier fragment
            // and adding it again would duplicate it.
            if (savedInstanceState == null) {
                Bundle bundle = new Bundle();
                bundle.putString("parent_activity", TvGuideActivity.class.getName());

                OnTvFragment fragment = OnTvFragment.newInstance(bundle, LoaderIds.ON_TV);
                getFragmentManager().beginTransaction().add(R.id.tv_guide_on_tv_container, fragment).commit();
            }

        } else {
            //no network
            Intent intent = new Intent(this, NoNetworkActivity.class);
            // Carries the intent that launched this screen under the return-activity-intent key.
            intent.putExtra("return-activity-intent", getIntent());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        RelativeLayout v = (RelativeLayout) findViewById(R.id.tv_guide_container);
        // Adds the inherited progTeleportLayout to the container each time the activity starts.
        v.addView(progTeleportLayout);
    }

    @Override
    public void setSameTopLevelActivityAsThis(Intent intent) {
        // Marks intents launched from here with the TV guide drawer entry as their top-level
        // activity.
        intent.putExtra("top_level_activity_id", DrawerItem.DrawerId.DRAWER_TVGUIDE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbind all bitmaps for view hierarchy to help GC
        ImageUtil.unbindDrawables(findViewById(R.id.drawer_layout));

    }
}
