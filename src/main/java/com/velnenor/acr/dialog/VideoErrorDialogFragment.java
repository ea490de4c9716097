/*
 * Shows an alert that a video cannot be played, using the platform's own error title and messages,
 * looked up by name. onCreateDialog picks the message from the "video_error_type" argument, and
 * onDismiss passes the dismissal on to the listener set with setOnDismissListener.
 */
package com.velnenor.acr.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;

/**
 * Tells that a video cannot be played, with the platform's own video error texts for the
 * "video_error_type" argument (a MediaPlayer error). The listener set with setOnDismissListener
 * is told when the dialog goes.
 */
public class VideoErrorDialogFragment extends DialogFragment {

    /**
     * Kept only in this field, not in the arguments, so a fragment recreated by the system has no
     * listener until one is set again.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With no arguments, or with no "video_error_type" in them, the type is 0.
        int type = getArguments() != null ? getArguments().getInt("video_error_type") : 0;
        // Only MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK gets its own text; any other type, 0
        // included, gets the unknown-error text.
        String message = type == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                ? "VideoView_error_text_invalid_progressive_playback"
                : "VideoView_error_text_unknown";
        return new AlertDialog.Builder(getActivity())
                .setTitle(systemString("VideoView_error_title"))
                .setMessage(systemString(message))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private static String systemString(String name) {
        Resources system = Resources.getSystem();
        // Looks up the id by name in the "android" package and reads the string from the system
        // resources, so the text follows the device's language.
        return system.getString(system.getIdentifier(name, "string", "android"));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment handles its own dismissal first, and then the listener is told.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }
}
