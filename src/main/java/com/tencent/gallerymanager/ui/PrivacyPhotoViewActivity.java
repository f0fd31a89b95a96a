/*
 * Shows a swipeable full-screen pager of privacy photos, with top and bottom bars for back, share,
 * remove and unlock, and a popup of file details. The photos arrive through the static
 * transferPhotoList filled by startPhotoViewWithAlbum, or as a single file from a VIEW intent.
 * readIntentExtras fills photoList and photoId, and the activity finishes when there is nothing to
 * show. photoId follows the current page: onPageSelected updates it, and restorePhotoPosition and
 * selectPhotoById move the pager back to it at start-up or after the list changes. Bar visibility
 * follows currentPageMode through setPageMode, which animates the bars and switches full-screen
 * and immersive window modes, while ExitEvent messages on the event bus replace or trim the list.
 */
package com.tencent.gallerymanager.ui;

import com.tencent.gallerymanager.util.GalleryActionUtils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.DecodeFormat;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.account.AccountManager;
import com.tencent.gallerymanager.bean.EncryptState;
import com.tencent.gallerymanager.bean.ImageInfoUtil;
import com.tencent.gallerymanager.bean.PrivacyImageInfo;
import com.tencent.gallerymanager.event.ExitEvent;
import com.tencent.gallerymanager.manager.ActivityStateUtil;
import com.tencent.gallerymanager.manager.ImageSelectionManager;
import com.tencent.gallerymanager.share.ShareManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.immersive.ImmersiveHelper;
import com.tencent.gallerymanager.ui.components.photoview.OnPhotoTapListener;
import com.tencent.gallerymanager.ui.components.photoview.ZoomableImageView;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.DelayUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import eventbus.core.api.EventBusHolder;

import java.util.ArrayList;

public class PrivacyPhotoViewActivity extends BaseActivity2 implements androidx.viewpager.widget.ViewPager.OnPageChangeListener,
        View.OnClickListener {

    // Photos handed over by startPhotoViewWithAlbum before the activity starts
    private static ArrayList<PrivacyImageInfo> transferPhotoList = null;
    private static final String logTag = PrivacyPhotoViewActivity.class
            .getSimpleName();
    /**
     * Backing list for the pages. Its indexes are treated as pager positions by getCurrentPhoto,
     * showPhotoInfo and onPageSelected.
     */
    ArrayList<PrivacyImageInfo> photoList;
    /**
     * Key of the photo to show or currently shown, compared case-insensitively with getUpperKey().
     * It is saved across recreation as photo_id.
     */
    String photoId;
    /**
     * Only 0 is assigned here, in bindViews. canExitOnBack lets the back key exit only while it is
     * 0.
     */
    int pageState;
    /**
     * Restored from the saved isLocked value and passed to the pager in initPager.
     */
    private boolean locked;
    /**
     * Screen size, stored in initViews.
     */
    int displayWidth;
    int displayHeight;
    Context activityContext;
    private View removeButton;
    private View shareView;
    private View unlockButton;
    View rootLayout;
    private View topBar;
    private View bottomBar;
    PhotoViewPager photoPager;
    private PrivacyPhotoPagerAdapter pagerAdapter;
    private boolean firstLoaded;
    private CropOverlayView cropOverlay;
    private LoadingDialog loadingDialog;
    com.bumptech.glide.RequestBuilder<Drawable> glideRequest;
    private ImmersiveHelper navBarHelper;
    /**
     * Origin code from the key_from extra, with default 1. 5 marks a file opened by a VIEW intent,
     * and only 26 makes onPageSelected show the unlock button.
     */
    private int pendingFlag;
    private String albumName;
    private int pendingDelete;
    /**
     * Carries a value between the ActivityStateUtil.updateFlags calls in onResume and onStop.
     */
    private int systemUiFlag;
    /**
     * Both listeners are built with this activity when the instance is created.
     */
    View.OnLongClickListener onPhotoItemLongClickListener = new PhotoLongClickListener(this);
    OnPhotoTapListener pageListener = new PhotoTapHandler(this);
    /**
     * These hold the target state of the bar animations. They change when an animation starts, not
     * when it ends.
     */
    private boolean topBarVisible;
    private boolean bottomBarVisible;
    private boolean pendingRestore;
    /**
     * Last mode passed to setPageMode, or -1 until then. While it is 0, onPageSelected leaves the
     * bars hidden.
     */
    int currentPageMode;

    /**
     * Defaults are origin 1, an empty album name, both bars hidden and page mode -1.
     */
    public PrivacyPhotoViewActivity() {
        photoList = new ArrayList<>();
        pendingFlag = 1;
        albumName = "";
        pendingDelete = 0;
        systemUiFlag = 0;
        topBarVisible = false;
        bottomBarVisible = false;
        pendingRestore = false;
        currentPageMode = -1;
    }

    /**
     * The intent and saved state are read before the layout is set. If readIntentExtras finds no
     * photos, the activity finishes without registering on the event bus or inflating any views.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        activityContext = this;
        if (!readIntentExtras(bundle)) {
            finish();
        } else {
            EventBusHolder.getInstance().register(this);
            setContentView(R.layout.activity_privacy_photo_view);
            initViews();
        }
    }

    /**
     * These base-class hooks are left empty, and this screen returns no header or footer view
     * either.
     */
    @Override
    protected void onPhotoItemClick(View view, int position) {
    }

    @Override
    protected void onPhotoItemLongClick(View view, int position) {
    }

    @Override
    protected View getHeaderView() {
        return null;
    }

    @Override
    protected View getFooterView() {
        return null;
    }

    /**
     * Order matters here. bindViews must find the bars first, because initPager's
     * restorePhotoPosition can call onPageSelected, which uses unlockButton and setPageMode.
     * initStatusBar then enlarges the bars it found.
     */
    private void initViews() {
        bindViews();
        initPager();
        initStatusBar();
        displayWidth = ScreenUtils.getScreenWidth(this);
        displayHeight = ScreenUtils.getScreenHeight(this);
        rootLayout = findViewById(R.id.root_layout);
        // playEnterAnimation needs laid-out sizes, so it is reached from a pre-draw listener. It
        // ignores every call after its first.
        rootLayout.getViewTreeObserver().addOnPreDrawListener(new RootPreDrawListener(this));
    }

    /**
     * Runs once, guarded by firstLoaded. The crop overlay gets the area between the bars: a 150 px
     * top bar, a 1080x2000 pager and a 200 px bottom bar give Rect(0, 150, 1080, 1800). Both bars
     * are parked off-screen, top at Y -150 and bottom at Y 2000, and the whole window fades in
     * from alpha 0 to 1 over 300 ms.
     */
    final void playEnterAnimation() {
        if (!this.firstLoaded) {
            this.firstLoaded = true;
            Rect rect = new Rect(0, this.topBar.getHeight(), this.photoPager.getWidth(),
                    this.photoPager.getHeight() - this.bottomBar.getHeight());
            this.cropOverlay.setBitmapRect(rect);
            this.topBar.setY(-this.topBar.getMeasuredHeight());
            this.bottomBar.setY(this.photoPager.getMeasuredHeight());
            ObjectAnimator duration = ObjectAnimator.ofFloat(getWindow().getDecorView(), "Alpha",
                    new float[]{0.0F, 1.0F});
            duration.setInterpolator(new AccelerateDecelerateInterpolator());
            duration.setDuration(300L);
            duration.start();
        }
    }

    /**
     * Returns true when photoList ends up non-empty. Saved state is read first, then the static
     * transfer list, then the intent. An exception while reading the intent is printed and keeps
     * whatever was read before it.
     */
    private boolean readIntentExtras(Bundle bundle) {
        boolean hasPhotos = false;
        if (bundle != null) {
            this.locked = bundle.getBoolean("isLocked", false);
            photoId = bundle.getString("photo_id", this.photoId);
            pendingFlag = bundle.getInt("key_from", 1);
        }
        if (transferPhotoList != null && transferPhotoList.size() >= 0) {
            // The transfer list's entries are copied into photoList, so later changes to the
            // static list do not reach this activity.
            this.photoList.clear();
            this.photoList.addAll(transferPhotoList);
        } else {
            this.photoList.clear();
        }
        // photoId keeps the value restored from the bundle; otherwise it comes from the intent's
        // photo_id or from the viewed file's key. A missing extra leaves it null, and
        // selectPhotoById then finishes the activity.
        photoId = bundle != null ? bundle.getString("photo_id", "") : "";
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String action = intent.getAction();
                // Non-VIEW intents carry the photo_id and key_from extras, as put there by
                // startPhotoViewWithAlbum.
                if (TextUtils.isEmpty(action) || !"android.intent.action.VIEW".equals(action)) {
                    if (TextUtils.isEmpty(photoId)) {
                        photoId = intent.getStringExtra("photo_id");
                    }
                    pendingFlag = intent.getIntExtra("key_from", 1);
                } else {
                    // A VIEW intent discards any transfer list. Without a data Uri the list stays
                    // empty, and the activity finishes.
                    this.photoList.clear();
                    PrivacyImageInfo photoInfo = new PrivacyImageInfo();
                    Uri data = intent.getData();
                    if (data != null) {
                        String scheme = data.getScheme();
                        // A content Uri is resolved to a file path through the content resolver.
                        // Any other scheme, or no scheme, uses the Uri's path directly.
                        if (scheme == null || !"content".equals(scheme)) {
                            photoInfo.path = data.getPath();
                        } else {
                            photoInfo.path = ImageInfoUtil.getPathFromUri(data, getContentResolver());
                        }
                        this.photoList.add(photoInfo);
                        // Marks a single file opened from outside. onPageSelected keys
                        // unlock-button visibility on pendingFlag.
                        pendingFlag = 5;
                        photoId = photoInfo.getUpperKey();
                    }
                }
                // Read for both kinds of intent. It is null when the extra is absent.
                albumName = intent.getStringExtra("photo_in_who_album_name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // photoList is created in the constructor, so this is true when at least one photo was
        // loaded.
        if (this.photoList == null || this.photoList.size() > 0) {
            hasPhotos = true;
        }
        return hasPhotos;
    }

    /**
     * Resets pageState to 0 so that back can exit, and sends all four buttons to onClick.
     */
    private void bindViews() {
        this.topBar = findViewById(R.id.detail_photo_top_normal_view);
        this.bottomBar = findViewById(R.id.detail_photo_bottom_function_view);
        this.pageState = 0;
        this.unlockButton = findViewById(R.id.detail_photo_unlock_btn);
        this.unlockButton.setOnClickListener(this);
        this.removeButton = findViewById(R.id.detail_photo_remove_btn);
        this.removeButton.setOnClickListener(this);
        this.shareView = findViewById(R.id.detail_photo_share_view);
        shareView.setVisibility(View.VISIBLE);
        this.shareView.setOnClickListener(this);
        findViewById(R.id.detail_photo_back_btn).setOnClickListener(this);
    }

    /**
     * From Lollipop on, the window draws system bar backgrounds in primary_dark_black. When a
     * status bar or navigation bar is present, the top or bottom bar grows by that bar's height.
     */
    private void initStatusBar() {
        navBarHelper = new ImmersiveHelper(this);
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark_black));
        }
        if (this.navBarHelper.hasStatusBar()) {
            this.addTopBarHeight(this.navBarHelper.getNavBarInfo().getStatusBarHeight());
        }
        if (this.navBarHelper.hasNavBar()) {
            this.addBottomBarHeight(this.navBarHelper.getNavBarInfo().getNavBarHeight());
        }
    }

    /**
     * The shared Glide request fits each image to its view, skips the memory cache, decodes as
     * ARGB_8888 and shows no transition.
     */
    private void initPager() {
        this.glideRequest = com.bumptech.glide.Glide
                .with(this)
                .asDrawable()
                .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                .apply(RequestOptions.fitCenterTransform().skipMemoryCache(true).format(DecodeFormat.PREFER_ARGB_8888));
        this.pagerAdapter = new PrivacyPhotoPagerAdapter(this, this);
        this.photoPager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
        this.photoPager.setAdapter(this.pagerAdapter);
        this.photoPager.addOnPageChangeListener(this);
        this.photoPager.setLocked(this.locked);
        this.cropOverlay = (CropOverlayView) findViewById(R.id.CropOverlayView);
        // The crop overlay starts invisible with an empty rect. playEnterAnimation later gives it
        // the area between the bars.
        this.cropOverlay.setCropOptions(2, false, 1, 1);
        this.cropOverlay.setVisibility(View.INVISIBLE);
        Rect rect = new Rect(0, 0, 0, 0);
        this.cropOverlay.setBitmapRect(rect);
        // The start page is chosen before the adapter is refreshed. restorePhotoPosition may call
        // onPageSelected, which needs bindViews to have run.
        this.restorePhotoPosition();
        this.pagerAdapter.notifyDataChanged();
    }

    /**
     * Glide's memory cache is cleared on exit. The pager listener is removed only if initViews
     * created the pager, which does not happen when onCreate finished early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        EventBusHolder.getInstance().unregister(this);
        com.bumptech.glide.Glide.get(getApplicationContext()).clearMemory();
        if (this.photoPager != null) {
            this.photoPager.removeOnPageChangeListener(this);
        }
    }

    /**
     * Points the pager back at photoId after the list changes. A null list, an empty photoId or an
     * empty list finishes the activity. Otherwise the first photo whose key matches
     * case-insensitively is selected: with keys A, B, C and photoId b, the pager moves to position
     * 1.
     */
    private void selectPhotoById() {
        int i = 0;
        if (this.photoList == null || TextUtils.isEmpty(photoId)) {
            finish();
            return;
        }
        if (photoList.size() > 0) {
            while (i < photoList.size()) {
                PrivacyImageInfo photoInfo2 = photoList.get(i);
                if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(photoInfo2.getUpperKey())
                        && photoInfo2.getUpperKey().equalsIgnoreCase(photoId)) {
                    // Selecting the page that is already current fires no callback, so
                    // onPageSelected(i) is called directly to refresh photoId and the bars. If no
                    // photo matches, the current page is kept.
                    if (this.photoPager.getCurrentItem() == i) {
                        onPageSelected(i);
                        return;
                    } else {
                        this.photoPager.setCurrentItem(i);
                        return;
                    }
                } else {
                    i++;
                }
            }
            return;
        }
        finish();
    }

    /**
     * Runs at start-up, and unlike selectPhotoById it never finishes the activity. The first match
     * wins, and the loop stops right after it.
     */
    private void restorePhotoPosition() {
        if (this.photoList != null && !TextUtils.isEmpty(photoId)) {
            boolean found = false;
            for (int i = 0; i < this.photoList.size(); i++) {
                PrivacyImageInfo photoInfo = photoList.get(i);
                String upperKey = photoInfo.getUpperKey();
                String upperKey2 = photoId;
                if (!TextUtils.isEmpty(upperKey) && !TextUtils.isEmpty(upperKey2)
                        && upperKey.equalsIgnoreCase(upperKey2)) {
                    this.photoPager.setCurrentItem(i);
                    // setCurrentItem(0) on a pager already at 0 fires no page-selected callback,
                    // so the first item is announced directly through onPageSelected(0). With no
                    // match the pager stays at 0 and onPageSelected() is not called.
                    if (i == 0) {
                        onPageSelected(i);
                    }
                    found = true;
                }
                if (found) {
                    return;
                }
            }
        }
    }

    /**
     * Returns null before the pager exists or when the current index is outside the list. For
     * example, index 3 after the list shrank to three items gives null.
     */
    final PrivacyImageInfo getCurrentPhoto() {
        if (this.photoPager == null || this.photoList == null) {
            return null;
        }
        int currentItem = this.photoPager.getCurrentItem();
        if (currentItem < 0 || currentItem >= this.photoList.size()) {
            return null;
        }
        return this.photoList.get(currentItem);
    }

    /**
     * Blocks an action only for a logged-in user whose current photo has privacyType equal to
     * encrypt_moving, and then shows an orange toast. When logged out, or with no current photo,
     * the action goes ahead.
     */
    private boolean checkCannotUnlock() {
        if (AccountManager.getInstance().isLoggedIn()) {
            PrivacyImageInfo currentPhoto = this.getCurrentPhoto();
            if (currentPhoto == null || currentPhoto.privacyType != EncryptState.encrypt_moving.getValue()) {
                return false;
            } else {
                ToastUtils.show(R.string.can_not_unlck, ToastUtils.TipType.TYPE_ORANGE);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Remove, unlock and share each pass checkCannotUnlock first. Back only starts the
        // fade-out.
        switch (view.getId()) {
            case R.id.detail_photo_back_btn:
                fadeOutAndFinish();
                break;
            case R.id.detail_photo_remove_btn:
                if (!checkCannotUnlock()) {
                    showDeleteDialog();
                }
                break;
            case R.id.detail_photo_unlock_btn:
                if (!checkCannotUnlock()) {
                    unlockPhoto();
                }
                break;
            case R.id.detail_photo_share_view:
                if (!checkCannotUnlock()) {
                    PrivacyImageInfo localImageInfo = this.getCurrentPhoto();
                    if (localImageInfo != null) {
                        ArrayList<PrivacyImageInfo> arrayList = new ArrayList<>();
                        arrayList.add(localImageInfo);
                        // Sharing is skipped once the activity is no longer active. The result
                        // comes back through ShareResultCallback.
                        if (this.isActivityActive()) {
                            ShareManager.share(this, arrayList,
                                    new ShareResultCallback(this));
                        }
                    }
                    // The report is sent once the check passes, even if no current photo was
                    // found.
                    ReportFacade.report(80656);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Event-bus callback on the main thread. Type 0 replaces the list, types 2 and 3 remove the
     * given photos, and type 23 finishes the activity. After a change the adapter is refreshed and
     * selectPhotoById returns to photoId, finishing if the list became empty.
     */
    public void onEventMainThread(ExitEvent exitEvent) {
        switch (exitEvent.type) {
            case 0:
                // Only type 0 dismisses the loading dialog.
                dismissLoading();
                ArrayList<PrivacyImageInfo> arrayList_list = exitEvent.photos;
                if (arrayList_list != null && arrayList_list.size() > 0 && photoList != null) {
                    this.photoList.clear();
                    if (this.photoList.addAll(arrayList_list)) {
                        this.pagerAdapter.notifyDataChanged();
                        selectPhotoById();
                        break;
                    }
                }
                break;
            case 2:
                ArrayList<PrivacyImageInfo> arrayList_hidden = exitEvent.photos;
                if (arrayList_hidden != null && arrayList_hidden.size() > 0 && photoList != null) {
                    // removeAll compares entries by equals. If nothing is removed, the adapter is
                    // not refreshed and the page stays put.
                    if (this.photoList.removeAll(arrayList_hidden)) {
                        this.pagerAdapter.notifyDataChanged();
                        selectPhotoById();
                        break;
                    }
                }
                break;
            case 3:
                ArrayList<PrivacyImageInfo> arrayList_delete = exitEvent.photos;
                if (arrayList_delete != null && arrayList_delete.size() > 0 && photoList != null) {
                    if (this.photoList.removeAll(arrayList_delete)) {
                        this.pagerAdapter.notifyDataChanged();
                        selectPhotoById();
                        break;
                    }
                }
                break;
            case 23:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * When DelayUtils.isDelayElapsed allows it, the current photo is deselected and posted as an
     * ExitEvent of type 20. The activity then closes with the vertical close animation. The report
     * is sent whether or not the delay check passed.
     */
    private void unlockPhoto() {
        if (DelayUtils.isDelayElapsed(this.activityContext)) {
            ArrayList<PrivacyImageInfo> unlock_images = new ArrayList<>();
            unlock_images.add(this.getCurrentPhoto());
            ImageSelectionManager.getInstance().deselect(unlock_images);
            ExitEvent.post(20, unlock_images);
            this.finish();
            this.overridePendingTransition(R.anim.activity_close_enter_vertical,
                    R.anim.activity_close_exit_zoom_out);
        }
        ReportFacade.report(80654);
    }

    /**
     * Shows a bottom popup with the path, size, resolution and date of the current photo. Nothing
     * happens while the activity is finishing or when the current index is past the end of the
     * list.
     */
    final void showPhotoInfo() {
        if (this.photoList != null && this.photoPager != null
                && this.photoPager.getCurrentItem() < this.photoList.size() && !this.isFinishing()) {
            PrivacyImageInfo photoInfo =
                    this.photoList.get(this.photoPager.getCurrentItem());
            if (photoInfo != null) {
                if (ImageInfoUtil.isVideo(photoInfo)) {
                    // Video dimensions are read only while width is 0, and are written back into
                    // the photo so later calls skip this. If reading or parsing fails, width and
                    // height keep whatever was set before the failure.
                    if (photoInfo.width == 0) {
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        try {
                            mediaMetadataRetriever.setDataSource(photoInfo.path);
                            photoInfo.width =
                                    Integer.parseInt(mediaMetadataRetriever
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                            photoInfo.height =
                                    Integer.parseInt(mediaMetadataRetriever
                                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                        } catch (Exception ignore) {
                        } finally {
                            // The retriever is released in every case, and errors from release are
                            // ignored.
                            try {
                                mediaMetadataRetriever.release();
                            } catch (Exception ignoreRelease) {
                            }
                        }
                    }
                }
                View contentView =
                        LayoutInflater.from(this).inflate(R.layout.pic_detail_popup, null);
                PopupWindow popupWindow =
                        new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                // Focusable and outside-touchable let a touch outside the popup, or the back key,
                // close it.
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.update();
                popupWindow.setBackgroundDrawable(new ColorDrawable(getResources()
                        .getColor(R.color.tool_bar_black)));
                StringBuilder stringBuilder = new StringBuilder();
                // Cloud photos show a fixed label in place of a file path.
                if (photoInfo.isCloud()) {
                    stringBuilder.append("    ").append(
                            getString(R.string.picture_path_cloud));
                } else {
                    stringBuilder.append("    ").append(photoInfo.path);
                }
                ((TextView) contentView.findViewById(R.id.path_info))
                        .setText(stringBuilder.toString());
                // The builder is reused for each field, and each text starts with four spaces.
                stringBuilder.delete(0, stringBuilder.length());
                stringBuilder.append("    ").append(
                        FileSizeUtil.formatSize(photoInfo.fileSize));
                ((TextView) contentView.findViewById(R.id.size_info))
                        .setText(stringBuilder.toString());
                stringBuilder.delete(0, stringBuilder.length());
                // The resolution is shown as width x height, for example 1920x1080.
                stringBuilder.append("    ").append(
                        photoInfo.width).append("x")
                        .append(photoInfo.height);
                ((TextView) contentView.findViewById(R.id.resolution_info))
                        .setText(stringBuilder.toString());
                stringBuilder.delete(0, stringBuilder.length());
                // The date uses a 12-hour clock followed by an AM/PM marker.
                stringBuilder.append("    ").append(
                        DateFormat.format("yyyy/MM/dd h:mmaa",
                                ImageInfoUtil.getDate(photoInfo)));
                ((TextView) contentView.findViewById(R.id.date_info))
                        .setText(stringBuilder.toString());
                // The touch interceptor gets this popup, and the dismiss listener gets the
                // activity.
                popupWindow.setTouchInterceptor(new PopupTouchInterceptor(this, popupWindow));
                popupWindow.setOnDismissListener(new PopupDismissListener(this));
                popupWindow.setAnimationStyle(R.style.popup_animation_from_bottom);
                // The popup anchors at the bottom. It sits above
                // the bottom bar when that is shown, otherwise above the navigation bar, or at 0
                // without one.
                int val = this.navBarHelper.hasNavBar() ? this.navBarHelper.getNavBarInfo()
                        .getNavBarHeight() : 0;
                if (this.bottomBarVisible) {
                    popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, bottomBar
                            .getHeight());
                } else {
                    popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM, 0, val);
                }
            }
        }
    }

    /**
     * Makes the bar visible, then moves its Y to 0 to show it or to minus its height to hide it.
     * The move takes 300 ms and starts after delay ms, so a 150 px bar hides at Y -150.
     */
    private void animateTopBar(boolean visible, int delay) {
        if (this.topBar != null) {
            this.topBar.setVisibility(View.VISIBLE);
            int topbar_height = this.topBar.getHeight();
            ObjectAnimator objectAnimator;
            if (visible) {
                this.topBarVisible = true;
                objectAnimator = ObjectAnimator.ofFloat(this.topBar, "Y",
                        new float[]{0.0F});
            } else {
                this.topBarVisible = false;
                objectAnimator = ObjectAnimator.ofFloat(this.topBar, "Y",
                        new float[]{-topbar_height});
            }
            objectAnimator.setStartDelay(delay);
            objectAnimator.setDuration(300L);
            objectAnimator.start();
        }
    }

    /**
     * Slides the bar from its current Y to just above or just below the pager's bottom edge. With
     * a pager 2000 px high and a bar 200 px high, the shown Y is 1800 and the hidden Y is 2200.
     */
    private void animateBottomBar(boolean visible, int delay) {
        if (this.bottomBar != null) {
            this.bottomBar.setVisibility(View.VISIBLE);
            int bottomBar_height = this.bottomBar.getMeasuredHeight();
            int pager_height = this.photoPager.getHeight();
            ObjectAnimator objectAnimator;
            float Y = this.bottomBar.getY();
            if (visible) {
                this.bottomBarVisible = true;
                objectAnimator =
                        ObjectAnimator.ofFloat(this.bottomBar, "Y", (float) Y,
                                (float) (pager_height - bottomBar_height));
                objectAnimator.setDuration(300L);
            } else {
                this.bottomBarVisible = false;
                objectAnimator = ObjectAnimator.ofFloat(this.bottomBar, "Y", Y,
                        (float) (bottomBar_height + pager_height));
                objectAnimator.setDuration(300L);
            }
            objectAnimator.setStartDelay(delay);
            objectAnimator.start();
        }
    }

    /**
     * Mode 0 hides both bars and goes full screen, and mode 2 hides only the top bar. Mode -1
     * hides both bars at once, without animation, and leaves the window flags alone. Any other
     * value, such as the 1 used by onPageSelected, shows both bars. The visibility flags stop a
     * bar from animating again toward the state it already has.
     */
    public void setPageMode(int pageMode) {
        this.currentPageMode = pageMode;
        if (pageMode == 0) {
            if (this.topBarVisible) {
                this.animateTopBar(false, 0);
            }
            if (this.bottomBarVisible) {
                this.animateBottomBar(false, 0);
            }
            this.applyStatusBarStyle(true);
        } else if (pageMode == 2) {
            if (this.topBarVisible) {
                this.animateTopBar(false, 0);
            }
            if (!this.bottomBarVisible) {
                this.animateBottomBar(true, 0);
            }
            this.applyStatusBarStyle(false);
        } else if (pageMode == -1) {
            this.topBar.setVisibility(View.INVISIBLE);
            this.bottomBar.setVisibility(View.INVISIBLE);
            this.bottomBarVisible = false;
            this.topBarVisible = false;
        } else {
            if (!this.topBarVisible) {
                this.animateTopBar(true, 0);
            }
            if (!this.bottomBarVisible) {
                this.animateBottomBar(true, 0);
            }
            this.applyStatusBarStyle(false);
        }
    }

    /**
     * Builds a confirmation dialog of type 2. Both button listeners receive this activity.
     */
    private void showDeleteDialog() {
        DialogBuilder dialogBuilder_1 = new DialogBuilder(this, getClass());
        dialogBuilder_1
                .setTitle(this.getString(R.string.delete_privacy))
                .setMessage(
                        String.format(
                                this.getString(R.string.delete_privacy_confirm)))
                .setPositiveButton(R.string.delete,
                        new DeleteConfirmListener(this))
                .setNegativeButton(R.string.cancel,
                        new DeleteCancelListener(this));
        dialogBuilder_1.setDialogType(2).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume passes the activity and onStop does not. Each one stores the value returned by
        // ActivityStateUtil.
        systemUiFlag = ActivityStateUtil.updateFlags(systemUiFlag, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        systemUiFlag = ActivityStateUtil.updateFlags(systemUiFlag);
    }

    /**
     * False while photoPager is null, because instanceof rejects null.
     */
    private boolean isPagerAttached() {
        return this.photoPager instanceof PhotoViewPager;
    }

    /**
     * Saves the three keys that readIntentExtras reads back when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (this.isPagerAttached()) {
            outState.putBoolean("isLocked", this.photoPager.isLocked());
        }
        outState.putString("photo_id", this.photoId);
        outState.putInt("key_from", this.pendingFlag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // When exit is not allowed, the back key is reported unhandled
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // canExitOnBack is true only while pageState is 0.
            flag = canExitOnBack();
            if (flag) {
                fadeOutAndFinish();
                flag = true;
            }
        } else flag = super.onKeyDown(keyCode, event);
        return flag;
    }

    /**
     * Fades the whole window from alpha 1 to 0 over 300 ms. FadeOutListener is registered after
     * start and receives the animation callbacks.
     */
    private void fadeOutAndFinish() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(getWindow()
                .getDecorView(), "Alpha", new float[]{1.0F, 0.0F});
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setDuration(300L);
        objectAnimator.start();
        objectAnimator.addListener(new FadeOutListener(this));
    }

    /**
     * Case 0 falls through into default, so the result is true for pageState 0 and false for every
     * other value.
     */
    private boolean canExitOnBack() {
        boolean canExit = false;
        switch (this.pageState) {
            case 0:
                canExit = true;
            default:
                return canExit;
        }
    }

    /**
     * Does nothing when no loading dialog exists or it is not showing. The message is cleared
     * before the dialog is dismissed.
     */
    private void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.setMessage("");
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    /**
     * Keeps photoId on the shown page and sets the bars for it. The page view is looked up by an
     * id equal to its position and cast to ZoomableImageView. If no such view is found, the bars
     * are left as they are.
     */
    @Override
    public void onPageSelected(int position) {
        if (this.photoList != null && position < this.photoList.size()) {
            PrivacyImageInfo currentPhoto = this.photoList.get(position);
            photoId = currentPhoto.getUpperKey();
            if (this.photoPager.findViewById(position) != null) {
                // An image without a drawable hides the bars through mode -1, and a loaded image
                // shows them through mode 1. While in mode 0, neither change is made.
                if (((ZoomableImageView) this.photoPager.findViewById(position)).getDrawable() == null) {
                    if (this.currentPageMode != 0) {
                        this.setPageMode(-1);
                    }
                } else if (this.currentPageMode != 0) {
                    this.setPageMode(1);
                }
            }
            // Only origin 26 shows the unlock button. Every other origin hides it, including 5.
            if (this.pendingFlag == 26) {
                this.unlockButton.setVisibility(View.VISIBLE);
            } else if (this.pendingFlag != 5) {
                this.unlockButton.setVisibility(View.GONE);
                if (currentPhoto.isLocal() && currentPhoto.isBackedUp()) {
                }
            } else {
                this.unlockButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds to the bar's current layout height rather than setting it, so each call grows it
     * further. The cast requires the bar to sit in a RelativeLayout.
     */
    private void addTopBarHeight(int topbarHeight) {
        if (this.topBar != null) {
            android.widget.RelativeLayout.LayoutParams layoutParams1 =
                    (android.widget.RelativeLayout.LayoutParams) this.topBar
                            .getLayoutParams();
            layoutParams1.height += topbarHeight;
            this.topBar.setLayoutParams(layoutParams1);
        }
    }

    private void addBottomBarHeight(int barHeight) {
        if (this.bottomBar != null) {
            android.widget.RelativeLayout.LayoutParams bottomParams =
                    (android.widget.RelativeLayout.LayoutParams) this.bottomBar
                            .getLayoutParams();
            bottomParams.height += barHeight;
            this.bottomBar.setLayoutParams(bottomParams);
        }
    }

    /**
     * On KitKat and later this switches full screen on or off. It then passes the same flag to
     * applyNavBarStyle, which acts only when a navigation bar exists.
     */
    private void applyStatusBarStyle(boolean isFullscreen) {
        if (VERSION.SDK_INT >= VERSION_CODES.KITKAT) {
            GalleryActionUtils.setFullScreen(isFullscreen, this.getWindow());
        }
        this.applyNavBarStyle(isFullscreen);
    }

    public void applyNavBarStyle(boolean showNavBar) {
        if (this.navBarHelper.hasNavBar()) {
            GalleryActionUtils.setImmersiveMode(showNavBar, getWindow());
        }
    }

    /**
     * Same as startPhotoViewWithAlbum with no album name.
     */
    public static void startPhotoView(Activity activity, String photoId, ArrayList<? extends PrivacyImageInfo> photoList, int pendingFlag) {
        startPhotoViewWithAlbum(activity, photoId, null, photoList, pendingFlag);
    }

    /**
     * Puts photo_id and key_from in the intent and the photos in the static transferPhotoList,
     * which the new activity copies in readIntentExtras. A null or empty list leaves
     * transferPhotoList empty, so the activity finishes on start. overridePendingTransition(0, 0)
     * turns off the launch transition, leaving the fade-in of playEnterAnimation. A failure to
     * start is printed, and then no report is sent.
     */
    public static void startPhotoViewWithAlbum(Activity activity, String photoId, String albumName, ArrayList<? extends PrivacyImageInfo> photoList, int pendingFlag) {
        // The intent is built with the application context from AppContextHolder, but it is
        // started through the given activity.
        Intent intent = new Intent(AppContextHolder.context, PrivacyPhotoViewActivity.class);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("key_from", pendingFlag);
        if (!TextUtils.isEmpty(albumName)) {
            intent.putExtra("photo_in_who_album_name", albumName);
        }
        transferPhotoList = new ArrayList<>();
        if (photoList != null && photoList.size() > 0) {
            transferPhotoList.addAll(photoList);
        }
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(0, 0);
            ReportFacade.report(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
