/*
 * Base for the setup steps: each step reports its own position and the one after it as integer
 * step codes, and forwards navigation to the host activity. The host becomes the listener on
 * attach only if it implements SetupFragmentListener, and it is dropped on detach. While no
 * listener is set, the fire methods do nothing.
 */
package com.velnenor.acr.setup;

import android.app.Activity;
import android.support.v4.app.Fragment;

public abstract class SetupFragment extends Fragment {
    /**
     * Step codes, numbered in flow order from WELCOME as 0 to FINISHED as 6.
     */
    public static final int WELCOME = 0;
    public static final int COUNTRY = 1;
    public static final int REGION = 2;
    public static final int ZIPCODE = 3;
    public static final int PROVIDER = 4;
    public static final int ACCOUNT = 5;
    public static final int FINISHED = 6;

    public interface SetupFragmentListener {
        public void onNextSetupStep(int callerStep);
        public void onPreviousSetupStep(int callerStep);
        public void onSetupComplete();
    }

    public abstract int getNextStepInFlow();
    public abstract int getCurrentStepInFlow();

    protected SetupFragmentListener mListener;

    @Override
    public void onAttach(final Activity activity) {
        if (activity instanceof SetupFragmentListener) {
            mListener = (SetupFragmentListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    /**
     * Passes the current step so the listener knows which step asked to move.
     */
    protected void fireOnNext() {
        if (mListener != null) {
            final int callerPage = getCurrentStepInFlow();
            mListener.onNextSetupStep(callerPage);
        }
    }

    protected void fireOnPrevious() {
        if (mListener != null) {
            final int callerPage = getCurrentStepInFlow();
            mListener.onPreviousSetupStep(callerPage);
        }
    }

    protected void fireOnSetupDone() {
        if (mListener != null) {
            mListener.onSetupComplete();
        }
    }
}
