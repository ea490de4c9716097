/*
 * Builds the navigation drawer for a hosting activity. The constructor finds the left_drawer list
 * and fills it with DrawerItem entries: account first, then an optional watching entry, tracking,
 * TV guide, history and an optional Kadokawa entry. It hands that same list to a DrawerAdapter and
 * wires a click listener plus an ActionBarDrawerToggle. Clicks close the drawer and start the
 * matching activity unless it is the current screen, while the toggle swaps the action bar title
 * and tab navigation and drops an expired watching entry on open. The activity must be a
 * MacaronActivity because it is cast for the adapter, and callers should use createInstance, which
 * yields null when left_drawer is missing.
 */
package com.velnenor.acr;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.facebook.Session;
import com.velnenor.acr.history.HistoryActivity;
import com.velnenor.acr.kadokawa.KadokawaActivity;
import com.velnenor.acr.login.LoginActivity;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.DrawerItem;
import com.velnenor.acr.models.DrawerWatchingItem;
import com.velnenor.acr.profile.ProfileActivity;
import com.velnenor.acr.settings.Settings;
import com.velnenor.acr.tracker.TrackerActivity;
import com.velnenor.acr.tvguide.TvGuideActivity;
import com.velnenor.trackidcommon.googleanalytics.GoogleAnalyticsHelper;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;

public class Drawer {
    private static final String LOG_TAG = "TrackTV - " + Drawer.class.getSimpleName();

    /**
     * The same list object is held by DrawerAdapter, which inserts and removes the watching entry
     * at index 1, so positions read here always match the rows shown.
     */
    private ArrayList<DrawerItem> mDrawerItemList = null;
    private ListView mDrawerView = null;
    private DrawerLayout mDrawerLayout = null;
    private ActionBarDrawerToggle mDrawerToggle = null;
    /**
     * Set to true only at the end of the constructor, after left_drawer was found; createInstance
     * relies on it.
     */
    private boolean isStartedOk = false;
    private CharSequence mTitle;
    private CharSequence mDrawerTitle;
    private Activity mActivity = null;
    /**
     * Id of the hosting screen; a click on that screen's own entry launches nothing.
     */
    private DrawerItem.DrawerId mCurrentActivity;
    private DrawerAdapter mDrawerAdapter = null;

    public Drawer(Activity activity, DrawerItem.DrawerId currentId, DrawerWatchingItem watching) {
        mActivity = activity;
        mDrawerView = (ListView) activity.findViewById(R.id.left_drawer);

        // Without a left_drawer view every field but mActivity stays null and isStartedOk stays
        // false.
        if (mDrawerView != null) {

            mCurrentActivity = currentId;

            // 1: - Define array of Drawer items
            mDrawerItemList = new ArrayList<DrawerItem>() {
                // ArrayList is Serializable, so the anonymous subclass used for the initializer
                // block declares its own serialVersionUID.
                private static final long serialVersionUID = 1L;
                {
                    // Account must be first: DrawerAdapter draws position 0 as the account row and
                    // looks for the watching entry at position 1.
                    add(new DrawerItem(activity, DrawerItem.DrawerId.DRAWER_ACCOUNT));

                    // With a watching item and Kadokawa enabled the list holds six entries; with
                    // neither it holds four, and tracking sits at index 1 instead of 2.
                    if (watching != null) {
                        add(new DrawerItem(activity, DrawerItem.DrawerId.DRAWER_WATCHING, watching));
                    }
                    add(new DrawerItem(activity, DrawerItem.DrawerId.DRAWER_TRACKING, "drawer_tracking", "drawer_tracking"));
                    add(new DrawerItem(activity, DrawerItem.DrawerId.DRAWER_TVGUIDE, "drawer_tvguide", "drawer_tvguide"));
                    add(new DrawerItem(activity, DrawerItem.DrawerId.DRAWER_HISTORY, "drawer_history", "drawer_history"));
                    // The setting is read once here, so a later change shows up only in a newly
                    // built Drawer.
                    if(Settings.isKadokawaEnabled(activity)) {
                        add(new DrawerItem(activity, DrawerItem.DrawerId.DRAWER_KADOKAWA, "drawer_kadokawa", "drawer_kadokawa"));
                    }
                }
            };

            // 2: - Display the list using the adapter
            mDrawerAdapter = new DrawerAdapter((MacaronActivity) activity, mDrawerItemList);
            mDrawerView.setAdapter(mDrawerAdapter);

            // 3: - Monitor item clicks
            mDrawerView.setOnItemClickListener(new ListView.OnItemClickListener() {
                // position indexes mDrawerItemList directly; mDrawerLayout is assigned further
                // down the constructor, which works because this runs only on a click after
                // construction.
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // handle onclick
                    DrawerItem.DrawerId selectedItemId = mDrawerItemList.get(position).id;

                    // Close the drawer
                    mDrawerLayout.closeDrawers();

                    // Then launch the activity
                    Intent drawerActvityIntent = new Intent();
                    // Each launching case compares the entry with mCurrentActivity, so tapping the
                    // current screen's entry only closes the drawer.
                    switch (selectedItemId) {
                    case DRAWER_ACCOUNT:
                        if (mCurrentActivity != DrawerItem.DrawerId.DRAWER_ACCOUNT) {

                            // An open Facebook session leads to the profile, otherwise to login;
                            // the choice is made at click time, not when the drawer is built.
                            Session session = Session.getActiveSession();
                            if (session != null && session.getState().isOpened()) {
                                drawerActvityIntent.setClass(activity, ProfileActivity.class);
                            }
                            else {
                                drawerActvityIntent.setClass(activity, LoginActivity.class);
                            }

                            activity.startActivity(drawerActvityIntent);
                        }
                        break;

                    // The watching row's inner views get their own click listeners in
                    // DrawerAdapter, so a row click only closes the drawer.
                    case DRAWER_WATCHING:
                        // Nothing to launch for the watching item
                        break;

                    case DRAWER_TRACKING:
                        if (mCurrentActivity != DrawerItem.DrawerId.DRAWER_TRACKING) {
                            drawerActvityIntent.setClass(activity, TrackerActivity.class);

                            // clear the activities on top of the tracker
                            drawerActvityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(drawerActvityIntent);
                        }
                        break;
                    case DRAWER_TVGUIDE:
                        if (mCurrentActivity != DrawerItem.DrawerId.DRAWER_TVGUIDE) {
                            drawerActvityIntent.setClass(activity, TvGuideActivity.class);
                            activity.startActivity(drawerActvityIntent);
                        }
                        break;
                    case DRAWER_HISTORY:
                        if (mCurrentActivity != DrawerItem.DrawerId.DRAWER_HISTORY) {
                            drawerActvityIntent.setClass(activity, HistoryActivity.class);
                            activity.startActivity(drawerActvityIntent);
                        }
                        break;
                    case DRAWER_KADOKAWA:
                        if (mCurrentActivity != DrawerItem.DrawerId.DRAWER_KADOKAWA) {
                            // The analytics event is sent only when the launch happens, not when
                            // Kadokawa is already the current screen.
                            GoogleAnalyticsHelper.getInstance().trackEvent("kadokawa", "kadokawa_drawer_click");
                            drawerActvityIntent.setClass(activity, KadokawaActivity.class);

                            //Add extra kadokawa-drawer-key to determine who launched the Kadokawa Activity
                            drawerActvityIntent.putExtra("kadokawa-drawer-key", true);
                            activity.startActivity(drawerActvityIntent);
                        }
                        break;
                    // These ids are only logged; the drawer has already closed and nothing is
                    // started.
                    case DRAWER_UNINITIALIZED:
                        Log.e(LOG_TAG, "Selected item is uninitialized - Something is not correct with the Drawer");
                        break;

                    default:
                        Log.e(LOG_TAG, "Selected item is unknown - Something is not correct with the Drawer");
                        break;
                    }
                }
            });

            // 4: - Handle the opening and closing of the drawer (hamburger icon)
            mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

            // The subclass keeps two flags per drawer: whether it is fully open, and whether the
            // action bar used tabs before sliding hid them.
            mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

                private boolean mDrawerIsOpen = false;
                private boolean mTabsAreUsed = false;

                /**
                 * Called when a drawer has settled in a completely closed state.
                 */
                @Override
                public void onDrawerClosed(View view) {
                    // Restores mTitle, which setTitle sets and which onDrawerSlide refreshes from
                    // the activity while the drawer is not open.
                    activity.getActionBar().setTitle(mTitle);
                    activity.invalidateOptionsMenu();

                    // If tabs were used, restore the tabs navigation
                    if (mTabsAreUsed) {
                        activity.getActionBar().setNavigationMode(
                                ActionBar.NAVIGATION_MODE_TABS);
                    }

                    mDrawerIsOpen = false;
                }

                /** Called when a drawer has settled in a completely open state. */
                @Override
                public void onDrawerOpened(View drawerView) {
                    // Remove the watching item first if it has expired
                    shouldRemoveWatching();

                    // mDrawerTitle is assigned only in onDrawerSlide, where it copies mTitle, so
                    // the open drawer keeps the screen's title; before any slide it is null.
                    activity.getActionBar().setTitle(mDrawerTitle);
                    activity.invalidateOptionsMenu();
                    mDrawerIsOpen = true;
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    // super moves the toggle's indicator with the slide offset, so it must run on
                    // every call.
                    super.onDrawerSlide(drawerView, slideOffset);

                    // While not fully open, every slide frame re-reads the activity title; after
                    // onDrawerOpened both titles are frozen until the drawer closes.
                    if (!mDrawerIsOpen) {
                        mTitle = activity.getTitle();
                        mDrawerTitle = mTitle;
                    }

                    // Worked case: opening from closed at offset 0.05 with tabs shown, the code
                    // switches to standard mode, sets mTabsAreUsed, then switches back to tabs
                    // because 0.05 < 0.1; from 0.1 on, the tabs stay off. mTabsAreUsed is never
                    // reset, so every later close restores tabs.
                    if (!mDrawerIsOpen) {

                        // Disable the tabs navigation if they are displayed
                        if (activity.getActionBar().getNavigationMode() ==
                                ActionBar.NAVIGATION_MODE_TABS) {
                            activity.getActionBar().setNavigationMode(
                                    ActionBar.NAVIGATION_MODE_STANDARD);
                            mTabsAreUsed = true;
                        }

                        // Restore tabs navigation only if they were used and the
                        // drawer is almost closed
                        if (mTabsAreUsed && slideOffset < 0.1) {
                            activity.getActionBar().setNavigationMode(
                                    ActionBar.NAVIGATION_MODE_TABS);
                        }
                    }
                }

            };
            // Routes the layout's slide, open and close events to the toggle subclass above.
            mDrawerLayout.setDrawerListener(mDrawerToggle);

            // Set ActionBar Properties
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getActionBar().setHomeButtonEnabled(true);

            // Reached only when left_drawer exists.
            isStartedOk = true;
        }
    }

    /**
     * Returns null instead of a half-built Drawer when the layout has no left_drawer view, so
     * callers must check before use.
     */
    public static Drawer createInstance(Activity anActivity, DrawerItem.DrawerId currentId, DrawerWatchingItem watching) {
        Drawer drawer = new Drawer(anActivity, currentId, watching);
        if (!drawer.isStartedOk) {
            // Something went wrong when creating the Drawer, thus return null
            drawer = null;
        }
        return drawer;
    }

    /**
     * Null only for a Drawer built directly with new when left_drawer was missing; the error is
     * logged but null is still returned.
     */
    public ActionBarDrawerToggle getActionBarDrawerToggle() {
        if (mDrawerToggle == null) {
            Log.e(LOG_TAG, "mDrawerToggle is Null and it should not be!");
        }
        return mDrawerToggle;
    }

    /**
     * Set the default title.
     * The drawer title is internally set while the drawer slides
     *
     * @param title
     */
    public void setTitle(CharSequence title) {
        // Stored so onDrawerClosed can restore it; the next slide from closed overwrites mTitle
        // with the activity's own title.
        mTitle = title;
        if (mActivity != null) {
            mActivity.getActionBar().setTitle(title);
        }
    }

    public void enableUpIndicator(boolean upEnabled) {
        // The flag is inverted: true hides the hamburger so the action bar shows the up arrow, and
        // false brings the hamburger back.
        mDrawerToggle.setDrawerIndicatorEnabled(!upEnabled);
    }

    /**
     * Returns the live list that the adapter edits, so callers see the watching entry appear and
     * disappear.
     */
    public ArrayList<DrawerItem> getDrawerItemList() {
        return mDrawerItemList;
    }

    // ===============
    // Watching
    // ===============
    public void setWatching(DrawerWatchingItem watching) {
        // A null watching is ignored rather than clearing the entry; removeWatching does that. The
        // adapter replaces an existing watching entry at index 1 or inserts a new one there.
        if (mDrawerAdapter != null && watching != null) {
            mDrawerAdapter.setWatchingItem(
                    new DrawerItem(mActivity, DrawerItem.DrawerId.DRAWER_WATCHING, watching));
        }
    }

    public void removeWatching() {
        if (mDrawerAdapter != null) {
            mDrawerAdapter.removeWatchingItem();
        }
    }

    /**
     * Runs from onDrawerOpened, so an expired entry is gone before the drawer is seen;
     * MacaronActivity's watching is cleared as well to keep both in step.
     */
    protected void shouldRemoveWatching() {
        if (mDrawerAdapter != null && mDrawerAdapter.hasWatchingExpired()) {
            mDrawerAdapter.removeWatchingItem();

            // Also let MacaronActivity know about it
            MacaronActivity.setWatching(null);
        }
    }

    /**
     * The adapter inflates fresh views in every getView, so notifying re-reads account state and
     * item data.
     */
    public void reload() {
        if (mDrawerAdapter != null) {
            mDrawerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses mDrawerItemList, mDrawerView and mDrawerLayout without null checks, so call it only on
     * a Drawer returned by createInstance.
     */
    public void onResume(DrawerItem.DrawerId currentId) {
        // Set/update the check state for each list Item
        for (int i=0; i<mDrawerItemList.size(); i++) {
            boolean enabled = false;
            // Exactly the rows whose id equals currentId are checked; with a watching entry at
            // index 1, DRAWER_TRACKING checks index 2.
            if (mDrawerItemList.get(i).id == currentId) {
                enabled = true;
            }
            mDrawerView.setItemChecked(i, enabled);
        }

        // If the Drawer is visible, make sure that it is closed
        if (mDrawerLayout.isDrawerVisible(mDrawerView)) {
            mDrawerLayout.closeDrawers();
        }
    }

}
