/*
 * Answers the account service from the app's login state. queryAccountToken reads the session key
 * from AccountInfoManager. When the key is empty, it sends a WeChat access token request through
 * SharkSender.sendData and uses the return value at once. It stores the token on result 0, or
 * shows a login-expired tip on the host activity's UI thread on result 2. It then calls back with
 * code 0, the login open id, the top page and a one-bundle list holding the session key as it now
 * stands.
 */
package app.bootstrap;

import BELNONOR.GetWXAccessTokenReq;
import BELNONOR.GetWXAccessTokenResp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.ep.common.adapt.iservice.account.AccountCallback;
import com.tencent.ep.common.adapt.iservice.account.AccountService;
import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.payment.vip.VipPlusManager;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

class WxAccountAdapter implements AccountService {
    WxAccountAdapter() {
    }

    @Override
    public void queryAccountToken(final String prefix, final int flag, final int SubFlag, boolean forceLogin, AccountCallback callback) {
        ArrayList<Bundle> data = new ArrayList<>();
        Bundle tokenBundle = new Bundle();
        AccountInfoManager accountInfoManager = AccountInfoManager.getInstance();
        String tokenValue = "token=" + accountInfoManager.getSessionKey();
        if (TextUtils.isEmpty(accountInfoManager.getSessionKey())) {
            GetWXAccessTokenReq req = new GetWXAccessTokenReq();
            req.comm = DeviceInfoUtil.getCommonInfo();
            // 7528 is the command id of the WeChat access token request
            GetWXAccessTokenResp resp = (GetWXAccessTokenResp) SharkSender.sendData(7528, req, new GetWXAccessTokenResp());
            // On result 0 the token is saved and read back below. A null response or any other
            // result leaves the key as it was.
            if (resp != null && resp.result == 0) {
                String tokenresult = resp.accessToken;
                AccountInfoManager.getInstance().setSessionKey(tokenresult);
            } else if (resp != null && resp.result == 2) {
                Activity hostActivity = VipPlusManager.Companion.getInstance().getHostActivity();
                // The tip is skipped when there is no host activity or it is finishing.
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showTopTip(GalleryActionUtils.getStringRes(R.string.dialog_login_msg_login_expire), ToastUtils.TipType.TYPE_ORANGE);
                        }
                    });
                }
            }
        }
        tokenBundle.putString("token_value", accountInfoManager.getSessionKey());
        data.add(tokenBundle);
        // The callback must be non-null, and code 0 is sent even when the token request failed.
        callback.onResult(0, accountInfoManager.getLoginOpenId(), accountInfoManager.getTopPage(), data);
    }

    @Override
    public MainAccountInfo getAccountInfo() {
        return VipPlusManager.Companion.buildMainAccountInfo();
    }

    @Override
    public Bundle getAccountExtras(String prefix, Bundle extras) {

        return null;
    }
}
