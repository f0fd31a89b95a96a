package com.tencent.gallerymanager.business.KingCard;

import com.tencent.gallerymanager.prefs.PrefStore;

import dualsim.common.CheckOrderCallback;
import dualsim.common.OrderCheckResult;

/**
 * 王卡（运营商卡）业务入口。The carrier SDK is not available here, so there is never an SDK to resume.
 */
public class KingCardMgr {
    public static void resumeSdkIfReady() {
    }

    /**
     * Asks whether the SIM has a King Card order. With no carrier SDK the answer is the SDK-missing
     * code -1, so callers keep their stored state.
     */
    public static void checkOrderAuto2(CheckOrderCallback callback) {
        if (callback != null) {
            callback.onFinish(new OrderCheckResult(-1));
        }
    }

    /** Keeps the carrier SDK address the cloud config sends, for the SDK's order pages. */
    public static void saveOrderConfig(String config) {
        PrefStore.getInstance().putString("K_C_O_C", config);
    }

    /** The carrier order page address saved by saveOrderConfig, or "" when none arrived yet. */
    public static String getOrderUrl() {
        return PrefStore.getInstance().getString("K_C_O_C", "");
    }
}
