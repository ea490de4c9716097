/*
 * Reacts to the loaded UserProfile by telling the host activity whether the user has any
 * recognitions, through the ProfileListener the activity must implement. When the total is zero,
 * it also wires a button in the activity's layout that opens TrackerActivity and finishes the
 * current activity. Data comes from ProfileLoader under the PROFILE_EMPTY loader id. The
 * fragment's own inflated layout is never changed here.
 */
package com.velnenor.acr.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.acr.LoaderIds;
import com.velnenor.acr.R;
import com.velnenor.acr.models.UserProfile;
import com.velnenor.acr.tracker.TrackerActivity;
import com.velnenor.trackidcommon.LoaderFactory;
import com.velnenor.trackidcommon.LoaderFragment;

/**
 * Fragment that represents all empty views.
 */
public class ProfileEmptyFragment extends LoaderFragment<UserProfile> {
    /**
     * Set in onAttach and null before that, which the null checks in populateView allow for.
     */
    ProfileListener mCallback = null;

    /**
     * Interface to tell host activity that the profile fragment are empty / not empty.
     */
    public interface ProfileListener {
        /**
         * Called when profile view is not empty.
         */
        public void onProfileNotEmpty();

        /**
         * Called when profile view is empty.
         */
        public void onProfileEmpty();
    }

    /**
     * Fragment factory.
     *
     * @param args Arguments Bundle
     * @return The new fragment
     */
    public static ProfileEmptyFragment newInstance(Bundle args) {
        ProfileEmptyFragment fragment = new ProfileEmptyFragment();
        fragment.setArguments(args, LoaderIds.PROFILE_EMPTY);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // ProfileListener, so every host of this fragment must implement it.
        mCallback = (ProfileListener)activity;
    }

    @Override
    protected View createParentView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.profile_empty_fragment, container, false);
        return v;
    }

    @Override
    protected void populateView(UserProfile data) {
        // Nothing is reported when the fragment is not resumed or statistics are missing, so the
        // host hears neither callback in that case.
        if (isResumed() && data != null && data.statistic != null) {

            // Show empty view if we dont have any recognitions
            if (data.statistic.totalRecognitions == 0) {
                // setup button action
                TextView view = (TextView)getActivity()
                        .findViewById(R.id.profile_empty_go_track_view);
                // The button is searched for in the whole activity's view hierarchy, not only in
                // this fragment's view.
                if (view != null) {

                    view.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            i.setClass(getActivity(), TrackerActivity.class);
                            // CLEAR_TOP with SINGLE_TOP reuses an existing TrackerActivity in the
                            // task and clears the activities above it, instead of stacking a new
                            // copy; finish() then closes this activity too.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(i);
                            getActivity().finish();
                        }
                    });
                }

                if (mCallback != null) {
                    mCallback.onProfileEmpty();
                }
            } else {
                if (mCallback != null) {
                    mCallback.onProfileNotEmpty();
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
