/*
 * Replacement backend for the app (its real servers can't be had): a small HTTP server on the
 * JDK's own com.sun.net.httpserver, run in-process on 127.0.0.1 and a free port by the tests and
 * the start. It does the real work on in-memory state; content comes from the data files in
 * stubs/server/data. The app reaches it through the bpo.server setting (see NetworkFactory), which
 * keeps each request's path and puts its original host in the X-Original-Host header.
 *
 * Endpoints live in one class per area (AccountApi, ContentApi, ...), each with a static
 * install(StubServer) that registers its routes; start() installs every area class present.
 *
 * Wire formats: V2 envelope {"result":"success","content":...}; on failure HTTP 200 with
 * {"result":"error","errors":[...],"code":...}, and result "login" for an expired session.
 * V3 raw JSON; on failure a non-2xx status with {"errorCode":...,"errorMessage":...}, and 401 for
 * an expired session.
 *
 * For tests ("as a phone would"): registerUser(phone, password), login(phone) -> token,
 * lastSmsCode(phone), lastImageCaptcha(); token() -> a session of the test borrower (phone
 * TEST_PHONE, password TEST_PASSWORD, registered on first use); count(method, path) -> how many
 * such requests were served; reset() clears all state.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {
    static final ObjectMapper JSON = new ObjectMapper();
    static final File DATA = new File(System.getProperty("user.dir"), "stubs/server/data");
    private static final String[] AREAS = {"AccountApi", "ContentApi", "BorrowerApi", "AuthApi",
            "LoanApi", "PayApi", "MineApi", "RiskApi"};
    private static final SecureRandom RANDOM = new SecureRandom();
    private static StubServer instance;

    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    private final List<Runnable> resets = new ArrayList<>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    public static final String TEST_PHONE = "13800000000";
    public static final String TEST_PASSWORD = "secret123";

    /** Registered users by phone. */
    final Map<String, User> users = new ConcurrentHashMap<>();
    /** Live tokens and the phone each belongs to. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone. */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    volatile String imageCaptcha;

    public static synchronized StubServer start() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException("stub server did not start", e);
            }
        }
        return instance;
    }

    private StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server");
            thread.setDaemon(true);
            return thread;
        }));
        for (String area : AREAS) {
            try {
                Class.forName("stubserver." + area).getDeclaredMethod("install", StubServer.class).invoke(null, this);
            } catch (ClassNotFoundException absent) {
                // that area has no endpoints yet
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(area, e);
            }
        }
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Forgets every user, token, code and area state. */
    public synchronized void reset() {
        users.clear();
        tokens.clear();
        smsCodes.clear();
        counts.clear();
        imageCaptcha = null;
        resets.forEach(Runnable::run);
    }

    public User registerUser(String phone, String password) {
        User user = new User(phone, hash(password));
        users.put(phone, user);
        return user;
    }

    /** Issues a token for a registered user, as a successful login does. */
    public String login(String phone) {
        String header = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        String payload = b64("{\"sub\":\"" + phone + "\",\"iat\":" + System.currentTimeMillis() + "}");
        String token = header + "." + payload + "." + b64(Long.toHexString(RANDOM.nextLong()));
        tokens.put(token, phone);
        return token;
    }

    /** A session token of the test borrower, who is registered on first use. */
    public String token() {
        if (!users.containsKey(TEST_PHONE)) {
            registerUser(TEST_PHONE, TEST_PASSWORD);
        }
        for (Map.Entry<String, String> entry : tokens.entrySet()) {
            if (entry.getValue().equals(TEST_PHONE)) {
                return entry.getKey();
            }
        }
        return login(TEST_PHONE);
    }

    /** How many requests with this method and path have been served. */
    public int count(String method, String path) {
        return counts.getOrDefault(method + " " + path, 0);
    }

    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public String lastImageCaptcha() {
        return imageCaptcha;
    }

    /** A new six-digit code "sent" to the phone. */
    String sendSms(String phone) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(phone, code);
        return code;
    }

    /** Registers a route; the path is a regular expression over the request path, groups are path parameters. */
    public void route(String method, String pathRegex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(pathRegex), handler));
    }

    /** Registers what reset() also clears. */
    public void onReset(Runnable reset) {
        resets.add(reset);
    }

    /** The signed-in user of a call (Authorization header or auth-jwt cookie), or null. */
    User user(Call call) {
        String token = call.token();
        String phone = token == null ? null : tokens.get(token);
        return phone == null ? null : users.get(phone);
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(("bpo:" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonNode data(String name) throws IOException {
        return JSON.readTree(new File(DATA, name));
    }

    private static String b64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = dispatch(exchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.v3Error(500, "SERVER_ERROR", String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply dispatch(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        counts.merge(exchange.getRequestMethod() + " " + path, 1, Integer::sum);
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(path);
            if (route.method.equals(exchange.getRequestMethod()) && matcher.matches()) {
                String[] groups = new String[matcher.groupCount()];
                for (int i = 0; i < groups.length; i++) {
                    groups[i] = matcher.group(i + 1);
                }
                return route.handler.handle(new Call(this, exchange, groups, readAll(exchange.getRequestBody())));
            }
        }
        return Reply.v3Error(404, "NOT_FOUND", exchange.getRequestMethod() + " " + path);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Map<String, String> decodeForm(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return values;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return values;
    }

    static byte[] readFile(String name) throws IOException {
        return Files.readAllBytes(new File(DATA, name).toPath());
    }

    @FunctionalInterface
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    /**
     * A registered borrower: the account and what the app has told the server about them. The
     * areas share the borrower's state through these fields; each JSON object is in the shape the
     * app's entity of the same name reads.
     */
    public static final class User {
        private static long nextAid = 1000;
        public final String phone;
        public final long aid = nextAid++;
        String passwordHash;
        /** Name and ID number once the ID card is verified. */
        public volatile String name;
        public volatile String ssn;
        /** Checking items (auth points) by name: {name, status PENDING|VALID|INVALID, expireDate}. */
        public final Map<String, ObjectNode> items = new ConcurrentHashMap<>();
        /** What the auth screens posted, by item name (ID card fields, basic info, contacts, ...). */
        public final Map<String, JsonNode> materials = new ConcurrentHashMap<>();
        /** NONE, EVALUATING or COMPLETED. */
        public volatile String creditEvaluationStatus = "NONE";
        /** CreditlineEntity objects. */
        public final List<ObjectNode> creditLines = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Loans with their plans: LoanApi's state. */
        public final List<ObjectNode> loans = new java.util.concurrent.CopyOnWriteArrayList<>();
        /** Bound bank cards (BankCardsInfoEntity objects); the first is the auto-deduct card. */
        public final List<ObjectNode> bankCards = new java.util.concurrent.CopyOnWriteArrayList<>();

        User(String phone, String passwordHash) {
            this.phone = phone;
            this.passwordHash = passwordHash;
        }

        boolean passwordIs(String password) {
            return passwordHash.equals(hash(password));
        }
    }
}
