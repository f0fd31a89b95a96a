package com.tencent.ep.vipui.impl.banner.listener;

/**
 * Click on a banner page; gets the real index into the banner's images.
 */
public interface OnBannerPositionClickListener {
    void onPositionClick(int position);
}
