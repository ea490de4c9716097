/*
 * Builds the legal screen, takes the latest alert dialog it opened and reads the HTML that the
 * dialog's web view received through loadDataWithBaseURL. The assertions check that this page
 * holds both licence texts and the user agreement string, and that no placeholder text is left in
 * it.
 */
package com.velnenor.acr.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.velnenor.acr.Background;
import com.velnenor.acr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DisplayLegalActivityTest {

    @Test
    public void showsTheLegalPageWithTheUserAgreementAndTheLicences() throws Exception {
        Robolectric.buildActivity(DisplayLegalActivity.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ShadowWebView webView = shadowOf((WebView) dialog.findViewById(R.id.legal_webview));

        // The page reaches the web view after setup has returned, so this polls until a load is
        // recorded; reading the data right away could hit a null record.
        Background.until(() -> webView.getLastLoadDataWithBaseURL() != null);

        String page = webView.getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Apache License"));
        assertTrue(page.contains("shall be used for Good"));
        assertTrue(page.contains(dialog.getContext().getString(R.string.ixdavan_user_agreement)));
        assertFalse(page.contains("PLACEHOLDER"));
    }
}
