/*
 * A request body for a cloud gatherer config query. It holds client paths, an optional local
 * config and a ticket, and toJson serializes them. The timestamp is taken when the object is
 * built, not when it is serialized.
 */
package com.tencent.gathererga.core;

import java.util.Map;

import org.json.JSONObject;

import com.tencent.gathererga.core.internal.util.JsonUtil;
import com.tencent.gathererga.core.internal.util.Logger;

public class GathererCloudReq {
    private long timestamp = System.currentTimeMillis();
    private Map<String, String> client_paths;
    private GathererCloudConfigItem local_config;
    private String ticket;
    private String uuid;

    public GathererCloudReq(Map<String, String> map, GathererCloudConfigItem gathererCloudConfigItem, String str) {
        this.client_paths = map;
        this.local_config = gathererCloudConfigItem;
        this.ticket = str;
    }

    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        // putOpt skips null values, so a null ticket or uuid leaves its key out. If an exception
        // occurs, it is logged and the partly filled object is still returned.
        try {
            jSONObject.putOpt("timestamp", this.timestamp);
            jSONObject.putOpt("client_paths", JsonUtil.mapToJson(this.client_paths));
            GathererCloudConfigItem gathererCloudConfigItem = this.local_config;
            // local_config is added only when present, and its JSON comes from the item's own
            // toJson.
            if (gathererCloudConfigItem != null) {
                jSONObject.putOpt("local_config", gathererCloudConfigItem.toJson());
            }
            jSONObject.putOpt("uuid", this.uuid);
            jSONObject.putOpt("ticket", this.ticket);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
        return jSONObject;
    }
}
