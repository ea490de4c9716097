package localserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The local server's interactive-content script host: an airing's script, built from
 * data/teleport-scripts.json, and the poll answers that scripts' polls send.
 */
class ScriptRoutes {

    static final String SCRIPT_PATH = "/teleport/script/";
    static final String POLL_PATH = "/teleport/poll";

    private ScriptRoutes() {
    }

    static void register(LocalServer server) {
        // Answers taken per poll id: the count for each answer index.
        Map<String, Map<Integer, Integer>> pollAnswers =
                new ConcurrentHashMap<String, Map<Integer, Integer>>();
        server.route(SCRIPT_PATH, LocalServer.Access.NONE, call -> {
            String airingId = call.path.substring(SCRIPT_PATH.length());
            JsonNode airing = LocalServer.data("teleport-scripts.json").get(airingId);
            if (airing == null) {
                return LocalServer.Answer.status(404);
            }
            return LocalServer.Answer.json(script(server.getBaseUrl(), airingId, airing));
        });
        server.route(POLL_PATH, LocalServer.Access.NONE, call -> {
            Map<String, String> form = call.form();
            String pollId = form.get("id");
            if (!"POST".equals(call.method) || pollId == null || form.get("answer_index") == null) {
                return LocalServer.Answer.status(400);
            }
            Map<Integer, Integer> counts = pollAnswers.computeIfAbsent(pollId,
                    id -> new ConcurrentHashMap<Integer, Integer>());
            counts.merge(Integer.valueOf(form.get("answer_index")), 1, Integer::sum);
            ObjectNode answer = LocalServer.JSON.createObjectNode();
            answer.put("id", pollId);
            ObjectNode tally = answer.putObject("answers");
            for (Map.Entry<Integer, Integer> count : counts.entrySet()) {
                tally.put(String.valueOf(count.getKey()), count.getValue());
            }
            return LocalServer.Answer.json(answer);
        });
    }

    /**
     * An airing that moved answers its new place; otherwise each module gets its id (its place in
     * the list), its timestamp from the airing's start, and its data: HTML URL-encoded under
     * "data", the other types' JSON as a string under "data_raw" with the server's own paths
     * made absolute.
     */
    private static ObjectNode script(String baseUrl, String airingId, JsonNode airing) {
        ObjectNode script = LocalServer.JSON.createObjectNode();
        if (airing.has("location")) {
            script.put("location", baseUrl + SCRIPT_PATH + airing.get("location").getTextValue());
            return script;
        }
        script.put("airing_id", airingId);
        script.put("duration", airing.get("duration").getIntValue());
        script.put("ttl", airing.get("ttl").getIntValue());
        ArrayNode modules = script.putArray("modules");
        int id = 0;
        for (JsonNode entry : airing.get("modules")) {
            ObjectNode module = modules.addObject();
            module.put("id", ++id);
            module.put("type", entry.get("type").getTextValue());
            module.put("timestamp", entry.get("at").getIntValue());
            module.put("duration", entry.get("duration").getIntValue());
            JsonNode content = entry.get("content");
            if (content.isTextual()) {
                module.put("data", URLEncoder.encode(content.getTextValue(), StandardCharsets.UTF_8));
            } else {
                module.put("data_raw", absolute(baseUrl, content).toString());
            }
        }
        return script;
    }

    /** Text values that start with "/" become URLs on this server. */
    private static JsonNode absolute(String baseUrl, JsonNode node) {
        if (node.isObject()) {
            ObjectNode object = (ObjectNode) node;
            for (Iterator<String> names = object.getFieldNames(); names.hasNext(); ) {
                String name = names.next();
                JsonNode value = object.get(name);
                if (value.isTextual() && value.getTextValue().startsWith("/")) {
                    object.put(name, baseUrl + value.getTextValue());
                } else {
                    absolute(baseUrl, value);
                }
            }
        } else if (node.isArray()) {
            for (JsonNode item : node) {
                absolute(baseUrl, item);
            }
        }
        return node;
    }
}
