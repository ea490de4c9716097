package localserver;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The local server's profile routes, computed from the TV activities the signed-in user posted:
 * the statistics (total recognitions, top genres from data/programs.json, recognitions per hour
 * of day in UTC, the catalogue's clock), the achievements unlocked and locked with their details
 * (badge rules in data/profile-badges.json), and notifications of each badge earned since the
 * user was last told. The activities are read through the user profile's "activities.tv" link,
 * the per-user store of the activity routes (activities(), the one place that joins them).
 */
class ProfileRoutes {

    static final String STATISTIC = "/user/profile/statistic/tv";
    static final String ACHIEVEMENTS = "/user/profile/achievements";
    static final String NOTIFICATIONS = "/user/profile/notifications";

    /** The links these routes add to the user profile: rel to path. */
    static final Map<String, String> LINKS = new LinkedHashMap<String, String>();

    static {
        LINKS.put("statistic.tv", STATISTIC);
        LINKS.put("achievements.unlocked", ACHIEVEMENTS + "/unlocked");
        LINKS.put("achievements.locked", ACHIEVEMENTS + "/locked");
        LINKS.put("notifications", NOTIFICATIONS);
    }

    private static final int PAGE = 100;

    private final LocalServer mServer;
    private final HttpClient mClient = HttpClient.newHttpClient();
    /** Per user, the badges a notification has already told of. */
    private final Map<String, Set<String>> mNotified = new HashMap<String, Set<String>>();

    private ProfileRoutes(LocalServer server) {
        mServer = server;
    }

    static void register(LocalServer server) {
        ProfileRoutes routes = new ProfileRoutes(server);
        server.route(STATISTIC, LocalServer.Access.USER, routes::statistic);
        server.route(ACHIEVEMENTS, LocalServer.Access.USER, routes::achievements);
        server.route(NOTIFICATIONS, LocalServer.Access.USER, routes::notifications);
    }

    /** GET: UserProfile{statistic{totalRecognitions, topGenres, recognitionsPerHourOfDay}}. */
    private LocalServer.Answer statistic(LocalServer.Call call) throws IOException {
        if (!"GET".equals(call.method) || !STATISTIC.equals(call.path)) {
            return LocalServer.Answer.status(404);
        }
        List<JsonNode> activities = activities(call);
        Map<String, JsonNode> programs = programs();
        int[] hours = new int[24];
        Map<String, Integer> genres = new HashMap<String, Integer>();
        for (JsonNode activity : activities) {
            hours[hour(activity)]++;
            for (String genre : genres(programs.get(objectId(activity)))) {
                genres.merge(genre, 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> top = new ArrayList<Map.Entry<String, Integer>>(
                genres.entrySet());
        top.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey())
                : b.getValue() - a.getValue());
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ObjectNode statistic = answer.putObject("statistic");
        statistic.put("totalRecognitions", activities.size());
        ArrayNode topGenres = statistic.putArray("topGenres");
        for (Map.Entry<String, Integer> genre : top) {
            ObjectNode entry = topGenres.addObject();
            entry.put("id", genre.getKey().toLowerCase());
            entry.put("name", genre.getKey());
            entry.put("count", genre.getValue());
        }
        ObjectNode perHour = statistic.putObject("recognitionsPerHourOfDay");
        for (int h = 0; h < hours.length; h++) {
            perHour.put("h" + h, hours[h]);
        }
        return LocalServer.Answer.json(answer);
    }

    /** GET unlocked, locked: Achievements{data[{id, title, links[full]}]}; GET id: the details. */
    private LocalServer.Answer achievements(LocalServer.Call call) throws IOException {
        String which = call.path.length() > ACHIEVEMENTS.length()
                ? call.path.substring(ACHIEVEMENTS.length() + 1) : "";
        if (!"GET".equals(call.method)) {
            return LocalServer.Answer.status(404);
        }
        Map<String, Long> unlocked = unlocked(activities(call));
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        if (which.equals("unlocked") || which.equals("locked")) {
            ArrayNode data = answer.putArray("data");
            for (JsonNode badge : LocalServer.data("profile-badges.json")) {
                String id = badge.get("id").getTextValue();
                if (unlocked.containsKey(id) == which.equals("unlocked")) {
                    ObjectNode entry = data.addObject();
                    entry.put("id", id);
                    entry.put("title", badge.get("title").getTextValue());
                    fullLink(entry.putArray("links"), id);
                }
            }
            return LocalServer.Answer.json(answer);
        }
        JsonNode badge = badge(which);
        if (badge == null) {
            return LocalServer.Answer.status(404);
        }
        answer.put("id", which);
        answer.put("title", badge.get("title").getTextValue());
        answer.put("description", badge.get("description").getTextValue());
        if (unlocked.containsKey(which)) {
            answer.put("unlockedTimestamp", unlocked.get(which));
        }
        ArrayNode links = answer.putArray("links");
        if (badge.has("external")) {
            ObjectNode external = links.addObject();
            external.put("rel", "external");
            external.put("href", badge.get("external").get("href").getTextValue());
            external.put("label", badge.get("external").get("label").getTextValue());
        }
        return LocalServer.Answer.json(answer);
    }

    /** GET: Notifications{data[{title, description, links[full]}]}, each new badge told once. */
    private LocalServer.Answer notifications(LocalServer.Call call) throws IOException {
        if (!"GET".equals(call.method) || !NOTIFICATIONS.equals(call.path)) {
            return LocalServer.Answer.status(404);
        }
        Map<String, Long> unlocked = unlocked(activities(call));
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ArrayNode data = answer.putArray("data");
        synchronized (mNotified) {
            Set<String> told = mNotified.computeIfAbsent(call.user, user -> new HashSet<String>());
            for (String id : unlocked.keySet()) {
                if (told.add(id)) {
                    JsonNode badge = badge(id);
                    ObjectNode entry = data.addObject();
                    entry.put("title", badge.get("title").getTextValue());
                    entry.put("description", badge.get("description").getTextValue());
                    fullLink(entry.putArray("links"), id);
                }
            }
        }
        return LocalServer.Answer.json(answer);
    }

    /**
     * Replays the activities oldest first: each badge whose rule holds, in the order of
     * profile-badges.json, with the time of the recognition that earned it. A badge counts the
     * recognitions of its genre (if any) made between its hours (if any) up to its count.
     */
    private Map<String, Long> unlocked(List<JsonNode> activities) throws IOException {
        Map<String, JsonNode> programs = programs();
        Map<String, Long> earned = new HashMap<String, Long>();
        JsonNode badges = LocalServer.data("profile-badges.json");
        List<JsonNode> oldestFirst = new ArrayList<JsonNode>(activities);
        oldestFirst.sort((a, b) -> Long.compare(published(a), published(b)));
        for (JsonNode badge : badges) {
            String genre = badge.path("genre").getTextValue();
            int count = 0;
            for (JsonNode activity : oldestFirst) {
                boolean inGenre = genre == null
                        || genres(programs.get(objectId(activity))).contains(genre);
                if (inGenre && inHours(badge, hour(activity))
                        && ++count == badge.get("count").getIntValue()) {
                    earned.put(badge.get("id").getTextValue(), published(activity));
                    break;
                }
            }
        }
        Map<String, Long> ordered = new LinkedHashMap<String, Long>();
        for (JsonNode badge : badges) {
            String id = badge.get("id").getTextValue();
            if (earned.containsKey(id)) {
                ordered.put(id, earned.get(id));
            }
        }
        return ordered;
    }

    /** Whether an hour lies in the badge's hours, which may wrap past midnight (22 to 5). */
    private static boolean inHours(JsonNode badge, int hour) {
        if (!badge.has("fromHour")) {
            return true;
        }
        int from = badge.get("fromHour").getIntValue();
        int to = badge.get("toHour").getIntValue();
        return from <= to ? hour >= from && hour < to : hour >= from || hour < to;
    }

    /**
     * The user's TV activities, newest first: every page of the "activities.tv" link that the
     * user profile answers, asked with the caller's own token.
     */
    private List<JsonNode> activities(LocalServer.Call call) throws IOException {
        JsonNode profile = get(call, mServer.getBaseUrl() + "/user/profile?uid="
                + URLEncoder.encode(call.user, StandardCharsets.UTF_8));
        String href = null;
        for (JsonNode link : profile.path("links")) {
            if ("activities.tv".equals(link.path("rel").getTextValue())) {
                href = link.path("href").getTextValue();
            }
        }
        List<JsonNode> activities = new ArrayList<JsonNode>();
        for (int page = 1, pages = href == null ? 0 : 1; page <= pages; page++) {
            JsonNode answer = get(call, href + (href.contains("?") ? "&" : "?") + "limit=" + PAGE
                    + "&offset=" + (page - 1) * PAGE);
            for (JsonNode activity : answer.path("data")) {
                activities.add(activity);
            }
            pages = answer.path("paging").path("pages").getIntValue();
        }
        return activities;
    }

    private JsonNode get(LocalServer.Call call, String url) throws IOException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .header("Authorization", call.header("Authorization")).GET().build();
        try {
            HttpResponse<String> response = mClient.send(request,
                    HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new IOException(url + ": " + response.statusCode());
            }
            return LocalServer.JSON.readTree(response.body());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private void fullLink(ArrayNode links, String id) {
        ObjectNode link = links.addObject();
        link.put("rel", "full");
        link.put("href", mServer.getBaseUrl() + ACHIEVEMENTS + "/" + id);
    }

    private static JsonNode badge(String id) throws IOException {
        for (JsonNode badge : LocalServer.data("profile-badges.json")) {
            if (badge.get("id").getTextValue().equals(id)) {
                return badge;
            }
        }
        return null;
    }

    private static Map<String, JsonNode> programs() throws IOException {
        Map<String, JsonNode> programs = new HashMap<String, JsonNode>();
        for (JsonNode program : LocalServer.data("programs.json")) {
            programs.put(program.get("id").getTextValue(), program);
        }
        return programs;
    }

    /** A programme's genres; none for a programme the catalogue does not hold. */
    private static List<String> genres(JsonNode program) {
        List<String> genres = new ArrayList<String>();
        if (program != null) {
            for (JsonNode genre : program.path("genres")) {
                genres.add(genre.getTextValue());
            }
        }
        return genres;
    }

    private static String objectId(JsonNode activity) {
        return activity.path("object").path("id").getTextValue();
    }

    private static long published(JsonNode activity) {
        return activity.path("published").getLongValue();
    }

    private static int hour(JsonNode activity) {
        return (int) (published(activity) / 3600000L % 24);
    }
}
