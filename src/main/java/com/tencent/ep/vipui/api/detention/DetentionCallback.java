/*
 * Interface through which a retention check gets its page id, channel and popup type, and hears
 * back each dialog outcome or skip.
 */
package com.tencent.ep.vipui.api.detention;

import vip.pay.core.BaseCallback;
import vip.coupon.ShowCoupon;

/**
 * VIP挽留检测统计回调
 */
public interface DetentionCallback extends BaseCallback {
    public String getPageId();

    public String getChannel();

    public int getType();

    void reportResult(boolean paySuccess, int errorCode, ShowCoupon coupon);

    void cancel();

    void close();

    void onSkip();

    void onCheckStart();
}
