/*
 * Defines a binder interface through which a client hands a classification service lists of
 * ImageInfo tagged with an order number, either replacing or adding images, registers a callback
 * and asks whether the service is running and for a count. Stub is the service-side base:
 * onTransact checks the interface token, reads the arguments for the transaction code, calls the
 * abstract method and writes the reply. asInterface returns the object itself when the binder is
 * local to the process, otherwise wraps it in Proxy2. Proxy2 writes the same arguments in the same
 * order and sends them through transact for replaceImages, addImages, isRunning and getCount. Both
 * sides must agree on the transaction code constants and on that write/read order.
 */
package com.tencent.gallerymanager.service.category;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.tencent.gallerymanager.model.ImageInfo;

import java.util.List;

/**
 * 分类服务AIDL接口
 */

public interface IRemoteClassifyService extends IInterface {
  /**
   * Local-side IPC implementation stub class.
   */
  public static abstract class Stub extends Binder implements IRemoteClassifyService {
    private static final String DESCRIPTOR = "com.tencent.gallerymanager.service.classification.IRemoteClassifyServiceBinder";
    /**
     * Construct the stub at attach it to the interface.
     */
    public Stub() {
      // Registering this object under DESCRIPTOR is what lets queryLocalInterface in asInterface
      // find it inside the same process, so local callers skip parceling entirely.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an IRemoteClassifyService
     * interface, generating a proxy if needed.
     */
    public static IRemoteClassifyService asInterface(IBinder obj) {
      // A null binder yields null instead of a proxy, so callers must check the result.
      if((obj==null)) {
        return null;
      }
      // queryLocalInterface is non-null only for a local object attached with this same
      // descriptor; the instanceof check guards against an object attached under it with another
      // type.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if(((iin!=null)&&(iin instanceof IRemoteClassifyService))) {
        return ((IRemoteClassifyService)iin);
      }
      // Any other binder is treated as remote and every call on the result is parceled through
      // transact.
      return new IRemoteClassifyService.Stub.Proxy2(obj);
    }
    @Override
    public IBinder asBinder() {
      return this;
    }
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch (code){
        // Answers the framework's descriptor query, which the other side uses to confirm the
        // interface.
        case INTERFACE_TRANSACTION:{
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_replaceImages:{
          // enforceInterface reads the token the proxy wrote first and throws SecurityException on
          // a mismatch, so it must run before any argument is read.
          data.enforceInterface(DESCRIPTOR);
          int classifyOrder = data.readInt();
          // Arguments are read in the proxy's write order, int first and then the list; a list
          // written as null comes back as null.
          List<ImageInfo> sumList = data.createTypedArrayList(ImageInfo.CREATOR);
          this.replaceImages(classifyOrder, sumList);
          // writeNoException must come before any result because the proxy calls readException
          // before reading results.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_addImages:{
          data.enforceInterface(DESCRIPTOR);
          int classifyOrder = data.readInt();
          List<ImageInfo> sumList = data.createTypedArrayList(ImageInfo.CREATOR);
          this.addImages(classifyOrder, sumList);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_registerCallback:{
          data.enforceInterface(DESCRIPTOR);
          // A null binder gives a null callback; otherwise the caller gets either its own local
          // object or a proxy to the sender.
          IRemoteClassifyServiceCallback callback = IRemoteClassifyServiceCallback.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(callback);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_isRunning:{
          data.enforceInterface(DESCRIPTOR);
          boolean _running = false;
          _running = this.isRunning();
          reply.writeNoException();
          // The boolean travels as 1 or 0, and the proxy turns any nonzero value back into true.
          reply.writeInt(((_running)?(1):(0)));
          return true;
        }
        case TRANSACTION_getCount:{
          data.enforceInterface(DESCRIPTOR);
          int _count = this.getCount();
          reply.writeNoException();
          reply.writeInt(_count);
          return true;
        }
      }
      // Codes not handled here fall back to Binder's own handling.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy2 implements IRemoteClassifyService {
      private IBinder remote;
      Proxy2(IBinder remote) {
        this.remote = remote;
      }
      @Override
      public IBinder asBinder() {
        return remote;
      }
      @Override
      public void replaceImages(int classifyOrder, List<ImageInfo> sumMap) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          // The token goes first so that enforceInterface on the service side can check it before
          // any argument is read.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(classifyOrder);
          _data.writeTypedList(sumMap);
          // Flag 0 makes a blocking call that waits for the reply. If transact returns false and a
          // default implementation is set, the call goes to that object instead and the reply is
          // not read.
          boolean _status = this.remote.transact(Stub.TRANSACTION_replaceImages, _data, _reply, 0);
          if(!_status&&getDefaultImpl()!=null) {
            getDefaultImpl().replaceImages(classifyOrder,sumMap);
            return;
          }
          // Rethrows in this process any exception the service side recorded in the reply.
          _reply.readException();
        }finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public void addImages(int classifyOrder, List<ImageInfo> sumMap) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(classifyOrder);
          _data.writeTypedList(sumMap);
          boolean _status = this.remote.transact(Stub.TRANSACTION_addImages, _data, _reply, 0);
          if(!_status&&getDefaultImpl()!=null) {
            getDefaultImpl().addImages(classifyOrder,sumMap);
            return;
          }
          _reply.readException();
        }finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public void registerCallback(IRemoteClassifyServiceCallback aCallback) {
      }
      public boolean isRunning() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = this.remote.transact(Stub.TRANSACTION_isRunning, _data, _reply, 0);
          if(!_status&&getDefaultImpl()!=null) {
            return getDefaultImpl().isRunning();
          }
          _reply.readException();
          // Reads the int written after writeNoException; for example 1 gives true and 0 gives
          // false.
          _result = (0!=_reply.readInt());
        }finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Stays null unless assigned; when set it receives proxy calls whose transact returned
       * false.
       */
      public static IRemoteClassifyService DEFAULT;
      public int getCount() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = this.remote.transact(Stub.TRANSACTION_getCount, _data, _reply, 0);
          if(!_status&&getDefaultImpl()!=null) {
            return getDefaultImpl().getCount();
          }
          _reply.readException();
          _result = _reply.readInt();
        }finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION, and both processes must use the same
     * numbering. Reordering these shifts every later code and makes a peer built with the old
     * values run the wrong method.
     */
    static final int TRANSACTION_replaceImages = (FIRST_CALL_TRANSACTION+0);
    static final int TRANSACTION_addImages = (FIRST_CALL_TRANSACTION+1);
    static final int TRANSACTION_registerCallback = (FIRST_CALL_TRANSACTION+2);
    static final int TRANSACTION_isRunning = (FIRST_CALL_TRANSACTION+3);
    static final int TRANSACTION_getCount = (FIRST_CALL_TRANSACTION+4);
    public static IRemoteClassifyService getDefaultImpl() {
      return Stub.Proxy2.DEFAULT;
    }
  }
  public void replaceImages(int classifyOrder, List<ImageInfo> sumMap) throws RemoteException;
  public void addImages(int classifyOrder, List<ImageInfo> sumMap) throws RemoteException;
  public void registerCallback(IRemoteClassifyServiceCallback aCallback);
  public boolean isRunning() throws RemoteException;
  public int getCount() throws RemoteException;
}
