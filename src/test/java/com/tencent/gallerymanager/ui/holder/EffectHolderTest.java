package com.tencent.gallerymanager.ui.holder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.model.DrawItemWrapper;
import com.tencent.gallerymanager.ui.main.drawman.base.ShapeType;
import com.tencent.gallerymanager.ui.main.drawman.effect.EffectInfo;

import common.foundation.platform.app.base.context.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EffectHolderTest {

    /** A holder rebound to a plain effect while the previous effect's overlay still loads keeps the overlay hidden. */
    @Test
    public void lateOverlayOfThePreviousItemStaysHidden() throws Exception {
        AppContextHolder.init(RuntimeEnvironment.getApplication());
        AppManager.getInstance().application = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File png = new File(activity.getCacheDir(), "overlay.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EffectHolder holder = new EffectHolder(LayoutInflater.from(activity)
                .inflate(R.layout.holder_excting_effect_view, new FrameLayout(activity), false), null);
        EffectInfo effect = new EffectInfo();
        effect.effectName = "bedeck";
        effect.previewUrl = png.getAbsolutePath();
        DrawItemWrapper extend = new DrawItemWrapper(ShapeType.ex_extend_bedeck.toInt(), 1, null);
        extend.item = effect;
        holder.bindEffect(extend, null, false, null, null);
        holder.bindEffect(new DrawItemWrapper(ShapeType.none.toInt(), 0, null), null, false, null, null);

        View overlay = ((RecyclerView.ViewHolder) holder).itemView.findViewById(R.id.add_cloud_effect_iv);
        for (int i = 0; i < 150; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }
}
