/*
 * Mints random bearer tokens kept in memory and answers tweet searches from a fixed file, dating
 * each tweet relative to the call.
 */
package localserver;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Local replacement for Twitter's application-only token endpoint and its tweet search, which
 * cannot be reached from here. POST /twitter/oauth2/token (Basic consumer credentials,
 * grant_type=client_credentials) issues a bearer token; GET /twitter/1.1/search/tweets.json with
 * that token answers the tweets of data/details.json whose text holds any of the query's terms
 * (joined with " OR "), newest first, at most "count" (default 15). A tweet's time is its
 * "minutesAgo" before the call. The app is pointed at it by the "twitter-url" setting
 * (TwitterAccountSettings.SETTING_TWITTER_URL).
 */
class TwitterRoutes {

    static final String ROOT = "/twitter/";

    private TwitterRoutes() {
    }

    static void register(LocalServer server) {
        Set<String> tokens = ConcurrentHashMap.newKeySet();
        server.route(ROOT + "oauth2/token", LocalServer.Access.NONE, call -> {
            String basic = call.header("Authorization");
            // Twitter checks the consumer credentials and gives an app the same token until it is
            // invalidated; this stub takes any Basic header and mints a new token each time.
            if (!"POST".equals(call.method) || basic == null || !basic.startsWith("Basic ")
                    || !"client_credentials".equals(call.form().get("grant_type"))) {
                return LocalServer.Answer.status(403);
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            ObjectNode answer = LocalServer.JSON.createObjectNode();
            answer.put("token_type", "bearer");
            answer.put("access_token", token);
            return LocalServer.Answer.json(answer);
        });
        server.route(ROOT + "1.1/search/tweets.json", LocalServer.Access.NONE, call -> {
            String bearer = call.header("Authorization");
            if (bearer == null || !tokens.contains(bearer.replaceFirst("^Bearer ", ""))) {
                return LocalServer.Answer.status(401);
            }
            String query = call.query.get("q");
            if (query == null || query.trim().isEmpty()) {
                return LocalServer.Answer.status(400);
            }
            return LocalServer.Answer.json(search(server, query, call.query.get("count")));
        });
    }

    private static ObjectNode search(LocalServer server, String query, String count) throws IOException {
        List<String> terms = new ArrayList<String>();
        // Only OR splits terms; Twitter's search reads plain spaces as AND, but here a spaced term
        // is one substring.
        for (String term : query.split("(?i)\\s+OR\\s+")) {
            if (!term.trim().isEmpty()) {
                terms.add(term.trim().toLowerCase(Locale.ROOT));
            }
        }
        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode tweet : LocalServer.data("details.json").get("tweets")) {
            String text = tweet.get("text").getTextValue().toLowerCase(Locale.ROOT);
            for (String term : terms) {
                if (text.contains(term)) {
                    found.add(tweet);
                    break;
                }
            }
        }
        found.sort((a, b) -> Integer.compare(a.get("minutesAgo").getIntValue(),
                b.get("minutesAgo").getIntValue()));
        // Twitter caps count at 100; this stub does not.
        int limit = count == null ? 15 : Integer.parseInt(count);
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long now = System.currentTimeMillis();
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ArrayNode statuses = answer.putArray("statuses");
        long maxId = 0;
        for (JsonNode tweet : found.subList(0, Math.min(limit, found.size()))) {
            ObjectNode status = statuses.addObject();
            long id = tweet.get("id").getLongValue();
            maxId = Math.max(maxId, id);
            status.put("id", id);
            status.put("text", tweet.get("text").getTextValue());
            status.put("created_at", format.format(new Date(now
                    - TimeUnit.MINUTES.toMillis(tweet.get("minutesAgo").getIntValue()))));
            ObjectNode user = status.putObject("user");
            user.put("id", tweet.get("user").getTextValue().hashCode() & 0x7fffffff);
            user.put("screen_name", tweet.get("user").getTextValue());
            user.put("name", tweet.get("name").getTextValue());
            user.put("profile_image_url", server.getBaseUrl() + ProgramRoutes.IMAGES
                    + tweet.get("user").getTextValue() + ".png");
            status.putObject("entities").putArray("urls");
        }
        ObjectNode metadata = answer.putObject("search_metadata");
        metadata.put("completed_in", 0.001);
        metadata.put("max_id", maxId);
        metadata.put("since_id", 0);
        metadata.put("count", limit);
        metadata.put("query", query);
        metadata.put("refresh_url", "?since_id=" + maxId + "&q=" + query);
        return answer;
    }
}
