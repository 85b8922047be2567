package zendaria;

import org.json.JSONObject;

/**
 * Modules answer a named check. items carries that check's config as JSON text and may be null.
 */
public interface ResultProvider {
    public JSONObject query(String key, String items);
}
