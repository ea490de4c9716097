/*
 * Tests the legal disclaimer dialog. start launches LegalDisclaimerActivity with the discselect
 * extra, and the dialog is already showing once setup returns. Accepting requires ticking the
 * checkbox first; it sets RESULT_OK and the accepted flag. Declining sets RESULT_CANCELED and
 * leaves the flag unset.
 */
package com.velnenor.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;

import com.velnenor.acr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LegalDisclaimerActivityTest {

    private Activity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                LegalDisclaimerActivity.class).putExtra("discselect", 3);
        return Robolectric.buildActivity(LegalDisclaimerActivity.class, intent).setup().get();
    }

    @Test
    public void acceptingNeedsConsentReturnsOkAndIsRemembered() {
        Activity activity = start();
        // The dialog most recently shown, which is the one opened during setup.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button starts disabled and is enabled only by ticking the checkbox.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        ((CheckBox) dialog.findViewById(R.id.chkbox)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // The acceptance is read back through a context, outside the dialog, so it persists once
        // the activity finishes.
        assertTrue(LegalDisclaimerActivity.isDisclaimerAccepted(activity));
    }

    @Test
    public void decliningClosesWithoutRemembering() {
        Activity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Declining does not store acceptance.
        assertFalse(LegalDisclaimerActivity.isDisclaimerAccepted(activity));
    }
}
