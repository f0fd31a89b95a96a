package com.tencent.gallerymanager.ui.main.payment.vip;

import com.tencent.ep.vipui.api.banner.BannerDataSource;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;

import vip.banner.BannerModel;

/**
 * Reports tabType through getTabType() and bannerSource through getSource(), exactly as given to
 * the constructor. isPreloaded() always returns true.
 */
public final class BannerClickHandler implements BannerDataSource {

    private BaseFragmentActivity activity;
    private int tabType;
    private int bannerSource;

    @Override
    public int getTabType() {
        return tabType;
    }

    @Override
    public int getSource() {
        return this.bannerSource;
    }

    @Override
    public boolean isPreloaded() {
        return true;
    }

    /**
     * url must not be null, because its fields are read before the jump. The link opened is
     * url.linkUrl, passed as is to VipPlusManager.openJumpUrl.
     */
    @Override
    public void onItemClick(int pos, BannerModel url) {
        VIPCenterActivity.Companion.getClassName();
        String message = "点击了：" + pos + ":" + url.name + ":" + url.linkUrl;
        VipPlusManager.Companion companion = VipPlusManager.Companion;
        BaseFragmentActivity activity = this.activity;
        String link = url.linkUrl;
        companion.openJumpUrl(activity, link);
    }

    @Override
    public void onPageChanged(int pos) {
    }


    public BannerClickHandler(BaseFragmentActivity activity, int tabType, int bannerSource) {
        super();
        this.activity = activity;
        this.tabType = tabType;
        this.bannerSource = bannerSource;
    }
}
