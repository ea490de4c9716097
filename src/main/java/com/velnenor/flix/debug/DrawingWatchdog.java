package com.velnenor.flix.debug;

import android.os.Debug;
import android.os.SystemClock;

import java.util.Map;

/**
 * A watchdog that monitors the UI thread hanging for longer times. This can detect the occurrence of too long blocking operations during rendering of the UI. It does this
 * by checking that the update() method have been called within a set time from the previous update() call.
 * <p>
 * The watchdog is used only for logging and awaiting the hang, not for actual recovery.
 * <p>
 * Start the watchdog with start method and call update at calls backs and at certain points to detect hangs.
 * <p>
 * Write to SDCard permission on device is required in order to enable tracing of methods, log messages and status is displayed in the log regardless.
 */
public class DrawingWatchdog implements Runnable {

    private final Object mHangLock = new Object();
    private Thread mThread;
    private long mUpdateTime;
    /**
     * Suppresses hang detection until the first update(), because mUpdateTime has no meaningful
     * value before that.
     */
    private boolean mFirstUpdate;
    private boolean mHanged;
    private long mHangDuration;
    private final long mAllowedHangDuration;
    private int mMethodTraceIndex;
    private int mStackTraceLength;
    private final long mStackTraceInterval;
    private String mMethodTraceFilesPrefix;

    /**
     * DrawingWatchdog with default stack trace length
     * 
     * @param allowedHangDuration defines for how long a hang is allowed to occur before logging a stack trace.
     */
    public DrawingWatchdog(long allowedHangDuration) {
        this(allowedHangDuration, 0);
    }

    /**
     * DrawingWatchdog with stack trace logging time interval
     * 
     * @param allowedHangDuration defines for how long a hang is allowed to occur before logging a stack trace.
     * @param stackTraceInterval if > 0, trace methods and repeat trace each <code>interval</code> milliseconds until hang ended.
     * @param methodTraceFilesPrefix Method tracing is generated if not null, named <code>prefix</code> followed by an index [1,2,3...].
     */
    public DrawingWatchdog(long allowedHangDuration, long stackTraceInterval, String methodTraceFilesPrefix) {
        mAllowedHangDuration = allowedHangDuration;
        mStackTraceInterval = stackTraceInterval;
        mStackTraceLength = Integer.MAX_VALUE;
        mMethodTraceFilesPrefix = methodTraceFilesPrefix;
    }

    /**
     * DrawingWatchdog with method tracing
     * 
     * @param allowedHangDuration defines for how long a hang is allowed to occur before logging a stack trace.
     * @param methodTraceFilesPrefix Method tracing is generated if not null, named <code>prefix</code> followed by an index [1,2,3...].
     */
    public DrawingWatchdog(long allowedHangDuration, String methodTraceFilesPrefix) {
        this(allowedHangDuration, 0, methodTraceFilesPrefix);
    }

    /**
     * DrawingWatchdog with stack trace logging time interval
     * 
     * @param allowedHangDuration defines for how long a hang is allowed to occur before logging a stack trace.
     * @param stackTraceInterval if > 0, trace methods and repeat trace each <code>interval</code> milliseconds until hang ended.
     */
    public DrawingWatchdog(long allowedHangDuration, long stackTraceInterval) {
        this(allowedHangDuration, stackTraceInterval, null);
    }

    /**
     * Set the number of stack trace rows to log.
     * 
     * @param rows
     */
    public void setStackTraceLength(int rows) {
        mStackTraceLength = rows;
    }

    /**
     * Start of the watchdog
     */
    public void start() {
        synchronized (this) {
            // Restarting interrupts the previous thread, which then exits on its own, and replaces
            // it with a new one.
            if (mThread != null) {
                stop();
            }
            mFirstUpdate = true;
            mThread = new Thread(this);
            // A daemon thread never keeps the process alive.
            mThread.setDaemon(true);
            mThread.start();
        }
    }

    /**
     * Stop of the watchdog
     */
    public void stop() {
        synchronized (this) {
            if (mThread != null) {
                mThread.interrupt();
            }
        }
    }

    /**
     * Send update ping to the watchdog, ending any detected hang.
     */
    public void update() {
        synchronized (mHangLock) {
            if (mHanged) {
                mHanged = false;
                // Measured from the previous update, so the allowed duration is included. Example:
                // last update at 1000, a call at 2300 gives 1300 ms.
                mHangDuration = SystemClock.uptimeMillis() - mUpdateTime;
                // Wakes the watchdog thread waiting for the hang to end.
                mHangLock.notifyAll();
            }
            mUpdateTime = SystemClock.uptimeMillis();
            mFirstUpdate = false;
        }
    }

    @Override
    public void run() {
        synchronized (this) {
            // A thread already interrupted by stop() exits before doing any work.
            if (Thread.interrupted()) {
                return;
            }
            // Only the thread created by start() may run the loop.
            if (Thread.currentThread() != mThread) {
                throw new IllegalStateException("run() must not be called explicitly.");
            }
        }
        while (true) {
            boolean tracing = false;
            try {
                if (Thread.interrupted()) {
                    break;
                }
                boolean hanged;
                synchronized (mHangLock) {
                    // Example: last update at 1000 with 500 allowed counts as a hang once uptime
                    // exceeds 1500.
                    mHanged = !mFirstUpdate && SystemClock.uptimeMillis() > mUpdateTime + mAllowedHangDuration;
                    hanged = mHanged;
                }

                if (hanged) {
                    Logx.Short.w("DrawingWatchdog: Detected hang above allowed duration of " + mAllowedHangDuration + " ms:");
                    // Only the thread named "main" is logged.
                    logStackTrace("main", mStackTraceLength);

                    if (mMethodTraceFilesPrefix != null) {
                        // The index grows per hang, so each hang writes its own file: prefix1,
                        // prefix2, and so on.
                        Debug.startMethodTracing(mMethodTraceFilesPrefix + (++mMethodTraceIndex));
                        tracing = true;
                    }

                    long hangDuration = 0;
                    if (mStackTraceInterval <= 0) {
                        synchronized (mHangLock) {
                            while (mHanged) {
                                // Waits without a timeout. Only update() or an interrupt ends the
                                // wait, and an interrupt leaves the loop through the catch.
                                mHangLock.wait();
                            }
                            hangDuration = mHangDuration;
                        }
                    } else {
                        // Log stack trace each mStackTraceInterval until hang ended
                        for (boolean stillHanged = true; stillHanged;) {
                            long timeToWaitMs = mStackTraceInterval;
                            synchronized (mHangLock) {
                                if (mHanged) {
                                    // Waits at most one interval, then logs again while the hang
                                    // lasts.
                                    mHangLock.wait(timeToWaitMs);
                                }
                                stillHanged = mHanged;
                                hangDuration = mHangDuration;
                            }
                            if (stillHanged) {
                                long currentHangDuration;
                                synchronized (mHangLock) {
                                    currentHangDuration = SystemClock.uptimeMillis() - mUpdateTime;
                                }
                                Logx.Short.v("DrawingWatchdog: Stack trace after hang of " + currentHangDuration + " ms:");
                                logStackTrace("main", mStackTraceLength);
                            }
                        }
                    }

                    if (mMethodTraceFilesPrefix != null) {
                        Debug.stopMethodTracing();
                        tracing = false;
                        Logx.Short.w("DrawingWatchdog: Wrote method trace file /sdcard/" + mMethodTraceFilesPrefix + mMethodTraceIndex + ".trace");
                    }

                    Logx.Short.w("DrawingWatchdog: Detected hang was " + hangDuration + " ms");
                }
                // The polling period equals the allowed duration. With 500 allowed, a hang is seen
                // between 500 and about 1000 ms after the last update.
                Thread.sleep(mAllowedHangDuration);
            } catch (InterruptedException e) {
                if (tracing) {
                    Debug.stopMethodTracing();
                }
                break;
            }
        }
    }

    private static void logStackTrace(String threadName, int stackTraceLength) {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
            Thread thread = entry.getKey();
            // Matched by name. Only the first thread found with that name is logged.
            if (threadName.equals(thread.getName())) {
                Logx.Short.v("Thread " + thread.getName());
                StackTraceElement[] stackTrace = threads.get(thread);
                // Clamped to the trace length. The default Integer.MAX_VALUE logs the whole trace,
                // and zero or negative logs no rows.
                int nbrRows = Math.min(stackTraceLength, stackTrace.length);
                for (int i = 0; i < nbrRows; i++) {
                    Logx.Short.v("\tat " + stackTrace[i]);
                }
                break;
            }
        }
    }
}
