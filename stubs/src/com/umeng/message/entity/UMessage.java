// Stand-in for the Umeng Push SDK (com.umeng.sdk:push:4.2.0 is served, but cannot run here: its
// classes are Java 7 class files without stack map frames, which Java 17 refuses to verify unless
// Robolectric instruments them, and its registration and enable paths need Alibaba utdid / UT
// analytics classes (com.ut.device, com.ut.mini) that no registry serves, so they end in
// NoClassDefFoundError). A push service is a server that commands the device; it is not rebuilt:
// a pushed message as the SDK parses it: {"display_type": ..., "body": {"custom": ...},
// "extra": {...}}.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    private final JSONObject raw;
    public String display_type;
    public String custom;
    public Map<String, String> extra;
    public boolean clickOrDismiss;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        display_type = json.getString("display_type");
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            custom = body.optString("custom", null);
        }
        JSONObject extras = json.optJSONObject("extra");
        if (extras != null) {
            extra = new HashMap<>();
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, extras.getString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
