/*
 * Static entry points into the VIP lookup. queryVipInfo and loadVipInfo read the cached copy
 * through VipCache. The other two queries fetch from the server through VipQueryService with
 * refresh set, so successful replies are cached. setCommandId changes the shared command id that
 * every later fetch sends.
 */
package vip.account;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;

import vip.info.VIPInfo;

public class VipFacade {
    public static VIPInfo queryVipInfo() {
        return VipCache.loadVipInfo(null);
    }

    public static VIPInfo refreshVipInfo(int months, boolean isTmpVip, boolean isSVip, MainAccountInfo accountInfo) {
        return VipQueryService.fetchVipInfo(true, isTmpVip, isSVip, months, accountInfo);
    }

    public static VIPInfo loadVipInfo(MainAccountInfo accountInfo) {
        return VipCache.loadVipInfo(accountInfo);
    }

    public static VIPInfo queryVipInfoByFlag(boolean isSVip, MainAccountInfo accountInfo) {
        return VipQueryService.fetchVipInfo(true, false, isSVip, 0, accountInfo);
    }

    public static void setCommandId(int commandId) {
        VipQueryService.commandId = commandId;
    }
}
