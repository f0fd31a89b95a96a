/*
 * Full-screen pager over a static list of cloud album images that launch fills before starting the
 * activity. The viewer opens on the image whose contentHash matches the "id" extra. currentPhotoId
 * follows the page being shown and is saved in onSaveInstanceState along with the pager lock. The
 * back button and back key do not finish the activity directly: they post a PhotoLocationEvent of
 * type 2 carrying currentPhotoId. The activity also subscribes to PhotoLocationEvent, and on type
 * 18 it clears its backgrounds and bars and finishes through TransitionHelper with the width and
 * height from the event. The download button exports the current image through CloudAlbumManager
 * after format and network checks.
 */
package com.tencent.gallerymanager.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.AlbumImageItem;
import com.tencent.gallerymanager.cloud.CloudAlbumManager;
import com.tencent.gallerymanager.event.PhotoLocationEvent;
import com.tencent.gallerymanager.manager.DownloadChecker;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.photoview.OnPhotoTapListener;
import com.tencent.gallerymanager.ui.components.systembar.SystemBarHelper;
import com.tencent.gallerymanager.ui.components.transition.TransitionLauncher;
import com.tencent.gallerymanager.ui.components.transition.ViewTransitionInfo;
import com.tencent.gallerymanager.ui.components.transition.helper.TransitionHelper;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.ToastUtil;

import java.util.ArrayList;

/**
 * 大图预览
 *
 */
public class AlbumPhotoViewActivity extends BaseActivity implements androidx.viewpager.widget.ViewPager.OnPageChangeListener,
        View.OnClickListener {

    private static final CharSequence dateFormat = "yyyy/MM/dd h:mmaa";
    /**
     * Sentinel meaning no photo id is known.
     */
    private static int invalidId = -1;
    /**
     * Static so that launch can hand the list over without putting it in the intent. If the list
     * is null or empty when onCreate runs, the activity finishes at once.
     */
    static ArrayList imageItems;
    private PhotoViewPager viewPager;
    private View topNormalView;
    private View topOkCancelView;

    private View functionView;

    private ImageButton downloadButton;

    private boolean isPaused = true;

    /**
     * Holds a contentHash, not a list index; it is compared with item.contentHash() and sent in
     * the close event.
     */
    private int currentPhotoId;
    CropOverlayView cropOverlay;
    /**
     * 0 and 1 count as the normal state for the back key; onCreate sets 1.
     */
    int viewState;
    private int cropWidth;
    private int cropHeight;
    private SystemBarHelper statusBarHelper;

    com.bumptech.glide.RequestBuilder requestManager;

    OnPhotoTapListener photoActionListener = new AlbumPhotoActionListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i("PhotoViewActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo);
        statusBarHelper = new SystemBarHelper(this);
        TransitionHelper.attach(this, R.layout.activity_detail_photo);

        // Full images skip Glide's memory cache and load without a fade transition.
        requestManager = com.bumptech.glide.Glide.with(this).asDrawable().transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                .apply(RequestOptions.fitCenterTransform().skipMemoryCache(true));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary_dark_black));
        }
        // With no images there is nothing to page through. Returning here also skips all view
        // setup and the EventBus registration.
        if (imageItems == null || imageItems.size() <= 0) {
            finish();
            return;
        }

        // Reset first, so that a missing extra leaves the sentinel rather than a stale value.
        currentPhotoId = invalidId;
        readIdFromIntent(getIntent());

        // View pager layout
        viewPager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
        viewPager.setAdapter(new AlbumPhotoPagerAdapter(this, this));
        viewPager.addOnPageChangeListener(this);

        topNormalView = findViewById(R.id.detail_photo_top_normal_view);
        topOkCancelView = findViewById(R.id.detail_photo_top_okcancel_view);
        functionView = findViewById(R.id.detail_photo_function_view);

        functionView.findViewById(R.id.detail_photo_detail_btn).setOnClickListener(this);
        functionView.findViewById(R.id.detail_photo_remove_btn).setOnClickListener(this);
        // INVISIBLE rather than GONE hides cut and rotate but keeps their space in the bar's
        // layout.
        functionView.findViewById(R.id.detail_photo_cut_btn).setVisibility(View.INVISIBLE);
        functionView.findViewById(R.id.detail_photo_rotation_btn).setVisibility(View.INVISIBLE);

        viewState = 1;
        topOkCancelView.setVisibility(View.INVISIBLE);
        functionView.setVisibility(View.GONE);

        // 返回按钮
        findViewById(R.id.detail_photo_back_btn).setOnClickListener(this);
        // After recreation, the saved id and lock state override the intent's id.
        if (savedInstanceState != null) {
            boolean isLocked = savedInstanceState.getBoolean("isLocked", false);
            viewPager.setLocked(isLocked);
            currentPhotoId = savedInstanceState.getInt("photo_id", currentPhotoId);
        }
        cropOverlay = (CropOverlayView) findViewById(R.id.CropOverlayView);
        cropOverlay.setInitialAttributeValues(2, false, 1, 1);
        cropOverlay.setVisibility(View.GONE);
        downloadButton = (ImageButton) findViewById(R.id.detail_photo_download_btn);
        downloadButton.setVisibility(View.VISIBLE);
        downloadButton.setOnClickListener(this);

        // Linear search for the first item whose contentHash matches. If none matches, the pager
        // stays on its first page.
        if (imageItems != null && currentPhotoId != invalidId) {
            for (int i = 0; i < imageItems.size(); i++) {
                AlbumImageItem item = (AlbumImageItem) imageItems.get(i);
                if (currentPhotoId == item.contentHash()) {
                    viewPager.setCurrentItem(i);
                    break;
                }
            }
        }
        viewPager.getAdapter().notifyDataSetChanged();
        // Each bar grows by the system bar height so its content clears the status bar and
        // navigation bar.
        if (statusBarHelper.hasStatusBar()) {
            adjustTopHeight(statusBarHelper.getConfig().getStatusBarHeight());
        }
        if (statusBarHelper.hasNavigationBar()) {
            adjustFunctionHeight(statusBarHelper.getConfig().getNavigationBarHeight());
        }


        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    private void readIdFromIntent(Intent intent) {
        if (intent != null) {
            currentPhotoId = intent.getIntExtra("id", invalidId);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // position is the leftmost visible page, so during a swipe the id can still name the
        // previous page until the scroll settles.
        if (imageItems != null && position < imageItems.size()) {
            AlbumImageItem item = (AlbumImageItem) imageItems.get(position);
            currentPhotoId = item.contentHash();
        }

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.detail_photo_back_btn) {
            closeViewer();

        } else if (id == R.id.detail_photo_download_btn) {
            // The bounds check guards against an index outside the static list.
            int index = viewPager.getCurrentItem();
            if (imageItems != null && index >= 0 && index < imageItems.size()) {
                // Paths the checker rejects get a tip and are never sent to export.
                if (DownloadChecker.getInstance().isNotSupported(((AlbumImageItem) imageItems.get(index)).path)) {
                    ToastUtil.showTip(R.string.photo_not_support_download);
                } else {
                    if (ToastUtil.checkNetworkAvailable(this, false)) {
                        exportItem((AlbumImageItem) imageItems.get(index));
                    }
                }
            }
        }

    }

    private void exportItem(AlbumImageItem imageInfo) {
        if (imageInfo != null) {
            ArrayList<AlbumImageItem> localPathList = new ArrayList<>();
            localPathList.add(imageInfo);
            // The export call's boolean picks the toast, and the report is sent either way.
            if (CloudAlbumManager.getInstance().exportToLocal(localPathList)) {
                ToastUtil.showTip(R.string.album_detail_exporting);
            } else {
                ToastUtil.showTip(R.string.album_detail_export_error);
            }
            ReportFacade.report(80104);
        }
    }

    /**
     * 显示或隐藏顶部栏
     */
    void animateTopBar(boolean isNeedHideView) {
        // Guard for calls made before the views exist.
        if (topNormalView == null || functionView == null) {
            return;
        }
        float toY;
        if (isNeedHideView) {
            // Hiding slides the top bar up by its own height and enters full screen; showing
            // leaves full screen and slides it back to 0.
            toY = -topNormalView.getHeight();
            setFullscreen(true);
        } else {
            setFullscreen(false);
            toY = 0;
        }
        // Only the top bar is animated; the function bar is not moved here.
        ObjectAnimator tvAnim = ObjectAnimator.ofFloat(topNormalView, "translationY", toY);
        tvAnim.setDuration(300);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(tvAnim);
        animatorSet.start();
    }

    private void closeViewer() {
        postCloseEvent();
    }

    private boolean isPagerAvailable() {
        return (viewPager != null && viewPager instanceof PhotoViewPager);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isPagerAvailable()) {
            outState.putBoolean("isLocked", viewPager.isLocked());
        }
        // The photo id is saved even when the pager is unavailable.
        outState.putInt("photo_id", currentPhotoId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Outside the normal states the method returns false without calling super, so the key is
        // reported as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isNormalState()) {
                postCloseEvent();
                return true;
            } else {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean isNormalState() {
        switch (viewState) {
            case 0:
            case 1:
                return true;
            default:
                return false;
        }
    }

    public void onEventMainThread(PhotoLocationEvent event) {
        switch (event.type) {
            // Type 18 carries the final width and height. Backgrounds turn transparent and the
            // bars are hidden so only the image is left during the exit transition.
            case 18:
                findViewById(R.id.root_layout).setBackgroundColor(getResources().getColor(R.color.transparent));
                viewPager.setBackgroundColor(getResources().getColor(R.color.transparent));

                topNormalView.setVisibility(View.INVISIBLE);
                topOkCancelView.setVisibility(View.INVISIBLE);
                functionView.setVisibility(View.INVISIBLE);
                cropWidth = event.values[0];
                cropHeight = event.values[1];
                TransitionHelper.finishWithSize(this, cropWidth, cropHeight);
                break;
        }
    }

    private void postCloseEvent() {
        // Type 2 with the current id asks listeners for the photo's location; the finish itself
        // waits for the type-18 reply.
        de.greenrobot.event.EventBus.getDefault().post(new PhotoLocationEvent(2, currentPhotoId));
    }

    private boolean isGif(AlbumImageItem item) {
        if (item != null && !TextUtils.isEmpty(item.path)) {
            // The suffix is compared in lower case, so ".GIF" also matches.
            if (item.path.toLowerCase().endsWith(".gif")) {
                return true;
            }
        }
        return false;
    }

    private void adjustTopHeight(int delHeight) {
        if (topNormalView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topNormalView.getLayoutParams();
            // Adds the extra height to the existing height, so the top bar and the OK/cancel bar
            // grow together.
            params.height += delHeight;
            topNormalView.setLayoutParams(params);

            params = (RelativeLayout.LayoutParams) topOkCancelView.getLayoutParams();
            params.height += delHeight;
            topOkCancelView.setLayoutParams(params);
        }

    }

    private void adjustFunctionHeight(int delHeight) {
        if (functionView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) functionView.getLayoutParams();
            params.height += delHeight;
            functionView.setLayoutParams(params);
        }
    }

    /**
     * 更改全屏模式
     */
    private void setFullscreen(boolean isFullscreen) {
        // The window's full-screen flags are only changed from KitKat on, while the navigation-bar
        // step below runs at every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ToastUtil.setFullscreen(isFullscreen, getWindow());
        }
        setStatusBarVisible(isFullscreen);
    }

    public void setStatusBarVisible(boolean fullscreen) {
        // Despite its name, this hides or shows the navigation bar, and only on devices that have
        // one.
        if (statusBarHelper.hasNavigationBar()) {
            ToastUtil.hideNavigationBar(fullscreen, getWindow());
        }
    }

    public static void launch(Activity activity, View transitionView, int id, ArrayList photoList) {

        Intent intent = new Intent(activity, AlbumPhotoViewActivity.class);
        intent.putExtra("id", id);
        // Each launch replaces the shared list with a fresh copy. A null or empty photoList leaves
        // it empty, and onCreate then finishes.
        imageItems = new ArrayList<>();
        if (photoList != null && photoList.size() > 0) {
            imageItems.addAll(photoList);
        }
        // The transition starts from the tapped view's measured bounds at offset 0,0.
        ViewTransitionInfo info = ViewTransitionInfo.create(transitionView, 0, 0,
                transitionView.getMeasuredWidth(),
                transitionView.getMeasuredHeight());
        try {
            TransitionLauncher.startActivity(activity, intent, info.toBundle());
        } catch (Exception e) {
            // Launch failures are printed and swallowed, so the caller gets no signal.
            e.printStackTrace();
        }
    }
}
