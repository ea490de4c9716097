/*
 * Shows an OK/Cancel alert that asks whether to remove the whole history, and passes the choice to
 * the hosting activity. The activity is cast to the listener when the dialog is built, and each
 * button calls its own listener method.
 */
package com.velnenor.acr.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnenor.acr.R;

/**
 * Asks whether the whole history should be removed, and tells the hosting activity, which must
 * implement {@link HistoryRemoveAllDialogListener}.
 */
public class HistoryRemoveAllDialogFragment extends DialogFragment {

    /**
     * The hosting activity must implement this, because onCreateDialog casts getActivity() to it.
     */
    public interface HistoryRemoveAllDialogListener {
        void onRemoveAllDialogPositiveClick();

        void onRemoveAllDialogNegativeClick();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // An activity that does not implement the listener makes this cast throw
        // ClassCastException when the dialog is created.
        final HistoryRemoveAllDialogListener listener =
                (HistoryRemoveAllDialogListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_clear_history)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK is passed on as a positive click; the dialog itself removes nothing.
                        listener.onRemoveAllDialogPositiveClick();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel is passed on too, so the activity is told about either choice.
                        listener.onRemoveAllDialogNegativeClick();
                    }
                })
                .create();
    }
}
