package com.velnenor.acr.profile;

import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.R;
import com.velnenor.acr.models.UserProfile;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.LoaderFragment;

/**
 * Displays total tracks.
 */
public class ProfileTotalTracksFragment extends LoaderFragment<UserProfile> {

    /**
     * Instantiates a new loader fragment.
     * @param args The arguments needed by the loader.
     * @return The fragment.
     */
    public static ProfileTotalTracksFragment newInstance(Bundle args) {
        ProfileTotalTracksFragment f = new ProfileTotalTracksFragment();
        f.setArguments(args, LoaderIds.PROFILE_TOTAL_TRACKS);
        return f;
    }

    /**
     * Creates a parent view.
     * @param inflater The inflater.
     * @param container The container.
     * @return The view.
     */
    @Override
    protected View createParentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.profile_total_tracks_fragment, container, false);
        return v;
    }

    /**
     * Populates the views with the content of the object.
     * @param data The object that will be used to populate the views.
     */
    @Override
    protected void populateView(UserProfile data) {
        // Leaves the views untouched while the fragment is not resumed, or when the profile or its
        // statistic is missing, so the earlier text stays on screen.
        if ((isResumed() == false) || (data == null) || (data.statistic == null)) {
            return;
        }

        // The id may be absent from the inflated layout, so the lookup result is checked before
        // use.
        TextView totalTracksView = (TextView) getView().findViewById(R.id.profile_tracked_shows_number);
        if (totalTracksView != null) {
            // The count is turned into text first, so 42 is shown as "42".
            totalTracksView.setText(String.valueOf(data.statistic.totalRecognitions));
        }
    }

    /**
     * Creates the loader factory for this fragment.
     * @return The loader factory.
     */
    @Override
    protected LoaderFactory<UserProfile> createLoaderFactory() {
        LoaderFactory<UserProfile> loaderFactory = new LoaderFactory<UserProfile>() {

            public Loader<UserProfile> newInstance(Context context, Bundle args) {
                // Each call builds a new ProfileLoader from the fragment arguments it is given.
                return new ProfileLoader(context, args);
            }
        };
        return loaderFactory;
    }

    /**
     * Destroys objects.
     */
    @Override
    protected void destroy() {
        // Nothing extra here
    }
}
