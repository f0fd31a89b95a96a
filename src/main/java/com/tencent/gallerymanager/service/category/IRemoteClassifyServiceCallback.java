/*
 * Defines the binder type for classification-service callbacks; beyond asBinder it declares no
 * calls. Stub.asInterface turns a received IBinder into a local object found by descriptor or into
 * a Proxy2 that only keeps the remote binder. IRemoteClassifyService uses it to unpack the
 * argument of registerCallback.
 */
package com.tencent.gallerymanager.service.category;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * 分类服务回调接口
 */

public interface IRemoteClassifyServiceCallback extends IInterface {
  /**
   * Local-side IPC implementation stub class.
   */
  public static abstract class Stub extends Binder implements IRemoteClassifyServiceCallback {
    private static final String DESCRIPTOR = "com.tencent.gallerymanager.service.classification.IRemoteClassifyServiceBinderCallback";
    /**
     * Cast an IBinder object into an IRemoteClassifyServiceCallback
     * interface, generating a proxy if needed.
     */
    public static IRemoteClassifyServiceCallback asInterface(IBinder obj) {
      // A null binder gives null, which registerCallback then receives as its argument.
      if((obj==null)) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if(((iin!=null)&&(iin instanceof IRemoteClassifyServiceCallback))) {
        return ((IRemoteClassifyServiceCallback)iin);
      }
      // The proxy only keeps the binder; asBinder returns it so the callback can be sent on or
      // compared.
      return new IRemoteClassifyServiceCallback.Stub.Proxy2(obj);
    }
    private static class Proxy2 implements IRemoteClassifyServiceCallback {
      private IBinder remote;
      Proxy2(IBinder remote) {
        this.remote = remote;
      }
      @Override
      public IBinder asBinder() {
        return remote;
      }
    }
  }
}
