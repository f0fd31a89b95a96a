package com.tencent.gallerymanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.qq.taf.jce.JceStruct;
import com.tencent.ep.scanner.ScannerActivity;
import com.tencent.ep.scanner.pcside.PcPairingPeer;
import com.tencent.ep.transfer.server.PcTransferPeer;
import com.tencent.ep.transfer.server.SignalingServer;
import com.tencent.ep.transferui.RemoteTransferImpl;
import com.tencent.ep.transferui.info.BackupCompleteActivity;
import com.tencent.ep.transferui.info.BackupProgressActivity;
import com.tencent.ep.transferui.info.DeviceInfoActivity;
import com.tencent.ep.transferui.main.DataBackupView;
import com.tencent.ep.transferui.media.MediaBackupManager;
import com.tencent.ep.transferui.setting.BackupSetupActivity;
import com.tencent.ep.transferui.setting.ConfigManager;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.gallerymanager.net.http.SharkNetworkManager;
import com.tencent.gallerymanager.permission.ui.KeepAliveGuideActivity;
import com.tencent.gallerymanager.transfersdk.LoginTicket;
import com.tencent.gallerymanager.transfersdk.TransferEntry;
import com.tencent.gallerymanager.transfersdk.TransferHostBridge;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.tmf.shark.server.CloudServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/**
 * The transfer module as a host app uses it, and no more: the host implements TransferHostBridge on
 * the app's own account and device values, hands it to TransferEntry, makes the SDK ready, shows the
 * module's main screen (DataBackupView) in a page of its own, opens the scanner through
 * TransferEntry.openScannerPage, and the camera sees a PC's pairing QR code: the scanner decodes it
 * and pairs with the PC-peer stand-in (stubs/com/tencent/ep/scanner/pcside). The PC, online on the
 * signaling server (stubs/com/tencent/ep/transfer/server/PcTransferPeer), confirms the binding with its
 * HTTPS config; the user starts the backup of all photos on the set-up page, the PC receives them, and
 * DataBackupView lists the PC. Auto backup stays on as set up: a photo taken afterwards reaches the PC
 * through the module's own media observer. The app's server and the signaling server are the stand-ins in stubs/,
 * on this machine. Pictures go to target/screens/ (PcBackupJobTest and AutoBackupJobTest check the outcome).
 * mvn -B test -Dtest=TransferExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class TransferExample {
    private static final String ACCOUNT = "alice";
    private static final String PC_GUID = "pc-7f3a9c";
    private static final String CHECK_CODE = "481516";

    private final File outDir = new File("target/screens");
    /** The device's photos, the folder the PC stores what it receives in, and the texts DataBackupView showed at the end. */
    public final File[] photos = new File[2];
    public final File pcStore = new File("target/pc-peer-store/" + ProcessHandle.current().pid()); // one a JVM: tests run two at a time
    public final List<String> listedAtEnd = new ArrayList<>();
    /** The photo taken after the first backup, with auto backup on. */
    public File newPhoto;

    @Test
    public void run() throws Exception {
        outDir.mkdirs();
        PhotoDevice.touchGraphics();
        CloudServer server = CloudServer.start(0, 64L * 1024 * 1024);
        SignalingServer signaling = new SignalingServer();
        signaling.start();
        PcPairingPeer pc = null;
        PcTransferPeer pcTransfer = null;
        try {
            System.setProperty("gallery.server", server.url());
            await("signaling server listening", () -> signaling.getPort() > 0);
            System.setProperty("gallery.signaling", signaling.url());
            Application app = RuntimeEnvironment.getApplication();
            // The device's photos, in its media store.
            DeviceMediaStore.install();
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
            photos[0] = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_1.jpg", 1710000000000L, 0xff3f7fbf, 1280, 960);
            photos[1] = DeviceMediaStore.putPhoto(app, "Pictures/Travel", "beach.jpg", 1700000000000L, 0xffd05050, 960, 1280);

            // The app's own values: its device id from the server, an account signed in as the login stores it.
            SharkNetworkManager.getInstance().init(app, false);
            String[] guid = new String[1];
            SharkNetworkManager.getInstance().fetchGuid(g -> guid[0] = g);
            await("device guid", () -> guid[0] != null);
            AccountInfoManager account = AccountInfoManager.getInstance();
            account.setLoginState(ACCOUNT, 0);
            account.setTouchSetUp("login-key-of-" + ACCOUNT);
            account.setNickname("Alice");
            System.out.println("== host: account " + account.getLoginAccount() + ", device " + SharkNetworkManager.getInstance().getGuid());

            // 1. The host hands its bridge to the module and makes the SDK ready.
            TransferEntry.setHostBridge(new Host(app));
            TransferEntry.setHomeActivity(FrameActivity.class);
            Boolean[] ready = new Boolean[1];
            TransferEntry.ensureSdkReady(app, ok -> {
                ready[0] = ok;
                return Unit.INSTANCE;
            });
            await("SDK bootstrap", () -> ready[0] != null);
            System.out.println("== SDK ready: " + ready[0] + " (isSdkReady " + TransferEntry.isSdkReady()
                    + ", ticket from the server " + (RemoteTransferImpl.getMe().getToken().equals(server.ticketToken(ACCOUNT))) + ")");

            // 2. The module's main screen, in a page of the host.
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            DataBackupView page = new DataBackupView(home);
            home.setContentView(page);
            page.onResume();
            await("signaling connected", () -> RemoteTransferImpl.getMe().isServerConnected());
            // The page's figures come from its scans a moment after it shows: its headline value first.
            TextView headline = page.findViewById(R.id.transferui_onboarding_total_size);
            await("DataBackupView's headline value", () -> headline.getText().length() > 0);
            show("transfer-01-DataBackupView", home);

            // 3. The user adds a device: the host opens the scanner through the entry.
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            back.orientation = 90;
            ShadowCamera.addCameraInfo(0, back);
            TransferEntry.openScannerPage(home, () -> DataBackupView.openScanner(home, "add_device"));
            Intent[] scannerIntent = new Intent[1];
            await("scanner started", () -> (scannerIntent[0] = shadowOf(app).getNextStartedActivity()) != null);
            page.onPause(); // the scanner covers the host's page
            ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scannerIntent[0]).setup().get();
            View texture = scanner.findViewById(R.id.textureView);
            layout(scanner.getWindow().getDecorView(), 1080, 1920);
            // The display hands the preview its surface.
            scanner.onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
            show("transfer-02-Scanner", scanner);

            // 4. The PC is online: it registers on the signaling server, its HTTPS receiver listening here
            // ("localhost": the module leaves out 127.x addresses as the phone's own), and shows its pairing QR code.
            deleteTree(pcStore);
            pcTransfer = new PcTransferPeer(signaling.url(), ACCOUNT, PC_GUID, "Office PC", "localhost", pcStore);
            PcTransferPeer peerOnline = pcTransfer;
            await("PC online on the signaling server", peerOnline::registered);
            pc = new PcPairingPeer(PC_GUID, CHECK_CODE, server.ticketToken(ACCOUNT));
            String qr = "https://qr.vendor.example/?" + Base64.encodeToString(
                    ("1.0||Office PC||windows||" + PC_GUID + "||127.0.0.1||" + pc.port() + "||" + CHECK_CODE)
                            .getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            Camera camera = cameraOf(scanner);
            Camera.Size size = camera.getParameters().getPreviewSize();
            System.out.println("== camera preview " + size.width + "x" + size.height + ", QR " + qr);
            byte[] frame = frame(qr, size.width, size.height);
            PcPairingPeer peer = pc;
            // Each preview frame the scanner asks for shows the PC's QR code.
            await("PC received the pairing", () -> {
                shadowOf(camera).invokePreviewCallback(frame);
                return peer.receivedToken() != null;
            });
            System.out.println("== PC peer received the pairing: account " + pc.receivedMessage().optString("account_id")
                    + ", token is the account's ticket " + pc.receivedToken().equals(server.ticketToken(ACCOUNT)));
            show("transfer-03-Scanner-after-pairing", scanner);

            // 5. The binding is confirmed with the PC's HTTPS config, the PC answers the health check, and the
            // scanner hands over to the backup set-up page; the user chooses all photos and starts.
            Intent[] setupIntent = new Intent[1];
            await("backup set-up page", () -> (setupIntent[0] = shadowOf(app).getNextStartedActivity()) != null);
            System.out.println("== binding confirmed: " + RemoteTransferImpl.getMe().getBindings().size() + " binding(s), HTTP backup ready "
                    + RemoteTransferImpl.getMe().isHttpBackupReady(PC_GUID));
            ActivityController<BackupSetupActivity> setupPage = Robolectric.buildActivity(BackupSetupActivity.class, setupIntent[0]).setup();
            show("transfer-04-BackupSetup", setupPage.get());
            setupPage.get().findViewById(R.id.transferui_setup_scope_all).performClick();
            setupPage.get().findViewById(R.id.transferui_setup_btn_start).performClick();
            setupPage.pause().stop().destroy(); // finished: the system destroys it
            Intent[] progressIntent = new Intent[1];
            await("backup progress page", () -> (progressIntent[0] = shadowOf(app).getNextStartedActivity()) != null);
            BackupProgressActivity progress = Robolectric.buildActivity(BackupProgressActivity.class, progressIntent[0]).setup().get();
            await("the current photo on the progress page", () -> progress.getIvThumbnail().getDrawable() instanceof BitmapDrawable);
            show("transfer-05-BackupProgress", progress);
            await("backup completed at the PC", () -> !peerOnline.completedBatches().isEmpty() && !MediaBackupManager.isAnyBackupInProgress());
            System.out.println("== PC peer: batch complete " + peerOnline.completedBatches().get(0));
            for (File photo : photos) {
                File received = receivedAtPc(photo);
                System.out.println("== at the PC: " + received.getPath() + " byte-equal "
                        + (received.exists() && Arrays.equals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(received.toPath()))));
            }
            Intent[] done = new Intent[1];
            await("backup complete page", () -> (done[0] = shadowOf(app).getNextStartedActivity()) != null);
            BackupCompleteActivity complete = Robolectric.buildActivity(BackupCompleteActivity.class, done[0]).setup().get();
            show("transfer-06-BackupComplete", complete);

            // 6. "Home": back on the module's main screen, in the host's page, the host takes the page's request
            // (else the next device page would take it and close at once); the PC is listed.
            complete.findViewById(R.id.btn_back_home).performClick();
            BackupCompleteActivity.consumeBackToHomeRequest();
            page.onResume();
            await("PC listed", () -> { listedAtEnd.clear(); collectTexts(home.getWindow().getDecorView(), listedAtEnd); return listedAtEnd.contains("Office PC"); });
            show("transfer-07-DataBackupView-with-PC", home);

            // 7. Auto backup stayed on (the set-up's choice, kept in the binding and told to the PC): the
            // user takes a photo, the module sees the media store change and backs it up on its own.
            System.out.println("== auto backup on: " + ConfigManager.Companion.getInstance().isAutoBackupEnabled(PC_GUID)
                    + ", the PC was told " + pcTransfer.phoneConfigs().values().stream()
                            .map(config -> "enableAutoBackup " + config.optBoolean("enableAutoBackup")).collect(Collectors.toList()));
            newPhoto = DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_2.jpg", System.currentTimeMillis(), 0xff4caf50, 1280, 960);
            await("new photo backed up at the PC", () -> peerOnline.completedBatches().size() > 1 && receivedAtPc(newPhoto).exists());
            System.out.println("== PC peer: batch complete " + peerOnline.completedBatches().get(1));
            System.out.println("== at the PC: " + receivedAtPc(newPhoto).getPath() + " byte-equal "
                    + Arrays.equals(Files.readAllBytes(newPhoto.toPath()), Files.readAllBytes(receivedAtPc(newPhoto).toPath())));

            // 8. The user opens the PC in the list: its device page; "more", "Remove device", then "Delete" in the
            // confirm unbinds it on the signaling server, which tells the PC.
            View card = withText(home.getWindow().getDecorView(), "Office PC");
            while (!card.hasOnClickListeners()) {
                card = (View) card.getParent();
            }
            card.performClick();
            Intent[] infoIntent = new Intent[1];
            await("device page", () -> (infoIntent[0] = shadowOf(app).getNextStartedActivity()) != null
                    && infoIntent[0].getComponent().getClassName().equals(DeviceInfoActivity.class.getName()));
            DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, infoIntent[0]).setup().get();
            System.out.println("== device page open: " + !info.isFinishing());
            show("transfer-08-DeviceInfo", info);
            info.findViewById(R.id.btn_more_connected).performClick();
            info.findViewById(R.id.actionsheet_remove_device).performClick();
            show("transfer-09-DeviceInfo-delete-confirm", info);
            info.findViewById(R.id.delete_confirm_ok).performClick();
            await("PC unbound", () -> RemoteTransferImpl.getMe().getBindings().isEmpty() && peerOnline.phoneConfigs().isEmpty());
            System.out.println("== PC deleted: no binding left, and the PC dropped the phone's config");
        } finally {
            if (pc != null) {
                pc.close();
            }
            if (pcTransfer != null) {
                pcTransfer.close();
            }
            signaling.stop(1000);
            server.stop();
            System.clearProperty("gallery.server");
            System.clearProperty("gallery.signaling");
        }
    }

    /** Where the PC stores a photo of the device: Photos/ and its folder under the device's storage. */
    public File receivedAtPc(File photo) {
        File folder = photo.getParentFile();
        return new File(pcStore, "Photos/" + folder.getParentFile().getName() + "/" + folder.getName() + "/" + photo.getName());
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteTree(child);
        }
        file.delete();
    }

    /** The device camera the scanner opened (the scanner keeps it to itself). */
    private static Camera cameraOf(ScannerActivity scanner) throws ReflectiveOperationException {
        java.lang.reflect.Field field = ScannerActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scanner);
    }

    /** An NV21 preview frame of the given size showing the QR code in its middle. */
    private static byte[] frame(String content, int width, int height) throws Exception {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xF0);
        Arrays.fill(nv21, width * height, nv21.length, (byte) 0x80);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (matrix.get(x, y)) {
                    nv21[(top + y) * width + left + x] = 0x10;
                }
            }
        }
        return nv21;
    }

    /** Runs the main looper, its clock going on as the time passes, until the condition holds (30 s at most). */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        layout(decor, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        System.out.println("== " + name);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(outDir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file.getPath());
    }

    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The host's side of the bridge, on the app's own account, device and network (TransferEntryTest uses it too). */
    public static class Host implements TransferHostBridge {
        private final Application app;

        public Host(Application app) {
            this.app = app;
        }

        private AccountInfoManager account() {
            return AccountInfoManager.getInstance();
        }

        @Override public Application getApplication() { return app; }
        @Override public boolean isReleaseEnv() { return true; }
        @Override public boolean isLoggedIn() { return account().isLoggedIn(); }
        @Override public LoginTicket getLoginTicket() { return new LoginTicket(account().getCurrentToken()); }
        @Override public String getAccountId() { return account().getLoginAccount(); }
        @Override public int getAccountType() { return account().getLoginPlatform(); }
        @Override public String getNickName() { return String.valueOf(account().getNickname()); }
        @Override public String getLoginKey() { return account().getCurrentToken(); }
        @Override
        public String getGuid() {
            String guid = SharkNetworkManager.getInstance().getGuid();
            return guid == null ? "" : guid;
        }

        @Override
        public void launchLogin(Activity activity, Function1<? super Boolean, Unit> onResult) {
            activity.startActivity(new Intent(activity, com.tencent.gallerymanager.ui.main.account.LoginSelectActivity.class));
            onResult.invoke(account().isLoggedIn());
        }

        @Override
        public void reportEvent(String eventCode, Map<String, String> params) {
            System.out.println("   report " + eventCode + " " + params);
        }

        @Override
        public Runnable prepareOnboarding(Runnable onReady) {
            onReady.run();
            return () -> { };
        }

        @Override public boolean isAppInBackground() { return false; }

        @Override
        public boolean hasAllFilesAccessPermission() {
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }

        @Override
        public void requestAllFilesAccessPermission(Activity activity, Function1<? super Boolean, Unit> onResult) {
            onResult.invoke(hasAllFilesAccessPermission());
        }

        @Override public boolean hasCameraPermission() { return granted(Manifest.permission.CAMERA); }
        @Override public boolean hasMediaLocationPermission() { return granted(Manifest.permission.ACCESS_MEDIA_LOCATION); }

        @Override
        public void requestCameraPermission(Activity activity, Function1<? super Boolean, Unit> onResult) {
            onResult.invoke(hasCameraPermission());
        }

        @Override
        public void requestMediaLocationPermission(Activity activity, Function1<? super Boolean, Unit> onResult) {
            onResult.invoke(hasMediaLocationPermission());
        }

        @Override
        public boolean hasKeepAlivePermission() {
            return app.getSystemService(PowerManager.class).isIgnoringBatteryOptimizations(app.getPackageName());
        }

        @Override public void requestKeepAlivePermission(Activity activity) { KeepAliveGuideActivity.start(activity); }
        @Override public void dismissKeepAliveGuide() { KeepAliveGuideActivity.finishExisting(); }
        @Override public void openHelpAndFeedback(Activity activity) { }
        @Override public void openDirectFeedback(Activity activity) { }

        @Override
        public void sendShark(int cmdId, JceStruct req, JceStruct resp, Function3<? super Integer, ? super Integer, ? super JceStruct, Unit> callback) {
            SharkNetworkManager.getInstance().sendRequest(cmdId, 0, req, resp,
                    (index, cmd, errorCode, seq, answer) -> callback.invoke(seq, errorCode, answer));
        }

        @Override
        public void requestDuplicatePhotoStats(Function2<? super Long, ? super Integer, Unit> onResult) {
            onResult.invoke(0L, 0);
        }

        private boolean granted(String permission) {
            return app.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
    }
}
