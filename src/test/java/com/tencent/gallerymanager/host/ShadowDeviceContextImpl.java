package com.tencent.gallerymanager.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's part: the device's binds of a service the app started. On a device a start creates the
 * app's service, and a bind without BIND_AUTO_CREATE connects to it while it runs; Robolectric creates
 * no started service, so such a bind never connects (its real bound services need BIND_AUTO_CREATE)
 * or gets a null binder. Here the first such bind of a started service creates it on the main thread as
 * its start did (onCreate, onStartCommand with the app's intent) and then connects with its binder;
 * later binds get the same service. Named in robolectric.properties, so it holds from the application's
 * creation on (the event reporter binds its service so from the application's onCreate).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowDeviceContextImpl extends ShadowContextImpl {
    private static final Map<ComponentName, Intent> started = new ConcurrentHashMap<>();
    private static final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();

    @RealObject
    private Context context;

    @Implementation
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        ResolveInfo declared = service.getComponent() == null ? null : context.getPackageManager().resolveService(service, 0);
        // only the app's own services run on the device
        if (name != null && declared != null && declared.serviceInfo != null
                && context.getPackageName().equals(declared.serviceInfo.packageName)) {
            started.put(service.getComponent(), service);
        }
        return name;
    }

    @Implementation
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        ComponentName name = service.getComponent();
        if ((flags & Context.BIND_AUTO_CREATE) != 0 || name == null || !started.containsKey(name)) {
            return super.bindService(service, conn, flags);
        }
        // as on the device, the started service is created on the main thread, and the bind then connects to it
        new Handler(Looper.getMainLooper()).post(() -> {
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class),
                            started.get(name)).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, controller);
            }
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(service, name,
                    controller.get().onBind(service));
            ShadowDeviceContextImpl.super.bindService(service, conn, flags);
        });
        return true;
    }

    @Resetter
    public static void reset() {
        ShadowContextImpl.reset();
        started.clear();
        running.clear();
    }
}
