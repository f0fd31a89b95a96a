/*
 * Static pass-throughs that return whatever VipFacade gives, without caching or changing anything.
 */
package vip.info;

import com.tencent.ep.common.adapt.iservice.account.MainAccountInfo;

import vip.account.VipFacade;

public class VipInfoProvider {
    public static VIPInfo getVipInfo() {
        return VipFacade.queryVipInfo();
    }

    public static VIPInfo getVipInfoForAccount(MainAccountInfo accountInfo) {
        return VipFacade.loadVipInfo(accountInfo);
    }

    /**
     * 获取用户的VIP信息
     */
    @Deprecated
    public static VIPInfo getVipInfoDeprecated() {
        // Same call as getVipInfoByFlag(false).
        return VipFacade.queryVipInfoByFlag(false, null);
    }

    /**
     * All four arguments go to VipFacade.refreshVipInfo unchanged.
     */
    public static VIPInfo queryVipInfo(int step, boolean hasDefaultPackage, boolean forceLoadVipInfo, MainAccountInfo mainAccountInfo) {
        return VipFacade.refreshVipInfo(step, hasDefaultPackage, forceLoadVipInfo, mainAccountInfo);
    }

    @Deprecated
    public static VIPInfo getVipInfoByFlag(boolean forceUpdateVipInfo) {
        return VipFacade.queryVipInfoByFlag(forceUpdateVipInfo, null);
    }

    /**
     * 设置会员的状态
     *
     * @param memberStatus 会员的状态
     */
    public static void setVipStatus(int memberStatus) {
        // Hands the status value to VipFacade.setCommandId unchanged.
        VipFacade.setCommandId(memberStatus);
    }

}
