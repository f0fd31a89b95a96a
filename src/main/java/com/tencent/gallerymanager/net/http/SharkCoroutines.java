/*
 * Turns the callback-based SharkNetworkManager sends into Kotlin suspend functions. Each suspend
 * method wraps the caller's Continuation in a CancellableContinuationImpl and starts the request
 * with a callback that resumes it. It then registers a cancel handler and returns either the
 * result already present or COROUTINE_SUSPENDED. sendDataWithDefaultTimeout and sendBigDataAsync
 * are public entry points over the package-private variants, and getMobileInfo builds device info
 * from the current GUID.
 */
package com.tencent.gallerymanager.net.http;

import BELVELIA.MobileInfo;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.net.response.SharkRespData;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.DebugProbesKt;
import kotlinx.coroutines.CancellableContinuationImpl;

public final class SharkCoroutines {
  public static final SharkCoroutines instance = new SharkCoroutines();

  private SharkCoroutines() {}

  final Object sendDataSuspend(
      final int cmdId,
      JceStruct sendStruct,
      JceStruct recvStruct,
      final long timeoutInMillis,
      Continuation<? super JceStruct> result) {
    // intercepted makes the resume run through the caller's dispatcher instead of directly on the
    // thread that calls onFinish.
    final CancellableContinuationImpl cancellableContinuationImpl =
        new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(result), 1);
    // Links the continuation to the caller's Job, so cancelling the coroutine also cancels this
    // wait.
    cancellableContinuationImpl.initCancellability();
    String logMessage = "sendSharkData cmd = " + cmdId;
    // businessId 0 keeps the reply's own cmdId in the callback, because SharkNetworkImpl
    // substitutes only a non-zero businessId.
    SharkNetworkManager.getInstance()
        .sendRequestWithTimeout(
            cmdId,
            0,
            sendStruct,
            recvStruct,
            new SendCallback(cancellableContinuationImpl, cmdId, sendStruct, recvStruct, timeoutInMillis),
            timeoutInMillis);
    cancellableContinuationImpl.invokeOnCancellation(SendCancelHandler.INSTANCE);
    // If onFinish already ran during the send call, getResult returns the value directly.
    // Otherwise it returns COROUTINE_SUSPENDED, and the caller resumes later from the callback.
    Object result2 = cancellableContinuationImpl.getResult();
    // Only a real suspension is reported to the coroutine debug probes.
    if (result2 == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      DebugProbesKt.probeCoroutineSuspended(result);
    }
    return result2;
  }

  final Object sendBigDataSuspend(
      final int cmdId, JceStruct sendStruct, JceStruct recvStruct, Continuation<? super JceStruct> result) {
    final CancellableContinuationImpl cancellableContinuationImpl =
        new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(result), 1);
    cancellableContinuationImpl.initCancellability();
    String logMessage = "doSharkWithBigData cmd = " + cmdId;
    // No timeout is passed here. The request goes through sendLargeRequest, which SharkNetworkImpl
    // sends with its own priority value.
    SharkNetworkManager.getInstance()
        .sendLargeRequest(
            cmdId,
            0,
            sendStruct,
            recvStruct,
            new BigDataCallback(cancellableContinuationImpl, cmdId, sendStruct, recvStruct));
    cancellableContinuationImpl.invokeOnCancellation(BigDataCancelHandler.INSTANCE);
    Object result2 = cancellableContinuationImpl.getResult();
    if (result2 == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      DebugProbesKt.probeCoroutineSuspended(result);
    }
    return result2;
  }

  public final Object sendDataWithDefaultTimeout(
      int cmdId, JceStruct sendJce, JceStruct recvJce, Continuation<? super JceStruct> result) {
    // 20000L is the timeout in milliseconds, 20 seconds, given to sendDataSuspend.
    return sendDataSuspend(cmdId, sendJce, recvJce, 20000L, result);
  }

  public final Object sendDataForResult(
      final int cmdId,
      JceStruct req,
      JceStruct res,
      final long timeoutInMillis,
      Continuation<? super SharkRespData> result) {
    // Same suspend pattern as sendDataSuspend, but the result type is SharkRespData, so a failed
    // reply still resumes with data instead of null.
    final CancellableContinuationImpl cancellableContinuationImpl =
        new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(result), 1);
    cancellableContinuationImpl.initCancellability();
    String logMessage = "sendSharkData cmd = " + cmdId;
    SharkNetworkManager.getInstance()
        .sendRequestWithTimeout(
            cmdId,
            0,
            req,
            res,
            new SendResultCallback(cancellableContinuationImpl, cmdId, req, res, timeoutInMillis),
            timeoutInMillis);
    cancellableContinuationImpl.invokeOnCancellation(SendResultCancelHandler.INSTANCE);
    Object result2 = cancellableContinuationImpl.getResult();
    if (result2 == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
      DebugProbesKt.probeCoroutineSuspended(result);
    }
    return result2;
  }

  public final MobileInfo getMobileInfo() {
    MobileInfo mobileInfo = null;
    // Any exception from the manager or from building the info is caught, so callers get null on
    // failure and must check for it.
    try {
      SharkNetworkManager manager = SharkNetworkManager.getInstance();
      mobileInfo = DeviceInfoUtil.buildMobileInfo(manager.getGuid());
    } catch (Exception e) {
    }
    return mobileInfo;
  }

  public final Object sendBigDataAsync(
      int cmdId, JceStruct sendJce, JceStruct recvJce, Continuation<? super JceStruct> result) {
    // Delegates straight to sendBigDataSuspend, which applies no timeout of its own.
    return sendBigDataSuspend(cmdId, sendJce, recvJce, result);
  }
}
