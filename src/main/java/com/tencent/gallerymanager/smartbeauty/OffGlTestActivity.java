/*
 * Test screen that applies image filters off screen to a chosen photo and shows the result in a
 * PhotoView. The choose button opens the cloud selector, and Glide loads the first picked image at
 * calcFitSize's dimensions. That bitmap becomes both sourceBitmap and currentBitmap. Each filter
 * button builds a fresh FilterPipeline from sourceBitmap through runOnWorker, sets one filter,
 * renders, and hands the result to showBitmap for display on the UI thread. Each filter therefore
 * starts from the source, not from the last result. Reset shows the source again, and filter
 * clicks before any photo has loaded are ignored.
 */
package com.tencent.gallerymanager.smartbeauty;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.smartbeauty.filter.AutoFilter;
import com.tencent.gallerymanager.smartbeauty.filter.FilterHelper;
import com.tencent.gallerymanager.smartbeauty.filter.ImageFilter;
import com.tencent.gallerymanager.smartbeauty.filter.MixFilter;
import com.tencent.gallerymanager.smartbeauty.filter.N1977Filter;
import com.tencent.gallerymanager.smartbeauty.filter.BeautyFilter;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class OffGlTestActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Longer-side limit for the loaded bitmap, much smaller than the 2560 used by
     * EffectsFilterActivity.
     */
    private static int maxSize = 1024;

    // scales the longer side to maxSize and swaps width and height for rotated images
    public static int[] calcFitSize(AbsImageInfo imageInfo) {
        int[] size = new int[2];
        // Missing dimensions give a 200 by 200 fallback.
        if (imageInfo.width <= 0 || imageInfo.height <= 0) {
            size[0] = size[1] = 200;
            return size;
        }

        if (imageInfo.height >= imageInfo.width) {
            size[1] = maxSize;
            // Example: a 3000x4000 portrait gives 1024*3000/4000 = 768, so the size is 768x1024;
            // integer division drops any remainder.
            size[0] = maxSize * imageInfo.width / imageInfo.height;
        } else {
            size[0] = maxSize;
            size[1] = maxSize * imageInfo.height / imageInfo.width;
        }

        // For a 90 or 270 degree orientation the pair is swapped, turning 768x1024 into 1024x768.
        if (imageInfo.orientation % 180 != 0) {
            int tmp = size[0];
            size[0] = size[1];
            size[1] = tmp;
        }

        return size;
    }

    private PhotoView photoView;

    /**
     * Lets the anonymous listeners and runnables reach the activity, because this inside them
     * refers to the inner class.
     */
    private Context context;

    /**
     * Replaced on every filter click, never reused from one filter to the next.
     */
    private FilterPipeline filterPipeline;

    /**
     * Bitmap the PhotoView currently shows; assigned on the UI thread.
     */
    private Bitmap currentBitmap;

    /**
     * Photo as loaded, and the input for every filter and for reset. It stays null until the first
     * photo arrives.
     */
    private Bitmap sourceBitmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_off_gl_test);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        // Only the choose button has its own listener; the filter buttons share onClick below.
        findViewById(R.id.choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPhotoManager.getInstance().startCloudSelect(OffGlTestActivity.this, new SelectListener() {
                    @Override
                    public void onConfirm(FragmentActivity activity, List<AbsImageInfo> imageList) {
                        // Only the first selected image is used; get(0) throws on an empty list.
                        AbsImageInfo imageInfo = imageList.get(0);

                        final int[] size = calcFitSize(imageInfo);

                        // Loads an ARGB_8888 bitmap fitted to the computed size, with no memory
                        // cache and no transition.
                        com.bumptech.glide.Glide.with(context)
                                .asBitmap()
                                .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                                .apply(
                                        com.bumptech.glide.request.RequestOptions.fitCenterTransform()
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
                                            public void onResourceReady(final Bitmap bitmap,
                                                          Transition<? super Bitmap> transition) {
                                                photoView.setImageBitmap(bitmap);
                                                // Both fields point to the new bitmap, so a fresh
                                                // photo also discards any earlier filtered result.
                                                sourceBitmap = bitmap;
                                                currentBitmap = bitmap;
                                            }
                                        }
                                );
                    }
                });
            }
        });
        findViewById(R.id.filter_reset).setOnClickListener(this);
        findViewById(R.id.filter_skin_smooth).setOnClickListener(this);
        findViewById(R.id.filter_1977).setOnClickListener(this);
        findViewById(R.id.filter_mix).setOnClickListener(this);
        findViewById(R.id.filter_auto).setOnClickListener(this);
    }

    private void runOnWorker(Runnable runnable) {
        // Runs the task on the shared thread pool, keeping filter work off the UI thread.
        ThreadPoolManager.getInstance().submitLegacyCommon(runnable);
    }

    private void runOnUi(Runnable runnable) {
        // Posting through the view runs the task on the UI thread, which view updates require.
        photoView.post(runnable);
    }

    /**
     * Can be called from a worker; showing the bitmap and updating currentBitmap both happen later
     * on the UI thread.
     */
    private void showBitmap(final Bitmap bitmap) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                photoView.setImageBitmap(bitmap);
                currentBitmap = bitmap;
            }
        });
    }


    @Override
    public void onClick(View v) {

        // With no photo loaded, there is nothing to filter.
        if (sourceBitmap == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.filter_skin_smooth:
                runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        // timing texts are built but not shown anywhere
                        long start = System.currentTimeMillis();
                        // The new pipeline wraps the source, so the filter applies to the original
                        // and not to what is on screen.
                        filterPipeline = new FilterPipeline(sourceBitmap);
                        String pipelineTiming = "OffScreenGlView  " + (System.currentTimeMillis() - start);

                        long filterStart = System.currentTimeMillis();
                        BeautyFilter skinSmoothFilter = new BeautyFilter(context);
                        String filterTiming = "new MsrcpGroupFilter " + (System.currentTimeMillis() - filterStart);

                        long setFilterStart = System.currentTimeMillis();
                        // The filter is set before render, which returns the bitmap handed to
                        // showBitmap.
                        filterPipeline.setFilter(skinSmoothFilter);
                        String setFilterTiming = "setFilters " + (System.currentTimeMillis() - setFilterStart);

                        long renderStart = System.currentTimeMillis();
                        // renderTiming covers rendering and posting the result, not the on-screen
                        // draw.
                        showBitmap(filterPipeline.render());
                        String renderTiming = "submit " + (System.currentTimeMillis() - renderStart);
                        // totalTiming spans everything from pipeline creation to posting, labelled
                        // with the source size in pixels.
                        String totalTiming = "size: " + sourceBitmap.getWidth() + "x" + sourceBitmap.getHeight() + "  time:" + (System.currentTimeMillis() - start);
                    }
                });

                break;
            case R.id.filter_1977:
                runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        long time = System.currentTimeMillis();
                        filterPipeline = new FilterPipeline(sourceBitmap);
                        ImageFilter filter1977 = new N1977Filter(context);
                        ArrayList<ImageFilter> list = new ArrayList<>();
                        list.add(filter1977);
                        FilterHelper filterHelper = new FilterHelper(list);
                        // The 1977 filter goes in through a FilterHelper that wraps a one-element
                        // list instead of being set directly.
                        filterPipeline.setFilter(filterHelper);
                        showBitmap(filterPipeline.render());
                        // timing text, not shown anywhere
                        String timing = "size: " + sourceBitmap.getWidth() + "x" + sourceBitmap.getHeight() + "  time:" + (System.currentTimeMillis() - time);
                    }
                });

                break;
            case R.id.filter_auto:
                runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        long time = System.currentTimeMillis();
                        filterPipeline = new FilterPipeline(sourceBitmap);
                        AutoFilter autoFilter = new AutoFilter();
                        // Unlike the other filters, AutoFilter is also given the source bitmap
                        // itself before it is set.
                        autoFilter.setBitmap(sourceBitmap);
                        filterPipeline.setFilter(autoFilter);
                        showBitmap(filterPipeline.render());
                        // timing text, not shown anywhere
                        String timing = "size: " + sourceBitmap.getWidth() + "x" + sourceBitmap.getHeight() + "  time:" + (System.currentTimeMillis() - time);
                    }
                });

                break;
            case R.id.filter_mix:
                runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        long time = System.currentTimeMillis();
                        filterPipeline = new FilterPipeline(sourceBitmap);
                        // Built with the activity context, as the beauty and 1977 filters are.
                        MixFilter mixFilter = new MixFilter(context);
                        filterPipeline.setFilter(mixFilter);
                        showBitmap(filterPipeline.render());
                        // timing text, not shown anywhere
                        String timing = "size: " + sourceBitmap.getWidth() + "x" + sourceBitmap.getHeight() + "  time:" + (System.currentTimeMillis() - time);
                    }
                });
                break;
            case R.id.filter_reset:
                // Reset needs no worker; it only posts the source bitmap back to the view.
                showBitmap(sourceBitmap);
                break;
        }
    }
}
