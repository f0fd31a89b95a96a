/*
 * Gives the sync framework the binder of one SyncAdapter kept in a static field, so every instance
 * in the process shares it. Creation is guarded by a lock, so concurrent onCreate calls build it
 * only once. onBind relies on the lifecycle calling onCreate first.
 */
package com.tencent.gallerymanager.syncaccount;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.gallerymanager.util.LogUtil;

public class SyncService extends Service {
	//定义Adapter对象
	private static SyncAdapter syncAdapter = null;
	private static final Object lock = new Object();

	@Override
	public void onCreate() {
		synchronized(lock){
			//实现同步
			if(syncAdapter == null){
				syncAdapter = new SyncAdapter(getApplicationContext(),true);
			}
		}
		LogUtil.log("sync", "SyncService onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.log("sync", "SyncService onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return syncAdapter.getSyncAdapterBinder();
	}
}
