package com.tencent.gallerymanager.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ui.UserGuideActivity;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.splash.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * For job tests: a device holding the user's photos (three in DCIM/Camera, one in Pictures/Travel,
 * in the host's media store, storage permission granted), started as the user starts the app: the
 * launcher, the welcome page, consent agreed, the main screen. The device does its part first ({@link #boot}).
 */
public final class PhotoDevice {
    /**
     * The app's services that the app starts, and does not bind, in the jobs; kept while they run. Robolectric
     * lists binds among the starts, so a start of a service the app also binds (TransmitService, MonService)
     * is not told from its bind: the bind creates it, that start is not handed on (EventManagerService, bound
     * without BIND_AUTO_CREATE, is created at its bind by ShadowDeviceContextImpl).
     */
    private static final List<String> STARTED_SERVICES = java.util.Arrays.asList("com.tencent.gallerymanager.service.SmartChoiceService",
            "com.tencent.gallerymanager.service.ReportService", "com.tencent.gallerymanager.service.ScreenShotService");
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static boolean booted;
    private static int startsSeen;
    private static int startId;
    public final Application app = RuntimeEnvironment.getApplication();
    public final File[] photos = new File[4];
    public FrameActivity frame;
    private boolean screenshot;

    /**
     * The device also holds a screenshot (Pictures/Screenshots), as phones do: the Albums tab then has a
     * sorted class (Screenshots) and shows its entries; with no class at all it keeps them hidden while it waits for the classifier.
     */
    public PhotoDevice withScreenshot() {
        screenshot = true;
        return this;
    }

    public PhotoDevice start() throws Exception {
        touchGraphics();
        DeviceMediaStore.install();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        photos[0] = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_1.jpg", 1710000000000L, 0xff3f7fbf, 1280, 960);
        photos[1] = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_2.jpg", 1720000000000L, 0xff4caf50, 1280, 960);
        photos[2] = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_3.jpg", 1730000000000L, 0xffe0a030, 960, 1280);
        photos[3] = DeviceMediaStore.putPhoto(app, "Pictures/Travel", "beach.jpg", 1700000000000L, 0xffd05050, 1280, 960);
        if (screenshot) {
            DeviceMediaStore.putPhoto(app, "Pictures/Screenshots", "Screenshot_1.jpg", 1715000000000L, 0xff202020, 480, 640);
        }
        boot(app);
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        guide.findViewById(R.id.enter_btn).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_button1).performClick();
        idle();
        frame = Robolectric.buildActivity(FrameActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return this;
    }

    /**
     * The host's first touch of native graphics, on the test thread: one small bitmap made and drawn
     * (an app worker thread touching them first can abort the JVM under native graphics).
     */
    public static void touchGraphics() {
        android.graphics.Bitmap first = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(first).drawColor(0xff808080);
        first.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(64));
    }

    /**
     * What the device does for the app's process before its first activity, and no more: the manifest's
     * providers are created (androidx.startup's InitializationProvider initializes WorkManager), the device is
     * on Wi-Fi (told to the network callbacks, WorkManager's among them), and a bind of one of the app's
     * services creates it and hands back its binder for the app's intent (Robolectric's real bound services).
     * Its storage is mounted and marks the apps' own folders (Android/data) .nomedia; its names are
     * case-insensitive, so the app's "android/data" is that folder.
     */
    public static void boot(Application app) throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        booted = true;
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        for (String data : new String[]{"Android/data", "android/data"}) {
            File dir = new File(android.os.Environment.getExternalStorageDirectory(), data);
            dir.mkdirs();
            new File(dir, ".nomedia").createNewFile();
        }
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /**
     * Hands each start of one of the app's started services (since the last look) to it, as the device does:
     * created on its first start (and destroyed once it stopped itself), then onStartCommand with the app's intent.
     */
    public static void serveStarts() {
        List<Intent> started = null;
        while (started == null) {
            try {
                started = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
            } catch (java.util.ConcurrentModificationException e) {
                // an app worker thread started or bound a service meanwhile: look again
            }
        }
        for (; booted && startsSeen < started.size(); startsSeen++) {
            Intent intent = started.get(startsSeen);
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (!STARTED_SERVICES.contains(name)) {
                continue;
            }
            ServiceController<? extends Service> service = running.get(name);
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                running.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Lets the app's worker threads run and hands their results to the main thread, for up to a second. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            serveStarts();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the condition holds (up to ten seconds), idling the main thread between looks. */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            serveStarts();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
