/*
 * Static getters and setters over the shared PrefStore, one string key per flag, plus a stored
 * position int and a reset that writes three flags at once.
 */
package com.tencent.gallerymanager.ui.main.postcard;

import com.tencent.gallerymanager.prefs.PrefStore;

/**
 * 文件存储管理
 */
public class PostCardPrefs {

    public static void setHomeAlertEnabled(boolean isShow) {
        PrefStore.getInstance().putBooleanValue("I_P_C_H_A", isShow);
    }

    public static boolean isHomeAlertEnabled() {
        // Defaults to true until setHomeAlertEnabled stores a value; the subscribe dialogs in
        // PostCardUtils write this key.
        return PrefStore.getInstance().getBoolean("I_P_C_H_A", true);
    }

    public static void setHomeCardShown(boolean isShow) {
        PrefStore.getInstance().putBooleanValue("I_P_C_H_C", isShow);
    }

    public static boolean isHomeCardShown() {
        // Defaults to false, unlike the alert flag; resetPostCardFlags writes it back to false.
        return PrefStore.getInstance().getBoolean("I_P_C_H_C", false);
    }

    /**
     * 开启指引
     */
    public static void setGuideEnabled(boolean isShow) {
        PrefStore.getInstance().putBooleanValue("I_P_C_G_P", isShow);
    }

    public static boolean isGuideEnabled() {
        return PrefStore.getInstance().getBoolean("I_P_C_G_P", true);
    }

    /**
     * 开启弹窗
     */
    public static void setCardPopupEnabled(boolean isShow) {
        PrefStore.getInstance().putBooleanValue("I_P_C_C_P_W", isShow);
    }

    public static boolean isCardPopupEnabled() {
        return PrefStore.getInstance().getBoolean("I_P_C_C_P_W", true);
    }

    /**
     * 微信服务号状态
     */
    public static void setWeChatNotifyOn(boolean isShow) {
        PrefStore.getInstance().putBooleanValue("W_C_N_O", isShow);
    }

    public static boolean isWeChatNotifyOn() {
        return PrefStore.getInstance().getBoolean("W_C_N_O", true);
    }

    /**
     * 登录提示
     */
    public static boolean isLoginHintEnabled() {
        // No setter in this class writes this key; PostCardPresenterImpl.markLoginHintShown sets
        // it to true and resetPostCardFlags sets it to false.
        return PrefStore.getInstance().getBoolean("I_P_C_H_L", false);
    }

    /**
     * 重置标记
     */
    public static void resetPostCardFlags() {
        // PostCardPresenterImpl.loadCachedContent calls this when PostCardConfigUtils reports that
        // its check interval has expired, before it looks up today's card.
        PrefStore.getInstance().putBooleanValue("I_P_C_H_L", false);
        PrefStore.getInstance().putBooleanValue("I_P_C_H_C", false);
        PrefStore.getInstance().putBooleanValue("I_P_C_H_P", false);
    }

    /**
     * 指引位置
     */
    public static void setTopPushPosition(int position) {
        PrefStore.getInstance().putIntValue("T_O_P_P_C", position);
    }

    public static int getTopPushPosition() {
        // Returns 0 when no position has been stored.
        return PrefStore.getInstance().getInt("T_O_P_P_C", 0);
    }
}
