/*
 * Shows a full-screen pager over one or more photos and lets the user confirm the photo on screen.
 * Images arrive either through the static pendingImages list filled by start() or through a VIEW
 * intent; onCreate runs initData first and finishes at once if no image is left, then initViews
 * builds the pager and moves to photoId. Static images are shown by BigPhotoPageView instances
 * cached by position in bigPhotoViews; every other item gets a PhotoView filled by a Glide preview
 * request that has a thumbnail request attached. Page selection and load callbacks keep the pages
 * on either side of currentPosition preloaded, and barState and topViewShown are shared by every
 * path that shows or hides the top bar. Confirming posts the current image as an ImageInfoHolder
 * on EventBus and then finishes.
 */
package com.tencent.gallerymanager.ui.main.moment.edit.view;

import android.animation.ObjectAnimator;
import android.content.ContentResolver;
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;
import androidx.fragment.app.FragmentActivity;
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
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.log.ReportKeys;
import com.tencent.gallerymanager.bigphotoview.BigPhotoPageView;
import com.tencent.gallerymanager.bigphotoview.BigPhotoListeners;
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
import com.tencent.gallerymanager.ui.main.moment.data.ImageInfoHolder;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class MomentPhotoBigActivity extends BaseFragmentTintBarActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private View backButton;
    private View topView;
    private TextView titleText;
    private ImageView markImage;
    private TextView markText;
    private PhotoViewPager viewPager;
    private PhotoPagerAdapter pagerAdapter;

    /**
     * Page views for static images, keyed by pager position. createPhotoView adds or replaces an
     * entry, destroyItem removes it, and the page selection and preload code reuse whatever is
     * present.
     */
    private SparseArrayCompat<BigPhotoPageView> bigPhotoViews = new SparseArrayCompat<BigPhotoPageView>();
    /**
     * Key of the photo to open on, replaced by the key of each newly selected page. jumpToPhotoId
     * compares it with equalsIgnoreCase, while the adapter and the preview listener compare it
     * with equals.
     */
    private String photoId;
    /**
     * Backing list of the pager, filled only in initData, so its indexes are the adapter
     * positions.
     */
    private ArrayList<AbsImageInfo> imageInfos = new ArrayList<AbsImageInfo>();

    /**
     * Screen size in pixels, used as the target size of the full preview request in
     * instantiateItem.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Last position reported by onPageSelected. The preload loops centre on this value, not on the
     * position of the page whose load just finished.
     */
    private int currentPosition;

    /**
     * True while the top bar is at, or sliding to, its shown position. setBarsVisible checks it so
     * the show or hide animation is not started twice.
     */
    private boolean topViewShown = false;

    /**
     * Last state passed to setBarsVisible, -1 before any call. Taps toggle from it, and load
     * callbacks show the bars only when it is not 0, so a hide chosen by the user is kept.
     */
    private int barState = -1;

    /**
     * Adds the given amount to the current height instead of setting it, so each call grows the
     * bar again. The cast needs topView's parent to be a RelativeLayout.
     */
    private void adjustTopViewHeight(int height) {
        if (topView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            lp.height += height;
            topView.setLayoutParams(lp);
        }
    }

    /**
     * Slides the bar to Y = 0 or to Y = minus its height, over 300 ms after the given delay in ms.
     * The bar is made VISIBLE first so that a bar hidden at once by state -1 can slide back in.
     * topViewShown changes right away, not when the animation ends. With a 120 px bar, closing
     * animates Y to -120.
     */
    private void animateTopView(boolean open, int delay) {
        if (topView != null) {
            topView.setVisibility(View.VISIBLE);
            int height = topView.getHeight();
            ObjectAnimator anim;
            if (open) {
                topViewShown = true;
                anim = ObjectAnimator.ofFloat(topView, "Y", 0);
            } else {
                topViewShown = false;
                anim = ObjectAnimator.ofFloat(topView, "Y", -height);
            }
            anim.setStartDelay(delay);
            anim.setDuration(300);
            anim.start();
        }
    }


    /**
     * Selects the first page whose key equals photoId, ignoring case. An empty photoId or no match
     * leaves the pager on page 0 without setting up that page.
     */
    private void jumpToPhotoId(){
        if (null != imageInfos && !TextUtils.isEmpty(photoId)) {
            for (int i = 0; i < imageInfos.size(); i++) {
                String photoId1 = imageInfos.get(i).getKey();
                String photoId2 = photoId;
                if (!TextUtils.isEmpty(photoId1) && !TextUtils.isEmpty(photoId2) && photoId1
                        .equalsIgnoreCase(photoId2)) {
                    viewPager.setCurrentItem(i);
                    // ViewPager reports no selection when asked for the item it already holds, so
                    // for page 0 the selection set-up (original load, mark controls) is run
                    // directly.
                    if (i == 0) {
                        onPageSelected(0);
                    }
                    break;
                }
            }
        }
    }


    /**
     * Closes without an exit animation and posts nothing. Both the back button and the hardware
     * Back key come here.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Static, so the image confirmed last stays reachable after this activity has finished. Only
     * confirmAndFinish writes it.
     */
    private static AbsImageInfo pendingSelectedInfo;
    private void confirmAndFinish() {
        // With no current image nothing is posted and the activity simply finishes. Unlike
        // closeActivity, the default exit transition is kept.
        pendingSelectedInfo = getCurrentInfo();
        if (null != pendingSelectedInfo) {
            EventBus.getDefault().post(new ImageInfoHolder(pendingSelectedInfo));
            finish();
        } else {
            finish();
        }
    }

    /**
     * Entering full screen passes false to both the status bar dark mode and the tint; leaving it
     * passes true. The window change itself is only made on KitKat and later.
     */
    private void setFullScreen(boolean fullScreen) {
        setStatusBarDarkMode(!fullScreen);
        setTintEnabled(!fullScreen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GalleryActionUtils.setFullScreen(fullScreen, getWindow());
        }
    }

    /**
     * Returns null when the pager is not built yet or its current item lies outside imageInfos, so
     * callers must handle null.
     */
    private AbsImageInfo getCurrentInfo() {
        AbsImageInfo info = null;
        if (null != viewPager && null != imageInfos) {
            int curIndex = viewPager.getCurrentItem();
            if (curIndex >= 0 && curIndex < imageInfos.size()) {
                info = imageInfos.get(curIndex);
            }
        }
        return info;
    }

    // init data
    private static ArrayList<AbsImageInfo> pendingImages;

    /**
     * Opens the preview on one photo. The photo goes in through pendingImages, and photoId (a path
     * matches the photo's key, which is its upper-cased path) selects it.
     */
    public static void start(android.app.Activity activity, String photoId, AbsImageInfo imageInfo, int position) {
        // The image list goes into a static field rather than into the Intent. initData copies it
        // and then clears the field, so a second start before the first onCreate replaces the
        // list.
        try {
            pendingImages = new ArrayList<>();
            pendingImages.add(imageInfo);
            Intent intent = new Intent(activity, MomentPhotoBigActivity.class);
            intent.putExtra("photo_id", photoId);
            intent.putExtra("photo_position", position);
            activity.startActivity(intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
    /**
     * Builds imageInfos and photoId and returns false when no image is left, which makes onCreate
     * finish. The sources are applied in this order: saved state photo_id, then pendingImages,
     * then the Intent. A VIEW intent replaces the list with one image made from its data URI; any
     * other intent overwrites photoId with its photo_id extra. Example: after start() with one
     * image, the list has size 1 and the method returns true.
     */
    private boolean initData(Bundle bundle) {
        if (bundle != null) {
            photoId = bundle.getString("photo_id", photoId);
        }
        // pendingImages is null when the activity is recreated without a new start(), so the list
        // stays empty and, unless a VIEW intent supplies an image, the activity finishes.
        if (null == pendingImages || pendingImages.size() < 0) {
            imageInfos.clear();
        } else {
            imageInfos.clear();
            imageInfos.addAll(pendingImages);
            // Cleared so that a later launch cannot show these images again.
            pendingImages = null;
        }
        Intent intent = getIntent();
        if (null != intent) {
            try {
                String action = intent.getAction();
                // When the activity is opened with a VIEW intent, the pending list is dropped and
                // only the image from the intent's URI is shown.
                if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
                    imageInfos.clear();
                    AbsImageInfo info = new ImageInfo();
                    Uri uri = intent.getData();
                    if (null != uri) {
                        String scheme = uri.getScheme();
                        // A content URI is turned into a file path through the content resolver;
                        // any other scheme, such as file, uses the URI path as it is.
                        if (scheme != null && ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                            info.path = ImageInfoUtils.getDataPath(uri, getContentResolver());
                        } else {
                            info.path = uri.getPath();
                        }
                        // The image is added only when the intent has a URI; without one the list
                        // stays empty and onCreate finishes.
                        imageInfos.add(info);
                        // photoId is set from the new image's key so that jumpToPhotoId selects
                        // it.
                        photoId = info.getKey();
                    }
                } else {
                    photoId = intent.getStringExtra("photo_id");
                    intent.getIntExtra("photo_position", 1);
                }
            } catch (Throwable e) {
                // A failure while reading the Intent is printed, and whatever the list holds at
                // that point is kept.
                e.printStackTrace();
            }
        }
        // Any non-empty list counts as success.
        if (imageInfos == null || imageInfos.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * When status bar tinting is on, the top bar grows by the status bar height so its content
     * sits below the translucent status bar. When a navigation bar exists, its height is passed to
     * setBottomPadding.
     */
    private void applyWindowInsets() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later this flag lets the window draw the backgrounds of the system
            // bars itself.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (getTintManager().isStatusBarTintEnabled()) {
            adjustTopViewHeight(getTintManager().getConfig().getStatusBarHeight());
        }
        if (hasNavigationBar()) {
            setBottomPadding(getTintManager().getConfig().getNavigationBarHeight());
        }
    }

    /** The viewer draws under a translucent status bar; applyWindowInsets then makes room for it. */
    private void initSystemBars() {
        addTranslucentFlag();
    }

    private void setBottomPadding(int bottom) {
    }

    /**
     * The adapter must be attached before jumpToPhotoId, or setCurrentItem has no pages to choose
     * from. Because getItemPosition returns POSITION_NONE, the notifyDataSetChanged that follows
     * destroys and rebuilds any page already built.
     */
    private void initViews() {
        topView = findViewById(R.id.select_big_photo_top_view);
        // Read before the adapter is attached, since instantiateItem uses them as the size of the
        // full preview.
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        backButton = findViewById(R.id.select_big_photo_back_btn);
        backButton.setOnClickListener(this);
        markImage = findViewById(R.id.select_big_photo_mark_iv);
        markImage.setOnClickListener(this);
        markText = findViewById(R.id.select_big_photo_mark_tv);
        titleText = findViewById(R.id.select_big_photo_title);

        viewPager = findViewById(R.id.select_big_photo_view_pager);
        pagerAdapter = new PhotoPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        jumpToPhotoId();
        pagerAdapter.notifyDataSetChanged();

        updateTitle();
    }

    /**
     * Statuses 0, 1, 3 and 4 count as pending; onPageSelected shows such images with the
     * in-backup-queue text. The status is read without a null check, so the argument must not be
     * null.
     */
    private boolean isBackupPending(AbsImageInfo imageInfo) {
        if (imageInfo.status == 0 || imageInfo.status == 1
                || imageInfo.status == 4 || imageInfo.status == 3) {
            return true;
        }
        return false;
    }

    /**
     * Counts the selection held in SelectPhotoManager's shared static set, not the images of this
     * viewer. With nothing selected it uses the configured emptyTitle, or the default tip string
     * when that is empty. With 3 images selected it formats select_count with 3. It is only called
     * from initViews.
     */
    private void updateTitle() {
        if (0 == SelectPhotoManager.selectedImages.size()) {
            if (TextUtils.isEmpty(SelectPhotoManager.getInstance().config.emptyTitle)) {
                titleText.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
            } else {
                titleText.setText(SelectPhotoManager.getInstance().config.emptyTitle);
            }
        } else {
            titleText.setText(
                    String.format(getString(R.string.select_count), SelectPhotoManager.selectedImages.size()));
        }
    }

    /**
     * -1: hide top bar at once, 0: hide bars, 1: show bars
     */
    public void setBarsVisible(final int state) {
        // These calls touch views, so a call from any other thread is posted to handler and
        // repeated on the main thread with the same state.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            barState = state;
            // State 0 slides the bar out if it is shown and enters full screen.
            if (state == 0) {
                if (topViewShown) {
                    animateTopView(false, 0);
                }
                setFullScreen(true);
            } else if (state == -1) {
                // State -1 hides the bar at once with no animation and leaves the window mode as
                // it is. instantiateItem uses it while the opening photo loads; the preview
                // listener shows the bars afterwards.
                topView.setVisibility(View.INVISIBLE);
                topViewShown = false;
            } else {
                // Any other value, 1 included, leaves full screen and slides the bar in if it is
                // hidden.
                setFullScreen(false);
                if (!topViewShown) {
                    animateTopView(true, 0);
                }
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setBarsVisible(state);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // The back button closes without a result; the mark image confirms the photo on screen.
        switch (view.getId()) {
            case R.id.select_big_photo_back_btn:
                closeActivity();
                break;
            case R.id.select_big_photo_mark_iv:
                confirmAndFinish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before setContentView, so an empty list finishes the activity without
        // building any views.
        if (!initData(savedInstanceState)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_moment_big_photo_view);
        initViews();
        // initSystemBars runs before applyWindowInsets, which then resizes the top bar for the
        // status bar.
        initSystemBars();
        applyWindowInsets();
        setTintColor(R.color.pure_black);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed and handled like the back button, so the activity finishes with no
            // exit animation and posts nothing.
            case KeyEvent.KEYCODE_BACK:
                closeActivity();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A position beyond the list skips the page set-up, but the mark controls below still
        // update from getCurrentInfo.
        if (imageInfos != null &&  position < imageInfos.size()) {
            currentPosition = position;
            photoId = imageInfos.get(currentPosition).getKey();
            BigPhotoPageView curBigPhotoView = bigPhotoViews.get(position);
            if (ImageInfoUtils.isStaticImage(imageInfos.get(position))) {
                if (curBigPhotoView == null) {
                    curBigPhotoView = createPhotoView(position);
                }
                curBigPhotoView.setViewSelect(true);
                curBigPhotoView.loadOriginal();
            }
            for (int i = 1; i <= 1; i++) {
                if ((position + i) <= imageInfos.size() - 1) {
                    BigPhotoPageView prevView = bigPhotoViews.get(position + i);
                    if (ImageInfoUtils.isStaticImage(imageInfos.get(position + i))) {
                        if (prevView == null) {
                            prevView = createPhotoView(position + i);
                        }
                        prevView.setViewSelect(false);
                    }
                }
                if ((position - i) >= 0) {
                    BigPhotoPageView nextView = bigPhotoViews.get(position - i);
                    if (ImageInfoUtils.isStaticImage(imageInfos.get(position - i))) {
                        if (nextView == null) {
                            nextView = createPhotoView(position - i);
                        }
                        nextView.setViewSelect(false);
                    }
                }
            }
        }

        AbsImageInfo currentInfo = getCurrentInfo();
        // Three cases. An image pending backup, when the config disallows that queue, shows the
        // in-backup-queue text. Status 2, when backed-up images are disallowed, shows the
        // had-backup text. Otherwise the mark image shows, selected only when the image is in
        // SelectPhotoManager.selectedImages.
        if (!SelectPhotoManager.getInstance().config.allowBackupQueue && isBackupPending(currentInfo)) {
            // 待备份
            if (markImage.getVisibility() == View.VISIBLE) {
                // Visibility is changed only when it differs, here and in the two branches below.
                markImage.setVisibility(View.GONE);
            }
            if (markText.getVisibility() != View.VISIBLE) {
                markText.setVisibility(View.VISIBLE);
            }
            markText.setText(R.string.in_backup_queue);
        } else if (currentInfo.status == 2 && !SelectPhotoManager.getInstance().config.allowBackedUp) {
            // 已备份
            if (markImage.getVisibility() == View.VISIBLE) {
                markImage.setVisibility(View.GONE);
            }
            if (markText.getVisibility() != View.VISIBLE) {
                markText.setVisibility(View.VISIBLE);
            }
            markText.setText(R.string.had_backup);
        } else {
            if (markImage.getVisibility() != View.VISIBLE) {
                markImage.setVisibility(View.VISIBLE);
            }
            if (markText.getVisibility() == View.VISIBLE) {
                markText.setVisibility(View.GONE);
            }

            Set<AbsImageInfo> imageInfoSet = SelectPhotoManager.selectedImages;
            if (null != imageInfoSet && imageInfoSet.contains(currentInfo)) {
                markImage.setSelected(true);
            } else {
                markImage.setSelected(false);
            }
        }
    }

    /**
     * Builds one RelativeLayout per position and returns that layout as the page object. Static
     * images get a cached BigPhotoPageView; other items get a PhotoView with a loading view, a
     * play button for videos, and two Glide requests. Every notifyDataSetChanged rebuilds all
     * pages.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private Context context;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        /**
         * Expects the loading view at child index 1 of the PhotoView's parent, the order in which
         * instantiateItem adds them. Returns null once the activity is gone or when that child is
         * something else.
         */
        private FullScreenLoadingView findLoadingView(PhotoView imageView) {
            FullScreenLoadingView fullScreenLoadingView = null;
            if (null != imageView && isActivityAlive()) {
                View tempView=((ViewGroup)imageView.getParent()).getChildAt(1);
                if (tempView != null && tempView instanceof FullScreenLoadingView) {
                    fullScreenLoadingView = (FullScreenLoadingView) tempView;
                }
            }
            return fullScreenLoadingView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RelativeLayout bigPhotoLayout = (RelativeLayout) object;
            container.removeView((View) object);
            if (bigPhotoLayout != null) {
                final View bigPhotoView = bigPhotoLayout.getChildAt(0);
                if (bigPhotoView != null) {
                    if (bigPhotoView instanceof BigPhotoPageView) {
                        // A page created again later gets a fresh view from createPhotoView.
                        bigPhotoViews.remove(position);
                    } else if (bigPhotoView instanceof PhotoView) {
                        final PhotoView photoView = (PhotoView) bigPhotoView;
                        // Glide.with throws for a destroyed activity, hence the alive check before
                        // clearing.
                        if (isActivityAlive()) {
                            Glide.with(MomentPhotoBigActivity.this).clear(bigPhotoView);
                        }
                        FullScreenLoadingView fullScreenLoadingView = findLoadingView(photoView);
                        if (null != fullScreenLoadingView) {
                            fullScreenLoadingView.hide();
                        }
                    }
                }
            }
        }

        @Override
        public int getCount() {
            if (imageInfos != null) {
                return imageInfos.size();
            }
            return 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as changed, so each
            // notifyDataSetChanged destroys and rebuilds all pages.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The layout returned by instantiateItem is both the page view and its key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            RelativeLayout layout = new RelativeLayout(context);
            final AbsImageInfo imageInfo = imageInfos.get(position);
            if (imageInfo != null) {
                // A finished activity gets an empty layout that is never added to the container.
                if (!isActivityAlive()) {
                    return layout;
                }
                if (ImageInfoUtils.isStaticImage(imageInfo)) {
                    // A view already made by onPageSelected or a preload is reused here, so its
                    // load state is kept.
                    BigPhotoPageView bigPhotoView = bigPhotoViews.get(position);
                    if (bigPhotoView == null) {
                        bigPhotoView = createPhotoView(position);
                    }
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    layout.addView(bigPhotoView, lp);
                    container.addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                } else {
                    final PhotoView photoView = new PhotoView(context);
                    photoView.setOnViewTapListener(tapListener);
                    // The view id is the page position.
                    photoView.setId(position);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    photoView.setLayoutParams(lp);
                    layout.addView(photoView, lp);
                    final FullScreenLoadingView fullScreenLoadingView = new FullScreenLoadingView(context);
                    fullScreenLoadingView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    // Added after the PhotoView so that findLoadingView finds it at index 1.
                    layout.addView(fullScreenLoadingView);
                    fullScreenLoadingView.show();
                    if (ImageInfoUtils.isVideo(imageInfo)) {
                        final ImageView playButton = new ImageView(context);
                        playButton.setImageResource(R.mipmap.btn_play);
                        RelativeLayout.LayoutParams lpplay = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        lpplay.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        int btnpadding = GalleryActionUtils.dip2px(40.0F);
                        playButton.setPadding(btnpadding, btnpadding, btnpadding, btnpadding);
                        playButton.setLayoutParams(lpplay);
                        // The image travels to the click handler in the tag.
                        playButton.setTag(imageInfo);
                        playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // context is this activity, passed in initViews, so the cast
                                    // to FragmentActivity holds.
                                    GalleryActionUtils.playVideoItem((FragmentActivity)context, (AbsImageInfo) playButton.getTag());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        layout.addView(playButton);
                    }

                    if (!TextUtils.isEmpty(imageInfo.getKey())) {
                        photoView.setTag(R.id.CropOverlayView, imageInfo.getKey()); // glide异步加载，listener回调时 根据key来校验
                    }
                    container.addView(layout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

                    // The page matching photoId hides the bars at once and loads at IMMEDIATE
                    // priority; every other page loads at NORMAL.
                    Priority priority = Priority.NORMAL;
                    if (!TextUtils.isEmpty(photoId)) {
                        if (!TextUtils.isEmpty(imageInfo.getKey()) && imageInfo.getKey().equals(photoId)) {
                            setBarsVisible(-1);
                            priority = Priority.IMMEDIATE;
                        }
                    }
                    photoView.loadStartTime = System.currentTimeMillis();
                    DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
                    // For GIFs only the decoded resource is kept in the disk cache.
                    if (ImageInfoUtils.isGif(imageInfo)) {
                        diskCacheStrategy = DiskCacheStrategy.RESOURCE;
                    }
                    // Element 0 is the width and element 1 the height of the thumbnail.
                    final int[] thumbSize = GlideImageLoader.getTargetSize(imageInfo);
                    // Thumbnail request at HIGH priority, read from the source path at THUMBNAIL
                    // size. When it arrives it hides the loading view and starts the original load
                    // of the static pages on either side of currentPosition.
                    final RequestBuilder<Drawable> thumbRequest = Glide.with(MomentPhotoBigActivity.this)
                            .asDrawable().apply(RequestOptions.diskCacheStrategyOf(diskCacheStrategy).priority(Priority.HIGH)
                                    .override(thumbSize[0], thumbSize[1]))
                            .load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getSourcePath(),
                                    thumbSize[0], thumbSize[1], imageInfo.getDisplayName(), PhotoSignSet.PhotoSize.THUMBNAIL,
                                    CosDMConfig.getSignType(imageInfo)))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // The thumbnail runs into the same PhotoView target as the
                                    // preview, so the target is an ImageViewTarget over a
                                    // PhotoView.
                                    PhotoView imageView = (PhotoView) ((com.bumptech.glide.request.target.ImageViewTarget) target).getView();
                                    FullScreenLoadingView fullScreenLoadingView = findLoadingView(imageView);
                                    if (fullScreenLoadingView != null) {
                                        if (isActivityAlive()) {
                                            fullScreenLoadingView.hide();
                                        }
                                    }
                                    // Runs once with i = 1, preloading only the pages next to
                                    // currentPosition whose view still needs a load.
                                    for (int i = 1; i <= 1; i++) {
                                        if ((currentPosition + i) <= imageInfos.size() - 1) {
                                            BigPhotoPageView prevView = bigPhotoViews.get(currentPosition + i);
                                            if (ImageInfoUtils.isStaticImage(imageInfos.get(currentPosition + i))) {
                                                if (prevView == null) {
                                                    prevView = createPhotoView(currentPosition + i);
                                                }
                                                if (prevView.needsLoad()) {
                                                    prevView.loadOriginal();
                                                }
                                            }
                                        }
                                        if ((currentPosition - i) >= 0) {
                                            BigPhotoPageView nextView = bigPhotoViews.get(currentPosition - i);
                                            if (ImageInfoUtils.isStaticImage(imageInfos.get(currentPosition - i))) {
                                                if (nextView == null) {
                                                    nextView = createPhotoView(currentPosition - 1);
                                                }
                                                if (nextView.needsLoad()) {
                                                    nextView.loadOriginal();
                                                }
                                            }
                                        }
                                    }
                                    // Returning false lets Glide put the drawable into the view
                                    // itself.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }
                            });
                    // Full preview from the local path at screen size: fit-centre, no memory
                    // cache, ARGB_8888 decoding, no transition, with the thumbnail shown until it
                    // is ready.
                    Glide.with(MomentPhotoBigActivity.this)
                            .asDrawable().transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                            .apply(RequestOptions.fitCenterTransform().skipMemoryCache(true)
                                    .format(DecodeFormat.PREFER_ARGB_8888))
                            .load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getLocalPath(),
                                    screenWidth, screenHeight, imageInfo.getDisplayName(), PhotoSignSet.PhotoSize.PREVIEW,
                                    CosDMConfig.getSignType(imageInfo)))
                            .apply(RequestOptions.diskCacheStrategyOf(diskCacheStrategy)
                                    .priority(priority))
                            .thumbnail(thumbRequest)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    if (target != null && target instanceof com.bumptech.glide.request.target.ImageViewTarget) {
                                        com.bumptech.glide.request.target.ImageViewTarget imageTarget = (com.bumptech.glide.request.target.ImageViewTarget) target;
                                        PhotoView imageView = (PhotoView) imageTarget.getView();
                                        if (imageView != null) {
                                            // isFirstResource is false when the thumbnail was
                                            // shown first. Only then, and only for the page whose
                                            // tag equals photoId, are the bars shown, unless the
                                            // user has hidden them (state 0).
                                            if (false == isFirstResource) {
                                                String strKey = (String) imageView.getTag(R.id.CropOverlayView);
                                                if (!TextUtils.isEmpty(strKey) && !TextUtils.isEmpty(photoId) && strKey.equals(photoId)) {
                                                    if (barState != 0) {
                                                        setBarsVisible(1);
                                                    }
                                                }
                                            }

                                            FullScreenLoadingView fullScreenLoadingView = findLoadingView(imageView);
                                            if (fullScreenLoadingView != null) {
                                                if (isActivityAlive()) {
                                                    fullScreenLoadingView.hide();
                                                }
                                            }
                                        }
                                    }

                                    // Returning false lets Glide show the image.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    if (target != null && target instanceof com.bumptech.glide.request.target.ImageViewTarget) {
                                        com.bumptech.glide.request.target.ImageViewTarget imageTarget = (com.bumptech.glide.request.target.ImageViewTarget) target;
                                        if (imageTarget.getView() != null) {
                                            PhotoView photoView1 = (PhotoView) imageTarget.getView();
                                            FullScreenLoadingView fullScreenLoadingView = findLoadingView(photoView1);
                                            if (fullScreenLoadingView != null) {
                                                if (isActivityAlive()) {
                                                    fullScreenLoadingView.hide();
                                                }
                                            }
                                        }
                                    }
                                    // A failure is reported only when isFirstResource is false,
                                    // with the error message (null when there is no exception) and
                                    // the display path.
                                    if (false == isFirstResource) {
                                        ReportFacade.report(
                                                80153,
                                                ReportKeys.buildTextKey(
                                                        e != null ? e.getMessage() : null,
                                                        imageInfo.getDisplayPath()
                                                )
                                        );
                                    }
                                    // Returning false lets Glide apply its own failure handling to
                                    // the target.
                                    return false;
                                }
                            })
                            .into(photoView);
                }
            }
            return layout;
        }

    }

    /**
     * Builds the page view for a static image, stores it in bigPhotoViews at this position
     * (replacing any entry there) and returns it. A single tap toggles the bars; a finished load
     * preloads the neighbour pages and, for the page being viewed, shows the bars.
     */
    public BigPhotoPageView createPhotoView(final int position) {
        AbsImageInfo imageInfo = imageInfos.get(position);
        final BigPhotoPageView bigPhotoView = new BigPhotoPageView(this);
        bigPhotoView.setId(position);
        bigPhotoView.setImage(imageInfo);
        bigPhotoView.setImageRotate(imageInfo.orientation);
        bigPhotoView.setOnSingleTapListener(new BigPhotoListeners.OnSingleTapListener() {
            @Override
            public void onSingleTap(boolean isImageTap) {
                if (imageInfos != null && null != viewPager) {
                    // State 1 switches to 0; any other state, -1 included, switches to 1.
                    if (1 == barState) {
                        setBarsVisible(0);
                    } else {
                        setBarsVisible(1);
                    }
                }
            }
        });
        bigPhotoView.setOnLoadListener(new BigPhotoListeners.OnLoadListener() {
            @Override
            public void onLoad(boolean isHighQuality) {
                //预读取左右两张图片,方便左右滑动
                for (int i = 1; i <= 1; i++) {
                    // Runs once with i = 1 around currentPosition; neighbours that still need a
                    // load start their original load.
                    if ((currentPosition + i) <= imageInfos.size() - 1) {
                        BigPhotoPageView prevView = bigPhotoViews.get(currentPosition + i);
                        if (ImageInfoUtils.isStaticImage(imageInfos.get(currentPosition + i))) {
                            if (prevView == null) {
                                prevView = createPhotoView(currentPosition + i);
                            }
                            if (prevView.needsLoad()) {
                                prevView.loadOriginal();
                            }
                        }
                    }

                    if ((currentPosition - i) >= 0) {
                        BigPhotoPageView nextView = bigPhotoViews.get(currentPosition - i);
                        if (ImageInfoUtils.isStaticImage(imageInfos.get(currentPosition - i))) {
                            if (nextView == null) {
                                nextView = createPhotoView(currentPosition - 1);
                            }
                            if (nextView.needsLoad()) {
                                nextView.loadOriginal();
                            }
                        }
                    }
                }

                // Only the page being viewed schedules the bars, 500 ms after its load. The check
                // inside run() keeps a hide the user made during that delay.
                if (position == currentPosition) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (barState != 0) {
                                setBarsVisible(1);
                            }
                        }
                    }, 500);
                }
            }
        });
        // Replaces any view already stored at this position.
        bigPhotoViews.put(position, bigPhotoView);
        return bigPhotoView;
    }

    /**
     * Tap handler for PhotoView pages (non-static items); it toggles the bars with the same rule
     * as a tap on a BigPhotoPageView.
     */
    private PhotoViewListeners.OnViewTapListener tapListener = new PhotoViewListeners.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            if (imageInfos != null && null != viewPager) {
                // This posts to the UI thread, or runs at once when already on it, and then
                // toggles the bars the same way a BigPhotoPageView single tap does.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (1 == barState) {
                            setBarsVisible(0);
                        } else {
                            setBarsVisible(1);
                        }
                    }
                });
            }
        }
    };
}
