/*
 * Hands out push services by integer id from one process-wide instance, building each service
 * lazily and reusing it on later calls. The private constructor fills the id-to-class table once.
 * It picks one set of classes when ObviLixProxy.getObviLixConfig() returns non-null and another
 * when it returns null, and in the null case id 10004 has no entry. getService does all its
 * lookup, creation and caching while holding a lock on the cache.
 */
package com.tencent.qqpimsecure.pushcore.api;

import android.util.SparseArray;

import obvilix.recommend.ipc.ProxyDataBase;
import obvilix.recommend.ipc.RecommendDataFetcher;
import c.f.r.b.i.error.PushErrorDispatcher;
import app.push.notify.PushDispatcher;
import app.push.notify.PushHandlerManager;
import app.push.trigger.TriggerProxy;
import app.push.trigger.TriggerServiceImpl;

import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;
import com.tencent.qqpimsecure.pushcore.service.record.PushRecordServiceImpl;

public class PushServiceCenter {

	private final SparseArray<Class<? extends IPushService>> mServiceMapping = new SparseArray<>();

	private final SparseArray<IPushService> mServiceCache = new SparseArray<>();

	public static PushServiceCenter getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Throws RuntimeException only for an unmapped id. The cast is unchecked, so a T that does not
	 * match the mapped class fails with ClassCastException at the caller's assignment.
	 */
	public <T extends IPushService> T getService(int id) {
		synchronized (mServiceCache) {
			IPushService service = mServiceCache.get(id);
			if (service == null) {
				Class<? extends IPushService> clazz = mServiceMapping.get(id);
				if (clazz == null) {
					throw new RuntimeException("NoSuchPushService id=" + id
							+ " in this process!");
				}
				// If the no-argument constructor throws, null is returned and nothing is cached,
				// so a later call tries again.
				try {
					service = clazz.newInstance();
				} catch (Throwable e) {
					// ignore
					return (T) service;
				}
				// The put comes after onCreate, so a service whose onCreate throws is still
				// returned, but it is not cached and is built again on the next call.
				try {
					service.onCreate();
					mServiceCache.put(id, service);
				} catch (Throwable e) {
					// ignore
				}
			}
			return (T) service;
		}
	}

	/**
	 * Interface fields are implicitly static final, so the single instance is created when
	 * getInstance first touches this holder.
	 */
	private interface InstanceHolder {
		PushServiceCenter instance = new PushServiceCenter();
	}

	private PushServiceCenter() {

		if (ObviLixProxy.getObviLixConfig() != null) {
            mServiceMapping.put(10001, TriggerServiceImpl.class);
            mServiceMapping.put(10002, RecommendDataFetcher.class);
            mServiceMapping.put(10003, PushDispatcher.class);
            mServiceMapping.put(10004, PushRecordServiceImpl.class);
            mServiceMapping.put(10005, PushErrorDispatcher.class);
		} else {
            mServiceMapping.put(10001, TriggerProxy.class);

            mServiceMapping.put(10002, ProxyDataBase.class);

            mServiceMapping.put(10003, PushHandlerManager.class);

            mServiceMapping.put(10005, PushErrorDispatcher.class);
		}

	}

}
