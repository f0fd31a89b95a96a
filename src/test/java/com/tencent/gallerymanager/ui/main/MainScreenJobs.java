package com.tencent.gallerymanager.ui.main;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.host.DeviceMediaStore;
import com.tencent.tmf.shark.server.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Jobs the main screen starts on the user's photos (twelve 1280x960 JPEGs, nine of one day, one
 * of them kept in the favourites folder), with the server replacement answering: the update
 * check, the favourites and the best photos (one test class each: the app keeps its managers in
 * statics, and each class runs in a JVM of its own).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MainScreenJobs {
    private CloudServer server;
    Application app;
    FrameActivity frame;

    @Before
    public void setUp() throws Exception {
        server = CloudServer.start(0, 1024 * 1024);
        System.setProperty("gallery.server", server.url());
        app = RuntimeEnvironment.getApplication();
        com.tencent.gallerymanager.host.PhotoDevice.touchGraphics();
        DeviceMediaStore.install();
        for (int i = 0; i < 12; i++) {
            Calendar taken = Calendar.getInstance();
            taken.clear();
            // Nine photos of one morning, twenty minutes apart; three on days of their own.
            taken.set(2024, 4, i < 9 ? 18 : i, i < 9 ? 9 : 12, i < 9 ? i * 20 : 0);
            String folder = i == 11 ? "DCIM/" + app.getString(R.string.person_favorite) : "DCIM/Camera";
            DeviceMediaStore.putPhoto(app, folder, "IMG_" + i + ".jpg", taken.getTimeInMillis(),
                    0xff000000 | (i * 0x151515 + 0x3050a0), 1280, 960);
        }
        // The favourites folder's index, as favouriting IMG_11 from the camera folder left it.
        File favourites = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + app.getString(R.string.person_favorite));
        try (FileOutputStream out = new FileOutputStream(new File(favourites, ".gmc"))) {
            out.write(("IMG_11.jpg&&" + new File(favourites.getParentFile(), "Camera/IMG_11.jpg") + "\n").getBytes("UTF-8"));
        }
        frame = Robolectric.buildActivity(FrameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("gallery.server");
        server.stop();
    }

    static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static void picture(View root, String name) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getMeasuredWidth(), Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static RecyclerView findGrid(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
