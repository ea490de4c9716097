package com.velnenor.trackidcommon.util;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class helps applications to ignore accidental double user interactions.
 */
public final class UserInteraction {

    private static final int DEFAUL_TIME_INTERVAL = 800;
    private static UserInteraction sInstance = new UserInteraction();

    /**
     * Weak keys let discarded views drop out. The map is unsynchronized.
     */
    private final Map<View, Long> mViewMap = new WeakHashMap<View, Long>();

    private UserInteraction() {
    }

    /**
     * Get {@link UserInteraction} instance.
     */
    public static UserInteraction getInstance() {
        return sInstance;
    }

    /**
     * Call this method to find out if you should react to the user interaction with the specified
     * view object.
     * There are many reasons an app could get two onClick calls in "quick" succession and this
     * method checks the time of a call in comparison to the previous interaction with the same
     * view. It is advised to use this method instead of simply wiring off views which actually
     * might be ok, e.g. a card layout could act as first the description was intended and then the
     * card title might appear and it could be intended again.
     * Note: since an input event is given with a resolution of 1 millisecond it is not possible to
     * check whether to interaction where intentional or not any more than that.
     *
     * @param v view that may get the interaction.
     * @param interval time in milliseconds which has to have passed from last interaction with
     *            this view.
     * @return true if user's interaction was accepted, false otherwise.
     */
    public boolean isAllowedToReact(View v, long interval) {
        boolean allowToReact = false;
        // A null view or non-positive interval is always rejected.
        if (v != null && interval > 0) {
            Long prev = mViewMap.get(v);
            // Wall-clock time. If the clock is set back, now - prev goes negative and taps are
            // rejected until it catches up.
            long now = System.currentTimeMillis();

            // Strictly greater, and rejected taps do not refresh the timestamp. With 800 ms, taps
            // at 0, 500 and 801 are accepted, rejected, accepted.
            if (prev == null || now - prev > interval) {
                mViewMap.put(v, now);
                allowToReact = true;
            }
        }
        return allowToReact;
    }

    /**
     * See {@link #isAllowedToReact(View, long)}. Same but using default interval of 800ms, which
     * is probably a good value for many cases.
     * @param v view that may get the interaction.
     * @return true if user's interaction was accepted, false otherwise.
     */
    public boolean isAllowedToReact(View v) {
        return isAllowedToReact(v, DEFAUL_TIME_INTERVAL);
    }
}
