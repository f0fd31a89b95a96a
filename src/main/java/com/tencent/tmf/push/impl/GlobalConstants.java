/*
 * Holds process-wide shared state, plus the numeric channel ids that RomTypeDetector returns and
 * ManuPushManager switches on.
 */
package com.tencent.tmf.push.impl;

import android.content.Context;

import app.service.contract.transport.JceTransport;

public class GlobalConstants {
  /**
   * PushConfig reads this only when its singleton is first built, so it must be set before any
   * call to PushConfig.getInstance.
   */
  public static Context sAppContext = null;
  /**
   * PushMessageHandler and PushReporter read this on each use and skip sending while it is null.
   */
  public static JceTransport sSharkService = null;

  /**
   * 推送通道id：
   * -1：厂商推送
   * 0: 接入点推送
   * 1: HUAWEI
   * 2: XIAOMI
   * 3: OPPO
   * 4: VIVO
   * 8: FCM
   */
  public static final int TYPE_MANU = -1;
  public static final int TYPE_SHARK = 0;
  public static final int TYPE_HUAWEI = 1;
  public static final int TYPE_XIAOMI = 2;
  public static final int TYPE_OPPO = 3;
  public static final int TYPE_VIVO = 4;
  public static final int TYPE_FCM = 8;

  public static final String CHANNEL_NAME = "消息推送";
  public static final String CHANNEL_ID = "tmf_push_channel";
}
