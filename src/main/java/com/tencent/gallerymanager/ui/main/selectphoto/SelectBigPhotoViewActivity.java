/*
 * Shows a swipeable full-screen viewer over a list of image records and lets the user mark or
 * unmark the current image in the selection list shared through SelectPhotoManager. The static
 * start method puts the list in a static field, and parseIntent in onCreate moves it into the
 * activity's own list before the pager adapter builds pages. Static images are drawn by
 * BigPhotoPageView instances cached by position and loaded at full size for the current page and
 * its direct neighbours. Other items get a PhotoView filled by a Glide thumbnail-plus-preview
 * request, with a loading spinner and, for videos, a play button. Taps and load callbacks switch a
 * top bar between shown and immersive through setBarState, which applies changes only on the main
 * thread.
 */
package com.tencent.gallerymanager.ui.main.selectphoto;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.bigphotoview.BigPhotoListeners;
import com.tencent.gallerymanager.bigphotoview.BigPhotoPageView;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoViewListeners;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片沉浸式查看
 */
public class SelectBigPhotoViewActivity extends BaseFragmentTintBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String TAG = SelectBigPhotoViewActivity.class.getSimpleName();
    /**
     * Index of the selected page, set in onPageSelected; the neighbour preloading in the load
     * callbacks works relative to it, not to the page whose load finished.
     */
    private int currentPosition;

    /**
     * Read in initViews before the adapter exists, because instantiateItem uses them as the target
     * size of every preview request.
     */
    private int screenWidth;
    private int screenHeight;

    private View topView;//顶部布局
    private PhotoViewPager pager;
    private View back;
    private ImageView imgMark;
    private TextView mTxtHint; // 对于展示标志位为的提示
    private TextView titleText;
    /**
     * Key of the image to open first, from the intent or saved state; onPageSelected overwrites it
     * with the current page's key, so the bar logic in the preview callback compares against the
     * page being viewed.
     */
    private String photoId;
    private BigPhotoPagerAdapter pagerAdapter;
    /**
     * Cache of static-image page views keyed by adapter position; createBigPhotoView adds entries,
     * and only destroyItem removes them.
     */
    private SparseArrayCompat<BigPhotoPageView> bigPhotoViews = new SparseArrayCompat<>();
    /**
     * Backing list of the adapter, filled by parseIntent before any view is created.
     */
    private ArrayList<AbsImageInfo> imageInfos = new ArrayList<>();
    /**
     * Static hand-off from start() to the next onCreate; parseIntent copies it and sets it to
     * null, so only one activity instance receives each list.
     */
    private static ArrayList<AbsImageInfo> pendingImages;
    private int barState = -1;// -1:无状态；0 沉浸式；1 显示顶部栏
    /**
     * Tracked apart from barState so that a repeated request for the same state does not start a
     * second slide animation.
     */
    private boolean topViewShown = false;//顶部是否显示

    /**
     * Wraps every page in its own RelativeLayout. Because getItemPosition returns POSITION_NONE,
     * notifyDataSetChanged discards and rebuilds every page.
     */
    class BigPhotoPagerAdapter extends PagerAdapter {

        private Context context;

        public BigPhotoPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Relies on the child order set up in instantiateItem, with the PhotoView at index 0 and
         * the FullScreenLoadingView at index 1; returns null when the activity is no longer alive
         * or that slot holds another view type.
         */
        private FullScreenLoadingView findLoadingView(PhotoView photoView) {
            if (!isActivityAlive()) {
                return null;
            }
            if (photoView != null) {
                ViewGroup viewGroup = (ViewGroup) photoView.getParent();
                View childAt = viewGroup.getChildAt(1);
                if (childAt != null && childAt instanceof FullScreenLoadingView) {
                    return (FullScreenLoadingView) childAt;
                }
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // For a BigPhotoPageView only the cache entry is dropped, so the next visit creates a new
            // view. For a PhotoView the Glide request is cleared and the loading spinner hidden.
            RelativeLayout rl = (RelativeLayout) object;
            // The wrapper leaves the pager before its first child is inspected, so removal happens
            // even when the method returns early below.
            container.removeView((View) object);
            PhotoView photoView = null;
            BigPhotoPageView bigPhotoView = null;
            if (rl != null) {
                View childView = rl.getChildAt(0);

                if (null != childView) {
                    if (childView instanceof BigPhotoPageView) {
                        bigPhotoView = (BigPhotoPageView) childView;
                    } else if (childView instanceof PhotoView) {
                        photoView = (PhotoView) childView;
                    } else {
                        // A wrapper whose first child is neither page type needs no cleanup.
                        return;
                    }

                    if (null != bigPhotoView) {
                        bigPhotoViews.remove(position);
                    } else if (null != photoView) {
                        // Glide.with rejects an activity that is already destroyed, hence the
                        // liveness check before the request is cleared.
                        if (isActivityAlive()) {
                            Glide.with(SelectBigPhotoViewActivity.this).clear(photoView);
                        }
                        FullScreenLoadingView loadingView = findLoadingView(photoView);
                        if (null != loadingView) {
                            loadingView.hide();
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // The list is never replaced, so the null check only guards; the count is simply the
            // number of records.
            return imageInfos != null ? imageInfos.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            final RelativeLayout rl = new RelativeLayout(this.context);

            final AbsImageInfo imgInfo = imageInfos.get(position);
            // For a null record or a dead activity, an empty layout is returned without being
            // added to the container.
            if (null == imgInfo || !isActivityAlive()) {
                return rl;
            }

            // Static images use BigPhotoPageView instances cached by position. A view created earlier
            // by neighbour preloading is reused here instead of being built again.
            if (ImageInfoUtils.isStaticImage(imgInfo)) {
                //bigPhotoView
                BigPhotoPageView bigPhotoView = bigPhotoViews.get(position);

                if (null == bigPhotoView) {
                    // A view created here is also stored in the cache by createBigPhotoView, so
                    // later visits and neighbour preloading find it.
                    bigPhotoView = createBigPhotoView(position);
                }

                RelativeLayout.LayoutParams imglp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imglp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                // A view can have only one parent, and a cached BigPhotoPageView may still sit in the
                // layout of an earlier page. addView() throws IllegalStateException unless it is
                // detached first.
                ViewGroup parent = (ViewGroup) bigPhotoView.getParent();
                if (parent != null) {
                    parent.removeView(bigPhotoView);
                }
                rl.addView(bigPhotoView, imglp);

                container.addView(rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                // Every non-static item gets a fresh PhotoView per visit; nothing about it is
                // cached between visits.
                final PhotoView photoView = new PhotoView(this.context);
                photoView.setOnViewTapListener(tapListener);

                photoView.setId(position);

                RelativeLayout.LayoutParams imglp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                imglp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                photoView.setLayoutParams(imglp);

                // Adding the PhotoView first and the loading view second fixes the indices
                // findLoadingView reads; the play button, when present, comes after them.
                rl.addView(photoView, imglp);

                FullScreenLoadingView loadingView = new FullScreenLoadingView(this.context);
                loadingView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                rl.addView(loadingView);
                // The spinner stays up until the thumbnail or preview listener, or a failure,
                // hides it.
                loadingView.show();

                if (ImageInfoUtils.isVideo(imgInfo)) {
                    final ImageView playButton = new ImageView(this.context);
                    playButton.setImageResource(R.mipmap.btn_play);
                    ViewGroup.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    ((RelativeLayout.LayoutParams) lp).addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    // The 40 dp padding on each side enlarges the touch area around the play icon
                    // without changing its drawn size.
                    int paddingSize = GalleryActionUtils.dpToPxNoActivity(40.0F);
                    playButton.setPadding(paddingSize, paddingSize, paddingSize, paddingSize);
                    playButton.setLayoutParams(lp);
                    // The tag carries the record to the click handler, which reads it back instead
                    // of capturing imgInfo directly.
                    playButton.setTag(imgInfo);
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AbsImageInfo imgInfo = (AbsImageInfo) playButton.getTag();
                                // The cast relies on the adapter's context being this activity, as
                                // initViews passes it; any exception from the cast or from
                                // playback is caught and printed.
                                GalleryActionUtils.playCloudVideo((FragmentActivity) context, imgInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    rl.addView(playButton);
                }

                if (!TextUtils.isEmpty(imgInfo.getKey())) {
                    // Stored under a view tag so the preview listener can later tell whether this
                    // page is the one photoId names.
                    photoView.setTag(R.id.CropOverlayView, imgInfo.getKey());
                }
                container.addView(rl, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                RequestBuilder<Drawable> preRequester;

                Priority requestEncodePriority = Priority.NORMAL;
                // For the page matching photoId, the top bar is reset to the hidden state -1 and
                // its preview request jumps to IMMEDIATE priority; the other pages stay at NORMAL.
                if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(imgInfo.getKey()) && imgInfo.getKey().equals(photoId)) {
                    setBarState(-1);
                    requestEncodePriority = Priority.IMMEDIATE;
                }
                photoView.loadStartTime = System.currentTimeMillis();

                DiskCacheStrategy cacheStrategy = DiskCacheStrategy.AUTOMATIC;
                // Animated GIFs keep only the decoded resource in the disk cache; other items let
                // Glide choose.
                if (ImageInfoUtils.isGif(imgInfo)) {
                    cacheStrategy = DiskCacheStrategy.RESOURCE;
                }

                // The thumbnail request loads from the source path at the size getTargetSize
                // gives, with HIGH priority, and is attached below as the preview's thumbnail so
                // something appears before the full-screen image.
                int[] imageSize = GlideImageLoader.getTargetSize(imgInfo);
                final RequestBuilder<Drawable> thumbnailRequest = Glide.with(SelectBigPhotoViewActivity.this)
                        .asDrawable()
                        .apply(RequestOptions.diskCacheStrategyOf(cacheStrategy).priority(Priority.HIGH).override(imageSize[0], imageSize[1]))
                        .load(new ImageLoadKey(imgInfo.getGlideKey(), imgInfo.getSourcePath(),
                                imageSize[0], imageSize[1], imgInfo.getDisplayName(), PhotoSignSet.PhotoSize.THUMBNAIL, CosDMConfig.getSignType(imgInfo)))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // The target is the PhotoView the request was started into, so the
                                // spinner found here belongs to the same page.
                                PhotoView photoView = (PhotoView) ((ImageViewTarget) target).getView();
                                FullScreenLoadingView loadingView = findLoadingView(photoView);
                                if (null != loadingView && isActivityAlive()) {
                                    loadingView.hide();
                                }
                                // The loop runs exactly once with i = 1, so only the direct
                                // neighbours are touched; for example, with 5 items and
                                // currentPosition 3, positions 4 and 2 are checked and any static
                                // one without a loaded original starts loading.
                                for (int i = 1; i <= 1; i++) {
                                    if (currentPosition + i <= (imageInfos.size() - 1)) {
                                        BigPhotoPageView bigPhotoView = bigPhotoViews.get(currentPosition + i);
                                        if (ImageInfoUtils.isStaticImage(imageInfos.get(currentPosition + i))) {
                                            if (bigPhotoView == null) {
                                                bigPhotoView = createBigPhotoView(currentPosition + i);
                                            }
                                            if (bigPhotoView.needsLoad()) {
                                                bigPhotoView.loadOriginal();
                                            }
                                        }
                                    }
                                    if ((currentPosition - i) >= 0) {
                                        BigPhotoPageView bigPhotoView = bigPhotoViews.get(currentPosition - i);
                                        if (ImageInfoUtils.isStaticImage(imageInfos.get(currentPosition - i))) {
                                            if (bigPhotoView == null) {
                                                bigPhotoView = createBigPhotoView(currentPosition - 1);
                                            }
                                            if (bigPhotoView.needsLoad()) {
                                                bigPhotoView.loadOriginal();
                                            }
                                        }
                                    }
                                }
                                // Returning false lets Glide go on and set the drawable on the
                                // target as usual.
                                return false;
                            }
                        });

                // The preview is fitted to the screen, decoded in ARGB_8888 and kept out of the
                // memory cache, and it appears without a transition, so it replaces the thumbnail
                // in place.
                preRequester = Glide.with(SelectBigPhotoViewActivity.this)
                        .asDrawable()
                        .transition(GenericTransitionOptions.withNoTransition())
                        .apply(RequestOptions.fitCenterTransform().skipMemoryCache(true).format(DecodeFormat.PREFER_ARGB_8888));
                ImageLoadKey loadKey;
                // Unlike the thumbnail, the preview is keyed on the local path and sized to the
                // full screen measured in initViews.
                loadKey = new ImageLoadKey(imgInfo.getGlideKey(), imgInfo.getLocalPath(),
                        screenWidth, screenHeight, imgInfo.getDisplayName(), PhotoSignSet.PhotoSize.PREVIEW, CosDMConfig.getSignType(imgInfo));
                preRequester.load(loadKey)
                        .apply(RequestOptions.diskCacheStrategyOf(cacheStrategy).priority(requestEncodePriority))
                        .thumbnail(thumbnailRequest)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                // The instanceof check guards the cast, so the spinner is hidden
                                // on failure only when the target is an image view target.
                                if (null != target && target instanceof ImageViewTarget) {
                                    Target viewTarget = target;
                                    if (((ViewTarget) viewTarget).getView() != null) {
                                        PhotoView photoView = (PhotoView) ((ViewTarget) viewTarget).getView();
                                        FullScreenLoadingView loadingView = findLoadingView(photoView);
                                        if (null != loadingView && isActivityAlive()) {
                                            loadingView.hide();
                                        }
                                    }
                                }
                                // A failure is reported, with the exception message (or null) and
                                // the display path, only when isFirstResource is false.
                                if (!isFirstResource) {
                                    ReportFacade.addParamValues(80153,
                                            ReportKeys.buildTextKey(e != null ? e.getMessage() : null, imgInfo.getDisplayPath()));

                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (null != target && target instanceof ImageViewTarget) {
                                    PhotoView photoView = (PhotoView) ((ImageViewTarget) target).getView();
                                    if (null != photoView) {
                                        // When the loaded page is the one photoId names, the top
                                        // bar is shown unless the user has already switched to the
                                        // immersive state 0.
                                        if (!isFirstResource) {
                                            String showKey = (String) photoView.getTag(R.id.CropOverlayView);
                                            if (!TextUtils.isEmpty(showKey) &&
                                                    !TextUtils.isEmpty(photoId) && showKey.equals(photoId)) {
                                                if (barState != 0) {
                                                    setBarState(1);
                                                }
                                            }

                                        }

                                        FullScreenLoadingView loadingView = findLoadingView(photoView);
                                        if (null != loadingView && isActivityAlive()) {
                                            loadingView.hide();
                                        }
                                    }
                                }
                                return false;
                            }
                        })
                        .into(photoView);
            }
            return rl;
        }

        /**
         * Forcing POSITION_NONE makes the notifyDataSetChanged call in initViews rebuild every
         * page created so far.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * 延时调整topView的显示状态
     *
     * @param show
     * @param delayTime
     */
    private void animateTopView(boolean show, int delayTime) {
        if (topView != null) {
            // Made visible first because the reset state -1 leaves the bar INVISIBLE, which would
            // hide the slide.
            topView.setVisibility(View.VISIBLE);
            // The height is read when the animation starts, so before the first layout the hide
            // target is 0 and the bar does not move off-screen.
            int height = topView.getHeight();

            ObjectAnimator animator;
            if (show) {
                // The flag changes when the animation starts, not when it ends, so calls made
                // during the 300 ms slide already see the new state.
                topViewShown = true;
                animator = ObjectAnimator.ofFloat(topView, "Y", 0);
            } else {
                topViewShown = false;
                animator = ObjectAnimator.ofFloat(topView, "Y", -height);
            }
            animator.setStartDelay(delayTime);
            animator.setDuration(300);
            animator.start();
        }
    }

    /**
     * Builds, configures and caches a page view for a position inside imageInfos, replacing any
     * cached entry; it does not attach the view, which instantiateItem does.
     */
    public BigPhotoPageView createBigPhotoView(int position) {
        final AbsImageInfo imgInfo = imageInfos.get(position);
        BigPhotoPageView phoView = new BigPhotoPageView(SelectBigPhotoViewActivity.this);
        phoView.setId(position);
        phoView.setImage(imgInfo);
        phoView.setImageRotate(imgInfo.orientation);
        phoView.setOnSingleTapListener(new BigPhotoListeners.OnSingleTapListener() {
            @Override
            public void onSingleTap(boolean isScaled) {
                // A tap from the shown state hides the bar; from the hidden state or the reset
                // state -1 it shows it.
                if (imageInfos == null || pager == null) {
                    return;
                }
                if (BAR_SHOW == barState) {
                    setBarState(BAR_HIDED);
                } else {
                    setBarState(BAR_SHOW);
                }
            }
        });
        phoView.setOnLoadListener(new BigPhotoListeners.OnLoadListener() {
            @Override
            public void onLoad(boolean success) {
                // Runs whether the load succeeded or not, then repeats the neighbour preloading of
                // the thumbnail listener: with i fixed at 1, only currentPosition plus and minus
                // one get their originals loaded.
                for (int i = 1; i <= 1; i++) {
                    if (currentPosition + i <= (imageInfos.size() - 1)) {
                        BigPhotoPageView bigPhotoView = null;
                        try {
                            bigPhotoView = bigPhotoViews.get(currentPosition + i);
                        } catch (Throwable e) {
                        }
                        if (ImageInfoUtils.isStaticImage(imageInfos.get(currentPosition + i))) {
                            if (bigPhotoView == null) {
                                bigPhotoView = createBigPhotoView(currentPosition + i);
                            }
                            if (bigPhotoView.needsLoad()) {
                                bigPhotoView.loadOriginal();
                            }
                        }
                    }
                    if ((currentPosition - i) >= 0) {
                        BigPhotoPageView bigPhotoView = null;
                        try {
                            bigPhotoView = bigPhotoViews.get(currentPosition - i);
                        } catch (Throwable e) {
                        }
                        if (ImageInfoUtils.isStaticImage(imageInfos.get(currentPosition - i))) {
                            if (bigPhotoView == null) {
                                bigPhotoView = createBigPhotoView(currentPosition - 1);
                            }
                            if (bigPhotoView.needsLoad()) {
                                bigPhotoView.loadOriginal();
                            }
                        }
                    }
                }
                // Only the load of the page being viewed schedules the bar; the state is checked
                // again 500 ms later, so a hide done by the user in the meantime is kept.
                if (position == currentPosition) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (barState != BAR_HIDED) {
                                setBarState(BAR_SHOW);
                            }
                        }
                    }, 500);
                }
            }
        });
        try {
            // put replaces an earlier view at the same position, so the cache holds at most one
            // view per index.
            bigPhotoViews.put(position, phoView);

        } catch (Throwable e) {

        }
        return phoView;
    }

    public static void start(Activity activity, String photoId, ArrayList<AbsImageInfo> imageInfos) {
        Intent intent = new Intent(AppContextHolder.appContext, SelectBigPhotoViewActivity.class);
        intent.putExtra("photo_id", photoId);
        // Each call replaces the static list, so a second start before the first activity's
        // onCreate overwrites the first list.
        pendingImages = new ArrayList<>();
        if (imageInfos == null || imageInfos.size() <= 0) {
            // A null or empty list falls back to the local images ImageManager returns for that
            // media type.
            List<? extends AbsImageInfo> imageInfos1 = ImageManager.getInstance().getLocalImages("xx_media_type_timeline");
            pendingImages.addAll(imageInfos1);
        } else {
            pendingImages.addAll(imageInfos);
        }

        try {
            // Any exception from launching or setting the transition is printed rather than thrown
            // to the caller.
            activity.startActivity(intent);
            activity.overridePendingTransition(com.tencent.gallerymanager.R.anim.activity_open_zoom_in_quick, com.tencent.gallerymanager.R.anim.activity_exit_fade_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When parseIntent leaves no records, the activity finishes before setContentView, so no
        // views or adapter exist.
        if (!parseIntent(savedInstanceState)) {
            finish();
            return;
        }

        // initViews needs imageInfos and photoId already set; initWindowInsets runs after
        // addTranslucentFlag and reads the tint manager's status-bar setting to size the top bar.
        setContentView(R.layout.activity_select_big_photo_view_activitity);
        initViews();
        addTranslucentFlag();
        initWindowInsets();

        setTintColor(R.color.pure_black);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back closes through exitActivity, so the close plays no window animation.
            case KeyEvent.KEYCODE_BACK: {
                exitActivity();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.tencent.gallerymanager.R.id.select_big_photo_back_btn:
                exitActivity();
                break;
            case com.tencent.gallerymanager.R.id.select_big_photo_mark_iv: {
                // Selecting adds the record only if it is not already in the shared list; with
                // maxSelectSet on and, for example, maxSpan 9 with 9 already chosen,
                // onLimitReached fires and the early return leaves the mark and the title
                // unchanged.
                if (!imgMark.isSelected()) {//去选中
                    if (SelectPhotoManager.selectedImages != null && !SelectPhotoManager.selectedImages.contains(getCurrentImageInfo())) {
                        if (SelectPhotoManager.getInstance().config.maxSelectSet && SelectPhotoManager.selectedImages.size() >= SelectPhotoManager.getInstance().config.maxSpan) {
                            if (SelectPhotoManager.getInstance().getCallback() != null) {
                                SelectPhotoManager.getInstance().getCallback().onLimitReached(SelectBigPhotoViewActivity.this);
                            }
                            return;
                        }
                        SelectPhotoManager.selectedImages.add(getCurrentImageInfo());
                    }
                    imgMark.setSelected(true);
                } else {
                    // Deselecting removes the record if present, then clears the mark either way.
                    if (SelectPhotoManager.selectedImages != null && SelectPhotoManager.selectedImages.contains(getCurrentImageInfo())) {
                        SelectPhotoManager.selectedImages.remove(getCurrentImageInfo());//取消选中
                    }
                    imgMark.setSelected(false);
                }
                updateTitle();
            }
            break;
        }
    }

    private void exitActivity() {
        finish();
        // overridePendingTransition(0, 0) right after finish cancels the exit animation.
        overridePendingTransition(0, 0);
    }

    /**
     * 初始化view
     */
    private void initViews() {

        // 获取元素
        topView = findViewById(R.id.select_big_photo_top_view);
        // Screen size is taken before the adapter is created, since page creation sizes previews
        // from it.
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);
        back = findViewById(R.id.select_big_photo_back_btn);
        back.setOnClickListener(this);
        imgMark = (ImageView) findViewById(R.id.select_big_photo_mark_iv);
        imgMark.setOnClickListener(this);
        mTxtHint = (TextView) findViewById(R.id.select_big_photo_mark_tv);
        titleText = (TextView) findViewById(R.id.select_big_photo_title);
        pager = (PhotoViewPager) findViewById(R.id.select_big_photo_view_pager);
        pagerAdapter = new BigPhotoPagerAdapter(this);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);
        // selectCurrentPhoto moves the pager to photoId before notifyDataSetChanged rebuilds the
        // pages.
        selectCurrentPhoto();
        pagerAdapter.notifyDataSetChanged();
        updateTitle();

    }

    private boolean shouldShowMark(AbsImageInfo absImageInfo) {
        // Returns true for status values 0, 1, 3 and 4; status 2 is handled as its own case in
        // onPageSelected.
        if (absImageInfo.status == 0 || absImageInfo.status == 1 ||
                absImageInfo.status == 4 || absImageInfo.status == 3) {
            return true;
        }
        return false;
    }

    private void updateTitle() {
        // With nothing selected, the title shows the config subtitle or a default string;
        // otherwise it shows the count, so 3 selected images give select_count formatted with 3.
        if (SelectPhotoManager.selectedImages == null || SelectPhotoManager.selectedImages.size() == 0) {
            if (TextUtils.isEmpty(SelectPhotoManager.getInstance().config.subtitle)) {
                titleText.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
            } else {
                titleText.setText(SelectPhotoManager.getInstance().config.subtitle);
            }
        } else {
            titleText.setText(String.format(getString(R.string.select_count), SelectPhotoManager.selectedImages.size()));
        }
    }


    /**
     * Values of barState; -1 is the reset state that hides the bar without animation.
     */
    private final static int BAR_HIDED = 0;
    private final static int BAR_SHOW = 1;

    public void setBarState(final int barState) {

        // Off the main thread, the call posts itself to the handler and is applied later on the
        // main thread.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            this.barState = barState;
            // State 0 slides the bar away if it is shown and passes true to setSystemBarsVisible;
            // state 1 passes false and slides the bar in if it is hidden.
            if (barState == BAR_HIDED) { //沉浸式状态
                if (topViewShown) {
                    animateTopView(false, 0);
                }
                setSystemBarsVisible(true);
            } else if (barState == -1) {// 清理状态
                // The reset hides the bar at once and clears topViewShown, so the next show
                // request animates it in.
                topView.setVisibility(View.INVISIBLE);
                topViewShown = false;
            } else {
                setSystemBarsVisible(false);
                if (!topViewShown) {
                    animateTopView(true, 0);
                }
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setBarState(barState);
                }
            });
        }
    }

    private void setSystemBarsVisible(boolean visible) {
        // The argument is inverted for dark mode and tint but passed unchanged to
        // setFullScreenFlag, which is applied only on KitKat and later.
        setStatusBarDarkMode(!visible);
        setTintEnabled(!visible);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GalleryActionUtils.setFullScreenFlag(visible, getWindow());
        }
    }

    private void adjustBottomInset(int navHeight) {

    }

    private void adjustTopViewHeight(int height) {
        if (null != topView) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            // The status-bar height is added to the current layout height, so each call grows the
            // bar again; a 144 px bar with a 72 px status bar becomes 216 px.
            param.height += height;
            topView.setLayoutParams(param);
        }
    }

    private void initWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the window draws its own system-bar backgrounds.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        boolean hasStatusBar = getTintManager().isStatusBarTintEnabled();
        // When status-bar tint is enabled, the top bar is extended by the status-bar height so its
        // controls sit below it.
        if (hasStatusBar) {
            adjustTopViewHeight(getTintManager().getConfig().getStatusBarHeight());
        }

        if (hasNavigationBar()) {
            adjustBottomInset(getTintManager().getConfig().getNavigationBarHeight());
        }
    }

    /**
     * Shared by every PhotoView page; the toggle matches the one in createBigPhotoView and is run
     * through runOnUiThread.
     */
    private PhotoViewListeners.OnViewTapListener tapListener = new PhotoViewListeners.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            if (imageInfos == null || pager == null) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (BAR_SHOW == barState) {
                        setBarState(BAR_HIDED);
                    } else {
                        setBarState(BAR_SHOW);
                    }
                }
            });
        }
    };

    /**
     * Moves the pager to the first record whose key matches photoId, ignoring case; when nothing
     * matches, the pager stays where it is and onPageSelected is not called from here.
     */
    private void selectCurrentPhoto() {
        if (imageInfos == null || TextUtils.isEmpty(photoId)) {
            return;
        }
        for (int i = 0; i < imageInfos.size(); i++) {
            String key1 = imageInfos.get(i).getKey();
            String key2 = photoId;
            if (TextUtils.isEmpty(key1) || TextUtils.isEmpty(key2)) {
                continue;
            }
            String hexKey1 = key1;
            if (hexKey1.equalsIgnoreCase(key2)) {
                pager.setCurrentItem(i);
                // Setting item 0 on a pager already at 0 does not report a page change, so
                // onPageSelected is called by hand to set the mark state for the first page.
                if (i == 0) {
                    onPageSelected(0);
                }
                return;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Updates currentPosition and photoId, selects and loads the original of a static current
        // page, and marks static neighbours as not selected, creating and caching them if missing.
        if (null != imageInfos && position < imageInfos.size()) {
            currentPosition = position;
            BigPhotoPageView biv;
            photoId = imageInfos.get(position).getKey();
            biv = bigPhotoViews.get(position);
            if (ImageInfoUtils.isStaticImage(imageInfos.get(position))) {
                if (null == biv) {
                    biv = createBigPhotoView(position);
                }
                biv.setViewSelect(true);
                biv.loadOriginal();
            }

            // As in the load callbacks, i takes only the value 1, so only positions
            // currentPosition plus and minus one are visited.
            for (int i = 1; i <= 1; i++) {
                if (currentPosition + i <= (imageInfos.size() - 1)) {
                    biv = bigPhotoViews.get(currentPosition + i);
                    if (ImageInfoUtils.isStaticImage(imageInfos.get(currentPosition + i))) {
                        if (null == biv) {
                            biv = createBigPhotoView(currentPosition + i);
                        }
                        biv.setViewSelect(false);
                    }
                }
                if ((currentPosition - i) >= 0) {
                    biv = bigPhotoViews.get(currentPosition - i);
                    if (ImageInfoUtils.isStaticImage(imageInfos.get(currentPosition - i))) {
                        if (null == biv) {
                            biv = createBigPhotoView(currentPosition - i);
                        }
                        biv.setViewSelect(false);
                    }
                }
            }

        }

        // 判断是否展示标志位
        AbsImageInfo absImageInfo = getCurrentImageInfo();
        // The four cases are tested in order and only the first match applies: the in-backup-queue
        // hint, then the backed-up hint for status 2, then the configured hidden text for listed
        // display names, and otherwise the mark showing whether the shared list holds this record.
        if (!SelectPhotoManager.getInstance().config.backupEnabled && shouldShowMark(absImageInfo)) {
            if (imgMark.getVisibility() == View.VISIBLE) {
                imgMark.setVisibility(View.GONE);
            }
            if (mTxtHint.getVisibility() != View.VISIBLE) {
                mTxtHint.setVisibility(View.VISIBLE);
            }
            mTxtHint.setText(R.string.in_backup_queue);
        } else if (absImageInfo.status == 2 && !SelectPhotoManager.getInstance().config.showBackedUpTag) {
            if (imgMark.getVisibility() == View.VISIBLE) {
                imgMark.setVisibility(View.GONE);
            }
            if (mTxtHint.getVisibility() != View.VISIBLE) {
                mTxtHint.setVisibility(View.VISIBLE);
            }
            mTxtHint.setText(R.string.had_backup);
        } else if (SelectPhotoManager.getInstance().config.hiddenNames != null && SelectPhotoManager.getInstance().config.hiddenNames.contains(absImageInfo.displayName)) {
            if (imgMark.getVisibility() == View.VISIBLE) {
                imgMark.setVisibility(View.GONE);
            }
            if (mTxtHint.getVisibility() != View.VISIBLE) {
                mTxtHint.setVisibility(View.VISIBLE);
            }
            mTxtHint.setText(SelectPhotoManager.getInstance().config.hiddenText);
        } else {
            if (imgMark.getVisibility() != View.VISIBLE) {
                imgMark.setVisibility(View.VISIBLE);
            }
            if (mTxtHint.getVisibility() == View.VISIBLE) {
                mTxtHint.setVisibility(View.GONE);
            }
            if (SelectPhotoManager.selectedImages != null && SelectPhotoManager.selectedImages.contains(absImageInfo)) {
                imgMark.setSelected(true);
            } else {
                imgMark.setSelected(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private boolean parseIntent(Bundle savedInstanceState) {
        // A saved photo_id is read first, but the intent below overwrites it in both branches.
        if (null != savedInstanceState) {
            photoId = savedInstanceState.getString("photo_id", photoId);
        }

        // The pending list is consumed here, so a recreated instance finds it null and starts with
        // an empty list unless the intent is ACTION_VIEW.
        if (null != pendingImages && pendingImages.size() >= 0) {
            imageInfos.clear();
            imageInfos.addAll(pendingImages);
            pendingImages = null;
        } else {
            imageInfos.clear();
        }

        Intent intent = getIntent();
        if (null != intent) {
            try {
                String action = intent.getAction();
                // ACTION_VIEW replaces any pending list with a single record built from the data
                // URI; a content URI is resolved through getDataPath, any other URI uses its path,
                // and photoId becomes that record's key.
                if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
                    imageInfos.clear();
                    ImageInfo imageInfo = new ImageInfo();
                    Uri uri = intent.getData();
                    if (null != uri) {
                        String scheme = uri.getScheme();
                        if (null != scheme && "content".equals(scheme)) {
                            imageInfo.path = ImageInfoUtils.getDataPath(uri, getContentResolver());
                        } else {
                            imageInfo.path = uri.getPath();
                        }
                        imageInfos.add(imageInfo);
                        photoId = imageInfo.getKey();
                    }
                } else {
                    // Without ACTION_VIEW, the launcher's photo_id extra picks the starting page.
                    photoId = intent.getStringExtra("photo_id");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The list is never null, so this returns true exactly when at least one record is loaded.
        return imageInfos == null || imageInfos.size() > 0;
    }

    /**
     * Uses the pager's current item; returns null when the pager is not yet built or the index is
     * outside the list.
     */
    private AbsImageInfo getCurrentImageInfo() {
        if (pager != null && imageInfos != null) {
            final int pos = pager.getCurrentItem();
            if (pos >= 0 && pos < imageInfos.size()) {
                return imageInfos.get(pos);
            }
        }
        return null;
    }

}
