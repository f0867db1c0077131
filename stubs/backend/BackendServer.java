// Stand-in for the app's backend, a server that can't be had: the hosts of lockscreen/api/ApiUrls
// (all ".example"), the URLs that its source configs name, and the event SDK's host. It listens on
// loopback and answers from a data folder that a run gives it (layout in README.md, "Backend
// stand-in"), working each answer out from the request, and records every request it gets. Not part
// of the app: the main compile leaves stubs/backend out and the tests compile it; JDK classes only,
// so `java stubs/backend/BackendServer.java <data folder> <port>` runs it alone.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The backend: {@link #start} serves a data folder on a loopback port (0 picks a free one) and
 * gives the base URL that the app's hosts setting (system property mgz.backend) takes; the app then
 * sends every ".example" request here with the original host in X-Original-Host.
 */
public final class BackendServer {

    private static final String[] BACKEND_HOSTS = {"launcher-h3.example", "adaggreg-ali.example", "test-launcher.example"};
    private static BackendServer running;

    private final Path data;
    private final Path recordFile;
    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Map<String, Object>> recorded = Collections.synchronizedList(new ArrayList<>());
    /** Channel ids chosen through /channels/select, by the gaid that chose them. */
    private final Map<String, List<String>> selectedChannels = new ConcurrentHashMap<>();
    private final AtomicInteger sessions = new AtomicInteger();
    /** Tokens given out by /token since this server started; a beacon or feed request that names
     * a token must name one of these. */
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger sequence = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        String dir = args.length > 0 ? args[0] : "stubs/backend/data";
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8123;
        System.out.println("backend stand-in serving " + dir + " at " + start(dir, port)
                + " (run the app with -Dmgz.backend=<that address>)");
    }

    /** Starts the one server of this JVM and returns its base URL, e.g. http://127.0.0.1:40123. */
    public static synchronized String start(String dataDir, int port) throws IOException {
        if (running != null) {
            throw new IllegalStateException("backend stand-in already running at " + running.baseUrl());
        }
        running = new BackendServer(Paths.get(dataDir), port);
        return running.baseUrl();
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.pool.shutdownNow();
            running = null;
        }
    }

    /** The requests recorded so far (also in data/recorded.jsonl and at GET /__recorded). */
    public static synchronized List<Map<String, Object>> recorded() {
        if (running == null) {
            return new ArrayList<>();
        }
        synchronized (running.recorded) {
            return new ArrayList<>(running.recorded);
        }
    }

    private BackendServer(Path data, int port) throws IOException {
        this.data = data;
        this.recordFile = data.resolve("recorded.jsonl");
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            Answer answer;
            if (request.path.equals("/__recorded")) {
                answer = Answer.json(200, recorded());
            } else {
                try {
                    answer = route(request);
                } catch (BadRequest e) {
                    answer = Answer.json(400, map("code", 400, "status", 400, "message", e.getMessage()));
                } catch (Exception e) {
                    answer = Answer.json(500, map("code", 500, "status", 500, "message", String.valueOf(e)));
                }
                // Recorded before the answer goes out, so a run sees the request once the app has its answer.
                record(request, answer.status);
            }
            exchange.getResponseHeaders().putAll(answer.headers);
            exchange.getResponseHeaders().set("Content-Type", answer.type);
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            if (answer.body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(answer.body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    private Answer route(Request r) throws IOException {
        String p = r.path;
        if (p.startsWith("/adAggreg/")) {
            Answer answer;
            switch (p) {
                case "/adAggreg/lockscreen/api/source/v3":
                case "/adAggreg/lockscreen/api/source/v4":
                    answer = sourceConfig(r, p.endsWith("/v4"));
                    break;
                case "/adAggreg/lockscreen/api/interval":
                    answer = interval(r);
                    break;
                case "/adAggreg/api/lockscreenScale":
                    answer = ribbonSwitch(r);
                    break;
                case "/adAggreg/lockscreen/api/upgrade":
                    answer = upgrade(r);
                    break;
                default:
                    answer = Answer.status(404);
            }
            return withControlHeaders(answer);
        }
        if (p.equals("/adaggreg-web/privacyAgreement.html")) {
            return privacyPage(r, r.param("language"));
        }
        if (p.startsWith("/web/magazineservice/") && p.endsWith("/index.html")) {
            return privacyPage(r, p.substring("/web/magazineservice/".length(), p.length() - "/index.html".length()));
        }
        if (p.startsWith("/feed/")) {
            return feed(r, p.substring("/feed/".length()));
        }
        if (p.equals("/token")) {
            return token();
        }
        if (p.equals("/channels")) {
            return channels(r);
        }
        if (p.equals("/channels/select")) {
            return selectChannels(r);
        }
        if (p.startsWith("/images/")) {
            return image(r, p.substring("/images/".length()));
        }
        if (p.startsWith("/beacon/")) {
            String token = r.header("token");
            return token == null || tokens.contains(token) ? Answer.json(200, map("code", 200))
                    : Answer.json(401, map("code", 401, "message", "token invalid"));
        }
        if (p.equals("/athena/config/global")) {
            return athenaGlobal(r);
        }
        if (p.equals("/athena/config/app")) {
            return athenaApp(r);
        }
        if (p.equals("/athena/event/upload")) {
            return athenaUpload(r);
        }
        return Answer.status(404);
    }

    // ---- A: source config ----------------------------------------------------------------------

    /**
     * v3 posts the six fields as JSON, v4 sends them as query parameters. The answer holds the
     * items of config/sources.json meant for the request's scene and insiderVersion (an item's
     * "scenes"/"insiderVersions" lists, when given, say which), and config/plugin.json.
     */
    private Answer sourceConfig(Request r, boolean v4) throws IOException {
        if (!r.method.equals(v4 ? "GET" : "POST")) {
            return Answer.status(405);
        }
        Map<String, Object> in = v4 ? new LinkedHashMap<>(r.query) : r.jsonBody();
        for (String key : new String[]{"appId", "appKey", "versionCode", "scene", "insiderVersion", "pushId"}) {
            if (str(in.get(key)).isEmpty()) {
                return Answer.json(200, map("code", 400, "message", "missing " + key));
            }
        }
        Object items = readJson("config/sources.json");
        if (!(items instanceof List)) {
            return Answer.json(503, map("code", 503, "message", "no source configs"));
        }
        String scene = str(in.get("scene"));
        String insiderVersion = str(in.get("insiderVersion"));
        List<Object> configs = new ArrayList<>();
        for (Object o : (List<?>) items) {
            Map<String, Object> item = new LinkedHashMap<>(asMap(o));
            Object scenes = item.remove("scenes");
            Object insiders = item.remove("insiderVersions");
            if (listAllows(scenes, scene) && listAllows(insiders, insiderVersion)) {
                configs.add(item);
            }
        }
        Map<String, Object> answerData = map("configs", configs);
        Object plugin = readJson("config/plugin.json");
        if (plugin != null) {
            answerData.put("plugin", plugin);
        }
        return Answer.json(200, map("code", 200, "message", "success", "data", answerData));
    }

    // ---- B: interval ---------------------------------------------------------------------------

    /** interval.json's fields, with its "channels" entry for the request's channelId laid over them. */
    private Answer interval(Request r) throws IOException {
        if (!r.method.equals("GET")) {
            return Answer.status(405);
        }
        String channelId = r.param("channelId");
        if (channelId.isEmpty()) {
            return Answer.json(400, map("status", 400, "message", "missing channelId"));
        }
        Object stored = readJson("interval.json");
        if (!(stored instanceof Map)) {
            return Answer.json(503, map("status", 503, "message", "no interval settings"));
        }
        Map<String, Object> settings = new LinkedHashMap<>(asMap(stored));
        Object channels = settings.remove("channels");
        if (channels instanceof Map && ((Map<?, ?>) channels).get(channelId) instanceof Map) {
            settings.putAll(asMap(((Map<?, ?>) channels).get(channelId)));
        }
        return Answer.json(200, map("status", 200, "data", settings));
    }

    // ---- C: ribbon switch ----------------------------------------------------------------------

    /**
     * matched and cctMatched are each 1 when the posted fields meet every condition of that entry
     * of ribbon.json: a field name with a list of accepted values ("*" for any; a posted
     * comma-separated value matches when one of its parts does) or with {"min":n,"max":n}.
     */
    private Answer ribbonSwitch(Request r) throws IOException {
        if (!r.method.equals("POST")) {
            return Answer.status(405);
        }
        Map<String, Object> posted = r.jsonBody();
        if (str(posted.get("versionCode")).isEmpty()) {
            return Answer.json(400, map("status", 400, "message", "missing versionCode"));
        }
        Object rule = readJson("ribbon.json");
        if (!(rule instanceof Map)) {
            return Answer.json(503, map("status", 503, "message", "no ribbon rule"));
        }
        Map<?, ?> rules = (Map<?, ?>) rule;
        int matched = meets(rules.get("matched"), posted) ? 1 : 0;
        int cctMatched = meets(rules.get("cctMatched"), posted) ? 1 : 0;
        return Answer.json(200, map("status", 200, "data", map("matched", matched, "cctMatched", cctMatched)));
    }

    private static boolean meets(Object conditions, Map<String, Object> posted) {
        if (!(conditions instanceof Map)) {
            return false;
        }
        for (Map.Entry<?, ?> condition : ((Map<?, ?>) conditions).entrySet()) {
            String value = str(posted.get(String.valueOf(condition.getKey())));
            Object accepted = condition.getValue();
            if (accepted instanceof Map) {
                Long number = toLong(value);
                Long min = toLong(str(((Map<?, ?>) accepted).get("min")));
                Long max = toLong(str(((Map<?, ?>) accepted).get("max")));
                if (number == null || (min != null && number < min) || (max != null && number > max)) {
                    return false;
                }
            } else if (!anyPartAccepted(value, accepted)) {
                return false;
            }
        }
        return true;
    }

    private static boolean anyPartAccepted(String value, Object accepted) {
        if (!(accepted instanceof List)) {
            return false;
        }
        for (Object a : (List<?>) accepted) {
            if ("*".equals(a)) {
                return true;
            }
            for (String part : value.split(",")) {
                if (!part.trim().isEmpty() && part.trim().equalsIgnoreCase(str(a))) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- D: upgrade ----------------------------------------------------------------------------

    /** The prompt of upgrade.json when the posted versionCode is lower than the prompt's, else none. */
    private Answer upgrade(Request r) throws IOException {
        if (!r.method.equals("POST")) {
            return Answer.status(405);
        }
        Long versionCode = toLong(str(r.jsonBody().get("versionCode")));
        if (versionCode == null) {
            return Answer.json(400, map("code", 400, "message", "missing versionCode"));
        }
        Object prompt = readJson("upgrade.json");
        Long promptVersion = prompt instanceof Map ? toLong(str(((Map<?, ?>) prompt).get("versionCode"))) : null;
        boolean offer = promptVersion != null && versionCode < promptVersion;
        return Answer.json(200, map("data", offer ? prompt : null));
    }

    // ---- E, F: privacy pages -------------------------------------------------------------------

    /**
     * privacy_&lt;language&gt;.html, else privacy.html, with {country}, {language}, {version} and
     * {brand} filled from the query.
     */
    private Answer privacyPage(Request r, String language) throws IOException {
        Path page = safeResolve("privacy_" + language + ".html");
        if (language.isEmpty() || page == null || !Files.isRegularFile(page)) {
            page = data.resolve("privacy.html");
        }
        if (!Files.isRegularFile(page)) {
            return Answer.status(404);
        }
        String html = Files.readString(page, StandardCharsets.UTF_8);
        for (String key : new String[]{"country", "language", "version", "brand"}) {
            String value = key.equals("language") && r.param(key).isEmpty() ? language : r.param(key);
            html = html.replace("{" + key + "}", escapeHtml(value));
        }
        return new Answer(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- feeds, channels, images ---------------------------------------------------------------

    /**
     * feeds/&lt;X-Original-Host&gt;/&lt;name&gt;.json, else feeds/&lt;name&gt;.json, holds
     * {"items":[...]}. Parameters (query or body): language/lang keeps the items of that "lang"
     * (and those without one), gaid keeps the items of the channels that gaid selected, page and
     * count (default 10) pick the page, session is kept or a new one given. A file that names a
     * "tokenInvalidCode" serves only requests whose token parameter is one this server gave out;
     * others get that code.
     */
    private Answer feed(Request r, String name) throws IOException {
        Path file = null;
        if (!r.host.isEmpty()) {
            file = safeResolve("feeds/" + r.host + "/" + name + ".json");
        }
        if (file == null || !Files.isRegularFile(file)) {
            file = safeResolve("feeds/" + name + ".json");
        }
        if (file == null || !Files.isRegularFile(file)) {
            return Answer.json(404, map("code", 404, "message", "no feed " + name));
        }
        Map<String, Object> params = r.params();
        Map<String, Object> stored = asMap(Json.parse(Files.readString(file, StandardCharsets.UTF_8)));
        if (stored.get("tokenInvalidCode") != null && !tokens.contains(str(params.get("token")))) {
            return Answer.json(200, map("code", stored.get("tokenInvalidCode"), "message", "token invalid"));
        }
        String language = str(params.get("language")).isEmpty() ? str(params.get("lang")) : str(params.get("language"));
        List<String> channels = selectedChannels.get(str(params.get("gaid")));
        List<Object> kept = new ArrayList<>();
        for (Object o : asList(stored.get("items"))) {
            Map<String, Object> item = asMap(o);
            String itemLang = str(item.get("lang"));
            String itemChannel = str(item.get("channel"));
            boolean langOk = language.isEmpty() || itemLang.isEmpty() || itemLang.equalsIgnoreCase(language);
            boolean channelOk = channels == null || channels.isEmpty() || itemChannel.isEmpty() || channels.contains(itemChannel);
            if (langOk && channelOk) {
                kept.add(item);
            }
        }
        Long page = toLong(str(params.get("page")));
        Long count = toLong(str(params.get("count")));
        int size = count == null || count <= 0 ? 10 : count.intValue();
        int from = (int) Math.min(kept.size(), (page == null || page < 1 ? 0 : page - 1) * (long) size);
        List<Object> items = kept.subList(from, Math.min(kept.size(), from + size));
        String session = str(params.get("session"));
        if (session.isEmpty()) {
            session = "s" + sessions.incrementAndGet();
        }
        return Answer.json(200, map("code", 200, "session", session,
                "data", map("items", items, "page", page == null || page < 1 ? 1 : page, "total", kept.size())));
    }

    /** A new token, good until this server stops. */
    private Answer token() {
        String token = "tk" + Long.toHexString(random.nextLong());
        tokens.add(token);
        return Answer.json(200, map("code", 200, "data", map("token", token)));
    }

    /** channels.json's channels, each marked "selected" for the gaid of the request. */
    private Answer channels(Request r) throws IOException {
        Object stored = readJson("channels.json");
        if (!(stored instanceof Map)) {
            return Answer.json(404, map("code", 404, "message", "no channels"));
        }
        List<String> chosen = selectedChannels.getOrDefault(str(r.params().get("gaid")), List.of());
        List<Object> list = new ArrayList<>();
        for (Object o : asList(((Map<?, ?>) stored).get("channels"))) {
            Map<String, Object> channel = new LinkedHashMap<>(asMap(o));
            channel.put("selected", chosen.contains(str(channel.get("id"))));
            list.add(channel);
        }
        return Answer.json(200, map("code", 200, "data", map("list", list)));
    }

    /**
     * Keeps the posted channel ids ("[a,b]", "a,b" or a JSON array) that channels.json knows, for
     * the posted gaid; later feed answers for that gaid hold those channels' items.
     */
    private Answer selectChannels(Request r) throws IOException {
        if (!r.method.equals("POST")) {
            return Answer.status(405);
        }
        Map<String, Object> params = r.params();
        Object posted = params.get("channels");
        List<String> ids = new ArrayList<>();
        if (posted instanceof List) {
            for (Object o : (List<?>) posted) {
                ids.add(str(o));
            }
        } else {
            for (String id : str(posted).replace("[", "").replace("]", "").split(",")) {
                ids.add(id.trim().replace("\"", ""));
            }
        }
        List<String> known = new ArrayList<>();
        Object stored = readJson("channels.json");
        for (Object o : stored instanceof Map ? asList(((Map<?, ?>) stored).get("channels")) : List.of()) {
            String id = str(asMap(o).get("id"));
            if (ids.contains(id)) {
                known.add(id);
            }
        }
        selectedChannels.put(str(params.get("gaid")), known);
        return Answer.json(200, map("code", 200, "data", map("selected", known)));
    }

    private Answer image(Request r, String name) throws IOException {
        Path file = safeResolve("images/" + name);
        if (file == null || !Files.isRegularFile(file)) {
            return Answer.status(404);
        }
        String lower = name.toLowerCase(Locale.ROOT);
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg"
                : lower.endsWith(".webp") ? "image/webp"
                : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".json") ? "application/json" : "application/octet-stream";
        return new Answer(200, type, r.method.equals("HEAD") ? new byte[0] : Files.readAllBytes(file));
    }

    // ---- event SDK -----------------------------------------------------------------------------

    /** athena.json: {"interval":ms,"apps":{"<appId>":{"version":n,"state":n,"tids":[...]}}}. */
    private Answer athenaGlobal(Request r) throws IOException {
        Object stored = readJson("athena.json");
        if (!(stored instanceof Map)) {
            return Answer.json(503, map("code", -1, "message", "no event config"));
        }
        Map<String, Object> versions = new LinkedHashMap<>();
        for (Map.Entry<?, ?> app : asMap(((Map<?, ?>) stored).get("apps")).entrySet()) {
            versions.put(String.valueOf(app.getKey()), asMap(app.getValue()).get("version"));
        }
        return Answer.json(200, map("code", 0, "data", map("interval", ((Map<?, ?>) stored).get("interval"), "apps", versions)));
    }

    private Answer athenaApp(Request r) throws IOException {
        if (!r.method.equals("POST")) {
            return Answer.status(405);
        }
        String appId = str(r.jsonBody().get("sname"));
        Object stored = readJson("athena.json");
        Object app = stored instanceof Map ? asMap(((Map<?, ?>) stored).get("apps")).get(appId) : null;
        if (!(app instanceof Map)) {
            return Answer.json(200, map("code", 2, "message", "unknown app " + appId));
        }
        return Answer.json(200, map("code", 0, "data", map("state", ((Map<?, ?>) app).get("state"), "tids", ((Map<?, ?>) app).get("tids"))));
    }

    /** An upload is taken when its "count" is the number of its events. */
    private Answer athenaUpload(Request r) throws IOException {
        if (!r.method.equals("POST")) {
            return Answer.status(405);
        }
        Map<String, Object> upload = r.jsonBody();
        int events = asList(upload.get("events")).size();
        Long count = toLong(str(upload.get("count")));
        if (count == null || count != events || upload.get("tid") == null) {
            return Answer.json(200, map("code", 2, "message", "count " + count + " for " + events + " events"));
        }
        return Answer.json(200, map("code", 0));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /**
     * The backend's control headers: X-Config-Md5 follows config/sources.json and interval.json,
     * x-ribbonSwitch follows ribbon.json, so a change to either data starts the app's refresh.
     */
    private Answer withControlHeaders(Answer answer) throws IOException {
        String configMd5 = md5Of("config/sources.json", "interval.json");
        String ribbonMd5 = md5Of("ribbon.json");
        if (configMd5 != null) {
            answer.headers.put("X-Config-Md5", List.of(configMd5));
        }
        if (ribbonMd5 != null) {
            answer.headers.put("x-ribbonSwitch", List.of(ribbonMd5));
        }
        return answer;
    }

    private String md5Of(String... files) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            boolean any = false;
            for (String name : files) {
                Path file = data.resolve(name);
                if (Files.isRegularFile(file)) {
                    digest.update(Files.readAllBytes(file));
                    any = true;
                }
            }
            if (!any) {
                return null;
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void record(Request r, int status) throws IOException {
        Map<String, Object> entry = map("seq", sequence.incrementAndGet(), "time", System.currentTimeMillis(),
                "method", r.method, "host", r.host, "path", r.path, "query", r.rawQuery,
                "headers", r.headers, "body", new String(r.body, StandardCharsets.UTF_8), "status", status);
        recorded.add(entry);
        synchronized (recordFile) {
            Files.write(recordFile, (Json.write(entry) + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    /** The parsed file under the data folder, or null when there is none. */
    private Object readJson(String name) throws IOException {
        Path file = data.resolve(name);
        return Files.isRegularFile(file) ? Json.parse(Files.readString(file, StandardCharsets.UTF_8)) : null;
    }

    /** A path inside the data folder, or null for a name that would leave it. */
    private Path safeResolve(String name) {
        Path root = data.toAbsolutePath().normalize();
        Path file = root.resolve(name).normalize();
        return file.startsWith(root) ? file : null;
    }

    private static boolean listAllows(Object list, String value) {
        return !(list instanceof List) || ((List<?>) list).contains(value) || ((List<?>) list).contains("*");
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static Long toLong(String s) {
        try {
            return s.isEmpty() ? null : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
    }

    private static List<?> asList(Object o) {
        return o instanceof List ? (List<?>) o : List.of();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static final class BadRequest extends RuntimeException {
        BadRequest(String message) {
            super(message);
        }
    }

    /** One request: method, path, query, original host, headers and body. */
    private static final class Request {
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, String> query;
        final String host;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            rawQuery = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
            query = decodeForm(rawQuery);
            String original = exchange.getRequestHeaders().getFirst("X-Original-Host");
            host = original != null ? original : "";
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                String name = header.getKey();
                if (!name.equalsIgnoreCase("Host") && !name.equalsIgnoreCase("Connection")
                        && !name.equalsIgnoreCase("Content-Length") && !name.equalsIgnoreCase("Accept-Encoding")) {
                    headers.put(name, String.join(",", header.getValue()));
                }
            }
            body = exchange.getRequestBody().readAllBytes();
        }

        /** The named header (any case), or null when the request has none. */
        String header(String name) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey().equalsIgnoreCase(name)) {
                    return header.getValue();
                }
            }
            return null;
        }

        String param(String name) {
            return str(params().get(name));
        }

        /** The query parameters, and those of a JSON-object or form body. */
        Map<String, Object> params() {
            Map<String, Object> all = new LinkedHashMap<>(query);
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                all.putAll(jsonBody());
            } else if (text.contains("=")) {
                all.putAll(decodeForm(text));
            }
            return all;
        }

        Map<String, Object> jsonBody() {
            Object parsed;
            try {
                parsed = Json.parse(new String(body, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new BadRequest("body is not JSON: " + e.getMessage());
            }
            if (!(parsed instanceof Map)) {
                throw new BadRequest("body is not a JSON object");
            }
            return asMap(parsed);
        }

        private static Map<String, String> decodeForm(String form) {
            Map<String, String> out = new LinkedHashMap<>();
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                out.putIfAbsent(key, value);
            }
            return out;
        }
    }

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, List<String>> headers = new LinkedHashMap<>();

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(int status, Object value) {
            return new Answer(status, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
        }

        static Answer status(int status) {
            return new Answer(status, "text/plain; charset=utf-8", new byte[0]);
        }
    }

    /** JSON text to Map/List/String/Long/Double/Boolean/null and back. */
    static final class Json {
        private final String text;
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json.pos != text.length()) {
                throw json.error("text after the value");
            }
            return value;
        }

        static String write(Object value) {
            StringBuilder out = new StringBuilder();
            write(value, out);
            return out.toString();
        }

        private static void write(Object value, StringBuilder out) {
            if (value == null) {
                out.append("null");
            } else if (value instanceof Map) {
                out.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    out.append(first ? "" : ",");
                    first = false;
                    writeString(String.valueOf(e.getKey()), out);
                    out.append(':');
                    write(e.getValue(), out);
                }
                out.append('}');
            } else if (value instanceof Iterable) {
                out.append('[');
                boolean first = true;
                for (Object item : (Iterable<?>) value) {
                    out.append(first ? "" : ",");
                    first = false;
                    write(item, out);
                }
                out.append(']');
            } else if (value instanceof Number || value instanceof Boolean) {
                out.append(value);
            } else {
                writeString(value.toString(), out);
            }
        }

        private static void writeString(String s, StringBuilder out) {
            out.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': out.append("\\\""); break;
                    case '\\': out.append("\\\\"); break;
                    case '\n': out.append("\\n"); break;
                    case '\r': out.append("\\r"); break;
                    case '\t': out.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            out.append(String.format("\\u%04x", (int) c));
                        } else {
                            out.append(c);
                        }
                }
            }
            out.append('"');
        }

        private Object value() {
            skipSpace();
            if (pos >= text.length()) {
                throw error("no value");
            }
            char c = text.charAt(pos);
            if (c == '{') {
                Map<String, Object> object = new LinkedHashMap<>();
                pos++;
                skipSpace();
                if (peek('}')) {
                    return object;
                }
                do {
                    skipSpace();
                    String key = string();
                    skipSpace();
                    expect(':');
                    object.put(key, value());
                    skipSpace();
                } while (peek(','));
                expect('}');
                return object;
            }
            if (c == '[') {
                List<Object> array = new ArrayList<>();
                pos++;
                skipSpace();
                if (peek(']')) {
                    return array;
                }
                do {
                    array.add(value());
                    skipSpace();
                } while (peek(','));
                expect(']');
                return array;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (text.startsWith(word, pos)) {
                    pos += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = pos;
            while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            try {
                return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : (Object) Double.valueOf(number);
            } catch (NumberFormatException e) {
                throw error("bad value");
            }
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                if (c == '"') {
                    return out.toString();
                }
                if (c != '\\') {
                    out.append(c);
                    continue;
                }
                if (pos >= text.length()) {
                    break;
                }
                char e = text.charAt(pos++);
                switch (e) {
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    case 'b': out.append('\b'); break;
                    case 'f': out.append('\f'); break;
                    case 'u':
                        if (pos + 4 > text.length()) {
                            throw error("bad escape");
                        }
                        out.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: out.append(e);
                }
            }
            throw error("unterminated string");
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private boolean peek(char c) {
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private void expect(char c) {
            if (!peek(c)) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException(what + " at " + pos);
        }
    }
}
