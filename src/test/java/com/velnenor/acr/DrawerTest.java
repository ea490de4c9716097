/*
 * Checks the history screen's navigation drawer: the ids its adapter holds, in order, which screen
 * a click starts, and that one more item is appended when the setting for it is on.
 */
package com.velnenor.acr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.velnenor.acr.history.HistoryActivity;
import com.velnenor.acr.models.DrawerItem;
import com.velnenor.acr.settings.Settings;
import com.velnenor.acr.tvguide.TvGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Joins the id of every adapter item with single spaces, in adapter order; trim drops the
     * trailing space, so an empty adapter gives an empty string.
     */
    private static String ids(ListView list) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.append(((DrawerItem) list.getAdapter().getItem(i)).id).append(' ');
        }
        return ids.toString().trim();
    }

    @Test
    public void listsTheScreensAndOpensTheChosenOne() {
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView drawer = (ListView) history.findViewById(R.id.left_drawer);
        assertEquals("DRAWER_ACCOUNT DRAWER_TRACKING DRAWER_TVGUIDE DRAWER_HISTORY", ids(drawer));

        // Position 2 is the third id listed, DRAWER_TVGUIDE, so the guide screen is expected next.
        drawer.performItemClick(null, 2, 2);
        assertEquals(TvGuideActivity.class.getName(),
                shadowOf(history).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsThePromotionalItemWhenTheCountryEnablesIt() {
        // Set before the activity is built, so the drawer is filled with the setting already on.
        Settings.setKadokawaEnabled(RuntimeEnvironment.getApplication(), true);
        Activity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals("DRAWER_ACCOUNT DRAWER_TRACKING DRAWER_TVGUIDE DRAWER_HISTORY DRAWER_KADOKAWA",
                ids((ListView) history.findViewById(R.id.left_drawer)));
    }
}
