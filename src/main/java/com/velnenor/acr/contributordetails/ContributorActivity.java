/*
 * Shows a contributor's details as two swipeable pages, biography and filmography, with matching
 * action-bar tabs, but only when the device is online; otherwise it opens NoNetworkActivity with
 * its own launching intent and finishes. The pager and the tabs keep each other in step: a page
 * change selects the tab at the same index, and a tab selection moves the pager. The "URL_KEY"
 * extra is read in two places: the adapter passes the intent's extras to each fragment, and
 * setTitle(Bundle) downloads the contributor to set the title and, when a share link exists,
 * rebuild the menu with a share item. onNewIntent swaps in the new intent and rebuilds the adapter
 * so both pages load the new contributor.
 */
package com.velnenor.acr.contributordetails;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.FullContributor;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.util.VolleyDownloader;

public class ContributorActivity extends MacaronActivity implements
        ActionBar.TabListener {

    /**
     * Name passed to the base class's registerReceiver in onCreate.
     */
    private static final String CONTRIBUTOR_FILTER = "contributor_filter";
    private ViewPager mViewPager;
    /**
     * Bundle key under which onSaveInstanceState stores the current page and onCreate reads it
     * back.
     */
    private static final String KEY_VIEW_INDEX = "KeyViewIndex";
    private static final int START_VIEW_INDEX = 0;
    /**
     * Share link of the downloaded contributor; stays null until setTitle(Bundle) gets one, and is
     * reset on each new intent, and while null the menu has no share item.
     */
    private String mContributorShareUrl = null;
    private static final String LOG_TAG = "TrackTV - " + ContributorActivity.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout, tabs and download are set up only in the online branch; the offline branch
        // never touches mViewPager.
        if (Util.isOnline(this)) {
            setContentView(R.layout.contributor);

            final ActionBar actionBar = getActionBar();
            enableUpIndicator();
            registerReceiver(CONTRIBUTOR_FILTER);

            // Specify that we will be displaying tabs in the action bar.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            actionBar.setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.stacked_actionbar_background));

            // Set up the ViewPager, attaching the adapter.
            mViewPager = (ViewPager)findViewById(R.id.details_pager);
            // One adapter instance supplies both the pages and the tab titles, so the tab count
            // equals the page count (two titles, so two tabs).
            final ContributorDetailPagerAdapter contributorDetailPagerAdapter = new ContributorDetailPagerAdapter(
                    getFragmentManager());
            mViewPager.setAdapter(contributorDetailPagerAdapter);

            mViewPager
                    .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                        @Override
                        public void onPageSelected(final int position) {
                            // Syncs the tab only while the action bar is in tab mode, so a swipe
                            // does not alter another navigation mode.
                            if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
                                actionBar.setSelectedNavigationItem(position);
                            }
                        }
                    });

            // For each of the fragmentPagerAdapter, add a tab to the action
            // bar.
            for (int i = 0; i < contributorDetailPagerAdapter.getCount(); i++) {
                // Tabs are added in page order, so a tab's position equals its page index, which
                // onTabSelected relies on.
                final ActionBar.Tab currentTab = actionBar.newTab();
                currentTab.setTabListener(this);

                final View view = getLayoutInflater().inflate(
                        R.layout.tab_layout, null);
                final TextView textView = (TextView)view
                        .findViewById(R.id.tab_text);
                textView.setText(contributorDetailPagerAdapter.getPageTitle(i));
                currentTab.setCustomView(view);

                actionBar.addTab(currentTab);
            }

            // Since we only have 2 fragments, keeping the other one in storage
            // could be wanted for faster transitions
            mViewPager.setOffscreenPageLimit(2);

            // On first launch there is no saved bundle or key, so the pager starts on page 0
            // (biography).
            if (savedInstanceState != null
                    && savedInstanceState.containsKey(KEY_VIEW_INDEX)) {
                mViewPager.setCurrentItem(savedInstanceState
                        .getInt(KEY_VIEW_INDEX));
            } else {
                mViewPager.setCurrentItem(START_VIEW_INDEX);
            }
            // Starts the download that replaces the title with the contributor's name once it
            // arrives.
            setTitle(getIntent().getExtras());
        } else {
            final Intent noNetworkIntent = new Intent(this, NoNetworkActivity.class);
            // Hands over this activity's launching intent under "return-activity-intent"; finish
            // then closes this activity.
            noNetworkIntent.putExtra("return-activity-intent", getIntent());
            startActivity(noNetworkIntent);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        final RelativeLayout v = (RelativeLayout)findViewById(R.id.contributor_container);
        // Places the base class's progTeleportLayout view into the contributor container on every
        // start.
        v.addView(progTeleportLayout);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The adapter's getItem and setTitle(Bundle) both read getIntent(), so without this the
        // rebuilt pages would reload the previous contributor.
        setIntent(intent);
        // Drops the old share link and rebuilds the menu so the share item is hidden until the new
        // contributor's link arrives.
        mContributorShareUrl = null;
        invalidateOptionsMenu();
        // The title arrives with the intent; use it for the activity and
        // the action bar.
        setTitle(intent.getStringExtra("EXTRA_TITLE"));
        super.onChildTitleChanged(this, intent.getStringExtra("EXTRA_TITLE"));
        // The download result later replaces the EXTRA_TITLE title with the downloaded name.
        setTitle(intent.getExtras());
        // A new adapter makes the pager create fresh fragments that take the new intent's extras.
        mViewPager.setAdapter(new ContributorDetailPagerAdapter(
                getFragmentManager()));
        mViewPager.setCurrentItem(START_VIEW_INDEX);

        final ActionBar actionBar = getActionBar();
        // Selects tab 0 so the action bar matches the pager reset just above.
        actionBar.selectTab(actionBar.getTabAt(START_VIEW_INDEX));
    }

    /**
     * Downloads the FullContributor at "URL_KEY" through VolleyDownloader; a missing URL does
     * nothing, and a null result is only logged. On success it sets the title to the name and, if
     * a share URI exists, stores it and rebuilds the menu.
     */
    private void setTitle(final Bundle b) {

        final String url = b.getString("URL_KEY");

        if (url != null) {
            final VolleyDownloader<FullContributor> helper = new VolleyDownloader<FullContributor>(
                    new VolleyDownloader.ObjectReceiver() {

                        @Override
                        public void onDataReceived(final Object resp) {

                            final FullContributor contributor = (FullContributor)resp;

                            if (contributor != null) {
                                ContributorActivity.this.setTitle(contributor.name);
                                // Share appears once the contributor has a share link.
                                if (contributor.getShareUri() != null) {
                                    mContributorShareUrl = contributor.getShareUri().toString();
                                    // Causes onCreateOptionsMenu to run again, and this time it
                                    // sees the share URL and adds the share item.
                                    invalidateOptionsMenu();
                                }
                            } else {
                                Log.d(LOG_TAG, "No title found.");
                            }
                        }
                    });
            helper.getObjectOnUiThread(b.getString("URL_KEY"),
                    FullContributor.class, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // With no share URL yet, the menu is left to the base class only.
        if (mContributorShareUrl != null) {
            getMenuInflater().inflate(R.menu.activity_details, menu);
            final Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            final MenuItem item = menu
                    .findItem(R.id.details_menu_share_item);
            final ShareActionProvider shareActionProvider = (ShareActionProvider)item
                    .getActionProvider();
            shareActionProvider.setShareIntent(shareIntent);

            shareIntent.putExtra(Intent.EXTRA_TEXT, mContributorShareUrl);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
        // Tab position maps directly to the page index.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(final ActionBar.Tab tab, final FragmentTransaction ft) {
    }

    /**
     * A {@link android.support.v13.app.FragmentStatePagerAdapter} that returns a fragment
     * representing an object in the collection.
     */
    public class ContributorDetailPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * These indexes must match the order of mTitles: biography first, filmography second.
         */
        private static final int BIOGRAPHY_FRAGMENT_POSITION = 0;
        private static final int FILMOGRAPHY_FRAGMENT_POSITION = 1;

        /**
         * Its length sets getCount, so adding a page means adding a title here and a case in
         * getItem.
         */
        private final String[] mTitles = {
                getResources().getString(R.string.biography),
                getResources().getString(R.string.filmography)
        };

        public ContributorDetailPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {

            Fragment fragment = null;
            // Each page gets the activity's current extras, which carry "URL_KEY" for the
            // fragment's loader.
            final Bundle bundle = getIntent().getExtras();

            switch (position) {
            case BIOGRAPHY_FRAGMENT_POSITION:
                fragment = ContributorBiographyFragment.newInstance(
                        bundle, LoaderIds.CONTRIBUTOR_BIOGRAPHY);
                break;
            case FILMOGRAPHY_FRAGMENT_POSITION:
                fragment = ContributorFilmographyFragment.newInstance(
                        bundle, LoaderIds.CONTRIBUTOR_FILMOGRAPHY);
                break;
            // Not reached, because getCount limits positions to 0 and 1.
            default:
                break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return mTitles[position];
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate through KEY_VIEW_INDEX.
        outState.putInt(KEY_VIEW_INDEX, mViewPager.getCurrentItem());
    }
}
