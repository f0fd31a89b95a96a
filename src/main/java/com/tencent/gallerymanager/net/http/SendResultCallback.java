/*
 * Completes SharkCoroutines.sendDataForResult. Unlike the other callbacks, it resumes with a
 * SharkRespData holding index, errorCode and sequence, so the caller sees failures as data instead
 * of null.
 */
package com.tencent.gallerymanager.net.http;

import com.qq.taf.jce.JceStruct;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.response.SharkRespData;

import kotlinx.coroutines.CancellableContinuation;

final class SendResultCallback implements ResponseCallback {
  final CancellableContinuation continuation;
  final int cmdId;

  @Override
  public final void onFinish(int index, int cmd, int errorCode, int sequence, JceStruct jceInAll) {
    String logMessage =
        "sendSharkData notify seqNo = "
            + index
            + " , cmdId = "
            + cmd
            + " , retCode = "
            + errorCode
            + " , dataRetCode = "
            + sequence;
    // This object is built for every reply, whatever the errorCode. For example, errorCode -1
    // still resumes the caller with a SharkRespData whose errorCode is -1.
    SharkRespData respData = new SharkRespData(jceInAll);
    respData.index = index;
    respData.errorCode = errorCode;
    respData.sequence = sequence;
    continuation.resumeWith(respData);
    SharkSender.reportResult(respData, cmdId);
  }

  SendResultCallback(
      CancellableContinuation continuation, int cmdId, JceStruct req, JceStruct res, long timeout) {
    this.continuation = continuation;
    this.cmdId = cmdId;
  }
}
