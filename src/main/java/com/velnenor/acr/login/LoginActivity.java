/*
 * Shows the account settings screen when the device is online, hosting a setup-account fragment in
 * the layout's container. When offline it opens the no-network screen instead, passing along the
 * intent that started this activity, and closes itself.
 */
package com.velnenor.acr.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.setup.SetupAccountFragment;
import com.velnenor.trackidcommon.util.Util;

public class LoginActivity extends MacaronActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.account_settings_title);

        if (Util.isOnline(this)) {
            setContentView(R.layout.account_settings_activity);

            enableUpIndicator();

            // The fragment is added only on a fresh start; after recreation the fragment manager
            // restores the earlier one, so adding it again would stack a duplicate.
            if (savedInstanceState == null) {
                SetupAccountFragment accountSettingsFragment = SetupAccountFragment.newInstance(
                        null, null);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.account_settings_container, accountSettingsFragment).commit();
            }
        } else {
            Intent intent = new Intent(this, NoNetworkActivity.class);
            // The launch intent travels under this key so the no-network screen holds the intent
            // that opened login.
            intent.putExtra("return-activity-intent", getIntent());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Looks up the container from the layout set in onCreate and adds the inherited
        // progTeleportLayout view to it each time the activity starts.
        RelativeLayout container = (RelativeLayout)findViewById(R.id.account_settings_container);
        container.addView(progTeleportLayout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The up indicator enabled in onCreate simply closes this screen; every other item
            // goes to the superclass.
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
