/*
 * Exercises KadokawaActivity's web view against DetailsServer, a local server started before and
 * stopped after each test. The page comes from settings when the drawer flag is set, or from the
 * intent's URL extra; the server sees a HEAD request for it before anything loads. The activity's
 * WebViewClient keeps links on the base URL's domain inside the view and sends other links to a
 * chooser. The tests cover a path under the same host, a base URL with no path, a failed probe
 * that loads nothing, and a regional two-part suffix where another host shares only the suffix.
 */
package com.velnenor.acr.kadokawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.velnenor.acr.Background;
import com.velnenor.acr.R;
import com.velnenor.acr.programdetails.DetailsServer;
import com.velnenor.acr.settings.Settings;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KadokawaActivityTest {

    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = DetailsServer.start();
    }

    @After
    public void tearDown() throws Exception {
        DetailsServer.stop(mServer);
    }

    @Test
    public void theCountrysProbedPageLoadsAndOtherDomainsGoThroughAChooser() throws Exception {
        // The drawer's entry opens the page of the country that setup chose.
        String page = mServer.getBaseUrl() + "/promotional/kadokawa/JP";
        // On the drawer path the activity reads the page from settings, so the test stores the URL
        // there instead of putting it in the intent.
        Settings.setKadokawaCountryUrl(RuntimeEnvironment.getApplication(), page);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KadokawaActivity.class);
        intent.putExtra(KadokawaActivity.KADOKAWA_DRAWER_KEY, true);
        KadokawaActivity activity =
                Robolectric.buildActivity(KadokawaActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.kadokawa_webview);
        // The page loads only after the background probe returns, so the test polls until the web
        // view reports it.
        Background.until(() -> page.equals(shadowOf(web).getLastLoadedUrl()));

        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.drawer_kadokawa), activity.getTitle().toString());
        // A false return keeps the link in the web view: a deeper path on the same host stays in.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                mServer.getBaseUrl() + "/promotional/kadokawa/JP/news"));
        // A host outside the domain returns true, and the activity starts a chooser whose wrapped
        // intent carries the link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://example.org/anime"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("https://example.org/anime",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }

    @Test
    public void aBaseUrlWithoutAPathKeepsSameDomainLinksInTheWebView() throws Exception {
        // The server's bare base URL, with nothing after the port.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KadokawaActivity.class);
        intent.putExtra(KadokawaActivity.KADOKAWA_TITLE_KEY, "Kadokawa");
        // The base URL ends at the port, so the domain has to be taken from the host alone, with
        // an empty path.
        intent.putExtra(KadokawaActivity.KADOKAWA_URL_KEY, mServer.getBaseUrl());
        KadokawaActivity activity =
                Robolectric.buildActivity(KadokawaActivity.class, intent).setup().get();
        // Waits until the probe's HEAD request for the root path has reached the server.
        Background.until(() -> mServer.getLog().contains("HEAD /"));
        WebView web = (WebView) activity.findViewById(R.id.kadokawa_webview);

        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                mServer.getBaseUrl() + "/promotional/kadokawa/JP/news"));
        // The same-domain link started no activity, so no chooser is waiting.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aFailedProbeLoadsNothing() throws Exception {
        // The programme's page, as its details screen passes it, for a programme not promoted.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KadokawaActivity.class);
        intent.putExtra(KadokawaActivity.KADOKAWA_TITLE_KEY, "Evening News");
        intent.putExtra(KadokawaActivity.KADOKAWA_URL_KEY,
                mServer.getBaseUrl() + "/promotional/tv-1001");
        KadokawaActivity activity =
                Robolectric.buildActivity(KadokawaActivity.class, intent).setup().get();
        // The server logs the request before the activity handles the failed reply. The short
        // sleep and the looper drain give a load the chance to happen before the test checks that
        // none did.
        Background.until(() -> mServer.getLog().contains("HEAD /promotional/tv-1001"));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf((WebView) activity.findViewById(R.id.kadokawa_webview))
                .getLastLoadedUrl());
    }

    @Test
    public void aBaseUrlUnderARegionalSuffixKeepsOtherSitesOut() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KadokawaActivity.class);
        intent.putExtra(KadokawaActivity.KADOKAWA_TITLE_KEY, "Kadokawa");
        // Only the client's link rules are checked here; nothing waits for this URL to load.
        intent.putExtra(KadokawaActivity.KADOKAWA_URL_KEY, "http://www.publisher.co.jp/anime");
        KadokawaActivity activity =
                Robolectric.buildActivity(KadokawaActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.kadokawa_webview);

        // shop.publisher.co.jp shares publisher.co.jp with the www host, so it stays in the view.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://shop.publisher.co.jp/anime"));
        // other.co.jp shares only the co.jp suffix, and wwwxpublisher.co.jp only resembles the
        // host as text, so both go to a chooser.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://other.co.jp/anime"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://wwwxpublisher.co.jp/anime"));
    }
}
