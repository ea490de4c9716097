/*
 * Reads the intent's extras once in onCreate to fill an inflated layout, then runs the whole flow
 * inside an AlertDialog that back presses and outside taps cannot cancel, so only its two buttons
 * end the activity. The accept handler and the static isDisclaimerAccepted share one key in the
 * default shared preferences, which lets other code check consent without starting this activity.
 * The dialog is held in a field so onDestroy can dismiss it as the activity goes away.
 */
package com.velnenor.legal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velnenor.acr.R;

/**
 * Shows the legal disclaimer: the terms (bit 1 of the "discselect" extra), the advice of charge
 * (bit 2) and, with "google-analytics-extra", the analytics notice. Accepting needs the consent box
 * ticked; it is remembered and gives RESULT_OK. Declining gives RESULT_CANCELED.
 */
public class LegalDisclaimerActivity extends Activity {

    /**
     * Only the accept handler writes this key, and only with true, so a later decline leaves an
     * earlier acceptance in place.
     */
    private static final String PREF_DISCLAIMER_ACCEPTED = "legal-disclaimer-accepted";

    private AlertDialog mDialog;

    public static boolean isDisclaimerAccepted(Context context) {
        // False until accept has been tapped at least once, because a missing key reads as the
        // default false.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_DISCLAIMER_ACCEPTED, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the extra is absent, so only the terms are shown; a mask of 3 shows
        // the terms, then the charges text after a blank line, and 0 leaves the body empty.
        int mask = getIntent().getIntExtra("discselect", 1);
        View view = getLayoutInflater().inflate(R.layout.legal_disclaimer_scrollview, null);
        StringBuilder text = new StringBuilder();
        if ((mask & 1) != 0) {
            text.append(getString(R.string.disclaimer_terms));
        }
        if ((mask & 2) != 0) {
            // The blank-line separator is added only when text came before, so a mask of 2 alone
            // starts directly with the charges text.
            text.append(text.length() > 0 ? "\n\n" : "").append(
                    getString(R.string.disclaimer_data_charges));
        }
        ((TextView) view.findViewById(R.id.textView)).setText(text);
        view.findViewById(R.id.google_analytics_textview).setVisibility(
                getIntent().getBooleanExtra("google-analytics-extra", false)
                        ? View.VISIBLE : View.GONE);
        CheckBox consent = (CheckBox) view.findViewById(R.id.chkbox);

        // Without setCancelable(false), dismissing the dialog would finish neither path and would
        // set no result.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.title_disclaimer)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.label_accept, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        PreferenceManager.getDefaultSharedPreferences(LegalDisclaimerActivity.this)
                                .edit().putBoolean(PREF_DISCLAIMER_ACCEPTED, true).apply();
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(R.string.label_decline, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                })
                .create();
        mDialog = dialog;
        dialog.show();
        // getButton returns null until the dialog has been shown, so the initial enabled state can
        // only be set after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(consent.isChecked());
        // Keeps the accept button's enabled state in step with the box for as long as the dialog
        // lives.
        consent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(checked);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a showing dialog from leaking its window when the activity is
        // destroyed, for example on a configuration change.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        super.onDestroy();
    }
}
