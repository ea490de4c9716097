/*
 * Lists the achievements that are still locked, reusing ProfileBadgesLoader and
 * ProfileBadgesAdapter with the "URL_KEY" href that ProfileBadgesLeftActivity passes. A non-empty
 * result fills the grid, and tapping a badge opens ProfileBadgeDetailsActivity through its "full"
 * link. Otherwise an "all collected" view is shown. onActivityCreated sets the container
 * background from the Facebook user picture, independently of the data.
 */
package com.velnenor.acr.profile;

import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.Achievement;
import com.velnenor.acr.models.Achievements;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.LoaderFragment;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.FacebookHelper;

/**
 * Displays a list of all missing and ‘to be earned’ badges.
 */
public class ProfileBadgesLeftFragment extends LoaderFragment<Achievements> {

    /**
     * Instantiate the fragment.
     * @param args The bundle of arguments
     * @return New fragment instance.
     */
    public static ProfileBadgesLeftFragment newInstance(Bundle args) {
        ProfileBadgesLeftFragment fragment = new ProfileBadgesLeftFragment();
        // The loader id PROFILE_BADGES_LEFT goes with the arguments, separate from the id the
        // unlocked-badges fragment uses.
        fragment.setArguments(args, LoaderIds.PROFILE_BADGES_LEFT);
        return fragment;
    }

    @Override
    protected View createParentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.profile_badges_left_fragment, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The container is looked up in the activity's layout.
        View layout = getActivity().findViewById(R.id.profile_container);
        ProfilePictureHelper.setProfileBackground((MacaronActivity) getActivity(),
                FacebookHelper.getUserPictureUrl(), layout);
    }

    @Override
    protected void populateView(Achievements data) {
        // A result delivered while not resumed, or one without a list, changes nothing: neither
        // the grid nor the "all collected" view is touched.
        if (isResumed()
                && data != null
                && data.data != null) {

            GridView badgesGridView = (GridView)
                    getActivity().findViewById(R.id.profile_badges_left_gridview);
            // Example: a list of size 0 takes the else branch and shows the "all collected" view;
            // the same branch also runs when the grid view is missing from the layout, even if
            // badges were loaded.
            if (badgesGridView != null && data.data.size() > 0) {
                ProfileBadgesAdapter badgesAdapter
                        = new ProfileBadgesAdapter((MacaronActivity) getActivity(),
                        R.layout.profile_badges_item,
                        data.data);
                badgesGridView.setAdapter(badgesAdapter);
                badgesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                        // The range check keeps taps within the current list before the item is
                        // read through the adapter's getItem.
                        if (adapter != null && position >= 0 && position < adapter.getCount()) {
                            Achievement badge = (Achievement) adapter.getItemAtPosition(position);
                            if (badge != null) {
                                Link link = badge.getLinkWithRel("full");
                                // Badges without a "full" link ignore taps.
                                if (link != null) {
                                    showBadgeDetails(link);
                                }
                            }
                        }
                    }
                });
            } else {
                View collectedView = getActivity().
                        findViewById(R.id.profile_badges_left_all_collected);
                if (collectedView != null) {
                    collectedView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected LoaderFactory<Achievements> createLoaderFactory() {
        return new LoaderFactory<Achievements>() {
            @Override
            public Loader<Achievements> newInstance(Context context, Bundle bundle) {
                return new ProfileBadgesLoader(context, bundle);
            }
        };
    }

    @Override
    protected void destroy() {

    }

    /**
     * Same navigation as in the unlocked-badges grid: a non-empty href is passed to the detail
     * screen under "URL_KEY".
     */
    private void showBadgeDetails(Link link) {
        if (link != null && !TextUtils.isEmpty(link.href)) {
            Bundle args = new Bundle();
            args.putString("URL_KEY", link.href);
            ProfileBadgeDetailsActivity.startActivity(getActivity(), args);
        }
    }

}
