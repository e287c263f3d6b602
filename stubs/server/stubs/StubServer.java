/*
 * STAND-IN for the app's servers (configuration, logging, delivery, entitlement, sign-in, web sign-in): one small
 * HTTP server on loopback (JDK and Jackson). Tests start it themselves; `main` starts it for the start command.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's servers, on 127.0.0.1. Base URL: "http://localhost:&lt;port&gt;".
 *
 * <ul>
 * <li><b>configuration</b> — GET /configuration answers a JSON object of endpoint name to URL:
 *     "edge" and "preview_edge" are the base URL itself (no trailing slash: the app appends
 *     delivery hrefs that start with "/"), "entitlement", "logging" and "amas" are base + "/name".</li>
 * <li><b>logging</b> — POST to /logging (or any path under it) keeps the request body (UTF-8) in
 *     memory and answers 204; read them with {@link #getLoggingBodies()}.</li>
 * <li><b>entitlement</b> — POST /entitlement/entitlements answers {"entitlements":[]}: unpaid, it grants
 *     nothing.</li>
 * <li><b>web sign-in</b> — GET /entitlement/webauth?uuid=..&amp;redirectUrl=.. answers a sign-in page whose form
 *     POSTs authId and password back to the same URL; an account of &lt;data&gt;/accounts.properties signs the
 *     device (uuid) in ({@link #getWebSignIns()}) and is redirected (302) to redirectUrl, its URI template
 *     expanded with requestId alone (success); other credentials get the page again.</li>
 * <li><b>amas</b> (sign-in) — POST /amas/signin with {"authId":..,"password":..} answers 200 and
 *     {"authToken":..} for an account listed in &lt;data&gt;/accounts.properties (authId=password), 401 for any
 *     other; POST /amas/signout answers 204.</li>
 * <li><b>search</b> — GET /publication/&lt;p&gt;/search/&lt;term&gt; answers a search collection ("isSearch": true,
 *     "searchKeyword": the term, type "application/vnd.adobe.search+json; version=2") with its one page of
 *     elements embedded, and .../search/&lt;term&gt;/elements/1 that page alone (type
 *     "application/vnd.adobe.searchelements+json; version=2"). The elements are the publication's articles and
 *     (non-search) collections, read from their files delivery/publication/&lt;p&gt;/article|collection/&lt;name&gt;/index,
 *     whose title or description holds the term, ignoring case; sort values 0001.. in that order. No match gives
 *     "totalNumberOfItems": 0.</li>
 * <li><b>delivery</b> — any other GET path is served from files under &lt;data&gt;/delivery/.</li>
 * </ul>
 *
 * <p>Layout of the data folder (default "stubs/data", relative to the working directory):
 * <pre>
 * delivery/                     request path "/a/b" is the file delivery/a/b
 *   a/b                         the body
 *   a/b.type                    optional sidecar: its first line is the Content-Type, e.g.
 *                               "application/vnd.adobe.view+json; version=2"
 *   a/b/index                   when delivery/a/b is a folder, its file "index" answers "/a/b"
 *                               (so "/a/b" and "/a/b/c" can both be served)
 * </pre>
 * The query of a request is ignored.
 * Without a sidecar the type comes from the file extension (json, html, xml, css, js, png, jpg,
 * gif, svg, zip, txt), otherwise application/octet-stream. A missing file answers 404. Files are
 * read on each request, so changing them changes the answers.
 */
public class StubServer {

    private static final Map<String, String> EXTENSION_TYPES = new HashMap<String, String>();
    private static final Pattern SEARCH_PATH = Pattern.compile("/publication/([^/]+)/search/([^/]+)(/elements/1)?");

    static {
        EXTENSION_TYPES.put("json", "application/json");
        EXTENSION_TYPES.put("html", "text/html");
        EXTENSION_TYPES.put("xml", "application/xml");
        EXTENSION_TYPES.put("css", "text/css");
        EXTENSION_TYPES.put("js", "application/javascript");
        EXTENSION_TYPES.put("png", "image/png");
        EXTENSION_TYPES.put("jpg", "image/jpeg");
        EXTENSION_TYPES.put("gif", "image/gif");
        EXTENSION_TYPES.put("svg", "image/svg+xml");
        EXTENSION_TYPES.put("zip", "application/zip");
        EXTENSION_TYPES.put("txt", "text/plain");
    }

    private final HttpServer _server;
    private final ExecutorService _executor;
    private final File _deliveryDir;
    private final File _accountsFile;
    private final Map<String, String> _published = new ConcurrentHashMap<String, String>();
    private final List<String> _loggingBodies = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> _webSignIns = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Binds 127.0.0.1:port (0 picks a free port, see {@link #getPort()}), serving data from
     * "stubs/data". Call {@link #start()} to begin answering.
     */
    public StubServer(int port) throws IOException {
        this(port, new File("stubs/data"));
    }

    /**
     * Binds 127.0.0.1:port (0 picks a free port), serving data from the given folder.
     */
    public StubServer(int port, File dataDir) throws IOException {
        _deliveryDir = new File(dataDir, "delivery");
        _accountsFile = new File(dataDir, "accounts.properties");
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        _server.setExecutor(_executor);
        _server.createContext("/configuration", this::handleConfiguration);
        _server.createContext("/logging", this::handleLogging);
        _server.createContext("/entitlement/entitlements", exchange ->
                send(exchange, 200, "application/json", "{\"entitlements\":[]}".getBytes(StandardCharsets.UTF_8)));
        _server.createContext("/entitlement/webauth", this::handleWebSignIn);
        _server.createContext("/amas/signin", this::handleSignIn);
        _server.createContext("/amas/signout", exchange -> {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        _server.createContext("/", this::handleDelivery);
    }

    /**
     * Publishes a version: from now on the unversioned path answers with the versioned one's file, as the
     * delivery service does once that version is published (null serves the path's own file again).
     */
    public void publish(String path, String versionedPath) {
        if (versionedPath == null) {
            _published.remove(path);
        } else {
            _published.put(path, versionedPath);
        }
    }

    public void start() {
        _server.start();
    }

    public void stop() {
        _server.stop(0);
        _executor.shutdownNow();
    }

    /** The bound port. */
    public int getPort() {
        return _server.getAddress().getPort();
    }

    /** "http://localhost:&lt;port&gt;", no trailing slash. */
    public String getBaseUrl() {
        return "http://localhost:" + getPort();
    }

    /** The URL of the configuration service: base + "/configuration". */
    public String getConfigurationUrl() {
        return getBaseUrl() + "/configuration";
    }

    /** The bodies POSTed to the logging part so far, oldest first. */
    public List<String> getLoggingBodies() {
        synchronized (_loggingBodies) {
            return new ArrayList<String>(_loggingBodies);
        }
    }

    /** The devices signed in through the web sign-in page: uuid to authId. */
    public Map<String, String> getWebSignIns() {
        synchronized (_webSignIns) {
            return new HashMap<String, String>(_webSignIns);
        }
    }

    private void handleConfiguration(HttpExchange exchange) throws IOException {
        String base = getBaseUrl();
        String json = "{"
                + "\"edge\":\"" + base + "\","
                + "\"preview_edge\":\"" + base + "\","
                + "\"entitlement\":\"" + base + "/entitlement\","
                + "\"logging\":\"" + base + "/logging\","
                + "\"amas\":\"" + base + "/amas\""
                + "}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void handleLogging(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        _loggingBodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private void handleWebSignIn(HttpExchange exchange) throws IOException {
        String message = "";
        if ("POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = decodeForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (isAccount(form.get("authId"), form.get("password"))) {
                Map<String, String> query = decodeForm(exchange.getRequestURI().getRawQuery());
                _webSignIns.put(query.get("uuid"), form.get("authId"));
                String redirectUrl = query.get("redirectUrl").replaceFirst("\\{.*\\}$", "");
                exchange.getResponseHeaders().set("Location", redirectUrl + "?requestId=" + UUID.randomUUID());
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
                return;
            }
            message = "<p>Unknown account or wrong password.</p>";
        }
        String page = "<!DOCTYPE html><html><body>" + message + "<form method=\"post\">"
                + "<input name=\"authId\"><input name=\"password\" type=\"password\">"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> decodeForm(String encoded) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String field : encoded == null ? new String[0] : encoded.split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(field.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(field.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private boolean isAccount(Object authId, Object password) throws IOException {
        Properties accounts = new Properties();
        try (InputStream in = new FileInputStream(_accountsFile)) {
            accounts.load(in);
        }
        return password != null && password.equals(accounts.getProperty(String.valueOf(authId)));
    }

    private void handleSignIn(HttpExchange exchange) throws IOException {
        Map<String, Object> request = new ObjectMapper().readValue(exchange.getRequestBody(), Map.class);
        if (!isAccount(request.get("authId"), request.get("password"))) {
            send(exchange, 401, "text/plain", "Unknown account".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = "{\"authToken\":\"" + UUID.randomUUID() + "\"}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void handleDelivery(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", "GET only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Matcher search = SEARCH_PATH.matcher(exchange.getRequestURI().getRawPath());
        if (search.matches()) {
            handleSearch(exchange, search.group(1), search.group(2), search.group(3) != null);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        File file = findFile(_published.getOrDefault(path, path));
        if (file == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file), Files.readAllBytes(file.toPath()));
    }

    /**
     * Answers a search for the (still encoded) term: the search collection, or its page of elements alone.
     */
    private void handleSearch(HttpExchange exchange, String publication, String rawTerm, boolean pageOnly)
            throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        String keyword = URI.create("/" + rawTerm).getPath().substring(1);
        String term = keyword.toLowerCase();
        ArrayNode hits = mapper.createArrayNode();
        for (String type : new String[] {"article", "collection"}) {
            File[] folders = new File(_deliveryDir, "publication/" + publication + "/" + type).listFiles();
            if (folders == null) {
                continue;
            }
            Arrays.sort(folders);
            for (File folder : folders) {
                File index = new File(folder, "index");
                if (!index.isFile()) {
                    continue;
                }
                ObjectNode element = (ObjectNode) mapper.readTree(index);
                if (element.path("isSearch").asBoolean()
                        || !(element.path("title").asText().toLowerCase().contains(term)
                        || element.path("description").asText().toLowerCase().contains(term))) {
                    continue;
                }
                element.remove("elements");
                element.put("sortValue", String.format("%04d", hits.size() + 1));
                hits.add(element);
            }
        }
        ObjectNode page = mapper.createObjectNode();
        page.put("totalNumberOfItems", hits.size());
        page.putNull("prevPageHref");
        page.putNull("nextPageHref");
        page.set("elements", hits);
        if (pageOnly) {
            send(exchange, 200, "application/vnd.adobe.searchelements+json; version=2", mapper.writeValueAsBytes(page));
            return;
        }

        String href = "/publication/" + publication + "/search/" + rawTerm;
        ObjectNode collection = mapper.createObjectNode();
        collection.put("entityType", "collection");
        collection.put("entityName", "search-" + rawTerm);
        collection.put("entityId", "urn:" + publication + ":collection:search-" + rawTerm);
        collection.put("version", "1");
        collection.put("publicationId", publication);
        collection.put("title", "Search");
        collection.putArray("productIds");
        collection.put("openTo", "browsePage");
        collection.put("isSearch", true);
        collection.put("accessState", "free");
        ObjectNode links = collection.putObject("_links");
        links.putObject("self").put("href", href);
        links.putObject("latestVersion").put("href", href);
        links.putObject("contentElements").put("href", href + "/elements/1");
        links.putObject("layout").put("href", "/publication/" + publication + "/layout/grid;version=1");
        collection.set("elements", page);
        collection.put("searchKeyword", keyword);
        send(exchange, 200, "application/vnd.adobe.search+json; version=2", mapper.writeValueAsBytes(collection));
    }

    /**
     * The delivery file answering the path, or null.
     */
    private File findFile(String path) throws IOException {
        File base = new File(_deliveryDir, path);
        // Paths may not leave the delivery folder.
        if (!base.getCanonicalPath().startsWith(_deliveryDir.getCanonicalPath())) {
            return null;
        }
        if (base.isDirectory()) {
            base = new File(base, "index");
        }
        return base.isFile() ? base : null;
    }

    private static String contentType(File file) throws IOException {
        File sidecarFile = new File(file.getPath() + ".type");
        if (sidecarFile.isFile()) {
            List<String> lines = Files.readAllLines(sidecarFile.toPath(), StandardCharsets.UTF_8);
            if (!lines.isEmpty()) {
                return lines.get(0).trim();
            }
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null : EXTENSION_TYPES.get(name.substring(dot + 1).toLowerCase());
        return type != null ? type : "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Starts the server on port args[0] (data folder args[1], default "stubs/data") and keeps it
     * running until the process ends.
     */
    public static void main(String[] args) throws Exception {
        StubServer server = args.length > 1
                ? new StubServer(Integer.parseInt(args[0]), new File(args[1]))
                : new StubServer(Integer.parseInt(args[0]));
        server.start();
        System.out.println("Stub server at " + server.getBaseUrl() + " (configuration: "
                + server.getConfigurationUrl() + ")");
        Thread.currentThread().join();
    }
}
