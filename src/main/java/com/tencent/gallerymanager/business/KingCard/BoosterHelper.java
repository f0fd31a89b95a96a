package com.tencent.gallerymanager.business.KingCard;

import android.content.Context;

import com.tencent.ep.booster.core.BoosterManager;

/**
 * 王卡拉活：给 Booster SDK 的回调。
 */
public class BoosterHelper {
    public static BoosterManager.BoosterCallback createBoosterCallback(Context context) {
        return new BoosterManager.BoosterCallback() {
        };
    }
}
