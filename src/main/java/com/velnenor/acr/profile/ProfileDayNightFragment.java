/*
 * Shows how a user's recognitions split between day and night, using the UserProfile delivered by
 * ProfileLoader. The parent view is inflated hidden and is only made visible in populateView once
 * the profile carries per-hour statistics. The night share is then computed as a percentage and
 * passed to the NightAndDayView as its rotation.
 */
package com.velnenor.acr.profile;

import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.R;
import com.velnenor.acr.models.RecognitionsPerHourOfDay;
import com.velnenor.acr.models.UserProfile;
import com.velnenor.acr.view.NightAndDayView;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.LoaderFragment;

/**
 * Fragment that holds day and night information for the user.
 */
public class ProfileDayNightFragment extends LoaderFragment<UserProfile> {
    /**
     * Looked up again on each populateView rather than in createParentView, so it stays null until
     * data arrives.
     */
    private NightAndDayView mView = null;

    /**
     * Fragment factory.
     *
     * @param args Arguments Bundle
     * @return The new fragment
     */
    public static ProfileDayNightFragment newInstance(Bundle args) {
        ProfileDayNightFragment fragment = new ProfileDayNightFragment();
        fragment.setArguments(args, LoaderIds.PROFILE_DAY_NIGHT);
        return fragment;
    }

    @Override
    protected View createParentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.profile_day_night_fragment, container, false);
        if (v != null) {
            // Hide the view until data is retrieved.
            v.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    protected void populateView(UserProfile data) {
        // Data is ignored unless the fragment is resumed and the hourly breakdown exists, so the
        // view stays hidden when statistics are missing.
        if (isResumed() && data != null && data.statistic != null
                && data.statistic.recognitionsPerHourOfDay != null) {

            // Make view visible now when we have data to show
            View container = getView();
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }

            RecognitionsPerHourOfDay hours = data.statistic.recognitionsPerHourOfDay;

            // Get number of day recognitions. Day is between 06.00 and 17.59
            int dayCount = hours.h6 + hours.h7 + hours.h8 + hours.h9 + hours.h10 + hours.h11
                    + hours.h12 + hours.h13 + hours.h14 + hours.h15
                    + hours.h16 + hours.h17;

            // Get number of night recognitions. Night is between 18.00 and 5.59
            int nightCount =
                    hours.h18 + hours.h19 + hours.h20 + hours.h21 + hours.h22 + hours.h23
                            + hours.h0 + hours.h1 + hours.h2 + hours.h3 + hours.h4 + hours.h5;

            // Night share is 100 minus the truncated day percentage, so truncation favours night.
            // For example, 7 day and 2 night gives 700/9 = 77, so night is 23. With no
            // recognitions at all, the guard avoids division by zero and leaves 0.
            int percentage = 0;
            if (dayCount + nightCount > 0) {
                int dayPercentage = (dayCount * 100 / (dayCount + nightCount));
                percentage = 100 - dayPercentage;
            }

            if (getView() != null) {
                // Found under the fragment's root view; if the id is missing, nothing is drawn
                // even though the container was already made visible.
                mView = (NightAndDayView)getView().findViewById(R.id.profile_day_night_frame_layout);
                if (mView != null) {
                    mView.setNightRotate(percentage);
                    mView.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    @Override
    protected void destroy() {

    }

    @Override
    protected LoaderFactory<UserProfile> createLoaderFactory() {
        return new LoaderFactory<UserProfile>() {
            @Override
            public Loader<UserProfile> newInstance(Context context, Bundle args) {
                return new ProfileLoader(context, args);
            }
        };
    }
}
