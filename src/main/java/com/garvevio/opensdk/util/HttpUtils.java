package com.garvevio.opensdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    /** URL-encodes a value as UTF-8; null gives "". */
    public static String encode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Encodes params as key=value pairs joined by "&", skipping null values. */
    public static String encodeParams(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() == null) continue;
                if (sb.length() > 0) sb.append('&');
                sb.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
            }
        }
        return sb.toString();
    }

    /** Appends params to the URL's query ("?" or "&"); the URL is returned as is when none. */
    public static String buildUrl(String url, Map<String, Object> params) {
        String query = encodeParams(params);
        if (query.isEmpty()) return url;
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
