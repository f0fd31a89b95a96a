/*
 * Keeps one VIPInfo as a JSON string under key "vck" in the "VIPBase" preferences of StorageApi.
 * loadVipInfo rebuilds a VIPInfo from that string, clearCache overwrites it with an empty string,
 * and saveVipInfo merges a new result with the cached one before writing it back. The key does not
 * depend on the account, so every account reads the same entry.
 */
package vip.account;

import android.text.TextUtils;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;

import app.service.ServiceManager;
import app.sdk.core.common.service.contract.storage.StorageApi;
import vip.info.AccountInfoHelper;
import vip.info.VIPInfo;

public class VipCache {
    public static VIPInfo loadVipInfo(MainAccountInfo accountInfo) {
        // The account check runs only when the caller passes null; a supplied account skips the
        // check and never clears the cache here.
        if (accountInfo == null) {
            accountInfo = AccountInfoHelper.getMainAccountInfo();
            if (accountInfo == null || !hasAccountInfo(accountInfo)) {
                clearCache();
                return null;
            }
        }

        String cached = ServiceManager.getService(StorageApi.class).getPreferences("VIPBase").getString("vck");
        // An empty string, as written by clearCache, means nothing is cached.
        if (TextUtils.isEmpty(cached)) {
            return null;
        }
        return new VIPInfo(cached);
    }

    public static void clearCache() {
        ServiceManager.getService(StorageApi.class).getPreferences("VIPBase").putString("vck", "");
    }

    public static void saveVipInfo(boolean isSVip, boolean isTmpVip, VIPInfo vipInfo, MainAccountInfo accountInfo) {
        // Loading with a null account can itself clear the cache when no usable main account
        // exists, and then nothing is carried over.
        VIPInfo cached = loadVipInfo(accountInfo);
        // Lists that were not part of this query are carried over from the cached copy.
        if (cached != null && !isSVip) {
            vipInfo.sVipInfoList = cached.sVipInfoList;
        }
        if (cached != null && !isTmpVip) {
            vipInfo.vipPlusInfoList = cached.vipPlusInfoList;
        }
        ServiceManager.getService(StorageApi.class).getPreferences("VIPBase").putString("vck", vipInfo.toJson());
    }

    private static boolean hasAccountInfo(MainAccountInfo accountInfo) {
        // True when a WeChat or QQ login is bound, or the account id is non-empty.
        return accountInfo != null && (accountInfo.wxAccount != null || accountInfo.qqAccount != null || !TextUtils.isEmpty(accountInfo.accountId));
    }
}
