/*
 * Callbacks a BannerView uses to get the source, tab type and preload flag for fetching banners,
 * and to report clicks and page changes.
 */
package com.tencent.ep.vipui.api.banner;

import vip.banner.BannerModel;

public interface BannerDataSource {

    int getSource();

    int getTabType();

    boolean isPreloaded();
    
    void onItemClick(int index, BannerModel item);

    void onPageChanged(int index);
}
