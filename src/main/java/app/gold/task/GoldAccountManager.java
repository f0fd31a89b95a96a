/*
 * Keeps one cached gold login entry (a timestamp and a URL string), seeded from preferences and
 * refreshed by a login request run on the common thread pool. getAccountInfo returns the cached
 * entry when it is valid and the call is not forced; otherwise it starts loadLoginInfo in the
 * background, which reports through AccountCallback. Every method that reads or replaces
 * loginAccount synchronizes on the instance, including the background load, so a refresh cannot
 * interleave with a reset or release.
 */
package app.gold.task;

import MAccount.CSSPLogin;
import MAccount.GallMLoginInfo;
import MAccount.SCSPLogin;

import android.text.TextUtils;

import com.tencent.gallerymanager.util.NetworkUtils;
import app.gold.model.UrlEntry;
import common.foundation.platform.app.base.context.AppContextHolder;

import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

public class GoldAccountManager {
    /**
     * Null after releaseAccount or resetAccount; counts as valid only with a positive timestamp
     * and a non-empty URL.
     */
    private UrlEntry loginAccount;

    public GoldAccountManager() {
        // With the defaults 0 and "", a manager built before anything is stored starts invalid, so
        // the first getAccountInfo goes to the network.
        long timestamp = PrefStore.getInstance().getLong("CAIG", 0L);
        String url = PrefStore.getInstance().getString("CALKG", "");
        loginAccount = new UrlEntry(timestamp, url);
    }

    /**
     * Clears only the in-memory entry; the stored values stay, so a new manager reloads them.
     */
    public synchronized void releaseAccount() {
        if (loginAccount != null) {
            loginAccount.clear();
            loginAccount = null;
        }
    }

    /**
     * A cache hit or a missing network reports synchronously on the caller's thread, with
     * isFromNet false on a hit; only the fetch path reports later, from a pool thread.
     */
    public synchronized void getAccountInfo(boolean force, AccountCallback callback) {
        if (loginAccount == null || !loginAccount.isValid() || force) {
            if (NetworkUtils.isNetworkAvailable()) {
                // The lock is released once submission returns; loadLoginInfo takes it again when
                // it runs.
                ThreadPoolManager.getInstance().submitCommon(() -> loadLoginInfo(callback), "getGoldAccountInfo");
            } else {
                if (callback != null) {
                    callback.onUnavailable();
                }
            }
        } else {
            if (callback != null) {
                callback.onSuccess(loginAccount, false);
            }
        }
    }

    private void loadLoginInfo(AccountCallback callback) {
        synchronized (this) {
            if (AccountInfoManager.getInstance().isLoggedIn()) {
                SCSPLogin tmpRea = buildLoginRequest();
                // loginAccount is replaced only on retCode 0. Otherwise the earlier entry, if valid,
                // is reported with isFromNet true.
                if (tmpRea != null && tmpRea.retCode == 0) {
                    loginAccount = new UrlEntry(tmpRea.accountId, tmpRea.loginkey);
                }
                if (callback != null) {
                    if (isAccountValid()) {
                        callback.onSuccess(loginAccount, true);
                    } else {
                        callback.onUnavailable();
                    }
                }
            } else {
                if (callback != null) {
                    callback.onNotLoggedIn();
                }
            }
        }
    }

    /**
     * A top page of 1 sends the head URL with type 20, any other page sends getWxOpenId with type
     * 2. SharkSender.sendData is called inline, so the pool thread waits on it while loadLoginInfo
     * holds the lock.
     */
    private SCSPLogin buildLoginRequest() {
        GallMLoginInfo loginInfo = new GallMLoginInfo();
        if (AccountInfoManager.getInstance().getTopPage() == 1) {
            loginInfo.type = 20;
            loginInfo.account = AccountInfoManager.getInstance().getHeadUrl();
        } else {
            loginInfo.account = AccountInfoManager.getInstance().getWxOpenId();
            loginInfo.type = 2;
        }
        String imei = DeviceInfo2.getImei(AppContextHolder.context);
        // A null or empty IMEI is sent as "".
        loginInfo.imei = TextUtils.isEmpty(imei) ? "" : imei;
        loginInfo.loginkey = AccountInfoManager.getInstance().getCurrentToken();
        // A login account that does not parse as a long throws NumberFormatException out of the
        // pool task, and no callback is called.
        loginInfo.uin = Long.parseLong(AccountInfoManager.getInstance().getLoginAccount());
        CSSPLogin request = new CSSPLogin();
        request.appId = String.valueOf(30);
        request.loginAccountType = 22;
        request.loginInfo = loginInfo.toByteArray();
        return (SCSPLogin) SharkSender.sendData(3515, request, new SCSPLogin());
    }

    public synchronized UrlEntry getValidAccount() {
        if (isAccountValid()) {
            return loginAccount;
        } else {
            return null;
        }
    }

    public synchronized boolean isAccountValid() {
        return loginAccount != null && loginAccount.getTimestamp() > 0L && !TextUtils.isEmpty(loginAccount.getUrl());
    }


    /**
     * Also writes back the same defaults the constructor reads, so a manager created later starts
     * invalid as well.
     */
    public synchronized void resetAccount() {
        if (loginAccount != null) {
            loginAccount.clear();
            loginAccount = null;
        }
        PrefStore.getInstance().putLongValue("CAIG", 0L);
        PrefStore.getInstance().putStringValue("CALKG", "");
    }

    public interface AccountCallback {
        void onSuccess(UrlEntry account, boolean isFromNet);

        void onNotLoggedIn();

        void onUnavailable();
    }
}
