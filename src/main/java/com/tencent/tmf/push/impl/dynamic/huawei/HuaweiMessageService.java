/*
 * Stands in as an Android service and, when bound, builds a second service object from a class
 * looked up by name. It wires that object into the framework by calling the hidden Service.attach
 * through reflection, then hands it the bind. Binding is the only path that creates that object;
 * unbinding reaches it only after a successful bind, and otherwise both calls fall back to the
 * DynamicProxyService behavior. The class name given to attach and the one returned by
 * getRealServiceName are the same string.
 */
package com.tencent.tmf.push.impl.dynamic.huawei;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.tencent.tmf.push.impl.dynamic.DynamicProxyService;
import com.tencent.tmf.push.util.log.ErrorLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Proxy for the Huawei message service: the real service is loaded by name and attached through reflection.
 */
public class HuaweiMessageService extends DynamicProxyService {

    /**
     * The real Huawei message service instance.
     */
    private Service mRealService;

    /**
     * Gathers every argument Service.attach needs from framework internals, creates a new real
     * service on each call, and returns the binder from that service's onBind. Any Throwable from
     * the reflection or from the real service is logged, and the parent's onBind result is
     * returned instead.
     */
    @Override
    public IBinder onBind(Intent intent) {
        try {
            // The static sCurrentActivityThread field is read with a null receiver. The binder of
            // that thread's ApplicationThread later becomes the token argument of attach.
            Class activityThreadClazz         = Class.forName("android.app.ActivityThread");
            Field mCurrentActivityThreadField = activityThreadClazz.getDeclaredField
                    ("sCurrentActivityThread");
            mCurrentActivityThreadField.setAccessible(true);
            Object mCurrentActivityThread     = mCurrentActivityThreadField.get(null);
            Method getApplication             = activityThreadClazz
                    .getDeclaredMethod("getApplicationThread");
            getApplication.setAccessible(true);
            Object mApplicationThread         = getApplication.invoke(mCurrentActivityThread);
            Class  mInterface                 = Class.forName("android.os.IInterface");
            Method asBinder                   = mInterface.getDeclaredMethod("asBinder");
            asBinder.setAccessible(true);
            Object token                      = asBinder.invoke(mApplicationThread);
            // All six parameter types must match the hidden attach signature exactly, or
            // getDeclaredMethod throws and the catch falls back to super.onBind.
            Class  activityClazz              = Class.forName("android.app.Service");
            Method attach                     = activityClazz
                    .getDeclaredMethod("attach", Context.class, activityThreadClazz, String
                                    .class,
                            IBinder.class, Application
                                    .class, Object.class);
            attach.setAccessible(true);
            Object mActivityManager;

            // The activity manager proxy is held in a Singleton. From Android O onward it is the
            // IActivityManagerSingleton field on ActivityManager; before that it is gDefault on
            // ActivityManagerNative.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Class  activityManagerClazz = Class.forName("android.app.ActivityManager");
                Field  mDefaultField        = activityManagerClazz.getDeclaredField
                        ("IActivityManagerSingleton");
                mDefaultField.setAccessible(true);
                mActivityManager = mDefaultField.get(null);
            } else {
                Class  activityManagerClazz = Class.forName("android.app.ActivityManagerNative");
                Field  mDefaultField        = activityManagerClazz.getDeclaredField
                        ("gDefault");
                mDefaultField.setAccessible(true);
                mActivityManager = mDefaultField.get(null);
            }

            // Only the value already cached in mInstance is read; the Singleton's own get is not
            // called here.
            Class  mType                     = Class.forName("android.util.Singleton");
            Field  mInstanceField            = mType.getDeclaredField("mInstance");
            mInstanceField.setAccessible(true);
            Object mInstance                 = mInstanceField.get(mActivityManager);

            // Replaces any service made by an earlier bind. This proxy is then passed to attach as
            // the Context, along with the application.
            mRealService = ((Service) Class.forName("com.tencent.tmf.push.impl.huawei.HuaweiMessageService")
                    .newInstance());
            attach.invoke(mRealService, this, mCurrentActivityThread,
                    "com.tencent.tmf.push.impl.huawei.HuaweiMessageService", token,
                    getApplication(), mInstance);

            return mRealService.onBind(intent);
        } catch (Throwable e) {
            ErrorLogger.log(e);
            return super.onBind(intent);
        }
    }

    /**
     * Delegates only once a bind has created the real service; before that, or after a failed
     * bind, the parent's result is returned.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (mRealService != null) {
            return mRealService.onUnbind(intent);
        } else {
            return super.onUnbind(intent);
        }
    }

    @Override
    protected boolean doOnStartCommand(Intent intent, int flags, int startId) {
        return false;
    }

    @Override
    protected String getRealServiceName() {
        return "com.tencent.tmf.push.impl.huawei.HuaweiMessageService";
    }
}
