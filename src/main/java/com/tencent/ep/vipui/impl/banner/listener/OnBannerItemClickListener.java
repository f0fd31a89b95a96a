package com.tencent.ep.vipui.impl.banner.listener;

/**
 * Click on a banner page; gets the adapter position (the wrap-around copies included).
 */
public interface OnBannerItemClickListener {
    void onItemClick(int position);
}
