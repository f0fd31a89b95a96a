package com.tencent.gallerymanager.ui.main.payment.vip;

import android.text.TextUtils;

import com.tencent.gallerymanager.prefs.ChannelManager;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.util.AppVersionUtil;

/**
 * Fixed settings handed to the VIP SDK. Apart from the channel and the app build and version
 * lookups, every value is a constant.
 */
public class VipSdkConfig implements vip.pay.core.AppInfo2 {

    /**
     * Static and not final. RedeemHistoryActivity and the coupon tasks read it directly too, so a
     * change affects both getDefaultChannel() and those queries.
     */
    public static int defaultScene = 6;

    @Override
    public int getDefaultChannel() {
        return defaultScene;
    }

    @Override
    public String getSceneForType3() {
        return "900101";
    }

    @Override
    public String getSceneForType2() {
        return "89000003";
    }

    @Override
    public String getDefaultScene() {
        return "89000001";
    }

    @Override
    public int getQueryKey() {
        return 8;
    }

    /**
     * Key of the privilege packs shown to a user who is not a member: the packs the VIP center
     * lists (the query key).
     */
    public int getNormalPrivilegeId() {
        return getQueryKey();
    }

    /**
     * Key of the privilege packs shown to a member (PrivilegeView's VIP list).
     */
    public int getVipPrivilegeId() {
        return 9;
    }

    /**
     * An empty or null channel gives 0, and so does one that fails to parse. For example, "12a"
     * gives 0 while "-5" gives -5.
     */
    @Override
    public int getChannel() {
        String channelStr = ChannelManager.getInstance().getChannel();
        if (!TextUtils.isEmpty(channelStr)) {
            try {
                return Integer.parseInt(channelStr);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public String getWxAppId() {
        return WechatManager.getAppId();
    }

    @Override
    public int getChannelId() {
        return 60005;
    }

    @Override
    public int getChannelForType2() {
        return 1;
    }

    @Override
    public int getProductId() {
        return 30;
    }

    @Override
    public int getMealType2ProductId() {
        return 9;
    }

    @Override
    public int getMealType3ChannelId() {
        return 90005;
    }

    @Override
    public Class<?> getPageClass() {
        return null;
    }

    @Override
    public int getBuildNo() {
        return AppVersionUtil.getBuildNumber();
    }

    @Override
    public int getMealType3ProductId() {
        return 8;
    }

    @Override
    public int getChannelForType3() {
        return 2;
    }

    @Override
    public String getPackageName() {
        return "";
    }

    @Override
    public int getVersion() {
        return AppVersionUtil.getVersionCode(common.foundation.platform.app.base.context.AppContextHolder.appContext);
    }

    @Override
    public int getMealType2ChannelId() {
        return 80005;
    }
}
