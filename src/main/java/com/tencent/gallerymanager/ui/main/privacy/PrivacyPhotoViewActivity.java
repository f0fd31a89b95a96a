/*
 * Presents the photos and videos of a privacy album as a swipeable full-screen pager and lets the
 * user delete, unlock, share, download or inspect the shown item. The list arrives through a
 * static field filled by startActivity, or as a single item built from an ACTION_VIEW URI, and is
 * copied into photoList in onCreate. PhotoPagerAdapter builds each page from that list and loads
 * its image through a shared Glide request. photoId tracks the shown photo: onPageSelected updates
 * it, and the PrivacyEvent handler uses it to find the photo again after the list is replaced or
 * shrunk. The top and bottom bars slide and the background fades through updateBarStatus, which
 * taps, zooms, page changes and finished image loads drive; bindViews must run before
 * setupViewPager because selecting the first page already touches the unlock button and the bars.
 */
package com.tencent.gallerymanager.ui.main.privacy;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.config.SettingConfig;
import com.tencent.gallerymanager.event.PrivacyEvent;
import com.tencent.gallerymanager.glide.ImageModel;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageLoadConfig;
import com.tencent.gallerymanager.model.ImageTimeHelper;
import com.tencent.gallerymanager.model.PrivacyImageInfo;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoViewAttacher;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.FileUtil;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtil;
import com.tencent.gallerymanager.util.UIUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用途：隐私相册 浏览图片控制器
 */
public class PrivacyPhotoViewActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "PrivacyPhotoViewActivity";
    /**
     * Source of the images, from the intent extra or restored state. onPageSelected picks the
     * unlock button's visibility from it, and loadIntentData sets it to 5 for ACTION_VIEW
     * launches.
     */
    private int fromType = 1; // 图片的来源

    // 图片列表
    private ArrayList<PrivacyImageInfo> photoList = new ArrayList<>();
    /**
     * Its getItemPosition returns POSITION_NONE, so each notifyDataSetChanged rebuilds every page
     * from photoList.
     */
    private PhotoPagerAdapter pagerAdapter;
    private PhotoViewPager photoPager;
    /**
     * Id of the shown photo. It starts as the launch id and is replaced in onPageSelected. The
     * locate and scroll loops compare ids against it ignoring case, while the adapter and its load
     * callback compare case-sensitively.
     */
    private String photoId;
    private int initialIndex = 0;
    /**
     * Only value 0, set in bindViews, lets taps and zooms toggle the bars and lets the back key
     * close the screen.
     */
    private int viewState;//记录当前是普通浏览模式还是编辑模式的位置
    private View topView, bottomView;// 界面顶部和底部区域的view
    private int screenWidth, screenHeight;// 宽、高
    /**
     * Opaque state handed to PrivacyLockHelper in onResume and onStop, and replaced by whatever it
     * returns.
     */
    private int lastPageState = 0;
    private String albumName = ""; // 当前相册的名字
    private Context activityContext;//当前浏览界面的上下文
    /**
     * Guards applyInitialLayout so the bar placement and crop rect are applied only once.
     */
    private boolean layoutInitialized;

    // 顶部区域是否显示
    private boolean topBarVisible = false;
    private View rootLayout;

    private boolean hasPendingLoad = false;
    /**
     * Both visibility flags are set when a slide animation starts, not when it ends.
     * updateBarStatus(-1) clears them without animation.
     */
    private boolean bottomBarVisible = false;
    /**
     * Last value passed to updateBarStatus. -1 means bars hidden without animation; 0 means bars
     * hidden on a black background in full screen; 2 means only the bottom bar is shown; any other
     * value (1 in practice) shows both bars on white.
     */
    private int barStatus = -1;
    private CropOverlayView cropOverlay;

    private View remove;
    //启动时传入的图片列表
    private static ArrayList<PrivacyImageInfo> sharedPhotoList;

    private View share;

    /**
     * Overload without an album name; it passes null, so no album-name extra is added.
     */
    public static void startActivity(Activity activity, String photoId, ArrayList<? extends PrivacyImageInfo> photoList, int fromType) {
        startActivity(activity, photoId, null, photoList, fromType);
    }

    /**
     * The list is not put into the intent; it is copied into the static sharedPhotoList, which
     * onCreate reads back. A later call replaces that list, so the newest launch wins. The intent
     * is built on the context held by AppContextHolder but started from the given activity.
     */
    public static void startActivity(Activity activity, String photoId, String albumName, ArrayList<? extends PrivacyImageInfo> photoList, int fromType) {
        Intent intent = new Intent(common.foundation.platform.app.base.context.AppContextHolder.context, PrivacyPhotoViewActivity.class);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("key_from", fromType);
        if (!TextUtils.isEmpty(albumName)) {
            intent.putExtra("photo_in_who_album_name", albumName);
        }
        // A null or empty list still leaves an empty, non-null static list. loadIntentData then
        // finds no photos, and the new screen finishes at once unless it was opened through
        // ACTION_VIEW.
        sharedPhotoList = new ArrayList<>();
        //兼容值为null的情况
        if (null != photoList && photoList.size() > 0) {
            sharedPhotoList.addAll(photoList);
        }
        try {
            activity.startActivity(intent);
            // Passing 0 for both animations turns off the enter transition. A failure to start is
            // printed and swallowed, which also skips the stat report.
            activity.overridePendingTransition(0, 0);
            com.tencent.gallerymanager.stat.report.StatReporter.report(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;

        // loadIntentData returns false when there is no photo to show. The activity then finishes
        // before it inflates its layout or registers for events.
        if (!loadIntentData(savedInstanceState)) {
            finish();
            return;
        }

        // Subscribes onEvent to PrivacyEvent posts; onDestroy unregisters.
        EventBus.getDefault().register(this);

        setContentView(R.layout.activity_privacy_photo_view);
        initSystemBarTint();

        // Must follow setContentView, since init looks up views in the inflated layout.
        init();
    }

    private void init() {
        // Views are bound first because setupViewPager may call onPageSelected, which reads
        // unlockBtn, and updateBarStatus, which reads topView and bottomView.
        bindViews();

        setupViewPager();

        // Runs after bindViews so adjustTopHeight and adjustBottomHeight find the bars.
        setupSystemBars();

        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        rootLayout = findViewById(R.id.root_layout);

        // Sizes are known only after measuring, so the initial layout waits for the first pre-draw
        // pass. The listener removes itself so it fires once.
        rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                applyInitialLayout();
                return true;
            }
        });
    }

    /**
     * Places the crop overlay between the bars and parks both bars just off-screen, so the later
     * slide animations start from hidden. Example: a 100 px top bar, a 2000 px pager and a 150 px
     * bottom bar give the rect (0, 100, width, 1850), a top bar Y of -100 and a bottom bar Y of
     * 2000.
     */
    private void applyInitialLayout() {

        if (!layoutInitialized) {

            layoutInitialized = true;
            //处理cropOverlay的位置和大小
            Rect rect = new Rect(0, topView.getHeight(), photoPager.getWidth(), photoPager.getHeight() - bottomView.getHeight());

            cropOverlay.setBitmapRect(rect);

            topView.setY(-topView.getMeasuredHeight());
            bottomView.setY(photoPager.getMeasuredHeight());
        }
    }

    /**
     * Fills photoList and the start state, and returns whether there is anything to show. Restored
     * state supplies the lock flag, photo id and source. An ACTION_VIEW intent replaces the list
     * with a single item built from its URI; otherwise the list comes from sharedPhotoList and the
     * id and source come from the extras. Errors while reading the intent are printed and ignored.
     */
    private boolean loadIntentData(Bundle savedInstanceState) {

        if (savedInstanceState != null) {
            locked = savedInstanceState.getBoolean("isLocked", false);
            photoId = savedInstanceState.getString("photo_id", photoId);
            fromType = savedInstanceState.getInt("key_from", 1);
        }

        // The list is copied rather than shared, so later removals in onEvent do not change the
        // static list.
        if (sharedPhotoList != null && sharedPhotoList.size() >= 0) {
            photoList.clear();
            photoList.addAll(sharedPhotoList);
        } else {
            photoList.clear();
        }

        // Unless restored from saved state, the starting photo id comes from the intent. If none
        // is found it stays empty, so scrollToPhoto selects nothing and the pager starts at
        // position 0.
        photoId = savedInstanceState != null ? savedInstanceState.getString("photo_id", "") : "";
        Intent intent = getIntent();

        if (intent != null) {
            try {
                //获取打开当前图片的方式
                String action = intent.getAction();
                //判断action进而获取对应的图片信息
                if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
                    // An external view request shows just the one file named by the URI and
                    // discards any list from sharedPhotoList. With a null URI the list stays empty
                    // and the method returns false.
                    photoList.clear();
                    PrivacyImageInfo imageItem = new PrivacyImageInfo();
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String scheme = uri.getScheme();
                        // A content URI is resolved to a file path through the content resolver;
                        // any other scheme uses the URI path directly.
                        if (scheme != null && "content".equals(scheme)) {
                            imageItem.originalPath = ImageTimeHelper.getPathFromUri(uri, getContentResolver());
                        } else {
                            imageItem.originalPath = uri.getPath();
                        }
                        photoList.add(imageItem);
                        fromType = 5;
                        // The id is taken from the new item so scrollToPhoto can find it.
                        photoId = imageItem.getPhotoId();
                    }
                } else {
                    // An id restored from saved state wins over the launch extra.
                    if (TextUtils.isEmpty(photoId)) {
                        photoId = intent.getStringExtra("photo_id");
                    }
                    fromType = intent.getIntExtra("key_from", 1);
                }
                albumName = intent.getStringExtra("photo_in_who_album_name");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // photoList is created with its field, so in practice this is true only when at least one
        // item was loaded. Example: an ACTION_VIEW intent without data leaves zero items, returns
        // false, and onCreate finishes.
        return (photoList == null || photoList.size() > 0);
    }

    private void bindViews() {
        // 获取顶部和底部控件
        topView = findViewById(R.id.detail_photo_top_normal_view);
        bottomView = findViewById(R.id.detail_photo_bottom_function_view);
        // Starts in normal browsing, the only state in which taps toggle the bars and back closes
        // the screen.
        viewState = 0;
        unlockBtn = findViewById(R.id.detail_photo_unlock_btn);
        unlockBtn.setOnClickListener(this);

        remove = findViewById(R.id.detail_photo_remove_btn);
        remove.setOnClickListener(this);

        share = findViewById(R.id.detail_photo_share_view);
        share.setVisibility(View.VISIBLE);
        share.setOnClickListener(this);

        findViewById(R.id.detail_photo_download_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_back_btn).setOnClickListener(this);
    }

    /**
     * On Lollipop and later the window draws behind the system bars. Each bar is therefore grown
     * by the height of the system bar it sits under, keeping its buttons clear of it.
     */
    private void setupSystemBars() {
        // 设置沉浸模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        // 状态栏着色时加高顶部区域
        if (getTintManager().isStatusBarTintEnabled()) {
            // Adds the status bar height to the top bar's layout height.
            adjustTopHeight(getTintManager().getConfig().getStatusBarHeight());
        }

        // The bottom bar grows by the navigation bar height only when the device has one.
        if (hasNavigationBar()) {
            adjustBottomHeight(getTintManager().getConfig().getNavigationBarHeight());
        }
    }

    /**
     * Builds the shared Glide request, attaches the adapter, restores the lock flag and jumps to
     * the start photo. The request skips the memory cache, decodes as ARGB_8888 fitted to center,
     * and uses no transition animation.
     */
    private void setupViewPager() {
        // 设置photo adapter
        RequestOptions requestOptions = RequestOptions.fitCenterTransform()
                .skipMemoryCache(true).format(DecodeFormat.PREFER_ARGB_8888);
        // Each page clones this builder before setting its own model, disk cache strategy and
        // priority, so the shared options are never changed.
        imageRequest = com.bumptech.glide.Glide.with(this).asDrawable().transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).apply(requestOptions);

        pagerAdapter = new PhotoPagerAdapter(this);
        photoPager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
        photoPager.setAdapter(pagerAdapter);
        photoPager.addOnPageChangeListener(this);

        // locked was read from saved state in loadIntentData, which onCreate runs before this.
        photoPager.setLocked(locked);

        cropOverlay = (CropOverlayView) findViewById(R.id.CropOverlayView);
        cropOverlay.setInitialAttributeValues(2, false, 1, 1);
        cropOverlay.setVisibility(View.INVISIBLE);

        // 处理cropOverlay的位置和大小
        Rect rect = new Rect(0, 0, 0, 0);
        // The rect stays empty until applyInitialLayout sets the real one after the first measure.
        cropOverlay.setBitmapRect(rect);

        // 定位当前的图片
        scrollToPhoto();

        // Makes the pager build its pages against the now filled photoList.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * view缩放时执行切换背景色动画
     */
    private void animateBackground(final boolean toWhite, int delay) {
        // Fades the pager background from the current color to white or black over 300 ms. Each
        // frame writes its value into backgroundColor, so a fade started mid-way continues from
        // the color already on screen. Example: a white-to-black fade stopped at half time leaves
        // a mid gray, which becomes the start color of the next fade.
        if (photoPager == null) {
            return;
        }

        final ArgbEvaluator evaluator = new ArgbEvaluator();
        int from;
        int to;
        if (toWhite) {
            from = backgroundColor;
            to = UIUtil.getColor(R.color.standard_white);
        } else {
            from = backgroundColor;
            to = UIUtil.getColor(R.color.standard_black);
        }
        final int startColor = from;
        final int endColor = to;

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // ArgbEvaluator blends each ARGB channel by the interpolated fraction, from 0 to
                // 1.
                backgroundColor = (Integer) evaluator.evaluate(interpolatedTime, startColor, endColor);
                photoPager.setBackgroundColor(backgroundColor);
            }
        };

        animation.setDuration(300);
        photoPager.startAnimation(animation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes any loading dialog before the window goes away.
        dismissLoadingDialog();

        EventBus.getDefault().unregister(this);

        // Pages already skip the memory cache; this call also drops everything held in Glide's
        // app-wide memory caches.
        com.bumptech.glide.Glide.get(getApplicationContext()).clearMemory();

        if (photoPager != null) {
            photoPager.removeOnPageChangeListener(this);
        }
    }

    /**
     * 适用于现存的一个图像被删除后的操作
     */
    private void locateCurrentPhoto() {
        // Called after the list has changed. It finishes when nothing is left or no photo is
        // selected; otherwise it moves to the entry whose id matches photoId. If the shown photo
        // was removed, no entry matches and the pager stays where the rebuilt adapter leaves it.
        if (photoList == null || TextUtils.isEmpty(photoId)) {
            finish();
            return;
        }
        if (photoList.size() > 0) {
            for (int i = 0; i < photoList.size(); i++) {
                PrivacyImageInfo item = photoList.get(i);
                if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(item.getPhotoId()) && item.getPhotoId().equalsIgnoreCase(photoId)) {
                    // Calling setCurrentItem for the page already shown does not fire
                    // onPageSelected. It is called directly so the bars and buttons refresh for
                    // the item now at that index.
                    if (photoPager.getCurrentItem() == i) {
                        onPageSelected(i);
                    } else {
                        photoPager.setCurrentItem(i);
                    }
                    break;
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Moves the pager to the start photo. A missing or empty photoId leaves the pager at position
     * 0 with no onPageSelected call.
     */
    private void scrollToPhoto() {
        if (photoList == null || TextUtils.isEmpty(photoId)) {
            return;
        }
        for (int i = 0; i < photoList.size(); i++) {
            String item_id = photoList.get(i).getPhotoId();
            String compare_id = photoId;
            if (!TextUtils.isEmpty(item_id) && !TextUtils.isEmpty(compare_id) && item_id.equalsIgnoreCase(compare_id)) {
                photoPager.setCurrentItem(i);
                // On a fresh pager, selecting index 0 is not a page change, so onPageSelected is
                // invoked by hand. For other indexes, setCurrentItem triggers it.
                if (i == 0) {
                    onPageSelected(0);
                }
                break;
            }
        }
    }

    /**
     * 当前的图片信息, 获取当前的ImageItem
     *
     * @return 当前正显示的image item.
     */
    private PrivacyImageInfo getCurrentInfo() {
        // Callers must handle null, which is returned when there is no pager or the index falls
        // outside photoList.
        if (photoPager != null && photoList != null) {
            int current = photoPager.getCurrentItem();
            if (current >= 0 && current < photoList.size()) {
                return photoList.get(current);
            }
        }
        return null;
    }

    /**
     * 是否不能操作文件
     *
     * @return 当图片正在加密移动时，不能操作
     */
    private boolean isOperationBlocked() {
        // The moving check runs only while an account is logged in. When logged out, or for any
        // other encrypt state, the action proceeds. Delete, share and unlock ask this first;
        // download does not.
        if (com.tencent.gallerymanager.ui.main.account.manager.AccountManager.getInstance().isLoggedIn()) {
            PrivacyImageInfo item = getCurrentInfo();
            if (item != null && item.encryptState == PrivacyImageInfo.EncryptState.encrypt_moving.getValue()) {
                ToastUtil.show(R.string.can_not_unlck, ToastUtil.TipType.TYPE_ORANGE);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_photo_back_btn:
                // The back button closes with no exit animation, the same as the hardware back key
                // in normal state.
                closeWithoutAnimation();
                break;

            case R.id.detail_photo_remove_btn:
                if (isOperationBlocked()) {
                    return;
                }
                showDeleteDialog();
                break;

            case R.id.detail_photo_share_view:
                //发送分享给好友的请求
                if (isOperationBlocked()) {
                    return;
                }
                // Shares only the shown item, wrapped in a one-element list for
                // PhotoShareAndProcessActivity.
                PrivacyImageInfo imageInfo = getCurrentInfo();
                if (imageInfo != null) {
                    ArrayList<AbsImageInfo> imageInfos = new ArrayList<>();
                    imageInfos.add(imageInfo);
                    if (isActivityAlive()) {
                        PhotoShareAndProcessActivity.startActivity(this, imageInfos, true, true);
                    }
                }
                // Reported on every share tap, even when no item is current.
                com.tencent.gallerymanager.stat.report.StatReporter.report(80656);
                break;

            case R.id.detail_photo_unlock_btn:
                if (isOperationBlocked()) {
                    return;
                }
                unlockPhoto();
                break;
            case R.id.detail_photo_download_btn:
                //下载云端图片
                final AbsImageInfo info = getCurrentInfo();
                // Only cloud images are downloaded. The cast relies on isCloud() being true
                // only for CloudImageInfo instances.
                if (info != null)
                    if (info.isCloud()) {
                        // The download helper takes a list, so the single cloud item is wrapped.
                        // Non-cloud items and a null current item do nothing.
                        ArrayList<CloudImageInfo> list = new ArrayList<>();
                        list.add((CloudImageInfo) info);
                        UIUtil.downloadCloudImages(this, list);
                    }
                break;
        }
    }

    /**
     * 当涉及到列表中照片的一些操作成功后，刷新，找到合适的图片
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrivacyEvent handleEvent) {

        // ThreadMode.MAIN runs this on the main thread, so photoList and the adapter change only
        // there. Every handled list change calls notifyDataSetChanged before locateCurrentPhoto,
        // so the pager sees the new count before an index is set.
        switch (handleEvent.type) {
            case 0:
                // Type 0 replaces the whole list with the event's list. A null or empty list is
                // ignored, so the screen keeps its photos.
                dismissLoadingDialog();
                ArrayList<PrivacyImageInfo> list = handleEvent.list;
                if (list != null && list.size() > 0) {
                    if (photoList != null) {
                        photoList.clear();

                        // addAll returns true only when something was added, which the size check
                        // above already ensures.
                        if (photoList.addAll(list)) {
                            pagerAdapter.notifyDataSetChanged();
                            locateCurrentPhoto();
                        }
                    }
                }
                break;

            // Type 23 closes the screen.
            case 23:
                finish();
                break;
            case 3:
                dismissLoadingDialog();
                ArrayList<PrivacyImageInfo> include_in_task = handleEvent.list;
                if (include_in_task != null && include_in_task.size() > 0) {
                    // Types 3 and 2 drop the given items. removeAll matches them through
                    // PrivacyImageInfo equals, and the pager is refreshed only if something was
                    // actually removed. Type 3 also dismisses the loading dialog.
                    if (photoList != null && photoList.removeAll(include_in_task)) {
                        pagerAdapter.notifyDataSetChanged();
                        locateCurrentPhoto();
                    }
                }

                break;
            case 7:
                dismissLoadingDialog();
                // Type 7 reports a failed deletion and leaves the list unchanged.
                ToastUtil.show(getString(R.string.privacy_delete_fail_one), ToastUtil.TipType.TYPE_ORANGE);
                break;
            // 从列表中移除对应图片并刷新
            case 2:
                ArrayList<PrivacyImageInfo> delete_list = handleEvent.list;
                if (delete_list != null && delete_list.size() > 0) {
                    if (photoList != null && photoList.removeAll(delete_list)) {
                        pagerAdapter.notifyDataSetChanged();
                        locateCurrentPhoto();
                    }
                }
                break;
        }
    }

    /**
     * Inner class, so pages read photoList, photoId, barStatus and the shared Glide request
     * directly. Each page is a RelativeLayout holding the PhotoView at child 0 and the loading
     * view at child 1; for videos, a play button follows them.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private Context context;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (photoList != null) {
                return photoList.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Builds one page: the zoomable PhotoView, an optional play button, and a loading spinner
         * shown until the image arrives; then it starts the Glide load. A null item or a dead
         * activity yields an empty layout.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout relativeLayout = new RelativeLayout(context);
            final PrivacyImageInfo item = photoList.get(position);
            if (item == null || !isActivityAlive()) {
                return relativeLayout;
            }

            final PhotoView photoView = new PhotoView(context);
            photoView.setOnLongClickListener(longClickListener);
            photoView.setOnViewTapListener(tapListener);
            // The view id is the page position, so onPageSelected can find this PhotoView with
            // findViewById(position).
            photoView.setId(position);
            RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            photoView.setLayoutParams(photoParams);

            // Any zoom while both bars are shown in normal mode hides them, the same as a tap
            // would.
            photoView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    if (photoList == null || photoPager == null) {
                        return;
                    }
                    if (viewState == 0) {
                        if (1 == barStatus) {
                            updateBarStatus(0);
                        }
                    }
                }

                @Override
                public void onDrag() {

                }

                @Override
                public void onDragEnd() {

                }

                @Override
                public void onScaleEnd() {
                }
            });
            relativeLayout.addView(photoView, photoParams);

            // 视频显示播放图标
            if (ImageTimeHelper.isVideo(item)) {
                // Videos get a centered play button. The item is kept in its tag and handed to
                // UIUtil.playVideo; any failure there is printed and ignored.
                final ImageView playVideoBtn = new ImageView(context);
                playVideoBtn.setImageResource(R.mipmap.btn_play);
                RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                playParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

                // 40 dp of padding on every side widens the touch area around the icon.
                int padding = UIUtil.dip2px(40f);
                playVideoBtn.setPadding(padding, padding, padding, padding);
                playVideoBtn.setLayoutParams(playParams);
                playVideoBtn.setTag(item);
                playVideoBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            UIUtil.playVideo((FragmentActivity) context, (AbsImageInfo) playVideoBtn.getTag());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                relativeLayout.addView(playVideoBtn);
            }

            FullScreenLoadingView bigLoadingView = new FullScreenLoadingView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bigLoadingView.setLayoutParams(params);
            // Inserted at index 1, which pushes a play button to index 2, so findLoadingView can
            // rely on child 1 being the spinner.
            relativeLayout.addView(bigLoadingView, 1);
            bigLoadingView.show();

            // The id tag lets onResourceReady tell whether the loaded view belongs to the
            // currently selected photo.
            if (!TextUtils.isEmpty(item.getPhotoId())) {
                photoView.setTag(R.id.CropOverlayView, item.getPhotoId());
            }
            container.addView(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            Priority priority = Priority.NORMAL;
            if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(item.getPhotoId()) && item.getPhotoId().equals(photoId)) {

                // The start photo's page hides the bars without animation and loads at IMMEDIATE
                // priority; neighbouring pages load at NORMAL. The bars come back once its image
                // is ready.
                updateBarStatus(-1);//刚打开时，topView和中间的图片应同时显示，而不是有隐藏变化过来

                // 为当前正在查看的较高优先级
                priority = Priority.IMMEDIATE;
            }

            // Read back by reportLoadTime to measure how long the load took.
            photoView.loadStartTime = System.currentTimeMillis();
            // Items flagged by shouldCacheData keep their source bytes in the disk cache (DATA);
            // for others Glide chooses (AUTOMATIC).
            DiskCacheStrategy imageDiskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
            if (ImageTimeHelper.shouldCacheData(item)) {
                imageDiskCacheStrategy = DiskCacheStrategy.DATA;
            }

            // The model carries the cache key, the preview path, the screen size as target size,
            // the display name, the preview load type and a config built from the item.
            imageRequest.clone().load(new ImageModel(item.getCacheKey(),
                            item.getPreviewPath(), screenWidth, screenHeight, item.getDisplayName(), ImageLoadConfig.LoadType.PREVIEW, CosDMConfig.create(item)))
                    .apply(RequestOptions.diskCacheStrategyOf(imageDiskCacheStrategy).priority(priority))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure the spinner is hidden so it does not spin on an empty
                            // page.
                            if (target != null && (target instanceof com.bumptech.glide.request.target.ViewTarget)) {
                                com.bumptech.glide.request.target.ViewTarget simpleTarget = (com.bumptech.glide.request.target.ViewTarget) target;
                                if (simpleTarget.getView() != null) {
                                    View targetView = (View) simpleTarget.getView();
                                    FullScreenLoadingView loadingView = findLoadingView((PhotoView) targetView);
                                    if (loadingView != null) {
                                        if (isActivityAlive()) {
                                            loadingView.hide();
                                        }
                                    }
                                }
                            }

                            // A failure is reported with the exception message and the item's load
                            // key only when isFirstResource is false.
                            if (!isFirstResource) {
                                com.tencent.gallerymanager.stat.report.StatReporter.report(80153,
                                        com.tencent.gallerymanager.stat.report.message.ReportMessageBuilder.build(exception != null ? exception.getMessage() : null, item.getLoadKey()));
                            }
                            // Returning false lets Glide go on to notify the target as usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {

                            if (target != null && (target instanceof com.bumptech.glide.request.target.ViewTarget)) {
                                com.bumptech.glide.request.target.ViewTarget simpleTarget = (com.bumptech.glide.request.target.ViewTarget) target;
                                PhotoView photoView = (PhotoView) simpleTarget.getView();
                                if (photoView != null) {
                                    // Reads the tag set in instantiateItem. When it matches
                                    // photoId, the shown photo has arrived, and the bars slide in
                                    // unless the user hid them (barStatus 0).
                                    String id = (String) (photoView.getTag(R.id.CropOverlayView));
                                    // 如果当前浏览即为此图片，则显示顶部和底部控件
                                    if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(photoId) && id.equals(photoId)) {
                                        if (barStatus != 0) {
                                            updateBarStatus(1);
                                        }
                                    }

                                    // Runs before the spinner is hidden; it may write to settings
                                    // and send a timing.
                                    reportLoadTime(target, item);

                                    FullScreenLoadingView loadingView = findLoadingView(photoView);
                                    if (loadingView != null) {
                                        if (isActivityAlive()) {
                                            loadingView.hide();
                                        }
                                    }
                                }
                            }

                            // Returning false lets Glide set the drawable into the PhotoView.
                            return false;
                        }
                    }).into(photoView);

            return relativeLayout;
        }

        /**
         * Returns the spinner of the page holding target, found at child position 1 of its parent.
         * Returns null when the activity is going away or that child is something else.
         */
        private FullScreenLoadingView findLoadingView(PhotoView target) {
            if (target == null || !isActivityAlive()) {
                return null;
            }
            // The PhotoView's parent is the page layout, and for every layout built in
            // instantiateItem child 1 is the FullScreenLoadingView.
            View nextView = ((ViewGroup) target.getParent()).getChildAt(1);
            if (nextView != null && nextView instanceof FullScreenLoadingView) {
                return (FullScreenLoadingView) nextView;
            }
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page, then cancels its Glide request and frees its image so off-screen
            // pages do not keep bitmaps. The clear is skipped once the activity is dead.
            RelativeLayout relativeLayout = (RelativeLayout) object;
            container.removeView((View) object);
            if (relativeLayout != null) {
                View item = relativeLayout.getChildAt(0);
                if (item != null && item instanceof PhotoView) {
                    if (isActivityAlive()) {
                        com.bumptech.glide.Glide.with(PrivacyPhotoViewActivity.this).clear(item);
                    }
                    FullScreenLoadingView loadingView = findLoadingView((PhotoView) item);
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                }
            }
        }

        /**
         * Sends at most one load-time sample per 12 hours (43,200,000 ms). The start time stamped
         * on the PhotoView is compared with the last reported start, kept under "B_L_R_L_TIME".
         * Example: with T stored, a load starting 13 hours later is reported and becomes the new
         * stamp, while one starting 1 hour later is skipped. With nothing stored, the default of 0
         * lets the first load through.
         */
        private void reportLoadTime(Target<Drawable> target, PrivacyImageInfo item) {
            com.bumptech.glide.request.target.ViewTarget simpleTarget = (com.bumptech.glide.request.target.ViewTarget) target;
            View target_view = simpleTarget.getView();
            if (target_view instanceof PhotoView) {
                long loadEndtime = ((PhotoView) target_view).loadStartTime;
                SettingConfig config = SettingConfig.getInstance();

                if ((loadEndtime - config.getLong("B_L_R_L_TIME", 0L)) >= 43200000L) {
                    SettingConfig.getInstance().putLong("B_L_R_L_TIME", loadEndtime);
                    // Elapsed time from request start to resource ready. Source type and file size
                    // default to -1 and 0 when there is no item.
                    long loadTime = System.currentTimeMillis() - loadEndtime;
                    int sourceType = -1;
                    long fileSize = 0;
                    if (item != null) {
                        sourceType = item.sourceType;
                        fileSize = item.fileSize;
                    }
                    com.tencent.gallerymanager.stat.perf.LoadTimeReporter.report(sourceType, fileSize, loadTime);
                }
            }
        }

        /**
         * POSITION_NONE makes notifyDataSetChanged destroy and rebuild every page, so removed or
         * replaced items never keep stale views.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;

        }
    }

    /**
     * Pager lock flag, restored from saved state and written back in onSaveInstanceState.
     */
    private boolean locked;
    /**
     * Base Glide request built in setupViewPager and cloned for each page.
     */
    private RequestBuilder<Drawable> imageRequest;
    /**
     * Current pager background. animateBackground reads it as the start color and updates it every
     * frame.
     */
    private int backgroundColor = UIUtil.getColor(R.color.standard_white);
    private View unlockBtn;
    /**
     * A long press opens the detail popup; returning false leaves the event unconsumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showDetailPopup();
            return false;
        }
    };

    /**
     * Shows a bottom popup with the path, size, resolution and date of the shown item. It returns
     * without showing anything when there is no list or pager, the index is past the list end, the
     * activity is finishing or the item is null.
     */
    private void showDetailPopup() {
        if (photoList == null) {
            return;
        }

        if (photoPager == null) {
            return;
        }

        if (photoPager.getCurrentItem() >= photoList.size()) {
            return;
        }

        if (this.isFinishing()) {
            return;
        }

        PrivacyImageInfo item = photoList.get(photoPager.getCurrentItem());
        if (item == null) {
            return;
        }
        // 图片信息框，如大小，时间等
        if (ImageTimeHelper.isVideo(item)) {
            // A video's size is read from the file once and stored on the item, so later popups
            // skip this step. If the metadata is missing or not a number, the exception is
            // swallowed and the size shows 0x0; a failure after the width was parsed leaves only
            // the height at 0.
            if (item.width == 0) {
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                try {
                    retr.setDataSource(item.originalPath);
                    item.width = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    item.height = Integer.parseInt(retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } catch (Exception e) {
                } finally {
                    try {
                        // release sits in finally, so the retriever is freed even when reading
                        // fails.
                        retr.release();
                    } catch (Exception e) {
                    }
                }
            }
        }
        View layout = LayoutInflater.from(this).inflate(R.layout.pic_detail_popup, null);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置好参数之后再show
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.update();
        popup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tool_bar_black)));

        StringBuilder stringBuilder = new StringBuilder();
        // Cloud items show a fixed label instead of a local path. Every value row is indented with
        // four leading spaces.
        if (item.isCloud()) {
            stringBuilder.append("    ");
            stringBuilder.append(getString(R.string.picture_path_cloud));
        } else {
            stringBuilder.append("    ");
            stringBuilder.append(item.originalPath);
        }

        if (!ImageTimeHelper.isVideo(item)) {
            ((TextView) layout.findViewById(R.id.pic_detail_title)).setText(getString(R.string.picture_detail));
        } else {
            ((TextView) layout.findViewById(R.id.pic_detail_title)).setText(getString(R.string.video_detail));
        }
        ((TextView) layout.findViewById(R.id.path_info)).setText(stringBuilder.toString());

        // The builder is cleared and reused for each text row.
        stringBuilder.delete(0, stringBuilder.length());
        stringBuilder.append("    ");
        stringBuilder.append(FileUtil.formatSize(item.fileSize));
        ((TextView) layout.findViewById(R.id.size_info)).setText(stringBuilder.toString());

        stringBuilder.delete(0, stringBuilder.length());
        stringBuilder.append("    ");
        stringBuilder.append(item.width);
        stringBuilder.append("x");
        stringBuilder.append(item.height);
        ((TextView) layout.findViewById(R.id.resolution_info)).setText(stringBuilder.toString());

        stringBuilder.delete(0, stringBuilder.length());

        stringBuilder.append("    ");
        // The pattern prints year, month and day, then a 12-hour clock with an AM/PM marker.
        stringBuilder.append(DateFormat.format("yyyy/MM/dd h:mmaa", ImageTimeHelper.getTime(item)));

        ((TextView) layout.findViewById(R.id.date_info)).setText(stringBuilder.toString());

        // Any touch dismisses the popup; returning false still lets that touch reach the popup.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                popup.dismiss();
                return false;
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popup.setAnimationStyle(R.style.popup_animation_from_bottom);
        // The popup sits above the bottom bar when that bar is shown. Otherwise it sits above the
        // tinted navigation bar, or at the screen bottom.
        int paddingHeight = 0;
        if (getTintManager().isNavBarTintEnabled()) {
            paddingHeight = getTintManager().getConfig().getNavigationBarHeight();
        }
        if (bottomBarVisible) {
            popup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, bottomView.getHeight());
        } else {
            popup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, paddingHeight);
        }
        return;
    }

    /**
     * 调整顶部view的位置
     */
    private void animateTopBar(final boolean showing, int delay) {
        // Slides the top bar to Y 0 to show it, or to minus its height to hide it, over 300 ms
        // after the given delay. The visibility flag flips at once, before the animation ends.
        if (topView != null) {
            topView.setVisibility(View.VISIBLE);
            int topBarHeight = topView.getHeight();
            ObjectAnimator anim = null;
            if (showing) {
                topBarVisible = true;
                anim = ObjectAnimator.ofFloat(topView, "Y", 0);
            } else {
                topBarVisible = false;
                anim = ObjectAnimator.ofFloat(topView, "Y", -topBarHeight);
            }
            anim.setStartDelay(delay);
            anim.setDuration(300);
            anim.start();
        }
    }

    private void animateBottomBar(final boolean showing, final int delay) {
        if (bottomView != null) {

            // The slide waits for the next pre-draw so the bar's measured height and the pager
            // height are current. The listener removes itself after one run.
            ViewTreeObserver.OnPreDrawListener onPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    bottomView.setVisibility(View.VISIBLE);
                    int bottomBarHeight = bottomView.getMeasuredHeight();
                    int pagerHeight = photoPager.getHeight();
                    ObjectAnimator anim = null;
                    float y = bottomView.getY();
                    if (showing) {
                        bottomBarVisible = true;
                        // The shown Y is the pager height minus the bar height; the hidden Y is
                        // the pager height plus the bar height. Example: a 2000 px pager and a 150
                        // px bar give 1850 when shown and 2150 when hidden, each animated from the
                        // bar's current Y.
                        anim = ObjectAnimator.ofFloat(bottomView, "Y", y, pagerHeight - bottomBarHeight);
                        anim.setDuration(300);
                    } else {
                        bottomBarVisible = false;
                        anim = ObjectAnimator.ofFloat(bottomView, "Y", y, pagerHeight + bottomBarHeight);
                        anim.setDuration(300);
                    }
                    anim.setStartDelay(delay);
                    anim.start();
                    photoPager.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            };
            photoPager.getViewTreeObserver().addOnPreDrawListener(onPreDrawListener);
        }
    }

    /**
     * Single entry point for bar state; see barStatus for the values. Each branch checks the
     * visibility flags, so a bar already in place is not animated again.
     */
    public void updateBarStatus(int currentBarStatus) {
        barStatus = currentBarStatus;

        // Full-screen viewing: both bars slide away, the background fades to black and the system
        // bars hide.
        if (barStatus == 0) {

            if (topBarVisible) {
                animateTopBar(false, 0);
            }
            if (bottomBarVisible) {
                animateBottomBar(false, 0);
            }

            animateBackground(false, 0);

            setBarsHidden(true);

        } else if (barStatus == 2) {

            // Only the bottom bar stays. The background is left as it is, and the system bars are
            // shown.
            if (topBarVisible) {
                animateTopBar(false, 0);
            }

            if (!bottomBarVisible) {
                animateBottomBar(true, 0);
            }

            setBarsHidden(false);

        } else if (barStatus == -1) {

            // Hides the bars instantly, with no animation or background change. Both flags are
            // cleared, so the next show animates the bars in.
            topView.setVisibility(View.INVISIBLE);
            bottomView.setVisibility(View.INVISIBLE);

            bottomBarVisible = false;
            topBarVisible = false;

        } else {

            // The system bars return first, then both bars slide in and the background fades to
            // white.
            setBarsHidden(false);

            if (!topBarVisible) {
                animateTopBar(true, 0);
            }
            if (!bottomBarVisible) {
                animateBottomBar(true, 0);
            }
            animateBackground(true, 0);
        }
    }

    /**
     * 点击图片时切换顶部、底部控件的显示
     */
    private PhotoViewAttacher.OnViewTapListener tapListener = new PhotoViewAttacher.OnViewTapListener() {

        // Taps toggle between shown (1) and full screen (0). From -1 or 2, a tap shows both bars.
        @Override
        public void onViewTap(View view, float x, float y) {
            if (photoList == null || photoPager == null) {
                return;
            }

            if (viewState == 0) {
                if (1 == barStatus) {
                    updateBarStatus(0);
                } else {
                    updateBarStatus(1);
                }

            }
        }
    };

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    /**
     * Confirms before deleting the shown item. The positive button closes any loading dialog and,
     * if UIUtil.canOperate allows, asks PrivacyManager to delete, posts a type 21 PrivacyEvent
     * with the same list and closes with a zoom-out animation. Otherwise the dialog just closes.
     */
    private void showDeleteDialog() {

        CommonDialog.Builder builder = new CommonDialog.Builder(this, getClass());
        builder.setTitle(getString(R.string.delete_privacy))
                .setMessage(String.format(getString(R.string.delete_privacy_confirm)))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissLoadingDialog();
                        if (UIUtil.canOperate(activityContext)) {
                            final ArrayList<PrivacyImageInfo> list = new ArrayList<>();
                            list.add(getCurrentInfo());
                            com.tencent.gallerymanager.ui.main.privacy.manager.PrivacyManager.getInstance().deleteImages(list);
                            PrivacyEvent.post(21, list);
                            finish();
                            overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_zoom_out);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create(2).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // PrivacyLockHelper receives the previous state and returns the new one. onStop does the
        // same, so both lifecycle points share this field.
        lastPageState = com.tencent.gallerymanager.ui.main.privacy.manager.PrivacyLockHelper.onPageResume(lastPageState, this);
    }

    /**
     * 保险箱解锁
     */
    private void unlockPhoto() {
        // Same flow as deletion: unlock through PrivacyManager, post a type 20 PrivacyEvent and
        // close. When canOperate refuses, only the stat report below happens.
        if (UIUtil.canOperate(activityContext)) {
            final ArrayList<PrivacyImageInfo> list = new ArrayList<>();
            list.add(getCurrentInfo());
            com.tencent.gallerymanager.ui.main.privacy.manager.PrivacyManager.getInstance().unlockImages(list);
            PrivacyEvent.post(20, list);
            finish();
            overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_zoom_out);
        }
        // Reported on every unlock tap, whether or not the unlock went ahead.
        com.tencent.gallerymanager.stat.report.StatReporter.report(80654);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        lastPageState = com.tencent.gallerymanager.ui.main.privacy.manager.PrivacyLockHelper.onPageStop(lastPageState);
    }

    /**
     * instanceof is also false for null, so this doubles as a null check before photoPager is
     * read.
     */
    private boolean hasPagerView() {
        return (photoPager instanceof PhotoViewPager);
    }

    /**
     * Keys match those loadIntentData reads. "photo_id" holds the current photoId, so a recreated
     * screen reopens on the same photo.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (hasPagerView()) {
            outState.putBoolean("isLocked", photoPager.isLocked());
        }
        outState.putString("photo_id", photoId);
        outState.putInt("key_from", fromType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without animation only in normal state. In any other state the method
        // returns false and the key does not reach super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean canQuit = isInNormalState();
            if (canQuit) {
                closeWithoutAnimation();
                return true;
            }
            return canQuit;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 不需要关闭动画
     */
    private void closeWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * 是否处于常规浏览状态
     *
     * @return 是否可进行
     */
    private boolean isInNormalState() {
        // viewState 0 is normal browsing; every other value counts as not normal.
        boolean isInNormalState = false;
        switch (viewState) {
            case 0:
                isInNormalState = true;
                break;
        }
        return isInNormalState;
    }

    /**
     * Makes position the current photo and refreshes the bars and buttons for it. A position past
     * the list end is ignored.
     */
    @Override
    public void onPageSelected(int position) {
        if (photoList == null || position >= photoList.size()) {
            return;
        }
        PrivacyImageInfo item = photoList.get(position);
        // Keeps photoId in step with the pager, so later list refreshes and image callbacks target
        // this photo.
        photoId = item.getPhotoId();

        if (photoPager.findViewById(position) != null) {
            PhotoView photoView = (PhotoView) (photoPager.findViewById(position));
            // A missing drawable means the image is still loading, so the bars hide at once and
            // return from onResourceReady. A loaded image shows the bars. Either way, a user
            // choice of full screen (barStatus 0) is kept.
            if (photoView.getDrawable() == null) {
                if (barStatus != 0) {
                    updateBarStatus(-1);
                }

            } else {
                if (barStatus != 0) {
                    updateBarStatus(1);
                }
            }
        }

        // 按文件来源隐藏部分按钮
        if (fromType == 26) {
            // The unlock button is shown only for source 26. Sources other than 26 and 5 also
            // refresh the item when needsRefresh says so.
            unlockBtn.setVisibility(View.VISIBLE);
        } else if (fromType == 5) {
            unlockBtn.setVisibility(View.GONE);
        } else {
            unlockBtn.setVisibility(View.GONE);
            if (item.needsRefresh()) {
                item.refresh();
            }
        }
    }

    private void adjustTopHeight(int inset) {
        if (topView != null) {
            RelativeLayout.LayoutParams topBarParams = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            // The inset is added to the existing layout height. Example: a 48 px bar under a 24 px
            // status bar becomes 72 px. Each call adds again, so setupSystemBars calls it once.
            topBarParams.height += inset;
            topView.setLayoutParams(topBarParams);
        }
    }

    private void adjustBottomHeight(int inset) {
        if (bottomView != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
            // Same as for the top bar, using the navigation bar height.
            params.height += inset;
            bottomView.setLayoutParams(params);
        }
    }

    /**
     * true enters full screen: it hides the bottom divider, makes the window full screen on KitKat
     * and later, and hides the status and navigation bars. false reverses each step.
     */
    private void setBarsHidden(boolean status) {
        findViewById(R.id.view_bottom_divider).setVisibility(status ? View.INVISIBLE : View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            UIUtil.setFullScreen(status, getWindow());
        }

        enableStateBar(!status);
        setNavigationBarVisible(!status);
    }
}
