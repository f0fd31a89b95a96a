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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.tencent.gallerymanager.host.DeviceMediaStore;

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
    private final File outDir = new File("target/screens");
    private int screenNo;

    @Test
    public void run() throws Exception {
        outDir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        DeviceMediaStore.install();
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_20240310.jpg", time(2024, 3, 10), 0xff3f7fbf, 1280, 960);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_20240721.jpg", time(2024, 7, 21), 0xff4caf50, 1280, 960);
        DeviceMediaStore.putPhoto(app, "DCIM/Camera", "IMG_20250105.jpg", time(2025, 1, 5), 0xffe0a030, 960, 1280);
        DeviceMediaStore.putPhoto(app, "Pictures/Travel", "beach.jpg", time(2023, 12, 24), 0xffd05050, 1280, 960);

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Follows the chain of started activities until a screen starts nothing more.
        for (int step = 0; next != null && step < 8; step++) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName(), false,
                    getClass().getClassLoader()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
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
        }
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
