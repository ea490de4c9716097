/*
 * Answers a YouTube-style search listing from a fixed file, in file order rather than the real
 * API's default relevance order.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Local replacement for the YouTube Data API's video search, which cannot be reached from here.
 * GET /youtube/v3/search answers from data/search-videos.json: a video matches when its title or
 * description holds every word of the query "q" and none of its "-word" exclusions (case is
 * ignored). "maxResults" (default 5) sizes the page and "pageToken" is the offset of the page.
 * The app is pointed at it by the "youtube-url" setting (YouTubeSearch).
 */
class SearchRoutes {

    static final String YOUTUBE_ROOT = "/youtube/";

    private SearchRoutes() {
    }

    static void register(LocalServer server) {
        server.route(YOUTUBE_ROOT + "v3/search", LocalServer.Access.NONE, call -> {
            String query = call.query.get("q");
            // YouTube also requires the part parameter and a key; neither is checked here.
            if (!"GET".equals(call.method) || query == null) {
                return LocalServer.Answer.status(400);
            }
            List<JsonNode> found = new ArrayList<JsonNode>();
            for (JsonNode video : LocalServer.data("search-videos.json")) {
                if (matches(video, query)) {
                    found.add(video);
                }
            }
            // YouTube limits maxResults to 0 through 50 and uses opaque page tokens along with
            // prevPageToken; here any size passes and the token is a bare offset.
            int size = parse(call.query.get("maxResults"), 5);
            int offset = parse(call.query.get("pageToken"), 0);
            ObjectNode answer = LocalServer.JSON.createObjectNode();
            answer.put("kind", "youtube#searchListResponse");
            if (offset + size < found.size()) {
                answer.put("nextPageToken", String.valueOf(offset + size));
            }
            ObjectNode pageInfo = answer.putObject("pageInfo");
            pageInfo.put("totalResults", found.size());
            pageInfo.put("resultsPerPage", size);
            ArrayNode items = answer.putArray("items");
            for (int i = offset; i < Math.min(offset + size, found.size()); i++) {
                JsonNode video = found.get(i);
                ObjectNode item = items.addObject();
                item.put("kind", "youtube#searchResult");
                ObjectNode id = item.putObject("id");
                id.put("kind", "youtube#video");
                id.put("videoId", video.get("videoId").getTextValue());
                ObjectNode snippet = item.putObject("snippet");
                snippet.put("title", video.get("title").getTextValue());
                snippet.put("description", video.get("description").getTextValue());
                snippet.putObject("thumbnails").putObject("high").put("url", server.getBaseUrl()
                        + YOUTUBE_ROOT + "thumbnails/" + video.get("videoId").getTextValue());
            }
            return LocalServer.Answer.json(answer);
        });
    }

    private static boolean matches(JsonNode video, String query) {
        String text = (video.get("title").getTextValue() + " "
                + video.get("description").getTextValue()).toLowerCase(Locale.ROOT);
        boolean any = false;
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (word.startsWith("-") && word.length() > 1) {
                if (text.contains(word.substring(1))) {
                    return false;
                }
            } else if (!word.isEmpty()) {
                if (!text.contains(word)) {
                    return false;
                }
                any = true;
            }
        }
        return any;
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
