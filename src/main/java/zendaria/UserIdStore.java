package zendaria;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import zendaria.utils.Logger;

public class UserIdStore {
    /**
     * Shared by every PayloadBuilder. Each build copies all entries into that builder's header.
     */
    private static HashMap<String, String> userInfo = new HashMap<String, String>();

    /**
     * Returns the id stored before, or null on the first call.
     */
    public static String setUserId(String id) {
        return userInfo.put("userid", id);
    }

    public static class PayloadBuilder {
        public JSONObject result = new JSONObject();
        public JSONObject header = new JSONObject();

        /**
         * If a stored value is null, value.toString() throws NullPointerException, and build does
         * not catch it.
         */
        private int addHeaders(HashMap<String, String> _hm) throws JSONException {
            for (Map.Entry<String, String> entry : _hm.entrySet())
            {
                Object key = entry.getKey();
                Object value = entry.getValue();
                header.put(key.toString(), value.toString());
            }
            return 0;
        }

        private int wrapContent(JSONObject content) throws JSONException {
            JSONObject zendaria = new JSONObject();
            zendaria.put("header", header);
            zendaria.put("content", content);
            result.put("zendaria", zendaria);
            return 0;
        }

        /**
         * Produces {"zendaria":{"header":{...},"content":...}}. A null content leaves the "content"
         * key out, because put with a null value removes the mapping.
         */
        public String build(JSONObject content) {
            try {
                addHeaders(userInfo);
                wrapContent(content);
            } catch (JSONException e) {
                Logger.log("[-]\t" + e.toString());
            }
            return result.toString();
        }
    }
}
