// Stand-in for the WeChat open SDK's factory (com.tencent.mm.opensdk.openapi.WXAPIFactory): the WeChat sign-in service is not
// rebuilt; a sign-in request completes at once for the local account of this machine (connect.auth.LocalAccount): its answer
// (an auth code made for that account) comes back through the app's WXEntryActivity, as WeChat hands it. Nothing is shared.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.LocalAccount;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class WXAPIFactory {
    /** The API level answered: the first that signs in. */
    static final int SUPPORTED_API = 553779201;
    static final String EXTRA_CODE = "wxapi_auth_code";
    static final String EXTRA_STATE = "wxapi_auth_state";
    static final String EXTRA_ERR_CODE = "wxapi_err_code";
    static final String EXTRA_TRANSACTION = "wxapi_transaction";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return true;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return true;
            }

            @Override
            public int getWXAppSupportAPI() {
                return SUPPORTED_API;
            }

            /** A sign-in request is answered in the app's WXEntryActivity; any other request is not sent. */
            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof SendAuth.Req) || context == null) {
                    return false;
                }
                Intent answer = new Intent();
                answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                answer.putExtra(EXTRA_CODE, authCode());
                answer.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                answer.putExtra(EXTRA_TRANSACTION, req.transaction);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_CODE)) {
                    return false;
                }
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_AUTH_DENIED);
                resp.code = intent.getStringExtra(EXTRA_CODE);
                resp.state = intent.getStringExtra(EXTRA_STATE);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }

    /**
     * A one-time code for the local account: "wx." + the account name in hex + "." + a nonce; the
     * app's server exchanges it for the account (the server replacement reads the name from it).
     */
    static String authCode() {
        StringBuilder hex = new StringBuilder("wx.");
        for (byte b : LocalAccount.name().getBytes(StandardCharsets.UTF_8)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.append('.').append(UUID.randomUUID().toString().replace("-", "")).toString();
    }
}
