/*
 * Callbacks for a product being clicked or exposed, and for a refresh request.
 */
package com.tencent.ep.vipui.api.page;

import vip.info.VIPInfo;

/**
 * VIP中心页面类 回调函数
 */
public interface ProductListener {

    void onItemClick(VIPInfo productItem);
    void onItemExpose(VIPInfo productItem);
    void onRefresh();
}
