/*
 * Completion hook through which the send paths and listenPush report the reply code and struct.
 */
package com.tencent.gallerymanager.net.http;

import com.qq.taf.jce.JceStruct;

public interface ResponseCallback {
  void onFinish(int index, int cmd, int errorCode, int sequence, JceStruct jceInAll);
}
