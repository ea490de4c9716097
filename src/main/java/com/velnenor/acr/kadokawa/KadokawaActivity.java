/*
 * Shows a web page inside a WebView, or sends the user to a no-network screen when the device is
 * offline at creation. The start URL comes from a country setting when the screen is opened from
 * the drawer, and from intent extras otherwise. Before loading, a background task sends a HEAD
 * request to that URL and waits for the answer. The page is loaded only if that request succeeded,
 * either right away while the activity is in the foreground or on the next onResume. Links inside
 * the page stay in the WebView only when they share the start URL's protocol and domain or
 * sub-domain; all others open through a system chooser.
 */
package com.velnenor.acr.kadokawa;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.settings.Settings;
import com.velnenor.trackidcommon.request.HeadRequest;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.util.VolleyHelper;

import java.util.concurrent.Semaphore;

/**
 * KadokawaActivity class, handles showing the "no network" screen when no network is available upon
 * instantiation, as well as the Kadokawa website.
 */
public class KadokawaActivity extends MacaronActivity {

    /**
     * Intent extra key for passing a boolean indicating if this activity has been called as part
     * of the left navigation drawer click. Drawer uses a country-specific URL.
     */
    public static final String KADOKAWA_DRAWER_KEY = "kadokawa-drawer-key";
    /**
     * Intent extra key for passing the URL title
     */
    public static final String KADOKAWA_TITLE_KEY = "kadokawa-title-key";
    /**
     * Intent extra key for passing the URL.
     */
    public static final String KADOKAWA_URL_KEY = "kadokawa-url-key";

    private WebView mKadokawaWebView;

    private String mKadokawaUrl;

    /**
     * Set by the HEAD probe's callbacks, true after a successful response and false after an
     * error; the page is loaded only while this is true.
     */
    private boolean mUrlIsSecure;

    /**
     * True between onResume and onPause, so the probe's result cannot load the page while the
     * activity is not in the foreground.
     */
    private boolean mActivityIsAlive;

    /**
     * Stays null when no start URL is given, which sends every link clicked in the page to the
     * chooser.
     */
    private UrlValidator mUrlValidator;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset on each creation, so nothing is loaded before this instance's own probe has
        // succeeded.
        mUrlIsSecure = false;

        if (Util.isOnline(KadokawaActivity.this)) {
            setContentView(R.layout.kadokawa);

            Bundle extras = getIntent().getExtras();

            mKadokawaWebView = (WebView) findViewById(R.id.kadokawa_webview);
            final View progress = findViewById(R.id.kadokawa_progress);

            // Without the WebView or any extras nothing is loaded, though the layout and up
            // indicator are still shown.
            if (mKadokawaWebView != null && extras != null) {
                String title;
                boolean kadokawaFromDrawer = extras.getBoolean(KADOKAWA_DRAWER_KEY);
                if (kadokawaFromDrawer) {
                    title = getString(R.string.drawer_kadokawa);
                    mKadokawaUrl = Settings.getKadokawaCountryUrl(this);
                } else {
                    title = extras.getString(KADOKAWA_TITLE_KEY);
                    mKadokawaUrl = extras.getString(KADOKAWA_URL_KEY);
                }
                setTitle(title);

                mKadokawaWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        boolean shouldLoadUrl = false;
                        // Returning true tells the WebView not to load the URL itself. URLs the
                        // validator rejects, or all URLs when there is no validator, go to a
                        // chooser, and accepted ones load in place.
                        if (mUrlValidator == null || !mUrlValidator.isValid(url)) {
                            Intent kadokawaViewIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(url));
                            startActivity(Intent.createChooser(kadokawaViewIntent, null));
                            shouldLoadUrl = true;
                        }
                        return shouldLoadUrl;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // The progress view may be absent from the layout; when present, it shows
                        // while a page loads and hides when loading finishes.
                        if (progress != null) {
                            progress.setVisibility(View.VISIBLE);
                        }
                        super.onPageStarted(view, url, favicon);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        if (progress != null) {
                            progress.setVisibility(View.GONE);
                        }
                        super.onPageFinished(view, url);
                    }
                });
                WebSettings webSettings = mKadokawaWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);
                // An empty URL skips both the validator and the probe, so the WebView stays blank.
                if (!TextUtils.isEmpty(mKadokawaUrl)) {
                    mUrlValidator = new CompoundUrlValidator();
                    ((CompoundUrlValidator) mUrlValidator)
                            .addValidator(new SameDomainUrlValidator(mKadokawaUrl));

                    AsyncTask<Void, Void, Void> urlProbe =
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected Void doInBackground(Void... params) {
                                    // The semaphore starts with one permit. The first acquire
                                    // takes it, and the second acquire then blocks this background
                                    // thread until one of the response listeners releases it,
                                    // which turns the asynchronous Volley request into a wait.
                                    final Semaphore sem = new Semaphore(1);

                                    HeadRequest headRequest = new HeadRequest(
                                            mKadokawaUrl,
                                            new Response.Listener<Void>() {

                                                @Override
                                                public void onResponse(Void response) {
                                                    mUrlIsSecure = true;
                                                    sem.release();
                                                }

                                            },
                                            new Response.ErrorListener() {

                                                @Override
                                                public void onErrorResponse(VolleyError error) {
                                                    mUrlIsSecure = false;
                                                    sem.release();
                                                }
                                    });
                                    try {
                                        sem.acquire();
                                        VolleyHelper.getQueue().add(headRequest);
                                        sem.acquire();
                                    } catch (InterruptedException e) {
                                        Log.d(LOG_TAG,
                                                "Download was interrupted - most likely "
                                                        + "this was done due to the user exiting the activity");
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    // If the activity is paused when the probe finishes, the load
                                    // is left to onResume, which checks the same flag.
                                    if (mUrlIsSecure && mActivityIsAlive) {
                                        mKadokawaWebView.loadUrl(mKadokawaUrl);
                                    }
                                }

                    };
                    urlProbe.execute();
                }
            }
            enableUpIndicator();
        } else {
            // The original intent travels along under return-activity-intent, and finish removes
            // this activity so it does not stay behind the no-network screen.
            Intent noNetworkIntent = new Intent(KadokawaActivity.this, NoNetworkActivity.class);
            noNetworkIntent.putExtra("return-activity-intent", getIntent());
            startActivity(noNetworkIntent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mActivityIsAlive = true;
        // Reloads the start URL each time the activity returns, once the probe has succeeded;
        // until then the probe's onPostExecute does the first load.
        if (mUrlIsSecure && mKadokawaWebView != null) {
            mKadokawaWebView.loadUrl(mKadokawaUrl);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mActivityIsAlive = false;
    }
}
