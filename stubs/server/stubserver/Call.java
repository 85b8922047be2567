package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** One request as the areas' handlers see it. */
public final class Call {
    public final StubServer server;
    public final String method;
    public final String path;
    /** The regular expression groups of the route's path. */
    public final String[] groups;
    public final Map<String, String> query;
    public final byte[] body;
    private final HttpExchange exchange;
    private Map<String, String> form;

    Call(StubServer server, HttpExchange exchange, String[] groups, byte[] body) {
        this.server = server;
        this.exchange = exchange;
        this.method = exchange.getRequestMethod();
        this.path = exchange.getRequestURI().getPath();
        this.groups = groups;
        this.query = StubServer.decodeForm(exchange.getRequestURI().getRawQuery());
        this.body = body;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The host the app addressed (api.lender.example, loanriver.lender.example, ...). */
    public String host() {
        String host = header("X-Original-Host");
        return host == null ? "" : host;
    }

    /** A url-encoded form field, else a query parameter. */
    public String param(String name) {
        String value = form().get(name);
        return value != null ? value : query.get(name);
    }

    public Map<String, String> form() {
        if (form == null) {
            String type = header("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? StubServer.decodeForm(text()) : new java.util.HashMap<>();
        }
        return form;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public JsonNode json() throws IOException {
        return StubServer.JSON.readTree(body);
    }

    /** The session token: the raw Authorization header, or the auth-jwt cookie of web pages. */
    public String token() {
        String authorization = header("Authorization");
        if (authorization != null && !authorization.isEmpty()) {
            return authorization.startsWith("Bearer ") ? authorization.substring(7) : authorization;
        }
        String cookies = header("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith("auth-jwt=")) {
                    return cookie.substring("auth-jwt=".length());
                }
            }
        }
        return null;
    }

    /** The signed-in user, or null. */
    public StubServer.User user() {
        return server.user(this);
    }
}
