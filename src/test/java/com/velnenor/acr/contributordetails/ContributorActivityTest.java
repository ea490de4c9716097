/*
 * Loads contributor screens from the details server and checks the title, the biography, both
 * filmography pages, what a work click opens and whether the options menu offers sharing. Loading
 * is asynchronous, so each check first polls with Background.until. Sharing is probed on a freshly
 * built options menu each time, because the share item is present or absent depending on the
 * contributor loaded.
 */
package com.velnenor.acr.contributordetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.velnenor.acr.Background;
import com.velnenor.acr.R;
import com.velnenor.acr.models.Work;
import com.velnenor.acr.programdetails.DetailsServer;
import com.velnenor.acr.programdetails.ProgramDetailsActivity;
import com.velnenor.trackidcommon.models.ServerApis;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ContributorActivityTest {

    /**
     * Started for each test by DetailsServer.start and stopped after it.
     */
    private LocalServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = DetailsServer.start();
    }

    @After
    public void tearDown() throws Exception {
        DetailsServer.stop(mServer);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Builds a new menu and lets the activity fill it as for the options panel; the share item is
     * found only if the activity adds it for the contributor now loaded.
     */
    private static boolean sharing(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu.findItem(R.id.details_menu_share_item) != null;
    }

    @Test
    public void newContributorWithoutShareLinkDropsTheShareItem() throws Exception {
        // EXTRA_TITLE gives a title before loading; the first test expects the loaded full name to
        // replace it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContributorActivity.class);
        intent.putExtra("URL_KEY", mServer.getBaseUrl() + "/meta/contributor?id=c-3");
        intent.putExtra("EXTRA_TITLE", "Elsa Varg");
        ActivityController<ContributorActivity> controller =
                Robolectric.buildActivity(ContributorActivity.class, intent).setup();
        ContributorActivity activity = controller.get();
        // Sharing appears only after c-3 has loaded, so the check polls until the item is there.
        Background.until(() -> sharing(activity));
        assertTrue(sharing(activity));

        // Alan Marsh (c-1) has no share link.
        Intent next = new Intent(activity, ContributorActivity.class);
        next.putExtra("URL_KEY", mServer.getBaseUrl() + "/meta/contributor?id=c-1");
        next.putExtra("EXTRA_TITLE", "Alan");
        // Delivers a new intent to the same running activity, so it must reload for c-1 rather
        // than be rebuilt; the title "Alan" is then replaced by the full name.
        controller.newIntent(next);
        Background.until(() -> "Alan Marsh".equals(activity.getTitle().toString()));
        assertEquals("Alan Marsh", activity.getTitle().toString());
        // Checked on a new menu, so the item is missing from what the activity now builds.
        assertFalse(sharing(activity));
    }

    @Test
    public void biographyFilmographyPagesAndShare() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContributorActivity.class);
        intent.putExtra("URL_KEY", mServer.getBaseUrl() + "/meta/contributor?id=c-3");
        intent.putExtra("EXTRA_TITLE", "Elsa Varg");
        ContributorActivity activity =
                Robolectric.buildActivity(ContributorActivity.class, intent).setup().get();
        ListView films = null;
        View biography = null;
        // Picks each fragment's view by fragment type: the filmography fragment's list and the
        // biography fragment's root view.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof ContributorFilmographyFragment) {
                films = (ListView) fragment.getView().findViewById(R.id.loader_fragment_main_view);
            } else if (fragment instanceof ContributorBiographyFragment) {
                biography = fragment.getView();
            }
        }
        ListAdapter works = films.getAdapter();
        // Copied to a local that is never reassigned, because biography is reassigned in the loop
        // and so cannot be used in the lambda below.
        View bio = biography;
        // Six works a page: both pages are loaded.
        Background.until(() -> works.getCount() == 1 + 8
                && text(bio, R.id.contributor_name).length() > 0);

        assertEquals("Elsa Varg", activity.getTitle().toString());
        assertEquals("Actor", text(bio, R.id.contributor_type));
        assertEquals("Born: 1940-02-14, Bergen", text(bio, R.id.contributor_birth_date));
        assertEquals("Died: 2016-11-03, Oslo", text(bio, R.id.contributor_decease_date));
        // Born 1940-02-14 and died 2016-11-03: 2016 − 1940 = 76, and 3 November falls after 14
        // February, so no year is taken off.
        assertEquals("Aged: 76", text(bio, R.id.contributor_aged));
        List<String> names = new ArrayList<String>();
        // Position 0 is not a work, so names start at 1: six works from the first page and two
        // from the second.
        for (int i = 1; i < works.getCount(); i++) {
            names.add(((Work) works.getItem(i)).name);
        }
        assertEquals("[The Long Voyage, Harbour Lights, Salt and Stone, The Quiet Shore, "
                + "Paper Kites, Ice Road, Lantern Street, First Tide]", names.toString());

        // Position 2 is the second work; its click is expected to open programme details with the
        // work's URL and the works content type.
        works.getView(2, null, films).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgramDetailsActivity.class.getName(),
                details.getComponent().getClassName());
        assertEquals(mServer.getBaseUrl() + "/meta/work?id=work-2001",
                details.getStringExtra("URL_KEY"));
        assertEquals(ServerApis.SERVER_API_TYPE_WORKS,
                details.getStringExtra("URL_CONTENT_TYPE_KEY"));

        // Once loaded, the options menu for c-3 carries the share item.
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertNotNull(menu.findItem(R.id.details_menu_share_item));
    }
}
