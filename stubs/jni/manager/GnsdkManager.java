package jni.manager;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the recognition SDK's native manager functions. A metadata object (GDO) is the
 * plain "key = value" text of the stand-in's records (see jni.fpcache.GnsdkFpCache).
 */
public class GnsdkManager {

    /** Builds a GDO naming one id: its TUI, tag and id source. */
    public static int gnsdk_manager_gdo_create_from_id(String id, String tag, String source, GnsdkHandle out) {
        if (id == null || out == null) {
            return GnsdkErrors.SDKMGRERR_InvalidArg;
        }
        String text = "tui = " + id + "\ntui_tag = " + (tag == null ? "" : tag) + "\nsource = " + source + "\n";
        out.blob = text.getBytes(StandardCharsets.UTF_8);
        return GnsdkErrors.SDKMGRERR_NoError;
    }

    /** A serialized GDO is its text. */
    public static int gnsdk_manager_gdo_deserialize(String serialized, GnsdkHandle out) {
        if (serialized == null || out == null) {
            return GnsdkErrors.SDKMGRERR_InvalidArg;
        }
        out.blob = serialized.getBytes(StandardCharsets.UTF_8);
        return GnsdkErrors.SDKMGRERR_NoError;
    }

    /** A GDO is plain text here; releasing it frees nothing. */
    public static int gnsdk_manager_gdo_release(byte[] gdo) {
        return GnsdkErrors.SDKMGRERR_NoError;
    }
}
