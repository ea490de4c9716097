/*
 * Shows the user's unlocked achievements in a grid, loaded by ProfileBadgesLoader from the
 * "URL_KEY" href that ProfileActivity supplies. populateView binds a ProfileBadgesAdapter and
 * wires two navigations. Tapping a badge opens ProfileBadgeDetailsActivity with the badge's "full"
 * link. Tapping the "other badges" text opens ProfileBadgesLeftActivity with the API's
 * "achievements.locked" link. Both pass the href under "URL_KEY".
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
import android.widget.TextView;

import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.models.Achievement;
import com.velnenor.acr.models.Achievements;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.LoaderFragment;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.UserApiManager;
import com.velnenor.trackidcommon.widget.ExpandedGridView;

/**
 * Displays collected badges and a text view link to the 'badges left' view.
 */
public class ProfileBadgesFragment extends LoaderFragment<Achievements> {

    /**
     * Instantiate the fragment.
     * @param args The bundle of arguments
     * @return New fragment instance.
     */
    public static ProfileBadgesFragment newInstance(Bundle args) {
        ProfileBadgesFragment fragment = new ProfileBadgesFragment();
        // The loader id PROFILE_BADGES goes with the arguments, whose "URL_KEY" is the list URL.
        fragment.setArguments(args, LoaderIds.PROFILE_BADGES);
        return fragment;
    }

    @Override
    protected View createParentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.profile_badges_fragment, container, false);
        return v;
    }

    @Override
    protected void populateView(Achievements data) {
        // Results arriving while not resumed, or without a list, are ignored; an empty list still
        // binds an empty grid.
        if (isResumed()
                && data != null
                && data.data != null) {

            // Views are found through the activity's hierarchy, not getView(), so these ids must
            // be unique within the whole activity layout.
            ExpandedGridView badgesGridView = (ExpandedGridView) getActivity().
                    findViewById(R.id.profile_badges_gridview);
            if (badgesGridView != null) {
                ProfileBadgesAdapter badgesAdapter
                        = new ProfileBadgesAdapter((MacaronActivity) getActivity(),
                        R.layout.profile_badges_item,
                        data.data);
                // Every load result gets a fresh adapter over the new list.
                badgesGridView.setAdapter(badgesAdapter);
                badgesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                        // getItemAtPosition goes through the adapter's getItem; the range check
                        // guards against positions outside the current list.
                        if (adapter != null && position >= 0 && position < adapter.getCount()) {
                            Achievement badge = (Achievement) adapter.getItemAtPosition(position);
                            if (badge != null) {
                                // Badges without a "full" link ignore taps.
                                Link link = badge.getLinkWithRel("full");
                                if (link != null) {
                                    showBadgeDetails(link);
                                }
                            }
                        }
                    }
                });
            }

            TextView textView = (TextView) getActivity().findViewById(
                    R.id.profile_badge_other_textview);
            if (textView != null) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The locked-badges link is looked up on each click rather than when the
                        // view is populated, so it reflects the API state at tap time; a missing
                        // link makes the tap do nothing.
                        Link link = UserApiManager
                                .getApiLinkWithRel("achievements.locked");
                        if (link != null) {
                            showBadgesLeft(link);
                        }
                    }
                });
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
     * A link with an empty href is ignored; the detail screen's fragment reads the href from
     * "URL_KEY".
     */
    private void showBadgeDetails(Link link) {
        if (link != null && !TextUtils.isEmpty(link.href)) {
            Bundle args = new Bundle();
            args.putString("URL_KEY", link.href);
            ProfileBadgeDetailsActivity.startActivity(getActivity(), args);
        }
    }

    private void showBadgesLeft(Link link) {
        if (link != null && !TextUtils.isEmpty(link.href)) {
            Bundle args = new Bundle();
            args.putString("URL_KEY", link.href);
            ProfileBadgesLeftActivity.startActivity(getActivity(), args);
        }
    }

}
