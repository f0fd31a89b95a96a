package com.tencent.gallerymanager.ui.main.payment.vip;

import android.text.TextUtils;

import com.tencent.gallerymanager.prefs.ChannelManager;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.util.AppVersionUtil;

/**
 * Fixed settings handed to the VIP SDK. Apart from the channel and the app build and version
 * lookups, every value is a constant.
 */
public class VipSdkConfig implements c.f.d.q.e.b_2 {

    /**
     * Static and not final. RedeemHistoryActivity reads it directly too, so a change affects both
     * b() and the history query.
     */
    public static int defaultScene = 6;

    @Override
    public int b() {
        return defaultScene;
    }

    @Override
    public String l() {
        return "900101";
    }

    @Override
    public String m() {
        return "89000003";
    }

    @Override
    public String o() {
        return "89000001";
    }

    @Override
    public int n() {
        return 8;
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
    public String e() {
        return WechatManager.getAppId();
    }

    @Override
    public int h() {
        return 60005;
    }

    @Override
    public int i() {
        return 1;
    }

    @Override
    public int getProductId() {
        return 30;
    }

    @Override
    public int d() {
        return 9;
    }

    @Override
    public int p() {
        return 90005;
    }

    @Override
    public Class<?> a() {
        return null;
    }

    @Override
    public int c() {
        return AppVersionUtil.getBuildNumber();
    }

    @Override
    public int f() {
        return 8;
    }

    @Override
    public int k() {
        return 2;
    }

    @Override
    public String g() {
        return "";
    }

    @Override
    public int getVersion() {
        return AppVersionUtil.getVersionCode(common.foundation.platform.app.base.context.AppContextHolder.appContext);
    }

    @Override
    public int j() {
        return 80005;
    }
}
