/*
 * Checks three things on the settings screen: clicking the fragment's switch rows flips the stored
 * notification flags, the settings and legal menu items are hidden there, and the drawer adapter
 * is notified on a country change but not on a provider change. Cached preferences are cleared
 * first, so each run starts from the default values, where both flags are on.
 */
package com.velnenor.acr.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.velnenor.acr.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void switchesAreStoredMenuItemsHiddenAndACountryChangeRefreshesTheDrawer() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's preferences stay cached from test to test.
        com.velnenor.trackidcommon.util.Settings.getInstance(context).edit().clear().commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Idling the main looper lets the settings fragment attach and fill its list before the
        // list is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        ListView switches = (ListView) settings.getFragmentManager()
                .findFragmentById(R.id.settings_container).getView().findViewById(android.R.id.list);
        assertTrue(Settings.getShowMatchNotifications(context));
        // The first row toggles match notifications and the second toggles the other flag, so
        // these checks depend on the order of the rows.
        switches.performItemClick(switches.getChildAt(0), 0, switches.getItemIdAtPosition(0));
        assertFalse(Settings.getShowMatchNotifications(context));
        assertTrue(Settings.getShowTeleportNotifications(context));
        switches.performItemClick(switches.getChildAt(1), 1, switches.getItemIdAtPosition(1));
        assertFalse(Settings.getShowTeleportNotifications(context));

        // The PopupMenu only supplies an empty Menu. The activity's own panel callbacks then fill
        // and prepare it, as the framework would for the options menu.
        Menu menu = new PopupMenu(settings, switches).getMenu();
        settings.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        settings.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertFalse(menu.findItem(R.id.menu_settings).isVisible());
        assertFalse(menu.findItem(R.id.menu_legal).isVisible());

        // AtomicInteger gives the anonymous observer a counter it can change, since a captured
        // local must be effectively final.
        AtomicInteger refreshes = new AtomicInteger();
        ((ListView) settings.findViewById(R.id.left_drawer)).getAdapter()
                .registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        refreshes.incrementAndGet();
                    }
                });
        // Idling after each setter delivers any posted notification before counting. A provider
        // change must leave the count at 0, and a country change must bring it to exactly 1.
        Settings.setUserProviderId(context, "prov-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, refreshes.get());
        Settings.setUserCountryCode(context, "JP");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshes.get());
    }
}
