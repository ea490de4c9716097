/*
 * Answers the update check from update.json's minimum and latest versions. They are compared part
 * by part on each part's leading digits, and a missing or digitless part counts as zero.
 */
package localserver;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The local server's device-scoped meta routes: the update check.
 */
class MetaRoutes {

    private MetaRoutes() {
    }

    static void register(LocalServer server) {
        server.route("/meta/update", LocalServer.Access.DEVICE, call -> {
            // Below the minimum version forces an update; below the latest one promotes it.
            JsonNode versions = LocalServer.data("update.json");
            String version = call.query.get("applicationVersion");
            ObjectNode answer = LocalServer.JSON.createObjectNode();
            if (version == null) {
                return LocalServer.Answer.status(400);
            } else if (compare(version, versions.get("minimumVersion").getTextValue()) < 0) {
                answer.put("action", "forceUpdate");
            } else if (compare(version, versions.get("latestVersion").getTextValue()) < 0) {
                answer.put("action", "promoteUpdate");
            } else {
                answer.put("action", "none");
            }
            return LocalServer.Answer.json(answer);
        });
    }

    /** Compares dotted versions part by part as numbers: "1.10" is after "1.9". */
    static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parse(left[i]) : 0;
            int r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
