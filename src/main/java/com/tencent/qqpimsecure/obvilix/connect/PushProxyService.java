/*
 * Bound service that bridges client processes and the push core: each binding client gets the same
 * ProxyStub and registers a PushClient callback on it. On create it takes an IServiceCallback from
 * DisplayMsgHandler and hands it mServiceProxy, through which the core sends requests to every
 * registered client. Client requests, registrations and unregistrations all go to that callback.
 * The stub is built on first bind and cleared on destroy, so sends before any bind or after
 * destroy return false.
 */
package com.tencent.qqpimsecure.obvilix.connect;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;

import app.push.ipc.PushClient;
import app.push.ipc.PushConnection;

import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;
import com.tencent.qqpimsecure.pushcore.connect.DisplayMsgHandler;
import com.tencent.qqpimsecure.pushcore.connect.IServiceCallback;
import com.tencent.qqpimsecure.pushcore.connect.IServiceProxy;

public class PushProxyService extends Service
{
	private ProxyStub mProxyStub;
	
	private IServiceCallback mServiceCallback;

	@Override
	public IBinder onBind(Intent intent)
	{
		// One stub is reused across binds, so all clients register into the same callback list.
		if (mProxyStub == null)
			mProxyStub = new ProxyStub();

		return mProxyStub;
	}

	@Override
	public void onCreate()
	{
		ObviLixProxy.setApplicationContext(getApplicationContext());
		mServiceCallback = DisplayMsgHandler.getInstance().getServiceCallback();
		mServiceCallback.onCreate(mServiceProxy);
	}
	
	@Override
    public void onDestroy()
    {
        mProxyStub = null;
        mServiceCallback.onDestroy();
        mServiceCallback = null;
    }

	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The system does not restart the service after killing it, and start intents are ignored.
		return START_NOT_STICKY;
	}

	private IServiceProxy mServiceProxy = new IServiceProxy() {

		@Override
		public boolean sendRequest(int cmd, int[] code, Bundle in, Bundle out) {
			boolean ret = false;
			// The local copy keeps a stub cleared by onDestroy from being dereferenced mid-call.
			ProxyStub stub = mProxyStub;
			if (stub != null) {
				out.setClassLoader(PushProxyService.this.getClassLoader());
				int i = stub.callbacks.beginBroadcast();
				try {
					if (i > 0) {
						// Walks clients from last to first; with three clients the indices are 2,
						// 1, 0. A failure stops the loop and returns false, even after earlier
						// successes. With no clients the result stays false.
						while (i > 0) {
							i--;
							try {
								stub.callbacks.getBroadcastItem(i).sendRequest(cmd, code, in, out);
								ret = true;
							} catch (Throwable e) {
								e.printStackTrace();
								// 任一回调失败时视为发送失败
								ret = false;
								break;
							}
						}
					}
				} finally {
					// Every beginBroadcast must be paired with finishBroadcast, or the next
					// broadcast on the list fails.
					stub.callbacks.finishBroadcast();
				}
			}
			return ret;
		}

		@Override
		public Context getContext() {
			return PushProxyService.this;
		}
	};
    
    private class ProxyStub extends PushConnection.Stub
    {
    	private RemoteCallbackList<PushClient> callbacks = new RemoteCallbackList<PushClient>();
		@Override
		public void register(PushClient callback) {
			callbacks.register(callback);
			mServiceCallback.onClientUp();
		}

		@Override
		public void unregister(PushClient callback) {
			callbacks.unregister(callback);
			mServiceCallback.onClientDown();
		}

		@Override
		public void sendRequest(int cmd, int[] code, Bundle in, Bundle out) {
			mServiceCallback.onRequestReceived(cmd, code, in, out);
		}
    	
    }
}
