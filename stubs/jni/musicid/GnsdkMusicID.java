/*
 * Every function returns the unsupported error and leaves its arguments alone: no query handle is
 * written into the out parameters, no callback fires and no fingerprint is taken. The native SDK
 * instead creates, configures and runs MusicID queries.
 */
package jni.musicid;

import jni.manager.GnsdkErrors;
import jni.manager.GnsdkHandle;
import jni.manager.GnsdkInt;

/**
 * Stand-in for the recognition SDK's native MusicID functions (the SDK is a native library that
 * no registry serves). The stand-in holds no music database: every query call answers that the
 * function is not supported, which the Java layer throws as a GnException.
 */
public class GnsdkMusicID {

    private static final int UNSUPPORTED = GnsdkErrors.MIDERR_Unsupported;

    public interface gnsdk_musicid_callback_fn {
        void callback_fn(byte[] user_data, byte[] query_id, int status, int current_count, int total_count, byte[] info);
    }

    public static int gnsdk_musicid_query_create(byte[] user, gnsdk_musicid_callback_fn callback, byte[] context, GnsdkHandle out) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_release(byte[] query) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_option_get(byte[] query, String key, String[] value) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_option_set(byte[] query, String key, String value) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_add_toc_offset(byte[] query, int offset) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_set_toc_string(byte[] query, String toc) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_set_gdo(byte[] query, byte[] gdo) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_set_text(byte[] query, String key, String value) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_set_fp_data(byte[] query, String data, String type) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_get_fp_data(byte[] query, String[] data) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_fingerprint_begin(byte[] query, String type, int sampleRate, int sampleSize,
            int channels) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_fingerprint_write(byte[] query, GnsdkHandle samples, int bytesPerSample,
            GnsdkInt consumed) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_fingerprint_end(byte[] query) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_find_tracks(byte[] query, GnsdkHandle response) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_find_albums(byte[] query, GnsdkHandle response) {
        return UNSUPPORTED;
    }

    public static int gnsdk_musicid_query_find_matches(byte[] query, GnsdkHandle response) {
        return UNSUPPORTED;
    }
}
