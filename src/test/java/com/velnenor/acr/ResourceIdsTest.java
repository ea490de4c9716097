/*
 * Compares the ids compiled into R's nested classes with those that the aapt tool prints for the
 * packaged file target/app.ap_, so aapt must be on the path and that file must already be built.
 */
package com.velnenor.acr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every resource in the packaged table has the id that R.java gives its type/name.
 */
public class ResourceIdsTest {

    @Test
    public void packagedIdsMatchRJava() throws Exception {
        Map<String, Integer> rIds = new HashMap<>();
        for (Class<?> kind : R.class.getClasses()) {
            for (Field field : kind.getFields()) {
                // Only int fields are taken, with keys in the form type/name; styleable is skipped
                // because its int fields are attribute indexes, not resource ids.
                if (field.getType() == int.class && !kind.getSimpleName().equals("styleable")) {
                    rIds.put(kind.getSimpleName() + "/" + field.getName(), field.getInt(null));
                }
            }
        }
        Process dump = new ProcessBuilder("aapt", "dump", "resources", "target/app.ap_")
                .redirectErrorStream(true).start();
        // Group 1 is the hex id and group 2 the type/name after the package, the same form as the
        // keys above.
        Pattern spec = Pattern.compile("spec resource 0x([0-9a-f]+) com\\.velnenor\\.acr:(\\S+):");
        int checked = 0;
        try (BufferedReader lines = new BufferedReader(
                new InputStreamReader(dump.getInputStream()))) {
            for (String line; (line = lines.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find() && rIds.containsKey(m.group(2))) {
                    assertEquals(m.group(2), (long) rIds.get(m.group(2)),
                            Long.parseLong(m.group(1), 16));
                    checked++;
                }
            }
        }
        // Errors are merged into the output read above, so the whole dump has been drained before
        // waiting on aapt's exit status.
        assertEquals(0, dump.waitFor());
        // Without this, a dump with no matching lines would pass having compared nothing.
        assertTrue(checked > 0);
    }
}
