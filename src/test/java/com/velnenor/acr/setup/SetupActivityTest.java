/*
 * Drives the setup wizard against a local HTTP server. Each test starts the server, clears the
 * cached preferences, stores the server's discovery URL and launches SetupActivity with a return
 * intent to TvGuideActivity. The helpers click, choose and settle poll through Background.until
 * until views are shown, spinners are filled or server traffic stops, because pages fill from
 * asynchronous answers. The tests walk the welcome, country, region or postal-code, provider and
 * account pages, then assert on what Settings saved and which screen was started. Network loss is
 * set on the shadow ConnectivityManager, and returnFromNoNetwork rebuilds the wizard from
 * NoNetworkActivity's return intent.
 */
package com.velnenor.acr.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velnenor.acr.Background;
import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.settings.Settings;
import com.velnenor.acr.tvguide.TvGuideActivity;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The setup wizard against the local server's setup data (setup-countries.json): GB and JP have
 * the "country" setup type (JP with one provider), SE "region", DE "postalcode".
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /**
     * The application context, shared by the preference writes, the Settings reads and the
     * connectivity shadow.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private LocalServer mServer;
    /**
     * The wizard under test. returnFromNoNetwork replaces it with a new instance, and the helper
     * lambdas read this field on every poll, so they follow the replacement.
     */
    private Activity mSetup;

    @Before
    public void setUp() throws Exception {
        mServer = LocalServer.start();
        // The app's preferences stay cached from test to test.
        com.velnenor.trackidcommon.util.Settings.getInstance(mContext).edit().clear().commit();
        // Written after the clear and before the activity is built, so the wizard is created with
        // the local server's discovery URL already stored.
        com.velnenor.trackidcommon.util.Settings.setSharedPrefsString(mContext,
                com.velnenor.trackidcommon.util.Settings.SETTING_SERVER_URL,
                mServer.getDiscoveryUrl());
        // This extra names where the wizard goes when it is done; the first test asserts that
        // TvGuideActivity is the screen that gets started.
        Intent intent = new Intent(mContext, SetupActivity.class).putExtra(
                "return-activity-intent", new Intent(mContext, TvGuideActivity.class));
        mSetup = Robolectric.buildActivity(SetupActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Waits for the view to be shown and enabled, and clicks it. */
    private void click(int id) throws Exception {
        // All three conditions are checked again on each poll, because a page can appear only
        // after a server answer. Waiting for the button to be enabled keeps the click from landing
        // before the page accepts it.
        Background.until(() -> mSetup.findViewById(id) != null && mSetup.findViewById(id).isShown()
                && mSetup.findViewById(id).isEnabled());
        // performClick returns true only if a click listener was set, so this fails for a button
        // that has none.
        assertTrue(mSetup.findViewById(id).performClick());
    }

    private static String label(View item) {
        return ((TextView) item.findViewById(android.R.id.text1)).getText().toString();
    }

    /** Idles until the server has had no new call for 300 ms, so that each answer has come. */
    private void settle() throws Exception {
        // Repeats a 300 ms quiet wait until the log size is the same before and after it. For
        // example, 4 calls, then 5 after the wait, loops again; 5 and still 5 returns.
        int calls;
        do {
            calls = mServer.getLog().size();
            Background.until(() -> false, 300);
        } while (mServer.getLog().size() != calls);
    }

    /** Waits for the spinner's list and selects the item with that label. */
    private void choose(int spinnerId, String label) throws Exception {
        Background.until(() -> mSetup.findViewById(spinnerId) != null
                && ((Spinner) mSetup.findViewById(spinnerId)).getCount() > 0);
        Spinner spinner = (Spinner) mSetup.findViewById(spinnerId);
        // Every item is compared, so with duplicate labels the last match is the one selected.
        // Each item is rendered through getView to read the same text1 label the user sees.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(label(spinner.getAdapter().getView(i, null, spinner)))) {
                spinner.setSelection(i);
            }
        }
        // The selection may only show after layout, so the selected view is polled until it
        // carries the label. A label that is not in the list never meets this condition.
        Background.until(() -> spinner.getSelectedView() != null
                && label.equals(label(spinner.getSelectedView())));
    }

    @Test
    public void regionCountryWithSeveralProvidersIsSavedAndTheReturnScreenStarted()
            throws Exception {
        click(R.id.setup_welcome_next_button);
        choose(R.id.setup_country_spinner, "Sweden");
        click(R.id.setup_country_next_button);
        choose(R.id.setup_region_spinner, "Southern Sweden");
        click(R.id.setup_region_next_button);
        choose(R.id.setup_provider_spinner, "Skåne Kabel");
        click(R.id.setup_provider_next_button);
        click(R.id.setup_skip_login_button);

        // Skipping the account page finishes the wizard and starts the return intent that was
        // given at launch.
        assertTrue(mSetup.isFinishing());
        assertEquals(TvGuideActivity.class.getName(),
                shadowOf(mSetup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Settings.isSetup(mContext));
        assertEquals("SE", Settings.getUserCountryCode(mContext));
        assertEquals(Settings.ProviderSetupType.region, Settings.getUserProviderSetupType(mContext));
        assertEquals("se-south", Settings.getUserSelectedRegionId(mContext));
        assertEquals("prov-5", Settings.getUserProviderId(mContext));
        // Both hrefs come from server answers, so they start with the server's base URL. The
        // channel href keeps its URI template part {?filter} unexpanded.
        assertEquals(mServer.getBaseUrl() + "/meta/grid/SE/channels/ch2,ch4.json",
                Settings.getNowHref(mContext));
        assertEquals(mServer.getBaseUrl() + "/meta/providers/prov-5/channels{?filter}",
                Settings.getUserChannelsHref(mContext));
    }

    @Test
    public void regionWithOneProviderSkipsTheProviderPageAndSavesItsChannelList()
            throws Exception {
        click(R.id.setup_welcome_next_button);
        choose(R.id.setup_country_spinner, "Sweden");
        click(R.id.setup_country_next_button);
        // The first region's providers arrive first, so they cannot stand in for its own.
        settle();
        choose(R.id.setup_region_spinner, "Western Sweden");
        click(R.id.setup_region_next_button);
        click(R.id.setup_skip_login_button);

        // The region chosen here leads to a single provider, which is saved without the provider
        // page being used.
        assertEquals("se-west", Settings.getUserSelectedRegionId(mContext));
        assertEquals("prov-4", Settings.getUserProviderId(mContext));
        assertEquals(mServer.getBaseUrl() + "/meta/providers/prov-4/channels{?filter}",
                Settings.getUserChannelsHref(mContext));
    }

    @Test
    public void countryWithOneProviderSkipsToTheAccountPageAndSavesTheCountryFeatures()
            throws Exception {
        click(R.id.setup_welcome_next_button);
        // The first country's providers arrive first, so they cannot stand in for Japan's.
        settle();
        choose(R.id.setup_country_spinner, "Japan");
        click(R.id.setup_country_next_button);
        click(R.id.setup_skip_login_button);

        assertEquals("prov-8", Settings.getUserProviderId(mContext));
        assertEquals(mServer.getBaseUrl() + "/meta/providers/prov-8/channels{?filter}",
                Settings.getUserChannelsHref(mContext));
        // This URL may be stored after the wizard finishes, so it is polled before being compared.
        Background.until(() -> Settings.getKadokawaCountryUrl(mContext) != null);
        assertEquals(mServer.getBaseUrl() + "/promotional/kadokawa/JP",
                Settings.getKadokawaCountryUrl(mContext));
        assertTrue(Settings.isKadokawaEnabled(mContext));
        assertTrue(Settings.isTeleportEnabled(mContext));
        // Only the country page asked for the providers: the provider page was never shown.
        assertEquals(1, mServer.getLog().stream()
                .filter(call -> call.contains("/countries/JP/providers")).count());
    }

    @Test
    public void postalCodeThatIsNotValidKeepsTheUserOnThatPage() throws Exception {
        click(R.id.setup_welcome_next_button);
        choose(R.id.setup_country_spinner, "Germany");
        click(R.id.setup_country_next_button);
        // The postal-code page replaces the region page for this country's setup type.
        Background.until(() -> mSetup.findViewById(R.id.setup_edit_zipcode) != null);
        ((EditText) mSetup.findViewById(R.id.setup_edit_zipcode)).setText("1011");
        View next = mSetup.findViewById(R.id.setup_zipcode_next_button);
        // A four-digit code leaves Next disabled. The click and idle that follow show that the
        // page stays where it is anyway.
        assertFalse(next.isEnabled());
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mSetup.findViewById(R.id.setup_edit_zipcode).isShown());

        ((EditText) mSetup.findViewById(R.id.setup_edit_zipcode)).setText("10115");
        click(R.id.setup_zipcode_next_button);
        choose(R.id.setup_provider_spinner, "Stadtkabel");
        click(R.id.setup_provider_next_button);
        click(R.id.setup_skip_login_button);
        assertEquals("10115", Settings.getUserZipCode(mContext));
        assertEquals("prov-6", Settings.getUserProviderId(mContext));
    }

    /**
     * Sets the shadow's active network to a Wi-Fi NetworkInfo whose connected flag and state
     * agree. The DetailedState is looked up by the same name, CONNECTED or DISCONNECTED, which
     * exists in both enums.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm =
                (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(state.name()), ConnectivityManager.TYPE_WIFI, 0,
                true, state));
    }

    /** Checks that the screen went to NoNetworkActivity, and starts the screen it returns to. */
    private void returnFromNoNetwork() {
        // Idling delivers the finish and the start that the wizard posted when it saw no network.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mSetup.isFinishing());
        Intent noNetwork = shadowOf(mSetup).getNextStartedActivity();
        assertEquals(NoNetworkActivity.class.getName(), noNetwork.getComponent().getClassName());
        // Online is restored before the rebuild, so the new instance starts with a connected
        // network.
        setOnline(true);
        // The wizard is rebuilt from the intent carried in NoNetworkActivity's extra. It replaces
        // mSetup, so every later helper acts on the new instance.
        mSetup = Robolectric.buildActivity(SetupActivity.class,
                (Intent) noNetwork.getParcelableExtra("return-activity-intent")).setup().get();
    }

    @Test
    public void backAfterReturningFromNoNetworkKeepsTheChosenCountryAndRegion() throws Exception {
        click(R.id.setup_welcome_next_button);
        choose(R.id.setup_country_spinner, "Sweden");
        click(R.id.setup_country_next_button);
        choose(R.id.setup_region_spinner, "Southern Sweden");
        // Going offline before the region page's Next makes that step take the no-network path.
        setOnline(false);
        click(R.id.setup_region_next_button);
        returnFromNoNetwork();
        // The region page is rebuilt as a new fragment, with no saved region in the settings.
        click(R.id.setup_provider_prev_button);
        // Waits for the rebuilt region page's requests to finish before its selection is read.
        settle();
        Spinner regions = (Spinner) mSetup.findViewById(R.id.setup_region_spinner);
        assertEquals("Southern Sweden", label(regions.getSelectedView()));
        // Next goes on with Southern Sweden, to its providers (Skåne Kabel is only there).
        click(R.id.setup_region_next_button);
        choose(R.id.setup_provider_spinner, "Skåne Kabel");
        assertEquals("Skåne Kabel", label(((Spinner) mSetup.findViewById(
                R.id.setup_provider_spinner)).getSelectedView()));

        // Back on the country page, rebuilt with no saved selection to restore.
        click(R.id.setup_provider_prev_button);
        click(R.id.setup_region_prev_button);
        // As above, the country page's answers must all have arrived before the selected country
        // is checked.
        settle();
        Spinner countries = (Spinner) mSetup.findViewById(R.id.setup_country_spinner);
        assertEquals("Sweden", label(countries.getSelectedView()));
    }

    @Test
    public void losingTheNetworkSavesTheStateAndReturnsToTheSamePage() throws Exception {
        click(R.id.setup_welcome_next_button);
        choose(R.id.setup_country_spinner, "Sweden");
        // Offline as the region page opens.
        setOnline(false);
        click(R.id.setup_country_next_button);
        returnFromNoNetwork();
        choose(R.id.setup_region_spinner, "Southern Sweden");
        click(R.id.setup_region_next_button);
        // Offline on the provider page.
        Background.until(() -> mSetup.findViewById(R.id.setup_provider_spinner) != null);
        // The page is already shown when the network drops, so a connectivity broadcast with
        // EXTRA_NO_CONNECTIVITY is sent to make it react.
        setOnline(false);
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        returnFromNoNetwork();
        choose(R.id.setup_provider_spinner, "Nordic Fibre");
        click(R.id.setup_provider_next_button);
        click(R.id.setup_skip_login_button);

        // Country and region chosen before both rebuilds are still saved, together with the
        // provider picked after the second one.
        assertEquals("SE", Settings.getUserCountryCode(mContext));
        assertEquals("se-south", Settings.getUserSelectedRegionId(mContext));
        assertEquals("prov-4", Settings.getUserProviderId(mContext));
    }
}
