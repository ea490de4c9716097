/*
 * Shows a service termination notice. While the service has not expired, the start button marks
 * the notice read, launches the intent passed in the "return-activity-intent" extra and closes
 * this screen. Once expired, the end-of-service text replaces the description and the button is
 * hidden, so the screen offers no way on.
 */
package com.velnenor.acr.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.util.ServiceExpirationUtil;

/**
 * Activity showing the service termination notice.
 */
public class ServiceExpirationActivity extends MacaronActivity {

    /**
     * Read only in the not-expired branch. It is used only from the start button, which is hidden
     * otherwise.
     */
    private Intent mReturnActivityIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.service_expiration);

        boolean expired = ServiceExpirationUtil.isExpired();

        if (!expired) {
            mReturnActivityIntent = getIntent().getParcelableExtra("return-activity-intent");

            findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    returnToApplication();
                }
            });
        } else {
            TextView messageDescription = (TextView)findViewById(R.id.message_description);
            messageDescription.setText(R.string.termination_notice_description_end);
            findViewById(R.id.start_button).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from being shown.
        return false;
    }

    private void returnToApplication() {
        AcrApplication acrApplication = (AcrApplication)getApplication();
        acrApplication.setUserRead();
        startActivity(mReturnActivityIntent);
        // Finishing keeps Back from returning to this notice.
        finish();
    }

}
