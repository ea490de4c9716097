/*
 * Keeps each query in a static map under an 8-byte id that also serves as its handle, so every
 * call taking a handle first resolves it and returns HandleObjectInvalid when the id is unknown or
 * released. Audio writes fail with NotInited until init_audio_stream has set the rate, format and
 * one-second ring buffer. Each write folds frames to mono into that buffer and runs the analysis
 * under the query's lock. The status and result callbacks are collected there and run only after
 * the lock is dropped; any left are skipped once the query is released. Release succeeds only with
 * the same callbacks object the query was created with.
 */
package jni.acr;

import com.ixdavan.gnsdk.Manager.GnException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jni.fpcache.GnsdkFpCache;
import jni.manager.GnsdkErrors;
import jni.manager.GnsdkHandle;

/**
 * Stand-in for the recognition SDK's native ACR functions (the SDK is a native library that no
 * registry serves). A query takes the audio written to it, keeps its last second (mono), and at
 * each new second of audio computes a signature: for 16 tones (400, 600, ... 3400 Hz) whether the
 * tone's Goertzel power is above an eighth of the strongest one, as 4 hex digits (bit k for
 * 400 + 200k Hz). Audio whose 20 ms frames are above 95% silent has the signature "silence".
 * <p>
 * A lookup runs on the first second, when the signature changes (reported as a transition), when
 * "gnsdk_acr_max_time_btwn_lookup" seconds have passed (-1, never, by default) and on a manual
 * lookup (on the next audio written once a second is held). It reports its statuses (10, 45, 50,
 * 80 with the silent share, 100) and a result holding the fingerprint cache's records for the
 * signature: none for silence or an unknown signature. Callbacks come on the thread writing audio.
 */
public class GnsdkAcr {

    public interface gnsdk_acr_callbacks_t {
        void callback_status_fn(byte[] context, byte[] query_handle, int fp_status, int internal_error,
                int bytes_fingerprinted, float audiolevel_db, int percent_complete, String msg);

        void callback_result_fn(byte[] context, byte[] query_handle, byte[] response_result_handle,
                int response_fp_status, int internal_error, float audiolevel_db) throws GnException;
    }

    private static final int FORMAT_PCM8 = 0;
    private static final int FORMAT_PCM16 = 1;
    private static final int BANDS = 16;
    private static final double SILENT_FRAME_RMS = 100;
    private static final String SILENCE = "silence";

    private static final Map<Long, Query> sQueries = new HashMap<>();
    private static long sNextId = 1;

    private static final class Query {
        final byte[] handle;
        final gnsdk_acr_callbacks_t callbacks;
        final byte[] context;
        final Map<String, String> options = new HashMap<>();
        int rate;
        int channels;
        int format = -1;
        int[] window;
        int position;
        int filled;
        int fresh;
        boolean manualPending;
        String lastSignature;
        int secondsSinceLookup;
        volatile boolean released;

        Query(byte[] handle, gnsdk_acr_callbacks_t callbacks, byte[] context) {
            this.handle = handle;
            this.callbacks = callbacks;
            this.context = context;
            options.put("gnsdk_acr_max_time_btwn_lookup", "-1");
        }
    }

    public static String gnsdk_acr_get_version() {
        return "stand-in 1.0";
    }

    public static int gnsdk_acr_query_create(byte[] user, gnsdk_acr_callbacks_t callbacks, byte[] context,
            GnsdkHandle out) {
        if (user == null || callbacks == null || out == null) {
            return GnsdkErrors.SDKMGRERR_InvalidArg;
        }
        synchronized (sQueries) {
            long id = sNextId++;
            out.blob = ByteBuffer.allocate(8).putLong(id).array();
            sQueries.put(id, new Query(out.blob, callbacks, context));
        }
        return GnsdkErrors.SDKMGRERR_NoError;
    }

    private static Query query(byte[] handle) {
        if (handle == null || handle.length != 8) {
            return null;
        }
        synchronized (sQueries) {
            return sQueries.get(ByteBuffer.wrap(handle).getLong());
        }
    }

    public static int gnsdk_acr_query_init_audio_stream(byte[] handle, int sourceType, int sampleRate,
            int sampleFormat, int channels) {
        Query q = query(handle);
        if (q == null) {
            return GnsdkErrors.SDKMGRERR_HandleObjectInvalid;
        }
        if (sampleRate < 2 * (400 + 200 * BANDS) || channels < 1 || channels > 2
                || (sampleFormat != FORMAT_PCM8 && sampleFormat != FORMAT_PCM16)) {
            return GnsdkErrors.SDKMGRERR_InvalidArg;
        }
        synchronized (q) {
            q.rate = sampleRate;
            q.channels = channels;
            q.format = sampleFormat;
            q.window = new int[sampleRate];
            q.position = 0;
            q.filled = 0;
            q.fresh = 0;
        }
        return GnsdkErrors.SDKMGRERR_NoError;
    }

    public static int gnsdk_acr_query_write_audio_data(byte[] handle, byte[] audio, int size, long timestamp) {
        Query q = query(handle);
        if (q == null) {
            return GnsdkErrors.SDKMGRERR_HandleObjectInvalid;
        }
        List<Runnable> calls = new ArrayList<>();
        synchronized (q) {
            if (q.window == null) {
                return GnsdkErrors.SDKMGRERR_NotInited;
            }
            int bytesPerFrame = (q.format == FORMAT_PCM16 ? 2 : 1) * q.channels;
            for (int i = 0; i + bytesPerFrame <= Math.min(size, audio.length); i += bytesPerFrame) {
                int sum = 0;
                for (int c = 0; c < q.channels; c++) {
                    if (q.format == FORMAT_PCM16) {
                        int at = i + 2 * c;
                        sum += (short) ((audio[at] & 0xff) | (audio[at + 1] << 8));
                    } else {
                        sum += ((audio[i + c] & 0xff) - 128) << 8;
                    }
                }
                q.window[q.position] = sum / q.channels;
                q.position = (q.position + 1) % q.rate;
                q.filled = Math.min(q.filled + 1, q.rate);
                q.fresh++;
                if (q.filled == q.rate && (q.fresh >= q.rate || q.manualPending)) {
                    analyse(q, calls);
                    q.fresh = 0;
                }
            }
        }
        for (Runnable call : calls) {
            if (!q.released) {
                call.run();
            }
        }
        return GnsdkErrors.SDKMGRERR_NoError;
    }

    /** Under the query's lock: adds the callbacks that the last second of audio gives. */
    private static void analyse(final Query q, List<Runnable> calls) {
        int[] samples = new int[q.rate];
        for (int i = 0; i < q.rate; i++) {
            samples[i] = q.window[(q.position + i) % q.rate];
        }
        final float silentShare = silentShare(samples, q.rate / 50);
        String signature = silentShare > 0.95f ? SILENCE : signature(samples, q.rate);
        boolean transition = q.lastSignature != null && !signature.equals(q.lastSignature);
        int maxInterval = Integer.parseInt(q.options.get("gnsdk_acr_max_time_btwn_lookup"));
        boolean due = q.manualPending || q.lastSignature == null || transition
                || (maxInterval >= 0 && q.secondsSinceLookup >= maxInterval);
        q.lastSignature = signature;
        q.secondsSinceLookup++;
        if (transition) {
            status(q, calls, 700, 0, "Transition detected");
        }
        if (!due) {
            return;
        }
        q.manualPending = false;
        q.secondsSinceLookup = 0;
        status(q, calls, 10, 0, "Query begin");
        status(q, calls, 45, 0, "Fingerprint started");
        status(q, calls, 50, 0, "Fingerprint generated");
        status(q, calls, 80, silentShare, "Silence ratio");
        List<String> records = SILENCE.equals(signature) ? new ArrayList<String>() : GnsdkFpCache.lookup(signature);
        status(q, calls, 100, 0, "Local lookup complete");
        final byte[] result = String.join("\n", records).getBytes(StandardCharsets.UTF_8);
        calls.add(() -> {
            try {
                q.callbacks.callback_result_fn(q.context, q.handle, result, 100, 0, silentShare);
            } catch (GnException e) {
                // The delegate's result failed; the query goes on.
            }
        });
    }

    private static void status(final Query q, List<Runnable> calls, final int status, final float value,
            final String message) {
        final int bytes = q.rate * 2;
        calls.add(() -> q.callbacks.callback_status_fn(q.context, q.handle, status, 0, bytes, value, 100, message));
    }

    private static float silentShare(int[] samples, int frame) {
        int frames = 0;
        int silent = 0;
        for (int start = 0; start + frame <= samples.length; start += frame) {
            double energy = 0;
            for (int i = start; i < start + frame; i++) {
                energy += (double) samples[i] * samples[i];
            }
            frames++;
            if (Math.sqrt(energy / frame) < SILENT_FRAME_RMS) {
                silent++;
            }
        }
        return frames == 0 ? 1f : (float) silent / frames;
    }

    private static String signature(int[] samples, int rate) {
        double[] power = new double[BANDS];
        double strongest = 0;
        for (int k = 0; k < BANDS; k++) {
            double coeff = 2 * Math.cos(2 * Math.PI * (400 + 200 * k) / rate);
            double s1 = 0;
            double s2 = 0;
            for (int sample : samples) {
                double s = sample + coeff * s1 - s2;
                s2 = s1;
                s1 = s;
            }
            power[k] = s1 * s1 + s2 * s2 - coeff * s1 * s2;
            strongest = Math.max(strongest, power[k]);
        }
        int bits = 0;
        for (int k = 0; k < BANDS; k++) {
            if (power[k] > strongest / 8) {
                bits |= 1 << k;
            }
        }
        return String.format("%04x", bits);
    }

    public static int gnsdk_acr_query_manual_lookup(byte[] handle) {
        Query q = query(handle);
        if (q == null) {
            return GnsdkErrors.SDKMGRERR_HandleObjectInvalid;
        }
        synchronized (q) {
            q.manualPending = true;
        }
        return GnsdkErrors.SDKMGRERR_NoError;
    }

    public static int gnsdk_acr_query_option_set(byte[] handle, String key, String value) {
        Query q = query(handle);
        if (q == null) {
            return GnsdkErrors.SDKMGRERR_HandleObjectInvalid;
        }
        if (key == null || value == null) {
            return GnsdkErrors.SDKMGRERR_InvalidArg;
        }
        if (key.equals("gnsdk_acr_max_time_btwn_lookup")) {
            try {
                Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return GnsdkErrors.SDKMGRERR_InvalidArg;
            }
        }
        synchronized (q) {
            q.options.put(key, value);
        }
        return GnsdkErrors.SDKMGRERR_NoError;
    }

    public static int gnsdk_acr_query_option_get(byte[] handle, String key, String[] value) {
        Query q = query(handle);
        if (q == null) {
            return GnsdkErrors.SDKMGRERR_HandleObjectInvalid;
        }
        synchronized (q) {
            value[0] = q.options.get(key);
        }
        return value[0] == null ? GnsdkErrors.SDKMGRERR_NotFound : GnsdkErrors.SDKMGRERR_NoError;
    }

    /** Ends the query: no callback starts after this, and the handle is no longer valid. */
    public static int gnsdk_acr_query_release(byte[] handle, gnsdk_acr_callbacks_t callbacks) {
        Query q = query(handle);
        if (q == null || q.callbacks != callbacks) {
            return GnsdkErrors.SDKMGRERR_HandleObjectInvalid;
        }
        q.released = true;
        synchronized (sQueries) {
            sQueries.remove(ByteBuffer.wrap(handle).getLong());
        }
        return GnsdkErrors.SDKMGRERR_NoError;
    }

    /** Queries here complete as the audio is written, so there is nothing to wait for. */
    public static int gnsdk_acr_query_wait_for_complete(byte[] handle, int milliseconds) {
        return query(handle) == null ? GnsdkErrors.SDKMGRERR_HandleObjectInvalid : GnsdkErrors.SDKMGRERR_NoError;
    }

    public static int gnsdk_acr_query_write_complete(byte[] handle) {
        return query(handle) == null ? GnsdkErrors.SDKMGRERR_HandleObjectInvalid : GnsdkErrors.SDKMGRERR_NoError;
    }
}
