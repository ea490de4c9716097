/*
 * Builds the profile screen from a fixed top fragment plus statistics and badge fragments whose
 * URLs come from links published by UserApiManager. Those links are read only when the user API
 * reports itself initialized. Fragments are therefore added from onCreate, onResume, an
 * InitObserver registered while resumed, or onUserApiRestarted, whichever first sees
 * initialization. mFragmentsAdded keeps the four statistics fragments from being created again by
 * later triggers. ProfileEmptyFragment calls back through ProfileListener, and the activity
 * switches between the empty-message frame and the data frames.
 */
package com.velnenor.acr.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.velnenor.acr.AcrApplication;
import com.velnenor.acr.R;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.UserApiManager;

/**
 * Main profile view,
 * displays statistics and acquired badges for the user.
 */
public class ProfileActivity extends MacaronActivity implements ProfileEmptyFragment.ProfileListener {

    /**
     * Non-null only from an onResume that found the API uninitialized until the next onPause, so
     * onPause unregisters exactly the observer it registered.
     */
    private InitObserver mObserver;

    /**
     * Becomes true once the statistics fragments are committed and never resets for this instance;
     * a recreated activity starts again at false.
     */
    private boolean mFragmentsAdded = false;

    /**
     * Start the activity.
     * @param context The launching context.
     */
    public static void startActivity(Context context) {
        // No extras are added here, so the top fragment built in onCreate gets whatever extras the
        // launching intent carries, which is null when started through this method.
        Intent intent = new Intent(context, ProfileActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);

        // A fragment already in the frame was restored by the FragmentManager after recreation, so
        // a new one is only committed when the frame is empty.
        if (getFragmentManager().findFragmentById(R.id.profile_top_frame) == null) {
            Bundle args = getIntent().getExtras();
            ProfileTopFragment topFragment = ProfileTopFragment.newInstance(args);
            getFragmentManager().beginTransaction().replace(R.id.profile_top_frame, topFragment)
                    .commit();
        }

        // When the API is not ready yet, onResume registers an observer that adds the fragments
        // later.
        if (UserApiManager.isInitialized()) {
            addProfileFragments();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The observer is registered on every resume while initialization is pending and dropped
        // on pause, so initialization finishing while paused is caught by the else branch on the
        // next resume.
        if (!UserApiManager.isInitialized()) {
            mObserver = new InitObserver();
            mObserver.registerContentObserver(getApplicationContext());
        } else if (!mFragmentsAdded) {
            // Initialization may have completed after onCreate or while the activity was paused.
            addProfileFragments();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the field keeps a later onPause from unregistering the same observer twice.
        if (mObserver != null) {
            mObserver.unregisterContentObserver(getApplicationContext());
            mObserver = null;
        }
    }

    /**
     * Every statistics fragment receives the same "statistic.tv" href under "URL_KEY", each in its
     * own transaction; if that link is missing or has an empty href, none are added and
     * mFragmentsAdded stays false, so the next trigger tries again.
     */
    private void addProfileFragments() {
        Link uri = UserApiManager.getApiLinkWithRel("statistic.tv");
        if (uri != null && !TextUtils.isEmpty(uri.href) && !mFragmentsAdded) {
            mFragmentsAdded = true;

            Bundle argsEmpty = new Bundle();
            argsEmpty.putString("URL_KEY", uri.href);
            ProfileEmptyFragment emptyFragment = ProfileEmptyFragment.newInstance(argsEmpty);
            getFragmentManager().beginTransaction().replace(R.id.profile_empty_frame,
                    emptyFragment).commit();

            Bundle argsGenres = new Bundle();
            argsGenres.putString("URL_KEY", uri.href);
            ProfileTopGenresFragment topGenresFragment = ProfileTopGenresFragment
                    .newInstance(argsGenres);
            getFragmentManager().beginTransaction().replace(R.id.profile_top_genres_frame,
                    topGenresFragment).commit();

            Bundle argsTotal = new Bundle();
            argsTotal.putString("URL_KEY", uri.href);
            ProfileTotalTracksFragment totalTracksFragment = ProfileTotalTracksFragment
                    .newInstance(argsTotal);
            getFragmentManager().beginTransaction().replace(R.id.profile_total_tracks_frame,
                    totalTracksFragment).commit();

            Bundle argsDayNight = new Bundle();
            argsDayNight.putString("URL_KEY", uri.href);
            ProfileDayNightFragment dayNightFragment = ProfileDayNightFragment
                    .newInstance(argsDayNight);
            getFragmentManager().beginTransaction().replace(R.id.profile_day_night_frame,
                    dayNightFragment).commit();
        }

        // The badge list is added independently of the statistics fragments.
        uri = UserApiManager.getApiLinkWithRel("achievements.unlocked");
        // This branch is not guarded by mFragmentsAdded, so each call that finds the
        // "achievements.unlocked" link replaces the badge fragment with a fresh instance.
        if (uri != null && !TextUtils.isEmpty(uri.href)) {
            Bundle argsBadges = new Bundle();
            argsBadges.putString("URL_KEY", uri.href);
            ProfileBadgesFragment badgesFragment = ProfileBadgesFragment.newInstance(argsBadges);
            getFragmentManager().beginTransaction().replace(R.id.profile_badges_frame,
                    badgesFragment).commit();
        }
    }

    /**
     * Called by ProfileEmptyFragment when the statistics contain data: the four data frames are
     * shown and the empty message hidden; the background set by onProfileEmpty is not touched
     * here.
     */
    @Override
    public void onProfileNotEmpty() {
        setFrameVisibility(R.id.profile_badges_frame, View.VISIBLE);
        setFrameVisibility(R.id.profile_top_genres_frame, View.VISIBLE);
        setFrameVisibility(R.id.profile_total_tracks_frame, View.VISIBLE);
        setFrameVisibility(R.id.profile_day_night_frame, View.VISIBLE);

        // Should not show the empty message
        setFrameVisibility(R.id.profile_empty_frame, View.GONE);
    }

    /**
     * Inverse of onProfileNotEmpty, which additionally switches the container background to the
     * empty-profile drawable.
     */
    @Override
    public void onProfileEmpty() {
        setFrameVisibility(R.id.profile_empty_frame, View.VISIBLE);

        setFrameVisibility(R.id.profile_badges_frame, View.GONE);
        setFrameVisibility(R.id.profile_top_genres_frame, View.GONE);
        setFrameVisibility(R.id.profile_total_tracks_frame, View.GONE);
        setFrameVisibility(R.id.profile_day_night_frame, View.GONE);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.profile_container);
        if (layout != null) {
            layout.setBackgroundResource(R.drawable.profile_empty_background);
        }
    }

    /**
     * Change the visibility of a frame layout.
     * The frame is used to keep the profile parts separated (badges, total tracks etc).
     * @param layoutId one of the fragment_frames in R.layout.profile_activity.
     * @param visibility one of the types defined in android.view.View.
     */
    public void setFrameVisibility(int layoutId, int visibility) {
        // An id absent from the current layout makes findViewById return null and this call a
        // no-op; an id that exists but is not a FrameLayout fails the cast.
        FrameLayout fragentFrame = (FrameLayout) findViewById(layoutId);
        if (fragentFrame != null) {
            fragentFrame.setVisibility(visibility);
        }
    }

    /**
     * Re-runs fragment setup after a restart of the user API; once the statistics fragments exist,
     * only the badge fragment is replaced.
     */
    @Override
    protected void onUserApiRestarted() {
        if (UserApiManager.isInitialized()) {
            addProfileFragments();
        }
    }

    /**
     * Re-checks initialization on every change notification and adds fragments only once
     * UserApiManager reports true.
     */
    private class InitObserver extends AcrApplication.ApplicationInitObserver {
        @Override
        public void onChange(boolean selfChange) {
            if (UserApiManager.isInitialized()) {
                addProfileFragments();
            }
        }
    }
}
