package com.ixrerex.depot.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class Util {

    /**
     * Reads a map written as text, "{k1=v1, k2=v2}" (Map.toString) or "k1=v1,k2=v2", keeping the
     * order; a part without "=" is skipped.
     */
    public static Map<String, Object> getStringToMap(String str) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        if (StringUtil.isNullOrEmpty(str)) {
            return map;
        }
        String text = str.trim();
        if (text.startsWith("{") && text.endsWith("}")) {
            text = text.substring(1, text.length() - 1);
        }
        for (String part : text.split(",")) {
            int pos = part.indexOf('=');
            if (pos > 0) {
                map.put(part.substring(0, pos).trim(), part.substring(pos + 1).trim());
            }
        }
        return map;
    }
}
