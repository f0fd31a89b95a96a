/*
 * Routes ITaijiSharkNetwork calls through a singleton to a DirectSharkNetwork delegate, which
 * sends requests via SharkNetworkManager. The delegate supports no push: isSupportPush is false
 * and registration is ignored. For each send it creates a SharkHandler and holds it in a set until
 * the response arrives. The caller receives only a weak reference to that handler.
 */
package com.tencent.gallerymanager.permission;

import com.qq.taf.jce.JceStruct;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.tencent.gallerymanager.net.http.RequestHandle;
import com.tencent.gallerymanager.net.http.ResponseCallback;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;

import pelmelix.common.module.pgsdk.manager.ITaijiSharkNetwork;
import pelmelix.common.module.pgsdk.manager.shark.ISharkCallBack;
import pelmelix.common.module.pgsdk.manager.shark.ISharkPushListener;
import pelmelix.common.module.pgsdk.manager.shark.SharkHandler;

/**
 * SharkNetwork模块的管理类
 */
class SharkNetwork implements ITaijiSharkNetwork {
  /**
   * All three interface methods forward to this object, so replacing it changes the whole
   * transport.
   */
  private ITaijiSharkNetwork delegate = new DirectSharkNetwork();

  private static final class InstanceHolder {
    private static final SharkNetwork INSTANCE = new SharkNetwork();
  }

  public static SharkNetwork getInstance() {
    return SharkNetwork.InstanceHolder.INSTANCE;
  }

  private SharkNetwork() {
  }

  @Override
  public boolean isSupportPush() {
    return delegate.isSupportPush();
  }

  @Override
  public void registerSharkPush(int psid, JceStruct jceStruct, int uin, ISharkPushListener sharkPushListener) {
    delegate.registerSharkPush(psid, jceStruct, uin, sharkPushListener);
  }

  @Override
  public WeakReference<SharkHandler> sendShark(int cmd, JceStruct req, JceStruct rsp, int uin, ISharkCallBack callBack) {
    return delegate.sendShark(cmd, req, rsp, uin, callBack);
  }

  private class DirectSharkNetwork implements ITaijiSharkNetwork {
    /**
     * Keeps handlers reachable until their request finishes.
     */
    private final Set<SharkHandler> pendingHandlers = Collections.synchronizedSet(new HashSet<SharkHandler>());

    @Override
    public boolean isSupportPush() {
      return false;
    }

    @Override
    public void registerSharkPush(int psid, JceStruct jceStruct, int uin, ISharkPushListener sharkPushListener) {
    }

    @Override
    public WeakReference<SharkHandler> sendShark(int cmd, JceStruct req, JceStruct rsp, int uin, ISharkCallBack callBack) {
      final SharkHandler handler = new SharkHandler();
      // Added before sending so the handler is held even if the response arrives during
      // sendRequest; onFinish removes it before notifying the caller.
      pendingHandlers.add(handler);
      // The request goes out with seq 0; the uin argument is not forwarded.
      WeakReference<RequestHandle> handleRef = SharkNetworkManager.getInstance().sendRequest(cmd, 0,
          req, rsp, new ResponseCallback() {
            @Override
            public void onFinish(int cmd, int seq, int resultType, int errorCode, JceStruct jceStruct) {
              pendingHandlers.remove(handler);
              callBack.onFinish(cmd, seq, resultType, errorCode, jceStruct);
            }
          });
      RequestHandle reqHandle;
      // Handler state is copied once, here, from the request handle; if the handle is already
      // gone, the handler keeps its initial state. A request that has already finished at this
      // point gets its handler cancelled.
      if (handleRef != null && (reqHandle = handleRef.get()) != null) {
        handler.setState(reqHandle.getState());
        if (reqHandle.isFinished()) {
          handler.cancel();
        }
      }
      return new WeakReference<>(handler);
    }
  }
}
