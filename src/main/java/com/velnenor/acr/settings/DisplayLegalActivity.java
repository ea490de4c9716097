/*
 * Opens the legal dialog over this screen's layout when the screen is created.
 */
package com.velnenor.acr.settings;

import android.app.Activity;
import android.os.Bundle;

import com.velnenor.acr.R;
import com.velnenor.acr.dialog.LegalDialogFragment;

/**
 * Shows the legal texts in LegalDialogFragment; the dialog's dismissal finishes this screen.
 */
public class DisplayLegalActivity extends Activity {

    private static final String LEGAL_DIALOG_TAG = "legal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.display_legal_activity);
        // After recreation, for example on rotation, the fragment manager restores a dialog that
        // was already shown, so checking the tag first avoids showing a second copy.
        if (getFragmentManager().findFragmentByTag(LEGAL_DIALOG_TAG) == null) {
            new LegalDialogFragment().show(getFragmentManager(), LEGAL_DIALOG_TAG);
        }
    }
}
