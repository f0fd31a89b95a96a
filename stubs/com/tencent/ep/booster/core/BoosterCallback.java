// Stand-in for the carrier-card booster SDK's OEM callback interface (what the booster asks the host app).
package com.tencent.ep.booster.core;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;

public interface BoosterCallback {
    Object getConfig(Context context, String key);

    List<Integer> getPermissions(Context context);

    boolean startBoost(Context context, int biz, String conchId, String booster, JSONObject extra);

    boolean stopBoost(Context context, int biz, String conchId, String booster, JSONObject extra);
}
