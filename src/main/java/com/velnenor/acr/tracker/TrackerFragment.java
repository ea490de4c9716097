/*
 * Runs the tracking screen. A toggle button starts and stops listening through MacaronManager, and
 * a nested state machine switches the screen between not tracking, tracking and loading a found
 * match. The fragment lifecycle drives the machine: onStart registers it as a manager listener and
 * enters a state chosen from MacaronManager.isTracking(), and onStop leaves that state and
 * unregisters. Manager events are forwarded to the current state object, which updates the button,
 * the status texts and the sound-bar animation. On a match, the loading state fetches the full
 * work or TV program record and requests its image, then logs an analytics event, submits user
 * activity through a CountdownExecutor and opens the match screen.
 */
package com.velnenor.acr.tracker;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.brilavex.macaron.IDService;
import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.history.ResultHelper;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.acr.macaron.MacaronManager;
import com.velnenor.acr.macaron.MacaronMatch;
import com.velnenor.acr.models.FullTvProgram;
import com.velnenor.acr.models.FullWork;
import com.velnenor.acr.models.MacaronMatchEntity;
import com.velnenor.acr.settings.Settings;
import com.velnenor.acr.util.CountdownExecutor;
import com.velnenor.trackidcommon.googleanalytics.GoogleAnalyticsHelper;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.VolleyDownloader;
import com.velnenor.trackidcommon.util.VolleyHelper;

/**
 * The fragment which handles and manages the tracker screen and all the functionality that comes with it.
 */
public class TrackerFragment
        extends Fragment {

    /**
     * Uses the simple class name and is written only by the debug logs in StateMachine's onStart
     * and onStop.
     */
    private static final String LOG_TAG = "TrackTV - " + TrackerFragment.class.getSimpleName();

    /**
     * Public tag built from the fully qualified class name, unlike LOG_TAG, which uses the simple
     * name.
     */
    public static final String TAG = TrackerFragment.class.getName();

    /**
     * Checked while tracking. The states set it directly, and only user clicks start or stop
     * tracking.
     */
    private CheckBox mTrackingButton;

    private TrackingAnimationController mTrackingAnimation;

    /**
     * Built once in onCreate. Because the instance is retained, it survives activity recreation
     * together with its submission poster.
     */
    protected StateMachine mStateMachine;

    private TextView mTrackingStateExtraText;

    private TextView mTrackingStateText;

    private SoundBarsSurface mAnimationSurface;

    /**
     * Starts at -1 and is set by prepareAndLoadMatchData. updateGaAndChangeState subtracts it from
     * the current uptime to report elapsed seconds.
     */
    protected long mRecognitionStartTime = -1;

    /**
     * Created by the StateMachine constructor, fed by submitMatchToServer and released in
     * onDestroy.
     */
    private CountdownExecutor mSubmissionPoster;

    public static TrackerFragment newInstance() {
        return new TrackerFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained fragment gets onCreate only once, so the state machine and poster below are
        // not rebuilt on configuration changes.
        setRetainInstance(true);
        // The constructor also creates mSubmissionPoster, so it must run before any match is
        // submitted.
        mStateMachine = new StateMachine(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View trackerView = inflater.inflate(R.layout.tracker_fragment, container, false);

        adjustLayoutForLowResolutionDevices(trackerView);

        mTrackingStateExtraText = (TextView) trackerView.findViewById(R.id.tracker_tracking_state_text_extra);
        mTrackingStateText = (TextView) trackerView.findViewById(R.id.tracker_tracking_state_text);

        mTrackingButton = (CheckBox) trackerView.findViewById(R.id.tracker_button);

        if (mTrackingButton != null) {
            // If tracking is not already running, the button stays disabled until the host calls
            // enableTrackingButton.
            if (!MacaronManager.isTracking()) {
                mTrackingButton.setEnabled(false);
            }
            mTrackingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // By the time onClick runs, the CheckBox has already toggled, so checked means
                    // the user asked to start.
                    if (mTrackingButton.isChecked()) {
                        // Checks the microphone on a pool thread and applies the answer on the UI
                        // thread in onPostExecute.
                        new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                // Starting is allowed when identification is already running or
                                // the mic is free. Otherwise the click is undone below.
                                if (MacaronManager.isIdentifying() || MacaronManager.isMicAvailable()) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                if (result) {
                                    // The button stays checked. The visible state changes only
                                    // when the manager reports onStartTracking to the state
                                    // machine.
                                    MacaronManager.startTracking(true);
                                } else {
                                    // Reverts the toggle the click already made, so the button
                                    // does not show tracking that never started.
                                    mTrackingButton.setChecked(false);
                                    Toast.makeText(getActivity(),
                                            getResources().getString(R.string.microphone_busy),
                                            Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        // NotTrackingState is entered later, through the manager's onStopTracking
                        // callback, not here.
                        MacaronManager.stopTracking();
                    }
                }
            });
        }
        mAnimationSurface = (SoundBarsSurface) trackerView.findViewById(R.id.tracking_animation);
        // A new controller is made for each created view, so the states always animate the current
        // surface.
        mTrackingAnimation = new TrackingAnimationController(mAnimationSurface, getActivity());
        return trackerView;
    }

    /**
     * @param trackerView of tracker fragment.
     */
    private void adjustLayoutForLowResolutionDevices(View trackerView) {
        // Resources stay null when the fragment is detached, and the layout is then left
        // unchanged.
        Resources resources = null;
        if (getActivity() != null) {
            resources = getActivity().getResources();
        }
        if (trackerView != null && resources != null) {
            int phoneScreenDensity = resources.getDisplayMetrics().densityDpi;
            boolean isTablet = resources.getBoolean(R.bool.is_tablet);
            // Only phones at or below hdpi (240 dpi) are adjusted. A 160 dpi phone gets the extra
            // margins, while a 320 dpi phone or any tablet keeps the default layout.
            if (phoneScreenDensity <= DisplayMetrics.DENSITY_HIGH && !isTablet) {
                /* increase the margins */
                View trackerContainer = trackerView.findViewById(R.id.tracker_container);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) trackerContainer.getLayoutParams();
                int marginPixels = getActivity().getResources()
                        .getDimensionPixelOffset(R.dimen.tracker_view_low_res_margin_top);
                // Left, top and right margins get the dimension value, and the bottom margin stays
                // 0.
                params.setMargins(marginPixels, marginPixels, marginPixels, 0);
                TextView trackerInfoTextView = (TextView) trackerView.findViewById(R.id.tracker_info_text);
                // Adds one extra pixel of line spacing and keeps the multiplier at 1.
                trackerInfoTextView.setLineSpacing(1.0f, 1.0f);

                View separator = trackerView.findViewById(R.id.tracker_separator);
                // The separator's top margin is half the container margin, using integer division:
                // 20 px gives 10, and 21 px also gives 10.
                ViewGroup.LayoutParams separatorParams = separator.getLayoutParams();
                ((ViewGroup.MarginLayoutParams) separatorParams).setMargins(0, marginPixels / 2, 0, 0);
            }
        }
    }

    /**
     * enable tracking button to handle user
     * click event.
     */
    public void enableTrackingButton() {
        // Null before onCreateView has run, and in that case the call does nothing.
        if (mTrackingButton != null) {
            mTrackingButton.setEnabled(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because the instance is retained, this runs only on real destruction, not on rotation.
        if (mStateMachine != null) {
            mStateMachine.cleanUp();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Assumes onCreateView has run, because the surface reference is set there.
        mAnimationSurface.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mAnimationSurface.onResume();

        // Tracking is kept only if isIdentifyingBlock reports true. Otherwise the button is
        // unchecked and tracking is stopped. The notification loader is started in both cases.
        if (mTrackingButton.isChecked()) {
            // Uses plain execute(), the default serial executor, unlike the thread-pool executor
            // in the click handler.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    /* Check if the Identify service is blocking the mic */
                    if (!MacaronManager.isIdentifyingBlock()) {
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    if (!result) {
                        mTrackingButton.setChecked(false);
                        MacaronManager.stopTracking();
                    }
                    /* Check if a NotificationLoader should be started */
                    MacaronActivity macaronActivity = (MacaronActivity) getActivity();
                    if (macaronActivity != null) {
                        macaronActivity.startNotificationLoader();
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the listener and enters the initial state. onStart follows onCreateView, so
        // the views the states touch exist.
        mStateMachine.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        /* In case the loading screen is active, fall back to the tracking state. */
        if (mStateMachine.mCurrentState.getClass().equals(StateMachine.LoadingMatchState.class)) {
            mStateMachine.setTrackingState();
        }
        mStateMachine.onStop();
    }

    /**
     * Adds onMatchLoaded to the manager callbacks, so the machine and every state share one event
     * set.
     */
    private interface MacaronStateMachineEvents
            extends StateMachineEvents, MacaronManager.MacaronListener {

        /**
         * Will be called when the current match has been loaded from the loader.
         * 
         * @param match The newly loaded match.
         */
        void onMatchLoaded(MacaronMatch match);
    }

    /**
     * Entry and exit hooks run by changeState around each transition.
     */
    private interface StateMachineEvents {

        /**
         * Will be called when this state is active and entered.
         */
        void enterState();

        /**
         * Will be called when this is active and then left to change to another state.
         */
        void leaveState();
    }

    /**
     * Holds one current state and forwards every event to it. mCurrentState is first set in
     * onStart, and events are expected only while the listener is registered.
     */
    protected class StateMachine
            implements MacaronStateMachineEvents {

        private TrackingScreenState mCurrentState = null;

        /**
         * Set on each onMatch before forwarding. prepareAndLoadMatchData fills its loadData.
         */
        protected MacaronMatch mCurrentMatch;

        public StateMachine(Context context) {
            // Only creates the fragment's submission poster, using the activity that was attached
            // at onCreate.
            mSubmissionPoster = new CountdownExecutor(context);
        }

        public void setTrackingState() {
            // Used by the fragment's onStop to drop out of the loading state.
            changeState(new TrackingState());
        }

        public void cleanUp() {
            if (mSubmissionPoster != null) {
                mSubmissionPoster.cleanUp();
            }
        }

        private void onStart() {
            Log.d(LOG_TAG, "StateMachine::onStart");
            MacaronManager.registerListener(this);
            // The state is rebuilt from the manager, not kept from before, so the screen resyncs
            // after a stop.
            if (MacaronManager.isTracking()) {
                mCurrentState = new TrackingState();
            } else {
                mCurrentState = new NotTrackingState();
            }

            /* Enter the new state */
            enterState();
        }

        private void onStop() {
            Log.d(LOG_TAG, "StateMachine::onStop");
            MacaronManager.unregisterListener(this);
            // Leaves the state without entering another. The next onStart replaces it.
            leaveState();
        }

        /**
         * Leaving before the swap lets the old state clean up, for example by killing its
         * animation, before the new state starts it again.
         */
        private void changeState(TrackingScreenState newState) {
            /* Leave the current state */
            leaveState();

            /* Update the state */
            mCurrentState = newState;

            /* Enter the new state */
            enterState();
        }

        @Override
        public void enterState() {
            mCurrentState.enterState();
        }

        @Override
        public void leaveState() {
            mCurrentState.leaveState();
        }

        @Override
        public void onStartTracking() {
            mCurrentState.onStartTracking();
        }

        @Override
        public void onStopTracking() {
            mCurrentState.onStopTracking();
        }

        @Override
        public void onStatus(int status) {
            mCurrentState.onStatus(status);
        }

        @Override
        public void onMatch(MacaronMatch match, boolean isSameAsLast) {
            // Stored before forwarding, so LoadingMatchState.enterState, reached from onMatch
            // through changeState, reads this match.
            mCurrentMatch = match;
            mCurrentState.onMatch(match, isSameAsLast);
        }

        @Override
        public void onMatchLoaded(MacaronMatch match) {
            // Only LoadingMatchState acts on this. The other states inherit the empty default.
            mCurrentState.onMatchLoaded(match);
        }

        @Override
        public void onMicDataReceive(byte[] data) {
            mCurrentState.onMicDataReceive(data);
        }

        @Override
        public void onTeleport(String gnid, String title, boolean isPopulated) {
            mCurrentState.onTeleport(gnid, title, isPopulated);
        }

        /**
         * Called with the record fetched for mCurrentMatch, and null is ignored. Each non-null
         * path ends in updateGaAndChangeState, either at once or after the image request answers.
         */
        public void prepareAndLoadMatchData(MacaronMatchEntity matchEntity) {
            if (matchEntity != null) {
                // load the fetched object connected to mCurrentMatch
                mCurrentMatch.loadData.matchEntity = matchEntity;

                Link imageLink = matchEntity.getImageLink();
                Uri imageUri = null;
                if (imageLink != null && imageLink.href != null) {
                    imageUri = Uri.parse(imageLink.href);
                }
                if (imageUri != null) {
                    // Create a request for downloading the program image
                    ImageRequest ir = new VolleyDownloader.AcrImageRequest(imageUri.toString(),
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    // The image is used only to pick the label. A bitmap whose
                                    // link rel is "image.genre" still counts as no_image.
                                    String googleAnalyticsLabel = "no_image";
                                    if (response != null &&
                                            imageLink != null &&
                                            !imageLink.rel.equals("image.genre")) {
                                        googleAnalyticsLabel = "has_image";
                                    }
                                    updateGaAndChangeState(googleAnalyticsLabel);
                                }
                            }, 0, 0, null, Request.Priority.IMMEDIATE, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed download still moves the flow on, labelled
                                    // no_image.
                                    updateGaAndChangeState("no_image");
                                }
                            });
                    // Queued at IMMEDIATE priority through the shared Volley queue. The callbacks
                    // run later, after mRecognitionStartTime below is set.
                    VolleyHelper.getQueue().add(ir);

                } else {
                    updateGaAndChangeState("no_image");
                }
                // The image callbacks read this time when they report elapsed seconds.
                mRecognitionStartTime = SystemClock.uptimeMillis();
            }
        }

        private void updateGaAndChangeState(String analyticsText) {
            // Elapsed time is whole seconds by integer division, so 2500 ms is sent as 2.
            GoogleAnalyticsHelper.getInstance()
                    .trackEvent("recognition", "match", analyticsText,
                            (SystemClock.uptimeMillis() - mRecognitionStartTime) / 1000L);
            // With no view, the fragment's view is gone, so neither submission nor navigation
            // happens.
            if (mCurrentMatch != null && getView() != null) {
                submitMatchToServer(mCurrentMatch);
                // Goes through the state machine, so only LoadingMatchState turns this into
                // navigation.
                mStateMachine.onMatchLoaded(mCurrentMatch);
            }
        }

        private void submitMatchToServer(MacaronMatch match) {
            // Nothing is sent when ResultHelper returns null or no entity is loaded. Updates are
            // keyed by the entity title.
            UserActivityData data = ResultHelper.getUserActivity(match);
            if (data != null && mSubmissionPoster != null && match.loadData != null
                    && match.loadData.matchEntity != null) {
                mSubmissionPoster.update(match.loadData.matchEntity.title, data);
            }
        }

        /**
         * Super class for all states, will by default ignore most events propagated from the manager. The process and
         * handling of these events should be implemented in the deriving classes.
         */
        abstract class TrackingScreenState
                implements MacaronStateMachineEvents {

            /**
             * enterState and onMicDataReceive have no default here, so each concrete state
             * implements them.
             */
            @Override
            public void leaveState() {
            }

            @Override
            public void onStartTracking() {
            }

            @Override
            public void onStopTracking() {

            }

            @Override
            public void onStatus(int status) {
            }

            @Override
            public void onMatch(MacaronMatch match, boolean isSameAsLast) {
            }

            @Override
            public void onMatchLoaded(MacaronMatch match) {
            }

            @Override
            public void onTeleport(String gnid, String title, boolean isPopulated) {
            }
        }

        /**
         * The state of current tracking session and waiting for a result.
         */
        private class TrackingState
                extends TrackingScreenState {

            @Override
            public void enterState() {
                // setChecked does not fire the OnClickListener, so syncing the button here does
                // not start or stop tracking again.
                mTrackingButton.setChecked(true);
                mTrackingStateExtraText.setVisibility(View.INVISIBLE);
                mTrackingStateText.setText(R.string.tracker_now);
                startAnimation();
            }

            @Override
            public void leaveState() {
                stopAnimation();
            }

            private void startAnimation() {
                mTrackingAnimation.setMatchState(false);
                mTrackingAnimation.startAnimation();
            }

            private void stopAnimation() {
                mTrackingAnimation.killAnimation();
            }

            @Override
            public void onStatus(int status) {
                // The status is compared by enum ordinal. A no-network status opens
                // NoNetworkActivity with this activity's intent under "return-activity-intent",
                // then finishes this activity.
                if (status == IDService.Cause.CAUSE_NO_NETWORK.ordinal()) {
                    Intent offlineIntent = new Intent(getActivity(), NoNetworkActivity.class);
                    offlineIntent.putExtra("return-activity-intent", getActivity().getIntent());
                    startActivity(offlineIntent);
                    getActivity().finish();
                }
            }

            @Override
            public void onStopTracking() {
                changeState(new NotTrackingState());
            }

            @Override
            public void onMatch(MacaronMatch match, boolean isSameAsLast) {
                // Assumes the host is a TrackerActivity. The watching entry is created before the
                // screen switches to loading.
                TrackerActivity activity = (TrackerActivity) getActivity();
                if (activity != null) {
                    activity.createWatching(match);
                }
                // Leaving this state kills the animation, and LoadingMatchState.enterState sets
                // match mode again and restarts it.
                mTrackingAnimation.setMatchState(true);
                changeState(new LoadingMatchState());
            }

            @Override
            public void onMicDataReceive(byte[] data) {
                mTrackingAnimation.updateSoundData(data);
            }
        }

        /**
         * The state when the tracking session is not active.
         */
        private class NotTrackingState
                extends TrackingScreenState {

            @Override
            public void enterState() {
                // No animation is started here, and the previous state's leaveState has already
                // killed it.
                mTrackingButton.setChecked(false);
                mTrackingStateExtraText.setVisibility(View.VISIBLE);
                mTrackingStateText.setText(R.string.tracker_watching);
            }

            @Override
            public void onStartTracking() {
                changeState(new TrackingState());
            }

            @Override
            public void onMicDataReceive(byte[] data) {
            }
        }

        /**
         * The state when a result has been found but the data is not yet loaded from the server.
         */
        private class LoadingMatchState
                extends TrackingScreenState {

            @Override
            public void enterState() {
                mTrackingButton.setChecked(true);
                mTrackingStateExtraText.setVisibility(View.INVISIBLE);
                mTrackingStateText.setText(R.string.tracker_found_macth);

                // A URI is built only when the server APIs are known and the match has a type.
                // WORK fetches a FullWork and TVPROGRAM a FullTvProgram. With any other case the
                // screen stays loading until tracking stops.
                ServerApis apis = ServerApiManager.getServerApis();
                Uri uri = null;
                if (apis != null && mCurrentMatch.getType() != null) {
                    uri = apis.getUri(mCurrentMatch.getType().getFullType(),
                            "id", mCurrentMatch.getGnid(),
                            "lang", Settings.getUserLanguage());
                }
                // load work object if it exists
                if (uri != null
                        && UserActivityData.ObjectType.WORK.equals(mCurrentMatch.getType())) {
                    VolleyDownloader<FullWork> helper = new VolleyDownloader<FullWork>(
                            new VolleyDownloader.ObjectReceiver() {
                                @Override
                                public void onDataReceived(Object resp) {
                                    FullWork response = (FullWork) resp;
                                    // The result goes to prepareAndLoadMatchData, which ignores
                                    // null.
                                    prepareAndLoadMatchData(response);
                                }
                            });
                    helper.getObjectOnUiThread(
                            uri.toString(),
                            FullWork.class,
                            TrackerFragment.this.getActivity());
                }
                else
                    // load tv program object if it exists
                    if (uri != null
                    && UserActivityData.ObjectType.TVPROGRAM.equals(
                            mCurrentMatch.getType())) {
                        VolleyDownloader<FullTvProgram> helper = new VolleyDownloader<FullTvProgram>(
                                new VolleyDownloader.ObjectReceiver() {
                                    @Override
                                    public void onDataReceived(Object resp) {
                                        FullTvProgram response = (FullTvProgram) resp;
                                        prepareAndLoadMatchData(response);
                                    }
                                });
                        helper.getObjectOnUiThread(
                                uri.toString(),
                                FullTvProgram.class,
                                TrackerFragment.this.getActivity());
                    }

                // Runs whether or not a fetch was started, so the found-match animation always
                // plays here.
                mTrackingAnimation.setMatchState(true);
                mTrackingAnimation.startAnimation();
            }

            @Override
            public void leaveState() {
                // Stops the match animation before the next state takes over the controller.
                mTrackingAnimation.killAnimation();
            }

            @Override
            public void onStopTracking() {
                // Tracking stopped during loading drops back to the idle screen. A later load
                // result is then ignored.
                changeState(new NotTrackingState());
            }

            @Override
            public void onMatchLoaded(MacaronMatch match) {
                // Navigates only while attached, and assumes the host activity is a
                // MacaronActivity.
                Activity activity = getActivity();
                if (match != null && activity != null) {
                    ((MacaronActivity) activity).gotoMatchScreen(match);
                }
            }

            @Override
            public void onMicDataReceive(byte[] data) {
            }
        }
    }
}
