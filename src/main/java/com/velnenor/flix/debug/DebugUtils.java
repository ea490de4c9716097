package com.velnenor.flix.debug;

import java.util.ArrayList;

/**
 * Debug functions.
 */
public class DebugUtils {

    private static final boolean DEBUG_ENABLED = FlixConfiguration.DEBUG_ENABLED;

    private static final String NO_MESSAGE = "";

    private static ArrayList<Timing> sTimingStack = new ArrayList<DebugUtils.Timing>();
    private static StringBuffer sBuf = new StringBuffer();

    private static boolean sLogTimingStartMessages = true;

    private DebugUtils() {
        // Prevent instantiation
    }

    /**
     * Logs the current stack trace.
     */
    public static void logStackTrace() {
        logStackTrace(null, 1, 0);
    }

    /**
     * Logs the current stack trace.
     * 
     * @param message The message to prefix the log with.
     */
    public static void logStackTrace(String message) {
        logStackTrace(message, 1, 0);
    }

    /**
     * Logs the current stack trace.
     * 
     * @param stackTraceLength The number of entries of the stack trace to log, counted from this method and out.
     */
    public static void logStackTrace(int stackTraceLength) {
        logStackTrace(null, 1, stackTraceLength);
    }

    /**
     * Logs the current stack trace.
     * 
     * @param message The message to prefix the log with.
     * @param stackTraceLength The number of entries of the stack trace to log, counted from this method and out.
     */
    public static void logStackTrace(String message, int stackTraceLength) {
        logStackTrace(message, 1, stackTraceLength);
    }

    /**
     * Logs the current stack trace.
     * 
     * @param message The message to prefix the log with.
     * @param stackTraceStart The entry of the stack trace to start from, counted from this method and out.
     *        Zero points to this method, one points to the calling method, etc.
     * @param stackTraceLength The number of entries of the stack trace to log from the start entry.
     */
    public static void logStackTrace(String message, int stackTraceStart, int stackTraceLength) {
        // Makes the start index relative to the caller. Example: logStackTrace() passes 1, which
        // becomes 2. That skips this method and the overload, so output starts at the code that
        // called logStackTrace().
        stackTraceStart++; // Skip this method
        if (message != null) {
            Logx.v("Thread " + Thread.currentThread().getName() + ": " + message);
        }
        Exception e = new Exception(); // Used only for the stack trace, but don't pass into Logx to avoid it logging the stack trace unintended.
        StackTraceElement[] stackTrace = e.getStackTrace();
        int end;
        // A length of zero or less logs to the end of the trace. Otherwise the end is clamped to
        // the trace length. Example: start 2, length 5, 4 entries gives end 4.
        if (stackTraceLength > 0) {
            end = Math.min(stackTraceStart + stackTraceLength, stackTrace.length);
        } else {
            end = stackTrace.length;
        }
        for (int i = stackTraceStart; i < end; i++) {
            Logx.v("\tat " + stackTrace[i]);
        }
    }

    /**
     * Throws a general {@link Exception}, using the system {@link java.lang.Thread.UncaughtExceptionHandler}.
     * 
     * @param message The message to use in the thrown exception.
     */
    public static void throwException(String message) {
        // The current thread's name in brackets prefixes the message.
        Exception e = new Exception("[" + Thread.currentThread().getName() + "] " + message);

        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
        // The exception is not thrown. It goes straight to the default handler, and this method
        // returns if the handler does.
        h.uncaughtException(thread, e);
    }

    /**
     * Set if timing start messages should be logged or not.
     * 
     * @param enabled If it should be logged.
     */
    public static void setLogTimingStartMessages(boolean enabled) {
        sLogTimingStartMessages = enabled;
    }

    /**
     * Start timing.
     * 
     * @param message The message to log with it.
     */
    public static void timing(String message) {
        startTiming(message);
    }

    /**
     * Stop timing.
     */
    public static void timing() {
        stopTiming();
    }

    /**
     * Start timing. Timing is disabled, so this does nothing.
     */
    public static void startTiming() {
        startTiming(null);
    }

    /**
     * Start timing. Timing is disabled, so this does nothing.
     * 
     * @param message The message to use when logging the result.
     */
    public static void startTiming(String message) {
    }

    /**
     * Stop timing the specified message. Timing is disabled, so this always returns 0.
     *
     * @return The elapsed time since the timing was started.
     */
    public static long stopTiming(String message) {
        return 0;
    }

    /**
     * Stop timing. Timing is disabled, so this always returns 0.
     *
     * @return The elapsed time since the timing was started.
     */
    public static long stopTiming() {
        return stopTiming(null);
    }

    /**
     * Joins the nested timing messages, outermost first, each followed by ":   ". Example: stack
     * ["load","parse"] with message "x" gives "load:   parse:   x:   ". It reuses the shared
     * static buffer.
     */
    private static String createMessageStackString(String message) {
        String s;
        if (sTimingStack.isEmpty()) {
            s = message + ":   ";
        } else {
            sBuf.setLength(0);
            for (int i = 0, n = sTimingStack.size(); i < n; i++) {
                Timing t = sTimingStack.get(i);
                sBuf.append(t.message).append(":   ");
            }
            sBuf.append(message).append(":   ");
            s = sBuf.toString();
        }
        return s;
    }

    protected static class Timing {
        long startTime;
        long startTimeThread;
        String message;

        public Timing(String message) {
            this.message = message;
        }
    }
}
