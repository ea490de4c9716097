package com.velnenor.acr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Runs blocking app code on a worker thread while the main looper delivers Volley's answers.
 */
public final class Background {

    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    private Background() {
    }

    public static <T> T run(Callable<T> work) throws Exception {
        Future<T> result = WORKER.submit(work);
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(30);
        while (!result.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return result.get(1, TimeUnit.SECONDS);
    }

    /** Idles the main looper until the condition holds or 30 s pass. */
    public static void until(Callable<Boolean> condition) throws Exception {
        until(condition, TimeUnit.SECONDS.toMillis(30));
    }

    /** Idles the main looper until the condition holds or the time (ms) passes. */
    public static void until(Callable<Boolean> condition, long timeMs) throws Exception {
        long end = System.currentTimeMillis() + timeMs;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
