/*
 * Builds a PrivilegeInfo login record from the main account. It checks which of qqAccount or
 * wxAccount the callback's error code asks for and copies that account's id and token into the
 * record. It then blocks for up to eight seconds while AccountService looks up a further token,
 * which is stored in a field chosen by the same code. Missing accounts are reported through
 * baseCallback.onFail only when returnErrCode is set. When both accounts are bound and the code is
 * not recognised, the call goes to onCancel.
 */
package vip.pay;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.ep.common.adapt.iservice.account.AccountCallback;
import com.tencent.ep.common.adapt.iservice.account.AccountInfo;
import com.tencent.ep.common.adapt.iservice.account.AccountService;
import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.service.ServiceManager;
import vip.info.AccountInfoHelper;
import vip.pay.core.BaseCallback;

public class AccountLoginHelper {

    private static final String TAG = "VIP-" + AccountLoginHelper.class.getSimpleName();

    /**
     * The code read from baseCallback.getErrorCode() selects the account: 1 and 4 need qqAccount
     * and 2 needs wxAccount. Every early exit returns null.
     */
    public static PrivilegeInfo buildLoginInfo(boolean returnErrCode, BaseCallback baseCallback) {
        final PrivilegeInfo loginInfo;
        MainAccountInfo mainAccountInfo = AccountInfoHelper.getMainAccountInfo();
        if (mainAccountInfo == null) {
            if (returnErrCode) {
                baseCallback.onFail();
            }
            return null;
        }

        AccountInfo qqAccount = mainAccountInfo.qqAccount;
        AccountInfo wxAccount = mainAccountInfo.wxAccount;
        if (qqAccount == null && wxAccount == null) {
            if (returnErrCode) {
                baseCallback.onFail();
            }
            return null;
        }
        int type = baseCallback.getErrorCode();
        // With both accounts bound, the code must say which one to use. Any value other than 1, 2
        // or 4 cancels, even when returnErrCode is false.
        if (qqAccount != null && wxAccount != null && type != 1 &&
                type != 2 && type != 4) {
            baseCallback.onCancel();
            return null;
        }

        if ((type == 4 || type == 1) && qqAccount == null) {
            if (returnErrCode) {
                baseCallback.onFail();
            }
            return null;
        }

        if (type == 2 && wxAccount == null) {
            if (returnErrCode) {
                baseCallback.onFail();
            }
            return null;
        }

        // type is set to 1 for every record built here. count records which account filled it: 1
        // for qqAccount, 2 for wxAccount.
        loginInfo = new PrivilegeInfo();
        loginInfo.type = 1;
        loginInfo.uin = mainAccountInfo.uin;
        loginInfo.name = mainAccountInfo.nickName;

        AccountInfo accountInfo = null;
        // 4 取 token 时按 1 的方式登录
        int loginType = type;
        if (type == 4) {
            loginInfo.count = 1;
            loginInfo.text4 = qqAccount.accountId;
            loginInfo.text2 = qqAccount.accountToken;

            accountInfo = qqAccount;
            loginType = 1;
        } else if (type == 1) {
            loginInfo.count = 1;
            loginInfo.text1 = qqAccount.accountId;
            loginInfo.text2 = qqAccount.accountToken;
            accountInfo = qqAccount;

        } else if (type == 2) {
            loginInfo.count = 2;
            loginInfo.logoUrl = wxAccount.accountId;
            loginInfo.jumpUrl = wxAccount.accountToken;

            accountInfo = wxAccount;
        }

        // The account is null here only when the code is not 1, 2 or 4 and exactly one account is
        // bound. This exit fires no callback.
        if (accountInfo == null) {
            return null;
        }

        // The callback writes the token through an AtomicReference and counts the latch down, so
        // the value is visible to this thread once await returns.
        final AtomicReference<String> lisheng = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);

        // type is passed as given, while loginType maps 4 to 1. The caller waits until the
        // callback runs or eight seconds pass.
        ServiceManager.getService(AccountService.class).queryAccountToken(accountInfo.accountId, type, loginType, true, new AccountCallback() {
            @Override
            public void onResult(int ret, String msg, int fromLogin, ArrayList<Bundle> extra) {
                if (ret == 0 && extra != null && extra.size() > 0) {
                    Bundle bundle = extra.get(0);
                    lisheng.set(bundle.getString("token_value"));
                }
                latch.countDown();
            }
        });
        try {
            // A timeout is treated the same as a failed lookup, since both leave the reference
            // empty. Interruption restores the thread's flag and then carries on the same way.
            latch.await(8, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }

        String ls = lisheng.get();
        if (TextUtils.isEmpty(ls) && returnErrCode) {
            baseCallback.onSuccess();
            return null;
        }

        // When returnErrCode is false, an empty token is still stored and the record is returned.
        if (type == 4) {
            loginInfo.text5 = ls;
        } else if (type == 1) {
            loginInfo.text3 = ls;
        } else if (type == 2) {
            loginInfo.text6 = ls;
        }
        return loginInfo;
    }

}
