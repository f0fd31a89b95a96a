/*
 * Builds a payment service-page URL for a privilege view and returns it through the view's label.
 * The view's error code selects the QQ or WeChat account from the main account info. A token query
 * then runs asynchronously, and the URL is assembled in its callback from the token, the openid
 * and that callback's own login type.
 */
package vip.pay;

import android.os.Bundle;
import android.text.TextUtils;

import app.service.ServiceManager;
import app.privilege.manager.PrivilegeView;
import vip.info.AccountInfoHelper;
import vip.pay.core.VipManager;

import com.tencent.ep.common.adapt.iservice.account.AccountCallback;
import com.tencent.ep.common.adapt.iservice.account.AccountInfo;
import com.tencent.ep.common.adapt.iservice.account.AccountService;
import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;

import java.util.ArrayList;

public class PayServiceLauncher {

    private static final String TAG = "VIP-" + PayServiceLauncher.class.getSimpleName();

    public static void openServicePage(PrivilegeView view) {
        final int errorCode = view.getErrorCode();
        // Code 3 cancels before any account lookup.
        if (errorCode == 3) {
            view.onCancel();
            return;
        }
        MainAccountInfo mainAccountInfo = AccountInfoHelper.getMainAccountInfo();
        if (!hasAccount(mainAccountInfo)) {
            view.onFail();
            return;
        }
        AccountInfo accountInfo = null;
        // Codes 4 and 1 pick the QQ account and 2 picks WeChat; any other code leaves accountInfo
        // null and fails below.
        if (errorCode == 4 ||
                errorCode == 1) {
            accountInfo = mainAccountInfo.qqAccount;
        } else if (errorCode == 2) {
            accountInfo = mainAccountInfo.wxAccount;
        }
        if (accountInfo == null) {
            view.onFail();
            return;
        }
        // 4 and 1 map to login type 1, 2 stays 2, anything else is passed through
        int loginType = errorCode;
        if (errorCode == 4 ||
                errorCode == 1) {
            loginType = 1;
        } else if (errorCode == 2) {
            loginType = 2;
        }
        // The raw error code is passed alongside the mapped type, so code 4 queries with 4 and
        // login type 1.
        ServiceManager.getService(AccountService.class)
                .queryAccountToken(accountInfo.accountId, errorCode, loginType, true, new AccountCallback() {
            @Override
            public void onResult(int errCode, String openId, int loginType, ArrayList<Bundle> result) {
                if (errCode == 0 && result != null && result.size() > 0) {
                    String accessToken = result.get(0).getString("token_value");
                    StringBuilder url = new StringBuilder("https://pay.qq.com/h5/myservice.shtml?");

                    // The sandbox environment is requested only while logging is enabled.
                    if (VipManager.getInstance().isLogEnabled()) {
                        url.append("env=").append("sandbox").append("&");
                    }

                    if (!TextUtils.isEmpty(view.getLabel())) {
                        url.append("services=")
                                .append(view.getLabel())
                                .append("&");
                    }
                    url.append("aid=")
                            .append(VipManager.getInstance().appInfo.getProductId())
                            .append("&")

                            .append("pf=")
                            .append(ReportTagBuilder.buildSourceTag(
                                    "ar", loginType, ""))
                            .append("&")

                            .append("openid=")
                            .append(openId)
                            .append("&")

                            .append("openkey=")
                            .append(accessToken)
                            .append("&");

                    // Types 4, 1 and 2 each add their own session id and type pair, and WeChat
                    // also adds its app id; other types add no session fields.
                    if (loginType == 4) {
                        url.append("sessionid=")
                                .append("uin")
                                .append("&")

                                .append("sessiontype=")
                                .append("skey")
                                .append("&");
                    } else if (loginType == 1) {
                        url.append("sessionid=")
                                .append("openid")
                                .append("&")

                                .append("sessiontype=")
                                .append("kp_accesstoken")
                                .append("&");
                    } else if (loginType == 2) {
                        url.append("sessionid=")
                                .append("hy_gameid")
                                .append("&")

                                .append("sessiontype=")
                                .append("wc_actoken")
                                .append("&")

                                .append("wxAppid=")
                                .append(VipManager.getInstance().appInfo.getWxAppId())
                                .append("&");
                    }

                    url.append("hbtn=")
                            .append(1)
                            .append("&")

                            .append("hlink=")
                            .append(1)
                            .append("&")

                            .append("hideswitchqq=")
                            .append(1);

                    view.setLabel(url.toString());
                } else {
                    view.onSuccess();
                }
            }
        });
    }

    /**
     * True when either account is present; the specific account needed is checked later.
     */
    private static boolean hasAccount(MainAccountInfo mainAccountInfo) {
        return mainAccountInfo != null && (mainAccountInfo.wxAccount != null || mainAccountInfo.qqAccount != null);
    }
}
