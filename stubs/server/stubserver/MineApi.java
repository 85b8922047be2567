package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The upgrade server (www.upgrade-host.example: the newest release and its APK, served with HTTP
 * Range) and the push statistics server (api.service.example: delivery and click reports).
 */
public final class MineApi {
    /** The newest release the upgrade server offers. */
    public static final int UPPER_VERSION = 2;
    public static final String CURRENT_VERSION = "2.0.0";
    public static final String APK_LINK = "https://www.upgrade-host.example/download/bpo-2.0.0.apk";

    private static final byte[] APK = new byte[200 * 1024];
    private static final List<JsonNode> pushReports = new CopyOnWriteArrayList<>();
    private static volatile String lastRange;

    static {
        new Random(20).nextBytes(APK);
    }

    private MineApi() {
    }

    /** The bytes of the release's APK. */
    public static byte[] apk() {
        return APK.clone();
    }

    /** The Range header of the last APK request, null when it had none. */
    public static String lastRange() {
        return lastRange;
    }

    /** The push reports received: msgId, action ("1" received, "2" clicked), pushApp, channel, deviceToken, actorId. */
    public static List<JsonNode> pushReports() {
        return pushReports;
    }

    static void install(StubServer server) {
        server.onReset(() -> {
            pushReports.clear();
            lastRange = null;
        });
        server.route("GET", "/upgrade/check", call -> {
            ObjectNode info = StubServer.JSON.createObjectNode();
            info.put("link", APK_LINK).put("md5", md5(APK)).put("upperVersion", UPPER_VERSION)
                    .put("currentVersion", CURRENT_VERSION).put("description", "Faster loan review and bug fixes.");
            return Reply.v2(info);
        });
        server.route("GET", "/download/bpo-2\\.0\\.0\\.apk", call -> {
            String range = call.header("Range");
            lastRange = range;
            if (range == null || !range.matches("bytes=\\d+-")) {
                return Reply.bytes(200, "application/vnd.android.package-archive", APK).header("Accept-Ranges", "bytes");
            }
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= APK.length) {
                return Reply.bytes(416, "text/plain", new byte[0]).header("Content-Range", "bytes */" + APK.length);
            }
            return Reply.bytes(206, "application/vnd.android.package-archive", Arrays.copyOfRange(APK, from, APK.length))
                    .header("Accept-Ranges", "bytes")
                    .header("Content-Range", "bytes " + from + "-" + (APK.length - 1) + "/" + APK.length);
        });
        server.route("POST", "/notification/callback/push/([^/]+)/msg/([12])", call -> {
            ObjectNode report = (ObjectNode) call.json();
            if (!call.groups[0].equals(report.path("pushApp").asText()) || !call.groups[1].equals(report.path("action").asText())
                    || report.path("msgId").asText().isEmpty()) {
                return Reply.v2Error("BAD_REPORT", "pushApp, action and msgId must match the path");
            }
            pushReports.add(report);
            ObjectNode content = report.deepCopy();
            content.put("action", Integer.parseInt(call.groups[1]));
            return Reply.v2(content);
        });
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
