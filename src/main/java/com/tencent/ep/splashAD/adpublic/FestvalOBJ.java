package com.tencent.ep.splashAD.adpublic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节日开屏挂件数据：从广告下发的 JSON 解析跳转页、跳转链接和是否显示 App logo。
 */
public class FestvalOBJ {
    public int viewId;
    public String jumpurl;
    public boolean showAppLogo = true;

    public FestvalOBJ(String festivalData) {
        if (festivalData == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(festivalData);
            viewId = json.optInt("viewId");
            jumpurl = json.optString("jumpurl");
            showAppLogo = json.optBoolean("showAppLogo", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "FestvalOBJ{viewId=" + viewId + ", jumpurl=" + jumpurl + ", showAppLogo=" + showAppLogo + "}";
    }
}
