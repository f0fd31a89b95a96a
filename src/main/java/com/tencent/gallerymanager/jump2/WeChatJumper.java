/*
 * Tries to hand idol meme data from the jump parameters to IdolMemeManager.handleJsonFlag as a
 * JSONObject, and calls jumpToMain when that attempt returns false. tryWeChatJump turns each
 * missing or malformed input into false, so such jumps still reach the main screen.
 */
package com.tencent.gallerymanager.jump2;

import android.app.Activity;

import com.tencent.gallerymanager.emojicommunity.helper.IdolMemeManager;
import com.tencent.gallerymanager.jump.model.JumpParams;
import com.tencent.gallerymanager.util.CollectionUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatJumper extends JumpHandler {
    /**
     * Returns false for null parameters, an empty map, an absent key, a non-String value or
     * unparsable JSON; otherwise it returns whatever handleJsonFlag returns.
     */
    private boolean tryWeChatJump(Activity activity, JumpParams param) {
        if (param == null) {
            return false;
        }

        if (CollectionUtils.isMapEmpty(param.params)) {
            return false;
        }

        // The idol info arrives as a JSON string stored under the empty key
        if (!param.params.containsKey("")) {
            return false;
        }

        Object idolInfoObj = param.params.get("");
        // The instanceof test alone also rejects null, so any non-String value returns false
        // before getString is reached.
        if (idolInfoObj == null || !(idolInfoObj instanceof String)) {
            return false;
        }
        String idolquery = param.getString("", "");
        JSONObject idolInfoObjJSON = null;
        try {
            idolInfoObjJSON = new JSONObject(idolquery);
            return IdolMemeManager.handleJsonFlag(activity, idolInfoObjJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void handle(Activity activity, JumpParams param) {

        boolean jumpWechat = tryWeChatJump(activity, param);

        // jumpToMain runs only when the idol data was not handled, so a true result from
        // handleJsonFlag leaves the main screen unopened here.
        if (!jumpWechat) {
            jumpToMain(activity, param);
        }
    }

    @Override
    public String getName() {
        return "WX";
    }
}
