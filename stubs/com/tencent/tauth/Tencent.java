// Stand-in for the QQ open SDK entry (com.tencent.tauth.Tencent): the QQ sign-in service is not rebuilt; a login completes at
// once for the local account of this machine (connect.auth.LocalAccount), handing back what the SDK's answer carries (open id,
// access token, expiry). No QQ share here: a share answers with an error.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.LocalAccount;
import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** Error code the stand-in answers with: the QQ SDK is not part of this build. */
    public static final int ERROR_NOT_AVAILABLE = -6;
    /** Lifetime of an access token handed out here, in seconds (90 days). */
    static final long EXPIRES_IN = 90L * 24 * 60 * 60;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** Signs the local account in: the listener hears the SDK's answer for it at once. */
    public int login(Activity activity, String scope, IUiListener listener) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("ret", 0).put("openid", LocalAccount.openId(token.getAppId()))
                    .put("access_token", LocalAccount.newAccessToken(token.getAppId()))
                    .put("expires_in", String.valueOf(EXPIRES_IN));
        } catch (JSONException e) {
            if (listener != null) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
            return -4;
        }
        if (listener != null) {
            listener.onComplete(answer);
        }
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(notAvailable());
        }
    }

    /** The login answers at once, so no SDK activity ever returns a result here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    static UiError notAvailable() {
        return new UiError(ERROR_NOT_AVAILABLE, "QQ SDK is not available", null);
    }
}
