package stubserver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP answer in one of the app's wire formats. */
public final class Reply {
    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply bytes(int status, String contentType, byte[] body) {
        return new Reply(status, contentType, body);
    }

    /** V3: the raw JSON of the value. */
    public static Reply json(Object value) {
        return json(200, value);
    }

    public static Reply json(int status, Object value) {
        try {
            return new Reply(status, "application/json; charset=utf-8", StubServer.JSON.writeValueAsBytes(value));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** V3 failure: a non-2xx status with {errorCode, errorMessage}. */
    public static Reply v3Error(int status, String code, String message) {
        ObjectNode error = StubServer.JSON.createObjectNode().put("errorCode", code).put("errorMessage", message);
        return json(status, error);
    }

    /** V3 expired or missing session. */
    public static Reply v3Login() {
        return v3Error(401, "UNAUTHORIZED", "Please log in");
    }

    /** V2 success: {"result":"success","content":value}. */
    public static Reply v2(Object content) {
        ObjectNode envelope = StubServer.JSON.createObjectNode().put("result", "success");
        envelope.set("content", StubServer.JSON.valueToTree(content));
        return json(envelope);
    }

    /** V2 failure: HTTP 200 with the result "error", the code and the message. */
    public static Reply v2Error(String code, String message) {
        ObjectNode envelope = StubServer.JSON.createObjectNode().put("result", "error").put("code", code);
        envelope.putArray("errors").add(message);
        return json(envelope);
    }

    /** V2 expired or missing session: result "login". */
    public static Reply v2Login() {
        ObjectNode envelope = StubServer.JSON.createObjectNode().put("result", "login");
        envelope.putArray("errors").add("Please log in");
        return json(envelope);
    }

    public Reply header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
