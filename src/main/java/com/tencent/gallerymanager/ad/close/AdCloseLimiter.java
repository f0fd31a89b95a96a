/*
 * Keeps an ad hidden for a number of days after its close button is pressed. recordClick and
 * setLimit store a timestamp and a day count under keys built from the caller's ad key, and
 * isClickLimited reads both back to decide.
 */
package com.tencent.gallerymanager.ad.close;

import com.tencent.gallerymanager.prefs.PrefStore;

import app.ads.GoldUtils;

/**
 * 点击 X 后，N 天内不再弹出该广告
 */
public final class AdCloseLimiter {
    public static final AdCloseLimiter INSTANCE = new AdCloseLimiter();

    private AdCloseLimiter() {
    }

    /**
     * Prefixing the caller's key lets each ad have its own stored click time and limit in the
     * shared PrefStore.
     */
    private String clickTimeKey(String key) {
        return "ad_close_click_base" + key;
    }

    private String limitKey(String key) {
        return "ad_close_limit_base" + key;
    }

    /**
     * 是否达到点击关闭后的限制
     */
    public boolean isClickLimited(String key) {
        // A stored time of 0 means no click was recorded, and this never limits the ad.
        long clickTime = PrefStore.getInstance().readLong(clickTimeKey(key), 0l);
        // Without a setLimit call the limit is 1, so the ad is held back only while diff is below
        // 1.
        int limit = PrefStore.getInstance().getInt(limitKey(key), 1);
        int diff = GoldUtils.daysBetween(System.currentTimeMillis(), clickTime);
        String message = key + " clicktime: " + clickTime + " limit: " + limit + " diff: " + diff;
        return clickTime != 0 && diff < limit;
    }

    /** 点击X时记录时间 */
    public void recordClick(String key) {
        PrefStore.getInstance().putLong(clickTimeKey(key), System.currentTimeMillis());
    }

    /** 设置几天内不在出现广告 */
    public void setLimit(String key, int day) {
        PrefStore.getInstance().putIntValue(limitKey(key), day);
    }
}
