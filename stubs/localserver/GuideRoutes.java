package localserver;

import com.velnenor.acr.util.AcrApiConstants;
import com.velnenor.trackidcommon.models.ServerApis;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The local server's TV guide routes, computed from the shared catalogue (channels.json,
 * programs.json: daily airings at startMinute after 00:00 UTC), the channels each provider
 * carries (setup-countries.json) and guide.json (programme ratings and the card definitions):
 * <ul>
 * <li>GET /meta/grid/&lt;cc&gt;/channels/&lt;id,id,...&gt;.json?lang&amp;start&amp;hours&amp;image:
 * the programmes airing on those channels in [start, start + hours) (start in epoch seconds, now
 * when left out; no hours means on air at start), by start time;</li>
 * <li>GET /meta/cards?providerid&amp;lang&amp;limit&amp;utcOffset: links to the provider's cards
 * that have a programme to show, at most limit;</li>
 * <li>GET /meta/cards/&lt;card id&gt;: the card with its programme's next airing (target,
 * channel and, for a rated programme, rating links); GET /meta/cards/rating/&lt;programme
 * id&gt;: a programme's rating.</li>
 * </ul>
 */
class GuideRoutes {

    static final String GRID_PATH = "/meta/grid/";
    static final String CARDS_PATH = "/meta/cards";
    static final String RATING_PATH = CARDS_PATH + "/rating/";
    static final String CONTRIBUTOR_PATH = "/meta/contributor";
    static final String IMAGES_PATH = "/images/";
    static final long DAY = 24 * 3600;

    private final String mBase;

    private GuideRoutes(String base) {
        mBase = base;
    }

    static void register(LocalServer server) {
        GuideRoutes routes = new GuideRoutes(server.getBaseUrl());
        server.route(GRID_PATH, LocalServer.Access.DEVICE, routes::grid);
        server.route(CARDS_PATH, LocalServer.Access.DEVICE, routes::cards);
    }

    /** One airing of a programme. */
    static class Airing {
        final JsonNode program;
        final JsonNode channel;
        final long start;
        final long end;

        Airing(JsonNode program, JsonNode channel, long start) {
            this.program = program;
            this.channel = channel;
            this.start = start;
            this.end = start + program.get("durationMinutes").getLongValue() * 60;
        }
    }

    /** The airings on the given channels that overlap [from, to), by start, then channel number. */
    static List<Airing> airings(Collection<String> channelIds, long from, long to)
            throws IOException {
        Map<String, JsonNode> channels = new LinkedHashMap<String, JsonNode>();
        for (JsonNode channel : LocalServer.data("channels.json")) {
            if (channelIds.contains(channel.get("id").getTextValue())) {
                channels.put(channel.get("id").getTextValue(), channel);
            }
        }
        List<Airing> airings = new ArrayList<Airing>();
        for (JsonNode program : LocalServer.data("programs.json")) {
            JsonNode channel = program.has("channel")
                    ? channels.get(program.get("channel").getTextValue()) : null;
            if (channel != null) {
                long offset = program.get("startMinute").getLongValue() * 60;
                long duration = program.get("durationMinutes").getLongValue() * 60;
                for (long day = Math.floorDiv(from - offset - duration, DAY);
                        day * DAY + offset < to; day++) {
                    Airing airing = new Airing(program, channel, day * DAY + offset);
                    if (airing.end > from) {
                        airings.add(airing);
                    }
                }
            }
        }
        airings.sort(Comparator.<Airing>comparingLong(a -> a.start)
                .thenComparingInt(a -> a.channel.get("channelNum").getIntValue()));
        return airings;
    }

    private LocalServer.Answer grid(LocalServer.Call call) throws IOException {
        // <cc>/channels/<ids>.json
        String[] parts = call.path.substring(GRID_PATH.length()).split("/");
        if (parts.length != 3 || !"channels".equals(parts[1]) || !parts[2].endsWith(".json")) {
            return LocalServer.Answer.status(404);
        }
        List<String> channelIds = Arrays.asList(
                parts[2].substring(0, parts[2].length() - ".json".length()).split(","));
        long start;
        int hours;
        try {
            start = call.query.containsKey("start") ? Long.parseLong(call.query.get("start"))
                    : System.currentTimeMillis() / 1000;
            hours = call.query.containsKey("hours") ? Integer.parseInt(call.query.get("hours")) : 0;
        } catch (NumberFormatException e) {
            return LocalServer.Answer.status(400);
        }
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ArrayNode programs = answer.putArray("programs");
        for (Airing airing : airings(channelIds, start, start + Math.max(1, hours * 3600L))) {
            ObjectNode entry = programs.addObject();
            entry.put("channelName", airing.channel.get("name").getTextValue());
            entry.put("channelId", airing.channel.get("id").getTextValue());
            entry.put("title", airing.program.get("title").getTextValue());
            entry.put("start", airing.start);
            entry.put("end", airing.end);
            entry.put("genres", airing.program.get("genres"));
            ArrayNode links = entry.putArray("links");
            programLink(links, "full", airing.program, call.query.get("lang"));
            channelLink(links, airing.channel);
            ObjectNode image = links.addObject();
            image.put("rel", "image");
            image.put("href", image(airing.program.get("id").getTextValue(),
                    call.query.get("image")));
            image.put("type", ServerApis.IMAGE_TYPE_JPEG);
        }
        return LocalServer.Answer.json(answer);
    }

    private LocalServer.Answer cards(LocalServer.Call call) throws IOException {
        JsonNode guide = LocalServer.data("guide.json");
        if (call.path.startsWith(RATING_PATH)) {
            return ratingAnswer(guide, call.path.substring(RATING_PATH.length()));
        }
        String providerId = call.query.get("providerid");
        List<String> channelIds = null;
        for (JsonNode provider : LocalServer.data("setup-countries.json").get("providers")) {
            if (provider.get("id").getTextValue().equals(providerId)) {
                channelIds = new ArrayList<String>();
                for (JsonNode channel : provider.get("channels")) {
                    channelIds.add(channel.getTextValue());
                }
            }
        }
        if (channelIds == null) {
            return LocalServer.Answer.status(404);
        }
        String query = "?providerid=" + encode(providerId) + "&lang="
                + encode(call.query.get("lang")) + "&utcOffset=" + encode(call.query.get("utcOffset"));
        String cardId = call.path.startsWith(CARDS_PATH + "/")
                ? call.path.substring(CARDS_PATH.length() + 1) : null;
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ArrayNode links = answer.putArray("links");
        int limit;
        try {
            limit = call.query.containsKey("limit") ? Integer.parseInt(call.query.get("limit")) : 10;
        } catch (NumberFormatException e) {
            return LocalServer.Answer.status(400);
        }
        for (JsonNode card : guide.get("cards")) {
            Airing airing = pick(guide, card, channelIds);
            String href = mBase + CARDS_PATH + "/" + card.get("id").getTextValue() + query;
            if (airing == null) {
                continue;
            } else if (card.get("id").getTextValue().equals(cardId)) {
                return LocalServer.Answer.json(card(guide, card, airing, href,
                        call.query.get("lang")));
            } else if (cardId == null && links.size() < limit) {
                ObjectNode link = links.addObject();
                link.put("rel", "card");
                link.put("href", href);
                link.put("type", AcrApiConstants.CONTENT_TYPE_CARD
                        + AcrApiConstants.JSON_CONTENT_STRING);
            }
        }
        return cardId == null ? LocalServer.Answer.json(answer) : LocalServer.Answer.status(404);
    }

    /**
     * The card's programme: of the next airing of each programme on the channels within a day
     * (not yet ended), in the card's genre if it names one, the best rated, the earliest on a tie.
     */
    private static Airing pick(JsonNode guide, JsonNode card, List<String> channelIds)
            throws IOException {
        long now = System.currentTimeMillis() / 1000;
        Airing best = null;
        List<String> seen = new ArrayList<String>();
        for (Airing airing : airings(channelIds, now, now + DAY)) {
            String id = airing.program.get("id").getTextValue();
            boolean inGenre = !card.has("genre")
                    || airing.program.get("genres").toString().contains(
                            card.get("genre").toString());
            if (!seen.contains(id) && inGenre && (best == null
                    || rating(guide, id) > rating(guide, best.program.get("id").getTextValue()))) {
                best = airing;
            }
            seen.add(id);
        }
        return best;
    }

    private static double rating(JsonNode guide, String programId) {
        JsonNode rating = guide.get("ratings").get(programId);
        return rating == null ? 0 : rating.getDoubleValue();
    }

    private ObjectNode card(JsonNode guide, JsonNode card, Airing airing, String href,
            String lang) {
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        answer.put("typeOfCard", card.get("typeOfCard").getTextValue());
        answer.put("title", card.get("title").getTextValue());
        answer.put("layout", "card_movie_genre_top_rated");
        ObjectNode data = answer.putArray("data").addObject();
        String programId = airing.program.get("id").getTextValue();
        data.put("text", airing.program.get("title").getTextValue());
        data.put("start", String.valueOf(airing.start));
        data.put("end", String.valueOf(airing.end));
        ArrayNode links = data.putArray("links");
        if ("contributor".equals(card.get("target").getTextValue())) {
            String contributor = airing.program.get("contributors").get(0).getTextValue();
            ObjectNode target = links.addObject();
            target.put("rel", "target");
            target.put("href", mBase + CONTRIBUTOR_PATH + "?id=" + contributor
                    + (lang == null ? "" : "&lang=" + encode(lang)));
            target.put("type", AcrApiConstants.CONTRIBUTOR_CONTENT_TYPE
                    + AcrApiConstants.JSON_CONTENT_STRING);
            target.put("image", image(contributor, "medium"));
        } else {
            programLink(links, "target", airing.program, lang)
                    .put("image", image(programId, "medium"));
        }
        channelLink(links, airing.channel);
        if (guide.get("ratings").has(programId)) {
            ObjectNode rating = links.addObject();
            rating.put("rel", "rating");
            rating.put("href", mBase + RATING_PATH + programId);
        }
        ObjectNode self = answer.putArray("links").addObject();
        self.put("rel", "self");
        self.put("href", href);
        return answer;
    }

    private static LocalServer.Answer ratingAnswer(JsonNode guide, String programId) {
        JsonNode value = guide.get("ratings").get(programId);
        if (value == null) {
            return LocalServer.Answer.status(404);
        }
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        answer.put("ratingValue", value.getDoubleValue());
        answer.put("ratingMax", guide.get("ratingMax").getDoubleValue());
        answer.put("itemReferenceId", programId);
        return LocalServer.Answer.json(answer);
    }

    /** A link to the programme's details through the tvprogram entry point. */
    private ObjectNode programLink(ArrayNode links, String rel, JsonNode program, String lang) {
        ObjectNode link = links.addObject();
        link.put("rel", rel);
        link.put("href", mBase + "/meta/tvprogram?id=" + program.get("id").getTextValue()
                + (lang == null ? "" : "&lang=" + encode(lang)));
        link.put("type", ServerApis.SERVER_API_TYPE_TVPROGRAMS);
        return link;
    }

    /** A link to the channel through the channel entry point, with its name and logo. */
    private void channelLink(ArrayNode links, JsonNode channel) {
        ObjectNode link = links.addObject();
        link.put("rel", "channel");
        link.put("href", mBase + "/meta/channel?id=" + channel.get("id").getTextValue());
        link.put("type", ServerApis.SERVER_API_TYPE_CHANNEL);
        link.put("label", channel.get("name").getTextValue());
        link.put("image", image(channel.get("id").getTextValue(), "small"));
    }

    private String image(String id, String size) {
        return mBase + IMAGES_PATH + id + ".jpg" + (size == null ? "" : "?size=" + encode(size));
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
