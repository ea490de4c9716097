package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velnenor.trackidcommon.models.ServerApis;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Local replacement for the app's backend, which cannot be reached from here. It listens on a
 * free loopback port and answers from its own data files (data/) and from what the app sends:
 * discovery (a realms document whose hrefs point back at this server), the OAuth2 token endpoint
 * (device client credentials, refresh, and the Facebook stand-in's assertion), and the routes
 * that the area classes beside it register. The app is pointed at it through the "server-url"
 * setting (ServerApiManager.bootstrap).
 */
public class LocalServer {

    public static final String DISCOVERY_PATH = "/discovery";
    public static final String TOKEN_PATH = "/auth/token";
    static final long TOKEN_LIFETIME_S = 3600;

    static final ObjectMapper JSON = new ObjectMapper();

    private final HttpServer mServer;
    private final Map<String, Route> mRoutes = new ConcurrentHashMap<String, Route>();
    /** Issued access and refresh tokens: token to the user id, "" for the device. */
    private final Map<String, String> mTokens = new ConcurrentHashMap<String, String>();
    private final Map<String, String> mRefreshTokens = new ConcurrentHashMap<String, String>();
    private final List<String> mLog = new ArrayList<String>();

    /** What a route needs of the caller's token. */
    public enum Access { NONE, DEVICE, USER }

    /** One route's answer to a call. */
    public interface Route {
        Answer serve(Call call) throws IOException;
    }

    private LocalServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::handle);
        route(DISCOVERY_PATH, Access.NONE, call -> Answer.json(discovery()));
        route(TOKEN_PATH, Access.NONE, this::token);
        MetaRoutes.register(this);
        SearchRoutes.register(this);
        UserRoutes.register(this);
        ScriptRoutes.register(this);
        ProfileRoutes.register(this);
        SetupRoutes.register(this);
        GuideRoutes.register(this);
        TrackerRoutes.register(this);
    }

    /** Starts a server on a free loopback port. */
    public static LocalServer start() throws IOException {
        LocalServer server = new LocalServer();
        server.mServer.start();
        return server;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public String getDiscoveryUrl() {
        return getBaseUrl() + DISCOVERY_PATH;
    }

    /** Method and path of every call served, in order. */
    public synchronized List<String> getLog() {
        return new ArrayList<String>(mLog);
    }

    /** Registers a route for a path; the longest registered prefix of a call's path serves it. */
    public void route(String path, Access access, Route route) {
        mRoutes.put(path, call -> {
            if (access == Access.USER && (call.user == null || call.user.isEmpty())
                    || access == Access.DEVICE && call.user == null) {
                return Answer.status(401);
            }
            return route.serve(call);
        });
    }

    /** Reads a data file of this server as JSON. */
    public static JsonNode data(String name) throws IOException {
        try (InputStream in = LocalServer.class.getResourceAsStream("data/" + name)) {
            return JSON.readTree(in);
        }
    }

    private ObjectNode discovery() throws IOException {
        Map<String, ArrayNode> realms = new LinkedHashMap<String, ArrayNode>();
        for (JsonNode entry : data("entrypoints.json")) {
            String realm = entry.get("realm").getTextValue();
            if (!realms.containsKey(realm)) {
                realms.put(realm, JSON.createArrayNode());
            }
            ObjectNode point = realms.get(realm).addObject();
            try {
                point.put("type", (String) ServerApis.class
                        .getField(entry.get("type").getTextValue()).get(null));
            } catch (ReflectiveOperationException e) {
                throw new IOException(e);
            }
            point.put("scopes", entry.get("scopes"));
            ObjectNode link = point.putArray("links").addObject();
            link.put("rel", "api-entrypoint");
            link.put("href", getBaseUrl() + entry.get("href").getTextValue());
        }
        ObjectNode doc = JSON.createObjectNode();
        ArrayNode list = doc.putArray("realms");
        for (Map.Entry<String, ArrayNode> realm : realms.entrySet()) {
            ObjectNode api = list.addObject();
            api.put("name", realm.getKey());
            api.put("entrypoints", realm.getValue());
            api.putArray("authEndpoints").addObject().putArray("links").addObject()
                    .put("href", getBaseUrl() + TOKEN_PATH);
        }
        return doc;
    }

    private Answer token(Call call) {
        String basic = call.header("Authorization");
        if (!"POST".equals(call.method) || basic == null || !basic.startsWith("Basic ")) {
            return Answer.status(401);
        }
        Map<String, String> form = call.form();
        String grant = form.get("grant_type");
        String user;
        if ("client_credentials".equals(grant)) {
            user = "";
        } else if ("refresh_token".equals(grant)) {
            user = mRefreshTokens.remove(String.valueOf(form.get("refresh_token")));
        } else if (grant != null && grant.endsWith(".grant-type:user:fb")) {
            // The Facebook stand-in's access token is "userId.random".
            String assertion = form.get("assertion");
            user = assertion == null || !assertion.contains(".") ? null
                    : "fb-" + assertion.substring(0, assertion.indexOf('.'));
        } else {
            user = null;
        }
        if (user == null) {
            return Answer.status(400);
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        mTokens.put(access, user);
        mRefreshTokens.put(refresh, user);
        ObjectNode body = JSON.createObjectNode();
        body.put("access_token", access);
        body.put("expires_in", String.valueOf(TOKEN_LIFETIME_S));
        body.put("refresh_token", refresh);
        if (!user.isEmpty()) {
            body.put("user_id", user);
        }
        return Answer.json(body);
    }

    /** Drops every issued access token, as an expiry on the server's side would. */
    public void revokeTokens() {
        mTokens.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange);
            String bearer = call.header("Authorization");
            if (bearer != null && bearer.startsWith("Bearer ")) {
                call.user = mTokens.get(bearer.substring("Bearer ".length()));
            }
            synchronized (this) {
                mLog.add(call.method + " " + exchange.getRequestURI());
            }
            String path = exchange.getRequestURI().getPath();
            Route route = null;
            String best = "";
            for (Map.Entry<String, Route> entry : mRoutes.entrySet()) {
                if (path.startsWith(entry.getKey()) && entry.getKey().length() > best.length()) {
                    best = entry.getKey();
                    route = entry.getValue();
                }
            }
            Answer answer = route == null ? Answer.status(404) : route.serve(call);
            for (Map.Entry<String, String> header : answer.headers.entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            byte[] body = answer.body == null || "HEAD".equals(call.method) ? new byte[0]
                    : answer.body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (RuntimeException | IOException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** One call to the server. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final String body;
        /** The token's user: null without a valid token, "" for a device token. */
        public String user;
        private final HttpExchange mExchange;

        Call(HttpExchange exchange) throws IOException {
            mExchange = exchange;
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parse(exchange.getRequestURI().getRawQuery());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(bytes);
            body = bytes.toString(StandardCharsets.UTF_8);
        }

        public String header(String name) {
            return mExchange.getRequestHeaders().getFirst(name);
        }

        public Map<String, String> form() {
            return parse(body);
        }

        public JsonNode json() throws IOException {
            return JSON.readTree(body);
        }

        static Map<String, String> parse(String encoded) {
            Map<String, String> values = new LinkedHashMap<String, String>();
            if (encoded != null && !encoded.isEmpty()) {
                for (String pair : encoded.split("&")) {
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    values.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                            URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
            return values;
        }
    }

    /** A route's answer: status, JSON body and headers. */
    public static class Answer {
        final int status;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<String, String>();

        private Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }

        /** An answer with an empty JSON object, so that clients read an error's status. */
        public static Answer status(int status) {
            return json(JSON.createObjectNode()).withStatus(status);
        }

        private Answer withStatus(int status) {
            Answer answer = new Answer(status, body);
            answer.headers.putAll(headers);
            return answer;
        }

        public static Answer json(JsonNode body) {
            Answer answer = new Answer(200, body.toString());
            answer.headers.put("Content-Type", "application/json");
            return answer;
        }

        public Answer header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
