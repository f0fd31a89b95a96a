package com.tencent.gallerymanager.net.http;

/** 接收设备 GUID 的回调 */
public interface GuidCallback {

  /**
   * SharkNetworkImpl passes "" rather than null when no GUID can be obtained.
   */
  void onGuid(String guid);
}
