package com.tencent.qqpimsecure.obvilix.connect.multiprocess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import app.push.ipc.ProcessChannel;

import com.tencent.qqpimsecure.pushcore.common.ObviLixProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreChannelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> requests = new ArrayList<>();

    // the connect broadcast a proxy side sends, carrying its channel's binder
    private Intent connect() {
        Bundle bundle = new Bundle();
        bundle.putBinder(CoreChannel.KEY_CONNECT_BINDER, new ProcessChannel.Stub() {
            @Override
            public Bundle sendRequest(ProcessChannel srcChannel, String functionName, Bundle data) {
                requests.add(functionName);
                return new Bundle();
            }
        });
        return new Intent("push_core_core_channel_broadcast").putExtra(CoreChannel.KEY_DATA_BUNDLE, bundle);
    }

    // Below Android 13, which has no export flag, the core still hears the app's own processes but
    // not another installed app that sends the same action.
    @Test
    public void belowAndroid13OnlyThisAppsConnectBroadcastReachesTheCore() throws Exception {
        // the app holds its signature permission from install
        shadowOf(app).grantPermissions(app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
        ObviLixProxy.setApplicationContext(app);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            CoreChannel.getInstance().init();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);

        app.createPackageContext(other.packageName, 0).sendBroadcast(connect());
        shadowOf(ObviLixProxy.getWorkerHandler().getLooper()).idle();
        assertEquals(List.of(), requests);

        app.sendBroadcast(connect().setPackage(app.getPackageName()));
        shadowOf(ObviLixProxy.getWorkerHandler().getLooper()).idle();
        assertEquals(List.of(ConnectFunction.class.getName()), requests);
    }
}
