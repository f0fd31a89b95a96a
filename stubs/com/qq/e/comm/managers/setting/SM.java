// Stand-in for the ad SDK's settings manager: keeps developer settings per key (and placement).
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public class SM {
    private final Map<String, Object> settings = new HashMap<>();

    public void setDEVCodeSetting(String key, Object value) {
        settings.put(key, value);
    }

    public void setDEVCodeSetting(String key, Object value, String placementId) {
        settings.put(placementId + "/" + key, value);
    }
}
