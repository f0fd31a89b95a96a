/*
 * Contract between SharkNetworkManager and SharkNetworkImpl. It covers request sending with and
 * without a timeout, push listening and replying, GUID lookup, initialisation and shutdown.
 */
package com.tencent.gallerymanager.net.http;

import android.content.Context;

import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;

/** Shark 接口定义 */
public interface SharkService {

  void replyPush(int seqNo, long pushId, int cmdId, JceStruct pushDownData);

  void shutdown();

  /**
   * In SharkNetworkImpl the first argument is the command sent. A non-zero second argument
   * replaces the reply cmd given to the callback.
   */
  WeakReference<RequestHandle> sendRequest(
      int businessId,
      int businessType,
      JceStruct jceOut,
      JceStruct jceIn,
      ResponseCallback responseCallback);

  void sendLargeRequest(
      int businessId,
      int businessType,
      JceStruct jceOut,
      JceStruct jceIn,
      ResponseCallback responseCallback);

  void listenPush(int businessId, JceStruct jceIn, ResponseCallback responseCallback);

  void fetchGuid(GuidCallback guidCallback);

  void registerPush(int businessId, JceStruct jceIn, PushCallback pushCallback);

  String getGuid();

  /**
   * SharkNetworkImpl passes the Context and the first flag, as isRemote, to its client.
   */
  void init4(Context context, boolean b, boolean b1, boolean b2, boolean b3);

  /**
   * SharkNetworkImpl forwards the timeout value unchanged to its client.
   */
  void sendRequestWithTimeout(
      int businessId,
      int businessType,
      JceStruct jceOut,
      JceStruct jceIn,
      ResponseCallback responseCallback,
      long timeoutInSecond);

  @Deprecated
  WeakReference<RequestHandle> sendRequestLegacy(
      int businessId,
      int businessType,
      int version,
      long arg4,
      long arg6,
      int command,
      JceStruct jceOut,
      byte[] body,
      JceStruct jceIn,
      int priority,
      SendOptions headers,
      SharkRequestListener listener,
      long startAt,
      long expiredTime);
}
