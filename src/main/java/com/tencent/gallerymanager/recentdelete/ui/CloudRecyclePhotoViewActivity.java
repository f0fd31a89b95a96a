/*
 * Shows photos from the cloud recycle bin one page at a time and lets the user recover the current
 * photo or delete it for good. Data comes either from the static list that launch fills (shell
 * mode, holding CloudRecycleItem entries) or from a single photo built from a VIEW intent.
 * onCreate parses the intent, restores saved state and finishes at once if the chosen list is
 * empty; otherwise it builds the views and the pager adapter. The photoId field is the selection
 * that outlives page changes, removals and saved state, and pages are matched back to it by key or
 * URL. setUiMode moves the title, confirm and bottom bars between states through uiState, while
 * event-bus handlers and the recover and delete callbacks remove photos and reselect a page.
 */
package com.tencent.gallerymanager.recentdelete.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import common.foundation.platform.app.base.context.AppContextHolder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.privacy.sync.RecycleDataManager;
import com.tencent.gallerymanager.cloud.cache.CloudPhotoOperator;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudRecycleImageInfo;
import com.tencent.gallerymanager.event2.CloudImagesEvent;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.item.CloudRecycleItem;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoViewListeners;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Listens to its own pager for page changes and to its buttons for clicks; onPageSelected is also
 * called directly when a selection would not fire it.
 */
public class CloudRecyclePhotoViewActivity extends BaseFragmentTintBarActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private View topNormalView;
    private View topCommitView;
    private LinearLayout bottomFunctionView;
    private View lockLayout;

    /**
     * The only value assigned in this class is 0 (in bindViews and resetScale); handleBackKey
     * exits on 0, and the tap and scale listeners ignore input unless it is 0.
     */
    private int uiMode;// 表示是否处于图像编辑模式（默认为非编辑模式）

    // param
    private float rotation; // 制定图片旋转的角度
    /**
     * Guards setupBitmapRect so the crop rectangle and the off-screen bar positions are set only
     * on the first pre-draw.
     */
    private boolean rectInitialized;//父视图第一次绘制完成事件是否有处理完毕

    private PhotoViewPager photoViewPager;
    private PhotoPagerAdapter pagerAdapter;

    /**
     * Used instead of imageList when shellMode is true; the adapter count, getCurrentImage,
     * selection and removal all branch on shellMode to pick one of the two lists.
     */
    private ArrayList<CloudRecycleItem> shellImageList = new ArrayList<>();
    private boolean shellMode = false;
    private ArrayList<CloudRecycleImageInfo> imageList = new ArrayList<>();
    /**
     * Defaults to 1, becomes 5 for a VIEW intent, and 25 changes the remove button's label;
     * restoreData keeps the VIEW-intent photo only when this is 5.
     */
    private int fromSource = 1;
    /**
     * Read from the saved bundle in restoreData and applied to the pager in initPager;
     * onSaveInstanceState writes the pager's live lock state back.
     */
    private boolean locked;
    //当前加载的照片ID
    private String photoId;


    /**
     * Screen size in pixels, passed into every ImageLoadKey so preview loads are sized to the
     * screen.
     */
    private int screenWidth;
    private int screenHeight;

    private View rootLayout;

    /**
     * Static so the list handed to launch reaches the new instance without going through the
     * intent; restoreData copies it into shellImageList, and launch replaces it on each call.
     */
    private static ArrayList<CloudRecycleItem> sharedImageList;
    /**
     * Read by restoreData in non-shell mode; while it is null, imageList is cleared unless
     * fromSource is 5.
     */
    private static ArrayList<CloudRecycleImageInfo> sharedCloudRecycleList;

    /**
     * These three flags record where each bar was last sent, so setUiMode animates only the bars
     * whose state actually changes; they flip when the animation is set up, not when it ends.
     */
    private boolean topNormalVisible = false;
    private boolean commitBarVisible = false;
    private boolean bottomBarVisible = false;
    // -1表示加载中，隐藏标题栏和底栏
    // 0表示全屏查看，隐藏所有操作栏
    // 1表示显示标题栏和底栏
    // 2表示显示确认栏和底栏
    private int uiState = -1;

    /**
     * Holds the pager's last drawn background color; animateBackground starts from it, so a new
     * fade begins where the previous one stopped.
     */
    private int backgroundColor = GalleryActionUtils.getColorCompat(R.color.standard_white);
    /**
     * Base request built once in initPager and cloned per page, so per-page options such as
     * priority and disk cache strategy never touch the shared base.
     */
    private com.bumptech.glide.RequestBuilder<Drawable> glideRequest;

    private View uploadBtn;
    private View rotationBtn;
    private View removeBtn;
    private View shareBtn;
    private View drawBtn;
    private View drawManNewView;
    private View downloadBtn;
    private View editGifBtn;

    private CropOverlayView cropOverlay;

    private TextView titleView;

    /**
     * Finishes without an exit transition.
     */
    private void exitActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns true only when uiMode is 0, which makes onKeyDown exit; with uiMode 1 it unlocks the
     * pager and returns false, so onKeyDown reports the key as not handled.
     */
    private boolean handleBackKey() {
        boolean result = false;
        switch (uiMode) {
            case 0:
                result = true;
                break;
            case 1:
                unlockPager();
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * When uiMode is 1, resetScale undoes rotation and zoom (and sets uiMode to 0) and
     * setUiMode(1) shows the bars; the pager lock is cleared in every case.
     */
    private void unlockPager() {
        if (uiMode == 1) {
            resetScale();
            setUiMode(1);
        }
        photoViewPager.setLocked(false);// 解锁
    }

    /**
     * photoId is set to an empty string first, so it is non-null even when there is no intent or
     * parsing throws; any exception is printed and swallowed, keeping whatever fields were already
     * set.
     */
    private void parseIntent() {
        photoId = "";
        Intent intent = getIntent();
        if (null == intent) {
            return;
        }

        try {
            String action = intent.getAction();
            // A VIEW intent replaces the list with one photo: a content URI is resolved to a file
            // path through the content resolver, any other URI uses its raw path, and the photo's
            // key becomes photoId.
            if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
                imageList.clear();
                CloudRecycleImageInfo item = new CloudRecycleImageInfo();
                Uri uri = intent.getData();
                // With a null URI the list stays empty and fromSource keeps its default, so
                // restoreData returns false and onCreate finishes.
                if (uri != null) {
                    String scheme = uri.getScheme();
                    if (scheme != null && ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                        item.path = ImageInfoUtils.getDataPath(uri, getContentResolver());
                    } else {
                        item.path = uri.getPath();
                    }
                    imageList.add(item);
                    fromSource = 5;
                    photoId = item.getKey();
                }
            } else {
                // Without VIEW, the selection and source come from the extras that launch writes.
                photoId = intent.getStringExtra("photo_id");
                fromSource = intent.getIntExtra("key_from", 1);
            }
            shellMode = intent.getBooleanExtra("is_shell_mode", false);
            intent.getStringExtra("photo_in_who_album_name");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from a pre-draw listener because view sizes are zero before layout. The crop area spans
     * the space between the top bar and the bottom bar, for example a 1920-pixel pager with a
     * 200-pixel top bar and a 150-pixel bottom bar gives (0, 200, width, 1770). The bars are then
     * moved just off screen so later animations slide them in from outside.
     */
    private void setupBitmapRect() {
        if (!rectInitialized) {
            rectInitialized = true;
            int left = 0, right = photoViewPager.getWidth();
            int top = topNormalView.getHeight();
            int bottom = photoViewPager.getHeight() - bottomFunctionView.getHeight();

            Rect rect = new Rect(left, top, right, bottom);
            cropOverlay.setBitmapRect(rect);
            topNormalView.setY(-topNormalView.getMeasuredHeight());//把其移动到外部
            topCommitView.setY(-topCommitView.getMeasuredHeight());//把其移动到外部
            bottomFunctionView.setY(photoViewPager.getMeasuredHeight());
        }
    }


    /**
     * Maps the pager's current position into the active list; in shell mode the item is converted
     * with toImageInfo, which can yield null. A missing pager or an out-of-range index also gives
     * null.
     */
    private CloudRecycleImageInfo getCurrentImage() {
        ViewPager photoViewPager = this.photoViewPager;
        CloudRecycleImageInfo resultItem = null;
        if (photoViewPager != null) {
            int index = photoViewPager.getCurrentItem();
            if (shellMode && shellImageList != null) {
                CloudRecycleItem item = null;
                if (index >= 0 && index < shellImageList.size()) {
                    item = shellImageList.get(index);
                    resultItem = toImageInfo(item);
                }
            } else {
                if (imageList != null && index >= 0 && index < imageList.size()) {
                    resultItem = imageList.get(index);
                }
            }
        }
        return resultItem;
    }

    /**
     * Tries three RecycleDataManager lookups in order (getPhoto by type, findItem by the item,
     * getPhotoAt by type) and returns the first non-null result, or null when all three miss.
     */
    private CloudRecycleImageInfo toImageInfo(CloudRecycleItem item) {
        if (item == null) {
            return null;
        }
        CloudRecycleImageInfo imageInfo = RecycleDataManager.getInstance().getPhoto(item.getType());
        if (imageInfo == null) {
            imageInfo = RecycleDataManager.getInstance().findItem(item);
        }
        if (imageInfo == null) {
            imageInfo = RecycleDataManager.getInstance().getPhotoAt(item.getType());
        }
        return imageInfo;
    }

    /**
     * A saved bundle overrides the intent's lock state, photo id and source. A bundle without
     * "key_from" resets the source to 1. The photo lists are not saved; they are always reloaded
     * from the static shared lists, except the single photo built from a view intent. This returns
     * false when the chosen list ends up empty.
     */
    private boolean restoreData(Bundle bundle) {
        if (bundle != null) {
            locked = bundle.getBoolean("isLocked", false);
            photoId = bundle.getString("photo_id", photoId);
            fromSource = bundle.getInt("key_from", 1);
        }

        if (shellMode) {
            if (sharedImageList == null) {
                shellImageList.clear();
            } else {
                shellImageList.clear();
                shellImageList.addAll(sharedImageList);
            }
            return shellImageList != null && shellImageList.size() > 0;
        } else {
            if (sharedCloudRecycleList == null) {
                if (fromSource != 5) {
                    imageList.clear();
                }
            } else {
                imageList.clear();
                imageList.addAll(sharedCloudRecycleList);
            }
            return imageList != null && imageList.size() > 0;
        }
    }

    /**
     * Must run before initPager, because selecting the first page calls onPageSelected and
     * setUiMode, which use the bars and the title view found here. onClick acts only on the back,
     * recover and remove ids; the share, download and draw buttons start hidden.
     */
    private void bindViews() {
        topNormalView = findViewById(R.id.detail_photo_top_normal_view);
        bottomFunctionView = (LinearLayout) findViewById(R.id.detail_photo_bottom_function_view);

        topCommitView = findViewById(R.id.detail_photo_top_commit_view);
        topCommitView.setVisibility(View.INVISIBLE);

        uiMode = 0;// 非编辑模式

        uploadBtn = findViewById(R.id.detail_photo_upload_btn);
        uploadBtn.setOnClickListener(this);
        rotationBtn = findViewById(R.id.detail_photo_rotation_btn);
        rotationBtn.setOnClickListener(this);

        removeBtn = findViewById(R.id.detail_photo_remove_btn);
        removeBtn.setOnClickListener(this);
        // Source 25 relabels the remove button; the click still goes to deleteForever.
        if (fromSource == 25) {
            ((TextView) removeBtn).setText(R.string.remove);
        }

        shareBtn = findViewById(R.id.detail_photo_share_iv);
        shareBtn.setVisibility(View.GONE);
        shareBtn.setOnClickListener(this);

        downloadBtn = findViewById(R.id.detail_photo_download_btn);
        downloadBtn.setVisibility(View.GONE);
        downloadBtn.setOnClickListener(this);

        drawBtn = findViewById(R.id.detail_photo_draw_btn);
        drawBtn.setVisibility(View.GONE);
        drawBtn.setOnClickListener(this);
        drawManNewView = findViewById(R.id.detail_photo_draw_man_new);

        editGifBtn = findViewById(R.id.detail_photo_edit_gif);
        editGifBtn.setOnClickListener(this);

        lockLayout = findViewById(R.id.detail_photo_lock_layout);

        findViewById(R.id.detail_photo_back_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_ok_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_cancel_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_recover_btn).setOnClickListener(this);

        drawManNewView.setVisibility(View.GONE);

        titleView = (TextView) findViewById(R.id.tv_title);
    }


    /**
     * On Lollipop and later the window draws the system bar backgrounds; when tinting is on, both
     * top bars grow by the status bar height, and when a navigation bar exists the bottom bar
     * grows by its height so its buttons stay clear of it.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (getTintManager().isStatusBarTintEnabled()) {
            adjustTopHeight(getTintManager().getConfig().getStatusBarHeight());
        }
        if (hasNavigationBar()) {
            adjustBottomHeight(getTintManager().getConfig().getNavigationBarHeight());
        }
    }

    /**
     * Order matters: views are bound before the pager so the first page selection can drive the
     * bars, and the status bar adjustment needs the bound bars. Screen size is read before any
     * page loads.
     */
    private void initAll() {
        bindViews();
        initPager();
        setupStatusBar();

        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        rootLayout = findViewById(R.id.root_layout);
        // The listener removes itself before working, so setupBitmapRect is reached only once,
        // after the first layout has measured the pager and the bars.
        rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                setupBitmapRect();
                return true;
            }
        });
    }

    /**
     * The base Glide request skips the memory cache and transitions, fits the image to the center
     * and prefers ARGB_8888. The page-change listener is added before selectPageByPhotoId so
     * setCurrentItem reaches onPageSelected. The crop overlay gets an empty rectangle until
     * setupBitmapRect supplies the real bounds.
     */
    private void initPager() {
        // 初始化GLide
        glideRequest =
                Glide.with(this).asDrawable().transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                        .apply(RequestOptions.fitCenterTransform().skipMemoryCache(true).format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888));
        // 初始化Adapter
        pagerAdapter = new PhotoPagerAdapter(CloudRecyclePhotoViewActivity.this);
        photoViewPager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
        photoViewPager.setAdapter(pagerAdapter);

        photoViewPager.addOnPageChangeListener(this);
        photoViewPager.setLocked(locked);

        cropOverlay = (CropOverlayView) findViewById(R.id.CropOverlayView);

        cropOverlay.setInitialAttributeValues(2, false, 1, 1);
        cropOverlay.setVisibility(View.INVISIBLE);
        Rect emptyRect = new Rect(0, 0, 0, 0);
        cropOverlay.setBitmapRect(emptyRect);

        // setCurrentItem to position 0 on a fresh pager does not fire onPageSelected, which is why
        // selectPageByPhotoId calls it by hand for index 0.
        selectPageByPhotoId();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Also false while photoViewPager is null, since instanceof is false for null.
     */
    private boolean isPhotoViewPager() {
        return photoViewPager instanceof PhotoViewPager;
    }


    /**
     * 恢复当前图片的旋转角度和缩放
     */
    private void resetScale() {
        // The PhotoView is found by its position, because instantiateItem sets each PhotoView's id
        // to its position. Rotation is reduced modulo 360 and undone, for example 450 becomes 90
        // and the view rotates by -90 over 300 ms, then zooms back to scale 1.
        uiMode = 0;

        int currentIndex = photoViewPager.getCurrentItem();
        PhotoView currentPhotoView = (PhotoView) photoViewPager.findViewById(currentIndex);
        if (null != currentPhotoView) {
            rotation = rotation % 360;
            float degree = 0 - rotation;
            rotation = 0;
            currentPhotoView.rotateBy(degree, 300);
            currentPhotoView.setZoomTransitionDuration(300);
            currentPhotoView.setScale(1, true);
        }
    }


    /**
     * Adds the difference to the bar's layout height; each call adds again, and setupStatusBar
     * calls it once.
     */
    private void adjustBottomHeight(int heightDiff) {
        if (bottomFunctionView != null) {
            RelativeLayout.LayoutParams bottomLayoutPara = (RelativeLayout.LayoutParams) bottomFunctionView.getLayoutParams();
            bottomLayoutPara.height += heightDiff;
            bottomFunctionView.setLayoutParams(bottomLayoutPara);
        }
    }

    /**
     * Both top bars grow together so the title bar and the confirm bar keep the same height;
     * nothing happens until both views are bound.
     */
    private void adjustTopHeight(int heightDiff) {
        if (null == topNormalView || null == topCommitView) {
            return;
        }

        RelativeLayout.LayoutParams topLayoutPara = (RelativeLayout.LayoutParams) topNormalView.getLayoutParams();
        topLayoutPara.height += heightDiff;
        topNormalView.setLayoutParams(topLayoutPara);

        topLayoutPara = (RelativeLayout.LayoutParams) topCommitView.getLayoutParams();
        topLayoutPara.height += heightDiff;
        topCommitView.setLayoutParams(topLayoutPara);
    }

    /**
     * 显示或者隐藏标题栏
     *
     * @param show  是否显示
     * @param delay 延时
     */
    private void animateTopBar(final boolean show, int delay) {
        // The bar is made visible and slides to Y 0 to show or to minus its height to hide, over
        // 300 ms after the delay; topNormalVisible changes immediately, before the animation runs.
        if (null == topNormalView) {
            return;
        }
        topNormalView.setVisibility(View.VISIBLE);

        final int height = topNormalView.getHeight();
        final ObjectAnimator objectAnimator;
        if (show) {
            topNormalVisible = true;
            objectAnimator = ObjectAnimator.ofFloat(topNormalView, "Y", new float[]{0});
        } else {
            topNormalVisible = false;
            objectAnimator = ObjectAnimator.ofFloat(topNormalView, "Y", new float[]{-height});
        }
        objectAnimator.setStartDelay(delay);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * Same sliding scheme as the title bar, for the confirm bar, tracked by commitBarVisible.
     */
    private void animateCommitBar(final boolean show, int delay) {
        if (null == topCommitView) {
            return;
        }
        topCommitView.setVisibility(View.VISIBLE);
        final int height = topCommitView.getHeight();

        final ObjectAnimator objectAnimator;
        if (show) {
            commitBarVisible = true;
            objectAnimator = ObjectAnimator.ofFloat(topCommitView, "Y", new float[]{0});
        } else {
            commitBarVisible = false;
            objectAnimator = ObjectAnimator.ofFloat(topCommitView, "Y", new float[]{-height});
        }
        objectAnimator.setStartDelay(delay);
        objectAnimator.setDuration(300);
        objectAnimator.start();
    }

    /**
     * 显示或者隐藏底部操作栏
     *
     * @param show  是否显示
     * @param delay 延时
     */
    private void animateBottomBar(final boolean show, int delay) {
        // The animation is set up on the next pre-draw so the bar's measured height and the pager
        // height are current. The bar slides from its current Y to pagerHeight minus its height to
        // show, or to pagerHeight plus its height to hide; for a 1920 pager and a 150 bar that is
        // 1770 or 2070. bottomBarVisible changes only when the listener runs.
        if (null != bottomFunctionView) {
            photoViewPager.getViewTreeObserver()
                    .addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            bottomFunctionView.setVisibility(View.VISIBLE);
                            int functionHeight =
                                    bottomFunctionView.getMeasuredHeight();
                            int pagerHeight = photoViewPager.getHeight();
                            float startY = bottomFunctionView.getY();
                            ObjectAnimator functionAnim = null;
                            if (show) {
                                // showing the navigation
                                bottomBarVisible = true;
                                functionAnim =
                                        ObjectAnimator.ofFloat(bottomFunctionView, "Y",
                                                new float[]{
                                                        startY,
                                                        pagerHeight
                                                                - functionHeight });
                                functionAnim.setDuration(300);
                            } else {
                                // hiding the navigation
                                bottomBarVisible = false;
                                functionAnim =
                                        ObjectAnimator.ofFloat(bottomFunctionView, "Y",
                                                new float[]{
                                                        startY,
                                                        pagerHeight
                                                                + functionHeight });
                                functionAnim.setDuration(300);
                            }
                            functionAnim.setStartDelay(delay);
                            functionAnim.start();
                            photoViewPager.getViewTreeObserver()
                                    .removeOnPreDrawListener(this);
                            return true;
                        }
                    });
        }
    }

    /**
     * 切换背景颜色
     */
    private void animateBackground(boolean onOff, int delay) {
        // Fades the pager background over 300 ms to white (onOff true) or black (false), always
        // starting from backgroundColor, which is updated on every frame.
        if (photoViewPager == null) {
            return;
        }
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        final int startColor;
        final int endColor;
        if (onOff) {
            startColor = backgroundColor;
            endColor = GalleryActionUtils.getColorCompat(R.color.standard_white);
        } else {
            startColor = backgroundColor;
            endColor = GalleryActionUtils.getColorCompat(R.color.standard_black);
        }

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                backgroundColor = (int) evaluator.evaluate(interpolatedTime, startColor, endColor);
                photoViewPager.setBackgroundColor(backgroundColor);
            }
        };
        animation.setDuration(300);
        photoViewPager.startAnimation(animation);
    }

    private void refreshPageState() {
    }

    /**
     * Matching is case-insensitive, on the item URL in shell mode and the image key otherwise, and
     * the first match wins. If nothing matches, the pager stays at position 0 and onPageSelected
     * is not called.
     */
    private void selectPageByPhotoId() {
        if (shellMode && shellImageList != null && !TextUtils.isEmpty(photoId)) {
            for (int i = 0; i < shellImageList.size(); i++) {
                CloudRecycleItem item = shellImageList.get(i);
                String imageId = item.getUrl();
                String selectId = photoId;
                if (!TextUtils.isEmpty(imageId) && !TextUtils.isEmpty(selectId) && imageId.equalsIgnoreCase(selectId)) {
                    photoViewPager.setCurrentItem(i);
                    if (i == 0) {
                        onPageSelected(0);
                    }
                    break;
                }
            }
        } else if (imageList != null && !TextUtils.isEmpty(photoId)) {
            for (int i = 0; i < imageList.size(); i++) {
                AbsImageInfo item = imageList.get(i);
                String imageId = item.getKey();
                String selectId = photoId;
                if (!TextUtils.isEmpty(imageId) && !TextUtils.isEmpty(selectId) && imageId.equalsIgnoreCase(selectId)) {
                    photoViewPager.setCurrentItem(i);
                    if (i == 0) {
                        onPageSelected(0);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 待显示的ID若已是当前页，不触发OnPageSelect，所以此处需要手动调用
     */
    private void selectCurrentPhoto() {
        refreshPageState();
        if (shellMode) {
            if (shellImageList != null && !TextUtils.isEmpty(photoId)) {
                for (int i = 0; i < shellImageList.size(); i++) {
                    CloudRecycleItem item = shellImageList.get(i);
                    if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(item.getUrl()) && item.getUrl().equalsIgnoreCase(photoId)) {
                        // setCurrentItem fires onPageSelected only when the position changes, so
                        // an unchanged position is handled by a direct call.
                        if (photoViewPager.getCurrentItem() != i) {
                            photoViewPager.setCurrentItem(i);
                        } else {
                            onPageSelected(i);
                        }
                        break;
                    }
                }
            }
        } else {
            if (imageList != null && !TextUtils.isEmpty(photoId)) {
                for (int i = 0; i < imageList.size(); i++) {
                    AbsImageInfo item = imageList.get(i);
                    if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(item.getKey()) && item.getKey().equalsIgnoreCase(photoId)) {
                        if (photoViewPager.getCurrentItem() != i) {
                            photoViewPager.setCurrentItem(i);
                        } else {
                            onPageSelected(i);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back, recover and remove buttons have actions; clicks on other registered views
        // fall through the switch.
        switch (v.getId()) {
            case R.id.detail_photo_back_btn:
                exitActivity();
                break;
            case R.id.detail_photo_recover_btn:
                recoverImage();
                break;
            case R.id.detail_photo_remove_btn:
                deleteForever();
                break;
        }
    }


    /**
     * Each page is a RelativeLayout holding the PhotoView as child 0, a loading view as child 1
     * and, for videos, a play icon; the adapter reads the activity's lists and shellMode directly.
     */
    class PhotoPagerAdapter extends PagerAdapter {

        private Context context;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Depends on the page layout built in instantiateItem, where the loading view is the
         * second child of the PhotoView's parent; returns null when the activity is no longer
         * alive or that child is something else.
         */
        private FullScreenLoadingView findLoadingView(PhotoView parent) {
            if (null != parent && isActivityAlive()) {
                View layout = (View) parent.getParent();
                View loadingView = ((ViewGroup) layout).getChildAt(1);
                if (null != loadingView && loadingView instanceof FullScreenLoadingView) {
                    return (FullScreenLoadingView) loadingView;
                }
            }
            return null;
        }

        /**
         * Throttles the load-time report: loadCostTime is read from photoView.loadStartTime, and a
         * report is sent only when it is at least 43200000 ms (12 hours) after the time stored
         * under B_L_R_L_TIME. For example, a stored 0 lets the first load report. The stored value
         * becomes this start time, and the reported cost is now minus that start time.
         */
        private void recordLoadTime(com.bumptech.glide.request.target.Target<Drawable> target, AbsImageInfo imageInfo) {
            View view = ((com.bumptech.glide.request.target.ImageViewTarget) target).getView();
            if (view != null && view instanceof PhotoView) {
                long loadCostTime = 0l;
                PhotoView photoView = (PhotoView) view;
                loadCostTime = photoView.loadStartTime;
                int type = -1;
                long fileSize = 0l;
                if (imageInfo != null) {
                    type = imageInfo.fileType;
                    fileSize = imageInfo.size;
                }
                long lastReportTime = PrefStore.getInstance().getLong("B_L_R_L_TIME", 0);
                if ((loadCostTime - lastReportTime) >= 43200000L) {
                    PrefStore.getInstance().putLongValue("B_L_R_L_TIME", loadCostTime);
                    long currentTime = System.currentTimeMillis();
                    long costTime = currentTime - loadCostTime;
                    BeaconReporter.reportImageLoad(type, fileSize, costTime);
                }
            }
        }


        /**
         * POSITION_NONE makes the pager destroy and rebuild every page on notifyDataSetChanged,
         * which removals rely on because positions shift and each PhotoView's id is its position.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Removes the page, cancels its Glide load while the activity is alive and hides its
         * spinner; a page returned empty by instantiateItem has no PhotoView at child 0 and is
         * only removed.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RelativeLayout layout = (RelativeLayout) object;
            container.removeView((View) object);
            if (null != layout) {
                View parent = layout.getChildAt(0);
                if (parent != null && parent instanceof PhotoView) {
                    if (isActivityAlive()) {
                        Glide.with(CloudRecyclePhotoViewActivity.this).clear(parent);
                    }
                    FullScreenLoadingView loadingView = findLoadingView((PhotoView) parent);
                    if (null != loadingView) {
                        loadingView.hide();
                    }
                }
            }
        }

        /**
         * Counts whichever list shellMode selects; a null list counts as 0.
         */
        @Override
        public int getCount() {
            if (shellMode) {
                return shellImageList != null ? shellImageList.size() : 0;
            } else {
                return imageList != null ? imageList.size() : 0;
            }
        }

        /**
         * When the image cannot be resolved or the activity is gone, an empty layout is returned
         * without being added to the container.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout layout = new RelativeLayout(context);
            AbsImageInfo imageInfo = null;
            if (shellMode) {
                CloudRecycleItem cloudRecycleItem = shellImageList.get(position);
                imageInfo = toImageInfo(cloudRecycleItem);
            } else {
                imageInfo = imageList.get(position);
            }

            if (imageInfo == null || !isActivityAlive()) {
                return layout;
            }
            final PhotoView photoView = new PhotoView(context);
            photoView.setOnViewTapListener(pageTapListener);
            // The id equals the position so resetScale and onPageSelected can find this page with
            // findViewById(position).
            photoView.setId(position);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            photoView.setLayoutParams(params);

            photoView.setOnScaleChangeListener(new PhotoViewListeners.OnScaleChangeListener() {

                @Override
                public void onScaleBegin() {

                }

                @Override
                public void onScaleEnd() {

                }

                // Only in uiMode 0: any zoom while the bars are shown (uiState 1) switches to
                // full-screen.
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    if (imageList == null
                            || photoViewPager == null) {
                        return;
                    }
                    if (uiMode != 0) {
                        return;
                    }

                    // 缩放时退出显示操作栏的状态
                    if (1 == uiState) {
                        setUiMode(0);
                    }
                }

                @Override
                public void onScaleReset() {

                }
            });
            layout.addView(photoView, params);

            final FullScreenLoadingView loadingView = new FullScreenLoadingView(context);
            loadingView.setLayoutParams(
                    new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(loadingView);

            // The spinner stays up until onResourceReady or onLoadFailed hides it.
            loadingView.show();

            // Videos get a centered play icon; its 40 dp padding enlarges the clickable area, the
            // tag carries the image, and a click plays the cloud video, printing any exception.
            if (ImageInfoUtils.isVideo(imageInfo)) {
                final ImageView videoIcon = new ImageView(context);
                videoIcon.setImageResource(R.mipmap.btn_play);
                RelativeLayout.LayoutParams imageParams =
                        new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                int padding = GalleryActionUtils.dpToPxNoActivity(40);
                videoIcon.setPadding(padding, padding, padding, padding);
                videoIcon.setLayoutParams(imageParams);
                videoIcon.setTag(imageInfo);
                videoIcon.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    AbsImageInfo tag = (AbsImageInfo) videoIcon.getTag();

                                    GalleryActionUtils.playCloudVideo((FragmentActivity) context, tag );

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                layout.addView(videoIcon);
            }

            if (!TextUtils.isEmpty(imageInfo.getKey())) {
                // The key stored under this tag lets onResourceReady tell whether the finished
                // page is the selected photo.
                photoView.setTag(R.id.CropOverlayView, imageInfo.getKey());
            }
            container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            com.bumptech.glide.Priority priority = com.bumptech.glide.Priority.NORMAL;
            // The selected photo hides the bars (uiState -1) while loading and gets IMMEDIATE
            // priority; every other page loads at NORMAL.
            if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(imageInfo.getKey()) && imageInfo.getKey().equals(photoId)) {
                setUiMode(-1);
                priority = com.bumptech.glide.Priority.IMMEDIATE;
            }
            photoView.loadStartTime = System.currentTimeMillis();
            final AbsImageInfo sourceImageInfoForLog = imageInfo;
            DiskCacheStrategy strategy = DiskCacheStrategy.AUTOMATIC;
            // GIFs use the RESOURCE disk cache strategy; every other type uses AUTOMATIC.
            if (ImageInfoUtils.isGif(imageInfo)) {
                strategy = DiskCacheStrategy.RESOURCE;
            }
            // The base request is cloned so this page's disk strategy, priority and listener stay
            // off the shared request; the key asks for a PREVIEW size bounded by the screen.
            glideRequest.clone().load(
                    new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getLocalPath(), screenWidth, screenHeight, imageInfo.getDisplayName(), PhotoSignSet.PhotoSize.PREVIEW, CosDMConfig.getSignType(imageInfo)))
                    .apply(RequestOptions.diskCacheStrategyOf(strategy)
                            .priority(priority))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                         com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            if (target != null && target instanceof com.bumptech.glide.request.target.ImageViewTarget) {
                                ViewTarget imageTarget = (com.bumptech.glide.request.target.ImageViewTarget) target;
                                if (imageTarget.getView() != null) {
                                    PhotoView photoView = (PhotoView) imageTarget.getView();
                                    FullScreenLoadingView loadingView = findLoadingView(photoView);
                                    if (null != loadingView && isActivityAlive()) {
                                        loadingView.hide();
                                    }
                                }
                            }
                            // A failure is reported with the image's display path only when
                            // isFirstResource is false; returning false lets Glide carry on with
                            // its normal failure handling.
                            if (!isFirstResource) {
                                String msg = e == null ? null : e.getMessage();
                                ReportFacade.addParamValues(80153, ReportKeys.buildTextKey(msg, sourceImageInfoForLog.getDisplayPath()));
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource,
                                         Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                         com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            if (target != null && target instanceof com.bumptech.glide.request.target.ImageViewTarget) {
                                PhotoView photoView = (PhotoView) ((com.bumptech.glide.request.target.ImageViewTarget) target).getView();
                                if (photoView != null) {
                                    String id = (String) photoView.getTag(R.id.CropOverlayView);
                                    // When the loaded page is the selected photo and the view is
                                    // not in full-screen (uiState 0), the bars are shown.
                                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(photoId) && id.equals(photoId)) {
                                        if (uiState != 0) {
                                            setUiMode(1);
                                        }
                                    }

                                    recordLoadTime(target, sourceImageInfoForLog);
                                    FullScreenLoadingView loadingView = findLoadingView(photoView);
                                    if (null != loadingView && isActivityAlive()) {
                                        loadingView.hide();
                                    }
                                }
                            }


                            // Returning false lets Glide place the drawable into the PhotoView.
                            return false;
                        }
                    })
                    .into(photoView);

            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object returned by instantiateItem is the layout view itself.
            return view == object;
        }
    }


    // 点击图片切换全屏显示
    private PhotoViewListeners.OnViewTapListener pageTapListener = new PhotoViewListeners.OnViewTapListener() {

        // A tap in uiMode 0 toggles between full-screen (0) and bars shown (1); from -1 or 2 it
        // goes to 1.
        @Override
        public void onViewTap(View view, float x, float y) {
            if (imageList == null
                    || photoViewPager == null) {
                return;
            }
            if (uiMode != 0) {
                return;
            }
            if (1 == uiState) {
                setUiMode(0);
            } else {
                setUiMode(1);
            }
        }

    };

    /**
     * Before recovering, used space plus the photo's size is compared with AccountInfoManager's
     * getLastSpaceTime value; for example 900 used plus 200 against 1000 gives 1100, which shows
     * the cloud-full dialog with a link to more storage. Otherwise a confirmation dialog is shown.
     * In both dialogs the negative button carries the action and the positive one cancels.
     */
    private void recoverImage() {
        AbsImageInfo imageInfo = getCurrentImage();
        long size = 0;
        if (imageInfo != null) {
            size = imageInfo.size;
        }
        if ((AccountInfoManager.getInstance().getSpaceUsed() + size) > AccountInfoManager.getInstance().getLastSpaceTime()) {
            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(CloudRecyclePhotoViewActivity.this, getClass());
            dialogBuilder.setTitle(getString(R.string.cloud_full));
            dialogBuilder.setMessage(getString(R.string.recover_fail_cloud_full));
            dialogBuilder.setNegativeButton(getString(R.string.go_get_more_storage), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GalleryActionUtils.openVipPayOrStorage(CloudRecyclePhotoViewActivity.this, "recycle");
                    ReportFacade.addItem(81143);
                }
            });
            dialogBuilder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialogBuilder.createDialog(2).show();
            return;
        }
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(CloudRecyclePhotoViewActivity.this, getClass());
        dialogBuilder.setTitle(getString(R.string.recover_to_cloud));
        dialogBuilder.setMessage(getString(R.string.recover_to_cloud_wording));
        dialogBuilder.setNegativeButton(getString(R.string.recover), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final CloudRecycleImageInfo current = getCurrentImage();
                final ArrayList<CloudRecycleImageInfo> restoreCallbackList = new ArrayList<>(1);
                restoreCallbackList.add(current);
                showLoading(getString(R.string.please_wait));
                RecycleDataManager.getInstance().restoreImages(restoreCallbackList, new CloudPhotoOperator.RecycleOperationCallback() {
                    @Override
                    public void onRecycleResult(int errorCode, boolean success, ArrayList<CloudRecycleImageInfo> result) {
                        // The callback can arrive after the activity has gone and then does
                        // nothing; the list and the pager are changed only on the UI thread
                        // through runOnUiThread.
                        if (!isActivityAlive()) {
                            return;
                        }
                        if (errorCode == 0 && success) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the photo leaves imageList, the activity finishes
                                    // once the list is empty, and the pager rebuilds its pages;
                                    // the loading dialog closes in every case.
                                    if (result != null && result.size() > 0) {
                                        imageList.remove(current);
                                        if (imageList.size() < 1) {
                                            finish();
                                        }
                                        pagerAdapter.notifyDataSetChanged();
                                    }
                                    dismissLoadingDialog();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A toast appears only when success is true but the error code
                                    // is nonzero.
                                    if (success) {
                                        ToastUtils.showBottomTipByRes(R.string.exception_occur_retry, ToastUtils.TipType.TYPE_ORANGE);
                                    }
                                    dismissLoadingDialog();
                                }
                            });
                        }
                    }
                });
            }

        });
        dialogBuilder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.createDialog(2).show();
    }


    /**
     * The dialog texts are formatted for one photo. The loading dialog is shown before the current
     * photo is read, so a null current closes it right away without any request.
     */
    private void deleteForever() {
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(CloudRecyclePhotoViewActivity.this, getClass());
        dialogBuilder.setTitle(String.format(getString(R.string.thorough_delete_content), 1));
        dialogBuilder.setMessage(String.format(getString(R.string.thorough_delete_cloud_content_wording), 1));
        dialogBuilder.setNegativeButton(getString(R.string.thorough_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading(getString(R.string.please_wait));
                final CloudRecycleImageInfo current = getCurrentImage();
                if (current != null) {
                    final ArrayList<CloudRecycleImageInfo> restoreCallbackList = new ArrayList<>(
                            1);
                    restoreCallbackList.add(current);
                    RecycleDataManager.getInstance().deleteImages(restoreCallbackList, new CloudPhotoOperator.RecycleOperationCallback() {
                        @Override
                        public void onRecycleResult(int errorCode, boolean success, ArrayList<CloudRecycleImageInfo> result) {
                            // Only a zero error code with success and a non-empty result removes
                            // the photo; any other outcome just closes the loading dialog.
                            if (errorCode == 0 && success && result != null && result.size() > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageList.remove(current);
                                            if (imageList.size() < 1) {
                                                finish();
                                            }
                                            pagerAdapter.notifyDataSetChanged();
                                            dismissLoadingDialog();
                                        }
                                    });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                    }
                                });
                            }
                        }
                    });
                } else {
                    dismissLoadingDialog();
                }
            }
        });
        dialogBuilder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.createDialog(2).show();
    }

    /**
     * uiState records the mode: 0 hides every bar, fades to black and enters full-screen; 2 hides
     * the title bar and shows the confirm and bottom bars; -1 makes the title and bottom bars
     * invisible at once without animating; any other value shows the title and bottom bars, hides
     * the confirm bar and fades to white.
     */
    public void setUiMode(int mode) {
        uiState = mode;
        if (mode == 0) {
            if (topNormalVisible) {
                animateTopBar(false, 0);
            }

            if (commitBarVisible) {
                animateCommitBar(false, 0);
            }

            if (bottomBarVisible) {
                animateBottomBar(false, 0);
            }
            animateBackground(false, 0);
            applyFullScreen(true);
        } else if (mode == 2) {
            if (topNormalVisible) {
                animateTopBar(false, 0);
            }

            if (!commitBarVisible) {
                animateCommitBar(true, 0);
            }

            if (!bottomBarVisible) {
                animateBottomBar(true, 0);
            }

            applyFullScreen(false);
        } else if (mode == -1) {
            // These are hidden instantly rather than animated, so the flags are cleared here to
            // let the next show animate them in.
            topNormalView.setVisibility(View.INVISIBLE);
            bottomFunctionView.setVisibility(View.INVISIBLE);
            bottomBarVisible = false;
            topNormalVisible = false;
        } else {
            applyFullScreen(false);

            if (!topNormalVisible) {
                animateTopBar(true, 0);
            }

            if (commitBarVisible) {
                animateCommitBar(false, 0);
            }

            if (!bottomBarVisible) {
                animateBottomBar(true, 0);
            }
            animateBackground(true, 0);
        }
    }

    /**
     * On KitKat and later the window's full-screen flag follows hide; the tint is turned off and
     * the dark status bar mode dropped while hidden, and both are restored when shown.
     */
    private void applyFullScreen(boolean hide) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GalleryActionUtils.setFullScreenFlag(hide, getWindow());
        }
        if (hide) {
            setTintEnabled(false);
            setStatusBarDarkMode(false);
        } else {
            setTintEnabled(true);
            setStatusBarDarkMode(true);
        }
    }

    /**
     * The photo list goes into the static sharedImageList (a fresh copy, empty for a null or empty
     * input) rather than the intent, and shell mode is forced on. If starting fails the exception
     * is printed and the shared list stays set.
     */
    public static void launch(Activity activity, String itemId, ArrayList<CloudRecycleItem> photoList, int fromSource) {
        Intent intent = new Intent(AppContextHolder.appContext, CloudRecyclePhotoViewActivity.class);
        intent.putExtra("photo_id", itemId); // 告诉Activity选中的图片id是
        intent.putExtra("key_from", fromSource);
        intent.putExtra("is_shell_mode", true);
        sharedImageList = new ArrayList<>();
        if (photoList != null && photoList.size() > 0) {
            sharedImageList.addAll(photoList);
        }
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_zoom_in_quick, R.anim.activity_exit_fade_out);
            ReportFacade.addItem(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseIntent();
        if (!restoreData(savedInstanceState)) {
            finish();
            // 开启失败
            return;
        }
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_recent_delete_photo_view);
        addTranslucentFlag();
        initAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }
        Glide.get(getApplicationContext()).clearMemory();

        if (photoViewPager != null) {
            photoViewPager.removeOnPageChangeListener(this);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The page's key (in shell mode, the item's URL) becomes photoId, so later reloads and
        // removals keep this photo selected.
        // The bars stay hidden while the page has no drawable yet, and the load callback shows
        // them.
        AbsImageInfo imageInfo;
        if (shellMode) {
            if (shellImageList == null || position >= shellImageList.size()) {
                return;
            }
            photoId = shellImageList.get(position).getUrl();
            imageInfo = toImageInfo(shellImageList.get(position));
        } else {
            if (imageList == null || position >= imageList.size()) {
                return;
            }
            imageInfo = imageList.get(position);
            photoId = imageInfo.getKey();
        }
        // The page may not exist yet; it is found through the id that instantiateItem sets to the
        // position.
        if (photoViewPager.findViewById(position) != null) {
            PhotoView view = (PhotoView) photoViewPager.findViewById(position);
            if (view.getDrawable() == null) {
                if (uiState != 0) {
                    setUiMode(-1);
                }
            } else {
                if (uiState != 0) {
                    setUiMode(1);
                }
            }
        }
        if (imageInfo instanceof CloudRecycleImageInfo) {
            CloudRecycleImageInfo info = (CloudRecycleImageInfo) imageInfo;
            // recycleTime is divided by 86400, so it is taken as seconds, and one is added; for
            // example 90000 gives 1 + 1 = 2 days, while 0 or less shows 1.
            long days = info.recycleTime > 0 ? 1 + info.recycleTime / (24 * 60 * 60) : 1;
            String newText = String.format(GalleryActionUtils.getStringRes(R.string.left_day), days);
            titleView.setText(newText);
        }
        refreshPageState();
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Event 14 with retCode 0 removes the listed photos; in shell mode they are first turned into
     * CloudRecycleItem entries, and removeAll matches them by equals. A nonzero retCode only shows
     * a failure tip.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent event) {
        switch (event.eventId) {
            case 14:
                if (event.retCode == 0) {
                    if (event.data != null && event.data instanceof ArrayList) {
                        @SuppressWarnings("unchecked")
                        ArrayList<CloudRecycleImageInfo> removeList = (ArrayList<CloudRecycleImageInfo>) event.data;
                        boolean result = false;
                        if (shellMode) {
                            ArrayList<CloudRecycleItem> itemList = CloudRecycleItem.fromCloudList(new ArrayList<CloudImageInfo>(removeList));
                            if (itemList != null && itemList.size() > 0) {
                                result = (shellImageList.removeAll(itemList));
                                if (result) {
                                    // This picks which photo to show after a removal. If the old
                                    // index now equals the new size, the removed photo was last,
                                    // so the index steps back by one. Otherwise it stays the same,
                                    // since the following photo has shifted into it. For example,
                                    // 5 photos at index 4 with one removed leaves size 4, so the
                                    // index becomes 3. An emptied list gives -1, which finishes
                                    // the activity.
                                    int currentIndex = 0;
                                    if (shellImageList != null && shellImageList.size() > 0) {
                                        currentIndex = photoViewPager.getCurrentItem();
                                        if (currentIndex == shellImageList.size()) {
                                            currentIndex = currentIndex - 1;
                                        }
                                    } else {
                                        currentIndex = -1;
                                    }
                                    if (currentIndex < 0 || shellImageList == null || currentIndex >= shellImageList.size()) {
                                        finish();
                                        return;
                                    }

                                    CloudRecycleItem item = shellImageList.get(currentIndex);
                                    photoId = item.getUrl();
                                    // The pager is unlocked and rebuilt, then selectCurrentPhoto
                                    // shows the new photoId and runs onPageSelected even when the
                                    // index did not change.
                                    photoViewPager.setLocked(false);
                                    pagerAdapter.notifyDataSetChanged();
                                    selectCurrentPhoto();
                                }
                            }
                        } else {
                            // Same index rule as the shell branch, using image keys.
                            result = (imageList.removeAll(removeList));
                            if (result) {
                                int currentIndex = 0;
                                if (imageList != null && imageList.size() > 0) {
                                    currentIndex = photoViewPager.getCurrentItem();
                                    if (currentIndex == imageList.size()) {
                                        currentIndex = currentIndex - 1;
                                    }
                                } else {
                                    currentIndex = -1;
                                }
                                if (currentIndex < 0 || imageList == null || currentIndex >= imageList.size()) {
                                    finish();
                                    return;
                                }

                                CloudRecycleImageInfo item = imageList.get(currentIndex);
                                photoId = item.getKey();
                                photoViewPager.setLocked(false);
                                pagerAdapter.notifyDataSetChanged();
                                selectCurrentPhoto();
                            }
                        }
                    }
                } else {
                    ToastUtils.showTopTipByRes(R.string.album_detail_remove_photo_failed, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;

        }
    }

    /**
     * Count 2 removes the listed cloud images by equals. photoId is not updated here, so
     * selectCurrentPhoto reselects only if the selected photo survived; otherwise no page is
     * reselected by id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudImagesEvent event) {
        if (event.count == 2) {
            if (shellMode) {
                ArrayList<CloudRecycleItem> recycleList = new ArrayList<>();
                for (CloudImageInfo imageInfo : event.images) {
                    recycleList.add(new CloudRecycleItem(imageInfo));
                }
                if (recycleList.size() > 0 && shellImageList != null) {
                    if (shellImageList.removeAll(recycleList)) {
                        pagerAdapter.notifyDataSetChanged();
                        selectCurrentPhoto();
                    }
                }
            } else {
                ArrayList<CloudImageInfo> recycleList = new ArrayList<>();
                for (CloudImageInfo imageInfo : event.images) {
                    recycleList.add(imageInfo);
                }
                if (recycleList.size() > 0 && imageList != null) {
                    if (imageList.removeAll(recycleList)) {
                        pagerAdapter.notifyDataSetChanged();
                        selectCurrentPhoto();
                    }
                }
            }
        }
    }

    /**
     * Only the lock state, selection and source are saved; the lists are rebuilt from the static
     * shared lists in restoreData.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isPhotoViewPager()) {
            outState.putBoolean("isLocked", photoViewPager.isLocked());
        }
        outState.putString("photo_id", photoId);
        outState.putInt("key_from", fromSource);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleBackKey()) {
                exitActivity();
                return true;
            } else {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Only code 3 acts, and it starts a cloud data sync.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        if (event.code != 3) {
            return;
        }
        CloudImageManager.getInstance().syncCloudData();
    }
}
