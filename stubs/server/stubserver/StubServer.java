/*
 * Replacement backend for the app (its real servers can't be had): a small HTTP server on the
 * JDK's own com.sun.net.httpserver, run in-process on 127.0.0.1 and a free port by the tests and
 * the start. It does the real work on in-memory state; content comes from the data files in
 * stubs/server/data. The app reaches it through the bpo.server setting (see NetworkFactory), which
 * keeps each request's path and puts its original host in the X-Original-Host header; routes go by
 * path (no two hosts share one).
 *
 * Endpoints live in one class per area, each with a static install(StubServer) that registers its
 * routes: AccountApi (login, SSO, token, register, reset, fast login, banners, error texts),
 * ContentApi (static files, ads, recommendations, cards, switches), BorrowerApi (profile,
 * overview, credit lines, cards), AuthApi (checking items, auth steps, evaluation), LoanApi
 * (maturity, withdrawal, loans, repayment, settlement), PayApi (payments library), MineApi
 * (upgrade, APK download, push statistics), RiskApi (the risk SDK's valid/... calls).
 *
 * Wire formats: V2 envelope {"result":"success","content":...}; on failure HTTP 200 with
 * {"result":"error","errors":[...],"code":...}, and result "login" for an expired session.
 * V3 raw JSON; on failure a non-2xx status with {"errorCode":...,"errorMessage":...}, and 401 for
 * an expired session. Sessions are JWTs (HS256, this server's secret) checked on every later call
 * in the raw Authorization header or the auth-jwt cookie (set by the SSO check, read by pages).
 * Encrypted form fields are upper-case hex of RSA/PKCS#1 with the project's key pair
 * (data/rsa_private_key.pem here, the public key in the app's assets).
 *
 * For tests ("as a phone would", on this server's own state):
 *   StubServer.start() / port() / url()   the one server of the JVM
 *   reset()                               forgets users, sessions, codes and every area's state
 *   registerUser(phone, password) -> User a registered account (TEST_PHONE / TEST_PASSWORD for the test borrower)
 *   login(phone) -> token                 a session, as a passed login gives; token(): one of the test borrower
 *   expireSessions(phone)                 ends the phone's sessions (the next call is answered as expired)
 *   lastSmsCode(phone)                    the last SMS code sent to a phone (login, register, reset, carrier, JD, payments)
 *   lastImageCaptcha()                    the code of the picture on the register / reset screens
 *   count(method, path)                   how many such requests were served
 *   User fields: verifyLogin (the next password login needs Geetest + SMS code), name, ssn,
 *     cashRewards, items (checking items), materials (what the auth screens posted), creditLines,
 *     loans, bankCards: seed or read a borrower's state directly.
 *   MineApi.APK_LINK / apk() / lastRange() / pushReports(); RiskApi.reports(); ContentApi.clickReports().
 * A borrower with credit lines or a loan is seeded by posting the auth steps, the evaluation and
 * a withdrawal with the user's token, as the app does (see LoanScreens / WithdrawScreens in the tests).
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
    static final long SESSION_MILLIS = 30L * 86400000L;
    private final byte[] secret = new byte[32];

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
        RANDOM.nextBytes(secret);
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

    /**
     * Issues a session token for a registered user, as a successful login does: a JWT (HS256 with
     * this server's secret) naming the phone and the account id, valid for SESSION_MILLIS.
     */
    public String login(String phone) {
        User user = users.get(phone);
        long now = System.currentTimeMillis();
        String header = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}");
        String payload = b64("{\"sub\":\"" + phone + "\",\"aid\":" + (user == null ? 0 : user.aid) + ",\"iat\":" + now / 1000
                + ",\"exp\":" + (now + SESSION_MILLIS) / 1000 + ",\"jti\":\"" + Long.toHexString(RANDOM.nextLong()) + "\"}");
        String token = header + "." + payload + "." + sign(header + "." + payload);
        tokens.put(token, phone);
        return token;
    }

    /** Ends every session of the phone, as an expiry on the server's side would. */
    public void expireSessions(String phone) {
        tokens.values().removeIf(phone::equals);
    }

    /** When a token's session ends (ms), from its exp claim. */
    long expiry(String token) {
        try {
            String payload = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
            return JSON.readTree(payload).path("exp").asLong() * 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /** HMAC-SHA256 of the text with this server's secret, base64url. */
    String sign(String text) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(secret, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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

    /**
     * The code of the picture the phone shows last. Under Robolectric no picture is fetched
     * (Glide does not reach the server), so when none was made yet, one is made here, as the
     * picture's request would.
     */
    public synchronized String lastImageCaptcha() {
        return imageCaptcha != null ? imageCaptcha : newImageCaptcha();
    }

    /** A new picture code: each picture request makes one and voids the one before. */
    synchronized String newImageCaptcha() {
        imageCaptcha = String.format("%04d", RANDOM.nextInt(10000));
        return imageCaptcha;
    }

    boolean imageCaptchaIs(String code) {
        String current = imageCaptcha;
        return current != null && current.equalsIgnoreCase(code);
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
        if (Boolean.getBoolean("stubserver.log")) {
            System.out.println("stubserver: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + " [" + exchange.getRequestHeaders().getFirst("X-Original-Host") + "]");
        }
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
        /** True when the server lets this user's next password login through only after Geetest and an SMS code. */
        public volatile boolean verifyLogin;
        /** Cash rewards balance (cashRewards endpoint). */
        public volatile double cashRewards;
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
