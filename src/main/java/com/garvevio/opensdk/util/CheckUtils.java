package com.garvevio.opensdk.util;

import java.util.Map;

public class CheckUtils {

    /** False for null, an empty map and a value whose text is empty (string, Uri, ...). */
    public static boolean isNotEmpty(Object value) {
        if (value == null) return false;
        if (value instanceof Map) return !((Map<?, ?>) value).isEmpty();
        return value.toString().length() > 0;
    }

    public static boolean isEmpty(Object value) {
        return !isNotEmpty(value);
    }

    /** Keeps printable ASCII only, so the value can go in an HTTP header; null gives "". */
    public static String sanitize(String value) {
        if (value == null) return "";
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= 0x20 && c < 0x7f) sb.append(c);
        }
        return sb.toString();
    }
}
