package com.qq.e.comm.plugin.apkdownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.plugin.listener.ApkStatusListener;
import com.qq.e.tg.cfg.MultiProcessFlag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * In multi-process mode the facade binds the ad SDK's download service and registers its
 * StatusBroadcastReceiver; the service's status broadcasts reach the listeners added here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloaderFacadeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();
    private DownloaderFacade facade;

    @Before
    public void setUp() {
        MultiProcessFlag.setMultiProcess(true);
        GDTADManager.getInstance().initWith(app, "1101152570");
        facade = DownloaderFacade.getInstance();
    }

    private ApkStatusListener listener(final String name) {
        return new ApkStatusListener() {
            @Override
            public void onApkStatusChanged(String packageName, int status, int progress, long totalSize) {
                heard.add(name + " " + packageName + " " + status + " " + progress + " " + totalSize);
            }
        };
    }

    private void status(Intent extras) {
        app.sendBroadcast(extras.setAction(app.getPackageName() + ".gdtdownload").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The facade is built once, binding and registering on the context of its first use, so the
    // cases run in one test.
    @Test
    public void serviceStatusBroadcastsReachTheListenersAndRemoteCallsFallBackUntilConnected() throws Exception {
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals("1101152570", bound.getStringExtra("GDT_APPID"));

        ApkStatusListener all = listener("all");
        facade.addStatusListener(all);
        facade.addStatusListener("com.example.game", listener("game"));
        status(new Intent().putExtra("package", "com.example.game").putExtra("status", 4)
                .putExtra("progress", 45).putExtra("totalSize", 1000L));
        assertEquals(List.of("game com.example.game 4 45 1000", "all com.example.game 4 45 1000"), heard);

        // Missing extras are still dispatched, as a null package and zeros.
        heard.clear();
        status(new Intent());
        assertEquals(List.of("all null 0 0 0"), heard);

        heard.clear();
        facade.removeStatusListener(all);
        status(new Intent().putExtra("package", "com.example.other").putExtra("status", 8));
        assertEquals(List.of(), heard);

        // No download service is connected: remote calls give their fallbacks.
        assertNull(facade.getDownloadingOrPausedTasks());
        assertEquals(0, facade.getStatus("com.example.game"));
        assertEquals(0, facade.getProgress(app, "com.example.game"));
        assertFalse(facade.pauseTask(3, null));
        assertFalse(facade.resumeTask(3, null));
        assertFalse(facade.rmTask(3, "t", 0));
        assertFalse(facade.updateProgress(3, 50, 0L));
        // A URL with no stored task is neither paused nor resumed.
        assertFalse(facade.pauseTask("http://example.invalid/a.apk", null));
        assertNull(facade.getTask(""));

        // Below Android 13, which has no export flag, the app's own status broadcasts still reach
        // the listeners but another installed app's broadcast of the same action does not. The app
        // holds its signature permission from install.
        shadowOf(app).grantPermissions(app.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION");
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        DownloaderFacade older;
        try {
            older = ReflectionHelpers.callConstructor(DownloaderFacade.class);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        older.addStatusListener(listener("older"));
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        shadowOf(app.getPackageManager()).installPackage(other);
        heard.clear();
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(app.getPackageName() + ".gdtdownload")
                .putExtra("package", "com.example.app").putExtra("status", 4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), heard);
        status(new Intent().putExtra("package", "com.example.app").putExtra("status", 4));
        assertEquals(List.of("older com.example.app 4 0 0"), heard);
    }
}
