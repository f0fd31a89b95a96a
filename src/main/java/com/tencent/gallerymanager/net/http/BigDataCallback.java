/*
 * Carries a large-request reply back into a suspended coroutine.
 * SharkCoroutines.sendBigDataSuspend builds it around its continuation and hands it to
 * SharkNetworkManager.sendLargeRequest. The network layer then calls onFinish with the reply.
 */
package com.tencent.gallerymanager.net.http;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.response.SharkRespData;

import kotlinx.coroutines.CancellableContinuation;

final class BigDataCallback implements ResponseCallback {
  /**
   * onFinish resumes this continuation with the reply.
   */
  final CancellableContinuation continuation;
  final int cmdId;

  @Override
  public final void onFinish(int index, int cmd, int errorCode, int sequence, JceStruct jceInAll) {
    String logMessage =
        "doSharkWithBigData notify seqNo = "
            + index
            + " , cmdId = "
            + cmd
            + " , retCode = "
            + errorCode
            + " , dataRetCode = "
            + sequence;
    // Only errorCode 0 delivers the response struct. Any other code resumes the caller with null,
    // so callers must treat null as failure.
    if (errorCode == 0) {
      continuation.resumeWith(jceInAll);
    } else {
      continuation.resumeWith(null);
    }

    // Reporting happens after resuming, on success and failure alike. It is tagged with the cmdId
    // captured at construction, not with the cmd argument.
    SharkRespData respData = new SharkRespData(jceInAll);
    respData.index = index;
    respData.errorCode = errorCode;
    respData.sequence = sequence;
    SharkSender.reportResult(respData, cmdId);
  }

  BigDataCallback(
      CancellableContinuation continuation, int cmdId, JceStruct sendStruct, JceStruct recvStruct) {
    this.continuation = continuation;
    this.cmdId = cmdId;
  }
}
