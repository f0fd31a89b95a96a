/*
 * Holds process-wide statics and constants. The application Context and SharkService are both null
 * until ManufacturePushManager.init assigns them. The rest are message source type codes plus
 * channel and tag strings, and codes 1 to 4 equal ManuPushChecker's PUSH_ values of the same
 * number.
 */
package com.tencent.ep.pushmanu.impl;

import android.content.Context;

import com.tencent.core.shark.api.SharkService;

public class GlobalConstants {

    // SDK 全局Context
    public static Context sAppContext;

    public static SharkService sSharkService; // 参见ManufacturePushManager.init接口

    public static final int TYPE_SHARK = 0; // shark协议消息
    public static final int TYPE_HUAWEI = 1; // 华为系统下厂商推送
    public static final int TYPE_XIAOMI = 2; // 小米系统下厂商推送
    public static final int TYPE_OPPO = 3; // OPPO系统下厂商推送
    public static final int TYPE_VIVO = 4; // VIVO系统下厂商推送
    public static final int TYPE_FCM = 8; // FCM推送
    public static final int TYPE_MANU = -1; // 没有厂商符合

    public static final String CHANNEL_ID = "tmf_push_channel";
    public static final String CHANNEL_NAME = "消息推送";
    public static final String TAG_PREFIX = "PushManu_";

}
