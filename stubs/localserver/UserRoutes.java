/*
 * Keeps posted activities in a per-user list held in memory under one lock, numbering them a1, a2
 * and so on across all users, and answers the profile and track lookups from fixed tables and
 * files.
 */
package localserver;

import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

import java.io.IOException;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The local server's user routes: the user profile entry point, which answers the links of the
 * signed-in user's APIs, and the user's activities: POSTed events are kept in memory per user for
 * the life of the server, listed newest first by type with lang/limit/offset paging, and deleted
 * one by one through each activity's "full" link. Also the device-scoped music track entry point,
 * answered from data/user-tracks.json.
 */
class UserRoutes {

    static final String PROFILE = "/user/profile";
    static final String ACTIVITIES = PROFILE + "/activities";
    static final String TRACK = "/meta/track";

    /** The country the server locates its callers in, sent as X-Country-Code. */
    static final String COUNTRY_CODE = "SE";

    /** The profile's links: rel to the path of its API. */
    private static final Map<String, String> PROFILE_LINKS = new LinkedHashMap<String, String>();

    static {
        PROFILE_LINKS.put("activities", ACTIVITIES);
        PROFILE_LINKS.put("activities.music", ACTIVITIES + "/music");
        PROFILE_LINKS.put("activities.tv", ACTIVITIES + "/tv");
        PROFILE_LINKS.putAll(ProfileRoutes.LINKS);
    }

    private final LocalServer mServer;
    /** Each user's activities, newest first. */
    private final Map<String, List<ObjectNode>> mActivities = new HashMap<String, List<ObjectNode>>();
    private int mLastId;

    private UserRoutes(LocalServer server) {
        mServer = server;
    }

    static void register(LocalServer server) {
        UserRoutes routes = new UserRoutes(server);
        server.route(PROFILE, LocalServer.Access.USER, routes::profile);
        server.route(ACTIVITIES, LocalServer.Access.USER, routes::activities);
        server.route(TRACK, LocalServer.Access.DEVICE, routes::track);
    }

    /** GET /user/profile?uid&lang: the links of the user's APIs; uid must be the token's user. */
    private LocalServer.Answer profile(LocalServer.Call call) {
        if (!PROFILE.equals(call.path) || !"GET".equals(call.method)) {
            return LocalServer.Answer.status(404);
        } else if (!call.user.equals(call.query.get("uid"))) {
            return LocalServer.Answer.status(403);
        }
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        answer.put("id", call.user);
        ArrayNode links = answer.putArray("links");
        for (Map.Entry<String, String> link : PROFILE_LINKS.entrySet()) {
            link(links, link.getKey(), mServer.getBaseUrl() + link.getValue(), null);
        }
        return LocalServer.Answer.json(answer).header("X-Country-Code", COUNTRY_CODE);
    }

    private synchronized LocalServer.Answer activities(LocalServer.Call call) throws IOException {
        List<ObjectNode> mine = mActivities.get(call.user);
        if (mine == null) {
            mine = new ArrayList<ObjectNode>();
            mActivities.put(call.user, mine);
        }
        if (!call.path.equals(ACTIVITIES) && !call.path.startsWith(ACTIVITIES + "/")) {
            return LocalServer.Answer.status(404);
        }
        String kind = call.path.equals(ACTIVITIES) ? ""
                : call.path.substring(ACTIVITIES.length() + 1);
        if ("POST".equals(call.method) && kind.isEmpty()) {
            return post(call, mine);
        } else if ("GET".equals(call.method)
                && (kind.isEmpty() || kind.equals("music") || kind.equals("tv"))) {
            return list(call, mine, kind);
        } else if ("DELETE".equals(call.method) && !kind.isEmpty()) {
            for (ObjectNode activity : mine) {
                if (kind.equals(activity.get("id").getTextValue())) {
                    mine.remove(activity);
                    return LocalServer.Answer.json(LocalServer.JSON.createObjectNode());
                }
            }
        }
        return LocalServer.Answer.status(404);
    }

    /** Keeps each posted event as an activity; an event the server cannot read fails the post. */
    private LocalServer.Answer post(LocalServer.Call call, List<ObjectNode> mine)
            throws IOException {
        List<ObjectNode> added = new ArrayList<ObjectNode>();
        for (JsonNode event : call.json().path("events")) {
            JsonNode data = event.path("data");
            JsonNode object = data.path("object");
            UserActivityData.ObjectType type = UserActivityData.ObjectType
                    .fromString(data.path("objectType").getTextValue());
            String objectId = type == UserActivityData.ObjectType.TRACK
                    ? object.path("trackId").getTextValue() : object.path("id").getTextValue();
            String timestamp = event.path("timestamp").getTextValue();
            if (type == null || objectId == null || timestamp == null) {
                return LocalServer.Answer.status(400);
            }
            long published;
            try {
                published = ZonedDateTime.parse(timestamp, DateTimeFormatter.RFC_1123_DATE_TIME)
                        .toInstant().toEpochMilli();
            } catch (DateTimeParseException e) {
                return LocalServer.Answer.status(400);
            }
            String id = "a" + (++mLastId);
            ObjectNode activity = LocalServer.JSON.createObjectNode();
            activity.put("id", id);
            activity.put("published", published);
            activity.put("verb", type.getVerb());
            activity.put("objectType", type.getType());
            ObjectNode trackedObject = activity.putObject("object");
            trackedObject.put("id", objectId);
            for (String field : new String[] {"title", "duration", "artist", "track", "teleportId"}) {
                if (object.has(field)) {
                    trackedObject.put(field, object.get(field));
                }
            }
            for (JsonNode program : LocalServer.data("programs.json")) {
                if (!trackedObject.has("title") && objectId.equals(program.get("id").getTextValue())) {
                    trackedObject.put("title", program.get("title"));
                }
            }
            link(trackedObject.putArray("links"), "full",
                    mServer.getBaseUrl() + "/meta/" + type.getType() + "?id=" + objectId,
                    type.getFullType());
            activity.putObject("source").put("id", data.path("source").path("id").getTextValue());
            link(activity.putArray("links"), "full",
                    mServer.getBaseUrl() + ACTIVITIES + "/" + id, null);
            added.add(activity);
        }
        mine.addAll(0, added);
        mine.sort(Comparator.comparingLong(
                (ObjectNode activity) -> activity.get("published").getLongValue()).reversed());
        return LocalServer.Answer.json(LocalServer.JSON.createObjectNode());
    }

    /** One page of the user's activities of a kind ("" for all, "music" or "tv"). */
    private LocalServer.Answer list(LocalServer.Call call, List<ObjectNode> mine, String kind) {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode activity : mine) {
            boolean music = "track".equals(activity.get("objectType").getTextValue());
            if (kind.isEmpty() || kind.equals("music") == music) {
                found.add(activity);
            }
        }
        int limit;
        int offset;
        try {
            limit = Integer.parseInt(call.query.getOrDefault("limit", "20"));
            offset = Integer.parseInt(call.query.getOrDefault("offset", "0"));
        } catch (NumberFormatException e) {
            return LocalServer.Answer.status(400);
        }
        if (limit < 1 || offset < 0) {
            return LocalServer.Answer.status(400);
        }
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ArrayNode data = answer.putArray("data");
        for (int i = offset; i < Math.min(offset + limit, found.size()); i++) {
            data.add(found.get(i));
        }
        ObjectNode paging = answer.putObject("paging");
        paging.put("page", offset / limit + 1);
        paging.put("pages", (found.size() + limit - 1) / limit);
        paging.put("pageSize", limit);
        return LocalServer.Answer.json(answer);
    }

    /** GET /meta/track?id&lang&image&idType: a track by its id, or by its public id. */
    private LocalServer.Answer track(LocalServer.Call call) throws IOException {
        String id = call.query.get("id");
        if (id == null || !"GET".equals(call.method)) {
            return LocalServer.Answer.status(400);
        }
        String key = "publicid".equals(call.query.get("idType")) ? "publicId" : "id";
        for (JsonNode track : LocalServer.data("user-tracks.json")) {
            if (id.equals(track.path(key).getTextValue())) {
                ObjectNode answer = LocalServer.JSON.createObjectNode();
                answer.putAll((ObjectNode) track);
                answer.remove("publicId");
                String self = mServer.getBaseUrl() + TRACK + "?id=" + track.get("id").getTextValue();
                ArrayNode links = answer.putArray("links");
                link(links, "self", self, UserActivityData.ObjectType.TRACK.getFullType());
                link(links, "image", self + "&image=small", null);
                return LocalServer.Answer.json(answer);
            }
        }
        return LocalServer.Answer.status(404);
    }

    private static void link(ArrayNode links, String rel, String href, String type) {
        ObjectNode link = links.addObject();
        link.put("rel", rel);
        link.put("href", href);
        if (type != null) {
            link.put("type", type);
        }
    }
}
