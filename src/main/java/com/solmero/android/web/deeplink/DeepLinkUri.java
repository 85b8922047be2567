/*
 * Turns the query part of a URI string into a key-value map. The text after the first '?' is split
 * on '&', each piece is split on '=', and values are URL-decoded as UTF-8. Every failure yields a
 * map, possibly empty, rather than an exception.
 */
package com.solmero.android.web.deeplink;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Deep link uri.
 * Param decode in utf-8.
 *
 * <code>Usage</code>
 *
 * <code>
 * String uri = "scheme://account/bills?version=12&isSub=1";
 *
 * Map parameters = DeepLinkUri.parse(uri);
 * </code>
 */
public class DeepLinkUri {

    public static Map<String, String> parse(String uri) {
        String queryPart = null;
        Map<String, String> params = new HashMap<String, String>();
        try {
            queryPart = extractQuery(uri);
            if (queryPart != null) {
                String[] viewQuerys = queryPart.split("[&]");
                if (viewQuerys != null) {
                    for (String param : viewQuerys) {
                        String[] temp = param.split("[=]");
                        if (temp != null) {
                            // For "k=a=b" only "a" is stored. A piece like "=x" stores x under an
                            // empty key, while an empty piece from "&&" is skipped.
                            if (temp.length > 1) {
                                String decodeString;
                                try {
                                    decodeString = URLDecoder.decode(temp[1], "utf-8");
                                } catch (IllegalArgumentException e) {
                                    decodeString = temp[1];
                                }
                                params.put(temp[0], decodeString);
                            } else if (!temp[0].isEmpty()) {
                                params.put(temp[0], "");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        // Any other exception stops parsing, and the pairs gathered so far are returned.
        return params;
    }

    private static String extractQuery(String uri) {
        String queryPart = null;
        try {
            // Limit 2 keeps any later '?' inside the query. With no '?' the result is null, and
            // parse returns an empty map. A null uri throws here, is caught, and also gives null.
            String[] splitUrl = uri.split("[?]", 2);
            if (uri.length() > 1) {
                if (splitUrl.length > 1 && splitUrl[1] != null) {
                    queryPart = splitUrl[1];
                }
            }
        } catch (Exception e) {

        }
        return queryPart;
    }
}
