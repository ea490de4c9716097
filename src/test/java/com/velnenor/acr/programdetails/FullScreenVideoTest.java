/*
 * Opens FullScreenVideo with a video URL, a start position and a playing flag, and checks both
 * ways it ends. Back hands the current position and playing state to the caller as the result. A
 * playback error shows the error dialog, and dismissing it finishes the activity.
 */
package com.velnenor.acr.programdetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.VideoView;

import com.velnenor.acr.R;
import com.velnenor.acr.dialog.VideoErrorDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullScreenVideoTest {

    private static final String VIDEO = "http://localhost:1/media/tv-1003-1500.mp4";

    private FullScreenVideo start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenVideo.class);
        intent.putExtra("URL_KEY", VIDEO);
        // The activity starts at 4200 and playing; the back test seeks to 5000, so a returned 5000
        // shows the position is read from the view, not copied from the intent.
        intent.putExtra("VIDEO_POSITION", 4200);
        intent.putExtra("VIDEO_IS_PLAYING", true);
        return Robolectric.buildActivity(FullScreenVideo.class, intent).setup().get();
    }

    @Test
    public void backReturnsThePositionAndPlayingState() {
        FullScreenVideo activity = start();
        VideoView video = (VideoView) activity.findViewById(
                R.id.programdetailsview_official_trailer_video);
        // The shadow reports the URI the activity gave the VideoView, so the URL is checked
        // without any playback.
        assertEquals(VIDEO, shadowOf(video).getVideoURIString());
        assertTrue(video.isPlaying());
        video.seekTo(5000);

        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(5000, result.getIntExtra("VIDEO_POSITION", 0));
        assertTrue(result.getBooleanExtra("VIDEO_IS_PLAYING", false));
    }

    @Test
    public void aFailedVideoShowsTheErrorAndItsDismissalCloses() {
        FullScreenVideo activity = start();
        VideoView video = (VideoView) activity.findViewById(
                R.id.programdetailsview_official_trailer_video);

        // Invokes the error listener the activity set on the VideoView. The dialog is shown
        // through the main looper, which is idled before the dialog is looked up by its class's
        // simple name.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(VideoErrorDialogFragment.class.getSimpleName());
        dialog.dismiss();
        // Idling again lets the dismissal run, and that finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
    }
}
