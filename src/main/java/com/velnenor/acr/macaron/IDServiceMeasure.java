/*
 * Turns a stream of integer status codes and match outcomes from an identification service into
 * debug log lines with elapsed milliseconds. measureStates is fed each status in order and records
 * timestamps plus the last recognised status. match reads those timestamps to report the time
 * since the last transition and since the last query began. The stored last state drives
 * mute-period detection, so calls must arrive in event order.
 */
package com.velnenor.acr.macaron;

import android.content.Context;

import com.velnenor.trackidcommon.util.Log;

/**
 * Measures and logs the timings between identification service states.
 */
public class IDServiceMeasure {

    private Context mContext = null;
    private String LOG_TAG = IDServiceMeasure.class.getSimpleName();

    /**
     * -1 means no status has been seen yet; it equals none of the GnStatusTypes codes, so the
     * first call never opens a mute period.
     */
    private int mLastState = -1;
    private int mMatchNumber = 0;
    private int mFingerprintNumber = 0;

    private long mFingerPrintStart = 0;
    private long mFingerPrintGenerated = 0;
    private long mQueryBegin = 0;
    private long mOnlineLookup = 0;
    private long mMutePeriod = 0;

    /**
     * Set at construction so that a match arriving before any TRANSITION_DETECTED is timed from
     * when the measurer was created.
     */
    private long mTransition = 0;

    public IDServiceMeasure(Context context) {
        mContext = context;
        mTransition = now();
    }

    /**
     * True from a mute-period start in measureStates until the next FINGERPRINT_STARTED, which
     * logs the duration and clears it.
     */
    private boolean mInMutePeriod = false;

    /**
     * Codes compared against the int given to measureStates; MATCH and NO_MATCH are only assigned
     * by match() and are never switched on.
     */
    public static class GnStatusTypes {
        public static final int QUERY_BEGIN = 1010;
        public static final int NETWORK_RECEIVING = 1040;
        public static final int FINGERPRINT_STARTED = 1045;
        public static final int FINGERPRINT_GENERATED = 1050;
        public static final int ONLINE_LOOKUP_COMPLETE = 1110;
        public static final int MATCH = 1200;
        public static final int NO_MATCH = 1210;
        public static final int TRANSITION_DETECTED = 1700;
    }

    public void measureStates(int status) {

        // If we went from ONLINE_LOOKUP_COMPLETE/TRANSITION_DETECTED and the next state is not
        // FINGERPRINT_STARTED, then a mute period begins.
        if (mLastState == GnStatusTypes.ONLINE_LOOKUP_COMPLETE
                || mLastState == GnStatusTypes.TRANSITION_DETECTED) {
            // For example, ONLINE_LOOKUP_COMPLETE followed by QUERY_BEGIN starts a mute period
            // stamped at the moment QUERY_BEGIN arrives.
            if (status != GnStatusTypes.FINGERPRINT_STARTED) {
                mInMutePeriod = true;
                mMutePeriod = now();
            }
        }

        // If we went from FINGERPRINT_GENERATED and the next state is not QUERY_BEGIN, then a
        // mute period begins.
        if (mLastState == GnStatusTypes.FINGERPRINT_GENERATED) {
            if (status != GnStatusTypes.QUERY_BEGIN) {
                mMutePeriod = now();
                mInMutePeriod = true;
            }
        }

        // Codes not listed here leave mLastState unchanged, so the mute checks above keep
        // comparing against the last recognised status.
        switch (status) {
            case GnStatusTypes.QUERY_BEGIN: {

                // Calculate time from ONLINE_LOOKUP_COMPLETE to the next QUERY_BEGIN
                if (mLastState == GnStatusTypes.ONLINE_LOOKUP_COMPLETE) {
                    // Only reached directly after ONLINE_LOOKUP_COMPLETE: a lookup at 5000 ms
                    // followed by a query at 5300 ms logs 300 ms.
                    logMessage("Silent period before sendning new query: "
                            + (now() - mOnlineLookup) + " ms");
                }

                mQueryBegin = now();

                mLastState = GnStatusTypes.QUERY_BEGIN;
                break;
            }
            case GnStatusTypes.NETWORK_RECEIVING:
                mLastState = GnStatusTypes.NETWORK_RECEIVING;
                break;

            case GnStatusTypes.FINGERPRINT_STARTED: {

                mFingerPrintStart = now();

                // A fingerprint starting is what ends a mute period; a period begun at 1000 ms and
                // ended at 1800 ms logs 800 ms.
                if (mInMutePeriod) {
                    logMessage("Ending mute period after: "
                            + (mFingerPrintStart - mMutePeriod) + " ms");
                    mInMutePeriod = false;
                }

                mLastState = GnStatusTypes.FINGERPRINT_STARTED;
                break;
            }

            case GnStatusTypes.FINGERPRINT_GENERATED: {
                mFingerprintNumber++;
                mFingerPrintGenerated = now();

                logMessage("Fingerprint(#"
                        + mFingerprintNumber + "): " + (mFingerPrintGenerated - mFingerPrintStart)
                        + " ms\n");

                // Zeroing the start marks this fingerprint as consumed until the next
                // FINGERPRINT_STARTED stamps it again.
                mFingerPrintStart = 0;
                mLastState = GnStatusTypes.FINGERPRINT_GENERATED;
                break;
            }

            case GnStatusTypes.ONLINE_LOOKUP_COMPLETE: {
                mOnlineLookup = now();
                mLastState = GnStatusTypes.ONLINE_LOOKUP_COMPLETE;
                break;
            }

            case GnStatusTypes.TRANSITION_DETECTED: {
                logMessage("Transition detected");

                mTransition = now();
                // Fingerprint numbering restarts after each transition and after each match, so #n
                // counts fingerprints since the most recent of those.
                mFingerprintNumber = 0;
                mLastState = GnStatusTypes.TRANSITION_DETECTED;
                break;
            }
        }
    }

    /**
     * Both outcomes are timed from the last QUERY_BEGIN; a hit is also timed from the last
     * transition, or from construction if none came yet.
     */
    public void match(boolean match) {

        final long now = now();
        if (match) {
            mMatchNumber++;
            logMessage("Match(#" + mMatchNumber + ") after transition detected: "
                    + (now - mTransition) + " ms");
            logMessage("Match after fingerprint(#"
                    + mFingerprintNumber + ") sent to server:" + (now - mQueryBegin) + " ms");

            mFingerprintNumber = 0;

            // Leaving MATCH or NO_MATCH as the last state means the next status never triggers the
            // mute-period checks at the top of measureStates.
            mLastState = GnStatusTypes.MATCH;
        } else {
            logMessage("No Match, searched for = " + (now - mQueryBegin) + " ms");
            mLastState = GnStatusTypes.NO_MATCH;
        }
    }

    private void logMessage(final String message) {
        Log.d(LOG_TAG, LOG_TAG + ": " + message);
    }

    /**
     * Wall-clock milliseconds; every logged duration is a difference of two of these values.
     */
    private static long now() {
        return System.currentTimeMillis();
    }
}
