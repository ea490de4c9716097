package localserver;

import com.velnenor.trackidcommon.models.ServerApis;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The local server's programme and work entry points as the tracking screen needs them, answered
 * from the shared catalogue (data/programs.json): an item's title, synopsis and genres, and its
 * self link. Interim: the programme details routes (ProgramRoutes) answer these paths in full.
 */
class TrackerRoutes {

    private TrackerRoutes() {
    }

    static void register(LocalServer server) {
        server.route("/meta/tvprogram", LocalServer.Access.DEVICE,
                call -> item(server, "tvprogram", call.query.get("id")));
        server.route("/meta/work", LocalServer.Access.DEVICE,
                call -> item(server, "work", call.query.get("id")));
    }

    private static LocalServer.Answer item(LocalServer server, String type, String id)
            throws java.io.IOException {
        for (JsonNode item : LocalServer.data("programs.json")) {
            if (item.get("id").getTextValue().equals(id)
                    && type.equals(item.get("type").getTextValue())) {
                ObjectNode answer = LocalServer.JSON.createObjectNode();
                answer.put("title", item.get("title").getTextValue());
                answer.put("synopsis", item.get("synopsis").getTextValue());
                answer.put("genres", item.get("genres"));
                ObjectNode self = answer.putArray("links").addObject();
                self.put("rel", "self");
                self.put("href", server.getBaseUrl() + "/meta/" + type + "?id=" + id);
                self.put("type", "tvprogram".equals(type) ? ServerApis.SERVER_API_TYPE_TVPROGRAMS
                        : ServerApis.SERVER_API_TYPE_WORKS);
                return LocalServer.Answer.json(answer);
            }
        }
        return LocalServer.Answer.status(404);
    }
}
