package com.tencent.gallerymanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.gallerymanager.host.PhotoDevice;
import com.tencent.tmf.shark.server.CloudServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The start command: runs the real start under Robolectric as the host would (the manifest's
 * application, the launcher activity, then each activity it starts), prints the visible texts of
 * each screen and saves a picture of it to target/screens/NN-Screen.png. On the consent dialog it
 * clicks the agree button as a user would. The device holds the user's photos (four JPEGs, three in
 * DCIM/Camera and one in Pictures/Travel, in the host's media store). Not named *Test, so the normal test run skips it:
 * mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen: 1080x1920 px at 480 dpi
public class StartProgram {
    private static final int SERVER_PORT = 18765;
    private static final long SERVER_QUOTA = 500L << 20;
    private final File outDir = new File("target/screens");
    private int screenNo;

    @Test
    public void run() throws Exception {
        outDir.mkdirs();
        PhotoDevice.touchGraphics();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        DeviceMediaStore.install();
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_20240310.jpg", time(2024, 3, 10), 0xff3f7fbf, 1280, 960);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_20240721.jpg", time(2024, 7, 21), 0xff4caf50, 1280, 960);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_20250105.jpg", time(2025, 1, 5), 0xffe0a030, 960, 1280);
        DeviceMediaStore.putPhoto(app, "Pictures/Travel", "beach.jpg", time(2023, 12, 24), 0xffd05050, 1280, 960);
        CloudServer server = startServer();
        PhotoDevice.boot(app);

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = null;
        // Follows the chain of started activities until a screen starts nothing more.
        for (int step = 0; next != null && step < 8; step++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName(), false,
                    getClass().getClassLoader()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).create();
            // As the system does, an activity that finished in onCreate is neither started nor resumed.
            Activity activity = (controller.get().isFinishing() ? controller : controller.start().postCreate(null).resume().visible()).get();
            shadowOf(Looper.getMainLooper()).idle();
            PhotoDevice.serveStarts();
            if (activity.isFinishing()) {
                System.out.println("== " + cls.getSimpleName() + " (passes on at once)");
            } else {
                show(cls.getSimpleName(), activity, null);
            }
            View enter = activity.findViewById(R.id.enter_btn);
            if (!activity.isFinishing() && enter != null && activity.getClass().getSimpleName().equals("UserGuideActivity")) {
                // The welcome page: the user taps the enter button, which brings up the consent.
                System.out.println("-- click \"" + ((TextView) enter).getText() + "\"");
                enter.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    show("Consent", activity, dialog);
                    View agree = dialog.findViewById(R.id.dialog_button_button1);
                    System.out.println("-- click \"" + ((TextView) agree).getText() + "\"");
                    agree.performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                }
            }
            next = shadowOf(app).getNextStartedActivity();
            main = activity;
        }
        if (main != null && main.getClass().getSimpleName().equals("FrameActivity")) {
            signIn(app, main);
        }
        server.stop();
    }

    /**
     * The machine's server: the server replacement on the app's default address (the cloud_server_url
     * string); when another program holds that port, on a free one named by the "gallery.server" setting.
     */
    private static CloudServer startServer() throws IOException {
        try {
            return CloudServer.start(SERVER_PORT, SERVER_QUOTA);
        } catch (IOException e) {
            CloudServer server = CloudServer.start(0, SERVER_QUOTA);
            System.setProperty("gallery.server", server.url());
            return server;
        }
    }

    /** The Me tab, its "Not signed in" card tapped, QQ chosen with the agreement ticked; then the Me tab again. */
    private void signIn(Application app, Activity main) throws Exception {
        click(main, main.findViewById(R.id.tv_frame_float_mine));
        show("Me", main, null);
        click(main, main.findViewById(R.id.item_tv_name));
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return;
        }
        ActivityController<? extends Activity> loginScreen = Robolectric.buildActivity(Class.forName(intent.getComponent()
                .getClassName()).asSubclass(Activity.class), intent).setup();
        Activity login = loginScreen.get();
        show(login.getClass().getSimpleName(), login, null);
        click(login, login.findViewById(R.id.login_user_check));
        click(login, login.findViewById(R.id.qq_login_btn_text));
        for (long until = System.currentTimeMillis() + 20000; !login.isFinishing() && System.currentTimeMillis() < until; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            PhotoDevice.serveStarts();
        }
        if (login.isFinishing()) {
            // As the system does, the finished login screen is destroyed.
            loginScreen.pause().stop().destroy();
        }
        PhotoDevice.idle();
        show("Me (signed in)", main, null);
    }

    private static void click(Activity activity, View view) {
        if (view != null) {
            CharSequence label = view instanceof TextView && ((TextView) view).length() > 0 ? ((TextView) view).getText()
                    : view.getId() > 0 ? activity.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println("-- click \"" + label + "\"");
            view.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        PhotoDevice.serveStarts();
    }

    private static long time(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, 10, 30);
        return calendar.getTimeInMillis();
    }

    private void show(String name, Activity activity, Dialog dialog) throws IOException {
        screenNo++;
        System.out.println("== " + String.format("%02d", screenNo) + " " + name);
        View decor = activity.getWindow().getDecorView();
        layout(decor, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collectTexts(decor, texts);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            layout(dialogDecor, decor.getWidth() * 17 / 20, 0);
            collectTexts(dialogDecor, texts);
            canvas.drawARGB(0x80, 0, 0, 0);
            canvas.save();
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f,
                    (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
            canvas.restore();
        }
        for (String text : texts) {
            System.out.println("   " + text);
        }
        File file = new File(outDir, String.format("%02d-%s.png", screenNo, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file.getPath());
    }

    /** Lays the view out when the host has not done it yet (a height of 0 means wrap). */
    private static void layout(View view, int width, int height) {
        if (view.getWidth() > 0 && view.getHeight() > 0) {
            return;
        }
        int hSpec = height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), hSpec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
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
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
