// Stand-in for the device-info gatherer SDK's cloud config item: keeps the server's config JSON as given.
package com.tencent.gathererga.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class GathererCloudConfigItem implements Serializable {
    private final String json;

    public GathererCloudConfigItem(String json) {
        this.json = json;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(json);
    }
}
