/*
 * Plays a Lottie guide animation whose image assets are swapped at run time for the user's baby
 * face photos, next to a one-page pager that hosts a choice fragment. loadFaceImages works on a
 * pool thread. It first fills bitmapCache with the six default asset pictures spread over the 37
 * names img_0 to img_36, then overwrites randomly chosen names with face photos cut to 380x250,
 * and finally sets dataReady. The Lottie image delegate reads that shared cache, and onDestroy
 * sets destroyed to stop the worker and recycles the cached bitmaps.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.airbnb.lottie.ImageAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieImageAsset;
import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.babyalbum.ui.babycorrect.BabyGuideChoiceFragment;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.view.GalleryViewPager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;

public class BabyAlbumGuideActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {

    /**
     * Intent extra key under which startWithIndex stores the jump index.
     */
    private static String jumperIndexKey = "key_jumper_index";
    private GalleryViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * The adapter returns this from getCount, so the pager shows a single page.
     */
    private int pageCount = 1;

    /**
     * The worker thread writes this map and the Lottie delegate reads it, hence the concurrent
     * map. Keys are asset file names, and one bitmap is often stored under several keys.
     */
    private Map<String, Bitmap> bitmapCache = new ConcurrentHashMap<>();
    private String assetDir = "images/baby_guide_default";
    private LottieAnimationView lottieView;
    private BabyGuideChoiceFragment guideFragment;
    /**
     * Both flags are volatile because they are written on one thread and read on another: the
     * worker sets dataReady once the cache is filled, and onDestroy sets destroyed, which the
     * worker polls.
     */
    private volatile boolean dataReady = false;
    private volatile boolean destroyed = false;
    private View bottomBar;

    // 通过Glide加载图片, 按宽度缩放并居中裁剪为380x250
    private Bitmap loadScaledBitmap(String path) {
        try {
            // This Glide call blocks, so it must run off the main thread, as it does from
            // loadFaceImages. Glide first fits the image to 380x250, and the matrix below then
            // adjusts it.
            Bitmap src = Glide.with(AppContextHolder.appContext).asBitmap().load(path).override(380, 250).submit().get();

            int dstWidth = 380;
            int dstHeight = 250;
            Bitmap scaledBitmap = Bitmap.createBitmap(dstWidth, dstHeight, src.getConfig());
            int srcWidth = src.getWidth();
            int srcHeight = src.getHeight();
            // Both axes use the width ratio, which keeps the aspect ratio; a 190-pixel-wide source
            // gets scale 2 and fills the 380 width exactly.
            float xScale = dstWidth / (float) srcWidth;
            float yScale = xScale;
            Matrix matrix = new Matrix();
            matrix.postScale(xScale, yScale);
            // The shift is computed in scaled pixels and only trims height.
            // For a 380x300 source the scale is 1 and the shift is -25, so 25 rows are cut from
            // the top and the bottom.
            matrix.postTranslate(0, -(srcHeight * yScale - dstHeight) / 2);
            Canvas canvas = new Canvas(scaledBitmap);
            canvas.drawBitmap(src, matrix, null);
            return scaledBitmap;
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A failed or interrupted load yields null, and fillRandomImages then reserves names
        // without caching anything for them.
        return null;
    }

    // 加载assets中的默认图片, 并缓存到每隔6个的图片名下
    private void loadAndCacheAsset(int index, int n) {
        // n selects one of the default pictures img_0 to img_5 inside assetDir.
        String assetName = "img_" + n + ".jpg";

        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(assetDir + "/" + assetName);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap != null) {
                // Every sixth name starting at index shares the decoded bitmap; index 2 fills
                // img_2, img_8, img_14, img_20, img_26 and img_32.
                for (int i = index; i < 37; i += 6) {
                    String bitmapName = "img_" + i + ".jpg";
                    bitmapCache.put(bitmapName, bitmap);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released even when opening succeeds but
            // decoding throws.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void reportPageShow() {
        ReportFacade.addItem(84293);
    }

    private void setupLottieImageDelegate() {
        int sdkInt = Build.VERSION.SDK_INT;

        // The delegate is installed only from Android M; on older versions Lottie keeps its own
        // asset images and the face photos are never shown.
        if (sdkInt >= Build.VERSION_CODES.M) {
            lottieView.setImageAssetDelegate(new ImageAssetDelegate() {
                @Nullable
                @Override
                public Bitmap fetchBitmap(LottieImageAsset imageAsset) {
                    // Until the worker finishes, the asset's own bitmap is returned, so a partly
                    // filled cache is never drawn.
                    if (dataReady && bitmapCache.containsKey(imageAsset.getFileName())) {
                        Bitmap bitmap = bitmapCache.get(imageAsset.getFileName());
                        if (bitmap != null) {
                            return bitmap;
                        }
                    }

                    return imageAsset.getBitmap();
                }
            });
        }
    }

    private void initViews() {

        lottieView = (LottieAnimationView) findViewById(R.id.baby_guide_lottie_view);
        setupLottieImageDelegate();

        viewPager = (GalleryViewPager) findViewById(R.id.baby_guide_gallery_view);
        bottomBar = findViewById(R.id.baby_guide_bottom_bar);
        findViewById(R.id.baby_guide_iv_back).setOnClickListener(this);
        viewPager.setNarrowFactor(1);
        viewPager.setPageMargin(GalleryActionUtils.dpToPxNoActivity(5));
        // getItem keeps each fragment it creates in guideFragment and hands it the bottom bar
        // before returning it.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return pageCount;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                guideFragment = new BabyGuideChoiceFragment();
                guideFragment.initBottomButtons(bottomBar);
                return guideFragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object result = super.instantiateItem(container, position);
                Fragment fragment = (Fragment) result;
                return fragment;
            }

            @Override
            public float getPageWidth(int position) {
                return 1f;
            }
        };
        viewPager.setAdapter(pagerAdapter);
    }

    private void fillRandomImages(Random rnd, Map<Integer, String> nameList, Bitmap bmpFace, int n) {
        for (int i = 0; i < n; ++i) {
            int roundIndex = rnd.nextInt(37);
            // The index is redrawn while it is taken, but redrawing stops once all 37 names are
            // taken, so later faces overwrite earlier ones instead of looping forever.
            while (nameList.containsKey(roundIndex) && nameList.size() < 37) {
                roundIndex = rnd.nextInt(37);
            }
            String nameKey = "img_" + roundIndex + ".jpg";
            nameList.put(roundIndex, nameKey);
            // A null face still reserves its names, and those names keep the default picture.
            if (bmpFace != null) {
                bitmapCache.put(nameKey, bmpFace);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.baby_guide_iv_back) {
            finish();
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, BabyAlbumGuideActivity.class);
        // NEW_TASK lets callers start this activity from a non-Activity context.
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    public static void startWithIndex(Context context, int jumperIndex) {
        Intent starter = new Intent(context, BabyAlbumGuideActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        starter.putExtra(jumperIndexKey, jumperIndex);
        context.startActivity(starter);
    }

    private void setupWindow() {
        // The status bar is made translucent from KitKat on, with a transparent tint so the layout
        // shows beneath it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setTintColor(R.color.transparent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        setContentView(R.layout.activity_baby_guide);
        reportPageShow();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // This is set first so the worker stops at its next check between faces.
        destroyed = true;
        if (lottieView != null) {
            lottieView.cancelAnimation();
            // The delegate is detached before recycling, so the animation no longer fetches from
            // the cache being recycled.
            lottieView.setImageAssetDelegate(null);
        }

        if (bitmapCache != null && !bitmapCache.isEmpty()) {
            Set<String> keySet = bitmapCache.keySet();
            for (String key : keySet) {
                Bitmap bitmap = bitmapCache.get(key);
                // One bitmap sits under several keys, so the isRecycled check skips bitmaps
                // already recycled through an earlier key.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        super.onDestroy();
    }

    public void loadFaceImages(List<BabyFaceDbItem> faceItems) {
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                // Only six decodes happen: j from 0 to 5 fill all 37 names, and later j find their
                // keys already present.
                for (int j = 0; j < 37; j++) {
                    String nameKey = "img_" + j + ".jpg";
                    if (!bitmapCache.containsKey(nameKey)) {
                        loadAndCacheAsset(j, j % 6);
                    }
                }

                // The worker iterates its own copy of the list.
                List<BabyFaceDbItem> list = new ArrayList<>(faceItems);
                if (!list.isEmpty()) {
                    int n = 1;
                    // Fewer faces get more names each: under 4 faces get 5, under 8 get 3, under
                    // 12 get 2, otherwise 1. For example, 3 faces fill 15 of the 37 names.
                    if (list.size() < 4) {
                        n = 5;
                    } else if (list.size() < 8) {
                        n = 3;
                    } else if (list.size() < 12) {
                        n = 2;
                    }

                    Random rnd = new Random();
                    Map<Integer, String> nameList = new HashMap<>();
                    Bitmap bmpFace;
                    for (BabyFaceDbItem item : list) {
                        if (destroyed) {
                            break;
                        }
                        bmpFace = loadScaledBitmap(item.imagePath);
                        fillRandomImages(rnd, nameList, bmpFace, n);
                        // If the activity was destroyed while this face loaded, the sweep in
                        // onDestroy may have missed it, so it is recycled here.
                        if (destroyed && bmpFace != null && !bmpFace.isRecycled()) {
                            bmpFace.recycle();
                        }
                    }
                }

                // This is set even when the list is empty or the loop stopped early; from then on
                // the delegate serves cached bitmaps.
                dataReady = true;
            }
        }, "");

        // Playback starts at once without waiting for the worker; any image fetched before
        // dataReady is set comes from the asset's own bitmap.
        if (lottieView != null) {
            lottieView.playAnimation();
        }
    }
}
