package com.tencent.ep.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.gallerymanager.R;

import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScannerActivityTest {

    /** Opened as ScannerActivity.start opens it for the data-backup page: the scan view shows and, without the camera, it asks for it. */
    @Test
    public void opensOnTheScanViewAndAsksForTheCamera() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
                .putExtra(ScannerActivity.EXTRA_ACCOUNT_ID, "acc-1")
                .putExtra(ScannerActivity.EXTRA_TOKEN, "tok")
                .putExtra(ScannerActivity.EXTRA_DEVICE_NAME, "Phone")
                .putExtra(ScannerActivity.EXTRA_DEVICE_ID, "dev-1")
                .putExtra(ScannerActivity.EXTRA_MOBILE_GUID, "guid-1")
                .putExtra(ScannerActivity.EXTRA_DEVICE_MODEL, "Phone")
                .putExtra(ScannerActivity.ACCOUNT_TYPE, 1)
                .putExtra(ScannerActivity.PRU_CODE, 1)
                .putExtra(ScannerActivity.NICKNAME, "nick")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutScan).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutConnecting).getVisibility());
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The user leaves the app while pairing (the camera is released) and comes back; cancelling turns the camera on again. */
    @Test
    public void cancellingAPairingAfterLeavingTheAppScansAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // A PC that does not answer yet, so the pairing stays on the connecting view.
        try (DatagramSocket pc = new DatagramSocket(0, loopback)) {
            ActivityController<ScannerActivity> controller = Robolectric.buildActivity(ScannerActivity.class, scannerIntent()).setup();
            ScannerActivity activity = controller.get();
            View decor = activity.getWindow().getDecorView();
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 1920);
            View texture = activity.findViewById(R.id.textureView);
            activity.onSurfaceTextureAvailable(new SurfaceTexture(0), texture.getWidth(), texture.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
            String qr = "https://qr.vendor.example/?" + Base64.encodeToString(("1.0||Office PC||windows||pc-guid-1||"
                    + loopback.getHostAddress() + "||" + pc.getLocalPort() + "||check-1").getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            Camera camera = cameraOf(activity);
            Camera.Size size = camera.getParameters().getPreviewSize();
            byte[] frame = frame(qr, size.width, size.height);
            View connecting = activity.findViewById(R.id.layoutConnecting);
            long end = System.currentTimeMillis() + 30_000;
            while (connecting.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
                shadowOf(camera).invokePreviewCallback(frame);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(View.VISIBLE, connecting.getVisibility());

            controller.pause().stop().restart().start().resume();
            activity.findViewById(R.id.btnCancelConnecting).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutScan).getVisibility());
            assertNotNull(cameraOf(activity));
        }
    }

    private static Intent scannerIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
                .putExtra(ScannerActivity.EXTRA_ACCOUNT_ID, "acc-1")
                .putExtra(ScannerActivity.EXTRA_TOKEN, "tok")
                .putExtra(ScannerActivity.EXTRA_DEVICE_ID, "dev-1")
                .putExtra(ScannerActivity.EXTRA_MOBILE_GUID, "guid-1")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The device camera the scanner holds (null while it has none open). */
    private static Camera cameraOf(ScannerActivity scanner) throws ReflectiveOperationException {
        Field field = ScannerActivity.class.getDeclaredField("camera");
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
}
