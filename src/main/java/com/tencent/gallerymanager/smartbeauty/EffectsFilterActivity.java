/*
 * Shows one bitmap through EffectSurfaceRenderer on an OpenGL ES 2.0 GLSurfaceView and lets the
 * options menu pick either a photo or an effect. It starts with a bundled placeholder bitmap.
 * Picking a photo from the cloud selector loads it with Glide at a size from calcFitSize and
 * passes it to the renderer. The chosen effect id is remembered, so a newly loaded photo is drawn
 * with the same effect. Every change ends in requestRender because the view redraws only on
 * request.
 */
package com.tencent.gallerymanager.smartbeauty;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;

import java.util.List;

@Deprecated
public class EffectsFilterActivity extends AppCompatActivity {

    /**
     * Upper limit in pixels for the longer side of a loaded bitmap.
     */
    private static int maxSize = 2560;

    // scales the longer side to maxSize and swaps width and height for rotated images
    public static int[] calcFitSize(AbsImageInfo imageInfo) {
        int[] size = new int[2];
        // Unknown or non-positive dimensions fall back to a 200 by 200 square.
        if (imageInfo.width <= 0 || imageInfo.height <= 0) {
            size[0] = size[1] = 200;
            return size;
        }

        if (imageInfo.height >= imageInfo.width) {
            size[1] = maxSize;
            // Multiplies before dividing to keep integer precision: a 3000x4000 portrait gives
            // 2560*3000/4000 = 1920, so the size is 1920x2560.
            size[0] = maxSize * imageInfo.width / imageInfo.height;
        } else {
            size[0] = maxSize;
            size[1] = maxSize * imageInfo.height / imageInfo.width;
        }

        // A 90 or 270 degree orientation swaps the pair: a 4000x3000 image first gets 2560x1920,
        // and at orientation 90 it becomes 1920x2560.
        if (imageInfo.orientation % 180 != 0) {
            int tmp = size[0];
            size[0] = size[1];
            size[1] = tmp;
        }

        return size;
    }

    private GLSurfaceView glView;
    private EffectSurfaceRenderer renderer;
    /**
     * Menu item id of the last chosen effect, applied again when a new photo arrives.
     */
    private int selectedId;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects_filter);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);

        // The renderer gets a bitmap and an effect before it is attached, so the first frame has
        // something to draw.
        renderer = new EffectSurfaceRenderer();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.gif_shawdow_avatar_yuyu);
        renderer.loadBitmap(bitmap);
        selectedId = R.id.none;
        renderer.setEffectId(R.id.none);
        glView = (GLSurfaceView) findViewById(R.id.effectsview);
        // Must be called before setRenderer, because GLSurfaceView uses it when it creates the
        // context.
        glView.setEGLContextClientVersion(2);
        glView.setRenderer(renderer);
        // Frames are drawn only after requestRender, so every bitmap or effect change below calls
        // it.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.chooose:
                SelectPhotoManager.getInstance().startCloudSelect(EffectsFilterActivity.this, new SelectListener() {
                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> imageList) {
                        // Only the first selected image is used; get(0) throws on an empty list.
                        AbsImageInfo imageInfo = imageList.get(0);

                        final int[] size = calcFitSize(imageInfo);

                        // Decodes straight to an ARGB_8888 bitmap, fitted to the computed size,
                        // with no memory cache and no transition. ImageLoadKey carries the same
                        // size and asks for the preview photo size.
                        Glide.with(EffectsFilterActivity.this)
                                .asBitmap()
                                .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                                .apply(
                                        RequestOptions.fitCenterTransform()
                                                .skipMemoryCache(true)
                                                .format(DecodeFormat.PREFER_ARGB_8888)
                                                .override(size[0], size[1])
                                )
                                .load(
                                        new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getSourcePath(), size[0], size[1], imageInfo.getDisplayName(), PhotoSignSet.PhotoSize.PREVIEW, CosDMConfig.getSignType(imageInfo))
                                )
                                .into(
                                        new SimpleTarget<Bitmap>(size[0], size[1]) {
                                            @Override
                                            public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                renderer.loadBitmap(bitmap);
                                                // Applies the current effect to the new bitmap
                                                // before the redraw.
                                                renderer.setEffectId(selectedId);
                                                glView.requestRender();
                                            }
                                        }
                                );
                    }
                });
                // Consumes the event, so the effect handling below is skipped for the chooser.
                return true;
        }
        // Handle effect selection
        selectedId = item.getItemId();
        // Every other item id is passed to the renderer unchanged as the effect id.
        renderer.setEffectId(id);
        glView.requestRender();
        return true;
    }
}
