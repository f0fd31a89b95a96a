/*
 * Implements SharkService on top of one SharkBridge client. Send methods wrap the caller's
 * ResponseCallback in a JceFinishCallback, which reports a non-zero businessId in place of the
 * reply cmdId. Push methods adapt the client's PushListener to ResponseCallback or PushCallback.
 * GUID lookup reads the client synchronously and falls back to an async callback. init4 stores the
 * Context, initialises the client and registers it as the JceRequestSender service.
 */
package com.tencent.gallerymanager.net.http;

import android.content.Context;
import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.shark2.SharkBridge;

import java.lang.ref.WeakReference;

import app.jce.BinaryResultCallback;
import app.jce.JceFinishCallback;
import app.jce.PushListener;
import app.jce.StringResultCallback;
import app.jce.Triple;

public class SharkNetworkImpl implements SharkService {

  private static final String TAG = "b";
  /**
   * The one client that every method delegates to. It is created with the instance but only set up
   * by init4.
   */
  private SharkBridge sharkClient = new SharkBridge();

  /**
   * Shared by sendRequest and sendLargeRequest, which differ only in the priority value passed to
   * the client.
   */
  private WeakReference<RequestHandle> sendInternal(
      final int cmdIdTotal,
      final int businessId,
      JceStruct sendJce,
      JceStruct recvJce,
      final int priority,
      final ResponseCallback callback) {
    sharkClient.sendRequest(
        cmdIdTotal,
        sendJce,
        recvJce,
        priority,
        new JceFinishCallback() {
          @Override
          public void onFinish(
              int seq, int cmdId, int retCode, int dataRetCode, JceStruct rspJceStruct) {
            String finishMessage =
                "onFinish() cmdIdTotal=" + cmdId + " retCode: " + retCode + ", dataRetCode: "
                    + dataRetCode;
            // Example: businessId 0 with reply cmdId 1500 reports 1500, while businessId 7 reports
            // 7 whatever cmdId the reply carries.
            int replyBusinessId = businessId != 0 ? businessId : cmdId;
            String businessMessage = "businessId = " + replyBusinessId;
            // A null callback is allowed, and the reply is then dropped.
            if (callback != null) {
              callback.onFinish(
                  seq, replyBusinessId, retCode, dataRetCode, rspJceStruct);
            }
          }
        });

    // The request is not tracked here, so sendRequest hands its callers a null reference.
    return null;
  }

  /**
   * Same wrapping as sendInternal, but the timeout is forwarded to the client and nothing is
   * returned.
   */
  private void sendInternalWithTimeout(
      final int cmdIdTotal,
      final int businessId,
      JceStruct sendJce,
      JceStruct recvJce,
      final int priority,
      final ResponseCallback callback,
      final long timeout) {
    sharkClient.sendRequestWithTimeout(
        cmdIdTotal,
        sendJce,
        recvJce,
        priority,
        new JceFinishCallback() {
          @Override
          public void onFinish(
              int seq, int cmdId, int retCode, int dataRetCode, JceStruct rspJceStruct) {
            String finishMessage =
                "onFinish() cmdId: " + cmdId + " retCode: "
                    + com.tencent.tmf.shark.api.a.e(retCode) + ", dataRetCode: " + dataRetCode;
            // Same businessId substitution as in sendInternal.
            int replyBusinessId = businessId != 0 ? businessId : cmdId;
            String businessMessage = "businessId = " + replyBusinessId;
            if (callback != null) {
              callback.onFinish(
                  seq, replyBusinessId, retCode, dataRetCode, rspJceStruct);
            }
          }
        },
        timeout);
  }

  @Override
  public void replyPush(int seqNo, long pushId, int pushCmdId, JceStruct response) {
    // Forwards the reply for a received push straight to the client.
    sharkClient.sendPush(seqNo, pushId, pushCmdId, response);
  }

  @Override
  public void shutdown() {
    sharkClient.stop();
  }

  @Override
  public WeakReference<RequestHandle> sendRequest(
      int cmdIdTotal,
      int businessId,
      JceStruct sendJce,
      JceStruct recvJce,
      ResponseCallback callback) {
    String logMessage = "cmdIdTotal = " + cmdIdTotal;
    return sendInternal(cmdIdTotal, businessId, sendJce, recvJce, 0, callback);
  }

  @Override
  public void sendLargeRequest(
      int cmdIdTotal,
      int businessId,
      JceStruct sendJce,
      JceStruct recvJce,
      ResponseCallback callback) {
    // 0x800 is the priority value used for large requests, where sendRequest passes 0.
    sendInternal(
        cmdIdTotal,
        businessId,
        sendJce,
        recvJce,
        0x800,
        callback);
  }

  @Override
  public void listenPush(int cmdIdTotal, JceStruct pushJce, final ResponseCallback callback) {
    String logMessage = "listenSharkPush() cmdIdTotal = " + cmdIdTotal;
    // Registered with the value 0, where registerPush passes 0x400.
    sharkClient.registerPush(
        cmdIdTotal,
        pushJce,
        0,
        new PushListener() {
          @Override
          public Triple<Long, Integer, JceStruct> onRecvPush(
              int seq, long uin, int cmd, JceStruct data) {
            // The callback sees each push as a success, with retCode and dataRetCode 0. A null
            // struct is passed on as null.
            if (data == null) {
              if (callback != null) {
                callback.onFinish(seq, cmd, 0, 0, null);
              }
            } else {
              if (callback != null) {
                callback.onFinish(seq, cmd, 0, 0, data);
              }
            }
            // Returning null gives the client no reply Triple for pushes received this way.
            return null;
          }
        });
  }

  @Override
  public void fetchGuid(final GuidCallback callback) {
    try {
      // TextUtils.isEmpty treats null and the empty string alike, so both take the async path
      // below.
      String guid = sharkClient.getGuid();
      if (TextUtils.isEmpty(guid)) { // 同步获取的 guid 为空时，改为异步获取
        sharkClient.registerCallback(
            new StringResultCallback() {

              @Override
              public void onResult(int retCode, String guid) {
                String logMessage = "getGuidAsyn() retCode : guid = " + guid + " : " + retCode;
                if (callback != null) {
                  // Only retCode 0 with a non-empty GUID counts as success. Any other result is
                  // passed to the callback as an empty string.
                  if (0 == retCode && !TextUtils.isEmpty(guid)) {
                    callback.onGuid(guid);
                  } else {
                    callback.onGuid("");
                  }
                }
              }
            });
      } else {
        String logMessage = "mSharkService.getGuidAsync() = " + guid;
        if (callback != null) {
          callback.onGuid(guid);
        }
      }

    } catch (Throwable e) {
      // Any Throwable in this block, including one thrown by the callback in the synchronous
      // branch, leads to onGuid with an empty string.
      e.printStackTrace();
      if (callback != null) {
        callback.onGuid("");
      }
    }
  }

  @Override
  public String getGuid() {
    // Returns whatever the client holds, with no async fallback, so callers must handle an empty
    // value.
    String guid = sharkClient.getGuid();
    String logMessage = "getGuidSync guid = " + guid;
    return guid;
  }

  @Override
  public void registerPush(int cmdIdTotal, JceStruct reqData, final PushCallback pushCallback) {
    // With a null callback nothing is registered, so no push listener is installed for cmdIdTotal.
    if (pushCallback == null) {
      return;
    }
    sharkClient.registerPush(
        cmdIdTotal,
        reqData,
        0x400,
        new PushListener() {
          @Override
          public Triple<Long, Integer, JceStruct> onRecvPush(
              int seq, long uin, int cmd, JceStruct data) {
            // Converts between this package's PushResult and the library Triple. A null result
            // becomes a null reply.
            PushResult<Long, Integer, JceStruct> onRecvPush =
                pushCallback.onRecvPush(seq, uin, cmd, data);
            if (onRecvPush == null) {
              return null;
            }
            return new Triple<>(onRecvPush.first, onRecvPush.second, onRecvPush.third);
          }
        });
  }

  @Override
  public void init4(
      Context context,
      boolean isRemote,
      boolean logSwitch,
      boolean debugSwitch,
      boolean useTestPushHost) {
    String logMessage = "BelnoNorSharkNetwork init() logSwitch = " + logSwitch;
    // Stored first, so SharkConfig.getContext is already set when the client is initialised.
    SharkConfig.setContext(context);
    sharkClient.init(context, isRemote);
    // The one client is also the request sender the EP modules look up (the event reporter's EventSender).
    app.service.ServiceManager.registerService(app.jce.JceRequestSender.class, sharkClient);
  }


  @Override
  public void sendRequestWithTimeout(
      int cmdIdTotal,
      int businessId,
      JceStruct sendJce,
      JceStruct recvJce,
      ResponseCallback callback,
      long timeout) {
    String logMessage = "cmdIdTotal = " + cmdIdTotal;
    // Uses priority 0, as sendRequest does, and passes the timeout through unchanged.
    sendInternalWithTimeout(
        cmdIdTotal, businessId, sendJce, recvJce, 0, callback, timeout);
  }

  @Override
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

    // Only priority, sendBytes and startAt are handed to the client. The method returns null, so
    // callers get no handle.
    sharkClient.sendBytes(
        priority,
        sendBytes,
        0,
        new BinaryResultCallback() {
          @Override
          public void onBinaryResult(
              int seq, int cmdId, int retCode, int dataRetCode, byte[] recvBytes) {}
        },
        startAt);
    return null;
  }
}
