/*
 * Offers the same static method names as android.util.Log, but every logging call is a no-op that
 * returns -1, so nothing reaches logcat. The only real output is appendLog, which writes one
 * timestamped line per call to a text file in the app's external "logs" directory, and only when
 * Util reports external storage as writable.
 */
package com.velnenor.trackidcommon.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Exposes the android.util.Log API with logging turned off, plus appending logs to a file.
 */
public class Log {
    /**
     * Should debug logging be sent to logcat
     */
    public static final boolean LOGGING_ENABLED = false;

    private static final String LOG_FILES_DIRECTORY_NAME = "logs";
    private static final String LOG_FILE_DEFAULT_NAME = "TrackID_TV_Default_Log.txt";

    @SuppressWarnings("unused")
    public static final int println(final int priority, final String tag, final String msg) {
        // Returns -1 without writing anything. Every v, d, i, w, e and wtf overload below does the
        // same, so log calls elsewhere in this package produce no output.
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int v(final String tag, final String msg) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int v(final String tag, final String msg, final Throwable tr) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int d(final String tag, final String msg) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int d(final String tag, final String msg, final Throwable tr) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int i(final String tag, final String msg) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int i(final String tag, final String msg, final Throwable tr) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int w(final String tag, final String msg) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int w(final String tag, final String msg, final Throwable tr) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final boolean isLoggable(final String tag, final int level) {
        // Reports every tag and level as not loggable, which matches the silent methods around it.
        return false;
    }

    @SuppressWarnings("unused")
    public static final int w(final String tag, final Throwable tr) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int e(final String tag, final String msg) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int e(final String tag, final String msg, final Throwable tr) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int wtf(final String tag, final String msg) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int wtf(final String tag, final Throwable tr) {
        return -1;
    }

    @SuppressWarnings("unused")
    public static final int wtf(final String tag, final String msg, final Throwable tr) {
        return -1;
    }

    /**
     * Appends logs which are received as a parameter to a text file.
     *
     * @param context TrackID application context
     * @param logString Log string which will be written in the file
     * @param logFileName Name of the file where the log String will be saved
     */
    public static void appendLog(Context context, String logString, String logFileName) {

        /** Create the file if not exists */
        if (Util.isExternalStorageWritable()) {
            File logFile;

            // A null or empty logFileName falls back to LOG_FILE_DEFAULT_NAME, so all such callers
            // share one file.
            if (TextUtils.isEmpty(logFileName)) {
                logFile = new File(context.getExternalFilesDir(LOG_FILES_DIRECTORY_NAME), LOG_FILE_DEFAULT_NAME);
            } else {
                logFile = new File(context.getExternalFilesDir(LOG_FILES_DIRECTORY_NAME), logFileName);
            }

            // If createNewFile fails, the error is only printed and the method goes on. FileWriter
            // in append mode below can still create the missing file.
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            /** Write data to the file */
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS",
                    Locale.getDefault());
            // The timestamp has no year. For example, a call at 14:05:09.042 on 3 March with
            // "started" writes the line "03-03 14:05:09.042 started".
            String datatime = dateFormat.format(new Date());

            // A null or empty logString writes nothing, although the file may already have been
            // created above.
            if (!TextUtils.isEmpty(logString)) {
                try {
                    // The true argument opens the file in append mode, so earlier lines are kept.
                    // Each call opens and closes its own writer, and close flushes the buffered
                    // line to disk.
                    BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
                    buf.append(datatime + " " + logString);
                    buf.newLine();
                    buf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
