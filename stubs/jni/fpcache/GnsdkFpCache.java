package jni.fpcache;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jni.manager.GnsdkErrors;

/**
 * Stand-in for the recognition SDK's native fingerprint cache (the SDK is a native library that
 * no registry serves). It holds, for the whole process, the records of the fingerprint bundles
 * ingested (the app's *.bi assets), by audio signature.
 * <p>
 * Bundle format (UTF-8 text): records separated by blank lines; each line "key = value"; lines
 * starting with '#' are comments. "signature" is the audio signature that jni.acr.GnsdkAcr
 * computes (4 hex digits); the other keys are what the metadata objects read (title, position,
 * airing.*, channel.*, program.*, work.*, xid.* under program. or work.).
 */
public class GnsdkFpCache {

    private static final Map<String, List<String>> sRecords = new HashMap<>();

    /** Adds the records of one bundle; a bundle without any signed record is not valid. */
    public static int gnsdk_fpcache_ingest(byte[] bundle, int size) {
        int added = 0;
        synchronized (sRecords) {
            for (String record : records(new String(bundle, 0, size, StandardCharsets.UTF_8))) {
                String signature = fields(record).get("signature");
                if (signature != null) {
                    List<String> same = sRecords.computeIfAbsent(signature.toLowerCase(), k -> new ArrayList<>());
                    if (!same.contains(record)) {
                        same.add(record);
                    }
                    added++;
                }
            }
        }
        return added > 0 ? GnsdkErrors.SDKMGRERR_NoError : GnsdkErrors.SDKMGRERR_InvalidFormat;
    }

    /** The records ingested under a signature (none when unknown). */
    public static List<String> lookup(String signature) {
        synchronized (sRecords) {
            List<String> same = sRecords.get(signature.toLowerCase());
            return same == null ? new ArrayList<String>() : new ArrayList<>(same);
        }
    }

    /** Splits text into its records, comments dropped. */
    public static List<String> records(String text) {
        List<String> records = new ArrayList<>();
        StringBuilder record = new StringBuilder();
        for (String line : text.split("\r?\n")) {
            if (line.trim().isEmpty()) {
                if (record.length() > 0) {
                    records.add(record.toString());
                    record.setLength(0);
                }
            } else if (!line.trim().startsWith("#")) {
                record.append(line.trim()).append('\n');
            }
        }
        if (record.length() > 0) {
            records.add(record.toString());
        }
        return records;
    }

    /** The "key = value" fields of one record. */
    public static Map<String, String> fields(String record) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String line : record.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                fields.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return fields;
    }
}
