package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Content: static files (CMS home JSON, products, H5 URL config, images), partner-loan ads with
 * their click counters, recommendations by amount and duration, credit-card recommendations,
 * switches, the home feature flags, and the channel a user came from.
 */
public final class ContentApi {
    /** Clicks per partner code, shown as each ad's counter. */
    private static final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    /** The click reports received, as posted: appName, sourceFrom, phone. */
    private static final List<JsonNode> clickReports = new CopyOnWriteArrayList<>();
    /** Market channel per phone, as uploaded after login. */
    static final Map<String, String> channels = new ConcurrentHashMap<>();

    private ContentApi() {
    }

    public static List<JsonNode> clickReports() {
        return clickReports;
    }

    static void install(StubServer server) {
        server.onReset(() -> {
            clicks.clear();
            clickReports.clear();
            channels.clear();
        });
        server.route("GET", "/static/(.+)", call -> {
            File file = new File(StubServer.DATA, "static/" + call.groups[0]);
            if (!file.isFile() || !file.getCanonicalPath().startsWith(StubServer.DATA.getCanonicalPath())) {
                return Reply.v3Error(404, "NOT_FOUND", call.path);
            }
            String name = file.getName();
            String type = name.endsWith(".json") ? "application/json; charset=utf-8" : name.endsWith(".png") ? "image/png"
                    : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
            return Reply.bytes(200, type, StubServer.readFile("static/" + call.groups[0]));
        });
        server.route("GET", "/app/v1/ads", call -> Reply.json(ads(call.query.get("type"), -1, -1)));
        server.route("GET", "/app/v1/recommendation", call -> Reply.json(ads(null,
                number(call.query.get("amount")), number(call.query.get("duration")))));
        server.route("POST", "/app/v1/click", call -> {
            JsonNode body = call.json();
            clickReports.add(body);
            String name = body.path("appName").asText();
            for (JsonNode ad : StubServer.data("ads.json")) {
                if (ad.path("name").asText().equals(name) || ad.path("code").asText().equals(name)) {
                    clicks.merge(ad.path("code").asText(), 1, Integer::sum);
                    return Reply.v2(StubServer.JSON.createObjectNode());
                }
            }
            return Reply.v2Error("UNKNOWN_APP", "No such partner: " + name);
        });
        server.route("GET", "/gw/loanriver-api/cards/recommendations/channels/([^/]+)", call -> {
            JsonNode cards = StubServer.data("credit_cards.json").path(call.groups[0]);
            if (cards.isMissingNode()) {
                return Reply.v3Error(404, "NO_CHANNEL", "No cards for channel " + call.groups[0]);
            }
            ObjectNode result = StubServer.JSON.createObjectNode();
            result.set("data", cards);
            return Reply.json(result);
        });
        server.route("GET", "/gw/loanriver-api/v3/switch/app-switch-values", call -> {
            JsonNode value = StubServer.data("switches.json").path(String.valueOf(call.query.get("switchName")));
            return value.isMissingNode() ? Reply.v3Error(404, "NO_SWITCH", "No switch " + call.query.get("switchName")) : Reply.json(value);
        });
        server.route("GET", "/app/v1/feature/home", call -> {
            ObjectNode result = StubServer.JSON.createObjectNode();
            result.set("data", StubServer.data("features.json"));
            return Reply.json(result);
        });
        server.route("POST", "/app/v2/users", call -> {
            StubServer.User user = call.user();
            if (user == null) {
                return Reply.v2Login();
            }
            String channel = call.param("marketChannel");
            if (channel == null || channel.isEmpty()) {
                return Reply.v2Error("MISSING_CHANNEL", "marketChannel is required");
            }
            channels.put(user.phone, channel);
            return Reply.v2(StubServer.JSON.createObjectNode());
        });
    }

    /**
     * The partners of an ad type (all types when null) that lend the amount for the duration (a
     * negative value matches all), most clicked first.
     */
    private static ObjectNode ads(String type, double amount, double duration) throws Exception {
        List<ObjectNode> matches = new ArrayList<>();
        for (JsonNode ad : StubServer.data("ads.json")) {
            boolean typeMatches = type == null;
            for (JsonNode adType : ad.path("types")) {
                typeMatches |= adType.asText().equals(type);
            }
            boolean amountMatches = amount < 0 || (amount >= ad.path("minAmount").asDouble() && amount <= ad.path("maxAmount").asDouble());
            boolean durationMatches = duration < 0 || (duration >= ad.path("minDays").asDouble() && duration <= ad.path("maxDays").asDouble());
            if (typeMatches && amountMatches && durationMatches) {
                ObjectNode info = StubServer.JSON.createObjectNode();
                info.put("code", ad.path("code").asText()).put("name", ad.path("name").asText())
                        .put("logo", ad.path("logo").asText()).put("rate", ad.path("rate").asText())
                        .put("url", ad.path("url").asText())
                        .put("quota", ad.path("minAmount").asInt() + "-" + ad.path("maxAmount").asInt())
                        .put("counter", clicks.getOrDefault(ad.path("code").asText(), 0));
                matches.add(info);
            }
        }
        matches.sort((a, b) -> b.path("counter").asInt() - a.path("counter").asInt());
        ObjectNode result = StubServer.JSON.createObjectNode();
        ArrayNode list = result.putArray("list");
        matches.forEach(list::add);
        return result;
    }

    private static double number(String text) {
        try {
            return text == null || text.isEmpty() ? -1 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
