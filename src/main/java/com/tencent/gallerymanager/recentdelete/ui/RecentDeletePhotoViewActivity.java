/*
 * Shows the items of a recently-deleted list in a full-screen pager, where the user can swipe
 * between them, tap to show or hide the bars, and recover or permanently delete the current item.
 * The static start method copies the caller's list into a static field. onCreate reads that list
 * through parseArguments, along with the target key and source value, and initUi then builds the
 * views, the Glide template and the pager before jumping to the page whose key matches
 * currentPhotoId. Each page is a RelativeLayout with its PhotoView at child 0 and a loading view
 * at child 1, and the adapter and the load callbacks depend on that order. Bar visibility goes
 * through setBarState, whose lastBarState is read by the tap, scale, page-selection and load
 * callbacks. The recover and delete actions remove the item on the UI thread and post a
 * RecentDeleteResult on EventBus, while the database and manager work runs on the manager's
 * executor.
 */
package com.tencent.gallerymanager.recentdelete.ui;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.event2.CloudImagesEvent;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event.RecentDeleteResult;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.database.RecentDeleteDao;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.RecentDeleteInfo;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.recentdelete.business.RecentDeleteManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoViewListeners;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is its own page-change and click listener, so the pager and every wired button
 * report to the overrides further down.
 */
public class RecentDeletePhotoViewActivity extends BaseFragmentTintBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private View rootLayout;
    private PhotoViewPager photoViewPager;
    private PhotoPagerAdapter pagerAdapter;
    private RequestBuilder<Drawable> glideRequest;
    /**
     * Holds the items in page order, so a pager position indexes straight into this list and also
     * serves as the view id of that page's PhotoView.
     */
    private ArrayList<RecentDeleteInfo> photoList = new ArrayList();
    private View topNormalView;
    /**
     * Makes setupInitialLayout place the bars only once, on the first pre-draw after the views
     * have been measured.
     */
    private boolean layoutInitialized;
    private LoadingDialog loadingDialog3;
    /**
     * Holds the last value passed to setBarState. It starts at -1, so the first tap (state not 1)
     * shows the bars rather than hiding them.
     */
    private int lastBarState = -1;
    /**
     * These three flags record the direction each bar was last animated in, so setBarState only
     * animates a bar whose state actually changes.
     */
    private boolean topBarShown = false;
    private boolean commitBarShown = false;
    private boolean bottomBarShown = false;
    /**
     * Updated on every frame of animateBackground, so the next colour fade starts from whatever
     * colour the previous one reached.
     */
    private int backgroundColor = GalleryActionUtils.getColorCompat(R.color.standard_white);
    private LinearLayout bottomFunctionLayout;
    private View topCommitView;
    private View uploadButton;
    private View rotationButton;
    private View removeButton;

    private View shareButton;

    private View drawButton;
    private View drawManNewView;

    private View downloadButton;
    private View editGifButton;
    /**
     * Taps and scale gestures toggle the bars only while this is 0. When it is 1, back leaves edit
     * mode instead of closing the activity.
     */
    private int editMode;

    private View lockLayout;

    /**
     * Key of the item being shown. It is compared with each item's getKey() to pick the page, the
     * load priority, and whether a finished load should reveal the bars.
     */
    private String currentPhotoId;

    /**
     * Accumulated rotation. resetPhotoZoom undoes only its remainder modulo 360.
     */
    private float rotationDegrees;
    private CropOverlayView cropOverlay;
    /**
     * Screen size, passed to each ImageLoadKey as the target dimensions of the preview load.
     */
    private int screenWidth;

    private int screenHeight;

    // SOURCE 标识
    private int fromKey = 1;

    /**
     * Shows the remaining-days text for the current item.
     */
    private TextView titleView;

    /**
     * Static so the list handed to start survives until the new instance reads it in
     * parseArguments. start replaces it on every call.
     */
    private static ArrayList<RecentDeleteInfo> pendingPhotoList;

    /**
     * Restored from saved state and applied to the pager in initViewPager.
     */
    private boolean locked;

    /**
     * Builds one page per photoList entry. Because getItemPosition returns POSITION_NONE, every
     * page is destroyed and rebuilt on each notifyDataSetChanged, which keeps the position-based
     * view ids in line with the list.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private Context context;

        public PhotoPagerAdapter(Context ctx) {
            this.context = ctx;
        }

        /**
         * Depends on the child order set up in instantiateItem, where the loading view is index 1
         * next to the PhotoView. Returns null once the activity is no longer alive or when that
         * child is something else.
         */
        private FullScreenLoadingView findLoadingView(final PhotoView photoView) {
            if (photoView != null && isActivityAlive()) {
                final ViewGroup parent = (ViewGroup) photoView.getParent();
                View view = parent.getChildAt(1);
                if (view != null && view instanceof FullScreenLoadingView) {
                    return (FullScreenLoadingView) view;
                }
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clearing the Glide request on the PhotoView cancels any load still pending for a
            // page that is leaving the pager. Glide.with rejects a destroyed activity, which is
            // why the liveness check comes first.
            final RelativeLayout rl = (RelativeLayout) object;
            container.removeView((View) object);
            if (rl != null) {
                View photoView = rl.getChildAt(0);
                if (photoView != null && photoView instanceof PhotoView) {
                    if (isActivityAlive()) {
                        Glide.with(RecentDeletePhotoViewActivity.this).clear(photoView);
                    }
                    FullScreenLoadingView loadingView = findLoadingView((PhotoView) photoView);
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // A count of 0 leaves the pager with no pages at all.
            if (photoList != null) {
                return photoList.size();
            }
            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The empty layout is returned as is for a null item or after the activity has died,
            // so no load is started for it.
            RelativeLayout rl = new RelativeLayout(context);

            final AbsImageInfo imageInfo = photoList.get(position);
            if (null == imageInfo || !isActivityAlive()) {
                return rl;
            }
            PhotoView photoView = new PhotoView(context);
            photoView.setOnViewTapListener(photoTapListener);
            // Using the position as the id lets onPageSelected and resetPhotoZoom find this
            // PhotoView with photoViewPager.findViewById(position).
            photoView.setId(position);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            photoView.setLayoutParams(params);

            photoView.setOnScaleChangeListener(new PhotoViewListeners.OnScaleChangeListener() {

                @Override
                public void onScaleReset() {
                }

                @Override
                public void onScaleEnd() {
                }

                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    // A pinch while the bars are shown (state 1) hides them. In every other state,
                    // and outside normal mode, the gesture leaves the bars alone.
                    if (photoList != null && photoViewPager != null && editMode == 0) {
                        if (1 == lastBarState) {
                            setBarState(0);
                            return;
                        }
                    }
                }

                @Override
                public void onScaleBegin() {
                }
            });

            rl.addView(photoView, params);
            FullScreenLoadingView loadingView = new FullScreenLoadingView(context);
            loadingView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rl.addView(loadingView);
            // The spinner stays up until onResourceReady or onLoadFailed hides it.
            loadingView.show();
            // Videos get a centred play button. The 40dp padding on every side enlarges its touch
            // area without changing the icon.
            if (ImageInfoUtils.isVideo(imageInfo)) {
                ImageView playIv = new ImageView(context);
                playIv.setImageResource(R.mipmap.btn_play);
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                int padding = GalleryActionUtils.dpToPxNoActivity(40.0F);
                playIv.setPadding(padding, padding, padding, padding);
                playIv.setLayoutParams(params2);
                // The tag holds the path handed to the video player: filePath for a
                // RecentDeleteInfo, and the display path for any other image type.
                if (imageInfo instanceof RecentDeleteInfo) {
                    playIv.setTag(((RecentDeleteInfo) imageInfo).filePath);
                } else {
                    playIv.setTag(imageInfo.getDisplayPath());
                }
                playIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            GalleryActionUtils.playVideo(PhotoPagerAdapter.this.context,
                                    (String) playIv.getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                rl.addView(playIv);
            }
            // The key is stored under the CropOverlayView id so that onResourceReady can tell
            // whether the loaded page is the current one.
            if (!TextUtils.isEmpty(imageInfo.getKey())) {
                photoView.setTag(R.id.CropOverlayView, imageInfo.getKey());
            }
            container.addView(rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            Priority priority = Priority.NORMAL;

            // The page of the current item hides the bars (state -1) until its image arrives, and
            // it loads with IMMEDIATE priority. Every other page loads at NORMAL.
            if (!TextUtils.isEmpty(currentPhotoId) && !TextUtils.isEmpty(imageInfo.getKey()) && imageInfo.getKey().equals(currentPhotoId)) {
                setBarState(-1);
                priority = Priority.IMMEDIATE;
            }

            // 计时打点
            photoView.loadStartTime = System.currentTimeMillis();
            // GIFs cache only the decoded resource on disk, while other images use Glide's
            // AUTOMATIC choice.
            DiskCacheStrategy strategy = DiskCacheStrategy.AUTOMATIC;
            if (ImageInfoUtils.isGif(imageInfo)) {
                strategy = DiskCacheStrategy.RESOURCE;
            }
            ImageLoadKey imageLoadKey = new ImageLoadKey(
                    imageInfo.getGlideKey(), imageInfo.getLocalPath(),
                    screenWidth, screenHeight,
                    imageInfo.getKey(),
                    PhotoSignSet.PhotoSize.PREVIEW,
                    CosDMConfig.getSignType(imageInfo));
            // clone() keeps the per-page options and listener off the shared template built in
            // initViewPager.
            glideRequest.clone()
                    .load(imageLoadKey)
                    .apply(RequestOptions.diskCacheStrategyOf(strategy).priority(priority))
                    .listener(new RequestListener<Drawable>() {

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {

                            // A failed load still hides the spinner on the PhotoView the target
                            // wraps, so a broken item does not spin forever.
                            if (target != null && target instanceof com.bumptech.glide.request.target.ImageViewTarget
                                    && ((com.bumptech.glide.request.target.ImageViewTarget) target).getView() != null) {
                                PhotoView photoView = (PhotoView) ((com.bumptech.glide.request.target.ImageViewTarget) target).getView();
                                FullScreenLoadingView loadingView = findLoadingView(photoView);
                                if (loadingView != null && isActivityAlive()) {
                                    loadingView.hide();
                                }
                            }
                            // The failure is added under 80153 with the error message and display
                            // path only when isFirstResource is false. Returning false lets Glide
                            // carry on with its normal failure handling on the target.
                            if (!isFirstResource) {
                                ReportFacade.addParamValues(80153,
                                        ReportKeys.buildTextKey(e != null ? e.getMessage() : null, imageInfo.getDisplayPath()));
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {

                            if (target != null && target instanceof com.bumptech.glide.request.target.ImageViewTarget) {
                                PhotoView photoView = (PhotoView) ((com.bumptech.glide.request.target.ImageViewTarget) target).getView();
                                if (photoView != null) {

                                    // Only the current page's load reveals the bars, and not when
                                    // the user has deliberately hidden them (state 0).
                                    String photoId = (String) photoView.getTag(R.id.CropOverlayView);
                                    if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(currentPhotoId) && photoId.equals(currentPhotoId)) {
                                        if (lastBarState != 0) {
                                            setBarState(1);
                                        }
                                    }
                                    // The load time is reported before the spinner is hidden.
                                    // Returning false below lets Glide set the drawable on the
                                    // PhotoView.
                                    reportLoadTime(target, imageInfo);
                                    FullScreenLoadingView loadingView = findLoadingView(photoView);
                                    if (loadingView != null && isActivityAlive()) {
                                        loadingView.hide();
                                    }

                                }
                            }

                            return false;

                        }
                    }).into(photoView);
            return rl;
        }

        @Override
        public int getItemPosition(Object object) {
            //防止在ViewPager中notifyDataSetChanged后报IllegalStateException
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the RelativeLayout returned from instantiateItem, so plain
            // identity is enough.
            return view == object;
        }

        /**
         * Reports at most once every 12 hours, using a stored timestamp. With a stored value of 0
         * the first load reports. A load that starts 43,200,000 ms or more later reports again,
         * and anything sooner is skipped. The stored value is the load start time, and the
         * duration sent is the time from that start to now. The cast assumes an ImageViewTarget,
         * which onResourceReady has already checked.
         */
        private void reportLoadTime(Target<Drawable> target, AbsImageInfo photoInfo) {
            //打点
            View targetView = ((com.bumptech.glide.request.target.ImageViewTarget) target).getView();
            if (targetView instanceof PhotoView) {
                long loadStartTime = ((PhotoView) targetView).loadStartTime;
                if (loadStartTime - PrefStore.getInstance().getLong("B_L_R_L_TIME", 0L) >= 12 * 3600 * 1000L) {
                    PrefStore.getInstance().putLongValue("B_L_R_L_TIME", loadStartTime);
                    long duration = System.currentTimeMillis() - loadStartTime;
                    BeaconReporter.reportImageLoad(photoInfo != null ? photoInfo.fileType : -1, photoInfo != null ? photoInfo.size : 0, duration);
                }
            }
        }
    }

    /**
     * Does nothing unless the dialog exists and is showing. It is called from onDestroy.
     */
    private void dismissLoadingDialog3() {
        if (loadingDialog3 != null && loadingDialog3.isShowing()) {
            loadingDialog3.setMessage("");
            loadingDialog3.dismiss();
        }
    }

    /**
     * Called from the first pre-draw, when the heights are known. The crop overlay's rect becomes
     * the band between the top bar and the bottom bar. The bars are then parked off screen: a 200
     * px top bar goes to y = -200, and the bottom bar goes to the pager height, just below its
     * bottom edge.
     */
    private void setupInitialLayout() {
        if (!layoutInitialized) {
            layoutInitialized = true;

            cropOverlay.setBitmapRect(new Rect(0, topNormalView.getHeight(), photoViewPager.getWidth(), photoViewPager.getHeight() - bottomFunctionLayout.getHeight()));

            topNormalView.setY(-topNormalView.getMeasuredHeight());
            topCommitView.setY(-topCommitView.getMeasuredHeight());
            bottomFunctionLayout.setY(photoViewPager.getMeasuredHeight());
        }
    }

    /**
     * Fullscreen hides the bottom divider, sets the window's fullscreen flag on KitKat and later,
     * and turns off both status-bar tint and dark status-bar mode. Leaving fullscreen reverses all
     * three.
     */
    private void applyFullscreenMode(boolean fullscreen) {
        findViewById(R.id.view_bottom_divider).setVisibility(fullscreen ? View.INVISIBLE : View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GalleryActionUtils.setFullScreenFlag(fullscreen, getWindow());
        }
        setTintEnabled(!fullscreen);
        setStatusBarDarkMode(!fullscreen);
    }

    /**
     * Returns null when the pager position falls outside the list, for example just after the last
     * item has been removed.
     */
    private RecentDeleteInfo getCurrentPhotoInfo() {
        if (photoViewPager != null && photoList != null) {
            int currentPosition = photoViewPager.getCurrentItem();
            if (currentPosition >= 0 && currentPosition < photoList.size()) {
                return photoList.get(currentPosition);
            }
        }
        return null;
    }

    /**
     * A tap toggles between shown (1) and hidden (0). From -1 or 2, a tap always shows the bars.
     */
    private PhotoViewListeners.OnViewTapListener photoTapListener = new PhotoViewListeners.OnViewTapListener() {

        @Override
        public void onViewTap(View view, float x, float y) {
            if (photoList != null && photoViewPager != null) {
                if (editMode == 0) {
                    if (1 == lastBarState) {
                        setBarState(0);
                    } else {
                        setBarState(1);
                    }
                }

            }
        }
    };

    /**
     * Returning true tells onKeyDown to close the activity. Normal mode returns true. Edit mode
     * (1) leaves edit mode and returns false, and any other value also returns false.
     */
    private boolean handleBackPressed() {
        if (editMode == 0) {
            return true;
        } else if (editMode == 1) {
            // 编辑模式下，退出编辑模式
            exitEditMode();
        }
        return false;
    }

    private void initViews() {
        // Share, download and draw are hidden. Several buttons get this activity as their click
        // listener, but onClick acts only on recover, back and remove.
        topNormalView = this.findViewById(R.id.detail_photo_top_normal_view);

        bottomFunctionLayout = this.findViewById(R.id.detail_photo_bottom_function_view);
        topCommitView = this.findViewById(R.id.detail_photo_top_commit_view);
        topCommitView.setVisibility(View.INVISIBLE);

        editMode = 0;

        uploadButton = this.findViewById(R.id.detail_photo_upload_btn);
        uploadButton.setOnClickListener(RecentDeletePhotoViewActivity.this);

        rotationButton = this.findViewById(R.id.detail_photo_rotation_btn);
        rotationButton.setOnClickListener(RecentDeletePhotoViewActivity.this);

        removeButton = this.findViewById(R.id.detail_photo_remove_btn);
        removeButton.setOnClickListener(RecentDeletePhotoViewActivity.this);
        // fromKey is already set here because onCreate runs parseArguments before initUi. A value
        // of 25 relabels the button with the remove string.
        if (fromKey == 25) {
            ((TextView) removeButton).setText(R.string.remove);
        }

        shareButton = this.findViewById(R.id.detail_photo_share_iv);
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(RecentDeletePhotoViewActivity.this);

        downloadButton = this.findViewById(R.id.detail_photo_download_btn);
        downloadButton.setVisibility(View.GONE);
        downloadButton.setOnClickListener(RecentDeletePhotoViewActivity.this);
        drawButton = this.findViewById(R.id.detail_photo_draw_btn);
        drawButton.setVisibility(View.GONE);
        drawButton.setOnClickListener(RecentDeletePhotoViewActivity.this);
        drawManNewView = this.findViewById(R.id.detail_photo_draw_man_new);

        editGifButton = this.findViewById(R.id.detail_photo_edit_gif);
        editGifButton.setOnClickListener(RecentDeletePhotoViewActivity.this);

        lockLayout = this.findViewById(R.id.detail_photo_lock_layout);


        findViewById(R.id.detail_photo_back_btn).setOnClickListener(this);

        findViewById(R.id.detail_photo_ok_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_cancel_btn).setOnClickListener(this);

        findViewById(R.id.detail_photo_recover_btn).setOnClickListener(this);

        drawManNewView.setVisibility(View.GONE);
        titleView = findViewById(R.id.tv_title);
    }

    /**
     * Saved state is read first. currentPhotoId keeps the restored value and is otherwise filled
     * from the intent, and for a normal launch fromKey is read from the intent again. Returns
     * false when there is nothing to show, and onCreate then finishes.
     */
    private boolean parseArguments(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            locked = savedInstanceState.getBoolean("isLocked", false);
            currentPhotoId = savedInstanceState.getString("photo_id", currentPhotoId);
            fromKey = savedInstanceState.getInt("key_from", 1);
        }
        // The list is cleared before copying, so the pending items are never appended twice on top
        // of earlier ones.
        if (null == pendingPhotoList || pendingPhotoList.size() < 0) {
            photoList.clear();
        } else {
            photoList.clear();
            photoList.addAll(pendingPhotoList);
        }
        currentPhotoId = savedInstanceState != null ? savedInstanceState.getString("photo_id", "") : "";
        Intent intent = getIntent();
        if (intent != null) {
            try {
                String action = intent.getAction();
                // A VIEW intent replaces the list with one item built from the intent's URI. A
                // content URI is resolved through the content resolver, and other schemes use the
                // URI path. Without a URI the list stays empty, and onCreate finishes.
                if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
                    photoList.clear();
                    RecentDeleteInfo info = new RecentDeleteInfo(0);
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String scheme = uri.getScheme();
                        if (scheme != null && "content".equals(scheme)) {
                            info.path = ImageInfoUtils.getDataPath(uri, getContentResolver());
                        } else {
                            info.path = uri.getPath();
                        }
                        photoList.add(info);
                        // The source becomes 5 and the key of the single item is selected.
                        fromKey = 5;
                        currentPhotoId = info.getKey();
                    }
                } else {
                    if (TextUtils.isEmpty(currentPhotoId)) {
                        currentPhotoId = intent.getStringExtra("photo_id");
                    }
                    // Outside a VIEW launch, the source is read from the intent with 1 as the
                    // default.
                    fromKey = intent.getIntExtra("key_from", 1);
                }
                intent.getStringExtra("photo_in_who_album_name");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // True whenever there is at least one item to show.
        return photoList == null || photoList.size() > 0;
    }

    /**
     * On Lollipop and later the window draws the system bar backgrounds. Both top bars are then
     * lengthened by the status-bar height when tint is on, and the bottom bar by the
     * navigation-bar height when there is one.
     */
    private void applyStatusBarInsets() {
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
     * The views come first because applyStatusBarInsets resizes them. The pre-draw listener
     * removes itself on its first call, so setupInitialLayout runs exactly once, after
     * measurement.
     */
    private void initUi() {
        initViews();
        initViewPager();
        applyStatusBarInsets();

        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        rootLayout = findViewById(R.id.root_layout);
        rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                setupInitialLayout();
                return true;
            }
        });
    }

    private void initViewPager() {
        // A shared template: drawables with no transition, fit-centre, no memory cache, and
        // ARGB_8888 decoding. instantiateItem clones it for each page.
        glideRequest = Glide.with(RecentDeletePhotoViewActivity.this)
                .asDrawable()
                .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                .apply(RequestOptions.fitCenterTransform().skipMemoryCache(true).format(DecodeFormat.PREFER_ARGB_8888));
        pagerAdapter = new PhotoPagerAdapter(RecentDeletePhotoViewActivity.this);
        photoViewPager = this.findViewById(R.id.photo_view_pager);
        photoViewPager.setAdapter(pagerAdapter);
        photoViewPager.addOnPageChangeListener(this);
        photoViewPager.setLocked(locked);
        cropOverlay =
                this.findViewById(R.id.CropOverlayView);
        // The crop overlay stays invisible with an empty rect until setupInitialLayout gives it
        // the real bounds.
        cropOverlay.setInitialAttributeValues(2, false, 1, 1);
        cropOverlay.setVisibility(View.INVISIBLE);
        Rect r = new Rect(0, 0, 0, 0);
        cropOverlay.setBitmapRect(r);

        // Jumps to the page of the requested key before the adapter refreshes.
        selectPhotoById();
        pagerAdapter.notifyDataSetChanged();
    }

    private boolean isPagerReady() {
        // Also false while photoViewPager is still null, because instanceof on null is false.
        return photoViewPager instanceof PhotoViewPager;
    }

    private void showRecoverDialog() {
        // The negative button performs the recovery and the positive button only closes the
        // dialog.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setTitle(getString(R.string.recover_to_loacal));
        builder.setMessage(getString(R.string.recover_to_loacal_wording));
        builder.setNegativeButton(getString(R.string.recover), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The item is taken at click time, so the recovery acts on whichever page is
                // showing when the button is pressed.
                final RecentDeleteInfo thisInfo = getCurrentPhotoInfo();

                if (thisInfo == null) {
                    return;
                }
                RecentDeleteManager.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // runOnUiThread only queues the removal, so the event, the database update
                        // and the recovery below go ahead without waiting for it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                photoList.remove(thisInfo);
                                pagerAdapter.notifyDataSetChanged();

                                // Removing the final item closes the viewer. Otherwise the title
                                // is refreshed for the item that has taken its place.
                                if (photoList.size() < 1) {
                                    //如果是最后一张图片了，就返回
                                    finish();
                                } else {
                                    updateLeftDaysText();
                                }
                            }
                        });
                        RecentDeleteResult event = new RecentDeleteResult();
                        event.status = 1;
                        int type = thisInfo.type;
                        event.recentItems = new ArrayList<>();
                        event.recentItems.add(thisInfo);
                        EventBus.getDefault().post(event);

                        ReportFacade.addItem(81136);
                        ArrayList<RecentDeleteInfo> updatedList = new ArrayList<>();
                        // The flag (2) is set before the database write, so the updated row
                        // carries it.
                        thisInfo.deleteFlag = 2;
                        updatedList.add(thisInfo);
                        RecentDeleteDao.getInstance().updateByHidePath(updatedList);

                        ArrayList<RecentDeleteInfo> deleteList = new ArrayList<>();
                        deleteList.add(thisInfo);
                        // The manager receives a one-element list and a null callback.
                        RecentDeleteManager.recoverItems(deleteList, null);
                    }
                });
            }
        });
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        Dialog dialog = builder.createDialog(2);
        dialog.show();
    }

    /**
     * Rotates back by the negative remainder. With rotationDegrees 450, the remainder is 90, so
     * the view rotates by -90 over 300 ms. It then animates the scale back to 1.0, and editMode
     * returns to 0.
     */
    private void resetPhotoZoom() {
        editMode = 0;
        int currentItem = photoViewPager.getCurrentItem();
        PhotoView photoView = photoViewPager.findViewById(currentItem);
        if (photoView != null) {
            float rotateDegrees = 0 - (rotationDegrees % 360);
            rotationDegrees = 0;
            photoView.rotateBy(rotateDegrees, 300);
            photoView.setZoomTransitionDuration(300);
            photoView.setScale(1.0f, true);
        }
    }

    private void adjustBottomHeight(int height) {
        if (bottomFunctionLayout != null) {

            // Adds to the current layout height rather than replacing it. It is reached only
            // through applyStatusBarInsets, once per onCreate.
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) bottomFunctionLayout.getLayoutParams();
            rl.height += height;
            bottomFunctionLayout.setLayoutParams(rl);
        }

    }

    private void adjustTopHeight(int height) {
        if (topNormalView != null && topCommitView != null) {

            // Both top bars grow by the same amount, so switching between them keeps the same
            // height.
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) topNormalView.getLayoutParams();
            rl.height += height;
            topNormalView.setLayoutParams(rl);

            RelativeLayout.LayoutParams rl2 = (RelativeLayout.LayoutParams) topCommitView.getLayoutParams();
            rl2.height += height;
            topCommitView.setLayoutParams(rl2);
        }

    }

    /**
     * The work waits for the next pre-draw so that the measured heights are current. The bar
     * slides from its present Y to the pager height minus its own height when shown, or the pager
     * height plus its height when hidden. With a 2000 px pager and a 300 px bar, that is 1700 or
     * 2300. The flag changes inside the listener, so it updates only at the next draw.
     */
    private void animateBottomBar(final boolean shown, int delay) {
        if (null != bottomFunctionLayout) {
            photoViewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    bottomFunctionLayout.setVisibility(View.VISIBLE);
                    int bottomHeight = bottomFunctionLayout.getMeasuredHeight();
                    int mPagerHeight = photoViewPager.getHeight();
                    float barY = bottomFunctionLayout.getY();
                    ObjectAnimator animator;
                    if (shown) {
                        bottomBarShown = true;
                        animator = ObjectAnimator.ofFloat(RecentDeletePhotoViewActivity.this.bottomFunctionLayout,
                                "Y", barY, mPagerHeight - bottomHeight);
                        animator.setDuration(300);
                    } else {
                        bottomBarShown = false;
                        animator = ObjectAnimator.ofFloat(bottomFunctionLayout,
                                "Y", barY, mPagerHeight + bottomHeight);
                        animator.setDuration(300);
                    }
                    animator.setStartDelay(delay);
                    animator.start();
                    photoViewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    /**
     * Fades the pager background from its current colour to white when shown or to black when
     * hidden, over 300 ms. ArgbEvaluator supplies the colour for each frame, and the frame's
     * colour is also stored in backgroundColor.
     */
    private void animateBackground(final boolean shown, int delay) {
        if (photoViewPager == null) {
            return;
        }

        final ArgbEvaluator evaluator = new ArgbEvaluator();
        final int startColor;
        final int endColor;
        if (shown) {
            startColor = backgroundColor;
            endColor = GalleryActionUtils.getColorCompat(R.color.standard_white);

        } else {
            startColor = backgroundColor;
            endColor = GalleryActionUtils.getColorCompat(R.color.standard_black);

        }
        Animation mAnimation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                backgroundColor = (Integer) evaluator.evaluate(interpolatedTime, startColor, endColor);
                photoViewPager.setBackgroundColor(backgroundColor);
            }
        };
        mAnimation.setDuration(300);
        photoViewPager.startAnimation(mAnimation);
    }

    /**
     * Shown moves the top bar to Y 0, and hidden moves it to minus its height. Unlike the bottom
     * bar, the flag changes immediately.
     */
    private void animateTopBar(final boolean shown, int delay) {
        if (topNormalView != null) {
            topNormalView.setVisibility(View.VISIBLE);
            int topHeight = topNormalView.getHeight();
            ObjectAnimator animator;
            if (shown) {
                topBarShown = true;
                animator = ObjectAnimator.ofFloat(topNormalView, "Y", 0);
            } else {
                topBarShown = false;
                animator = ObjectAnimator.ofFloat(topNormalView, "Y", -topHeight);
            }
            animator.setStartDelay(delay);
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Same motion as the top bar, applied to the commit bar that appears in edit mode.
     */
    private void animateCommitBar(final boolean shown, int delay) {
        if (null != topCommitView) {
            topCommitView.setVisibility(View.VISIBLE);
            int topHeight = topCommitView.getHeight();
            ObjectAnimator animator;
            if (shown) {
                commitBarShown = true;
                animator = ObjectAnimator.ofFloat(topCommitView, "Y", 0);
            } else {
                commitBarShown = false;
                animator = ObjectAnimator.ofFloat(topCommitView, "Y", -topHeight);
            }
            animator.setStartDelay(delay);
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * The intent is built from the application context and started from the caller.
     * pendingPhotoList gets a fresh copy, which is empty when the list is null or empty. A launch
     * failure is printed and not rethrown.
     */
    public static void start(Activity ctx, String willShowPhotoId, String albumName,
                             ArrayList<RecentDeleteInfo> photoList, int fromKey) {
        Intent intent =
                new Intent(AppContextHolder.appContext, RecentDeletePhotoViewActivity.class);
        intent.putExtra("photo_id", willShowPhotoId);
        intent.putExtra("key_from", fromKey);
        if (!TextUtils.isEmpty(albumName)) {
            intent.putExtra("photo_in_who_album_name", albumName);
        }
        pendingPhotoList = new ArrayList<>();
        if (photoList != null && photoList.size() > 0) {
            pendingPhotoList.addAll(photoList);
        }
        try {
            ctx.startActivity(intent);
            ctx.overridePendingTransition(R.anim.activity_open_zoom_in_quick,
                    R.anim.activity_exit_fade_out);
            ReportFacade.addItem(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startWithoutAlbum(Activity ctx, String willShowPhotoId,
                                         ArrayList<RecentDeleteInfo> photoList,
                                         int fromKey) {
        // Passing null as the album name leaves the album extra off the intent.
        start(ctx, willShowPhotoId, null, photoList, fromKey);
    }

    /**
     * Follows the same flow as showRecoverDialog, but reports 81134, sets deleteFlag to 1 and
     * deletes the item through deleteSingleThoroughly. The title and message are formatted with a
     * count of 1.
     */
    private void showThoroughDeleteDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setTitle(String.format(getString(R.string.thorough_delete_content), 1));
        builder.setMessage(
                String.format(getString(R.string.thorough_delete_content_wording), 1));
        builder.setNegativeButton(getString(R.string.thorough_delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final RecentDeleteInfo thisInfo = getCurrentPhotoInfo();

                        if (thisInfo == null) {
                            return;
                        }
                        RecentDeleteManager.getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        photoList.remove(thisInfo);
                                        pagerAdapter.notifyDataSetChanged();

                                        if (photoList.size() < 1) {
                                            //如果是最后一张图片了，就返回
                                            finish();
                                        } else {
                                            updateLeftDaysText();
                                        }
                                    }
                                });
                                RecentDeleteResult event = new RecentDeleteResult();
                                event.status = 1;
                                int type = thisInfo.type;
                                event.recentItems = new ArrayList<>();
                                event.recentItems.add(thisInfo);
                                EventBus.getDefault().post(event);
                                ReportFacade.addItem(81134);
                                ArrayList<RecentDeleteInfo> updatedList = new ArrayList<>();
                                thisInfo.deleteFlag = 1;
                                updatedList.add(thisInfo);
                                RecentDeleteDao.getInstance().updateByHidePath(updatedList);

                                RecentDeleteManager.deleteSingleThoroughly(thisInfo, null);
                            }
                        });
                    }
                });
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        Dialog dialog = builder.createDialog(2);
        dialog.show();
    }

    /**
     * Finds the first item whose key matches, ignoring case. ViewPager calls onPageSelected only
     * when the position changes, so a match at index 0 on a fresh pager calls it directly. Without
     * that call the bars and title would never be set for the first page.
     */
    private void selectPhotoById() {
        if (photoList == null || TextUtils.isEmpty(currentPhotoId)) {
            return;
        }
        int size = photoList.size();
        for (int iIndex = 0; iIndex < size; iIndex++) {
            String sKey = photoList.get(iIndex).getKey();
            String sDesPhotoId = currentPhotoId;
            if (TextUtils.isEmpty(sKey) || TextUtils.isEmpty(sDesPhotoId)) {
                continue;
            } else if (sKey.equalsIgnoreCase(sDesPhotoId)) {
                photoViewPager.setCurrentItem(iIndex);

                if (iIndex == 0) {
                    onPageSelected(0);
                }
                return;
            }

        }
    }

    /**
     * Days left = (deleteTime + 8 days - now) / one day, using integer division. An item deleted
     * 2.5 days ago has 5.5 days left and shows 5. A value of zero or less shows 1. A null current
     * item fails the instanceof test and returns early.
     */
    private void updateLeftDaysText() {
        RecentDeleteInfo info = getCurrentPhotoInfo();
        if (!(info instanceof RecentDeleteInfo)) {
            return;
        }
        long leftTime = info.deleteTime + 8 * 24 * 3600 * 1000L - System.currentTimeMillis();
        long leftDays = leftTime > 0 ? leftTime / (24 * 3600 * 1000L) : 1;
        String leftString;
        leftString = String.format(GalleryActionUtils.getStringRes(R.string.left_day), leftDays);
        titleView.setText(leftString);
    }

    /**
     * Re-selects the page for currentPhotoId after the list changes. If the pager already sits on
     * that index, setCurrentItem would not fire onPageSelected, so it is called directly.
     */
    private void refreshSelection() {
        onPhotoChanged();
        if (photoList == null || TextUtils.isEmpty(currentPhotoId)) {
            return;
        }
        int size = photoList.size();
        for (int iIndex = 0; iIndex < size; iIndex++) {
            AbsImageInfo mediaInfo = photoList.get(iIndex);
            if (TextUtils.isEmpty(currentPhotoId) || TextUtils.isEmpty(mediaInfo.getKey())) {
                continue;

            } else if (mediaInfo.getKey().equalsIgnoreCase(currentPhotoId)) {
                if (photoViewPager.getCurrentItem() == iIndex) {
                    onPageSelected(iIndex);
                } else {
                    photoViewPager.setCurrentItem(iIndex);
                }
                return;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are parsed before setContentView, so a launch with nothing to show finishes
        // without inflating the layout.
        super.onCreate(savedInstanceState);
        if (!parseArguments(savedInstanceState)) {
            finish();
            return;
        }
        // The isRegistered check avoids registering twice, which EventBus does not allow.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        setContentView(R.layout.activity_recent_delete_photo_view);

        addTranslucentFlag();
        initUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        dismissLoadingDialog3();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Clears Glide's memory cache for the whole application, not just for this screen.
        Glide.get(getApplicationContext()).clearMemory();
        if (null != photoViewPager) {
            photoViewPager.removeOnPageChangeListener(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudImagesEvent event) {
        // Only events whose count is 2 are handled. removeAll matches items through their equals,
        // and the pager refreshes only if something was actually removed.
        if (event.count == 2) {
            ArrayList<CloudImageInfo> source = new ArrayList();
            for (CloudImageInfo item : event.images) {
                source.add(item);
            }
            //取从影集移除的照片资源值
            if (source.size() > 0 && photoList != null) {
                if (photoList.removeAll(source)) {
                    pagerAdapter.notifyDataSetChanged();
                    refreshSelection();
                }
            }
        }
    }


    private void exitActivity() {
        RecentDeletePhotoViewActivity.this.finish();
        // Passing 0, 0 closes the activity with no exit animation.
        overridePendingTransition(0, 0);
    }

    private void exitEditMode() {
        if (editMode == 1) {
            resetPhotoZoom();
            setBarState(1);
        }
        // The pager is unlocked even when edit mode was not active.
        photoViewPager.setLocked(false);
    }

    // 0 隐藏，1 显示，2 编辑，-1 不可见
    public void setBarState(int targetState) {
        // Every state change is recorded first, so the tap, scale and load callbacks see the new
        // state. State 0 hides every bar, fades to black and goes fullscreen. State 2 swaps the
        // top bar for the commit bar and shows the bottom bar. State -1 instantly hides the top
        // and bottom bars, clearing their flags so a later 1 animates them back. Any other value
        // shows the top and bottom bars, hides the commit bar and fades to white.
        lastBarState = targetState;
        if (targetState == 0) {
            if (topBarShown) {
                animateTopBar(false, 0);
            }
            if (commitBarShown) {
                animateCommitBar(false, 0);
            }
            if (bottomBarShown) {
                animateBottomBar(false, 0);
            }
            animateBackground(false, 0);
            applyFullscreenMode(true);
        } else if (targetState == 2) {
            if (topBarShown) {
                animateTopBar(false, 0);
            }
            if (!commitBarShown) {
                animateCommitBar(true, 0);
            }
            if (!bottomBarShown) {
                animateBottomBar(true, 0);
            }
            applyFullscreenMode(false);
        } else if (targetState == -1) {
            topNormalView.setVisibility(View.INVISIBLE);
            bottomFunctionLayout.setVisibility(View.INVISIBLE);
            bottomBarShown = false;
            topBarShown = false;
        } else {
            applyFullscreenMode(false);
            if (!topBarShown) {
                animateTopBar(true, 0);
            }
            if (commitBarShown) {
                animateCommitBar(false, 0);
            }
            if (!bottomBarShown) {
                animateBottomBar(true, 0);
            }
            animateBackground(true, 0);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Only these three ids lead to an action. Clicks from any other button fall through.
        switch (viewId) {
            case R.id.detail_photo_recover_btn:
                showRecoverDialog();
                break;
            case R.id.detail_photo_back_btn:
                exitActivity();
                break;
            case R.id.detail_photo_remove_btn:
                showThoroughDeleteDialog();
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The lock state, key and source saved here are read back by parseArguments.
        if (isPagerReady()) {
            outState.putBoolean("isLocked", photoViewPager.isLocked());
        }
        outState.putString("photo_id", currentPhotoId);
        outState.putInt("key_from", fromKey);
        super.onSaveInstanceState(outState);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent event) {
        // Only event 14 is handled. A retCode of 0 removes the items, and any other code shows a
        // failure toast.
        if (event.eventId == 14) {
            if (event.retCode == 0) {
                // The unchecked cast assumes the list holds AbsImageInfo items. Removal relies on
                // their equals.
                if (event.data != null && event.data instanceof ArrayList) {
                    //取从影集移除的照片资源值
                    ArrayList<AbsImageInfo> source = (ArrayList<AbsImageInfo>) event.data;
                    if (photoList.removeAll(source)) {
                        //从列表中删除成功后，再更新界面
                        int currentIndex = -1;
                        if (photoList != null && photoList.size() > 0) {
                            // The next position is picked from the pager's old position against
                            // the shrunken list. With 5 items left: position 5 or beyond (past
                            // the end) becomes 4, and 4 or below stays, showing the photo that
                            // slid into place. If the list is empty, the activity finishes.
                            int leftCount = photoViewPager.getCurrentItem();
                            currentIndex = leftCount;
                            if (leftCount >= photoList.size()) {
                                // 当前是最后一个
                                currentIndex = photoList.size() - 1;
                            }
                        }
                        // currentIndex stays -1 when no items remain, so the activity finishes.
                        if (currentIndex >= 0 && photoList != null && currentIndex < photoList.size()) {
                            currentPhotoId = photoList.get(currentIndex).getKey();
                            photoViewPager.setLocked(false);
                            pagerAdapter.notifyDataSetChanged();
                            refreshSelection();
                        } else {
                            finish();
                        }
                    }
                }
            } else {
                ToastUtils.showTopTipByRes(R.string.album_detail_remove_photo_failed, ToastUtils.TipType.TYPE_ORANGE);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions at or beyond the list size are ignored, since a page can be selected while the
        // list is shrinking.
        final int currentPos = position;
        //切换数据
        if (photoList != null && currentPos < photoList.size()) {
            AbsImageInfo photoInfo = photoList.get(currentPos);
            currentPhotoId = photoInfo.getKey();
            // The page is found by its position id. An image that has not loaded yet hides the
            // bars (-1) until onResourceReady shows them, and a loaded one shows them (1). Neither
            // change happens while the user has hidden the bars (0).
            if (null != photoViewPager.findViewById(currentPos)) {
                PhotoView photoView = (PhotoView) photoViewPager.findViewById(currentPos);
                if (photoView.getDrawable() == null) {
                    if (lastBarState != 0) {
                        setBarState(-1);
                    }
                } else {
                    if (lastBarState != 0) {
                        setBarState(1);
                    }
                }
            }
            if (photoInfo instanceof RecentDeleteInfo) {
                // Same remaining-days calculation as updateLeftDaysText, applied to the newly
                // selected item.
                long leftTime = ((RecentDeleteInfo) photoInfo).deleteTime + 8 * 24 * 3600 * 1000L - System.currentTimeMillis();
                long leftDays = leftTime > 0 ? leftTime / (24 * 3600 * 1000L) : 1;
                String leftString;
                leftString = String.format(GalleryActionUtils.getStringRes(R.string.left_day), leftDays);
                titleView.setText(leftString);
            }
            onPhotoChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void onPhotoChanged() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here. When handleBackPressed allows it, the activity closes through
        // exitActivity, with no transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean exitPage = handleBackPressed();
            if (exitPage) {
                exitActivity();
            }
            return exitPage;
        }
        return super.onKeyDown(keyCode, event);
    }

}
