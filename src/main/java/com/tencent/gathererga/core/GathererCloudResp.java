/*
 * Parses a cloud gatherer response from a JSON string into a return code, an optional config item
 * and a record timestamp. Malformed JSON is logged, and the fields keep their defaults: 0 and
 * null.
 */
package com.tencent.gathererga.core;

import java.io.Serializable;

import org.json.JSONObject;

import com.tencent.gathererga.core.internal.util.Logger;

public class GathererCloudResp implements Serializable {
    private GathererCloudConfigItem config_item;
    private long record_timestamp;
    private int ret;

    public GathererCloudResp(String json) {
        try {
            JSONObject jSONObject = new JSONObject(json);
            // Missing numeric fields default to 0 through optInt and optLong.
            this.ret = jSONObject.optInt("ret");
            JSONObject optJSONObject = jSONObject.optJSONObject("config_item");
            // optJSONObject returns null when config_item is absent or not an object, and
            // JSONObject.NULL equals null. In that case config_item stays null, so callers must
            // check getConfig_item.
            if (!JSONObject.NULL.equals(optJSONObject)) {
                this.config_item = new GathererCloudConfigItem(optJSONObject.toString());
            }
            this.record_timestamp = jSONObject.optLong("record_timestamp");
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    public GathererCloudConfigItem getConfig_item() {
        return this.config_item;
    }

    public long getRecord_timestamp() {
        return this.record_timestamp;
    }

    public int getRet() {
        return this.ret;
    }
}
