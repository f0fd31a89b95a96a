// Stand-in for the QQ open SDK's user-info query (com.tencent.connect.UserInfo): the QQ service is not rebuilt; a token that
// the sign-in stand-in handed out gets the local account's nickname (no picture), any other token an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.LocalAccount;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (token == null || !LocalAccount.isValid(token.getAccessToken(), token.getOpenId())) {
            listener.onError(new UiError(100016, "access token is not valid", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", LocalAccount.name())
                    .put("gender", "").put("year", "").put("figureurl_qq_2", ""));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
    }
}
