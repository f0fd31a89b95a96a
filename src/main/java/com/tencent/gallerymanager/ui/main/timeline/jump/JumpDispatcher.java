/*
 * Parses a jump description of the form {"type": n, "data": {...}} and passes "data" to a new
 * handler for that type. The type codes are the JumpHandler constants. An unknown type, including
 * the -1 default used when "type" is missing, does nothing.
 */
package com.tencent.gallerymanager.ui.main.timeline.jump;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JumpDispatcher {

    /**
     * Each handler receives the raw data object, which may be null. Common, MiniProgram and
     * OtherApp return early on null, and WebView's catch absorbs the exception it causes.
     */
    private static void dispatchJump(Context context, int type, JSONObject data, int source) {
        switch (type) {
            case JumpHandler.JUMP_TYPE_COMMON:
                CommonJumpHandler commonJumpHandler = new CommonJumpHandler(context);
                commonJumpHandler.jump(data, source);
                break;
            case JumpHandler.JUMP_TYPE_WEB_VIEW:
                WebViewJumpHandler webViewJumpHandler = new WebViewJumpHandler(context);
                webViewJumpHandler.handle(data, source);
                break;
            case JumpHandler.JUMP_TYPE_MINI_PROGRAM:
                MiniProgramJumpHandler miniProgramJumpHandler = new MiniProgramJumpHandler(context);
                miniProgramJumpHandler.handle(data, source);
                break;
            case JumpHandler.JUMP_TYPE_OTHER_APP:
                OtherAppJumpHandler otherAppJumpHandler = new OtherAppJumpHandler(context);
                otherAppJumpHandler.handle(data, source);
                break;

        }
    }

    public static void jump(Context context, String jumpInfo, int source) {
        if (TextUtils.isEmpty(jumpInfo)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jumpInfo);
            int type = jsonObject.optInt("type", -1);
            // Gives null when "data" is missing or is not a JSON object.
            JSONObject dataJson = jsonObject.optJSONObject("data");
            dispatchJump(context, type, dataJson, source);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
