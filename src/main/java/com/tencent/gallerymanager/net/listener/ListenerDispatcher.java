/*
 * Holds one optional listener and routes integer event codes to its callbacks, with no-op status
 * and flag hooks that subclasses can override.
 */
package com.tencent.gallerymanager.net.listener;

import android.os.Bundle;

public class ListenerDispatcher{
    public interface Listener {
        void onSuccess();
        void onData(Bundle data);
        void onNetworkEvent(Bundle data);
    }

    /**
     * Null until setListener is called. Until then dispatch drops every event.
     */
    protected Listener listener = null;

    /**
     * Code 0 calls onSuccess, 1 calls onNetworkEvent and 2 calls onData with the bundle. Any other
     * code is ignored.
     */
    protected void dispatch(int type, Bundle data) {
        if(null != listener) {
            if (1 == type) {
                listener.onNetworkEvent(data);
            } else if (2 == type) {
                listener.onData(data);
            } else if (0 == type) {
                listener.onSuccess();
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void onStatusChanged(String msg, int code) {}
    public void onFlagChanged(boolean flag) {}
}
