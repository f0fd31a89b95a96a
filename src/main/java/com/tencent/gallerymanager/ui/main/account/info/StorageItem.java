/*
 * Record of type, size and description that converts to and from a JSONObject with the keys type,
 * size and desc.
 */
package com.tencent.gallerymanager.ui.main.account.info;

import org.json.JSONException;
import org.json.JSONObject;

public class StorageItem {

    public int type = 0;

    public long size = 0;

    public String desc = "";

    public StorageItem() {
    }

    /**
     * If a put fails, the error is printed and the partly filled object is still returned.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", this.type);
            jsonObject.put("size", this.size);
            jsonObject.put("desc", this.desc);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A null object leaves the defaults of 0, 0 and an empty desc. Missing keys also read as 0 or
     * an empty string through the opt getters.
     */
    public StorageItem(JSONObject jSONObject) {
        if (jSONObject != null) {
            try {
                this.type = jSONObject.optInt("type");
                this.size = jSONObject.optLong("size");
                this.desc = jSONObject.optString("desc");
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
