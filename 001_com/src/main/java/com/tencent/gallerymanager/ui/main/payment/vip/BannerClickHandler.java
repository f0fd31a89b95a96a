package com.tencent.gallerymanager.ui.main.payment.vip;

import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;

/**
 * Reports tabType through b() and bannerSource through a(), exactly as given to the constructor.
 * d() always returns true.
 */
public final class BannerClickHandler implements com.tencent.ep.vipui.api.banner.a {

    private BaseFragmentActivity activity;
    private int tabType;
    private int bannerSource;

    @Override
    public int b() {
        return tabType;
    }

    @Override
    public int a() {
        return this.bannerSource;
    }

    @Override
    public boolean d() {
        return true;
    }

    /**
     * url must not be null, because its fields are read before the jump. The link opened is url.d,
     * passed as is to VipPlusManager.openJumpUrl.
     */
    @Override
    public void e(int pos, c.f.d.q.e.g.b_2 url) {
        VIPCenterActivity.Companion.getClassName();
        String message = "点击了：" + pos + ":" + url.e + ":" + url.d;
        VipPlusManager.Companion companion = VipPlusManager.Companion;
        BaseFragmentActivity activity = this.activity;
        String link = url.d;
        companion.openJumpUrl(activity, link);
    }

    @Override
    public void c(int pos) {
    }


    public BannerClickHandler(BaseFragmentActivity activity, int tabType, int bannerSource) {
        super();
        this.activity = activity;
        this.tabType = tabType;
        this.bannerSource = bannerSource;
    }
}
