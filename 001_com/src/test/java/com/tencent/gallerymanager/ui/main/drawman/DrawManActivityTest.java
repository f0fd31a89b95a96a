package com.tencent.gallerymanager.ui.main.drawman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.tencent.gallerymanager.ActivityStack;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.photobeauty.ui.view.DrawManView;
import com.tencent.gallerymanager.portrait.BuilderCache;
import com.tencent.picscanner.JniUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = DrawManActivityTest.ShadowJniUtil.class,
        instrumentedPackages = "com.tencent.picscanner")
public class DrawManActivityTest {

    /** The host has no picture-scanner library: the JPEG orientation of a PNG is 0. */
    @Implements(JniUtil.class)
    public static class ShadowJniUtil {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static int getJpgOrientation(String path) {
            return 0;
        }
    }

    /** Launched as ImageActions launches it, the screen loads the picture at extra_image_path and hides its loading view. */
    @Test
    public void opensThePictureItIsGivenAndHidesTheLoadingView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        ActivityStack.getInstance().init();
        File file = new File(app.getCacheDir(), "doodle.png");
        Bitmap src = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            src.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, DrawManActivity.class);
        intent.putExtra("extra_image_path", file.getPath());
        intent.putExtra("key_from", 32);

        ActivityController<DrawManActivity> controller = Robolectric.buildActivity(DrawManActivity.class, intent).setup();
        DrawManActivity activity = controller.get();
        View loading = activity.findViewById(R.id.loading_layout);

        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(file.getPath(), BuilderCache.getInstance().getImagePath());
        DrawManView drawView = activity.findViewById(R.id.draw_activity_photo_view);
        assertNotNull(drawView.getSrcBitmap());
    }
}
