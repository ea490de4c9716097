/*
 * Shows an OK/Cancel alert that asks whether to remove one history entry, and passes the choice to
 * the hosting activity. setActivityData stores the entry in the fragment's arguments before the
 * dialog is shown. onCreateDialog reads the entry back and hands it to the activity on OK.
 */
package com.velnenor.acr.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velnenor.acr.R;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

/**
 * Asks whether one history entry should be removed, and tells the hosting activity, which must
 * implement {@link HistoryRemoveEntryDialogListener}.
 */
public class HistoryRemoveEntryDialogFragment extends DialogFragment {

    /**
     * Key of the entry in the fragment's arguments bundle.
     */
    private static final String ARG_ACTIVITY_DATA = "activity-data";

    /**
     * Filled in onCreateDialog from the arguments, and read when OK is clicked.
     */
    private UserActivityData mActivityData;

    public interface HistoryRemoveEntryDialogListener {
        void onRemoveEntryDialogPositiveClick(UserActivityData userActivityData);

        void onRemoveEntryDialogNegativeClick();
    }

    /**
     * Must run before the dialog is created, because onCreateDialog reads the entry from the
     * arguments this sets.
     */
    public void setActivityData(UserActivityData activityData) {
        // Kept in the arguments, so a dialog that is recreated still removes this entry.
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_ACTIVITY_DATA, activityData);
        // Replaces any arguments set earlier, so only the last entry given is kept.
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reading the entry here, not from a field set by setActivityData, means a dialog rebuilt
        // from its arguments after recreation gets the same entry.
        mActivityData = (UserActivityData) getArguments().getSerializable(ARG_ACTIVITY_DATA);
        final HistoryRemoveEntryDialogListener listener =
                (HistoryRemoveEntryDialogListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.dialog_remove_history_entry)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The activity receives the entry and does the removal; the dialog removes
                        // nothing itself.
                        listener.onRemoveEntryDialogPositiveClick(mActivityData);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel carries no entry, since nothing is to be removed.
                        listener.onRemoveEntryDialogNegativeClick();
                    }
                })
                .create();
    }
}
