package com.welronix.bpo.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class JacksonHelper {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /** The object the JSON text describes, or null when the text is empty or not of that shape. */
    public static <T> T parseJson(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(json, type);
        } catch (IOException e) {
            return null;
        }
    }

    /** Reads the whole stream and closes it. */
    public static <T> T parseJsonStream(InputStream in, Class<T> type) throws IOException {
        try {
            return MAPPER.readValue(in, type);
        } finally {
            in.close();
        }
    }
}
