// Stand-in for the app's VIP server logic: the VIP SDK's JSON requests (products, privilege packs, privilege config), answered from the data file beside it.
package com.tencent.tmf.shark.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Route POST /eplb/vip/{action} with the request's JSON parameters. The answer is
 * {"data": {"success": true, "code": 0, ...}} with what vip_data.json holds for the request's
 * values: getVipProds gives the "products" of the asked product id and meal type ("wx" or "qq");
 * getPrivilegePacks the "packs" of the asked query key and VIP type; getPrivilegeConfig the config
 * ("version", "app_models") of the asked config id, or code 1004 when there is none. Other actions
 * are not served (null).
 */
class VipCommands {
    static final String DATA_FILE = "stubs/com/tencent/tmf/shark/server/vip_data.json";
    static final int CODE_NOT_FOUND = 1004;

    private JSONObject data;

    /** The data file, read on first use (the server runs from the project's root). */
    private synchronized JSONObject data() throws IOException, JSONException {
        if (data == null) {
            data = new JSONObject(new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8));
        }
        return data;
    }

    /** The answer to one request of the VIP site, or null when the action is not served. */
    JSONObject answer(String site, String action, JSONObject params) throws IOException, JSONException {
        if (!"vip".equals(site)) {
            return null;
        }
        JSONObject result = new JSONObject();
        switch (action) {
            case "getVipProds":
                result.put("products", select(data().getJSONArray("products"),
                        "product", params.optInt("product"), "type", params.optString("type")));
                break;
            case "getPrivilegePacks":
                result.put("packs", select(data().getJSONArray("packs"),
                        "query_key", params.optInt("query_key"), "vip_type", params.optInt("vip_type")));
                break;
            case "getPrivilegeConfig":
                JSONObject config = data().getJSONObject("configs").optJSONObject(String.valueOf(params.optInt("config_id")));
                if (config == null) {
                    result.put("success", false).put("code", CODE_NOT_FOUND);
                    return new JSONObject().put("data", result);
                }
                result.put("version", config.optLong("version"));
                result.put("app_models", config.optJSONArray("app_models"));
                break;
            default:
                return null;
        }
        result.put("success", true).put("code", 0);
        return new JSONObject().put("data", result);
    }

    /** The entries whose two keys hold the given values. */
    private static JSONArray select(JSONArray all, String key1, Object value1, String key2, Object value2) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            if (String.valueOf(value1).equals(item.optString(key1)) && String.valueOf(value2).equals(item.optString(key2))) {
                out.put(item);
            }
        }
        return out;
    }
}
