/*
 * Plays a trailer full screen from the URL in the launching intent and hands the latest position
 * and playing flag back to the caller as the activity result. The start position and playing state
 * come from saved state if there is any, otherwise from the intent. onCreate wires the VideoView:
 * a prepared listener drives a loading scrim from buffering events, an error listener shows one
 * error dialog that finishes the activity, and a media controller shows and hides an image view
 * that acts as the exit button. pauseVideoPlayback records the position and the forced-pause flag;
 * back, save and resume all work from those fields. Without a network it opens NoNetworkActivity,
 * passing its own intent along, and finishes.
 */
package com.velnenor.acr.programdetails;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.velnenor.acr.NoNetworkActivity;
import com.velnenor.acr.R;
import com.velnenor.acr.dialog.VideoErrorDialogFragment;
import com.velnenor.acr.macaron.MacaronActivity;
import com.velnenor.trackidcommon.util.Util;

/**
 * Shows the official Trailer video in full screen.
 */
public class FullScreenVideo extends MacaronActivity {

    /**
     * Position in milliseconds, seeded in onCreate and refreshed by pauseVideoPlayback.
     */
    private int mVideoPosition;
    private VideoView mOfficialTrailerVideoView = null;
    /**
     * Set only when pauseVideoPlayback stopped a playing video; onResume restarts playback and
     * clears it, and it is reported as "VIDEO_IS_PLAYING" both in the result and in saved state.
     */
    private boolean mIsVideoForcedlyPaused;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Util.isOnline(this)) {
            Bundle extras = getIntent().getExtras();
            boolean isVideoPlaying;

            // Restore position and playing state, preferring the saved instance state
            // over the values passed in the intent.
            if (savedInstanceState != null) {
                // Saved state wins because after a recreation the intent still holds the values
                // from the first launch.
                mVideoPosition = savedInstanceState.getInt("VIDEO_POSITION");
                isVideoPlaying = savedInstanceState.getBoolean("VIDEO_IS_PLAYING");
            } else {
                mVideoPosition = extras.getInt("VIDEO_POSITION");
                isVideoPlaying = extras.getBoolean("VIDEO_IS_PLAYING");
            }
            // The URL is always taken from the intent, since it is never put into saved state.
            String uri = extras.getString("URL_KEY");

            setContentView(R.layout.fullscreen_video);
            getActionBar().hide();
            mOfficialTrailerVideoView = (VideoView) findViewById(R.id.programdetailsview_official_trailer_video);
            ImageView fullscreenImageView = (ImageView)findViewById(R.id.programdetailsview_fullscreen_image);
            // Closing goes through onBackPressed so the result is set before the activity
            // finishes.
            fullscreenImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            mOfficialTrailerVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Show the loading indicator while buffering
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    showVideoLoading();
                                    break;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    dismissVideoLoading();
                                    break;
                            }
                            // Returning true marks every info code as handled, including ones not
                            // listed above.
                            return true;
                        }
                    });
                    // Preparation is finished, so the scrim is hidden even if no rendering-start
                    // event ever arrives.
                    dismissVideoLoading();
                }
            });

            mOfficialTrailerVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    dismissVideoLoading();

                    // The tag lookup keeps repeated errors from stacking a second dialog on top of
                    // one already shown.
                    if (getFragmentManager()
                            .findFragmentByTag(VideoErrorDialogFragment.class.getSimpleName()) == null) {

                        Bundle args = new Bundle();
                        args.putInt("video_error_type", what);

                        VideoErrorDialogFragment dialog = new VideoErrorDialogFragment();
                        dialog.setArguments(args);
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Dismissing the error dialog closes the player without setting a
                                // result.
                                finish();
                            }
                        });
                        dialog.show(getFragmentManager(), VideoErrorDialogFragment.class.getSimpleName());
                    }
                    // Returning true tells VideoView the error is handled, so it does not show its
                    // own error dialog or fall through to completion handling.
                    return true;
                }
            });
            mOfficialTrailerVideoView.setVideoURI(Uri.parse(uri));

            // If the video was not playing, it only seeks and stays paused at mVideoPosition.
            if (isVideoPlaying) {
                mOfficialTrailerVideoView.start();
            }
            mOfficialTrailerVideoView.seekTo(mVideoPosition);
            mOfficialTrailerVideoView.setMediaController(new MediaControllerWithFullscreenIcon(this, fullscreenImageView));

        } else {
            Intent intent = new Intent(this, NoNetworkActivity.class);
            intent.putExtra("return-activity-intent", getIntent());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        //Collect lately acquired data
        setResult();
        // The result must be set before super.onBackPressed finishes the activity.
        super.onBackPressed();
    }

    private void setResult() {
        // Stops the video from being played in the background
        pauseVideoPlayback();

        Intent returnIntent = new Intent();
        // Example: the video is playing at 42 s when back is pressed, so the result carries true
        // and 42000.
        returnIntent.putExtra("VIDEO_IS_PLAYING", mIsVideoForcedlyPaused);
        returnIntent.putExtra("VIDEO_POSITION", mVideoPosition);
        setResult(RESULT_OK, returnIntent);
    }

    @Override
    protected void onResume() {
        // Resume video from previous spot
        if (mOfficialTrailerVideoView != null) {
            // Seeking before start makes playback resume at the captured spot rather than from the
            // beginning.
            mOfficialTrailerVideoView.seekTo(mVideoPosition);
            if (mIsVideoForcedlyPaused) {
                mOfficialTrailerVideoView.start();
                // Cleared so that a later pause of a video the user had stopped does not report it
                // as playing.
                mIsVideoForcedlyPaused = false;
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pause playback unless the activity is finishing
        if (!isFinishing()) {
            pauseVideoPlayback();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        /*
         * Preserve the current video position and whether it is playing or not.
         * While the video is still loading during a configuration change, the playing
         * state is taken from the launching intent instead.
         */
        View loadingViewScrim = findViewById(R.id.fullscreen_official_trailer_loading);
        // During a rotation while the scrim is still visible, playback may not have begun yet, so
        // the flag would read false; the intent's original request is saved instead.
        if (loadingViewScrim.getVisibility() == View.VISIBLE && isChangingConfigurations()) {
            Bundle extras = getIntent().getExtras();
            outState.putBoolean("VIDEO_IS_PLAYING",
                    extras.getBoolean("VIDEO_IS_PLAYING"));
        } else if (mOfficialTrailerVideoView != null) {
            outState.putBoolean("VIDEO_IS_PLAYING", mIsVideoForcedlyPaused);
        }
        // The position is saved in every branch, even when neither playing-state branch applies.
        outState.putInt("VIDEO_POSITION", mVideoPosition);
        super.onSaveInstanceState(outState);
    }

    private void dismissVideoLoading() {
        View loadingViewScrim = findViewById(R.id.fullscreen_official_trailer_loading);
        // findViewById can return null, so the scrim is changed only when it is found.
        if (loadingViewScrim != null) {
            loadingViewScrim.setVisibility(View.GONE);
        }
    }

    private void showVideoLoading() {
        View loadingViewScrim = findViewById(R.id.fullscreen_official_trailer_loading);
        if (loadingViewScrim != null) {
            loadingViewScrim.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pause and Set progress for the Video, also flag whether the Video was forcedly paused or not,
     * this to be able to tell if we later should start the Video and Audio again.
     */
    public void pauseVideoPlayback() {
        if (mOfficialTrailerVideoView != null) {
            // Checking isPlaying first means the flag is set only when this call actually stops
            // playback.
            if (mOfficialTrailerVideoView.isPlaying()) {
                mOfficialTrailerVideoView.pause();
                mIsVideoForcedlyPaused = true;
            }
            // A reported position of 0 is ignored, so a reset player does not erase the last known
            // spot.
            if (mOfficialTrailerVideoView.getCurrentPosition() > 0) {
                mVideoPosition = mOfficialTrailerVideoView.getCurrentPosition();
            }
        }
    }
}
