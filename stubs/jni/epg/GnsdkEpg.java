/*
 * Every EPG query function returns the unsupported error code and leaves its output handles and
 * ints unset, so no query, channel, programme or airing lookup can succeed here; the version is a
 * fixed string and the build date is empty.
 */
package jni.epg;

import jni.manager.GnsdkErrors;
import jni.manager.GnsdkHandle;
import jni.manager.GnsdkInt;

/**
 * Stand-in for the recognition SDK's native EPG functions (the SDK is a native library that no
 * registry serves). The stand-in holds no programme guide: every query call answers that the
 * function is not supported, which the Java layer throws as a GnException.
 */
public class GnsdkEpg {

    private static final int UNSUPPORTED = GnsdkErrors.SDKMGRERR_Unsupported;

    public interface gnsdk_epg_callback_fn {
        void callback_fn(byte[] user_data, byte[] callback_data, int status, int percent_complete,
                int bytes_total_sent, byte[] abort_ptr);
    }

    public static String gnsdk_epg_get_version() {
        return "stand-in 1.0";
    }

    public static String gnsdk_epg_get_build_date() {
        return "";
    }

    public static int gnsdk_epg_query_create(byte[] user, gnsdk_epg_callback_fn callback, byte[] context, GnsdkHandle out) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_release(byte[] query) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_option_get(byte[] query, String key, String[] value) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_option_set(byte[] query, String key, String value) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_set_postalcode(byte[] query, String country, String postalCode) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_add_channel_id(byte[] query, String source, String channelId, String index) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_add_tvchannel_gdo(byte[] query, byte[] channel, String index) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_set_time_start(byte[] query, int year, int month, int day, int hour, int minute) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_set_time_end(byte[] query, int year, int month, int day, int hour, int minute) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_set_gdo(byte[] query, byte[] gdo) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_set_text(byte[] query, String key, String value) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_find_channels(byte[] query, GnsdkHandle response) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_find_programs(byte[] query, GnsdkHandle response) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_find_tvproviders(byte[] query, GnsdkHandle response) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_query_find_tvairings(byte[] query, GnsdkHandle response) {
        return UNSUPPORTED;
    }

    public static int gnsdk_epg_timestamp_parse(String timestamp, GnsdkInt year, GnsdkInt month, GnsdkInt day,
            GnsdkInt hour, GnsdkInt minute, GnsdkInt second) {
        return UNSUPPORTED;
    }
}
