package com.tencent.gallerymanager.bigphotoview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.portrait.BuilderCache;
import com.tencent.gallerymanager.prefs.StoragePaths;
import com.tencent.gallerymanager.ui.base.BaseFragmentActivity;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo viewer: pages through a list of images starting at the one whose key or path was
 * given, with a bottom bar of actions (share, edit, draw, lock, export) that a tap shows or hides.
 * The list travels through a static field, not the intent.
 */
public class BigPhotoActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String KEY_PHOTO_ID = "photo_id";
    private static final String KEY_FROM = "key_from";
    private static final String KEY_TITLE = "key_title";
    private static final String KEY_NO_FUNCTION = "key_no_function";

    /** Set by debug entries; the share screen reads it to trace its work. */
    public static boolean isDebugMode = false;

    private static ArrayList<AbsImageInfo> sharedImageList;

    View rootView;
    LinearLayout bottomFunctionView;
    PhotoViewPager photoViewPager;
    boolean bottomVisible = false;

    private final ArrayList<AbsImageInfo> imageList = new ArrayList<>();
    private TextView titleView;
    private int fromType;
    private int currentPosition;
    private boolean noFunction;

    public static void startWithList(Activity activity, String photoId, ArrayList<? extends AbsImageInfo> list, int from) {
        launch(activity, photoId, null, list, from, false);
    }

    public static void start(Activity activity, String photoId, ArrayList<? extends AbsImageInfo> list, int from) {
        launch(activity, photoId, null, list, from, false);
    }

    public static void start(Activity activity, String photoId, String title, ArrayList<? extends AbsImageInfo> list,
                             int from, boolean noFunction) {
        launch(activity, photoId, title, list, from, noFunction);
    }

    public static void startViewer(Activity activity, String photoId, String title, ArrayList<? extends AbsImageInfo> list,
                                   int from, boolean noFunction) {
        launch(activity, photoId, title, list, from, noFunction);
    }

    /** Opens the viewer without its action bar. */
    public static void startNoFunction(Activity activity, String photoId, ArrayList<? extends AbsImageInfo> list, int from) {
        launch(activity, photoId, null, list, from, true);
    }

    /** Opens one image from outside an activity, in a new task. */
    public static void startSingle(AbsImageInfo info, int from) {
        if (info == null) {
            return;
        }
        ArrayList<AbsImageInfo> list = new ArrayList<>();
        list.add(info);
        launch(AppContextHolder.appContext, info.getKey(), null, list, from, false);
    }

    private static void launch(Context context, String photoId, String title, List<? extends AbsImageInfo> list,
                               int from, boolean noFunction) {
        if (context == null) {
            return;
        }
        sharedImageList = new ArrayList<>();
        if (list != null) {
            sharedImageList.addAll(list);
        }
        Intent intent = new Intent(context, BigPhotoActivity.class);
        intent.putExtra(KEY_PHOTO_ID, photoId);
        intent.putExtra(KEY_FROM, from);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_NO_FUNCTION, noFunction);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sharedImageList != null) {
            imageList.addAll(sharedImageList);
        }
        if (imageList.isEmpty()) {
            finish();
            return;
        }
        Intent intent = getIntent();
        String photoId = intent.getStringExtra(KEY_PHOTO_ID);
        fromType = intent.getIntExtra(KEY_FROM, 0);
        noFunction = intent.getBooleanExtra(KEY_NO_FUNCTION, false);
        currentPosition = indexOf(photoId);

        setContentView(R.layout.activity_big_photo);
        rootView = findViewById(R.id.big_photo_root);
        titleView = (TextView) findViewById(R.id.big_photo_title);
        bottomFunctionView = (LinearLayout) findViewById(R.id.big_photo_bottom_function_view);
        photoViewPager = (PhotoViewPager) findViewById(R.id.big_photo_pager);
        findViewById(R.id.big_photo_back).setOnClickListener(this);
        for (int id : new int[]{R.id.big_photo_share, R.id.big_photo_edit, R.id.big_photo_draw,
                R.id.big_photo_lock, R.id.big_photo_export}) {
            findViewById(id).setOnClickListener(this);
        }
        String title = intent.getStringExtra(KEY_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        photoViewPager.setAdapter(new PhotoAdapter());
        photoViewPager.setCurrentItem(currentPosition, false);
        photoViewPager.addOnPageChangeListener(this);
        updateMomentTip();
        bottomFunctionView.setVisibility(View.INVISIBLE);
        if (!noFunction) {
            slideBottomBar(true, 0);
        }
    }

    private int indexOf(String photoId) {
        if (!TextUtils.isEmpty(photoId)) {
            for (int i = 0; i < imageList.size(); i++) {
                AbsImageInfo info = imageList.get(i);
                if (photoId.equals(info.getKey()) || photoId.equals(info.path)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /** The image on the current page, or null when the list is empty. */
    public AbsImageInfo getCurrentImage() {
        if (currentPosition < 0 || currentPosition >= imageList.size()) {
            return null;
        }
        return imageList.get(currentPosition);
    }

    /** Shows the position of the current page in the title when no title was given. */
    void updateMomentTip() {
        if (TextUtils.isEmpty(getIntent().getStringExtra(KEY_TITLE))) {
            titleView.setText((currentPosition + 1) + "/" + imageList.size());
        }
    }

    private void slideBottomBar(boolean show, int delay) {
        photoViewPager.getViewTreeObserver().addOnPreDrawListener(new SlideInPreDrawListener(this, show, delay));
        photoViewPager.invalidate();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        AbsImageInfo info = getCurrentImage();
        if (id == R.id.big_photo_back) {
            finish();
        } else if (info == null) {
            return;
        } else if (id == R.id.big_photo_share) {
            ImageActions.shareImage(this, info);
        } else if (id == R.id.big_photo_edit) {
            ImageActions.openPhotoEdit(this, info);
        } else if (id == R.id.big_photo_draw) {
            ImageActions.drawOnPhoto(this, info);
        } else if (id == R.id.big_photo_lock) {
            ImageActions.lockImage(this, info, fromType);
        } else if (id == R.id.big_photo_export) {
            ImageActions.exportImage(this, info, fromType);
        }
    }

    /** A drawing or crop saved by DrawManActivity (request 333) is written as a new photo and shown in its place. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap drawn = requestCode == 333 && resultCode == RESULT_OK ? BuilderCache.getInstance().getBitmap() : null;
        if (drawn == null) {
            return;
        }
        File dir = new File(StoragePaths.getVideoDir());
        dir.mkdirs();
        ImageInfo saved = new ImageInfo();
        saved.path = new File(dir, "IMG_" + TimelineDateUtil.formatWithPattern(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".jpg").getPath();
        if (ImageUtils.saveBitmap(drawn, saved.path)) {
            ImageInfoUtils.loadMetadata(saved, true);
            ImageManager.getInstance().addOrUpdateImage(saved);
            imageList.add(currentPosition, saved);
            photoViewPager.setAdapter(new PhotoAdapter());
            photoViewPager.setCurrentItem(currentPosition, false);
            updateMomentTip();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        updateMomentTip();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private final class PhotoAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!noFunction) {
                        slideBottomBar(!bottomVisible, 0);
                    }
                }
            });
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            Glide.with(BigPhotoActivity.this).load(imageList.get(position).path).into(photoView);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
