/*
 * Full-screen pager for browsing a list of local and cloud images and videos, with rotate, draw,
 * share, upload, download, lock, remove and info actions on the current page. Callers use start(),
 * which stores the list in a static field; onCreate copies that list, picks the starting photo
 * from saved state, extras or a view intent, then builds the bars and the pager. photoId is the
 * shared cursor: onPageSelected updates it, and seekToPhoto moves the pager back to it after
 * EventBus events change the list. A rotation locks the pager and sums degrees until OK or cancel,
 * then writes an EXIF orientation or a re-encoded JPEG copy.
 */
package com.tencent.gallerymanager.ui;

import com.tencent.gallerymanager.util.GalleryActionUtils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.GalleryApp;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.account.AccountManager;
import com.tencent.gallerymanager.bean.AbsImageInfo;
import com.tencent.gallerymanager.bean.AlbumItem;
import com.tencent.gallerymanager.bean.CloudImageInfo;
import com.tencent.gallerymanager.bean.ImageInfo;
import com.tencent.gallerymanager.bean.ImageInfoUtil;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.config.StoragePath;
import com.tencent.gallerymanager.data.ImageDataManager;
import com.tencent.gallerymanager.data.ImageFilterManager;
import com.tencent.gallerymanager.data.ImageTimeComparator;
import com.tencent.gallerymanager.event.AlbumEvent;
import com.tencent.gallerymanager.event.CloudUpdateEvent;
import com.tencent.gallerymanager.event.GifUpdateEvent;
import com.tencent.gallerymanager.privacy.ImageSelectionManager;
import com.tencent.gallerymanager.privacy.PrivacyManager;
import com.tencent.gallerymanager.share.ShareManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.immersive.ImmersiveHelper;
import com.tencent.gallerymanager.ui.components.photoview.OnPhotoTapListener;
import com.tencent.gallerymanager.ui.components.photoview.ZoomableImageView;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.login.LoginDialogBuilder;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.DateUtil;
import com.tencent.gallerymanager.util.DelayUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.jpegenc.ExifWriter;
import com.tencent.gallerymanager.util.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class PhotoViewActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private static final String TAG = PhotoViewActivity.class.getSimpleName();
    /**
     * Hands the image list from start() to the next onCreate; being static, each start() call
     * replaces it and every new instance reads the most recent list.
     */
    private static ArrayList<AbsImageInfo> sharedImageList;
    PhotoPagerAdapter pagerAdapter;
    CropOverlayView cropOverlay;
    /**
     * This instance's own copy of the pages. getCurrentImage, onPageSelected and the event
     * handlers index into it by pager position, so each change to it is followed by
     * pagerAdapter.notifyDataSetChanged().
     */
    ArrayList<AbsImageInfo> imageList = new ArrayList<>();
    private LoadingDialog loadingDialog;
    com.bumptech.glide.RequestBuilder<Drawable> glideRequest;
    private ImmersiveHelper statusBarHelper;
    /**
     * Size of the current bitmap at scale 1, measured on the first rotation as display rect
     * divided by zoom scale; 0 means not yet measured, and resetBitmapSize clears it whenever the
     * page changes.
     */
    private float bitmapWidth, bitmapHeight;
    /**
     * Key of the page to show; seekToPhoto and selectPhotoById compare it case-insensitively with
     * getUpperKey(), and it is saved across recreation.
     */
    String photoId;
    /**
     * 0 when idle, 1 while a rotation edit is in progress; handleBack, saveEdit and cancelRotate
     * branch on it.
     */
    int rotateMode;
    /**
     * Sum of the rotation steps in degrees, negative because each step turns -90; for example
     * three presses give -270.
     */
    private float rotateDegree;
    /**
     * Makes animateEnter run only once per instance.
     */
    private boolean entered;
    /**
     * Pager lock flag restored from saved state and applied in initViewPager.
     */
    private boolean locked;
    int screenWidth, screenHeight;
    /**
     * Source code from the caller, read from extras or saved state; it decides which buttons
     * onPageSelected shows and which branch the remove and lock buttons take.
     */
    private int keyFrom = 1;
    private String albumName = "";
    private ImageInfo exportedInfo;
    View rotationBtn, removeBtn, drawBtn, editGifBtn, rootLayout, lockLayout;
    private View topNormalView, topCommitView, shareBtn, downloadBtn, lockHintView, uploadBtn, drawHintView;
    PhotoViewPager viewPager;
    private LinearLayout bottomFunctionView;
    private int pendingAction = 0; // 云端图片导出完成后待执行的操作
    View.OnLongClickListener longClickListener = new PhotoLongClickListener(this);
    OnPhotoTapListener tapListener = new PhotoTapListener(this);
    /**
     * Each flag records the target state of its bar as soon as the slide starts, not when it ends,
     * so setBarState compares against where the bar is heading.
     */
    private boolean topVisible = false;
    private boolean commitVisible = false;
    private boolean bottomVisible = false;
    /**
     * -1 is a fourth state besides the three modes declared further down: top and bottom bars
     * hidden at once with no animation.
     */
    int barState = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no page could be loaded the activity finishes before the layout is set, so the views
        // and the event subscription are never created.
        if (!loadIntentData(savedInstanceState)) {
            finish();
            return;
        }
        // Registered only after loading succeeds and unregistered in onDestroy; the
        // onEventMainThread handlers receive list updates on the main thread.
        de.greenrobot.event.EventBus.getDefault().register(this);
        setContentView(R.layout.activity_detail_photo);
        initViews();
    }

    @Override
    protected void onItemClick(View view, int position) {

    }

    @Override
    protected void onItemLongClick(View view, int position) {

    }

    @Override
    protected View getTopView() {
        return null;
    }

    @Override
    protected View getBottomView() {
        return null;
    }

    /**
     * onCreate中初始化Views
     */
    private void initViews() {
        //初始化底部按钮
        initButtons();

        //初始化ViewPager
        initViewPager();

        //初始化状态栏
        initStatusBar();

        // initButtons has already run before initViewPager, which matters because selectPhotoById
        // can call onPageSelected and that method sets button visibility; initStatusBar also needs
        // the bars that initButtons looked up.
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        rootLayout = findViewById(R.id.root_layout);
        // An OnPreDrawListener is called just before each draw, after layout, so measured view
        // heights are available to it; it receives this activity.
        rootLayout.getViewTreeObserver().addOnPreDrawListener(new RootPreDrawListener(this));
    }

    /**
     * onCreate中加载Intent的数据
     *
     * @return true加载数据成功
     */
    private boolean loadIntentData(Bundle savedInstanceState) {
        // Saved state restores the pager lock and the source code.
        if (savedInstanceState != null) {
            locked = savedInstanceState.getBoolean("isLocked", false);
            photoId = savedInstanceState.getString("photo_id", photoId);
            keyFrom = savedInstanceState.getInt("key_from", 1);
        }
        // The pages come from the static list set by start(); if start() was never called the list
        // stays empty, and only a view intent can fill it.
        if (sharedImageList == null || sharedImageList.size() < 0) {
            imageList.clear();
        } else {
            imageList.clear();
            imageList.addAll(sharedImageList);
        }
        // photoId becomes the saved key, or an empty string on a fresh start, so that the branches
        // below choose the page unless a key was saved.
        photoId = savedInstanceState != null ? savedInstanceState.getString("photo_id", "") : "";
        Intent intent = getIntent();
        if (null != intent) {
            try {
                String action = intent.getAction();
                // 查看外部传入的图片
                if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
                    // A view intent shows exactly one image built from its URI, replacing any
                    // shared list. A content URI is resolved to a file path through the content
                    // resolver; other schemes use the URI path directly. With no URI the list
                    // stays empty and loading fails.
                    imageList.clear();
                    ImageInfo imageInfo = new ImageInfo();
                    Uri uri = intent.getData();
                    if (null != uri) {
                        String scheme = uri.getScheme();
                        if (scheme != null && "content".equals(scheme)) {
                            String pathString = ImageInfoUtil.getPathFromUri(uri, getContentResolver());
                            imageInfo.path = pathString;
                        } else {
                            imageInfo.path = uri.getPath();
                        }
                        imageList.add(imageInfo);
                        // This source code hides upload and download in onPageSelected, and
                        // photoId is taken from the new entry so the pager selects it.
                        keyFrom = 5;
                        photoId = imageInfo.getUpperKey();
                    }
                } else {
                    // Without a view intent, the photo to open (unless restored from saved state)
                    // and the source code come from the extras written by start().
                    if (TextUtils.isEmpty(photoId)) {
                        photoId = intent.getStringExtra("photo_id");
                    }
                    keyFrom = intent.getIntExtra("key_from", 1);
                }
                // May be null; addToAlbum treats an empty name as a plain upload without an album.
                albumName = intent.getStringExtra("photo_in_who_album_name");
            } catch (Exception e) {
                // Any failure while reading the intent is only printed; the result then depends on
                // what the list already holds.
                e.printStackTrace();
            }
        }
        //如果有至少一个图片则加载成功
        if (null == imageList || imageList.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 初始化底部按钮
     */
    private void initButtons() {
        topNormalView = findViewById(R.id.detail_photo_top_normal_view);
        bottomFunctionView = (LinearLayout) findViewById(R.id.detail_photo_bottom_function_view);
        topCommitView = findViewById(R.id.detail_photo_top_commit_view);
        // The commit bar starts hidden; setBarState slides it in only in edit mode.
        topCommitView.setVisibility(View.INVISIBLE);

        rotateMode = 0;
        uploadBtn = findViewById(R.id.detail_photo_upload_btn);
        uploadBtn.setOnClickListener(this);
        rotationBtn = findViewById(R.id.detail_photo_rotation_btn);
        rotationBtn.setOnClickListener(this);
        removeBtn = findViewById(R.id.detail_photo_remove_btn);
        removeBtn.setOnClickListener(this);
        // For this source the remove button shows the remove label, and onClick takes the
        // remove-from-album path instead of delete.
        if (keyFrom == 25) {
            ((TextView) removeBtn).setText(R.string.remove);
        }
        shareBtn = findViewById(R.id.detail_photo_share_iv);
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setOnClickListener(this);
        downloadBtn = findViewById(R.id.detail_photo_download_btn);
        // Download starts hidden; onPageSelected shows it only for cloud pages.
        downloadBtn.setVisibility(View.GONE);
        downloadBtn.setOnClickListener(this);
        drawBtn = findViewById(R.id.detail_photo_draw_btn);
        drawBtn.setVisibility(View.VISIBLE);
        drawBtn.setOnClickListener(this);
        drawHintView = findViewById(R.id.detail_photo_draw_man_new);
        lockHintView = findViewById(R.id.detail_photo_lock_new);
        editGifBtn = findViewById(R.id.detail_photo_edit_gif);
        editGifBtn.setOnClickListener(this);
        lockLayout = findViewById(R.id.detail_photo_lock_layout);

        findViewById(R.id.detail_photo_back_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_ok_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_cancel_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_lock_btn).setOnClickListener(this);
        drawHintView.setVisibility(View.GONE);
        // The lock hint shows until the lock button is first used, when showLockDialog stores
        // false under the same key.
        if (PrefStore.getInstance().getBoolean("D_M_F_L_N", true)) {
            lockHintView.setVisibility(View.VISIBLE);
        } else {
            lockHintView.setVisibility(View.GONE);
        }
    }

    /**
     * onCreate中初始化状态栏
     */
    private void initStatusBar() {
        statusBarHelper = new ImmersiveHelper(this);
        // From Lollipop the window draws the system bar backgrounds itself, which lets a status
        // bar color be set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark_black));
        }
        // When tinting is on, the top bars grow by the status bar height, and with a navigation
        // bar the bottom bar grows by its height, so bar content is not covered.
        if (statusBarHelper.isStatusBarTintEnabled()) {
            adjustTopHeight(statusBarHelper.getConfig().getStatusBarHeight());
        }
        if (statusBarHelper.hasNavigationBar()) {
            adjustBottomHeight(statusBarHelper.getConfig().getNavigationBarHeight());
        }
    }

    /**
     * onCreate中初始化ViewPager
     */
    private void initViewPager() {
        // Built once: drawables decoded as ARGB_8888 with fit-center, skipping the memory cache
        // and with no transition between loads.
        glideRequest = com.bumptech.glide.Glide.with(this).asDrawable().transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).apply(RequestOptions.fitCenterTransform().skipMemoryCache(true).format(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888));
        pagerAdapter = new PhotoPagerAdapter(this, this);
        viewPager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Applies the lock flag restored in loadIntentData; false on a fresh start.
        viewPager.setLocked(locked);
        //裁剪界面
        cropOverlay = (CropOverlayView) findViewById(R.id.CropOverlayView);
        // The crop overlay starts hidden with an empty bitmap rect; animateEnter later gives it
        // the area between the bars.
        cropOverlay.setInitialAttributeValues(2, false, 1, 1);
        cropOverlay.setVisibility(View.INVISIBLE);
        Rect r = new Rect(0, 0, 0, 0);
        cropOverlay.setBitmapRect(r);
        // selectPhotoById moves the pager to photoId's index before notifyDataSetChanged makes the
        // adapter refresh its pages.
        selectPhotoById();
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * 进入动画
     */
    final void animateEnter() {
        // Needs measured views: the crop rect spans from the bottom of the top bar to the top of
        // the bottom bar, and the bars are moved just off screen above and below. The whole window
        // then fades from transparent to opaque over 300 ms.
        if (!entered) {
            entered = true;
            Rect r = new Rect(0, topNormalView.getHeight(), viewPager.getWidth(), viewPager.getHeight() - bottomFunctionView.getHeight());
            cropOverlay.setBitmapRect(r);
            topNormalView.setY(-topNormalView.getMeasuredHeight());
            topCommitView.setY(-topCommitView.getMeasuredHeight());
            bottomFunctionView.setY(viewPager.getMeasuredHeight());
            ObjectAnimator enter = ObjectAnimator.ofFloat(getWindow().getDecorView(), "Alpha", 0.0f, 1f);
            enter.setInterpolator(new AccelerateDecelerateInterpolator());
            enter.setDuration(300);
            enter.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before unregistering from EventBus and clearing Glide's memory cache.
        dismissLoading();

        de.greenrobot.event.EventBus.getDefault().unregister(this);
        com.bumptech.glide.Glide.get(getApplicationContext()).clearMemory();
        // viewPager is null when loading failed and onCreate finished before initViews.
        if (null != viewPager) {
            viewPager.removeOnPageChangeListener(this);
        }
    }

    /**
     * 根据当前的photoId寻找合适的下标
     */
    final void seekToPhoto() {
        // The cached bitmap size belongs to the old page, so it is cleared even when no match is
        // found.
        resetBitmapSize();
        if (null == imageList || TextUtils.isEmpty(photoId)) {
            return;
        }
        //看看哪一个图片最匹配
        for (int i = 0; i < imageList.size(); ++i) {
            AbsImageInfo info = imageList.get(i);
            if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(info.getUpperKey()) && info.getUpperKey().equalsIgnoreCase(photoId)) {
                // ViewPager does not call onPageSelected when asked for the item it already shows,
                // so that case calls it directly to refresh photoId, the bars and the buttons.
                if (viewPager.getCurrentItem() == i) {
                    onPageSelected(i);
                } else {
                    viewPager.setCurrentItem(i); // 用setCurrentItem来跳转到对应的位置
                }
                break;
            }
        }
    }

    /**
     * 设置当前选中的图片
     */
    private void selectPhotoById() {
        // Startup counterpart of seekToPhoto that leaves the cached bitmap size alone.
        if (null == imageList || TextUtils.isEmpty(photoId)) {
            return;
        }
        //看看哪一个图片最匹配
        for (int i = 0; i < imageList.size(); ++i) {
            String key = imageList.get(i).getUpperKey();
            String photoUpperKey = photoId;
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(photoUpperKey) && key.equalsIgnoreCase(photoUpperKey)) {
                viewPager.setCurrentItem(i);
                // The pager begins at item 0, so selecting item 0 does not fire onPageSelected; it
                // is called by hand so the first page still sets up its bars and buttons.
                if (i == 0) {
                    onPageSelected(0);
                }
                break;
            }
        }
    }

    // 从列表中移除事件中的云端图片
    public void onEventMainThread(CloudUpdateEvent cloudUpdateEvent) {
        // Only type 2 is handled. Removal goes through removeAll, so it matches by the elements'
        // equals, and nothing is refreshed unless something was actually removed.
        if (cloudUpdateEvent.type == 2) {
            ArrayList<AbsImageInfo> removeList = new ArrayList<>();
            for (CloudImageInfo info : cloudUpdateEvent.images) {
                removeList.add(info);
            }
            if (removeList != null && removeList.size() > 0) {
                if (imageList != null && imageList.removeAll(removeList)) {
                    pagerAdapter.notifyDataSetChanged();
                    // After the refresh the pager returns to photoId; if that image was among the
                    // removed ones, no match is found and the pager keeps its index.
                    seekToPhoto();
                }
            }
        }
    }

    /**
     * 事件监听，相册中的图片移除成功后，从图片列表中删除
     */
    public void onEventMainThread(AlbumEvent event) {
        switch (event.type) {
            case 10:
                // The event carries the album whose images were taken out; they leave this list
                // only on success, otherwise an orange toast reports the failure.
                AlbumItem removeAlbum = (AlbumItem) event.data;
                if (event.isSuccess()) {
                    if (removeAlbum != null && imageList.removeAll(removeAlbum.images)) {
                        // This chooses the page to show after the removal. An index that equals
                        // the new size, meaning the last item was removed, steps back one. Any
                        // other index stays as it is, since the following image has shifted into
                        // it. For example, with 5 images on index 4, removing one gives size 4, so
                        // the index becomes 3. If the list is empty, the index stays -1 and the
                        // activity finishes.
                        int currentIndex = -1;
                        String nextPhotoId = null;
                        if (null != imageList && imageList.size() > 0) {
                            currentIndex = viewPager.getCurrentItem();
                            if (currentIndex >= imageList.size()) {
                                currentIndex = imageList.size() - 1;
                            }
                        }
                        if (currentIndex >= 0 && null != imageList && currentIndex < imageList.size()) {
                            nextPhotoId = imageList.get(currentIndex).getUpperKey();
                            photoId = nextPhotoId;
                            // The crop overlay is hidden and the pager unlocked before the refresh
                            // and seek.
                            cropOverlay.setVisibility(View.INVISIBLE);
                            viewPager.setLocked(false);
                            pagerAdapter.notifyDataSetChanged();
                            seekToPhoto();
                        } else {
                            finish();
                        }
                    }
                } else {
                    ToastUtils.showLong(R.string.album_detail_remove_photo_failed, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            default:
                break;
        }
    }

    public void onEventMainThread(GifUpdateEvent gifUpdateEvent) {
        // 列表要插入一个数据, 找到位置，刷新UI
        if (gifUpdateEvent.getType() == 2) {
            // Type 2 inserts images: they are appended, the whole list is re-sorted by
            // ImageTimeComparator, and seekToPhoto brings the pager back to photoId because
            // sorting shifts indices.
            ArrayList<ImageInfo> addList = gifUpdateEvent.images;
            if (addList != null && addList.size() > 0 && imageList != null) {
                imageList.addAll(addList);
                Collections.sort(imageList, new ImageTimeComparator());
                pagerAdapter.notifyDataSetChanged();
                seekToPhoto();
            }
        } else if (gifUpdateEvent.getType() == 4) {
            // Type 4 removes images the same way the cloud handler does; type 3 below only
            // refreshes and re-seeks.
            ArrayList<ImageInfo> deleteList = gifUpdateEvent.images;
            if (deleteList != null && deleteList.size() > 0) {
                if (imageList != null && imageList.removeAll(deleteList)) {
                    pagerAdapter.notifyDataSetChanged();
                    seekToPhoto();
                }
            }
        } else if (gifUpdateEvent.getType() == 3) {
            pagerAdapter.notifyDataSetChanged();
            seekToPhoto();
        } else if (gifUpdateEvent.getType() == 7) { // 导出图片到本地完成
            // Type 7 acts only when the current page is a cloud image whose uniqueKey or
            // sourceUniqueKey equals an exported uniqueKey, and returns after the first match.
            if (gifUpdateEvent.images == null || TextUtils.isEmpty(photoId)) {
                return;
            }
            ArrayList<ImageInfo> exportImageList = gifUpdateEvent.images;
            for (ImageInfo exportImageInfo : exportImageList) {
                AbsImageInfo absImageInfo = getCurrentImage();
                if (absImageInfo != null && absImageInfo.isCloud()) {
                    CloudImageInfo cloudImageInfo = (CloudImageInfo) absImageInfo;
                    if ((cloudImageInfo.uniqueKey != null && cloudImageInfo.uniqueKey.equals(exportImageInfo.uniqueKey))
                            || (cloudImageInfo.sourceUniqueKey != null && cloudImageInfo.sourceUniqueKey.equals(exportImageInfo.uniqueKey))) {
                        if (imageList.indexOf(absImageInfo) != -1) { // 当前移除了，就不做任何操作
                            ToastUtils.show(R.string.album_detail_export_finish, ToastUtils.TipType.TYPE_GREEN);
                            // The pending action runs only if the loading dialog is still up. For
                            // example with pendingAction 1 the draw runnable is posted 1000 ms
                            // later on drawBtn, with 2 the rotate runnable on rotationBtn, and
                            // pendingAction is reset to 0 either way.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                // Stores the exported local image before the dialog closes.
                                exportedInfo = exportImageInfo;
                                dismissLoading();
                                if (pendingAction == 1) {
                                    if (drawBtn != null) {
                                        drawBtn.postDelayed(new DrawAfterExportRunnable(this), 1000);
                                    }
                                } else if (pendingAction == 2) {
                                    if (rotationBtn != null) {
                                        rotationBtn.postDelayed(new RotateAfterExportRunnable(this), 1000);
                                    }
                                }
                                pendingAction = 0;
                            }
                        }
                        return;
                    }
                }
            }
        } else if (gifUpdateEvent.getType() == 6) {
            // Type 6: if any event image's key equals photoId exactly, case included, the pager
            // re-seeks to it.
            if (gifUpdateEvent.images == null || gifUpdateEvent.images.size() <= 0) {
                return;
            }
            // 找到对应的位置，刷新Item的状态
            for (int i = 0; i < gifUpdateEvent.images.size(); i++) {
                ImageInfo info = gifUpdateEvent.images.get(i);
                if (TextUtils.isEmpty(info.getUpperKey()) || TextUtils.isEmpty(photoId)) {
                    continue;
                }
                if (info.getUpperKey().equals(photoId)) {
                    seekToPhoto();
                }
            }
        }
    }

    /**
     * Returns the image at the pager's current index, or null when the pager or list is missing or
     * the index lies outside the list, as after removals that shrink it.
     */
    final AbsImageInfo getCurrentImage() {
        if (viewPager == null || imageList == null) {
            return null;
        }
        int index = viewPager.getCurrentItem();
        if (index >= 0 && index < imageList.size()) {
            return imageList.get(index);
        }
        return null;
    }

    /**
     * True, with an orange toast, only for a logged-in user when ImageFilterManager holds the
     * current image's uniqueKey; while logged out nothing is blocked.
     */
    private boolean isEditBlocked() {
        if (AccountManager.getInstance().isLoggedIn()) {
            AbsImageInfo image = getCurrentImage();
            if (image != null && !TextUtils.isEmpty(image.uniqueKey) && ImageFilterManager.getInstance().contains(image.uniqueKey)) {
                ToastUtils.show(R.string.photo_not_support_edit, ToastUtils.TipType.TYPE_ORANGE);
                return true;
            }
        }
        return false;
    }

    /**
     * False, with a toast, only when the source code is 2 and the current image is a GIF with a
     * uniqueKey; every other case allows the lock action.
     */
    private boolean canEncryptEdit() {
        if (keyFrom == 2) {
            AbsImageInfo image = getCurrentImage();
            if (image != null && !TextUtils.isEmpty(image.uniqueKey) && ImageInfoUtil.isGif(image)) {
                ToastUtils.show(getString(R.string.photo_not_support_encrypt), ToastUtils.TipType.TYPE_ORANGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Still photos only: false for null, video or GIF. isDrawable applies the same test.
     */
    private boolean isEditable(AbsImageInfo info) {
        return info != null && (!ImageInfoUtil.isVideo(info) && !ImageInfoUtil.isGif(info));
    }

    /**
     * False for null as well as for video, so the upload check also rejects a missing page.
     */
    private boolean isNotVideo(AbsImageInfo info) {
        return info != null && !ImageInfoUtil.isVideo(info);
    }

    private boolean isDrawable(AbsImageInfo info) {
        return info != null && (!ImageInfoUtil.isVideo(info) && !ImageInfoUtil.isGif(info));
    }

    /**
     * Rejects video with a toast; everything else passes.
     */
    private boolean checkShareable(AbsImageInfo info) {
        if (ImageInfoUtil.isVideo(info)) {
            ToastUtils.show(getString(R.string.share_not_support_video), ToastUtils.TipType.TYPE_ORANGE);
            return false;
        }
        return true;
    }

    /**
     * Dispatches bar buttons by view id. Most actions fetch the current page again and stop, with
     * a toast or silently, when it is null, unsupported or cloud-only.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_photo_back_btn:
                fadeOutAndFinish();
                break;
            case R.id.detail_photo_share_iv: {
                AbsImageInfo image = getCurrentImage();
                if (checkShareable(image) && image != null) {
                    ArrayList<AbsImageInfo> list = new ArrayList<>();
                    list.add(image);
                    // Shares a one-element list; the GIF report is sent after the share call.
                    ShareManager.share(this, list, new ShareCallback(this, image));
                    if (ImageInfoUtil.isGif(image)) {
                        ReportFacade.report(80723);
                    }
                }
                break;
            }
            case R.id.detail_photo_upload_btn:
                // Upload refuses video, and also a null page, with the same toast. Reports differ
                // for logged-out users, then checkLogin runs with a BackupLoginCallback that
                // receives this activity.
                if (!isNotVideo(getCurrentImage())) {
                    ToastUtils.show(getString(R.string.cloud_album_not_support_video), ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                AbsImageInfo image = getCurrentImage();
                if (image != null && ImageInfoUtil.isGif(image)) {
                    ReportFacade.report(80222);
                }
                if (!AccountManager.getInstance().isLoggedIn()) {
                    if (image != null && ImageInfoUtil.isGif(image)) {
                        ReportFacade.report(80247);
                    } else {
                        ReportFacade.report(80132);
                    }
                }
                LoginDialogBuilder.with(this).setMessage(getString(R.string.dialog_login_msg_backup)).checkLogin(new BackupLoginCallback(this));
                break;
            case R.id.detail_photo_download_btn:
                AbsImageInfo cloudInfo = getCurrentImage();
                // Download applies only to cloud pages; the cast to CloudImageInfo relies on
                // isCloud() being true.
                if (cloudInfo == null || !cloudInfo.isCloud()) {
                    return;
                }
                ArrayList<CloudImageInfo> downList = new ArrayList<>();
                downList.add((CloudImageInfo) cloudInfo);
                DelayUtils.downloadToLocal(this, downList);
                ReportFacade.report(80622);
                break;
            case R.id.detail_photo_cancel_btn:
                // Cancel restores the view and unlocks the pager; OK saves first, then clears
                // rotateMode and returns to normal mode.
                cancelRotate();
                setBarState(NORMAL_MODE);
                break;
            case R.id.detail_photo_ok_btn:
                saveEdit();
                rotateMode = 0;
                setBarState(NORMAL_MODE);
                break;
            case R.id.detail_photo_lock_btn:
                // Lock stops when canEncryptEdit refuses; otherwise it records entrance 1 with
                // PrivacyManager before showing the dialog.
                if (canEncryptEdit()) {
                    ReportFacade.report(80658);
                    PrivacyManager.setEntrance(1);
                    if (ImageInfoUtil.isGif(getCurrentImage())) {
                        ReportFacade.report(80727);
                    }
                    showLockDialog();
                }
                break;
            case R.id.detail_photo_rotation_btn:
                // Rotation checks run in order: filtered image, video or GIF, no page, cloud
                // image; only a local still photo reaches startRotate.
                if (!isEditBlocked()) {
                    // 判断当前图是不可编辑的
                    if (!isEditable(getCurrentImage())) {
                        ToastUtils.show(getString(R.string.photo_not_support_rotate), ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                    AbsImageInfo editImage = getCurrentImage();
                    if (editImage == null) {
                        return;
                    }
                    if (editImage.isCloud()) {
                        ToastUtils.show(R.string.cloud_photo_not_support_draw, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                    startRotate();
                    ReportFacade.report(80376);
                }
                break;
            case R.id.detail_photo_edit_gif://打开制作GIF的界面
                if (getCurrentImage() != null) {
                    try {
                        ReportFacade.report(80915);
                        // Opens the GIF editor on the current file path; a FileNotFoundException
                        // from it is only printed.
                        DelayUtils.openGifEditor(this, getCurrentImage().path);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.detail_photo_draw_btn:
                // Drawing follows the same checks as rotation except the filter check.
                if (!isDrawable(getCurrentImage())) {
                    ToastUtils.show(getString(R.string.photo_not_support_draw), ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                AbsImageInfo drawImage = getCurrentImage();
                if (drawImage == null) {
                    return;
                }
                if (drawImage.isCloud()) {
                    ToastUtils.show(R.string.cloud_photo_not_support_rotate, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                openDrawActivity();
                break;
            case R.id.detail_photo_remove_btn:
                if (!isEditBlocked()) {
                    // With source code 25 the current page is cast to CloudImageInfo, so this path
                    // requires a cloud image, and removal waits for confirmation in a dialog;
                    // other sources go through the delete helper.
                    if (keyFrom == 25) {
                        CloudImageInfo info = (CloudImageInfo) getCurrentImage();
                        ArrayList<CloudImageInfo> tempList = new ArrayList<>();
                        tempList.add(info);
                        DialogBuilder builder = new DialogBuilder(this, AlbumDetailActivity.class);
                        builder.setTitle(getString(R.string.has_remove_from_album)).setMessage(getString(R.string.has_remove_from_album_dialog_msg))
                                .setPositiveButton(getString(R.string.remove), new RemoveConfirmListener(this, info, tempList)).setNegativeButton(getString(R.string.cancel), new RemoveCancelListener(this));
                        builder.create(2).show();
                    } else {
                        showDeleteDialog(); // 显示删除对话框
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log(TAG, "resultCode" + resultCode);
        // Only the draw request is handled, and only RESULT_OK triggers onDrawResult; other codes
        // and results are logged and ignored.
        switch (requestCode) {
            case draw_resquest_code:
                if (resultCode == RESULT_OK) {
                    onDrawResult();
                }
                break;
            default:
                break;
        }
    }

    // 加密当前图片
    final void onDrawResult() {
        // Video is refused with a toast. Otherwise the current image becomes the selection in
        // ImageSelectionManager and the activity closes with a vertical animation.
        if (ImageInfoUtil.isVideo(getCurrentImage())) {
            ToastUtils.show(getString(R.string.video_no_support_encrypt), ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        ArrayList<AbsImageInfo> list = new ArrayList<AbsImageInfo>();
        list.add(getCurrentImage());
        ImageSelectionManager.getInstance().setImages(list);
        finish();
        overridePendingTransition(R.anim.activity_close_enter_vertical, R.anim.activity_close_exit_zoom_out);
        // The guide runnable is posted on the application's main handler with a 500 ms delay, so
        // it runs after this activity starts finishing; it is skipped once P_F_L is false.
        if (PrefStore.getInstance().getBoolean("P_F_L", true)) {
            GalleryApp.getInstance().mainHandler.postDelayed(new PrivacyGuideRunnable(this), 500);
        }
    }

    private void showLockDialog() {
        // The first use clears the lock hint for good by storing false.
        if (PrefStore.getInstance().getBoolean("D_M_F_L_N", true)) {
            PrefStore.getInstance().putBoolean("D_M_F_L_N", false);
            lockHintView.setVisibility(View.GONE);
        }
        // The login check runs only when DelayUtils.checkAvailable passes for 2; LockLoginCallback
        // receives this activity.
        if (DelayUtils.checkAvailable(this, 2)) {
            LoginDialogBuilder.with(this).setMessage(getString(R.string.dialog_login_msg_lock)).checkLogin(new LockLoginCallback(this));
        }
    }

    private void openDrawActivity() {
        AbsImageInfo info = getCurrentImage();
        // The file must exist on disk; Glide's memory cache is cleared before DrawManActivity
        // starts with the path and 6. The draw hint is dismissed once and D_M_F_U stored as false.
        if (info != null && new File(info.path).exists()) {
            com.bumptech.glide.Glide.get((Context) this).clearMemory();
            DrawManActivity.start(this, info.path, 6);
            if (PrefStore.getInstance().getBoolean("D_M_F_U", true)) {
                PrefStore.getInstance().putBoolean("D_M_F_U", false);
                drawHintView.setVisibility(View.GONE);
            }
            ReportFacade.report(80261);
        } else {
            // A missing file shows a toast and closes any loading dialog.
            ToastUtils.show(R.string.file_not_exist, ToastUtils.TipType.TYPE_ORANGE);
            dismissLoading();
        }
    }

    final void addToAlbum() {
        AbsImageInfo info = getCurrentImage();
        if (info == null) {
            return;
        }
        ArrayList<AbsImageInfo> list = new ArrayList<AbsImageInfo>();
        int cloudCount = 0;
        boolean unsupported = false;
        // Classifies the one current image: already backed up counts toward the total but is not
        // uploaded, video is refused, and a local file that exists is queued. A missing file falls
        // through every branch and counts as nothing.
        if (info.isBackedUp()) {
            cloudCount++;
        } else if (ImageInfoUtil.isVideo(info)) {
            unsupported = true;
        } else if (new File(info.path).exists()) {
            list.add(info);
        }
        if (unsupported) {
            ToastUtils.show(getString(R.string.cloud_album_not_support_video), ToastUtils.TipType.TYPE_ORANGE);
        }
        // Example: a backed-up image gives 0 + 1 = 1, so the green toast shows 1 but no upload
        // starts because the list is empty; a video gives 0 and stops after its toast.
        int selectedCount = list.size() + cloudCount;
        if (selectedCount != 0) {
            boolean canContinue = DelayUtils.checkAvailable(this, 0);
            if (canContinue) {
                ToastUtils.show(String.format(getString(R.string.cloud_album_add_to_fixed), selectedCount), ToastUtils.TipType.TYPE_GREEN);
                if (list.size() > 0) {
                    // Without an album name the image goes to the plain upload; with one, an
                    // AlbumItem carrying that name, id 0, sort index 1 and type 0 is the target.
                    if (TextUtils.isEmpty(albumName)) {
                        DelayUtils.upload(this, list, 6);
                    } else {
                        AlbumItem albumItem = new AlbumItem();
                        albumItem.albumId = 0;
                        albumItem.sortIndex = 1;
                        albumItem.type = 0;
                        albumItem.name = albumName;
                        DelayUtils.uploadToAlbum(this, albumItem, list, 6);
                    }
                    if (!ImageInfoUtil.isGif(info)) {
                        ReportFacade.report(80131);
                    }
                    ReportFacade.report(80621);
                }
            }
        }
    }

    final void showInfoPopup() {
        // Stops quietly when the pager or list is missing, the index is past the end, or the
        // activity is finishing.
        if (null == imageList || viewPager == null) {
            return;
        }
        if (viewPager.getCurrentItem() >= imageList.size()) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        AbsImageInfo data = imageList.get(viewPager.getCurrentItem());
        if (data == null) {
            return;
        }
        // A video with unknown width is measured through MediaMetadataRetriever and the result
        // stored on the info. Any failure, including a null metadata string that parseInt rejects,
        // is ignored and leaves what was not yet parsed unchanged; the retriever is released in
        // all cases.
        if (ImageInfoUtil.isVideo(data) && data.width == 0) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(data.path);
                data.width = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                data.height = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            } catch (Exception e) {
                //ignore
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    //ignore
                }
            }
        }

        View contentView = LayoutInflater.from(this).inflate(R.layout.pic_detail_popup, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and touchable outside, with a background drawable set, so a tap outside the
        // popup dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.tool_bar_black));
        popupWindow.setBackgroundDrawable(dw);
        // One StringBuilder is reused, cleared before each field, and every line starts with four
        // spaces; a cloud image shows a fixed label instead of a path.
        StringBuilder sb = new StringBuilder();
        // 显示路径
        TextView pathInfo = (TextView) (contentView.findViewById(R.id.path_info));
        if (data.isCloud()) { //如果是云端图片
            sb.append("    ").append(getString(R.string.picture_path_cloud));
        } else {
            sb.append("    ").append(data.path);
        }
        pathInfo.setText(sb.toString());
        //显示大小
        TextView sizeTextView = (TextView) contentView.findViewById(R.id.size_info);
        sb.delete(0, sb.length());
        sb.append("    ").append(FileSizeUtil.formatSize(data.fileSize));
        sizeTextView.setText(sb.toString());

        //显示分辨率
        TextView resolutionInfo = (TextView) contentView.findViewById(R.id.resolution_info);
        sb.delete(0, sb.length());
        sb.append("    ").append(data.width).append("x").append(data.height);
        resolutionInfo.setText(sb.toString());

        //显示时间
        TextView dateTextView = (TextView) contentView.findViewById(R.id.date_info);
        sb.delete(0, sb.length());
        // The date taken uses a 12-hour clock with an AM/PM marker.
        sb.append("    ").append(DateFormat.format("yyyy/MM/dd h:mmaa", ImageInfoUtil.getDateTaken(data)));
        dateTextView.setText(sb.toString());

        popupWindow.setTouchInterceptor(new PopupTouchInterceptor(this, popupWindow));
        popupWindow.setOnDismissListener(new PopupDismissListener(this));

        // 设置动画
        popupWindow.setAnimationStyle(R.style.popup_animation_from_bottom);

        // The popup sits just above the bottom bar when it is visible, otherwise above the
        // navigation bar, or at the screen edge with offset 0 when there is none.
        int navBarOffset = 0;
        if (statusBarHelper.hasNavigationBar()) {
            navBarOffset = statusBarHelper.getConfig().getNavigationBarHeight();
        }
        if (bottomVisible) {
            popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, bottomFunctionView.getHeight());
        } else {
            popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, navBarOffset);
        }
    }

    /**
     * Slides the top bar to y 0 or to minus its height over 300 ms after the delay. The view is
     * made visible first because state -1 leaves it INVISIBLE, and topVisible is set at once,
     * before the slide ends.
     */
    private void animateTopBar(boolean visible, int delay) {
        if (topNormalView != null) {
            topNormalView.setVisibility(View.VISIBLE);
            int height = topNormalView.getHeight();
            ObjectAnimator anim;
            if (visible) {
                topVisible = true;
                anim = ObjectAnimator.ofFloat(topNormalView, "Y", 0);
            } else {
                topVisible = false;
                anim = ObjectAnimator.ofFloat(topNormalView, "Y", -height);
            }
            anim.setStartDelay(delay);
            anim.setDuration(300);
            anim.start();
        }
    }

    /**
     * Same slide as the top bar, applied to the commit bar and commitVisible.
     */
    private void animateCommitBar(boolean visible, int delay) {
        if (topCommitView != null) {
            topCommitView.setVisibility(View.VISIBLE);
            int height = topCommitView.getHeight();
            ObjectAnimator anim;
            if (visible) {
                commitVisible = true;
                anim = ObjectAnimator.ofFloat(topCommitView, "Y", 0);
            } else {
                commitVisible = false;
                anim = ObjectAnimator.ofFloat(topCommitView, "Y", -height);
            }
            anim.setStartDelay(delay);
            anim.setDuration(300);
            anim.start();
        }
    }

    /**
     * Slides from the current y to pagerHeight - height when shown or to pagerHeight + height when
     * hidden; for example pager 1920 and bar 200 give 1720 shown and 2120 hidden. Starting from
     * the current y keeps an interrupted slide from jumping.
     */
    private void animateBottomBar(boolean visible, int delay) {
        if (bottomFunctionView != null) {
            bottomFunctionView.setVisibility(View.VISIBLE);
            int height = bottomFunctionView.getMeasuredHeight();
            int pagerHeight = viewPager.getHeight();
            ObjectAnimator anim;
            float yValue = bottomFunctionView.getY();
            if (visible) {
                bottomVisible = true;
                anim = ObjectAnimator.ofFloat(bottomFunctionView, "Y", yValue, pagerHeight - height);
                anim.setDuration(300);
            } else {
                bottomVisible = false;
                anim = ObjectAnimator.ofFloat(bottomFunctionView, "Y", yValue, height + pagerHeight);
                anim.setDuration(300);
            }
            anim.setStartDelay(delay);
            anim.start();
        }
    }

    /**
     * The three bar modes; setBarState also accepts -1.
     */
    private static final int HORIZON_MODE = 0;  // 全屏模式
    private static final int NORMAL_MODE = 1;   // 正常模式
    private static final int EDIT_MODE = 2;     // 编辑模式

    /**
     * Moves the bars toward a mode, animating only bars whose flag differs, so repeating a mode
     * starts no new slides. Fullscreen hides all three bars and goes immersive; edit shows the
     * commit and bottom bars; -1 hides top and bottom at once and leaves the commit bar and system
     * bars alone; any other value, normal mode included, shows top and bottom and hides the commit
     * bar.
     */
    public void setBarState(int barState) {
        this.barState = barState;
        if (barState == HORIZON_MODE) {
            if (topVisible) {
                animateTopBar(false, 0);
            }
            if (commitVisible) {
                animateCommitBar(false, 0);
            }
            if (bottomVisible) {
                animateBottomBar(false, 0);
            }
            setStatusBarMode(true);
        } else if (barState == EDIT_MODE) {
            if (topVisible) {
                animateTopBar(false, 0);
            }
            if (!commitVisible) {
                animateCommitBar(true, 0);
            }
            if (!bottomVisible) {
                animateBottomBar(true, 0);
            }
            setStatusBarMode(false);
        } else if (barState == -1) {
            topNormalView.setVisibility(View.INVISIBLE);
            bottomFunctionView.setVisibility(View.INVISIBLE);
            bottomVisible = false;
            topVisible = false;
        } else {
            if (!topVisible) {
                animateTopBar(true, 0);
            }
            if (commitVisible) {
                animateCommitBar(false, 0);
            }
            if (!bottomVisible) {
                animateBottomBar(true, 0);
            }
            setStatusBarMode(false);
        }
    }

    private void startRotate() {
        // The first press enters edit mode, locks the pager and zeroes the degree sum; later
        // presses only add another step.
        if (rotateMode == 0) {
            setBarState(EDIT_MODE);
            viewPager.setLocked(true);
            rotateDegree = 0;
        }
        rotateMode = 1;
        rotateImage();
    }

    /**
     * Zero means unmeasured; rotateImage measures again on its next call.
     */
    private void resetBitmapSize() {
        bitmapWidth = 0;
        bitmapHeight = 0;
    }

    private void rotateImage() {
        //获取当前ViewPager选中的ZoomableImageView
        int index = viewPager.getCurrentItem();
        // The page view is found by using the current index as a view id, which requires each
        // page's id to equal its position. If none is found nothing rotates and rotateDegree is
        // unchanged.
        ZoomableImageView view = (ZoomableImageView) viewPager.findViewById(index);
        if (view != null) {
            //向左转90度
            rotateDegree += -90f;
            view.rotateBy(-90f, 300);

            // Measured once per page: display rect divided by current scale gives the size at
            // scale 1. A null rect or zero scale leaves 0, and the scale below then falls back to
            // 1.
            if (bitmapWidth <= 0 || bitmapHeight <= 0) { // 如果宽高值小于等于0，就要保存下来
                float currentScale = view.getScale();
                RectF rect = view.getDisplayRect();
                if (rect != null && currentScale > 0) {
                    bitmapWidth = rect.width() / currentScale;
                    bitmapHeight = rect.height() / currentScale;
                }
            }
            float rotateNewScale = 1.0f;  // 旋转后的缩放比例
            // 判断是否初始化了bitmapWidth，如果没有就直接设置，否则走正常流程
            if (bitmapWidth != 0 && bitmapHeight != 0) {
                // 获取ZoomableImageView的宽高
                float bitmapNewWidth = bitmapWidth;
                float bitmapNewHeight = bitmapHeight;
                float containerWidth = view.getWidth();
                float containerHeight = view.getHeight();

                // Picks the scale that fits the rotated image; the int cast happens before the
                // modulo. Example: container 1080x1920, image 1080x810 at scale 1. At -90 there is
                // no swap: 1920/1080 = 1.78 and 1080/810 = 1.33, so 1.33. At -180 the sizes swap:
                // 1920/810 = 2.37 and 1080/1080 = 1, so 1.
                if ((int) rotateDegree % 180 == 0) { // 旋转角度为180的整数倍时
                    bitmapNewWidth = bitmapHeight;
                    bitmapNewHeight = bitmapWidth;
                }
                float heightScale = containerHeight / bitmapNewWidth; // 图片高度的缩放比例
                rotateNewScale = heightScale;
                float widthScale = containerWidth / bitmapNewHeight; // 图片宽度的缩放比例
                // Keeps the smaller of the two scales; on a tie widthScale is taken, which is the
                // same value.
                if (!(heightScale < widthScale)) {
                    rotateNewScale = widthScale;
                }
            }
            // 按新的比例缩放
            view.setScale(rotateNewScale, true);
        }
    }

    private void resetRotate() {
        rotateMode = 0;
        int index = viewPager.getCurrentItem();
        ZoomableImageView view = (ZoomableImageView) viewPager.findViewById(index);
        if (view != null) {
            // Undo turn: unary minus binds before %, so a sum of -270 gives 270 and -360 gives 0.
            // rotateMode is cleared even when no view is found; the degree sum only when one is.
            float roateva = -rotateDegree % 360;
            rotateDegree = 0;
            view.rotateBy(roateva, 300);
            view.setZoomTransitionDuration(300);
            view.setScale(1.0f, true);
        }
    }

    /**
     * 删除当前确认对话框
     */
    private void showDeleteDialog() {
        // Hands a one-element list to the delete helper from getPhotoOperator(); DeleteCallback
        // gets the same list.
        AbsImageInfo image = getCurrentImage();
        if (image != null) {
            ArrayList<AbsImageInfo> list = new ArrayList<>(1);
            list.add(image);
            getPhotoOperator().getDeleteHelper().delete(this, list, new DeleteCallback(this, list));
        }
    }

    private void saveEdit() {
        // Acts only while rotating. A cloud or non-JPEG image goes through saveEditedImage, which
        // re-encodes the displayed bitmap; a JPEG is kept and only its EXIF orientation tag
        // rewritten.
        if (rotateMode == 1) {
            AbsImageInfo info = getCurrentImage();
            if (info != null) {
                if (info.isCloud() || ImageInfoUtil.isNotJpeg(info)) {
                    saveEditedImage(info);
                } else {
                    saveExifRotation(info);
                }
                ToastUtils.show(R.string.saved, ToastUtils.TipType.TYPE_GREEN);
            }
        }
    }

    private void saveExifRotation(AbsImageInfo info) {
        try {
            ExifWriter writer = new ExifWriter(info.path);
            // The new tag combines this edit with the stored rotation. Example: rotation 0 and one
            // press give -90, normalized to 270, tag 8; rotation 90 and one press give 0, tag 1.
            int ort = degreeToOrientation((int) rotateDegree + info.rotation);
            writer.setAttribute("Orientation", String.valueOf(ort));
            writer.save();
            // Only local images update ImageDataManager, and the cast to ImageInfo relies on that
            // check.
            if (info.isLocal()) {
                ImageDataManager.getInstance().update((ImageInfo) info);
            }
            ReportFacade.report(80087);
        } catch (Exception e) {
            LogUtil.log(TAG, e.toString());
        }
        // Runs after the try, so the pager is unlocked whether or not the write failed.
        viewPager.setLocked(false);
    }

    private void saveEditedImage(AbsImageInfo info) {
        int index = viewPager.getCurrentItem();
        ZoomableImageView view = (ZoomableImageView) viewPager.findViewById(index);
        // Needs the page view, a local image and a drawable; the drawable is cast to
        // BitmapDrawable and saved as a new copy.
        if (view != null && info.isLocal() && view.getDrawable() != null) {
            BitmapDrawable bitmap = (BitmapDrawable) view.getDrawable();
            saveBitmap(bitmap.getBitmap(), (ImageInfo) info, true);
        }
    }

    private String generateFileName(String oldName) {
        String prefix = "IMG";
        if (TextUtils.isEmpty(prefix)) {
            return null;
        }

        // The name depends only on the current time, following the pattern
        // IMG_yyyyMMdd_HHmmss.jpg.
        String time = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
        return prefix + "_" + time + ".jpg";
    }

    private boolean saveBitmap(final Bitmap bitmap, final ImageInfo oldImageInfo, final boolean isCopy) {
        if (bitmap == null || oldImageInfo == null) {
            return false;
        }
        boolean result = false;
        String oldFilePath = oldImageInfo.path;
        long time = ImageInfoUtil.getDateTaken(oldImageInfo);
        File oldFile = new File(oldFilePath);
        String fileName;
        File dir;
        // A copy goes into the app save directory under a fresh name; otherwise the original file
        // is deleted first and the bitmap written under the same name in the same directory.
        if (isCopy) {
            dir = new File(StoragePath.getSaveDirPath());
            fileName = generateFileName(oldFile.getName());
        } else {
            dir = oldFile.getParentFile();
            fileName = oldFile.getName();
            oldFile.delete();
        }

        // mkdir creates only the last directory level.
        if (!dir.exists()) {
            dir.mkdir();
        }
        File picture = new File(dir, fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(picture);
            // Pixels are written unrotated at JPEG quality 100; the rotation travels in the
            // Orientation tag written next, and DateTime is set from the original's date taken.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            result = true;
            ExifWriter writer = new ExifWriter(picture.getAbsolutePath());
            String ort = String.valueOf(degreeToOrientation((int) rotateDegree));
            String newTime = DateUtil.formatExifDateTime(time);
            writer.setAttribute("Orientation", ort);
            writer.setAttribute("DateTime", newTime);
            writer.save();

            // A copy is scanned into a new ImageInfo, added to ImageDataManager and made the
            // target page; if the pager list does not hold it, seekToPhoto finds no match and the
            // page stays. An overwrite only updates the old entry.
            if (isCopy) {
                ImageInfo nInfo = new ImageInfo();
                nInfo.path = picture.getAbsolutePath();
                ImageInfoUtil.fillInfo(nInfo, true);
                ImageDataManager.getInstance().add(nInfo);
                photoId = nInfo.getUpperKey();
                seekToPhoto();
            } else {
                ImageDataManager.getInstance().update(oldImageInfo);
            }

        } catch (FileNotFoundException e) {
            result = false;
        } catch (IOException e) {
            result = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    private int degreeToOrientation(int degree) {
        int orientation = 1;
        // Normalizes into 0..359, then maps to EXIF orientation values: 90 to 6, 180 to 3, 270 to
        // 8, and anything else, 0 or an angle that is not a right angle, to 1. Example: -90 % 360
        // is -90, plus 360 gives 270, so 8.
        degree %= 360;
        if (degree < 0) {
            degree += 360;
        }
        if (degree == 90) {
            orientation = 6;
        } else if (degree == 180) {
            orientation = 3;
        } else if (degree == 270) {
            orientation = 8;
        }
        return orientation;
    }

    private void cancelRotate() {
        // Restores the view only while rotating, but unlocks the pager in every case.
        if (rotateMode == 1) {
            resetRotate();
            setBarState(NORMAL_MODE);
        }
        viewPager.setLocked(false);
    }

    private boolean isViewPager() {
        // False when the pager is null, which guards onSaveInstanceState if it runs before
        // initViews.
        return viewPager instanceof PhotoViewPager;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isViewPager()) {
            // Writes the three keys that loadIntentData reads back on recreation.
            outState.putBoolean("isLocked", viewPager.isLocked());
        }
        outState.putString("photo_id", photoId);
        outState.putInt("key_from", keyFrom);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back while idle fades out; back while rotating only cancels the rotation and returns
        // false without reaching super. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = handleBack();
            if (ret) {
                fadeOutAndFinish();
                ret = true;
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    private void fadeOutAndFinish() {
        // Fades the window from opaque to transparent over 300 ms; the listener is added after
        // start but on the same thread, so it is in place before the animation can end.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(getWindow().getDecorView(), "Alpha", 1.0f, 0f);
        fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
        fadeOut.setDuration(300);
        fadeOut.start();
        fadeOut.addListener(new FadeOutListener(this));
    }

    /**
     * 处理返回事件
     *
     * @return true，完成后退出Activity
     */
    private boolean handleBack() {
        boolean ret = false;
        // True only in mode 0; mode 1 cancels the rotation and returns false.
        switch (rotateMode) {
            case 0:
                ret = true;
                break;
            case 1:
                cancelRotate();
                break;
            default:
                break;
        }
        return ret;
    }

    private void dismissLoading() {
        // Acts only when the dialog is showing; the message is cleared before dismissing.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.setMessage("");
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions past the end, possible after removals, are ignored.
        if (imageList == null || position >= imageList.size()) {
            return;
        }
        AbsImageInfo imageInfo = imageList.get(position);
        // The selected page becomes photoId, so later seeks, saves and state restores follow it.
        photoId = imageInfo.getUpperKey();
        // Bars follow the page: no drawable yet hides them with state -1, a loaded drawable shows
        // normal mode, and fullscreen is left as it is. A page view that cannot be found leaves
        // the bars unchanged.
        if (viewPager.findViewById(position) != null) {
            //如果滑动到的图片没有Drawable的话，那么隐藏底部条
            if (((ZoomableImageView) viewPager.findViewById(position)).getDrawable() == null) {
                if (barState != HORIZON_MODE) { // 如果是全屏，不变状态
                    setBarState(-1);
                }
            } else {
                if (barState != HORIZON_MODE) {
                    setBarState(NORMAL_MODE);
                }
            }
        }
        //设置页面上按钮的状态
        if (keyFrom == 26) {
            uploadBtn.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.GONE);
        } else if (keyFrom == 5) {
            uploadBtn.setVisibility(View.GONE);
            downloadBtn.setVisibility(View.GONE);
        } else {
            if (imageInfo.isLocal()) {
                if (ImageInfoUtil.isGif(imageInfo)) {//隐藏旋转和涂鸦按钮，显示GIF编辑按钮
                    uploadBtn.setVisibility(View.VISIBLE);
                    rotationBtn.setVisibility(View.GONE);
                    drawBtn.setVisibility(View.GONE);
                    setRotateButtonsVisible(true);
                } else {
                    if (imageInfo.isBackedUp()) {
                        uploadBtn.setVisibility(View.GONE);
                        downloadBtn.setVisibility(View.GONE);
                    } else {
                        uploadBtn.setVisibility(View.VISIBLE);
                        downloadBtn.setVisibility(View.GONE);
                    }
                    rotationBtn.setVisibility(View.VISIBLE);
                    drawBtn.setVisibility(View.VISIBLE);
                    bottomFunctionView.setWeightSum(4f);
                    setRotateButtonsVisible(false);
                }
            } else {
                uploadBtn.setVisibility(View.GONE);
                rotationBtn.setVisibility(View.GONE);
                drawBtn.setVisibility(View.GONE);
                bottomFunctionView.setWeightSum(2f);
                downloadBtn.setVisibility(View.VISIBLE);
            }
        }
        // The cached bitmap size is for the previous page and is cleared.
        resetBitmapSize();
    }

    private void setRotateButtonsVisible(boolean isVisible) {
        // Animates only on a change of state, so repeated calls with the same flag do nothing.
        // Showing makes the GIF button visible first and runs a 0 to 1 animator over 500 ms;
        // hiding makes it gone first and runs 1 to 0. The listeners receive the layout params of
        // the neighbouring buttons.
        if (editGifBtn.getVisibility() == View.GONE && isVisible) {   // 显示编辑Gif按钮
            editGifBtn.setVisibility(View.VISIBLE);
            ValueAnimator translationAnim = ValueAnimator.ofFloat(0, 1f);
            translationAnim.setDuration(500);
            translationAnim.setInterpolator(new DecelerateInterpolator());
            final LinearLayout.LayoutParams trimParams = (LinearLayout.LayoutParams) lockLayout.getLayoutParams();
            final LinearLayout.LayoutParams deleteParams = (LinearLayout.LayoutParams) removeBtn.getLayoutParams();
            final LinearLayout.LayoutParams editGifParams = (LinearLayout.LayoutParams) editGifBtn.getLayoutParams();
            translationAnim.addUpdateListener(new ShowGifButtonUpdateListener(this, trimParams, deleteParams, editGifParams));
            if (!translationAnim.isRunning()) {
                translationAnim.start();
            }
        } else if (editGifBtn.getVisibility() == View.VISIBLE && !isVisible) {   // 隐藏编辑Gif按钮
            editGifBtn.setVisibility(View.GONE);
            ValueAnimator translationAnim = ValueAnimator.ofFloat(1f, 0f);
            translationAnim.setDuration(500);
            translationAnim.setInterpolator(new DecelerateInterpolator());
            final LinearLayout.LayoutParams trimParams = (LinearLayout.LayoutParams) lockLayout.getLayoutParams();
            final LinearLayout.LayoutParams deleteParams = (LinearLayout.LayoutParams) removeBtn.getLayoutParams();
            final LinearLayout.LayoutParams rateParams = (LinearLayout.LayoutParams) rotationBtn.getLayoutParams();
            final LinearLayout.LayoutParams drawParams = (LinearLayout.LayoutParams) drawBtn.getLayoutParams();
            translationAnim.addUpdateListener(new HideGifButtonUpdateListener(this, trimParams, deleteParams, rateParams, drawParams));
            if (!translationAnim.isRunning()) {
                translationAnim.start();
            }
        }
    }

    /**
     * 解决状态栏重合问题
     */
    private void adjustTopHeight(int topInset) {
        // Adds the inset to both top bars' heights; every call adds again, and the only caller is
        // initStatusBar.
        if (topNormalView != null && topCommitView != null) {
            RelativeLayout.LayoutParams normalLayoutParams = (RelativeLayout.LayoutParams) topNormalView.getLayoutParams();
            normalLayoutParams.height += topInset;
            topNormalView.setLayoutParams(normalLayoutParams);
            RelativeLayout.LayoutParams commitLayoutParams = (RelativeLayout.LayoutParams) topCommitView.getLayoutParams();
            commitLayoutParams.height += topInset;
            topCommitView.setLayoutParams(commitLayoutParams);
        }
    }

    /**
     * 解决导航栏重合问题
     */
    private void adjustBottomHeight(int bottomInset) {
        // Same growth for the bottom bar, by the navigation bar height.
        if (null != bottomFunctionView) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomFunctionView.getLayoutParams();
            layoutParams.height += bottomInset;
            bottomFunctionView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置沉浸式模式与非沉浸式模式
     *
     * @param immersive 沉浸式模式
     */
    private void setStatusBarMode(boolean immersive) {
        // Immersive window flags need KitKat; the navigation bar part runs on any level but only
        // when a navigation bar exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GalleryActionUtils.setImmersiveMode(immersive, this.getWindow());
        }
        setWindowMode(immersive);
    }

    /**
     * 是否沉浸式模式
     *
     * @param setting true 沉浸式模式
     */
    public void setWindowMode(boolean setting) {
        if (this.statusBarHelper.hasNavigationBar()) {
            DelayUtils.setNavigationBarHidden(setting, this.getWindow());
        }
    }

    public static void start(Activity activity, String photoId, ArrayList<AbsImageInfo> list, int keyFrom) {
        // Same launch without an album name.
        start(activity, photoId, null, list, keyFrom);
    }

    public static void start(Activity activity, String photoId, String albumName, ArrayList<AbsImageInfo> list, int keyFrom) {
        // The intent is built from the app context; the list itself travels in the static field,
        // not in the extras.
        Intent i = new Intent(AppContextHolder.context, PhotoViewActivity.class);
        i.putExtra("photo_id", photoId);
        i.putExtra("key_from", keyFrom);
        if (!TextUtils.isEmpty(albumName)) {
            i.putExtra("photo_in_who_album_name", albumName);
        }
        sharedImageList = new ArrayList<>();
        // A null or empty list falls back to the whole timeline from ImageDataManager.
        if (list != null && list.size() > 0) {
            sharedImageList.addAll(list);
        } else {
            ArrayList<AbsImageInfo> imageList = ImageDataManager.getInstance().getImageList("xx_media_type_timeline");
            sharedImageList.addAll(imageList);
        }
        try {
            // The window transition is turned off; a failure to start is only printed and skips
            // the report.
            activity.startActivity(i);
            activity.overridePendingTransition(0, 0);
            ReportFacade.report(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code that onActivityResult checks to route a successful result to onDrawResult.
     */
    private static final int draw_resquest_code = 0x01;
}
