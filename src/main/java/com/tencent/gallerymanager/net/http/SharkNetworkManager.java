/*
 * Lazily created singleton that SharkCoroutines and other callers use to reach the network. It
 * holds one SharkService, a SharkNetworkImpl, and forwards sends, push replies, GUID lookups and
 * shutdown to it. init resets SharkConfig before initialising the service. registerPush places a
 * PushLeagueSDK listener between the service and the caller's PushCallback.
 */
package com.tencent.gallerymanager.net.http;

import android.content.Context;

import com.qq.taf.jce.JceStruct;
import com.tencent.ep.pushleague.api.PushLeagueSDK;

import java.lang.ref.WeakReference;

import app.service.contract.transport.PushListener;
import app.service.contract.transport.Triple;

public class SharkNetworkManager {

  /**
   * volatile, so the double-checked locking in getInstance never hands out a partly constructed
   * object.
   */
  private static volatile SharkNetworkManager instance;
  private SharkService sharkService = new SharkNetworkImpl();

  private SharkNetworkManager() {}

  public static SharkNetworkManager getInstance() {
    // The first check avoids locking once the instance exists. The second check, under the lock,
    // stops two threads that both saw null from creating two instances.
    if (instance == null) {
      synchronized (SharkNetworkManager.class) {
        if (instance == null) {
          instance = new SharkNetworkManager();
        }
      }
    }
    return instance;
  }

  public void fetchGuid(GuidCallback guidCallback) {
    // Only this method and shutdown guard against a null service; the other forwarders call it
    // directly.
    if (sharkService == null) {
      sharkService = new SharkNetworkImpl();
    }
    sharkService.fetchGuid(guidCallback);
  }

  public String getGuid() {
    return sharkService.getGuid();
  }

  public void init(Context context, boolean isRemote) {
    // Overwrites the shared flags and clears cachedGuid on every call, so any settings made before
    // init are lost.
    SharkConfig.logEnabled = true;
    SharkConfig.reportEnabled = false;
    SharkConfig.debugMode = false;
    SharkConfig.cachedGuid = null;
    // SharkNetworkImpl.init4 forwards only context and isRemote to its client.
    sharkService.init4(
        context,
        isRemote,
        SharkConfig.debugMode,
        SharkConfig.logEnabled,
        SharkConfig.reportEnabled);
  }

  public void listenPush(int cmdIdTotal, JceStruct pushJce, ResponseCallback callback) {
    sharkService.listenPush(cmdIdTotal, pushJce, callback);
  }

  public void shutdown() {
    // Reads the field once into a local, so the null check and the call see the same object.
    SharkService service = sharkService;
    if (service != null) {
      service.shutdown();
    }
  }

  public void registerPush(int cmdId, JceStruct reqData, PushCallback pushCallback) {
    // The lambda adapts the SDK's push call to the caller's PushCallback, turning a PushResult
    // into the SDK Triple or into null. pushCallback must not be null if the SDK invokes the
    // lambda.
    final PushListener listener =
        PushLeagueSDK.registerCoroSharkPush(
            cmdId,
            reqData,
            0,
            (seq, uin, cmd, data) -> {
              PushResult<Long, Integer, JceStruct> onRecvPush =
                  pushCallback.onRecvPush(seq, uin, cmd, data);
              if (onRecvPush != null) {
                return new Triple<>(
                    onRecvPush.first, onRecvPush.second, onRecvPush.third);
              } else {
                return null;
              }
            },
            false);
    // Pushes from the service are handed to the listener the SDK returned, and its Triple is
    // converted back into a PushResult, or null. This callback is never null, so
    // SharkNetworkImpl's null guard always registers it.
    sharkService.registerPush(
        cmdId,
        reqData,
        new PushCallback() {
          @Override
          public PushResult<Long, Integer, JceStruct> onRecvPush(
              int seq, long uin, int cmd, JceStruct pushDownData) {
            Triple<Long, Integer, JceStruct> onRecvPush =
                listener.onRecvPush(seq, uin, cmd, pushDownData);
            if (onRecvPush != null) {
              return new PushResult<>(onRecvPush.first, onRecvPush.second, onRecvPush.third);
            }
            return null;
          }
        });
  }

  public void sendLargeRequest(
      int cmdIdTotal,
      int businessId,
      JceStruct sendJce,
      JceStruct recvJce,
      ResponseCallback callback) {
    sharkService.sendLargeRequest(cmdIdTotal, businessId, sendJce, recvJce, callback);
  }

  /**
   * Returns whatever the service returns, which is null from SharkNetworkImpl.
   */
  public WeakReference<RequestHandle> sendRequest(
      int cmdIdTotal,
      int businessId,
      JceStruct sendJce,
      JceStruct recvJce,
      ResponseCallback callback) {
    return sharkService.sendRequest(cmdIdTotal, businessId, sendJce, recvJce, callback);
  }

  public void sendRequestWithTimeout(
      int cmdIdTotal,
      int businessId,
      JceStruct sendJce,
      JceStruct recvJce,
      ResponseCallback callback,
      long timeout) {
    sharkService.sendRequestWithTimeout(
        cmdIdTotal, businessId, sendJce, recvJce, callback, timeout);
  }

  @Deprecated
  public WeakReference<RequestHandle> sendRequestLegacy(
      int cmdIdTotal,
      int cmdId,
      int reqVersion,
      long timestamp,
      long expiredTimestamp,
      int priority,
      JceStruct sendJce,
      byte[] sendBytes,
      JceStruct recvJce,
      int retryTimes,
      SendOptions sendOptions,
      SharkRequestListener sharkRequestListener,
      long startAt,
      long expiredTime) {
    // Deprecated passthrough. SharkNetworkImpl returns null here as well.
    return sharkService.sendRequestLegacy(
        cmdIdTotal,
        cmdId,
        reqVersion,
        timestamp,
        expiredTimestamp,
        priority,
        sendJce,
        sendBytes,
        recvJce,
        retryTimes,
        sendOptions,
        sharkRequestListener,
        startAt,
        expiredTime);
  }

  public void replyPush(int seqNo, long guid, int cmdId, JceStruct response) {
    sharkService.replyPush(seqNo, guid, cmdId, response);
  }
}
