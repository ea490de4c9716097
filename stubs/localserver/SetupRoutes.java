/*
 * Builds the country, grid, provider and channel setup answers on each call from two JSON files
 * read through LocalServer.data, with every link made absolute on the server's base URL; country,
 * region and provider ids are matched ignoring case, and a path it cannot place gives 404.
 */
package localserver;

import com.velnenor.trackidcommon.models.ServerApis;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * The local server's setup routes, computed from setup-countries.json (each country's setup type,
 * features, regions and providers; each provider's channels) and the shared channels.json:
 * <ul>
 * <li>GET /meta/countries: the supported countries, each with its {@code full} details link;
 * GET /meta/countries/&lt;cc&gt;: the country's details (enablers, TV properties, the promotional
 * link when the country has that feature);</li>
 * <li>GET /meta/grid.json: the grid countries with their setup type, number of providers and
 * region or provider links;</li>
 * <li>GET /meta/countries/&lt;cc&gt;/regions, /meta/countries/&lt;cc&gt;/regions/&lt;id&gt;/providers and
 * /meta/countries/&lt;cc&gt;/providers?postalcode (providers whose postal prefixes match, or all of
 * the country's without one): each provider with its now-on-TV grid link and channels link;</li>
 * <li>GET /meta/providers/&lt;id&gt;/channels?filter: the provider's channels, only its major
 * ones for filter=major.</li>
 * </ul>
 */
class SetupRoutes {

    static final String COUNTRIES_PATH = "/meta/countries";
    static final String GRID_PATH = "/meta/grid.json";
    static final String PROVIDERS_PATH = "/meta/providers/";
    static final String PROMOTIONAL_PATH = "/promotional/kadokawa/";

    private final String mBase;

    private SetupRoutes(String base) {
        mBase = base;
    }

    static void register(LocalServer server) {
        SetupRoutes routes = new SetupRoutes(server.getBaseUrl());
        server.route(COUNTRIES_PATH, LocalServer.Access.DEVICE, routes::countries);
        server.route(GRID_PATH, LocalServer.Access.DEVICE, call -> routes.grid());
        server.route(PROVIDERS_PATH, LocalServer.Access.DEVICE, routes::channels);
    }

    private static JsonNode data() throws IOException {
        return LocalServer.data("setup-countries.json");
    }

    private static JsonNode find(JsonNode list, String id, String key) {
        for (JsonNode item : list) {
            if (item.get(key).getTextValue().equalsIgnoreCase(id)) {
                return item;
            }
        }
        return null;
    }

    /** The ids of a country's providers, from its own list or its regions'. */
    private static Set<String> providerIds(JsonNode country) {
        Set<String> ids = new LinkedHashSet<String>();
        for (JsonNode id : country.path("providers")) {
            ids.add(id.getTextValue());
        }
        for (JsonNode region : country.path("regions")) {
            for (JsonNode id : region.get("providers")) {
                ids.add(id.getTextValue());
            }
        }
        return ids;
    }

    private static ObjectNode link(ArrayNode links, String rel, String href) {
        ObjectNode link = links.addObject();
        link.put("rel", rel);
        link.put("href", href);
        return link;
    }

    private String countryHref(JsonNode country) {
        return mBase + COUNTRIES_PATH + "/" + country.get("countryCode").getTextValue();
    }

    private LocalServer.Answer countries(LocalServer.Call call) throws IOException {
        JsonNode data = data();
        String[] parts = call.path.substring(COUNTRIES_PATH.length()).split("/");
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        if (parts.length < 2) {
            ArrayNode list = answer.putArray("data");
            for (JsonNode country : data.get("countries")) {
                ObjectNode item = list.addObject();
                item.put("countryCode", country.get("countryCode"));
                item.put("countryName", country.get("name"));
                link(item.putArray("links"), "full", countryHref(country))
                        .put("type", ServerApis.SERVER_API_TYPE_COUNTRY);
            }
            return LocalServer.Answer.json(answer);
        }
        JsonNode country = find(data.get("countries"), parts[1], "countryCode");
        if (country == null) {
            return LocalServer.Answer.status(404);
        } else if (parts.length == 2) {
            return LocalServer.Answer.json(details(country));
        } else if (parts.length == 3 && "regions".equals(parts[2])) {
            ArrayNode regions = answer.putArray("regions");
            for (JsonNode region : country.path("regions")) {
                ObjectNode item = regions.addObject();
                item.put("id", region.get("id"));
                item.put("numberOfProviders", region.get("providers").size());
                link(item.putArray("links"), "provider", countryHref(country) + "/regions/"
                        + region.get("id").getTextValue() + "/providers")
                        .put("label", region.get("name"));
            }
            return LocalServer.Answer.json(answer);
        } else if (parts.length == 5 && "regions".equals(parts[2])
                && "providers".equals(parts[4])) {
            JsonNode region = find(country.path("regions"), parts[3], "id");
            return region == null ? LocalServer.Answer.status(404)
                    : LocalServer.Answer.json(providers(data, country, region.get("providers"), null));
        } else if (parts.length == 3 && "providers".equals(parts[2])) {
            return LocalServer.Answer.json(providers(data, country, country.path("providers"),
                    call.query.get("postalcode")));
        }
        return LocalServer.Answer.status(404);
    }

    private ObjectNode details(JsonNode country) {
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        answer.put("countryCode", country.get("countryCode"));
        answer.put("countryName", country.get("name"));
        ObjectNode enablers = answer.putObject("enablers");
        enablers.put("auth", country.get("auth"));
        enablers.put("features", country.get("features"));
        ObjectNode tv = answer.putObject("tvProperties");
        tv.put("gridSetupType", country.get("gridSetupType"));
        tv.put("numberOfProviders", providerIds(country).size());
        ArrayNode links = answer.putArray("links");
        if (country.get("features").path("kadokawa").getBooleanValue()) {
            link(links, "promotional.kadokawa",
                    mBase + PROMOTIONAL_PATH + country.get("countryCode").getTextValue());
        }
        return answer;
    }

    private LocalServer.Answer grid() throws IOException {
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ArrayNode list = answer.putArray("countries");
        for (JsonNode country : data().get("countries")) {
            ObjectNode item = list.addObject();
            item.put("countryCode", country.get("countryCode"));
            item.put("name", country.get("name"));
            item.put("gridSetupType", country.get("gridSetupType"));
            item.put("numberOfProviders", providerIds(country).size());
            item.put("teleportEnabled", country.get("features").path("tvTeleport").getBooleanValue());
            item.put("filterCategories", country.get("filterCategories"));
            ArrayNode links = item.putArray("links");
            if (country.has("regions")) {
                link(links, "region", countryHref(country) + "/regions");
            } else if ("postalcode".equals(country.get("gridSetupType").getTextValue())) {
                link(links, "provider", countryHref(country) + "/providers{?postalcode}");
            } else {
                link(links, "provider", countryHref(country) + "/providers");
            }
        }
        return LocalServer.Answer.json(answer);
    }

    /** The given providers of a country, those for the postal code when one is given. */
    private ObjectNode providers(JsonNode data, JsonNode country, JsonNode ids, String postalCode) {
        String cc = country.get("countryCode").getTextValue();
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ArrayNode list = answer.putArray("providers");
        for (JsonNode id : ids) {
            JsonNode provider = find(data.get("providers"), id.getTextValue(), "id");
            if (postalCode != null && provider.has("postalPrefixes")) {
                boolean served = false;
                for (JsonNode prefix : provider.get("postalPrefixes")) {
                    served |= postalCode.startsWith(prefix.getTextValue());
                }
                if (!served) {
                    continue;
                }
            }
            StringBuilder channels = new StringBuilder();
            for (JsonNode channel : provider.get("channels")) {
                channels.append(channels.length() == 0 ? "" : ",").append(channel.getTextValue());
            }
            ObjectNode item = list.addObject();
            item.put("id", provider.get("id"));
            item.put("name", provider.get("name"));
            ArrayNode links = item.putArray("links");
            link(links, "provider.grid.now", mBase + "/meta/grid/" + cc + "/channels/" + channels + ".json");
            link(links, "provider.channel",
                    mBase + PROVIDERS_PATH + provider.get("id").getTextValue() + "/channels{?filter}");
        }
        return answer;
    }

    private LocalServer.Answer channels(LocalServer.Call call) throws IOException {
        String[] parts = call.path.substring(PROVIDERS_PATH.length()).split("/");
        JsonNode provider = parts.length == 2 && "channels".equals(parts[1])
                ? find(data().get("providers"), parts[0], "id") : null;
        if (provider == null) {
            return LocalServer.Answer.status(404);
        }
        JsonNode carried = "major".equals(call.query.get("filter"))
                ? provider.get("major") : provider.get("channels");
        ObjectNode answer = LocalServer.JSON.createObjectNode();
        ArrayNode list = answer.putArray("channels");
        for (JsonNode id : carried) {
            JsonNode channel = find(LocalServer.data("channels.json"), id.getTextValue(), "id");
            ObjectNode item = list.addObject();
            item.put("channelNum", String.valueOf(channel.get("channelNum").getIntValue()));
            ObjectNode inner = item.putObject("channel");
            inner.put("id", channel.get("id"));
            inner.put("name", channel.get("name"));
            inner.put("shortName", channel.get("shortName"));
            inner.put("twitterTags", channel.get("twitterTags"));
        }
        return LocalServer.Answer.json(answer);
    }
}
