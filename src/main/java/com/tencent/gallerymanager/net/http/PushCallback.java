/*
 * Receives pushes from the network layer. A non-null PushResult becomes the Triple handed back to
 * the push channel, and null means no reply.
 */
package com.tencent.gallerymanager.net.http;

import com.qq.taf.jce.JceStruct;

/** 当设备有push过来的时候，统一通过这个接口回调通道给上层使用 */
public interface PushCallback {

  PushResult<Long, Integer, JceStruct> onRecvPush(int seq, long guid, int cmdId, JceStruct rspJceStruct);
}
