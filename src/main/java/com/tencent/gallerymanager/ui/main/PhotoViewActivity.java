/*
 * Shows a swipeable, full-screen pager of photos and videos, with a bottom toolbar for backup,
 * download, share, remove, lock, rotate and GIF edit actions. A static start method fills a
 * pending list and then starts the activity, and onCreate copies that list into one of two backing
 * lists. shellMode picks the list: cloudPhotos holds cloud items resolved through CloudDataCache,
 * and imageInfos holds image infos. The inner pager adapter, getCurrentInfo and the EventBus
 * subscribers all read and change that same list, and they use photoId to find the page to show
 * again after each change. Each page loads a sized thumbnail and then a screen-sized preview
 * through Glide. Taps, zooms and rotate mode move the panels between full-screen, normal, rotate
 * and hidden states.
 */
package com.tencent.gallerymanager.ui.main;

import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import static com.tencent.gallerymanager.util.ToastUtils.TipType.TYPE_GREEN;
import static com.tencent.gallerymanager.util.ToastUtils.TipType.TYPE_ORANGE;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.image.ImageDataManager;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.manager.CloudDataCache;
import com.tencent.gallerymanager.clouddata.manager.CloudDataManager;
import com.tencent.gallerymanager.clouddata.operation.lock.CloudOperation;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.config.PathConfig;
import com.tencent.gallerymanager.entity.cloud.CloudPhotoItem;
import com.tencent.gallerymanager.event.CloudDeleteEvent;
import com.tencent.gallerymanager.event.ImageListEvent;
import com.tencent.gallerymanager.event.PhotoRemoveEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.ImageCacheKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageKindUtils;
import com.tencent.gallerymanager.model.LoadParams;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.privacygesture.manager.GestureManager;
import com.tencent.gallerymanager.privacygesture.ui.GesturePasswordActivity;
import com.tencent.gallerymanager.privacygesture.ui.LockPatternView;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.stats.load.LoadTimeStats;
import com.tencent.gallerymanager.stats.photo.PhotoReportManager;
import com.tencent.gallerymanager.stats.report.StatReporter;
import com.tencent.gallerymanager.stats.report.info.LoadErrorInfo;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.cropper.cropwindow.CropOverlayView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoView;
import com.tencent.gallerymanager.ui.components.photoview.PhotoViewAttacher;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginDialog;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.cloudspace.event.CloudSpaceEvent;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterEvent;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterHelper;
import com.tencent.gallerymanager.ui.main.cloudspace.facecluster.FaceClusterPhotosActivity;
import com.tencent.gallerymanager.ui.main.drawman.DrawManActivity;
import com.tencent.gallerymanager.ui.main.operation.PhotoSelectionHelper;
import com.tencent.gallerymanager.ui.main.privacy.report.PrivacyStatsReporter;
import com.tencent.gallerymanager.ui.view.FullScreenLoadingView;
import com.tencent.gallerymanager.ui.view.PhotoViewPager;
import com.tencent.gallerymanager.util.DpUtil;
import com.tencent.gallerymanager.util.ExifUtil;
import com.tencent.gallerymanager.util.FileUtil;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.StatusBarUtil;
import com.tencent.gallerymanager.util.TimeUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.task.CloudImageDownloader;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.sharpP.SharpPImageView;
import com.tencent.wscl.util.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The activity is both the click listener for every toolbar button and the page-change listener of
 * its own pager. Button visibility, panel state and view-time reporting therefore all follow from
 * onPageSelected.
 */
public class PhotoViewActivity extends BaseActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "PhotoViewActivity";

    /**
     * A static handoff list filled by start and startWithFaceId just before startActivity, and
     * copied into imageInfos by hasImages. Each start call replaces it, so the last caller decides
     * what the next instance shows.
     */
    private static ArrayList<AbsImageInfo> pendingImageList;

    /**
     * The static handoff for startShell, copied into cloudPhotos when the intent carries
     * is_shell_mode. Like pendingImageList it is replaced on every start call.
     */
    private static ArrayList<CloudPhotoItem> pendingCloudList;

    /**
     * The "key_from" value picks the toolbar layout in onPageSelected and the remove behavior in
     * onClick. parseIntent overwrites the 39 default with the extra (default 1), or with 5 for an
     * ACTION_VIEW intent. hasImages then overwrites it again from saved state.
     */
    private int fromType = 39;
    /**
     * The pager swipe lock restored from saved state. initViewPager applies it, which keeps a
     * rotate session locked across recreation.
     */
    private boolean locked;
    private View rootLayout;
    private PhotoViewPager viewPager;

    private String albumName = "";

    /**
     * Read only by the ImageListEvent action 7 handler. A value of 1 replays a draw-button click
     * and 2 replays a rotation-button click, each 1000 ms after the export finishes, and the
     * handler then resets it to 0.
     */
    private int pendingAction = 0;
    /**
     * Checked in the action 7 handler to decide whether a pending action should be replayed, and
     * closed by dismissLoading.
     */
    private LoadingDialog loadingDialog;
    /**
     * The screen size sets the target width and height of every preview ImageCacheKey, so previews
     * are decoded at screen resolution.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * The start of the current view-time window, in epoch milliseconds. onPageSelected sets it the
     * first time, and each reportViewTime call restarts it.
     */
    private long startTime;
    /**
     * Holds the exported ImageInfo that matched the current cloud photo in the ImageListEvent
     * action 7 handler.
     */
    private ImageInfo pendingInfo;
    private View uploadBtn;
    private View rotationBtn;
    private View topNormalView;
    private View removeLayout;
    private View shareLayout;
    private View drawBtn;
    /**
     * The base Glide builder: drawable output, no transition, fit-center, memory cache skipped,
     * ARGB_8888 decode. instantiateItem clones it for each page's screen-sized preview request, so
     * options set here apply to every full-size load.
     */
    private RequestBuilder<Drawable> thumbnailRequest;
    private View drawManNew;
    private View lockNew;
    private View editGifBtn;
    private View backupBtn;
    private View lockCloudLayout;
    private View downloadLayout;
    private TextView removeText;
    private ImageView removeImage;
    private SharpPImageView momentBtn;
    /**
     * The crop overlay starts with an empty bitmap rect and is hidden. initLayoutBounds later
     * gives it the area between the top and bottom bars.
     */
    private CropOverlayView cropOverlay;
    /**
     * The un-zoomed size of the displayed image, measured lazily by rotateImage. A value of 0
     * means not measured yet, and resetRotation puts it back to 0 so each page is measured fresh.
     */
    private float bitmapWidth;
    private float bitmapHeight;

    /**
     * The pager's backing list in shell mode. The adapter, getCurrentInfo and the delete handlers
     * index into it by pager position.
     */
    private ArrayList<CloudPhotoItem> cloudPhotos = new ArrayList<>();
    /**
     * The pager's backing list outside shell mode. It is sorted again on additions (ImageListEvent
     * action 2) and shrunk by the removal events, and every change is followed by
     * notifyDataSetChanged and locateCurrentPhoto.
     */
    private ArrayList<AbsImageInfo> imageInfos = new ArrayList<>();
    /**
     * The id of the photo that should be on screen. It is set from the intent or saved state,
     * updated on every page selection and by the removal handlers, and used by locateCurrentPhoto
     * to find the page again after the list changes.
     */
    private String photoId;
    private boolean noFunction = false;//不需要分享等功能
    /**
     * Read from the "only_download" extra; parseIntent is the only place that sets it.
     */
    private boolean onlyDownload = false;
    /**
     * A person-cluster id from the intent. The default -1 makes the from-type-68 remove branch
     * return without doing anything.
     */
    private int cloudFaceId = -1;
    private boolean viewReported = false;            // 当前看图的浏览数据是否已经上报

    /**
     * The adapter reads the live backing list on each call. Every list change must therefore be
     * followed by notifyDataSetChanged before the pager touches positions again.
     */
    private PhotoPagerAdapter adapter;
    private LinearLayout bottomFunctionView;
    private View topCommitView;
    /**
     * Set only from the "is_shell_mode" extra. It decides which pending list hasImages copies and
     * which list every index lookup uses.
     */
    private boolean shellMode;

    /**
     * A long press on a page opens the detail popup. Returning false leaves the long click
     * unconsumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showPhotoDetail();
            return false;
        }
    };

    /**
     * A tap toggles between the normal panel mode and full screen, but only in MODE_NORMAL, so
     * taps do nothing while rotating. From PANEL_MODE_INVISIBLE a tap goes to normal, because only
     * PANEL_MODE_NORMAL leads to full screen.
     */
    private PhotoViewAttacher.OnViewTapListener tapListener = new PhotoViewAttacher.OnViewTapListener() {
        @Override public void onViewTap(View view, float x, float y) {
            // && binds tighter than ||, so this returns when both lists are null or when the pager
            // is missing.
            if (imageInfos == null && cloudPhotos == null || viewPager == null) {
                return;
            }
            if (mode == MODE_NORMAL) {
                // 点击图片在显示功能键和全屏之间切换
                if (PANEL_MODE_NORMAL == currentPanelMode) {
                    setPanelMode(PANEL_MODE_FULLSCREEN);
                } else {
                    setPanelMode(PANEL_MODE_NORMAL);
                }
            }
        }
    };

    private boolean topVisible = false;                      // 上面的功能框是否显示
    private boolean commitVisible = false;                   // 上面的提交框是否显示
    private boolean bottomVisible = false;                   // 下面的功能框是否显示

    private final static int PANEL_MODE_FULLSCREEN = 0;      // 全屏，不显示功能键
    private final static int PANEL_MODE_NORMAL = 1;          // 显示功能键
    private final static int PANEL_MODE_ROTATE = 2;          // 旋转时显示提交栏
    private final static int PANEL_MODE_INVISIBLE = -1;      // 直接隐藏功能键
    /**
     * These are values of mode, separate from the panel modes. MODE_ROTATE keeps the pager locked
     * and routes Back and the ok/cancel bar to the rotation logic.
     */
    private final static int MODE_NORMAL = 0;
    private final static int MODE_ROTATE = 1;
    /**
     * The request code that onActivityResult matches. An OK result with this code locks the
     * current photo.
     */
    private static final int REQUEST_LOCK_SET_PHOTOVIEW = 1;

    private int currentPanelMode = PANEL_MODE_INVISIBLE;     // 当前的显示模式

    private int mode; // 当前是正常模式还是旋转模式
    /**
     * The total rotation in degrees during a rotate session. Each rotateImage call subtracts 90,
     * so three taps give -270. saveRotation, saveBitmap and exitRotateMode read it.
     */
    private float rotation;
    /**
     * The pager's current background color. It is rewritten on every animation frame, so the next
     * fade starts from whatever color the previous one reached, even if that one was cut short.
     */
    private int backgroundColor = GalleryActionUtils.getColor(R.color.standard_white);

    /**
     * Makes sure initLayoutBounds does its work only once, even if the pre-draw callback runs
     * again.
     */
    private boolean boundsReady;

    /**
     * Order matters here. prepareWindow runs before super.onCreate, and parseIntent must run
     * before hasImages because shellMode decides which pending list gets copied. When there is
     * nothing to show, the activity finishes before any view is inflated or the EventBus
     * registration happens.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        prepareWindow();
        super.onCreate(savedInstanceState);
        parseIntent();
        // hasImages also reads saved state, so a recreated activity's photoId and fromType replace
        // the intent values.
        if (!hasImages(savedInstanceState)) {
            finish();
            return;
        }
        // Registration happens only after the list is known to be non-empty. The subscribers
        // assume adapter and viewPager exist.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_detail_photo);
        initViews();
        if (StatusBarUtil.isTintSupported()) {
            getTintManager().setEnabled(true);
            getTintManager().setStatusBarTint(R.color.standard_trans_black, false);
        }
    }

    /**
     * Buttons are initialized before the pager because selectPhotoById can call onPageSelected,
     * which toggles those buttons. Window flags come next because adjustTopHeight and
     * adjustBottomHeight need the bar views already found.
     */
    private void initViews() {

        initButtons();
        initViewPager();

        initWindowFlags();
        screenWidth = ScreenUtils.getScreenWidth(this);
        screenHeight = ScreenUtils.getScreenHeight(this);

        rootLayout = findViewById(R.id.root_layout);
        // The first pre-draw is the first point where the bars and pager have measured heights.
        // The listener removes itself so the bounds are set up once.
        rootLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                rootLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                initLayoutBounds();
                return true;
            }
        });

        // GIFs and videos get the moment button enabled up front. onPageSelected later controls
        // its visibility for each page.
        if (ImageKindUtils.isGif(getCurrentInfo()) || ImageKindUtils.isVideo(getCurrentInfo())) {
            momentBtn.setEnabled(true);
        }


    }

    /**
     * There are two entry forms. An ACTION_VIEW intent becomes a single ImageInfo with fromType 5,
     * whose path comes from a content Uri through ImageKindUtils or from the Uri path. Any other
     * intent supplies photo_id and key_from extras. The shared extras are read in both cases, and
     * any Throwable is only printed, so fields keep their defaults.
     */
    private void parseIntent() {
        photoId = "";
        Intent intent;
        intent = getIntent();
        if (intent != null) {
            try {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && Intent.ACTION_VIEW.equals(action)) {
                    if (imageInfos != null) {
                        imageInfos.clear();
                    }
                    ImageInfo imageInfo = new ImageInfo();
                    Uri originalUri = intent.getData();
                    if (null != originalUri) {
                        String originalScheme = originalUri.getScheme();
                        // Only a non-null "content" scheme goes through the resolver. file Uris
                        // and Uris without a scheme use the raw Uri path.
                        if (null != originalScheme && ContentResolver.SCHEME_CONTENT.equals(originalScheme)) {
                            // 从 content uri 解析路径
                            imageInfo.path = ImageKindUtils.getPathFromUri(originalUri, this
                                    .getContentResolver());
                        } else {
                            // 文件系统路径
                            imageInfo.path = originalUri.getPath();
                        }
                        imageInfos.add(imageInfo);
                        fromType = 5;
                        photoId = imageInfo.getPhotoId();
                    }

                } else {
                    photoId = intent.getStringExtra("photo_id");
                    fromType = intent.getIntExtra("key_from", 1);
                }

                // These extras are read for both entry forms. A missing "photo_in_who_album_name"
                // leaves albumName null, which backupCurrent treats like an empty name.
                albumName = intent.getStringExtra("photo_in_who_album_name");
                noFunction = intent.getBooleanExtra("no_function", false);
                onlyDownload = intent.getBooleanExtra("only_download", false);
                cloudFaceId = intent.getIntExtra("cloud_face_id", -1);
                shellMode = intent.getBooleanExtra("is_shell_mode", false);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
    }

    /**
     * Restores saved state first, then replaces the chosen backing list with the pending static
     * list. It returns true only when that list ends up non-empty, so a null or empty handoff
     * makes onCreate finish right away.
     */
    private boolean hasImages(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            locked = savedInstanceState.getBoolean("isLocked", false);
            photoId = savedInstanceState.getString("photo_id", photoId);
            fromType = savedInstanceState.getInt("key_from", 1);
        }

        // In shell mode only cloudPhotos is filled, and imageInfos stays as it was.
        if (shellMode) {
            // shell模式直接读取图片信息
            if (pendingCloudList == null) {
                cloudPhotos.clear();
            } else {
                cloudPhotos.clear();
                cloudPhotos.addAll(pendingCloudList);
            }
            return cloudPhotos != null && cloudPhotos.size() > 0;
        } else {
            if (pendingImageList == null) {
                imageInfos.clear();
            } else {
                imageInfos.clear();
                imageInfos.addAll(pendingImageList);
            }
            return imageInfos != null && imageInfos.size() > 0;
        }
    }

    /**
     * Finds and wires the toolbar views. Backup, download and draw start hidden and the commit bar
     * starts invisible, and onPageSelected then shows what each photo supports. fromType 68
     * relabels the remove button, and other values keep the layout's label.
     */
    private void initButtons() {
        backupBtn = findViewById(R.id.detail_photo_backup_btn);
        backupBtn.setVisibility(View.GONE);
        momentBtn = (SharpPImageView) findViewById(R.id.detail_photo_moment_btn);
        momentBtn.setOnClickListener(this);
        topNormalView = findViewById(R.id.detail_photo_top_normal_view);
        bottomFunctionView = (LinearLayout) findViewById(R.id.detail_photo_bottom_function_view);
        topCommitView = findViewById(R.id.detail_photo_top_commit_view);
        topCommitView.setVisibility(View.INVISIBLE);

        mode = MODE_NORMAL;

        uploadBtn = findViewById(R.id.detail_photo_upload_btn);
        uploadBtn.setOnClickListener(this);
        rotationBtn = findViewById(R.id.detail_photo_rotation_btn);
        rotationBtn.setOnClickListener(this);
        removeLayout = findViewById(R.id.detail_photo_remove_layout);
        removeLayout.setOnClickListener(this);
        removeLayout.setVisibility(View.VISIBLE);
        removeText = (TextView) findViewById(R.id.detail_photo_remove_text);
        removeImage = (ImageView) findViewById(R.id.detail_photo_remove_btn);
        if (fromType == 25) {
        } else if (fromType == 68) {
            removeText.setText(R.string.remove);
        }

        shareLayout = findViewById(R.id.detail_photo_share_layout);
        shareLayout.setVisibility(View.VISIBLE);
        shareLayout.setOnClickListener(this);
        downloadLayout = findViewById(R.id.detail_photo_download_layout);
        downloadLayout.setVisibility(View.GONE);
        downloadLayout.setOnClickListener(this);
        drawBtn = findViewById(R.id.detail_photo_draw_btn);
        drawBtn.setVisibility(View.GONE);
        drawBtn.setOnClickListener(this);

        drawManNew = findViewById(R.id.detail_photo_draw_man_new);
        lockNew = findViewById(R.id.detail_photo_lock_new);
        editGifBtn = findViewById(R.id.detail_photo_edit_gif);
        editGifBtn.setOnClickListener(this);
        lockCloudLayout = findViewById(R.id.detail_photo_lock_cloud_layout);
        lockCloudLayout.setOnClickListener(this);
        findViewById(R.id.detail_photo_back_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_ok_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_cancel_btn).setOnClickListener(this);
        findViewById(R.id.detail_photo_beauty_new).setOnClickListener(this);
        drawManNew.setVisibility(View.GONE);

        // The lock button's "new" badge shows while the "D_M_F_L_N" preference is true, which is
        // its default. requestLockPhoto clears it the first time it runs.
        if (PrefStore.getInstance().getBoolean("D_M_F_L_N", true)) {
            lockNew.setVisibility(View.VISIBLE);
        } else {
            lockNew.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化窗口Flag
     */
    private void initWindowFlags() {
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
     * Builds the shared Glide base request before creating the adapter, since instantiateItem
     * clones it. It also attaches the pager, applies the restored lock state, parks the crop
     * overlay, and then jumps to the requested photo.
     */
    private void initViewPager() {
        thumbnailRequest = Glide.with(this)
                .asDrawable()
                .transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition())
                .apply(RequestOptions
                        .fitCenterTransform()
                        .skipMemoryCache(true)
                        .format(DecodeFormat.PREFER_ARGB_8888));
        adapter = new PhotoPagerAdapter(this);
        viewPager = (PhotoViewPager) findViewById(R.id.photo_view_pager);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(this);
        viewPager.setLocked(locked);
        cropOverlay = (CropOverlayView) findViewById(R.id.CropOverlayView);
        // The crop overlay gets its initial attributes here and is kept invisible. Its rect is
        // empty until initLayoutBounds replaces it.
        cropOverlay.setInitialAttributeValues(2, false, 1, 1);
        cropOverlay.setVisibility(View.INVISIBLE);
        Rect bitmapBounds = new Rect(0, 0, 0, 0);
        cropOverlay.setBitmapRect(bitmapBounds);

        // Selection runs before the refresh. setCurrentItem on the fresh pager only records the
        // index, and the notify makes the adapter build pages around that index.
        selectPhotoById();
        adapter.notifyDataSetChanged();
    }

    /**
     * Gives the crop overlay the strip between the two bars. For example, a 150 px top bar, a 2000
     * px pager and a 200 px bottom bar give Rect(0, 150, width, 1800). It then moves all three
     * bars just off screen so the first setPanelMode slides them in.
     */
    private void initLayoutBounds() {
        if (boundsReady) {
            return;
        }

        boundsReady = true;
        Rect bitmapBounds = new Rect(0, topNormalView.getHeight(), viewPager.getWidth(),
                viewPager.getHeight() - bottomFunctionView.getHeight());
        cropOverlay.setBitmapRect(bitmapBounds);

        topNormalView.setY(-topNormalView.getMeasuredHeight());
        topCommitView.setY(-topCommitView.getMeasuredHeight());
        bottomFunctionView.setY(viewPager.getMeasuredHeight());
    }

    /**
     * Reports the time spent on the last page before teardown, and clears Glide's memory cache to
     * release the large preview bitmaps.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        reportViewTime(); // 结束看图的时候，也要上报浏览时间
        dismissLoading();
        EventBus.getDefault().unregister(this);
        Glide.get(getApplicationContext()).clearMemory();
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(this);

    }

    /**
     * Moves the pager back to photoId after a list change. setCurrentItem to the index the pager
     * already shows fires no page callback, so onPageSelected is called directly to refresh the
     * buttons. When no entry matches photoId, the pager stays where it is.
     */
    private void locateCurrentPhoto() {

        // Rotation measurements belong to the old page, so they are cleared before re-selecting.
        resetRotation();

        if (shellMode) {
            if (cloudPhotos != null && !TextUtils.isEmpty(photoId)) {
                for (int i = 0; i < cloudPhotos.size(); i++) {
                    CloudPhotoItem image = cloudPhotos.get(i);
                    if (TextUtils.isEmpty(photoId) || TextUtils.isEmpty(image.getPhotoId())) {
                        continue;
                    }
                    if (image.getPhotoId().equalsIgnoreCase(photoId)) {
                        if (viewPager.getCurrentItem() == i) {
                            onPageSelected(i);
                        } else {
                            viewPager.setCurrentItem(i);
                        }
                        break;
                    }
                }
            }
        } else {
            if (imageInfos != null && !TextUtils.isEmpty(photoId)) {
                for (int i = 0; i < imageInfos.size(); i++) {
                    AbsImageInfo image = imageInfos.get(i);
                    if (TextUtils.isEmpty(photoId) || TextUtils.isEmpty(image.getPhotoId())) {
                        continue;
                    }
                    if (image.getPhotoId().equalsIgnoreCase(photoId)) {
                        if (viewPager.getCurrentItem() == i) {
                            onPageSelected(i);
                        } else {
                            viewPager.setCurrentItem(i);
                        }
                        break;
                    }
                }
            }
        }


    }

    /**
     * Used once at start-up on a fresh pager, which already sits at index 0. Selecting index 0
     * fires no onPageSelected, so that case calls it directly. Other indexes get the callback from
     * setCurrentItem.
     */
    private void selectPhotoById() {

        if (shellMode) {
            if (cloudPhotos != null && !TextUtils.isEmpty(photoId)) {
                int len = cloudPhotos.size();
                for (int i = 0; i < len; i++) {
                    String id = cloudPhotos.get(i).getPhotoId();
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(photoId)) {
                        continue;
                    }
                    if (id.equalsIgnoreCase(photoId)) {
                        viewPager.setCurrentItem(i);
                        if (i == 0)
                            onPageSelected(i);
                        break;
                    }
                }
            }
        } else {
            if (imageInfos != null && !TextUtils.isEmpty(photoId)) {
                int len = imageInfos.size();
                for (int i = 0; i < len; i++) {
                    String id = imageInfos.get(i).getPhotoId();
                    if (TextUtils.isEmpty(id) || TextUtils.isEmpty(photoId)) {
                        continue;
                    }
                    if (id.equalsIgnoreCase(photoId)) {
                        viewPager.setCurrentItem(i);
                        if (i == 0)
                            onPageSelected(i);
                        break;
                    }
                }
            }
        }

    }

    /**
     * Type 2 carries cloud images removed elsewhere. Each is wrapped or added to match the backing
     * list, and removeAll matches by the elements' equals. The pager refreshes only when something
     * was actually removed. photoId is not changed here, so if the shown photo was removed,
     * locateCurrentPhoto finds no match and the pager keeps its index.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloudDeleteEvent event) {
        if (event.type == 2) {
            if (shellMode) {
                ArrayList<CloudPhotoItem> list = new ArrayList<>();
                for (CloudImageInfo info : event.images) {
                    list.add(new CloudPhotoItem(info));
                }
                if (list.size() > 0 && cloudPhotos != null && cloudPhotos.removeAll(list)) {
                    adapter.notifyDataSetChanged();
                    locateCurrentPhoto();
                }
            } else {
                ArrayList<AbsImageInfo> list = new ArrayList<>();
                for (CloudImageInfo info : event.images) {
                    list.add(info);
                }
                if (list.size() > 0 && imageInfos != null && imageInfos.removeAll(list)) {
                    adapter.notifyDataSetChanged();
                    locateCurrentPhoto();
                }
            }
        }
    }

    /**
     * Action 14 reports a remove result. A result of 0 drops the removed items and re-selects a
     * neighbour, and any other result only shows a failure toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhotoRemoveEvent event) {
        if (event.action == 14) {
            if (event.result == 0) {
                if (event.data != null && event.data instanceof ArrayList) {
                    ArrayList oprateImageList = (ArrayList) event.data;

                    if (shellMode) {
                        ArrayList<CloudPhotoItem> list = CloudPhotoItem.fromObjects(oprateImageList);
                        if (list != null && list.size() > 0 && cloudPhotos.removeAll(list)) {
                            // This runs after removeAll, so the pager's current index still refers
                            // to the old list. If the index equals the new size, the removed photo
                            // was last and the previous index is used. Otherwise the index stays,
                            // since the following photo has shifted into it. An empty list keeps
                            // -1 and finishes the activity.
                            int position = -1;
                            if (cloudPhotos != null && cloudPhotos.size() > 0) {
                                position = viewPager.getCurrentItem();
                                if (position == cloudPhotos.size()) {
                                    position = position - 1;
                                }
                            }
                            if (position < 0 || cloudPhotos == null || position >= cloudPhotos.size()) {
                                finish();
                                return;
                            }

                            photoId = cloudPhotos.get(position).getPhotoId();
                            viewPager.setLocked(false);
                            adapter.notifyDataSetChanged();
                            locateCurrentPhoto();
                        }
                    } else {
                        // Works like the shell branch above. An index equal to the new size steps
                        // back one, any other index stays, and an emptied list finishes the
                        // activity.
                        if (imageInfos.removeAll(oprateImageList)) {
                            int position = -1;
                            if (imageInfos != null && imageInfos.size() > 0) {
                                position = viewPager.getCurrentItem();
                                if (position == imageInfos.size()) {
                                    position = position - 1;
                                }
                            }
                            if (position < 0 || imageInfos == null || position >= imageInfos.size()) {
                                finish();
                                return;
                            }
                            photoId = imageInfos.get(position).getPhotoId();
                            viewPager.setLocked(false);
                            adapter.notifyDataSetChanged();
                            locateCurrentPhoto();
                        }
                    }

                }
            } else {
                ToastUtils.showLong(R.string.album_detail_remove_photo_failed, TYPE_ORANGE);
            }
        }
    }

    /**
     * Action 2 merges new images and re-sorts. Action 4 removes images. Action 3 only refreshes.
     * Action 7 handles an export of the shown cloud photo. Action 6 re-locates when the shown
     * photo is in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        int action = event.getAction();
        if (action == 2) {
            ArrayList<ImageInfo> list = event.images;
            if (list != null && list.size() > 0 && imageInfos != null) {
                imageInfos.addAll(list);
                // Re-sorting can move the shown photo to a new index, which is why
                // locateCurrentPhoto follows.
                Collections.sort(imageInfos, new ImageDataManager.SortComparator());
                adapter.notifyDataSetChanged();
                locateCurrentPhoto();
            }
        } else if (action == 4) {
            ArrayList<ImageInfo> list = event.images;
            if (list != null && list.size() > 0 && imageInfos != null) {
                if (imageInfos.removeAll(list)) {
                    adapter.notifyDataSetChanged();
                    locateCurrentPhoto();
                }
            }
        } else if (action == 3) {
            adapter.notifyDataSetChanged();
            locateCurrentPhoto();
        } else if (action == 7) {
            // Only a cloud photo on screen can match an exported image, either by its cloudId or
            // by its remoteId equal to the image's cloudId. The first match ends the loop. The
            // toast appears only while that photo is still in the list. A pending draw or rotate
            // action is replayed 1000 ms after the loading dialog closes, and only while the
            // dialog was showing.
            if (event.images != null && !TextUtils.isEmpty(photoId)) {
                for (ImageInfo imageInfo : event.images) {
                    AbsImageInfo info = getCurrentInfo();
                    if (info != null && info.isCloud()) {
                        CloudImageInfo cloudImageInfo = (CloudImageInfo) info;
                        // && binds tighter than ||, so this reads as (cloudId match) or (remoteId
                        // match). Each side has its own null guard.
                        if (cloudImageInfo.cloudId != null && cloudImageInfo.cloudId.equals(imageInfo.cloudId) ||
                                cloudImageInfo.remoteId != null && cloudImageInfo.remoteId.equals(imageInfo.cloudId)) {
                            if (imageInfos.indexOf(info) != -1) {
                                ToastUtils.show(R.string.album_detail_export_finish, TYPE_GREEN);
                                if (loadingDialog != null && loadingDialog.isShowing()) {
                                    pendingInfo = imageInfo;
                                    dismissLoading();
                                    if (pendingAction == 1) {
                                        if (drawBtn != null) {
                                            drawBtn.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    drawBtn.performClick();
                                                }
                                            }, 1000);
                                        }
                                    } else if (pendingAction == 2) {
                                        if (rotationBtn != null) {
                                            rotationBtn.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    rotationBtn.performClick();
                                                }
                                            }, 1000);
                                        }

                                    }
                                    pendingAction = 0;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        } else if (action == 6) {
            // Re-locates whenever the event contains the shown photo. Several matching entries
            // cause several re-locates.
            if (event.images != null && event.images.size() > 0) {
                for (int i = 0; i < event.images.size(); i++) {
                    ImageInfo imageInfo = event.images.get(i);
                    if (!TextUtils.isEmpty(imageInfo.getPhotoId())
                            && !TextUtils.isEmpty(photoId) && imageInfo.getPhotoId().equals(photoId)) {
                        locateCurrentPhoto();
                    }
                }
            }
        }
    }

    // 人物云相册删除照片的结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceClusterEvent.Result event) {
        if (event.action != 107) {
            return;
        }
        FaceClusterHelper.FaceClusterData data = (FaceClusterHelper.FaceClusterData) event.data;
        if (event.isSuccess()) {
            if (data == null || data.shaList == null || data.shaList.isEmpty()) {
                return;
            }
            synchronized (imageInfos) {
                if (imageInfos == null || imageInfos.isEmpty()) {
                    return;
                }
                ArrayList<AbsImageInfo> removed = new ArrayList<>();
                for (String sha : data.shaList) {
                    for (AbsImageInfo imageInfo : imageInfos) {
                        if (imageInfo == null) {
                            continue;
                        }
                        if (TextUtils.equals(sha, imageInfo.getSha())) {
                            removed.add(imageInfo);
                            break;
                        }
                    }
                }
                // An exception from removeAll leaves status false, so the pager is left as it was.
                boolean status = false;
                try {
                    status = imageInfos.removeAll(removed);
                } catch (Exception e) {
                }

                if (status) {
                    int position = -1;
                    if (imageInfos != null && imageInfos.size() > 0) {
                        position = viewPager.getCurrentItem();
                        if (position == imageInfos.size()) {
                            position = position - 1;
                        }
                    }
                    if (position < 0 || imageInfos == null || position >= imageInfos.size()) {
                        finish();
                        return;
                    }
                    photoId = imageInfos.get(position).getPhotoId();
                    viewPager.setLocked(false);
                    adapter.notifyDataSetChanged();
                    locateCurrentPhoto();
                }
            }
        } else {
            ToastUtils.showLong(R.string.album_detail_remove_photo_failed, TYPE_ORANGE);
        }
    }

    /**
     * Returns the entry at the pager's current index. It is null when the pager is missing or the
     * index is out of range, for example right after an item was removed. In shell mode the item
     * is resolved through the cloud cache, so it can also be null when the cache knows nothing
     * about it.
     */
    private AbsImageInfo getCurrentInfo() {
        if (viewPager != null) {
            int position = viewPager.getCurrentItem();
            if (shellMode && cloudPhotos != null) {
                if (position < 0 || position >= cloudPhotos.size()) {
                    return null;
                }
                return toAbsImageInfo(cloudPhotos.get(position));
            } else {
                if (imageInfos != null && (position >= 0 && position < imageInfos.size())) {
                    return imageInfos.get(position);
                }
            }
        }
        return null;
    }

    /**
     * Tries three lookups in order: the cache by the item's key, then by the item itself, then
     * queryByKey. The first non-null wins, and null means all three missed.
     */
    private AbsImageInfo toAbsImageInfo(CloudPhotoItem item) {
        if (item == null) {
            return null;
        }
        CloudImageInfo imageInfo = CloudDataCache.getInstance().getByKey(item.getKey());
        if (imageInfo == null) {
            imageInfo = CloudDataCache.getInstance().getByItem(item);
        }
        if (imageInfo == null) {
            imageInfo = CloudDataCache.getInstance().queryByKey(item.getKey());
        }
        return imageInfo;
    }

    private boolean isRemoveBlocked() {
        if (AccountManager.getInstance().isLogin()) {
            AbsImageInfo info = getCurrentInfo();
            if (info != null) {
                TextUtils.isEmpty(info.cloudId);
            }
        }
        return false;
    }

    /**
     * Only from type 2 blocks anything. There, a GIF with a non-empty cloudId shows the
     * unsupported-encrypt toast and returns false, and everything else is allowed.
     */
    private boolean checkEncryptAllowed() {
        if (fromType == 2) {
            AbsImageInfo info = getCurrentInfo();
            if (info != null && !TextUtils.isEmpty(info.cloudId) && ImageKindUtils.isGif(info)) {
                ToastUtils.show(getString(R.string.photo_not_support_encrypt), TYPE_ORANGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Videos and GIFs are excluded from rotation. A null info also returns false, which leads to
     * the unsupported toast rather than a crash.
     */
    private boolean canRotate(AbsImageInfo info) {
        return info != null && !ImageKindUtils.isVideo(info) && !ImageKindUtils.isGif(info);
    }

    private boolean canDraw(AbsImageInfo info) {
        return info != null && !ImageKindUtils.isVideo(info) && !ImageKindUtils.isGif(info);
    }

    private boolean canShare(AbsImageInfo info) {
        return true;
    }

    /**
     * Dispatches every toolbar click by view id. Each branch reads the current page through
     * getCurrentInfo at click time, so it acts on whatever page is showing.
     */
    @Override
    public void onClick(View v) {
        boolean removeBlocked;
        switch (v.getId()) {
            case R.id.detail_photo_moment_btn:
                shareToMoment();
                break;
            // The stat reports depend on login state and GIF-ness. The login dialog callback then
            // calls backupCurrent whatever isLogin says, and backupCurrent checks login again
            // through DpUtil.checkLogin.
            case R.id.detail_photo_upload_btn: {
                // 备份
                final AbsImageInfo info = getCurrentInfo();
                if (info != null && ImageKindUtils.isGif(info)) {
                    StatReporter.report(80222);
                }

                if (!AccountManager.getInstance().isLogin()) {
                    if (info != null && ImageKindUtils.isGif(info)) {
                        StatReporter.report(80247);
                    } else {
                        StatReporter.report(80132);
                    }
                }
                LoginDialog.with(this)
                        .setMessage(getString(R.string.dialog_login_msg_backup))
                        .show(new LoginCallback() {

                            @Override
                            public void onLoginResult(boolean isLogin) {
                                backupCurrent();
                            }
                        });
                break;
            }

            case R.id.detail_photo_download_layout:
                downloadCurrent();
                break;
            // Rotation needs a rotatable item (not a video or GIF) that is not cloud-only. Cloud
            // photos get a toast instead of entering rotate mode.
            case R.id.detail_photo_rotation_btn:

                removeBlocked = isRemoveBlocked();
                if (removeBlocked) {
                    return;
                }

                if (!canRotate(getCurrentInfo())) {
                    ToastUtils.show(getString(R.string.photo_not_support_rotate), TYPE_ORANGE);
                } else {
                    AbsImageInfo currentInfo = getCurrentInfo();
                    if (currentInfo != null) {
                        if (currentInfo.isCloud()) {
                            ToastUtils.show(R.string.cloud_photo_not_support_draw, TYPE_ORANGE);
                        } else {
                            enterRotateMode();
                            StatReporter.report(80376);
                        }
                    }
                }
                break;

            case R.id.detail_photo_share_layout:
                shareCurrent();
                break;

            // Removal depends on the from type. 25 deletes the cloud photo, finishes on success
            // and posts a CloudSpaceEvent. 68 removes the photo by sha from the person given by
            // cloudFaceId. Every other value goes through deleteCurrent.
            case R.id.detail_photo_remove_layout:
                removeBlocked = isRemoveBlocked();
                if (removeBlocked) {
                    return;
                }

                if (fromType == 25) {
                    // The cast assumes the from-type-25 list holds CloudImageInfo entries. Any
                    // other type here throws ClassCastException.
                    final CloudImageInfo info2 = (CloudImageInfo) getCurrentInfo();
                    ArrayList<AbsImageInfo> list = new ArrayList<AbsImageInfo>();
                    list.add(info2);
                    new PhotoSelectionHelper().deletePhotos(true, this, list,
                            new PhotoSelectionHelper.SelectionCallback() {

                                @Override public void onConfirm(ArrayList<AbsImageInfo> selectedList) {
                                }

                                @Override public void onSuccess() {
                                    mode = MODE_NORMAL;
                                    setPanelMode(PANEL_MODE_NORMAL);
                                    finish();
                                    EventBus.getDefault().post(new CloudSpaceEvent(0));
                                }

                                @Override public void onCancel() {

                                }

                                @Override public void onFail() {

                                }
                            });

                } else if (fromType == 68) {
                    // 人物相册：从人物中移除当前照片
                    AbsImageInfo info = getCurrentInfo();
                    // There is nothing to remove without a current photo, a person id and a sha.
                    if (info == null || cloudFaceId == -1) {
                        return;
                    }
                    String sha = info.getSha();
                    if (TextUtils.isEmpty(sha)) {
                        return;
                    }

                    ArrayList<String> list = new ArrayList<>();
                    Logger.debug(TAG, "remove sha:" + sha);
                    list.add(sha);
                    FaceClusterPhotosActivity.removePhotos(this, getClass(), cloudFaceId, list);
                } else {
                    deleteCurrent();
                }
                break;

            // A blocked encrypt returns before any stats are reported. Otherwise it reports stats,
            // adds a GIF-specific stat, and starts the lock flow.
            case R.id.detail_photo_lock_cloud_layout:

                if (!checkEncryptAllowed()) {
                    return;
                }
                StatReporter.report(80658);
                PrivacyStatsReporter.report(1);
                if (ImageKindUtils.isGif(getCurrentInfo())) {
                    StatReporter.report(80727);
                }
                requestLockPhoto();
                break;

            case R.id.detail_photo_edit_gif:
                editGif();
                break;
            case R.id.detail_photo_back_btn:
                exitActivity();
                break;
            // Ok saves the rotation (saveEdit acts only in rotate mode) and then returns to normal
            // mode and normal panels.
            case R.id.detail_photo_ok_btn:
                saveEdit();
                mode = MODE_NORMAL;
                setPanelMode(PANEL_MODE_NORMAL);
                break;
            // Cancel undoes any rotation through cancelEdit and shows the normal panels.
            case R.id.detail_photo_cancel_btn:
                cancelEdit();
                setPanelMode(PANEL_MODE_NORMAL);
                break;
            // Opens the drawing editor for local stills only. Videos and GIFs get the unsupported
            // toast, and cloud photos get a cloud toast.
            case R.id.detail_photo_beauty_btn:
                boolean canDraw = canDraw(getCurrentInfo());
                if (!canDraw) {
                    ToastUtils.show(getString(R.string.photo_not_support_draw), TYPE_ORANGE);
                } else {
                    AbsImageInfo currentInfo = getCurrentInfo();
                    if (currentInfo != null) {
                        if (currentInfo.isCloud()) {
                            ToastUtils.show(R.string.cloud_photo_not_support_rotate, TYPE_ORANGE);
                        } else {
                            openDrawMan();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Assumes the current entry is a CloudImageInfo. Another type, or a null entry wrapped in the
     * list, reaches DpUtil as it is.
     */
    private void shareToMoment() {
        CloudImageInfo info = (CloudImageInfo) getCurrentInfo();
        ArrayList<CloudImageInfo> list = new ArrayList<CloudImageInfo>();
        list.add(info);
        DpUtil.shareToMoment(this, list);
    }

    /**
     * canShare accepts every entry, so only a null current entry stops sharing. The photo goes to
     * the share screen as a one-item list.
     */
    private void shareCurrent() {
        // 分享之前先判断这张照片是否需要分享
        AbsImageInfo info = getCurrentInfo();
        boolean canShare = canShare(info);
        if (!canShare) {
            return;
        }
        if (info != null) {
            ArrayList<AbsImageInfo> list = new ArrayList<AbsImageInfo>();
            list.add(info);
            PhotoShareAndProcessActivity.start(this, list, true, true);

            if (ImageKindUtils.isGif(info)) {
                StatReporter.report(80723);
            }
        }
    }

    /**
     * Downloads only entries that are CloudImageInfo and report isCloud. Local photos do nothing
     * here.
     */
    private void downloadCurrent() {
        AbsImageInfo info = getCurrentInfo();
        if (info != null && (info instanceof CloudImageInfo) && info.isCloud()) {
            ArrayList<CloudImageInfo> list = new ArrayList<CloudImageInfo>();
            list.add((CloudImageInfo) info);
            DpUtil.downloadImages(this, list);
            StatReporter.report(80622);
            StatReporter.report(80104);
            PhotoReportManager.getInstance().report(this, info, 0, 8);
        }
    }

    /**
     * A file present on disk goes straight to the GIF editor. For a missing file, a loading dialog
     * is shown, and a cloud photo is downloaded first and its first converted copy is edited.
     * getCurrentInfo is read several times, so the result depends on the page at click time.
     */
    private void editGif() {
        if (getCurrentInfo() != null) {
            StatReporter.report(80915);
            if (new File(getCurrentInfo().path).exists()) {
                try {
                    DpUtil.editGif(this, getCurrentInfo().path, false, false, fromType);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    ToastUtils.show(R.string.cloud_album_get_pic_fail_tips, TYPE_ORANGE);
                }
            } else {
                showLoading(getString(R.string.loading));
                if (getCurrentInfo().isCloud()) {
                    final ArrayList<CloudImageInfo> photoList = new ArrayList<>();
                    photoList.add(((CloudImageInfo) getCurrentInfo()));
                    CloudImageDownloader downloader = new CloudImageDownloader(photoList, new CloudImageDownloader.Callback() {
                        @Override
                        public void onProgress(int count) {
                        }

                        @Override
                        public void onSuccess(ArrayList<ImageInfo> convertedPhotoList) {
                            hideLoading();
                            // Assumes the downloader returns at least one converted item, since
                            // index 0 is read without a size check.
                            if (new File(convertedPhotoList.get(0).path).exists()) {
                                try {
                                    DpUtil.editGif(PhotoViewActivity.this, convertedPhotoList.get(0).path, false, false, fromType);
                                } catch (Exception e) {
                                    ToastUtils.show(R.string.cloud_album_get_pic_fail_tips, TYPE_ORANGE);
                                }
                            } else {
                                ToastUtils.show(R.string.cloud_album_get_pic_fail_tips, TYPE_ORANGE);
                            }
                        }

                        @Override
                        public void onFail(String errorMsg) {
                            ToastUtils.show(GalleryActionUtils.getString(R.string.load_photo_error), TYPE_ORANGE);
                            hideLoading();
                        }
                    });
                    downloader.start();
                }
            }
        }
    }

    /**
     * Only REQUEST_LOCK_SET_PHOTOVIEW is handled. OK goes on to the lock confirmation, and a
     * cancel is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.info(TAG, "resultCode" + resultCode);
        if (requestCode == REQUEST_LOCK_SET_PHOTOVIEW) {
            if (resultCode == Activity.RESULT_OK) {
                lockCurrentPhoto();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Logger.info("morgan", "onActivityResult fail");
            }
        }
    }

    /**
     * Shows a confirmation dialog. On confirm, it encrypts the current photo through
     * CloudDataManager and closes the activity with the zoom-out transition once the callback
     * fires. The callback result is not checked. It may arrive off the main thread, so the finish
     * is posted to the UI thread. The list is captured when the dialog is built, not when it is
     * confirmed.
     */
    private void lockCurrentPhoto() {
        final ArrayList selected = new ArrayList();
        selected.add(getCurrentInfo());
        DialogManager.DialogBuilder b = new DialogManager.DialogBuilder(PhotoViewActivity.this, getClass());
        b.setTitle(R.string.privacy_lock_photo_tips_title)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        showLoading(getString(R.string.encrypting_waiting));
                        CloudDataManager.getInstance().lockImages(selected,
                                new CloudOperation.Callback() {
                                    @Override public void onResult(int status, boolean isSuccess, ArrayList<CloudImageInfo> result, ArrayList<ImageInfo> failedResult) {
                                        PhotoViewActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideLoading();
                                                PhotoViewActivity.this.finish();
                                                PhotoViewActivity.this.overridePendingTransition(R.anim.activity_close_enter_anim, R.anim.activity_close_exit_zoom_out);
                                            }
                                        });
                                    }
                                });
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // getCurrentInfo must be non-null here, since isCloud is called on it directly to pick the
        // cloud or local wording.
        if (getCurrentInfo().isCloud()) {
            b.setMessage(getString(R.string.privacy_lock_cloud_photo_tips_content));
        } else {
            b.setMessage(getString(R.string.privacy_lock_photo_tips_content));
        }
        // The dialog is created with style argument 2, as DialogManager defines it.
        b.create(2).show();
    }

    /**
     * Clears the lock badge the first time. It then continues only when DpUtil.checkLogin(this, 2)
     * is true, and runs the rest inside the login dialog callback. Photos being written, and
     * photos in any upload state other than not-uploaded or uploaded, are refused with a toast.
     * The password check runs on the thread pool. With no gesture password, the setup screen runs
     * first, then phone verification, then the lock. With a password, the lock runs on the UI
     * thread.
     */
    private void requestLockPhoto() {
        boolean isShowNew = PrefStore.getInstance().getBoolean("D_M_F_L_N", true);
        if (isShowNew) {
            PrefStore.getInstance().putBoolean("D_M_F_L_N", false);
            lockNew.setVisibility(View.GONE);
        }

        if (DpUtil.checkLogin(this, 2)) {
            LoginDialog.with(this)
                    .setMessage(getString(R.string.dialog_login_msg_lock))
                    .show(new LoginCallback() {
                        @Override
                        public void onLoginResult(boolean isSuccess) {
                            if (ImageKindUtils.isWriting(getCurrentInfo())) {
                                ToastUtils.show(R.string.file_is_writing, TYPE_ORANGE);
                                return;
                            }
                            if (getCurrentInfo() != null && (getCurrentInfo().uploadState == UploadState.NOT_UPLOAD.getValue() || getCurrentInfo().uploadState == UploadState.UPLOADED.getValue())) {
                                ThreadPoolManager.getInstance().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!GestureManager.isPasswordSet()) {
                                            GesturePasswordActivity.with(PhotoViewActivity.this, 26)
                                                    .setSetupMode(true)
                                                    .setCallback(new GesturePasswordActivity.Callback() {
                                                        @Override
                                                        public void onPasswordSet(FragmentActivity activity, List<LockPatternView.Cell> cells) {
                                                            // The setup screen is closed before phone
                                                            // verification starts, so that screen and the lock
                                                            // dialog are not stacked.
                                                            activity.finish();
                                                            verifyPhoneThenLock(activity, cells);
                                                        }
                                                    }).start();
                                        } else {
                                            PhotoViewActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    lockCurrentPhoto();
                                                    StatReporter.report(80659);
                                                }
                                            });
                                        }
                                    }
                                });
                            } else {
                                ToastUtils.show(R.string.cant_lock_while_uploading, TYPE_ORANGE);
                            }
                        }
                    });
        }
    }

    /**
     * Phone verification is required only for accounts that are not verified. Verifying closes the
     * phone screen and locks, and skipping still locks. Both callbacks post to the UI thread
     * because lockCurrentPhoto builds a dialog.
     */
    private void verifyPhoneThenLock(Activity activity, List<LockPatternView.Cell> cellList) {
        if (!AccountManager.getInstance().isPhoneVerified()) {
            PhoneNumberActivity.with(activity)
                    .setCallback(new PhoneNumberActivity.Callback() {
                        @Override
                        public void onVerified(Activity activity, String phoneNumberList, String cellList) {
                            PhotoViewActivity.this.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    activity.finish();
                                    lockCurrentPhoto();
                                }
                            });
                        }

                        @Override
                        public void onSkip(Activity activity) {
                            super.onSkip(activity);
                            PhotoViewActivity.this.runOnUiThread(new Runnable() {
                                @Override public void run() {
                                    lockCurrentPhoto();
                                }
                            });
                        }
                    }).start();
        } else {
            PhotoViewActivity.this.runOnUiThread(new Runnable() {
                @Override public void run() {
                    lockCurrentPhoto();
                }
            });
        }
    }

    /**
     * Requires the file to exist on disk. Glide's memory cache is cleared before opening the
     * drawing editor. The editor's "new" badge pref "D_M_F_U" is turned off after the first use.
     */
    private void openDrawMan() {
        AbsImageInfo imageInfo = getCurrentInfo();
        if (imageInfo != null && new File(imageInfo.path).exists()) {

            Glide.get((Context) PhotoViewActivity.this).clearMemory();
            DrawManActivity.start(PhotoViewActivity.this, (imageInfo).path, 6);

            boolean isShowNew = PrefStore.getInstance()
                    .getBoolean("D_M_F_U", true);
            if (isShowNew) {
                PrefStore.getInstance()
                        .putBoolean("D_M_F_U", false);
                drawManNew.setVisibility(View.GONE);
            }
            StatReporter.report(80261);
        } else {
            ToastUtils.show(R.string.file_not_exist, TYPE_ORANGE);
            dismissLoading();
        }
    }

    /**
     * Only a photo that is not backed up and exists on disk is queued, and DpUtil.checkLogin(this,
     * 0) must also pass. With an album name, the upload goes into a CloudAlbum built here with id
     * 0, type 1 and count 0 and named after albumName. Otherwise it goes to the default backup.
     */
    private void backupCurrent() {
        AbsImageInfo info = getCurrentInfo();

        if (info == null) {
            return;
        }

        ArrayList<AbsImageInfo> imageInfoList = new ArrayList<>();
        if (!info.isBackedUp() && (new File(info.path)).exists()) {
            imageInfoList.add(info);
        }
        if (DpUtil.checkLogin(this, 0) && imageInfoList.size() > 0) {
            if (TextUtils.isEmpty(albumName)) {
                DpUtil.backupImages(this, imageInfoList, 6);
            } else {
                CloudAlbum album = new CloudAlbum();
                album.setAlbumId(0);
                album.setAlbumType(1);
                album.setPhotoCount(0);
                album.setName(albumName);
                DpUtil.backupImagesToAlbum(this, album, imageInfoList, 6);
            }
            // The still-photo backup stat skips GIFs, and the general backup stat is always
            // reported.
            if (!ImageKindUtils.isGif(info)) {
                StatReporter.report(80131);
            }
            StatReporter.report(80621);
        }

    }

    /**
     * Builds a popup with path, size, resolution and date, and skips it in noFunction mode, for an
     * out-of-range index or while finishing. A video with width 0 gets its size read from the
     * file's metadata first. A failed read or parse leaves the stored 0x0, and the retriever is
     * always released.
     */
    private void showPhotoDetail() {
        // 弹出图片详情：路径、大小、分辨率、日期
        if (imageInfos == null && cloudPhotos == null) {
            return;
        }

        if (viewPager == null) {
            return;
        }

        if (noFunction) {
            return;
        }

        if (shellMode) {
            if (viewPager.getCurrentItem() >= cloudPhotos.size()) {
                return;
            }
        } else {
            if (viewPager.getCurrentItem() >= imageInfos.size()) {
                return;
            }
        }

        if (isFinishing()) {
            return;
        }
        AbsImageInfo info = getCurrentInfo();
        if (null != info) {
            if (ImageKindUtils.isVideo(info)) {
                if (0 == info.width) {
                    MediaMetadataRetriever retr = new MediaMetadataRetriever();
                    try {
                        retr.setDataSource(info.path);
                        info.width = Integer.parseInt(retr.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        info.height = Integer.parseInt(retr.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    } catch (Exception e) {
                    } finally {
                        try {
                            retr.release();
                        } catch (Exception e) {
                        }
                    }
                }
            }
            LayoutInflater layoutInflater = LayoutInflater.from(PhotoViewActivity.this);
            View popupView = layoutInflater.inflate(R.layout.pic_detail_popup, null);
            final PopupWindow popup = new PopupWindow(popupView,
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);
            popup.update();
            popup.setBackgroundDrawable(new ColorDrawable(getResources()
                    .getColor(R.color.tool_bar_black)));

            StringBuilder sb = new StringBuilder();
            // Cloud photos show a fixed cloud-location label instead of a local path.
            if (info.isCloud()) {
                sb.append("    ");
                sb.append(getString(R.string.picture_path_cloud));
            } else {
                sb.append("    ");
                sb.append(info.path);
            }

            if (!ImageKindUtils.isVideo(info)) {
                TextView title = ((TextView) popupView
                        .findViewById(R.id.pic_detail_title));
                title.setText(getString(R.string.picture_detail));
            } else {
                TextView title = ((TextView) popupView
                        .findViewById(R.id.pic_detail_title));
                title.setText(getString(R.string.video_detail));
            }
            ((TextView) popupView.findViewById(R.id.path_info))
                    .setText(sb.toString());
            sb.delete(0, sb.length());
            sb.append("    ");
            sb.append(FileUtil.formatSize(info.size));
            ((TextView) popupView.findViewById(R.id.size_info))
                    .setText(sb.toString());
            sb.delete(0, sb.length());
            sb.append("    ");
            sb.append(info.width).append("x").append(info.height);
            ((TextView) popupView.findViewById(R.id.resolution_info))
                    .setText(sb.toString());
            sb.delete(0, sb.length());
            // The date uses DateFormat with the pattern "yyyy/MM/dd h:mmaa", so the hour is
            // 12-hour with an am/pm marker.
            sb.append("    ").append(DateFormat.format("yyyy/MM/dd h:mmaa", ImageKindUtils.getDate(info)));
            ((TextView) popupView.findViewById(R.id.date_info))
                    .setText(sb.toString());

            // Any touch, inside or outside, closes the popup. Returning false lets the touch
            // continue to its normal target.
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

            // The popup sits just above the bottom toolbar when it is shown. Otherwise it sits
            // above the navigation bar when its tint is on, or at the bottom edge.
            int bottomOffset = 0;
            if (tintManager.isNavBarTintEnabled()) {
                bottomOffset = tintManager.getConfig().getNavigationBarHeight();
            }
            if (bottomVisible) {
                popup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, bottomFunctionView.getHeight());
            } else {
                popup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, bottomOffset);
            }

        }
    }

    /**
     * Updates topVisible at once, before the 300 ms slide finishes, so the next setPanelMode sees
     * the target state. Visible slides to Y 0, and hidden slides to minus the bar's height.
     */
    private void animateTopBar(final boolean visible, int delay) {
        if (topNormalView != null) {
            topNormalView.setVisibility(View.VISIBLE);
            int height = topNormalView.getHeight();
            final ObjectAnimator oa;
            if (visible) {
                topVisible = true;
                oa = ObjectAnimator.ofFloat(topNormalView, "Y", 0);
            } else {
                topVisible = false;
                oa = ObjectAnimator.ofFloat(topNormalView, "Y", -height);
            }
            oa.setStartDelay(delay);
            oa.setDuration(300);
            oa.start();
        }
    }

    /**
     * Works like animateTopBar for the ok/cancel bar. commitVisible likewise changes when the
     * animation starts.
     */
    private void animateTopCommitBar(final boolean visible, int delay) {
        if (topCommitView != null) {
            topCommitView.setVisibility(View.VISIBLE);
            int height = topCommitView.getHeight();
            final ObjectAnimator oa;
            if (visible) {
                commitVisible = true;
                oa = ObjectAnimator.ofFloat(topCommitView, "Y", 0);
            } else {
                commitVisible = false;
                oa = ObjectAnimator.ofFloat(topCommitView, "Y", -height);
            }
            oa.setStartDelay(delay);
            oa.setDuration(300);
            oa.start();
        }
    }

    /**
     * The slide waits for the pager's next pre-draw so the measured heights are valid even when
     * called before layout. Because of that, bottomVisible changes only on that frame, not at call
     * time. With a 2000 px pager and a 200 px bar, showing slides to Y 1800 and hiding to Y 2200.
     * noFunction keeps the bar hidden for good.
     */
    private void animateBottomBar(final boolean visible, int delay) {

        if (noFunction) {
            return;
        }

        if (bottomFunctionView != null) {
            ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    bottomFunctionView.setVisibility(View.VISIBLE);
                    int height = bottomFunctionView.getMeasuredHeight();

                    int displayHeight = viewPager.getHeight();
                    float fromY = bottomFunctionView.getY();
                    float toY;
                    final ObjectAnimator oa;
                    if (visible) {
                        bottomVisible = true;
                        toY = displayHeight - height;
                        oa = ObjectAnimator.ofFloat(bottomFunctionView, "Y", fromY, toY);
                        oa.setDuration(300);
                    } else {
                        bottomVisible = false;
                        toY = displayHeight + height;
                        oa = ObjectAnimator.ofFloat(bottomFunctionView, "Y", fromY, toY);
                        oa.setDuration(300);
                    }
                    oa.setStartDelay(delay);
                    oa.start();
                    viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            };
            viewPager.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * 设置当前的显示状态
     *
     * @param mode PANEL_MODE_NORMAL：显示功能键
     *             PANEL_MODE_FULLSCREEN：全屏，不显示功能键
     *             PANEL_MODE_ROTATE：旋转时显示提交栏
     *             PANEL_MODE_INVISIBLE：直接隐藏功能键
     */
    public void setPanelMode(int mode) {
        // currentPanelMode records the request even when nothing animates. The tap listener,
        // onPageSelected and the load callbacks compare against it.
        currentPanelMode = mode;
        // Full screen slides away every visible bar, fades the background to black and hides the
        // system bars.
        if (mode == PANEL_MODE_FULLSCREEN) {
            if (topVisible) {
                animateTopBar(
                        false, 0);
            }
            if (commitVisible) {
                animateTopCommitBar(false, 0);
            }
            if (bottomVisible) {
                animateBottomBar(
                        false, 0);
            }

            animateBackground(false, 0);
            setFullScreen(true);
        } else if (mode == PANEL_MODE_ROTATE) {
            if (topVisible) {
                animateTopBar(
                        false, 0);
            }
            if (!commitVisible) {
                animateTopCommitBar(true, 0);
            }
            if (!bottomVisible) {
                animateBottomBar(
                        true, 0);
            }
            setFullScreen(false);

        } else if (mode == PANEL_MODE_INVISIBLE) {
            topNormalView.setVisibility(View.INVISIBLE);
            bottomFunctionView.setVisibility(View.INVISIBLE);
            bottomVisible = false;
            topVisible = false;
        } else {
            setFullScreen(false);
            if (!topVisible) {
                animateTopBar(
                        true, 0);
            }
            if (commitVisible) {
                animateTopCommitBar(false, 0);
            }
            if (!bottomVisible) {
                animateBottomBar(
                        true, 0);
            }
            animateBackground(true, 0);
        }
    }

    /**
     * Fades the pager background from whatever color it has now to white or black over 300 ms.
     * Each frame interpolates with ArgbEvaluator and stores the result in backgroundColor, so an
     * interrupted fade is continued, not restarted.
     */
    private void animateBackground(final boolean useWhite, final int delay) {
        if (viewPager == null)
            return;
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        final int startColor;
        final int endColor;
        if (useWhite) {
            startColor = backgroundColor;
            endColor = GalleryActionUtils.getColor(R.color.standard_white);
        } else {
            startColor = backgroundColor;
            endColor = GalleryActionUtils.getColor(R.color.standard_black);
        }
        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                backgroundColor = (Integer) evaluator.evaluate(
                        interpolatedTime, startColor, endColor);
                viewPager.setBackgroundColor(backgroundColor);
            }
        };
        animation.setDuration(300);
        viewPager.startAnimation(animation);
    }

    /**
     * 进入旋转模式
     */
    private void enterRotateMode() {
        if (mode == MODE_NORMAL) {
            this.setPanelMode(PANEL_MODE_ROTATE);
            viewPager.setLocked(true);
            rotation = 0;
        }
        mode = MODE_ROTATE;
        rotateImage();
    }

    /**
     * Only the measured size is cleared. rotation itself is reset by enterRotateMode and
     * exitRotateMode.
     */
    private void resetRotation() {
        bitmapWidth = 0;
        bitmapHeight = 0;
    }

    /**
     * Finds the page by its view id, which instantiateItem sets to the position. It rotates by -90
     * degrees and then fits the rotated image to the view. Example: a 1080x1920 view showing a
     * 1080x810 display rect at scale 1 measures 1080x810. After one turn, -90 % 180 is not 0, so
     * the sides swap to 810x1080, and the scale is min(1080/810, 1920/1080) = 1.333.
     */
    private void rotateImage() {
        int index = viewPager.getCurrentItem();
        PhotoView imageView = (PhotoView) viewPager.findViewById(index);
        if (imageView != null) {
            float rotate = -90;
            rotation += rotate;
            imageView.rotateBy(rotate, 300);
            // The un-zoomed size is measured only once per page, since later rotations change the
            // display rect but not the image.
            if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                float scale = imageView.getScale();
                RectF displayRect = imageView.getDisplayRect();
                if (displayRect != null && scale > 0) {
                    bitmapWidth = displayRect.width() / scale;
                    bitmapHeight = displayRect.height() / scale;
                }
            }
            float imageScale = 1;
            if (bitmapWidth != 0 && bitmapHeight != 0) {
                float viewWidth = imageView.getWidth();
                float viewHeight = imageView.getHeight();
                // 旋转 90° 时图片的宽高互换
                float imageWidth = bitmapHeight;
                float imageHeight = bitmapWidth;
                // The int remainder keeps the sign, so -180 and -360 give 0 (sides not swapped)
                // while -90 and -270 give ±90 (sides swapped).
                if ((int) rotation % 180 == 0) {
                    imageWidth = bitmapWidth;
                    imageHeight = bitmapHeight;
                }
                float scaleHeight = viewHeight / imageHeight;
                float scaleWidth = viewWidth / imageWidth;
                imageScale = scaleWidth;
                if (scaleHeight < imageScale) {
                    imageScale = scaleHeight;
                }
            }
            imageView.setScale(imageScale, true);
        }
    }

    /**
     * Turns back by the remainder modulo 360 and restores scale 1. For example, rotation -270
     * gives a rotate of +270, and -360 gives 0, so no visible turn.
     */
    private void exitRotateMode() {
        mode = MODE_NORMAL;
        int index = viewPager.getCurrentItem();
        PhotoView imageView = (PhotoView) viewPager.findViewById(index);
        if (imageView != null) {
            float rotate = 0 - rotation % 360;
            rotation = 0;
            imageView.rotateBy(rotate, 300);
            imageView.setZoomTransitionDuration(300);
            imageView.setScale(1, true);
        }
    }

    /**
     * Deletes the current photo through the shared selection helper. onConfirm picks the photo to
     * show afterwards: the next one, or the previous one when the current is last. For example,
     * size 5 at index 4 picks 3, and index 1 picks 2. A single remaining photo gives no neighbour
     * and finishes the activity. onSuccess then removes the entry and jumps to the chosen photoId.
     */
    private void deleteCurrent() {
        final AbsImageInfo info = getCurrentInfo();
        if (info == null) {
            return;
        }
        final ArrayList<AbsImageInfo> selectedList = new ArrayList<>(1);
        selectedList.add(info);
        getOperationProvider().getPhotoSelectionHelper().deletePhotos(true, PhotoViewActivity.this, selectedList, new PhotoSelectionHelper.SelectionCallback() {

            // The panels hide as soon as the delete is confirmed. The neighbour's id is stored in
            // photoId before the list shrinks, because indexes shift after removal.
            @Override public void onConfirm(ArrayList<AbsImageInfo> selectedList) {
                setPanelMode(PANEL_MODE_INVISIBLE);
                StatReporter.report(80089);
                StatReporter.report(80375);

                int position = -1;

                if (shellMode) {
                    if (cloudPhotos != null && cloudPhotos.size() > 0) {
                        position = viewPager.getCurrentItem();
                        if (position >= (cloudPhotos.size() - 1)) {
                            position = position - 1;
                        } else {
                            position = position + 1;
                        }
                    }

                    if (position < 0 || cloudPhotos == null || position >= cloudPhotos.size()) {
                        finish();
                    } else {
                        photoId = cloudPhotos.get(position).getPhotoId();
                        cropOverlay.setVisibility(View.INVISIBLE);
                        viewPager.setLocked(false);
                    }

                } else {
                    if (imageInfos != null && imageInfos.size() > 0) {
                        position = viewPager.getCurrentItem();
                        if (position >= (imageInfos.size() - 1)) {
                            position = position - 1;
                        } else {
                            position = position + 1;
                        }
                    }

                    if (position < 0 || imageInfos == null || position >= imageInfos.size()) {
                        finish();
                    } else {
                        photoId = imageInfos.get(position).getPhotoId();
                        cropOverlay.setVisibility(View.INVISIBLE);
                        viewPager.setLocked(false);
                    }
                }
            }

            @Override public void onSuccess() {

                // In shell mode the deleted infos are turned back into CloudPhotoItem keys for
                // removal. Either way the pager is rebuilt and moved to the neighbour photoId set
                // in onConfirm.
                if (selectedList.size() > 0) {
                    if (shellMode) {
                        ArrayList<CloudPhotoItem> list = CloudPhotoItem.fromImageInfos(selectedList);
                        if (cloudPhotos != null) {
                            cloudPhotos.removeAll(list);
                        }
                    } else {
                        if (imageInfos != null) {
                            imageInfos.removeAll(selectedList);
                        }
                    }

                    PhotoReportManager.getInstance().reportBatch(PhotoViewActivity.this, selectedList, 0, 4);
                    adapter.notifyDataSetChanged();
                    locateCurrentPhoto();
                }

                mode = MODE_NORMAL;
                setPanelMode(PANEL_MODE_NORMAL);
            }

            // A cancelled delete only brings the panels back, since onConfirm already hid them.
            @Override public void onCancel() {
                setPanelMode(PANEL_MODE_NORMAL);
            }

            @Override public void onFail() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Acts only in rotate mode. Local photos whose format allows EXIF get only their orientation
     * tag rewritten, and everything else goes through saveCurrentBitmap. The "saved" toast appears
     * whether or not either path wrote anything.
     */
    private void saveEdit() {
        if (mode == MODE_ROTATE) {
            AbsImageInfo info = getCurrentInfo();
            if (info != null) {
                if (!info.isCloud() && !ImageKindUtils.isExifUnsupported(info)) {
                    saveRotation(info);
                } else {
                    saveCurrentBitmap(info);
                }
                ToastUtils.show(R.string.saved, TYPE_GREEN);
            }
        }

    }

    /**
     * Writes the new EXIF orientation from the session rotation plus the photo's existing
     * orientation, for example -90 + 0 = -90 before conversion. Local entries are then updated in
     * ImageDataManager. Failures are only logged, and the pager is unlocked either way.
     */
    private void saveRotation(final AbsImageInfo info) {
        try {
            ExifInterface exif = new ExifInterface(info.path);
            int orientation = ExifUtil.degreesToOrientation((int) rotation + info.orientation);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
            if (info.isLocal()) {
                ImageDataManager.getInstance().updateImage(((ImageInfo) info));
            }
            StatReporter.report(80087);
        } catch (Exception e) {
            Logger.info(TAG, e.toString());
        }
        viewPager.setLocked(false);
    }

    /**
     * Re-encodes the displayed drawable into a new file, for local photos only. It assumes Glide
     * put a BitmapDrawable on the view, and any other drawable type throws ClassCastException.
     */
    private void saveCurrentBitmap(AbsImageInfo info) {
        int index = viewPager.getCurrentItem();
        PhotoView imageView = (PhotoView) viewPager.findViewById(index);
        if (imageView != null) {
            if (info.isLocal()) {
                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                if (drawable != null) {
                    saveBitmap(drawable.getBitmap(), ((ImageInfo) info), true);
                }
            }
        }
    }

    /**
     * The argument is ignored. Names look like IMG_yyyyMMdd_HHmmss.jpg from the current time, so
     * two saves in the same second get the same name. The token is a non-empty constant, so the
     * result is never null.
     */
    private String generateFileName(String extra) {
        String token = "IMG";
        String result = null;
        result = !TextUtils.isEmpty(token) ? token + "_" + TimeUtil
                .format(System.currentTimeMillis(),
                        "yyyyMMdd_HHmmss") + ".jpg" : null;
        return result;
    }

    // 保存为新文件，或覆盖原文件
    private boolean saveBitmap(Bitmap bitmap, ImageInfo info, boolean isNewFile) {
        if (bitmap == null || info == null) {
            return false;
        }
        File destFile = null;
        File oldFile = null;
        boolean success = false;

        String path = info.path;
        long date = ImageKindUtils.getDate(info);
        oldFile = new File(path);

        if (isNewFile) {
            destFile = new File(PathConfig.getEditDir());
            destFile = new File(destFile, generateFileName(oldFile.getName()));
        } else {
            destFile = new File(oldFile.getParentFile(), oldFile.getName());
            oldFile.delete();
        }

        File finalParent = destFile.getParentFile();
        if (!finalParent.exists()) {
            finalParent.mkdir();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(destFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();

            ExifInterface exif = new ExifInterface(destFile.getAbsolutePath());
            int orientation = ExifUtil.degreesToOrientation((int) rotation);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.setAttribute(ExifInterface.TAG_DATETIME, TimeUtil.toExifDateTime(date));
            exif.saveAttributes();
            if (isNewFile) {
                ImageInfo newInfo = new ImageInfo();
                newInfo.path = destFile.getAbsolutePath();
                ImageKindUtils.fillImageInfo(newInfo, true);
                ImageDataManager.getInstance().addImage(newInfo);
                photoId = newInfo.getPhotoId();
                // photoId now names the new file, so the re-locate moves to it once the image list
                // contains it.
                locateCurrentPhoto();
            } else {
                ImageDataManager.getInstance().updateImage(info);
            }
            success = true;

        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }
        }

        return success;
    }

    /**
     * Undoes a rotate session and restores the panels. Swiping is unlocked in every mode.
     */
    private void cancelEdit() {
        if (mode == MODE_ROTATE) {
            exitRotateMode();
            setPanelMode(PANEL_MODE_NORMAL);
        }
        viewPager.setLocked(false);
    }

    private boolean isPhotoViewPager() {
        return viewPager instanceof PhotoViewPager;
    }

    /**
     * Saves the same three keys that hasImages reads back. The pending list itself is not saved,
     * so restoring depends on the static list still being in memory.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        if (isPhotoViewPager()) {
            outState.putBoolean("isLocked", viewPager.isLocked());
        }
        outState.putString("photo_id", photoId);
        outState.putInt("key_from", fromType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Back is handled here. In normal mode the activity exits with no transition and the key is
     * consumed. In rotate mode the edit is cancelled and false is returned without calling super,
     * so the activity stays.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean handled = handleBackPress();
            if (handled) {
                exitActivity();
            }
            return handled;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void exitActivity() {
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns true only when Back should close the activity. Rotate mode instead cancels the edit
     * and reports false.
     */
    private boolean handleBackPress() {
        switch (mode) {
            case MODE_NORMAL:
                return true;
            case MODE_ROTATE:
                cancelEdit();
                break;
        }
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Settling means a swipe is landing on a page. The time for the page being left is reported
     * before onPageSelected starts a new window.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            reportViewTime();
        }
    }

    /**
     * The message is cleared before dismissing, so a reused dialog does not show old text.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.setMessage("");
            loadingDialog.dismiss();
        }
    }

    /**
     * Reports the whole seconds spent on the page at currentPosition, where 12,500 ms gives 12.
     * currentPosition then becomes -1, so the same visit is not reported twice, and the timer
     * restarts. The lookup indexes imageInfos.
     */
    private void reportViewTime() {
        if (imageInfos == null || (currentPosition >= imageInfos.size() || currentPosition <= -1)) {
            return;
        }
        AbsImageInfo info = imageInfos.get(currentPosition);
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000L); // 转换成秒
        PhotoReportManager.getInstance().reportDuration(this, info, 0, 0, String.valueOf(seconds));
        currentPosition = -1;
        startTime = System.currentTimeMillis();
    }

    /**
     * The index whose view time is waiting to be reported, or -1 once it has been reported.
     */
    private int currentPosition;

    /**
     * Runs on every page change and on the manual calls from locateCurrentPhoto and
     * selectPhotoById. It records the index for time reporting, updates photoId, and sets the
     * toolbar for the new photo. Panels stay hidden until the page has a drawable, and a
     * user-chosen full screen is kept.
     */
    @Override
    public void onPageSelected(int position) {
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }

        currentPosition = position;
        viewReported = false;

        AbsImageInfo imageInfo;
        if (shellMode) {
            if (null == cloudPhotos) {
                return;
            }
            // The position is not range-checked here, so callers must pass an index valid for the
            // current list.
            imageInfo = toAbsImageInfo(cloudPhotos.get(position));

        } else {
            if (imageInfos == null) {
                return;
            }
            imageInfo = imageInfos.get(position);
        }

        if (imageInfo == null) {
            return;
        }
        photoId = imageInfo.getPhotoId();
        if (ImageKindUtils.isGif(imageInfo)) {
            momentBtn.setVisibility(View.GONE);
            editGifBtn.setVisibility(View.VISIBLE);
        } else if (ImageKindUtils.isVideo(imageInfo)) {
            momentBtn.setVisibility(View.VISIBLE);
            editGifBtn.setVisibility(View.GONE);
        } else {
            momentBtn.setVisibility(View.VISIBLE);
            editGifBtn.setVisibility(View.GONE);
        }

        // The page view's id equals its position, which instantiateItem sets. A null drawable
        // means the image is still loading, so the panels stay hidden until the load callback
        // shows them.
        if (viewPager.findViewById(position) != null) {
            if (((PhotoView) viewPager.findViewById(position)).getDrawable() == null) {

                if (currentPanelMode != PANEL_MODE_FULLSCREEN) {
                    setPanelMode(PANEL_MODE_INVISIBLE);
                }
            } else {
                if (currentPanelMode != PANEL_MODE_FULLSCREEN) {
                    setPanelMode(PANEL_MODE_NORMAL);
                }
            }
        }

        // From types 26 and 31 hide upload and download, and 5 hides them too with the GIF and
        // video button swap. Other values choose by photo kind. Local GIFs show edit and lock.
        // Local videos show lock. Local stills show rotate and draw, plus upload when not backed
        // up. Cloud photos show only download (plus GIF edit).
        if (fromType == 26 || fromType == 31) {
            uploadBtn.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
        } else if (fromType == 5) {
            uploadBtn.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.GONE);
            if (ImageKindUtils.isGif(imageInfo)) {
                momentBtn.setVisibility(View.GONE);
                editGifBtn.setVisibility(View.VISIBLE);
            } else if (ImageKindUtils.isVideo(imageInfo)) {
                momentBtn.setVisibility(View.VISIBLE);
                editGifBtn.setVisibility(View.GONE);
            } else {
                momentBtn.setVisibility(View.VISIBLE);
                editGifBtn.setVisibility(View.GONE);
            }
        } else {
            if (imageInfo.isLocal()) {
                if (ImageKindUtils.isGif(imageInfo)) {
                    momentBtn.setVisibility(View.GONE);
                    editGifBtn.setVisibility(View.VISIBLE);
                    editGifBtn.setEnabled(true);
                    lockCloudLayout.setVisibility(View.VISIBLE);
                    uploadBtn.setVisibility(View.VISIBLE);
                    rotationBtn.setVisibility(View.GONE);
                    drawBtn.setVisibility(View.GONE);
                    momentBtn.setEnabled(true);
                    animateEditGif(true);
                } else if (ImageKindUtils.isVideo(imageInfo)) {
                    lockCloudLayout.setVisibility(View.VISIBLE);
                    editGifBtn.setVisibility(View.GONE);
                    momentBtn.setVisibility(View.VISIBLE);
                } else {
                    if (imageInfo.isBackedUp()) {
                        uploadBtn.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.GONE);
                        if (ImageKindUtils.isGif(imageInfo)) {
                            momentBtn.setVisibility(View.GONE);
                            editGifBtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        uploadBtn.setVisibility(View.VISIBLE);
                        downloadLayout.setVisibility(View.GONE);
                    }
                    rotationBtn.setVisibility(View.VISIBLE);
                    drawBtn.setVisibility(View.VISIBLE);
                    // The weight sum follows how many toolbar slots are in use: 4 for local stills
                    // and 2 for cloud photos.
                    bottomFunctionView.setWeightSum(4);
                    editGifBtn.setVisibility(View.GONE);
                    momentBtn.setVisibility(View.VISIBLE);
                    animateEditGif(false);
                }
            } else {
                uploadBtn.setVisibility(View.GONE);
                rotationBtn.setVisibility(View.GONE);
                drawBtn.setVisibility(View.GONE);
                bottomFunctionView.setWeightSum(2);
                downloadLayout.setVisibility(View.VISIBLE);
                if (ImageKindUtils.isGif(imageInfo)) {
                    momentBtn.setVisibility(View.GONE);
                    editGifBtn.setVisibility(View.VISIBLE);
                }
            }
        }

        // 重置旋转状态
        resetRotation();
    }

    /**
     * Shows or hides the GIF edit button and animates the toolbar weights over 500 ms. Showing
     * fades the button from 0.3 to 1 alpha and grows its weight from 2 to 2.6 while lock and
     * remove shrink from 1 to 0.7. At progress 0.5 that is 0.85, 0.85 and 2.3. It does nothing
     * when the button is already in the requested state.
     */
    private void animateEditGif(boolean visible) {
        if (editGifBtn.getVisibility() == View.GONE && visible) {//present
            editGifBtn.setVisibility(View.VISIBLE);

            final ValueAnimator change = ValueAnimator.ofFloat(0f, 1f);
            change.setDuration(500);
            change.setInterpolator(new DecelerateInterpolator());
            final LinearLayout.LayoutParams lpLock = (LinearLayout.LayoutParams) lockCloudLayout.getLayoutParams();
            final LinearLayout.LayoutParams lpRemove = (LinearLayout.LayoutParams) removeLayout.getLayoutParams();
            final LinearLayout.LayoutParams lpEdit = (LinearLayout.LayoutParams) editGifBtn.getLayoutParams();

            change.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float progress = (float) animation.getAnimatedValue();
                    editGifBtn.setAlpha(0.7f * progress + 0.3f);

                    lpLock.weight = 1 - 0.3f * progress; // 1->0.7
                    lpRemove.weight = 1 - 0.3f * progress; // 1->0.7
                    lpEdit.weight = 2f + 0.6f * progress; // 2->2.6

                    lockCloudLayout.setLayoutParams(lpLock);
                    removeLayout.setLayoutParams(lpRemove);
                    editGifBtn.setLayoutParams(lpEdit);
                }
            });
            if (!change.isRunning()) {
                change.start();
            }
        } else if (editGifBtn.getVisibility() == View.VISIBLE && !visible) {//absent
            // The hide branch sets the button to GONE at once and then runs progress from 1 to 0.
            // Rotation and draw fade from 0.3 to 1 alpha with weights 1.3 to 1, and lock and
            // remove go from 0.7 to 1.
            editGifBtn.setVisibility(View.GONE);

            final ValueAnimator change = ValueAnimator.ofFloat(1f, 0f);
            change.setDuration(500);
            change.setInterpolator(new DecelerateInterpolator());
            final LinearLayout.LayoutParams lpLock = (LinearLayout.LayoutParams) lockCloudLayout.getLayoutParams();
            final LinearLayout.LayoutParams lpRemove = (LinearLayout.LayoutParams) removeLayout.getLayoutParams();
            final LinearLayout.LayoutParams lpRotation = (LinearLayout.LayoutParams) rotationBtn.getLayoutParams();
            final LinearLayout.LayoutParams lpDraw = (LinearLayout.LayoutParams) drawBtn.getLayoutParams();

            change.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float progress = (float) animation.getAnimatedValue();
                    rotationBtn.setAlpha(1 - 0.7f * progress);
                    drawBtn.setAlpha(1 - 0.7f * progress);

                    lpLock.weight = 1 - 0.3f * progress;
                    lpRemove.weight = 1 - 0.3f * progress;
                    lpRotation.weight = 1f + 0.3f * progress;
                    lpDraw.weight = 1f + 0.3f * progress;

                    lockCloudLayout.setLayoutParams(lpLock);
                    removeLayout.setLayoutParams(lpRemove);
                    rotationBtn.setLayoutParams(lpRotation);
                    drawBtn.setLayoutParams(lpDraw);
                }
            });
            if (!change.isRunning()) {
                change.start();
            }
        }
    }

    /**
     * Adds delta pixels to the declared heights of both top bars. This assumes a fixed pixel
     * height in the layout, since MATCH_PARENT (-1) or WRAP_CONTENT (-2) would be changed by the
     * addition.
     */
    private void adjustTopHeight(int delta) {
        if (topNormalView == null || topCommitView == null) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topNormalView.getLayoutParams();
        params.height = params.height + delta;
        topNormalView.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) topCommitView.getLayoutParams();
        params.height = params.height + delta;
        topCommitView.setLayoutParams(params);
    }

    /**
     * The same rule as adjustTopHeight, for the bottom toolbar and the navigation-bar height.
     */
    private void adjustBottomHeight(int delta) {
        if (bottomFunctionView == null ) {
            return;
        }
        RelativeLayout.LayoutParams params;
        params = (RelativeLayout.LayoutParams) bottomFunctionView.getLayoutParams();
        params.height = params.height + delta;
        bottomFunctionView.setLayoutParams(params);
    }

    /**
     * The window flags are changed only on API 19 and up. The status and navigation bars are shown
     * or hidden opposite to fullScreen.
     */
    private void setFullScreen(boolean fullScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            GalleryActionUtils.setFullScreen(fullScreen, getWindow());
        }
        setStatusBarShown(!fullScreen);
        setNavigationBarShown(!fullScreen);
    }

    /**
     * Opens the viewer in shell mode on a list of cloud items. The list is copied into the static
     * pendingCloudList before startActivity, which the new instance reads in hasImages. A null or
     * empty list makes the activity finish right away. A failure to start is only printed, and the
     * open stat is reported only after a successful start.
     */
    public static void startShell(Activity activity, String photoId, String albumName,
                                  ArrayList<CloudPhotoItem> list, int from, boolean noFunction,
                                  boolean onlyDownload) {
        Intent intent = new Intent(AppContextHolder.context, PhotoViewActivity.class);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("no_function", noFunction);
        intent.putExtra("only_download", onlyDownload);
        intent.putExtra("is_shell_mode", true);
        intent.putExtra("key_from", from);
        if (!TextUtils.isEmpty(albumName)) {
            intent.putExtra("photo_in_who_album_name", albumName);
        }
        pendingCloudList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            pendingCloudList.addAll(list);
        }
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_zoom_in_quick,
                    R.anim.activity_exit_fade_out);
            StatReporter.report(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same as start, with noFunction on and no album, so the bottom bar and detail popup are
     * disabled.
     */
    public static void startNoFunction(Activity activity, String photoId, ArrayList<AbsImageInfo> list, int from) {
        start(activity, photoId, null, list, from, true, false);
    }

    /**
     * Opens the viewer on the given images, or on the full timeline from ImageDataManager when the
     * list is null or empty. The images are handed over through the static pendingImageList. The
     * album name is added only when non-empty, and backups then go to that album.
     */
    public static void start(Activity activity, String photoId, String albumName,
                             ArrayList<AbsImageInfo> list, int from, boolean noFunction,
                             boolean onlyDownload) {
        Intent intent = new Intent(AppContextHolder.context, PhotoViewActivity.class);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("no_function", noFunction);
        intent.putExtra("only_download", onlyDownload);
        intent.putExtra("key_from", from);
        if (!TextUtils.isEmpty(albumName)) {
            intent.putExtra("photo_in_who_album_name", albumName);
        }
        pendingImageList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            pendingImageList.addAll(list);
        } else {
            pendingImageList.addAll(ImageDataManager.getInstance().getImages("xx_media_type_timeline"));
        }
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_zoom_in_quick,
                    R.anim.activity_exit_fade_out);
            StatReporter.report(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens from a person cluster. The face id lets the remove button take the person-removal path
     * when the from type is 68.
     */
    public static void startFaceCluster(Activity activity, String photoId, ArrayList<AbsImageInfo> list,
                                        int from, int cloudFaceId) {
        startWithFaceId(activity, photoId, null, list, from, false, false, cloudFaceId);
    }

    /**
     * Like start, but it also passes cloud_face_id. An empty list falls back to the timeline too.
     */
    private static void startWithFaceId(Activity activity, String photoId, String albumName,
                                        ArrayList<AbsImageInfo> list, int from, boolean noFunction,
                                        boolean onlyDownload, int cloudFaceId) {
        Intent intent = new Intent(AppContextHolder.context, PhotoViewActivity.class);
        intent.putExtra("photo_id", photoId);
        intent.putExtra("no_function", noFunction);
        intent.putExtra("only_download", onlyDownload);
        intent.putExtra("key_from", from);
        intent.putExtra("cloud_face_id", cloudFaceId);
        if (!TextUtils.isEmpty(albumName)) {
            intent.putExtra("photo_in_who_album_name", albumName);
        }
        pendingImageList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            pendingImageList.addAll(list);
        } else {
            pendingImageList.addAll(ImageDataManager.getInstance().getImages("xx_media_type_timeline"));
        }
        try {
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open_zoom_in_quick,
                    R.anim.activity_exit_fade_out);
            StatReporter.report(80086);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds each page as a RelativeLayout whose child 0 is the PhotoView and child 1 the loading
     * view, with a play button as child 2 for videos. findLoadingView relies on that order. Items
     * are always read from the activity's current backing list.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private Context context;

        public PhotoPagerAdapter(Context context) {
            this.context = context;
        }


        @Override
        public int getCount() {

            if (shellMode) {
                if (cloudPhotos != null) {
                    return cloudPhotos.size();
                }
            } else {
                if (imageInfos != null) {
                    return imageInfos.size();
                }
            }
            return 0;
        }

        /**
         * Cancels the page's Glide request (only while the activity is alive) and hides its
         * spinner, so recycled pages do not receive late images.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RelativeLayout relativeLayout = (RelativeLayout) object;
            container.removeView((View) object);
            if (relativeLayout != null) {
                View view = (View) relativeLayout.getChildAt(0);
                if (view != null && (view instanceof PhotoView)) {
                    if (isAlive()) {
                        Glide.with(PhotoViewActivity.this).clear(view);
                    }

                    FullScreenLoadingView loadingView = findLoadingView((PhotoView) view);
                    if (loadingView != null) {
                        loadingView.hide();
                    }
                }
            }
        }

        /**
         * Finds the loading view as child 1 of the PhotoView's parent, as instantiateItem adds it.
         * It returns null once the activity is no longer alive.
         */
        private FullScreenLoadingView findLoadingView(PhotoView view) {
            if (view == null) {
                return null;
            }
            if (!isAlive()) {
                return null;
            }

            ViewGroup parent = (ViewGroup) view.getParent();
            View loadingView = parent.getChildAt(1);
            if (loadingView != null && (loadingView instanceof FullScreenLoadingView)) {
                return ((FullScreenLoadingView) loadingView);
            }
            return null;
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all live pages. That
         * keeps pages correct after removals and re-sorts, at the cost of reloading them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * When an item cannot be resolved, or the activity is no longer alive, an empty layout is
         * returned without being added to the container, so the page stays blank. Otherwise the
         * PhotoView, spinner and optional play button are added, and a thumbnail plus screen-sized
         * preview load is started.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            RelativeLayout relativeLayout = new RelativeLayout(context);

            AbsImageInfo imageInfo;

            if (shellMode) {
                CloudPhotoItem item = cloudPhotos.get(position);
                imageInfo = toAbsImageInfo(item);
            } else {
                imageInfo = imageInfos.get(position);
            }

            if (imageInfo == null) {
                return relativeLayout;
            }

            if (!isAlive()) {
                return relativeLayout;
            }

            final AbsImageInfo boundInfo = imageInfo;
            final PhotoView view = new PhotoView(context);
            view.setOnLongClickListener(longClickListener);
            view.setOnViewTapListener(tapListener);

            // The position is used as the view id, which rotateImage, saveCurrentBitmap and
            // onPageSelected use to find the page through findViewById.
            view.setId(position);

            RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );
            photoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            view.setLayoutParams(photoParams);

            view.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
                @Override
                public void onScrollLeftOut() {
                }

                @Override
                public void onScrollRightOut() {
                }

                @Override
                public void onScrollReachBottom() {
                }

                // Any zoom in normal mode leaves the normal panels for full screen. The first zoom
                // on a page also reports that the photo was viewed, and viewReported keeps it to
                // once per selection.
                @Override
                public void onScaleChange(float scaleFactor, float focusX, float focusY) {
                    if (imageInfos == null && cloudPhotos == null || viewPager == null) {
                        return;
                    }
                    if (mode == MODE_NORMAL) {
                        // 缩放时隐藏功能键
                        if (PANEL_MODE_NORMAL == currentPanelMode) {
                            setPanelMode(PANEL_MODE_FULLSCREEN);

                        }
                    }

                    if (!viewReported) {
                        // 只要有放大操作，就表示这一张图查看了，上报一下
                        PhotoReportManager.getInstance().report(PhotoViewActivity.this, boundInfo, 0, 1);
                        viewReported = true;
                    }
                }
            });
            relativeLayout.addView(view, photoParams);

            FullScreenLoadingView loadingView = new FullScreenLoadingView(context);
            RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
            );
            loadingView.setLayoutParams(loadingParams);
            relativeLayout.addView(loadingView);
            loadingView.show();

            if (ImageKindUtils.isVideo(imageInfo)) {
                final ImageView playView = new ImageView(context);
                playView.setImageResource(R.mipmap.btn_play);
                RelativeLayout.LayoutParams playParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                playParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                int padding = DensityUtil.dp2px(40.0f);
                playView.setPadding(padding, padding, padding, padding);
                playView.setLayoutParams(playParams);
                // The info is stored as the tag and read back on click, so playback uses the item
                // this page was built for.
                playView.setTag(imageInfo);
                playView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            AbsImageInfo imgInfo = (AbsImageInfo) playView.getTag();
                            GalleryActionUtils.playVideoItem((FragmentActivity) context, imgInfo);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                relativeLayout.addView(playView);
            }
            if (!TextUtils.isEmpty(imageInfo.getPhotoId())) {
                // The photo id is stored under the CropOverlayView key, and onResourceReady
                // compares it with photoId to tell whether the loaded page is the one on screen.
                view.setTag(R.id.CropOverlayView, imageInfo.getPhotoId());
            }
            container.addView(relativeLayout, RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            Priority p = Priority.NORMAL;

            // The page for the requested photo hides the panels until its image is ready and loads
            // at IMMEDIATE priority. Other pages load at NORMAL.
            if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(imageInfo.getPhotoId())) {
                if (imageInfo.getPhotoId().equals(photoId)) {
                    setPanelMode(PANEL_MODE_INVISIBLE);
                    p = Priority.IMMEDIATE;
                }
            }

            // The load start time is stored on the view, and reportLoadTime measures against it.
            view.loadStartTime = System.currentTimeMillis();

            // 缩略图请求，在大图加载完成前先显示
            RequestBuilder<Drawable> thumbnailGlideRequest;
            // GIFs cache only the decoded resource on disk, and other media use Glide's automatic
            // choice.
            DiskCacheStrategy diskLevel = DiskCacheStrategy.AUTOMATIC;
            if (ImageKindUtils.isGif(imageInfo)) {
                diskLevel = DiskCacheStrategy.RESOURCE;
            }

            // The thumbnail is decoded at the size GlideImageLoader picks for this item and shown until
            // the screen-sized preview below arrives.
            int[] imageSize = GlideImageLoader.getTargetSize(imageInfo);
            RequestOptions gifOption = RequestOptions.diskCacheStrategyOf(diskLevel)
                    .priority(Priority.HIGH)
                    .override(imageSize[0], imageSize[1]);


            thumbnailGlideRequest = Glide.with(PhotoViewActivity.this)
                    .asDrawable()
                    .apply(gifOption)
                    .load(new ImageCacheKey(
                            imageInfo.getSourcePath(),
                            imageInfo.getThumbnailUrl(),
                            imageSize[0],
                            imageSize[1],
                            imageInfo.getSha(),
                            LoadParams.LoadType.THUMBNAIL,
                            CosDMConfig.from(imageInfo)));

            // The full request is a clone of the shared base builder with a preview key at screen
            // size, the per-page priority, and the thumbnail request shown first. Its listener
            // hides the spinner and restores the panels on both success and failure.
            RequestBuilder<Drawable> fullGlideRequest;

            fullGlideRequest = thumbnailRequest.clone();
            ImageCacheKey cachekey = new ImageCacheKey(
                    imageInfo.getSourcePath(),
                    imageInfo.getPreviewUrl(),
                    screenWidth,
                    screenHeight,
                    imageInfo.getSha(),
                    LoadParams.LoadType.PREVIEW,
                    CosDMConfig.from(imageInfo)
            );
            fullGlideRequest
                    .load(cachekey)
                    .apply(
                            RequestOptions.diskCacheStrategyOf(diskLevel)
                                    .priority(p))
                    .thumbnail(
                            thumbnailGlideRequest
                    )
                    .listener(new RequestListener<Drawable>() {

                        // A failed load still hides the spinner and brings the panels back unless
                        // the user chose full screen. An error is reported only when
                        // isFirstResource is false. Returning false lets Glide apply its normal
                        // failure handling to the target.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            if (target != null && (target instanceof ImageViewTarget)) {
                                ImageViewTarget holder = (ImageViewTarget) target;
                                if (holder.getView() != null) {
                                    PhotoView photoView = (PhotoView) holder.getView();
                                    FullScreenLoadingView loadingView = findLoadingView(photoView);
                                    if (loadingView != null && isAlive()) {
                                        loadingView.hide();
                                    }
                                }
                            }

                            if (currentPanelMode != PANEL_MODE_FULLSCREEN) {
                                setPanelMode(PANEL_MODE_NORMAL);
                            }

                            if (!isFirstResource) {
                                StatReporter.reportError(80153,
                                        LoadErrorInfo.build(null != e ? e.getMessage() : null, boundInfo.getDebugInfo()));
                            }
                            return false;
                        }

                        // Only the page whose tag equals photoId brings the panels back, so a
                        // neighbour finishing first does not change the panels. Load time is
                        // reported and the spinner hidden for every page. Returning false lets
                        // Glide set the drawable.
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            if (target != null && (target instanceof ImageViewTarget)) {
                                ImageViewTarget holder = (ImageViewTarget) target;
                                PhotoView photoView = (PhotoView) holder.getView();
                                if (photoView != null) {
                                    String tagStr = (String) photoView.getTag(R.id.CropOverlayView);
                                    if (!TextUtils.isEmpty(tagStr) && !TextUtils.isEmpty(photoId) && tagStr.equals(photoId)) {
                                        if (currentPanelMode != PANEL_MODE_FULLSCREEN) {
                                            setPanelMode(PANEL_MODE_NORMAL);
                                        }
                                    }

                                    reportLoadTime(target, boundInfo);

                                    FullScreenLoadingView loadingView = findLoadingView(photoView);
                                    if (loadingView != null && isAlive()) {
                                        loadingView.hide();
                                    }
                                }
                            }
                            return false;
                        }
                    }).into(view);
            return relativeLayout;
        }

        /**
         * Reports load time at most once per 12 hours (43,200,000 ms), measured from load start
         * times. For example, a stored time of 1,000 and a new start of 43,201,000 differ by
         * exactly 43,200,000, so this one is reported and stored. The target must be an
         * ImageViewTarget, which the caller has already checked.
         */
        private void reportLoadTime(Target<Drawable> target, AbsImageInfo boundInfo) {
            Object targetRes = ((ImageViewTarget) target).getView();
            View targetView = (View) targetRes;
            if (targetView instanceof PhotoView) {
                long startTimeStamp = ((PhotoView) targetView).loadStartTime;

                // 每 12 小时最多上报一次加载耗时
                if (startTimeStamp - PrefStore.getInstance().getLong(
                        "B_L_R_L_TIME", 0) >= 12 * 60 * 60 * 1000) {
                    PrefStore.getInstance().putLong("B_L_R_L_TIME", startTimeStamp);
                    long costTime = System.currentTimeMillis() - startTimeStamp;

                    int loadtype = -1;
                    long size = 0;
                    if (null != boundInfo) {
                        loadtype = boundInfo.loadType;
                        size = boundInfo.size;
                    }
                    LoadTimeStats.report(loadtype, size, costTime);
                }
            }
        }

        /**
         * Each page object is the RelativeLayout itself, so identity comparison matches a view to
         * its page.
         */
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }
}
