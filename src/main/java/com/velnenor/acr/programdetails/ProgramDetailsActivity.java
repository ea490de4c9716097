package com.velnenor.acr.programdetails;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Util;

/**
 * This class is a container for a UI fragment which handles the details for a program.
 * The class is also responsible for setting the title of the actionbar based on what the
 * intent has been supplied.
 */
public class ProgramDetailsActivity extends MacaronActivity implements ActionBar.TabListener {

    private static final String LOG_TAG = "TrackTV - "
            + ProgramDetailsActivity.class.getSimpleName();

    private static final String PROGRAM_DETAILS_FILTER = "program_filter";
    private static final String FORCE_RELOAD_TAG = "force_reload";

    private static final int TWITTER_FRAGMENT_POSITION = 2;
    private static final int CAST_AND_CREW_POSITION = 1;
    private static final int PROGRAM_DETAIL_POSITION = 0;
    /**
     * With three pages, a limit of 2 keeps every page alive from any position; a limit of 1 at
     * position 0 keeps only pages 0 and 1.
     */
    private static final int OFF_SCREEN_PAGE_LIMIT_AFTER_DETAIL_PAGE_LOADED = 2;
    private static final int OFF_SCREEN_PAGE_LIMIT_BEFORE_DETAIL_PAGE_LOADED = 1;

    protected DetailsData mDetailsData;
    private ViewPager mViewPager;
    /**
     * Details fragment most recently instantiated at position 0; it receives the media
     * controller and interactive content calls.
     */
    private ProgramDetailsFragment currentDetailsFragment = null;
    /**
     * True after recreation from saved state; the first page selection consumes it to refresh the
     * pages.
     */
    private boolean mForceReload = false;
    /**
     * TELEPORT_ID from the intent, read only in onCreate and handed to each new details fragment.
     */
    private String mHistoricalTeleportId = null;

    @Override
    public void onStart() {
        super.onStart();
        // Add the teleport layout to this activity's container
        RelativeLayout container = (RelativeLayout) findViewById(R.id.details_container);
        // Adds the inherited teleport layout into the details container.
        container.addView(progTeleportLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Util.isOnline(this)) {
            // onSaveInstanceState always stores true here, so a recreated activity refreshes its
            // pages on the first selection.
            if (savedInstanceState != null) {
                mForceReload = savedInstanceState.getBoolean(FORCE_RELOAD_TAG, false);
            }
            setContentView(R.layout.details);

            // Initialize the ActionBar
            final ActionBar actionBar = getActionBar();
            enableUpIndicator();

            // Listen for program details broadcasts
            registerReceiver(PROGRAM_DETAILS_FILTER);

            // Specify that we will be displaying tabs in the action bar.
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            // Custom background for stacked ActionBar
            actionBar.setStackedBackgroundDrawable(getResources().getDrawable(
                    R.drawable.stacked_actionbar_background));

            // Create the adapter that will return a fragment for each of the three tabs.
            mViewPager = (ViewPager)findViewById(R.id.details_pager);
            DetailPagerAdapter detailPagerAdapter = new DetailPagerAdapter(getFragmentManager());
            mViewPager.setAdapter(detailPagerAdapter);

            // Keep the tabs in sync with the pager and load the other pages once a page is shown.
            mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // Tabs are kept in sync only while tab navigation mode is active.
                    if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
                        actionBar.setSelectedNavigationItem(position);
                    }

                    // We now want to keep the other tabs loaded in case the user wants to view
                    // other tabs.
                    if (mViewPager.getOffscreenPageLimit() < OFF_SCREEN_PAGE_LIMIT_AFTER_DETAIL_PAGE_LOADED) {
                        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT_AFTER_DETAIL_PAGE_LOADED);
                    }
                    // notifyDataSetChanged rebuilds only the Twitter page through getItemPosition;
                    // clearing the flag makes this run once per recreation.
                    if (mForceReload) {
                        PagerAdapter pagerAdapter = mViewPager.getAdapter();
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        }
                        mForceReload = false;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Hide the media controller when the user starts dragging a page
                    if (state == ViewPager.SCROLL_STATE_DRAGGING && currentDetailsFragment != null) {
                        currentDetailsFragment.hideMediaController();
                    }
                    super.onPageScrollStateChanged(state);
                }
            });

            // Load only 1 fragment when loading, until the details fragment is loaded.
            mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT_BEFORE_DETAIL_PAGE_LOADED);

            mViewPager.setCurrentItem(PROGRAM_DETAIL_POSITION);

            // For each of the pages, add a tab to the action bar.
            for (int i = 0; i < detailPagerAdapter.getCount(); i++) {
                ActionBar.Tab currentTab = actionBar.newTab();
                currentTab.setTabListener(this);
                View view = getLayoutInflater().inflate(R.layout.tab_layout, null);
                TextView text = (TextView)view.findViewById(R.id.tab_text);
                text.setText(detailPagerAdapter.getPageTitle(i));
                currentTab.setCustomView(view);
                actionBar.addTab(currentTab);
            }

            // Fetch the details in order to set the title
            setTitle(getIntent().getExtras());

            if (getIntent().hasExtra("TELEPORT_ID")) {
                mHistoricalTeleportId = getIntent().getStringExtra("TELEPORT_ID");
            }
        } else {
            Intent intent = new Intent(this, NoNetworkActivity.class);
            /* We want to come back to this activity so we put this intent as an extra */
            intent.putExtra("return-activity-intent", getIntent());
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getItem reads the new program's extras when the new adapter creates its
        // pages.
        setIntent(intent);
        // The passed title is shown at once; the background fetch below may replace it with the
        // fetched title.
        setTitle(intent.getStringExtra("EXTRA_TITLE"));
        super.onChildTitleChanged(this, intent.getStringExtra("EXTRA_TITLE"));
        setTitle(intent.getExtras());

        // Reset back to Detail and re initialize adapter
        mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT_BEFORE_DETAIL_PAGE_LOADED);
        // A new adapter drops the old pages, so every page is built again from the new intent.
        mViewPager.setAdapter(new DetailPagerAdapter(getFragmentManager()));
        mViewPager.setCurrentItem(PROGRAM_DETAIL_POSITION);
        getActionBar().selectTab(getActionBar().getTabAt(PROGRAM_DETAIL_POSITION));
    }

    private void setTitle(Bundle extras) {
        AsyncTask<Bundle, Void, DetailsData> asynTask =
                            new AsyncTask<Bundle, Void, DetailsData>() {

            @Override
            protected DetailsData doInBackground(Bundle... params) {
                // PROGRAM_DETAIL_POSITION is 0 here, the index of the only bundle passed to
                // execute.
                String url = params[PROGRAM_DETAIL_POSITION].getString("URL_KEY");
                String contentType = params[PROGRAM_DETAIL_POSITION].getString("URL_CONTENT_TYPE_KEY");
                // Without both a URL and a content type nothing is fetched; null is returned, the
                // title stays unchanged and a warning is logged.
                if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(contentType)) {
                    return DetailsData.fetch(url, contentType);
                }
                return null;
            }

            @Override
            protected void onPostExecute(DetailsData result) {

                super.onPostExecute(result);
                if (result != null) {
                    mDetailsData = result;
                    ProgramDetailsActivity.this.setTitle(mDetailsData.title);
                } else {
                    Log.w(LOG_TAG, "Received detailsdata was null!");
                }
            }
        };
        asynTask.execute(extras);
    }

    /**
     * Null until the background fetch has returned data.
     */
    public DetailsData getDetailsData() {
        return mDetailsData;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
        // Leaving the details tab pauses its video; the fragment is null if the pager has already
        // destroyed that page.
        if (tab.getPosition() == 0) {
            DetailPagerAdapter adapter = (DetailPagerAdapter) mViewPager.getAdapter();
            ProgramDetailsFragment fragment =
                    (ProgramDetailsFragment) adapter.getRegisteredFragment(PROGRAM_DETAIL_POSITION);
            if (fragment != null) {
                fragment.pauseVideoPlayback();
            }
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTeleport(String teleportId, String teleportTargetTitle, boolean hasInteractivity) {
        super.onTeleport(teleportId, teleportTargetTitle, hasInteractivity);

        // Only the most recently created details fragment shows or hides the interactive content.
        if (currentDetailsFragment != null) {
            if (hasInteractivity) {
                currentDetailsFragment.displayInteractiveContent(teleportId);
            } else {
                currentDetailsFragment.hideInteractiveContent();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Force the pages to be reloaded after the activity is recreated.
        outState.putBoolean(FORCE_RELOAD_TAG, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Uses {@link Fragment}s as pages.
     */
    public class DetailPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * The three titles fix the page count, and their order matches the position constants 0, 1
         * and 2.
         */
        private final String[] mTitles = new String[3];
        /**
         * Holds only live pages: filled in instantiateItem and cleared in destroyItem, so
         * getRegisteredFragment returns null for a destroyed position.
         */
        private final SparseArray<Fragment> mRegisteredFragments = new SparseArray<Fragment>();

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
            mTitles[0] = getResources().getString(R.string.info);
            mTitles[1] = getResources().getString(R.string.castncrew);
            mTitles[2] = getResources().getString(R.string.tweets);
        }

        @Override
        public Fragment getItem(int position) {
            // Extras are read from the current intent, so after onNewIntent new pages use the new
            // program; the intent must have extras.
            Bundle extrasBundle = getIntent().getExtras();
            String tvUrl = extrasBundle.getString("URL_KEY");
            String airingChannel = extrasBundle.getString("AIRING_CHANNEL_LINK");
            String urlContent = extrasBundle.getString("URL_CONTENT_TYPE_KEY");
            Fragment fragment = null;

            switch (position) {
                case PROGRAM_DETAIL_POSITION:
                    currentDetailsFragment = ProgramDetailsFragment.newInstance(
                            extrasBundle, LoaderIds.PROGRAM_DETAILS_DATA, mHistoricalTeleportId);
                    fragment = currentDetailsFragment;
                    break;
                case CAST_AND_CREW_POSITION:
                    fragment = CastAndCrewFragment.newInstance(extrasBundle, LoaderIds.PROGRAM_DETAILS_CAST_AND_CREW);
                    break;
                case TWITTER_FRAGMENT_POSITION:
                    fragment = TwitterFragment.newInstance(urlContent, tvUrl, airingChannel);
                    break;
            }

            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // The Twitter page is recreated whenever the data set changes,
            // the other pages are kept.
            return object instanceof TwitterFragment ? POSITION_NONE : POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            return mTitles.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            /* Keep track of the instantiated fragment for this position */
            mRegisteredFragments.put(position, fragment);
            if (position == PROGRAM_DETAIL_POSITION) {
                currentDetailsFragment = (ProgramDetailsFragment) fragment;
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mRegisteredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getRegisteredFragment(int position) {
            return mRegisteredFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
