// Stand-in for the RDelivery SDK's delivered item (com.tencent.delivery.data.RDeliveryItem): key, values and extra info of one remote setting.
package com.tencent.delivery.data;

import org.json.JSONObject;

public class RDeliveryItem {
    private final String key;
    private final String stringValue;
    private final Boolean boolValue;
    private final JSONObject extraInfo;

    public RDeliveryItem(String key, String stringValue, Boolean boolValue, JSONObject extraInfo) {
        this.key = key;
        this.stringValue = stringValue;
        this.boolValue = boolValue;
        this.extraInfo = extraInfo;
    }

    public String getKey() {
        return key;
    }

    public String getStringValue() {
        return stringValue;
    }

    public Boolean getBoolValue() {
        return boolValue;
    }

    public JSONObject getExtraInfo() {
        return extraInfo;
    }
}
