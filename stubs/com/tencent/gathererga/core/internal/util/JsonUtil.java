// Stand-in for the device-info gatherer SDK's JSON helper.
package com.tencent.gathererga.core.internal.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class JsonUtil {
    private JsonUtil() {
    }

    /** The map as a JSON object; null for a null map. */
    public static JSONObject mapToJson(Map<String, String> map) throws JSONException {
        if (map == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> e : map.entrySet()) {
            json.put(e.getKey(), e.getValue());
        }
        return json;
    }
}
