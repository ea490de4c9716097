package localserver;

import com.velnenor.acr.util.AcrApiConstants;
import com.velnenor.trackidcommon.models.ServerApis;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The local server's programme details routes, answered from the shared catalogue
 * (data/programs.json, data/channels.json) and data/details.json (each item's extra details, the
 * contributors' past works, the contributors themselves and the tweets TwitterRoutes searches):
 * the tvprogram and work entry points with their links (contributors, trailers, soundtracks,
 * rating, trending, share, the promotional page), the full contributor with a paged filmography,
 * the channel entry point, and the promotional pages of programmes and countries, whose HEAD
 * tells whether they exist.
 */
class ProgramRoutes {

    static final String DETAILS = "/meta/details/";
    static final String CONTRIBUTOR = "/meta/contributor";
    static final String FILMOGRAPHY = CONTRIBUTOR + "/filmography";
    static final String PROMOTIONAL = "/promotional/";
    static final String COUNTRY_PAGE = "kadokawa/";
    static final String IMAGES = "/images/";
    /** The channel entry point: "/meta/channel/id.json", or "?id=id" after it. */
    static final String CHANNEL = "/meta/channel";
    static final String MEDIA = "/media/";

    private static final String TVPROGRAM = "tvprogram";
    private static final String WORK = "work";

    private ProgramRoutes() {
    }

    static void register(LocalServer server) {
        server.route("/meta/" + TVPROGRAM, LocalServer.Access.DEVICE,
                call -> program(server, item(call, TVPROGRAM)));
        server.route("/meta/" + WORK, LocalServer.Access.DEVICE,
                call -> program(server, item(call, WORK)));
        server.route(DETAILS + "contributors", LocalServer.Access.DEVICE,
                call -> contributors(server, item(call, null)));
        server.route(DETAILS + "trailers", LocalServer.Access.DEVICE,
                call -> trailers(server, item(call, null)));
        server.route(DETAILS + "soundtracks", LocalServer.Access.DEVICE,
                call -> soundtracks(server, item(call, null)));
        server.route(DETAILS + "rating", LocalServer.Access.DEVICE,
                call -> rating(server, item(call, null)));
        server.route(DETAILS + "trending", LocalServer.Access.DEVICE,
                call -> trending(item(call, null)));
        server.route(CONTRIBUTOR, LocalServer.Access.DEVICE,
                call -> contributor(server, call.query.get("id")));
        server.route(FILMOGRAPHY, LocalServer.Access.DEVICE, call -> filmography(server, call));
        server.route(CHANNEL, LocalServer.Access.DEVICE, call -> channel(server,
                call.query.containsKey("id") ? call.query.get("id") : call.path
                        .substring(CHANNEL.length()).replaceFirst("^/(.*)\\.json$", "$1")));
        server.route(PROMOTIONAL, LocalServer.Access.NONE, call -> {
            if (!promoted(call.path.substring(PROMOTIONAL.length()))) {
                return LocalServer.Answer.status(404);
            }
            ObjectNode page = LocalServer.JSON.createObjectNode();
            page.put("id", call.path.substring(PROMOTIONAL.length()));
            return LocalServer.Answer.json(page);
        });
        TwitterRoutes.register(server);
    }

    /**
     * Whether a promotional page exists: a programme's ("/promotional/id") when details.json
     * promotes it, a country's ("/promotional/kadokawa/cc", the setup area's country link) when
     * the country's features enable it.
     */
    private static boolean promoted(String page) throws IOException {
        if (page.startsWith(COUNTRY_PAGE)) {
            for (JsonNode country : LocalServer.data("setup-countries.json").get("countries")) {
                if (country.get("countryCode").getTextValue()
                        .equals(page.substring(COUNTRY_PAGE.length()))) {
                    return country.get("features").path("kadokawa").getBooleanValue();
                }
            }
            return false;
        }
        return details(page).path("promotional").getBooleanValue();
    }

    /** The catalogue item the call's id names, of the given type (any if null), or null. */
    private static JsonNode item(LocalServer.Call call, String type) throws IOException {
        JsonNode item = find(call.query.get("id"));
        return item == null || type != null && !type.equals(type(item)) ? null : item;
    }

    private static String type(JsonNode item) {
        return item.has("type") ? item.get("type").getTextValue() : WORK;
    }

    /** The shared catalogue followed by the contributors' past works of details.json. */
    static List<JsonNode> catalogue() throws IOException {
        List<JsonNode> items = new ArrayList<JsonNode>();
        for (JsonNode item : LocalServer.data("programs.json")) {
            items.add(item);
        }
        for (JsonNode item : LocalServer.data("details.json").get("works")) {
            items.add(item);
        }
        return items;
    }

    private static JsonNode find(String id) throws IOException {
        for (JsonNode item : catalogue()) {
            if (item.get("id").getTextValue().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static JsonNode details(String id) throws IOException {
        return LocalServer.data("details.json").get("programs").path(id);
    }

    private static JsonNode person(String id) throws IOException {
        return LocalServer.data("details.json").get("contributors").get(id);
    }

    private static String id(JsonNode item) {
        return item.get("id").getTextValue();
    }

    private static void link(ArrayNode links, String rel, String href, String type) {
        ObjectNode link = links.addObject();
        link.put("rel", rel);
        link.put("href", href);
        if (type != null) {
            link.put("type", type);
        }
    }

    private static String fullHref(LocalServer server, JsonNode item) {
        return server.getBaseUrl() + "/meta/" + type(item) + "?id=" + id(item);
    }

    private static String fullType(JsonNode item) {
        return TVPROGRAM.equals(type(item)) ? ServerApis.SERVER_API_TYPE_TVPROGRAMS
                : ServerApis.SERVER_API_TYPE_WORKS;
    }

    private static LocalServer.Answer program(LocalServer server, JsonNode item)
            throws IOException {
        if (item == null) {
            return LocalServer.Answer.status(404);
        }
        String id = id(item);
        JsonNode details = details(id);
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        answer.put("title", item.get("title").getTextValue());
        answer.put("synopsis", item.get("synopsis").getTextValue());
        answer.put("genres", item.get("genres"));
        answer.put("length", item.get("durationMinutes").getIntValue());
        answer.put("productionEnd", details.has("productionEnd") ? details.get("productionEnd")
                : item.get("productionEnd"));
        for (String field : new String[] {"productionType", "seasonNumber", "episodeNumber",
                "countryCodes"}) {
            if (details.has(field)) {
                answer.put(field, details.get(field));
            }
        }
        List<String> cast = new ArrayList<String>();
        List<String> directors = new ArrayList<String>();
        for (JsonNode contributor : item.get("contributors")) {
            JsonNode person = person(contributor.getTextValue());
            if ("cast".equals(person.get("type").getTextValue())) {
                cast.add(person.get("name").getTextValue());
            }
            for (JsonNode contribution : person.get("contributions")) {
                if ("Director".equals(contribution.getTextValue())) {
                    directors.add(person.get("name").getTextValue());
                }
            }
        }
        if (!cast.isEmpty()) {
            answer.put("starring", String.join(", ", cast));
        }
        if (!directors.isEmpty()) {
            answer.put("director", String.join(", ", directors));
        }
        if (WORK.equals(type(item))) {
            answer.put("tvSeries", false);
        }
        String base = server.getBaseUrl();
        ArrayNode links = answer.putArray("links");
        link(links, "self", fullHref(server, item), fullType(item));
        ObjectNode image = links.addObject();
        image.put("rel", "image");
        image.put("href", base + IMAGES + id + ".jpg");
        image.put("copyright", "Image: " + item.get("title").getTextValue() + " press kit");
        link(links, "contributors", base + DETAILS + "contributors?id=" + id, null);
        link(links, "trending", base + DETAILS + "trending?id=" + id, null);
        if (details.path("trailer").getBooleanValue()) {
            link(links, AcrApiConstants.REL_TYPE_TRAILERS, base + DETAILS + "trailers?id=" + id,
                    null);
        }
        if (details.has("soundtracks")) {
            link(links, "soundtracks", base + DETAILS + "soundtracks?id=" + id, null);
        }
        if (details.has("rating")) {
            link(links, "rating", base + DETAILS + "rating?id=" + id, null);
        }
        if (details.path("share").getBooleanValue()) {
            link(links, "share", base + "/share/" + id, "text/html");
        }
        if (details.path("promotional").getBooleanValue()) {
            link(links, "promotional.kadokawa", base + PROMOTIONAL + id, "text/html");
        }
        if (item.has("channel")) {
            link(links, "channel", channelHref(server, item.get("channel").getTextValue()),
                    ServerApis.SERVER_API_TYPE_CHANNEL);
        }
        return LocalServer.Answer.json(answer);
    }

    private static LocalServer.Answer contributors(LocalServer server, JsonNode item)
            throws IOException {
        if (item == null) {
            return LocalServer.Answer.status(404);
        }
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ArrayNode list = answer.putArray("contributors");
        for (JsonNode contributor : item.get("contributors")) {
            String personId = contributor.getTextValue();
            JsonNode person = person(personId);
            ObjectNode entry = list.addObject();
            entry.put("name", person.get("name").getTextValue());
            entry.put("rank", person.get("rank").getIntValue());
            entry.put("type", person.get("type").getTextValue());
            entry.put("contributions", person.get("contributions"));
            entry.put("roles", roles(person, item));
            ArrayNode links = entry.putArray("links");
            link(links, "full", server.getBaseUrl() + CONTRIBUTOR + "?id=" + personId,
                    AcrApiConstants.CONTRIBUTOR_CONTENT_TYPE + AcrApiConstants.JSON_CONTENT_STRING);
            link(links, "image", server.getBaseUrl() + IMAGES + personId + ".jpg", null);
        }
        return LocalServer.Answer.json(answer);
    }

    /** The roles a contributor had in a catalogue item, none if not named. */
    private static JsonNode roles(JsonNode person, JsonNode item) {
        JsonNode roles = person.get("roles").get(id(item));
        return roles != null ? roles : LocalServer.JSON.createArrayNode();
    }

    private static LocalServer.Answer contributor(LocalServer server, String id)
            throws IOException {
        JsonNode person = id == null ? null : person(id);
        if (person == null) {
            return LocalServer.Answer.status(404);
        }
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        for (String field : new String[] {"name", "rank", "contributions", "biography",
                "birthDate", "birthPlace", "deathDate", "deathPlace", "twitterHandle"}) {
            if (person.has(field)) {
                answer.put(field, person.get(field));
            }
        }
        String base = server.getBaseUrl();
        ArrayNode links = answer.putArray("links");
        link(links, "self", base + CONTRIBUTOR + "?id=" + id,
                AcrApiConstants.CONTRIBUTOR_CONTENT_TYPE + AcrApiConstants.JSON_CONTENT_STRING);
        link(links, "image", base + IMAGES + id + ".jpg", null);
        link(links, AcrApiConstants.REL_TYPE_FILMOGRAPHY, base + FILMOGRAPHY + "?id=" + id, null);
        if (person.path("share").getBooleanValue()) {
            link(links, "share", base + "/share/" + id, "text/html");
        }
        return LocalServer.Answer.json(answer);
    }

    /** One page of the works a contributor took part in, newest first. */
    private static LocalServer.Answer filmography(LocalServer server, LocalServer.Call call)
            throws IOException {
        String id = call.query.get("id");
        JsonNode person = id == null ? null : person(id);
        int offset = number(call.query.get("offset"), 0);
        int limit = number(call.query.get("limit"), 10);
        if (person == null || offset < 0 || limit <= 0) {
            return LocalServer.Answer.status(person == null ? 404 : 400);
        }
        List<JsonNode> works = new ArrayList<JsonNode>();
        for (JsonNode item : catalogue()) {
            for (JsonNode contributor : item.get("contributors")) {
                if (id.equals(contributor.getTextValue())) {
                    works.add(item);
                }
            }
        }
        works.sort((a, b) -> year(b).compareTo(year(a)));
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ArrayNode list = answer.putArray("filmography");
        for (int i = offset; i < Math.min(offset + limit, works.size()); i++) {
            JsonNode item = works.get(i);
            ObjectNode work = list.addObject();
            work.put("name", item.get("title").getTextValue());
            work.put("year", year(item));
            work.put("roles", roles(person, item));
            work.put("contributions", person.get("contributions"));
            ArrayNode links = work.putArray("links");
            link(links, "full", fullHref(server, item), fullType(item));
            link(links, "image", server.getBaseUrl() + IMAGES + id(item) + ".jpg", null);
        }
        ObjectNode paging = answer.putObject("paging");
        paging.put("page", offset / limit + 1);
        paging.put("pages", (works.size() + limit - 1) / limit);
        paging.put("pageSize", limit);
        return LocalServer.Answer.json(answer);
    }

    private static String year(JsonNode item) {
        try {
            JsonNode details = details(id(item));
            JsonNode year = details.has("productionEnd") ? details.get("productionEnd")
                    : item.get("productionEnd");
            return year == null ? "" : year.getTextValue();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static LocalServer.Answer trailers(LocalServer server, JsonNode item)
            throws IOException {
        if (item == null || !details(id(item)).path("trailer").getBooleanValue()) {
            return LocalServer.Answer.status(404);
        }
        String id = id(item);
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ArrayNode links = answer.putArray("trailers").addObject().putArray("links");
        link(links, "image", server.getBaseUrl() + IMAGES + id + "-trailer.jpg", null);
        for (String rate : new String[] {"600", "1500"}) {
            link(links, "video.kbitrate." + rate,
                    server.getBaseUrl() + MEDIA + id + "-" + rate + ".mp4", "video/mp4");
        }
        return LocalServer.Answer.json(answer);
    }

    private static LocalServer.Answer soundtracks(LocalServer server, JsonNode item)
            throws IOException {
        JsonNode tracks = item == null ? null : details(id(item)).get("soundtracks");
        if (tracks == null) {
            return LocalServer.Answer.status(404);
        }
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ArrayNode list = answer.putArray("tracks");
        int number = 0;
        for (JsonNode track : tracks) {
            ObjectNode entry = list.addObject();
            entry.put("title", track.get("title").getTextValue());
            entry.put("artist", track.get("artist").getTextValue());
            link(entry.putArray("links"), "image",
                    server.getBaseUrl() + IMAGES + id(item) + "-track-" + ++number + ".jpg", null);
        }
        return LocalServer.Answer.json(answer);
    }

    private static LocalServer.Answer rating(LocalServer server, JsonNode item)
            throws IOException {
        JsonNode rating = item == null ? null : details(id(item)).get("rating");
        if (rating == null) {
            return LocalServer.Answer.status(404);
        }
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        answer.put("ratingValue", rating.get("value").getDoubleValue());
        answer.put("ratingMax", rating.get("max").getDoubleValue());
        answer.put("ratingProvider", rating.get("provider").getTextValue());
        answer.put("ratingText", rating.get("text").getTextValue());
        answer.put("itemReferenceId", id(item));
        answer.put("itemTitle", item.get("title").getTextValue());
        ArrayNode links = answer.putArray("links");
        ObjectNode provider = links.addObject();
        provider.put("rel", "rating");
        provider.put("href", server.getBaseUrl() + "/ratings/" + id(item));
        provider.put("image", server.getBaseUrl() + IMAGES + "rating-provider.png");
        link(links, AcrApiConstants.REL_TYPE_RATING_SYMBOL,
                server.getBaseUrl() + IMAGES + "rating-symbol.png", null);
        return LocalServer.Answer.json(answer);
    }

    private static LocalServer.Answer trending(JsonNode item) throws IOException {
        if (item == null) {
            return LocalServer.Answer.status(404);
        }
        JsonNode details = details(id(item));
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        answer.put("id", id(item));
        answer.put("viewers", details.path("viewers").getIntValue());
        answer.put("twitterTags", item.has("twitterTags") ? item.get("twitterTags")
                : LocalServer.JSON.createArrayNode());
        answer.put("youtubeSearchQuery", details.has("youtubeSearchQuery")
                ? details.get("youtubeSearchQuery").getTextValue()
                : item.get("title").getTextValue());
        return LocalServer.Answer.json(answer);
    }

    /**
     * A channel's href carries its id in a ".json" path segment, where OnTvLoader reads it when a
     * screen has the channel's link but not its id.
     */
    private static String channelHref(LocalServer server, String id) {
        return server.getBaseUrl() + CHANNEL + "/" + id + ".json";
    }

    private static LocalServer.Answer channel(LocalServer server, String id) throws IOException {
        for (Iterator<JsonNode> it = LocalServer.data("channels.json").getElements();
                it.hasNext();) {
            JsonNode channel = it.next();
            if (channel.get("id").getTextValue().equals(id)) {
                ObjectNode answer = LocalServer.JSON.createObjectNode();
                answer.put("id", id);
                answer.put("name", channel.get("name").getTextValue());
                answer.put("shortName", channel.get("shortName").getTextValue());
                answer.put("twitterTags", channel.get("twitterTags"));
                ArrayNode links = answer.putArray("links");
                link(links, "self", channelHref(server, id), ServerApis.SERVER_API_TYPE_CHANNEL);
                link(links, "image", server.getBaseUrl() + IMAGES + id + ".png", null);
                return LocalServer.Answer.json(answer);
            }
        }
        return LocalServer.Answer.status(404);
    }
}
