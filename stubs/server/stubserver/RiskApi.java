package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The risk SDK's server (zendaria: RCConfig.Status.licenseValid pointed at url() + "/valid"). Each
 * body is the SDK's payload {"zendaria":{"header":{"userid":..},"content":..}}, as JSON or Base64
 * of it. The licence download (downlcdb) always refuses: no licence is issued, the check stays in
 * force. finger registers a device fingerprint and gives its uuid; hmsdkconfigex2 gives the scan
 * configuration (data/risk_config.json); dicollect keeps the device information; hardmatching
 * answers each reported check that shows a risk with its rule, whose details carry the command the
 * SDK is to carry out (data/risk_config.json "actions": 10 toast, 11 exit dialog, 12 kill).
 */
public final class RiskApi {
    /** Device uuid by fingerprint. */
    private static final Map<String, String> devices = new ConcurrentHashMap<>();
    /** What dicollect and hardmatching received, in order. */
    private static final List<JsonNode> reports = new CopyOnWriteArrayList<>();

    private RiskApi() {
    }

    /** The device information and check results the SDK reported, in order. */
    public static List<JsonNode> reports() {
        return reports;
    }

    static void install(StubServer server) {
        server.onReset(() -> {
            devices.clear();
            reports.clear();
        });
        server.route("POST", "/valid/downlcdb", call -> Reply.v3Error(403, "LICENSE_REFUSED", "No licence is issued for this app"));
        server.route("POST", "/valid/finger", call -> {
            String fingerprint = content(call).path("m4").path("data").asText();
            if (fingerprint.isEmpty()) {
                return Reply.v3Error(400, "NO_FINGERPRINT", "m4.data is required");
            }
            String uuid = devices.computeIfAbsent(fingerprint, f -> UUID.randomUUID().toString());
            return Reply.json(StubServer.JSON.createObjectNode().put("uuid", uuid));
        });
        server.route("POST", "/valid/hmsdkconfigex2", call -> {
            ObjectNode config = (ObjectNode) StubServer.data("risk_config.json");
            config.remove("rules");
            config.remove("actions");
            return Reply.json(StubServer.JSON.createObjectNode().set("zendaria", config));
        });
        server.route("POST", "/valid/dicollect", call -> {
            reports.add(payload(call));
            return Reply.json(StubServer.JSON.createObjectNode());
        });
        server.route("POST", "/valid/hardmatching", call -> {
            JsonNode payload = payload(call);
            reports.add(payload);
            JsonNode config = StubServer.data("risk_config.json");
            ObjectNode rules = StubServer.JSON.createObjectNode().put("version", 1);
            payload.path("zendaria").path("content").path("m2").fields().forEachRemaining(item -> {
                JsonNode rule = config.path("rules").path(item.getKey());
                if (!rule.isMissingNode() && isRisk(item.getValue())) {
                    JsonNode action = config.path("actions").path(item.getKey());
                    rules.putObject(item.getKey()).put("description", rule.asText())
                            .put("conditions", config.path("hardmatch").path(item.getKey()).toString())
                            .put("results", item.getValue().toString())
                            .put("details", action.isMissingNode() ? "" : action.asText());
                }
            });
            return Reply.json(StubServer.JSON.createObjectNode().set("zendaria", rules));
        });
    }

    /** A check's result is a risk unless every value it reports is "0" or "no risk". */
    private static boolean isRisk(JsonNode result) {
        for (JsonNode value : result) {
            if (!"0".equals(value.asText()) && !"no risk".equals(value.asText())) {
                return true;
            }
        }
        return false;
    }

    private static JsonNode payload(Call call) throws Exception {
        String text = call.text().trim();
        if (!text.startsWith("{")) {
            text = new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        }
        return StubServer.JSON.readTree(text);
    }

    private static JsonNode content(Call call) throws Exception {
        return payload(call).path("zendaria").path("content");
    }
}
