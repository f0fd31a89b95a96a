/*
 * Shows the images handed over through IntentDataStore in a horizontal pager and sends them to a
 * chosen target: WeChat chat, timeline or mini-program, QQ, the system chooser, or a team album.
 * launchShare checks the count and size limits before starting the activity. onCreate reads the
 * list and intent extras, sorts the media kinds to set allowBeauty and the button visibility, and
 * sets the pager adapter only on the first pre-draw, so that page sizes come from measured
 * dimensions. Each share click runs on a worker thread, which calls collectShareImages to build
 * the final list behind a cancellable loading dialog, then returns to the UI thread to start an
 * intent or show a toast.
 */
package com.tencent.gallerymanager.smartbeauty;

import GalsaVia.AccountInfo;

import BELVELIA.ShareFilterNames;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.gallerymanager.util.NetworkUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.BitmapOperations.JniBitmapHolder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.report.operation.CloudOperationReporter;
import com.tencent.gallerymanager.business.galsavia.bean.TeamInfoBean;
import com.tencent.gallerymanager.business.galsavia.bean.TeamMemberInfoBean;
import com.tencent.gallerymanager.business.galsavia.ui.ItemSelectCallback;
import com.tencent.gallerymanager.business.galsavia.ui.TeamAlbumSelectDialog;
import com.tencent.gallerymanager.business.galsavia.ui.TeamSelectDialog;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.glide.ImageLoadKey;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CosDMConfig;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.PhotoSignSet;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.team.TeamAlbumManager;
import com.tencent.gallerymanager.galsavia.api.GalsaViaApi.ResultCallback;
import com.tencent.gallerymanager.wechat.ShareFileUtil;
import com.tencent.gallerymanager.wechat.WechatManager;
import com.tencent.gallerymanager.smartbeauty.sharebackup.ShareUriResolver;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogParams;
import com.tencent.gallerymanager.ui.dialog.ButtonDialog.ButtonDialog;
import com.tencent.gallerymanager.ui.dialog.DesensitisationAnimDialog;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.main.FrameActivity;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.account.login.AccountCache;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.sharespace.ShareSpaceNotifyBusiness;
import com.tencent.gallerymanager.ui.view.EdgeSpacingDecoration;
import com.tencent.gallerymanager.ui.view.ShareViewPager;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.DeviceInfo2;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ImageUtils;
import com.tencent.gallerymanager.util.IntentDataStore;
import com.tencent.gallerymanager.util.PackageQuery;
import com.tencent.gallerymanager.util.PackageUtils;
import com.tencent.gallerymanager.util.PrefsUtil;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import com.tencent.gallerymanager.util.share.ShareHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also acts as the click listener for every share button and as the ViewClickCallback that the
 * filter strip reports selections to through onItemClick.
 */
public class PhotoShareAndProcessActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, ViewClickCallback {
    static final String TAG = PhotoShareAndProcessActivity.class.getSimpleName();
    /**
     * Static flag that share paths set once a share has been started; onCreate clears it, and
     * onResume consumes it to open the share-space guide after the user comes back.
     */
    public static boolean hasShared = false;
    /**
     * When true at creation, an extra event is reported, and onDestroy reports a closing event
     * only if a share returned through onResume; it is reset to false on every destroy, so it must
     * be set again before each launch.
     */
    public static boolean traceEnabled = false;

    private View miniProgramView;
    private View wxTimelineView;
    private View qqSessionView;
    private View wxSessionView;
    private View moreView;
    private View shareToTeamView;
    private ShareViewPager viewPager;
    private CardView desensitizeCard;
    private TextView desensitizeTips;
    private ImageView rightArrow;
    private ImageView denseRedDot;
    private RecyclerView shareFunctionList;
    private FilterAdapter filterAdapter;

    private Context appContext;

    private PhotoPagerAdapter pagerAdapter;

    /**
     * Pager positions index directly into this list, and the same index is used for itemHolders,
     * bitmapHolders and PhotoPagerAdapter.pageWidths.
     */
    ArrayList<AbsImageInfo> images;

    /**
     * True for exactly one item; a single page then spans the whole screen width and getPageWidth
     * returns 1 without measuring.
     */
    private boolean isSingleImage;
    /**
     * Set from the launch extra; cloud items may be downloaded in collectShareImages, the "more"
     * button is hidden, and shareToTeam refuses them.
     */
    private boolean isFromCloud = false;
    private boolean enableMini = true;

    /**
     * Base bitmap request with a center-crop transform; getSourceBitmap clones it for every load,
     * so options added per call never build up on this shared builder.
     */
    private RequestBuilder<Bitmap> glideRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The content root has no case in onClick and falls to the default branch, so taps on
        // empty areas are consumed with no action.
        findViewById(android.R.id.content).setOnClickListener(this);
        ReportFacade.report(81932);

        if (traceEnabled) {
            ReportFacade.report(84180);
        }

        appContext = this;
        hasShared = false;

        // launchShare stores the list in IntentDataStore rather than as an intent extra; a missing
        // or empty list closes the activity before any view is set up.
        images = (ArrayList<AbsImageInfo>) IntentDataStore.get(IntentDataStore.KEY_IMAGE_LIST);
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }

        // Each extra is read in its own try block, so a failure on one leaves that field at its
        // default while the others are still read.
        try {
            isFromCloud = getIntent().getBooleanExtra(EXTRA_KEY_IS_FROM_CLOUD, false);
        } catch (Throwable ignored) {
        }
        try {
            enableMini = getIntent().getBooleanExtra(EXTRA_KEY_ENABLE_MINI, true);
        } catch (Throwable ignored) {
        }
        try {
            enableFilter = getIntent().getBooleanExtra(EXTRA_KEY_ENABLE_FILTER, false);
        } catch (Throwable ignored) {
        }
        try {
            fromSource = getIntent().getIntExtra(EXTRA_KEY_FROMSOURCE, 0);
        } catch (Throwable ignored) {
        }

        try {
            templateId = getIntent().getLongExtra(EXTRA_KEY_TEMPLATEID, -1);
        } catch (Throwable ignored) {
        }

        try {
            parentFrom = getIntent().getIntExtra(EXTRY_KEY_PARENT_FROM, 0);
        } catch (Throwable ignored) {
        }
        enableFilter = false;
        // "1" or "0"; it becomes the first field of every "cloud;vip" report string built in this
        // class.
        cloudFlag = isFromCloud ? "1" : "0";

        isSingleImage = images.size() == 1;
        if (isSingleImage) {
            AbsImageInfo imageInfo = images.get(0);
            if (ImageInfoUtils.isGif(imageInfo)) {
                ReportFacade.report(81933);

            } else if (ImageInfoUtils.isStaticImage(imageInfo)) {
                // For a single item, only a static image turns allowBeauty off; GIFs and videos
                // leave it true.
                allowBeauty = false;
                ReportFacade.report(81934);

            } else if (ImageInfoUtils.isVideo(imageInfo)) {
                ReportFacade.report(81935);
            }

        } else {
            // Used as a set of the media kinds present: key 0 for static, 2 for GIF, 16 for video.
            // Two GIFs and one video give keys {2, 16}, size 2, which takes the mixed branch.
            SparseIntArray s = new SparseIntArray(4);
            for (AbsImageInfo imageInfo : images) {
                if (ImageInfoUtils.isStaticImage(imageInfo)) {
                    s.put(0, 0);
                } else if (ImageInfoUtils.isGif(imageInfo)) {
                    s.put(2, 2);
                } else if (ImageInfoUtils.isVideo(imageInfo)) {
                    s.put(16, 16);
                }
            }

            // Exactly one kind across the whole list.
            if (s.size() == 1) {
                int typeOfAll = s.keyAt(0);
                if (typeOfAll == 0) {
                    allowBeauty = false;
                    ReportFacade.report(81936);
                } else if (typeOfAll == 2) {
                    ReportFacade.report(81937);
                } else if (typeOfAll == 16) {
                    ReportFacade.report(81938);
                }

            } else {
                // get returns -1 when key 0 is absent, so any other result means at least one
                // static image is among the mixed kinds.
                if (s.get(0, -1) != -1) {
                    // 多个点里面含有图片也禁用美化
                    allowBeauty = false;
                }
                ReportFacade.report(81939);
            }
        }

        if (isFromCloud) {
            ReportFacade.report(81940);
        }

        desensitizeCard = (CardView) findViewById(R.id.layout_desensitization);
        desensitizeCard.setOnClickListener(this);
        desensitizeTips = (TextView) findViewById(R.id.tv_desensitization_tips);
        rightArrow = (ImageView) findViewById(R.id.right);
        denseRedDot = (ImageView) findViewById(R.id.dense_red_dot);

        checkPhotoPrivacy();

        // One slot per image, filled lazily by getSourceBitmap; the array also serves as the lock
        // for every access to its slots.
        bitmapHolders = new JniBitmapHolder[images.size()];

        viewPager = (ShareViewPager) findViewById(R.id.vp_share);
        // The adapter is created now but attached to the pager only after the first layout pass.
        pagerAdapter = new PhotoPagerAdapter(this, images.size());

        // Keeps one page on each side of the current page instantiated, which bounds how many
        // entries itemHolders can hold.
        viewPager.setOffscreenPageLimit(1);

        // 美化
        shareFunctionList = (RecyclerView) findViewById(R.id.rc_share_function);
        NCLinearLayoutManager linearLayoutManager = new NCLinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        linearLayoutManager.setModuleName("photo_share");
        shareFunctionList.setLayoutManager(linearLayoutManager);
        shareFunctionList.addItemDecoration(new EdgeSpacingDecoration(
                GalleryActionUtils.dpToPxNoActivity(5),
                0,
                GalleryActionUtils.dpToPxNoActivity(10),
                0));
        filterAdapter = new FilterAdapter(this);

        // Screen size drives the single-image layout, getPageWidth's fraction and the
        // full-resolution preview size in loadShareItem.
        screenHeight = ScreenUtils.getScreenHeight(this);
        screenWidth = ScreenUtils.getScreenWidth(this);

        if (enableFilter) {
            beautyProcessor = new AsyncBeautyProcessor(this);
        }

        miniProgramView = findViewById(R.id.ly_share_mini_programe);
        miniProgramView.setOnClickListener(this);

        wxTimelineView = findViewById(R.id.ly_share_wxtimeline);
        wxTimelineView.setOnClickListener(this);

        qqSessionView = findViewById(R.id.ly_share_qqsession);
        qqSessionView.setOnClickListener(this);

        wxSessionView = findViewById(R.id.ly_share_wxsession);
        wxSessionView.setOnClickListener(this);

        moreView = findViewById(R.id.ly_share_more);
        moreView.setOnClickListener(this);

        shareToTeamView = findViewById(R.id.share_to_team);
        shareToTeamView.setOnClickListener(this);
        ReportFacade.report(85099);

        if (isFromCloud) {
            moreView.setVisibility(View.GONE);
        } else {
            moreView.setVisibility(View.VISIBLE);
            ReportFacade.report(82486);
        }

        findViewById(R.id.btn_back).setOnClickListener(this);

        // The adapter is attached on the first pre-draw because getPageWidth and the page layout
        // divide by pagerWidth and pagerHeight, which are only known after measuring; returning
        // true lets this frame draw.
        viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            boolean laidOut = false;

            @Override
            public boolean onPreDraw() {
                if (!laidOut) {
                    laidOut = true;
                    pageMargin = GalleryActionUtils.dpToPxNoActivity(2.5f);
                    // Pager width less 15dp and 10dp of insets; for a 1080px pager at density 3
                    // this is 1080 − 45 − 30 = 1005.
                    pagerWidth = viewPager.getWidth() - GalleryActionUtils.dpToPxNoActivity(15) - GalleryActionUtils.dpToPxNoActivity(10);
                    pagerHeight = viewPager.getHeight();
                    viewPager.setAdapter(pagerAdapter);
                    pagerAdapter.notifyDataSetChanged();
                }
                return true;
            }
        });

        // The filter strip is hidden whenever allowBeauty is still true, the items come from the
        // cloud, or filtering is disabled; only otherwise does it get its adapter.
        if (allowBeauty || isFromCloud || !enableFilter) {
            findViewById(R.id.ly_filter).setVisibility(View.GONE);
            ReportFacade.report(81942);
        } else {
            shareFunctionList.setAdapter(filterAdapter);
            ReportFacade.report(81941);
        }

        glideRequest = Glide.with(appContext).asBitmap().apply(RequestOptions.centerCropTransform());

        // updateShareViews has to run before the next report because it computes hasVideoOrGif.
        updateShareViews();
        ReportFacade.report(hasVideoOrGif ? 81952 : 81951);
    }

    /**
     * Starts true and is cleared whenever a static image is present; onCreate reads it to hide the
     * filter strip and collectShareImages to pick a report.
     */
    private boolean allowBeauty = true;

    /**
     * Adapter position of the selected filter: 0 is the original, and n ≥ 1 maps to
     * FilterFactory.filterTypes[n − 1].
     */
    private int filterIndex = 0;
    /**
     * Filter that is currently applied; collectShareImages branches on it and reportShareType
     * reports its name.
     */
    int filterType = FilterFactory.ORIG;

    /**
     * Keyed by pager position and holds only pages that are currently instantiated;
     * instantiateItem adds entries and destroyItem removes them.
     */
    SparseArray<ShareItemHolder> itemHolders = new SparseArray<>();

    /**
     * Reloads the current page, then walks outward on each side while consecutive holders exist,
     * stopping at the first gap. With current page 3 and holders at 2, 3 and 4, it loads 3, then
     * 2, stops at 1, then loads 4 and stops at 5. onItemClick calls it before assigning
     * filterType, so the comparison here is against the old value.
     */
    private void applyFilter(int filterType) {
        if (filterType == this.filterType) {
            // 未改变直接返回
            return;
        }

        int position = viewPager.getCurrentItem();
        loadShareItem(position, filterType);

        // 依次更新左右两侧已创建的页面
        for (int i = 1; i < pagerAdapter.getCount(); i++) {
            if (position - i < 0 || itemHolders.get(position - i) == null) {
                break;
            }
            loadShareItem(position - i, filterType);
        }

        for (int i = 1; i < pagerAdapter.getCount(); i++) {
            if (position + i >= pagerAdapter.getCount() || itemHolders.get(position + i) == null) {
                break;
            }
            loadShareItem(position + i, filterType);
        }
    }

    /**
     * True when more than one item is shared or any GIF or video is present; it picks the share
     * type reported and the branch taken in shareWithEditor.
     */
    private boolean hasVideoOrGif;

    /**
     * Counts GIFs and videos, then hides the chat buttons that cannot take those kinds. Cloud
     * items: any video hides QQ and WeChat chat, and any GIF hides WeChat chat. Local items: with
     * several items, a GIF or video hides WeChat chat, and a video also hides QQ.
     */
    private void updateShareViews() {
        int count = 0;
        int gifCount = 0;
        int videoCount = 0;
        if (images != null) {
            count = images.size();
            for (AbsImageInfo imageInfo : images) {
                if (ImageInfoUtils.isGif(imageInfo)) {
                    gifCount++;
                } else if (ImageInfoUtils.isVideo(imageInfo)) {
                    videoCount++;
                }
            }
        }
        hasVideoOrGif = false;
        if (isFromCloud) {
            if (videoCount > 0) {
                qqSessionView.setVisibility(View.GONE);
                wxSessionView.setVisibility(View.GONE);
                hasVideoOrGif = true;
            }
            if (gifCount > 0) {
                wxSessionView.setVisibility(View.GONE);
                hasVideoOrGif = true;
            }
        } else if (videoCount > 0 || gifCount > 0) {
            if (count > 1) {
                wxSessionView.setVisibility(View.GONE);
                if (videoCount > 0) {
                    qqSessionView.setVisibility(View.GONE);
                }
            }
            hasVideoOrGif = true;
        }
        // Any multi-item share hides the WeChat chat button and marks hasVideoOrGif, whatever the
        // media kinds.
        if (count > 1) {
            hasVideoOrGif = true;
            wxSessionView.setVisibility(View.GONE);
        } else if (count == 1) {
            if (videoCount <= 0 && gifCount <= 0) {
                miniProgramView.setVisibility(View.GONE);
            } else {
                wxSessionView.setVisibility(View.GONE);
            }
        }
        // Final visibility of the mini-program button comes from enableMini after the branches
        // above.
        miniProgramView.setVisibility(enableMini ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects an itemHolders entry at position. Videos, GIFs and every cloud item are loaded
     * straight into the page with Glide. Local static images go to a background runnable that can
     * apply filterType.
     */
    private void loadShareItem(int position, int filterType) {
        AbsImageInfo imageInfo = images.get(position);
        if (!ImageInfoUtils.isStaticImage(imageInfo) || isFromCloud) {

            // GIFs cache only the decoded resource; other kinds let Glide choose automatically.
            DiskCacheStrategy loadStratgy = DiskCacheStrategy.AUTOMATIC;
            if (ImageInfoUtils.isGif(imageInfo)) {
                loadStratgy = DiskCacheStrategy.RESOURCE;
            }

            int[] size = GlideImageLoader.getTargetSize(imageInfo);

            // Small high-priority request at the loader's target size, shown as a thumbnail until
            // the larger request below completes.
            RequestBuilder oriRequest =
                    Glide.with(this).asBitmap().apply(((RequestOptions) RequestOptions.diskCacheStrategyOf(loadStratgy).priority(Priority.HIGH)).override(size[0], size[1]))
                            .load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getSourcePath(), size[0], size[1], imageInfo.getDisplayName(),
                                    PhotoSignSet.PhotoSize.PREVIEW, CosDMConfig.getSignType(imageInfo)));

            // Decodes at screen size, or at the image's own size when it is smaller in either
            // dimension, using the screen value for a zero side. On a 1080×2340 screen an 800×600
            // image uses 800×600, and 0×0 uses 1080×2340.
            int[] size2 = new int[]{screenWidth, screenHeight};
            if (imageInfo.width < screenWidth || imageInfo.height < screenHeight) {
                size2[0] = imageInfo.width != 0 ? imageInfo.width : screenWidth;
                size2[1] = imageInfo.height != 0 ? imageInfo.height : screenHeight;
            }

            // The full-size preview skips the memory cache and prefers ARGB_8888, then lands in
            // the page's ImageView.
            Glide.with(this)
                    .asBitmap()
                    .apply(((RequestOptions) RequestOptions.fitCenterTransform().skipMemoryCache(true)).format(DecodeFormat.PREFER_ARGB_8888))
                    .load(new ImageLoadKey(imageInfo.getGlideKey(), imageInfo.getSourcePath(), size2[0], size2[1], imageInfo.getDisplayName(),
                            PhotoSignSet.PhotoSize.PREVIEW, CosDMConfig.getSignType(imageInfo)))
                    .apply(RequestOptions.diskCacheStrategyOf(loadStratgy).priority(Priority.NORMAL)).thumbnail(oriRequest).into(itemHolders.get(position).image);

            // A non-original filter shows a label saying videos or GIFs cannot be beautified; for
            // other non-static kinds the label becomes visible with no text set here.
            if (filterType != FilterFactory.ORIG) {
                itemHolders.get(position).label.setVisibility(View.VISIBLE);

                if (ImageInfoUtils.isVideo(imageInfo)) {
                    itemHolders.get(position).label.setText(R.string.video_not_support_beauty);

                } else if (ImageInfoUtils.isGif(imageInfo)) {
                    itemHolders.get(position).label.setText(R.string.gif_not_support_beauty);
                }
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so the image layout does not
                // shift when filters toggle.
                itemHolders.get(position).label.setVisibility(View.INVISIBLE);
            }

        } else {
            // Local static images are decoded and filtered off the UI thread by a runnable given
            // this position and filter.
            ThreadPoolManager.getInstance().submitLegacyCommon(new PhotoShareAndProcessActivity$LoadImageRunnable(this, position, filterType));
        }
    }

    private static final float EDGE_RIGHT_LEFT_DP = 12.5f;
    private static final float EDGE_TITLE_LEFT_DP = 10f;
    private static final float EDGE_TITLE_PADDING_DP = 40f;
    private static final float BADGE_MARGIN_DP = 15f;
    private boolean enableFilter = false;

    /**
     * Pages are narrower than the pager so neighbouring images peek in; widths come from each
     * image's aspect ratio and are cached per position.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        private Context context;

        public PhotoPagerAdapter(Context context, int size) {
            super();
            this.context = context;
            // Cache of computed widths; 0 means not yet computed.
            pageWidths = new float[size];
        }

        /**
         * Takes the bitmapHolders lock used by getSourceBitmap, onDestroy and onTrimMemory, so a
         * release cannot overlap a store on another thread.
         */
        private void releaseBitmap(int position) {
            synchronized (bitmapHolders) {
                if (bitmapHolders[position] != null) {
                    bitmapHolders[position].release();
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The holder is registered before loading so that loadShareItem at the end of this
            // method can find it.
            ShareItemHolder holder = new ShareItemHolder();
            itemHolders.put(position, holder);
            // Inflated without a parent; it is added to the container with match-parent size only
            // after loading has been started.
            holder.container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.share_item_holder, null, false);
            holder.label = (TextView) holder.container.findViewById(R.id.tv_process_project);// 美颜效果标志
            holder.image = (ImageView) holder.container.findViewById(R.id.img_share);// 图片

            final AbsImageInfo imageInfo = images.get(position);
            // A null entry returns the empty holder with no load started and no view added.
            if (imageInfo == null) {
                return holder;
            }
            // Called before width and height are read below.
            ImageInfoUtils.loadVideoSize(imageInfo);
            int width = 0;
            int height = 0;
            // A 90 or 270 degree orientation swaps the stored sides: 4000×3000 with orientation 90
            // is laid out as 3000×4000.
            if (imageInfo.orientation % 180 == 0) {
                width = imageInfo.width;
                height = imageInfo.height;
            } else {
                width = imageInfo.height;
                height = imageInfo.width;
            }
            // A missing side falls back to 1000×1000, which gives a square ratio for the math
            // below.
            if (height == 0 || width == 0) {
                width = 1000;
                height = 1000;
            }
            // The listener reaches the holder only through a weak reference, so it does not keep
            // the holder strongly reachable.
            final WeakReference<ShareItemHolder> holderRef = new WeakReference<>(holder);
            final int finalWidth = width;
            final int finalHeight = height;
            // One-shot sizing on the first pre-draw, when pagerWidth and pagerHeight are already
            // set by the pager's own listener.
            holder.image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                boolean laidOut = false;

                @Override
                public boolean onPreDraw() {
                    if (!laidOut) {
                        ShareItemHolder itemHolder = holderRef.get();
                        // Returning false cancels this draw pass; laidOut stays false.
                        if (itemHolder == null) {
                            return false;
                        }
                        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) itemHolder.image.getLayoutParams();

                        // Single image: the view spans the screen width and pager height with
                        // FIT_CENTER, and the label is offset to sit inside the letterboxed
                        // picture.
                        if (isSingleImage) {
                            param.width = screenWidth;
                            param.height = pagerHeight;
                            param.addRule(RelativeLayout.CENTER_VERTICAL);
                            itemHolder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            RelativeLayout.LayoutParams paramLabel = (RelativeLayout.LayoutParams) itemHolder.label.getLayoutParams();
                            // A wider image fills the width with bars above and below. With a
                            // 1005×1500 pager and a 4000×3000 image, integer math gives
                            // 1005·3000/4000 = 753, so the label drops (1500 − 753)/2 plus 10dp.
                            if ((float) finalWidth / finalHeight >= (float) pagerWidth / pagerHeight) {
                                paramLabel.leftMargin = GalleryActionUtils.dpToPxNoActivity(EDGE_TITLE_LEFT_DP);
                                float realImageHeight = pagerWidth * finalHeight / finalWidth;
                                paramLabel.topMargin = (int) ((pagerHeight - realImageHeight) / 2 + GalleryActionUtils.dpToPxNoActivity(EDGE_TITLE_LEFT_DP));
                            } else {
                                // A taller image fills the height, and the label moves right by
                                // half the horizontal gap plus 10dp.
                                float reallImageWidth = pagerHeight * finalWidth / finalHeight;
                                paramLabel.leftMargin = (int) ((screenWidth - reallImageWidth) / 2 + GalleryActionUtils.dpToPxNoActivity(EDGE_TITLE_LEFT_DP));
                            }
                            itemHolder.label.setLayoutParams(paramLabel);

                        } else {
                            // Several images: wide ones take the full pager width, and narrower
                            // ones get a width scaled to the pager height. A 3000×4000 image in a
                            // 1500px-tall pager is 1500·3000/4000 = 1125px wide.
                            if ((float) finalWidth / finalHeight >= (float) pagerWidth / pagerHeight) {
                                param.width = pagerWidth;
                                param.height = pagerHeight;
                            } else {
                                param.width = pagerHeight * finalWidth / finalHeight;
                                param.height = pagerHeight;
                            }
                            param.addRule(RelativeLayout.CENTER_VERTICAL);
                            // 2.5dp on each side separates neighbouring pages.
                            param.leftMargin = pageMargin;
                            param.rightMargin = pageMargin;

                            // The first page gets a 12.5dp left edge and shifts its label to
                            // match; the last gets a 12.5dp right edge. getPageWidth adds the same
                            // extra width for these positions.
                            if (position == 0) {
                                param.leftMargin = GalleryActionUtils.dpToPxNoActivity(EDGE_RIGHT_LEFT_DP);
                                RelativeLayout.LayoutParams paramLabel = (RelativeLayout.LayoutParams) itemHolder.label.getLayoutParams();
                                paramLabel.leftMargin = GalleryActionUtils.dpToPxNoActivity(EDGE_TITLE_LEFT_DP + EDGE_RIGHT_LEFT_DP);
                                itemHolder.label.setLayoutParams(paramLabel);

                            } else if (position == images.size() - 1) {
                                param.rightMargin = GalleryActionUtils.dpToPxNoActivity(EDGE_RIGHT_LEFT_DP);
                            }
                        }

                        itemHolder.image.setLayoutParams(param);

                        // Videos get a centred play icon, padded by 40dp, added to the page
                        // container.
                        if (ImageInfoUtils.isVideo(imageInfo)) {
                            ImageView videoflag = new ImageView(context);
                            videoflag.setImageResource(R.mipmap.btn_play);
                            RelativeLayout.LayoutParams paramflag = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            paramflag.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            int padding = GalleryActionUtils.dpToPxNoActivity(EDGE_TITLE_PADDING_DP);
                            videoflag.setPadding(padding, padding, padding, padding);
                            videoflag.setLayoutParams(paramflag);
                            ((RelativeLayout) itemHolders.get(position).container).addView(videoflag);

                        } else if (ImageInfoUtils.isGif(imageInfo)) {
                            // GIFs get a badge aligned to the image's bottom-right corner; in
                            // single mode it is pushed in by the letterbox gap, as the label is.
                            ImageView gifFlag = new ImageView(context);
                            gifFlag.setImageResource(R.mipmap.icon_gif_flag);
                            RelativeLayout.LayoutParams gifFlagLP = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            gifFlagLP.addRule(RelativeLayout.ALIGN_BOTTOM, itemHolder.image.getId());
                            gifFlagLP.addRule(RelativeLayout.ALIGN_RIGHT, itemHolder.image.getId());
                            if (isSingleImage) {
                                if ((float) finalWidth / finalHeight >= (float) pagerWidth / pagerHeight) {
                                    gifFlagLP.rightMargin = GalleryActionUtils.dpToPxNoActivity(BADGE_MARGIN_DP);
                                    float realImageHeight = pagerWidth * finalHeight / finalWidth;
                                    gifFlagLP.bottomMargin = (int) ((pagerHeight - realImageHeight) / 2
                                            + GalleryActionUtils.dpToPxNoActivity(BADGE_MARGIN_DP));

                                } else {
                                    float reallImageWidth = pagerHeight * finalWidth / finalHeight;
                                    gifFlagLP.rightMargin = (int) ((screenWidth - reallImageWidth) / 2
                                            + GalleryActionUtils.dpToPxNoActivity(BADGE_MARGIN_DP));
                                    gifFlagLP.bottomMargin = GalleryActionUtils.dpToPxNoActivity(BADGE_MARGIN_DP);
                                }
                            } else {
                                gifFlagLP.bottomMargin = GalleryActionUtils.dpToPxNoActivity(BADGE_MARGIN_DP);
                                gifFlagLP.rightMargin = GalleryActionUtils.dpToPxNoActivity(BADGE_MARGIN_DP);
                            }

                            gifFlag.setLayoutParams(gifFlagLP);
                            ((RelativeLayout) itemHolders.get(position).container).addView(gifFlag);
                        }

                        // Marked done only after sizing succeeded, so a pass that returned early
                        // runs again on the next pre-draw.
                        laidOut = true;
                    }
                    return true;
                }
            });
            // Loading starts before the view is attached; the pre-draw listener above fixes the
            // size once layout happens.
            loadShareItem(position, filterType);
            container.addView(holder.container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The holder is the page key; isViewFromObject matches it by its container view.
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, final int position, Object object) {
            itemHolders.delete(position);
            ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
                @Override
                public void run() {
                    releaseBitmap(position);
                }
            });
            container.removeView(((ShareItemHolder) object).container);
        }

        @Override
        public float getPageWidth(int position) {
            // Cached values are returned unchanged; item dimensions are not changed in this class
            // after a width is first computed.
            if (pageWidths[position] > 0) {
                return pageWidths[position];
            } else if (isSingleImage) {
                pageWidths[position] = 1;
                return pageWidths[position];
            }

            AbsImageInfo info = images.get(position);
            int w = 0;
            int h = 0;
            if (info.orientation % 180 == 0) {
                w = info.width;
                h = info.height;
            } else {
                w = info.height;
                h = info.width;
            }
            // Each missing side is replaced by the matching pager side independently, so 0×0
            // yields exactly the pager ratio.
            if (w == 0) {
                w = pagerWidth;
            }
            if (h == 0) {
                h = pagerHeight;
            }

            float pageWidth = 0;
            if ((float) w / h >= (float) pagerWidth / pagerHeight) {
                pageWidth = pagerWidth;

            } else {
                pageWidth = pagerHeight * w / h;
            }
            pageWidth += (pageMargin + pageMargin);

            // At the ends one margin is replaced by the 12.5dp edge; a list's first and last pages
            // each receive this adjustment.
            if (position == 0) {
                pageWidth += GalleryActionUtils.dpToPxNoActivity(EDGE_RIGHT_LEFT_DP) - pageMargin;
            }
            if (position == images.size() - 1) {
                pageWidth += GalleryActionUtils.dpToPxNoActivity(EDGE_RIGHT_LEFT_DP) - pageMargin;
            }

            pageWidths[position] = pageWidth / screenWidth;
            return pageWidths[position];
        }

        private float[] pageWidths;

        @Override
        public int getCount() {
            return images != null ? images.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((ShareItemHolder) object).container;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED keeps every existing page when notifyDataSetChanged is called
            // after the adapter is attached.
            return POSITION_UNCHANGED;
        }
    }

    /**
     * Views of one pager page. imageFilterType is compared with the requested filter to decide
     * whether the bitmap on screen can be reused instead of decoded again.
     */
    public class ShareItemHolder {
        View container;
        ImageView image;
        TextView label;
        int imageFilterType = FilterFactory.ORIG;
    }

    /**
     * pageMargin, pagerWidth and pagerHeight stay 0 until the pager's first pre-draw sets them.
     */
    private int pageMargin = 0;
    private int pagerWidth;
    private int pagerHeight;
    /**
     * Per-position native bitmap store, and the lock object for all reads and writes of its slots.
     */
    private JniBitmapHolder[] bitmapHolders;
    private int screenHeight;
    private int screenWidth;

    // 获取预览原图
    final Bitmap getSourceBitmap(int position, boolean allowDowngrading) {
        final AbsImageInfo info = images.get(position);

        Bitmap sourceBitmap = null;

        if (allowDowngrading) {
            // The bitmap on screen counts as the source only while the page shows the unfiltered
            // image.
            if (itemHolders.get(position) != null && itemHolders.get(position).imageFilterType == FilterFactory.ORIG) {
                BitmapDrawable bd = (BitmapDrawable) itemHolders.get(position).image.getDrawable();
                if (bd != null) {
                    sourceBitmap = bd.getBitmap();
                }
            } else {
                synchronized (bitmapHolders) {
                    if (bitmapHolders[position] == null) {
                        bitmapHolders[position] = new JniBitmapHolder();
                    }
                    sourceBitmap = bitmapHolders[position].getBitmap();
                }
            }

            // The fallback load happens inside the lock, so concurrent callers for any position
            // wait on one another.
            synchronized (bitmapHolders) {
                if (sourceBitmap == null) {
                    try {
                        int[] size = GlideImageLoader.computeTargetSize(info, 960, 200);
                        RequestBuilder<Bitmap> oriRequest = glideRequest.clone()
                                .apply(((RequestOptions) RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).priority(Priority.HIGH))
                                        .override(size[0], size[1]))
                                .load(new ImageLoadKey(info.getGlideKey(), info.getSourcePath(), size[0], size[1],
                                        info.getDisplayName(), PhotoSignSet.PhotoSize.ORIGIN, CosDMConfig.getSignType(info)));
                        // A timeout or decode failure is caught below and leaves sourceBitmap
                        // null.
                        sourceBitmap = oriRequest.submit().get(7, TimeUnit.SECONDS);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (allowDowngrading) {

                    if (bitmapHolders[position] == null) {
                        bitmapHolders[position] = new JniBitmapHolder();
                    }

                    // Only an empty holder is filled, so the first bitmap stored for a position is
                    // the one kept.
                    if (!bitmapHolders[position].hasBitmap()) {
                        bitmapHolders[position].storeBitmap(sourceBitmap);
                    }
                }
            }

        } else {
            // Larger 2160 target for the output file; nothing is cached in bitmapHolders on this
            // path.
            try {
                int[] size = GlideImageLoader.computeTargetSize(info, 2160, 200);
                RequestBuilder<Bitmap> oriRequest = glideRequest.clone()
                        .apply(((RequestOptions) RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL).priority(Priority.HIGH))
                                .override(size[0], size[1]))
                        .load(new ImageLoadKey(info.getGlideKey(), info.getSourcePath(), size[0], size[1],
                                info.getDisplayName(), PhotoSignSet.PhotoSize.ORIGIN, CosDMConfig.getSignType(info)));
                sourceBitmap = oriRequest.submit().get(7, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sourceBitmap;
    }

    private AtomicBoolean shareBusy = new AtomicBoolean();

    /**
     * Returns true, meaning ignore the click, if another throttled click happened within the last
     * second. The first click sets the flag, schedules its reset 1000ms later and returns false.
     * Only the timeline and mini-program buttons use it.
     */
    private boolean throttleShareClick() {
        if (shareBusy.compareAndSet(false, true)) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareBusy.compareAndSet(true, false);
                }
            }, 1000);

        } else {
            return true;
        }
        return false;
    }

    /**
     * Set in onResume when a share has returned, so onDestroy reports the closing event only after
     * a real share.
     */
    private boolean hasTraced = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (traceEnabled && hasTraced) {
            ReportFacade.report(84181);
        }
        traceEnabled = false;

        try {
            if (bitmapHolders != null) {
                // Held across the loop so no loader thread can store into a holder while it is
                // being released.
                synchronized (bitmapHolders) {
                    for (JniBitmapHolder bitmapHolder : bitmapHolders) {
                        if (bitmapHolder != null) {
                            bitmapHolder.release();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (beautyProcessor != null) {
            beautyProcessor.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        dismissLoadingDialog();
        if (hasShared) {
            hasTraced = true;
            hasShared = false;
            openShareSpace();
        }
        if (teamPendingRefresh) {
            teamPendingRefresh = false;
            TeamAlbumManager.getInstance().requestTeamList(TeamAlbumManager.getInstance().getAccountInfo(),
                    new ResultCallback<ArrayList<TeamInfoBean>>() {
                        @Override
                        public void onResult(int errorCode, ArrayList<TeamInfoBean> teamList) {
                            if (errorCode == 0) {
                                TeamAlbumManager.getInstance().preloadTeamData(TeamAlbumManager.getInstance().getAccountInfo(), teamList);
                            }
                        }
                    });
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        try {
            if (bitmapHolders != null) {
                synchronized (bitmapHolders) {
                    for (JniBitmapHolder bitmapHolder : bitmapHolders) {
                        if (bitmapHolder != null) {
                            bitmapHolder.release();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Written by the loading dialog's cancel listener on the UI thread and read between items by
     * the worker in collectShareImages, hence volatile.
     */
    private volatile boolean cancelled = false;

    // 异步获取原图，并获取美化图
    AsyncBeautyProcessor beautyProcessor;

    /**
     * Runs on a worker thread and returns the list to share, or null on cancel or failure. It
     * resets the cancel flag and posts the waiting dialog, whose cancel sets it again. Original
     * mode collects files on disk. Filter mode renders or reuses filtered JPEGs for static images.
     * Desensitizing, if chosen, is applied last to every result.
     */
    public ArrayList<AbsImageInfo> collectShareImages() {
        cancelled = false; // 开始制作
        runOnUiThread(this::showWaitingDialog);
        if (cancelled) {
            return null;
        }

        ArrayList<AbsImageInfo> resultList = new ArrayList<>();
        if (filterType == FilterFactory.ORIG) {
            // 原图模式
            for (AbsImageInfo imageInfo : images) {
                if (cancelled) {
                    return null;
                }
                if (imageInfo == null) {
                    continue;
                }
                if (isFromCloud) {
                    // Cloud items with an empty path are skipped without failing the whole share.
                    if (!TextUtils.isEmpty(imageInfo.path)) {
                        if (new File(imageInfo.path).exists()) {
                            resultList.add(imageInfo);
                        } else {
                            if (!ImageInfoUtils.isVideo(imageInfo)) {
                                // Blocking download of a cloud image; the item's path is replaced
                                // with the local copy, so later URI building uses that file. Cloud
                                // videos are passed through without downloading.
                                final String cachePath = ShareHelper.downloadCloudImage((CloudImageInfo) imageInfo);
                                if (new File(cachePath).exists()) {
                                    imageInfo.path = cachePath;
                                    resultList.add(imageInfo);
                                }
                            } else {
                                // 视频直接分享
                                resultList.add(imageInfo);
                            }
                        }
                    }
                } else if (new File(imageInfo.path).exists()) {
                    // A local item is kept when its file exists; a missing local file aborts the
                    // whole collection with null, which callers show as a failure toast.
                    resultList.add(imageInfo);
                } else {
                    // 图片没获取到
                    return null;
                }
            }
            if (!allowBeauty && !isFromCloud) {
                ReportFacade.report(81944);
            }

        } else {

            // 美化模式 图片需要制作的模式
            if (loadingDialog != null) {
                // Resets the dialog text to "0 of n" before filtered images are produced.
                runOnUiThread(this::showWaitingProgress);
            }

            for (int i = 0; i < images.size(); i++) {
                AbsImageInfo imageInfo = images.get(i);
                // 1-based count for the progress text: three images show 1/3, 2/3, 3/3 as each
                // finishes.
                final int finalIndex = i + 1;
                if (cancelled) {
                    return null;
                }
                if (ImageInfoUtils.isStaticImage(imageInfo)) {
                    // 尝试取出缓存的美化图片
                    String cacheFile = PrefsUtil.getInstance(this, "share_file_cache").getString(
                            imageInfo.getKey() + imageInfo.getSourcePath().hashCode() + "_" + filterType);
                    if (TextUtils.isEmpty(cacheFile) || !(new File(cacheFile)).exists()) {
                        Bitmap beautyBitmap = null;
                        // 预览图可用
                        if (itemHolders.get(i) != null
                                && Math.max(imageInfo.width, imageInfo.height) <= 960
                                && ((BitmapDrawable) itemHolders.get(i).image.getDrawable()) != null
                                && filterType == itemHolders.get(i).imageFilterType) {
                            beautyBitmap = ((BitmapDrawable) itemHolders.get(i).image.getDrawable()).getBitmap();
                        }

                        if (beautyBitmap == null) {
                            // Otherwise the full 2160 source is loaded and filtered synchronously
                            // on this worker thread.
                            Bitmap sourceBitmap = getSourceBitmap(i, false);
                            //同步获取美化图
                            beautyBitmap = beautyProcessor.processBlocking(sourceBitmap, images.get(i), new int[]{filterType});
                        }

                        if (beautyBitmap != null) {
                            // 保存美化图片
                            File cacheDir = new File(ShareFileUtil.getShareCacheDir(AppContextHolder.appContext));
                            if (!cacheDir.exists()) {
                                cacheDir.mkdirs();
                            }

                            // The output name combines the source-path hash and item key under the
                            // share cache directory, passed through FileUtils.getUniqueFilePath.
                            File beauty = new File(FileUtils.getUniqueFilePath(cacheDir + File.separator + imageInfo.getSourcePath().hashCode() + imageInfo.getKey() + ".jpg"));
                            // The item is added and the prefs cache written only when the save
                            // succeeds; a failed save drops that item without aborting.
                            if (ImageUtils.saveBitmap(beautyBitmap, beauty.getPath())) {
                                ImageInfo newBeauty = new ImageInfo();
                                newBeauty.path = beauty.getPath();
                                ImageInfoUtils.setBeautified(newBeauty, true);
                                resultList.add(newBeauty);

                                // 存入缓存文件
                                PrefsUtil.getInstance(this, "share_file_cache").putString(
                                        imageInfo.getKey() + imageInfo.getSourcePath().hashCode() + "_" + filterType, newBeauty.path);
                            }
                        } else {
                            // A null filtered bitmap aborts the whole collection.
                            return null;
                        }

                    } else {
                        ImageInfo newBeauty = new ImageInfo();
                        newBeauty.path = cacheFile;
                        ImageInfoUtils.setBeautified(newBeauty, true);
                        resultList.add(newBeauty);
                    }

                } else {
                    resultList.add(imageInfo);
                }

                // Progress is posted after every item, filtered or passed through.
                runOnUiThread(() -> updateLoadingProgress(finalIndex));
            }
            ReportFacade.report(81943);

            BeaconReporter.reportFilterChoose(filterType, true);
        }

        if (cancelled) {
            return null;
        }

        // Desensitizing maps each collected item through ImageUtils.desensitize, including cached
        // filtered files.
        if (!this.desensitized) {
            return resultList;
        } else {
            ArrayList<AbsImageInfo> descinsitiedList = new ArrayList<>();
            for (AbsImageInfo imageInfo : resultList) {
                descinsitiedList.add(ImageUtils.desensitize(imageInfo));
            }
            return descinsitiedList;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        int origin = filterIndex;

        if (filterIndex == position) {
            // 未改变直接返回
            return;

        } else {
            filterIndex = position;
            if (filterIndex == 0) {
                applyFilter(FilterFactory.ORIG);
                this.filterType = FilterFactory.ORIG;
            } else if (filterIndex > 0 && filterIndex <= FilterFactory.filterTypes.length) {
                int type = FilterFactory.filterTypes[filterIndex - 1];
                this.applyFilter(type);
                this.filterType = type;

            } else {
                applyFilter(FilterFactory.ORIG);
                this.filterType = FilterFactory.ORIG;
            }

            filterAdapter.notifyItemChanged(filterIndex);
            filterAdapter.notifyItemChanged(origin);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.ly_share_wxtimeline:
                // Throttled so a double tap cannot start two timeline shares within a second.
                if (throttleShareClick()) {
                    return;
                }
                reportShareType(v.getId());
                ThreadPoolManager.getInstance().submitLegacyCommon(() -> shareWechatTimeline());
                reportShareSource();
                reportShareClick();
                break;

            case R.id.ly_share_wxsession:
                reportShareType(v.getId());
                // The chat share needs the network; without it a toast shows and nothing is
                // submitted.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                ThreadPoolManager.getInstance().submitLegacyCommon(() -> shareToWechat());
                ReportFacade.report(81945);
                reportShareSource();
                reportShareClick();
                break;

            case R.id.ly_share_qqsession:
                reportShareType(v.getId());
                ThreadPoolManager.getInstance().submitLegacyCommon(() -> shareToQq());
                ReportFacade.report(81950);
                reportShareSource();
                reportShareClick();
                break;

            case R.id.ly_share_more:
                ReportFacade.report(82487);
                ThreadPoolManager.getInstance().submitLegacyCommon(() -> shareMore());
                reportShareSource();
                reportShareClick();
                break;

            case R.id.ly_share_mini_programe:
                if (throttleShareClick()) {
                    return;
                }
                reportShareType(v.getId());
                ThreadPoolManager.getInstance().submitLegacyCommon(() -> shareMiniProgram());
                ReportFacade.report(81946);
                // For the mini-program the shared flag is set at click time, before the share
                // finishes.
                hasShared = true;
                reportShareSource();
                reportShareClick();
                break;
            case R.id.layout_desensitization:
                // Report data is "cloud;vip", for example "1;0" for cloud items and a non-VIP
                // account.
                String strReport = cloudFlag + ";" + (AccountInfoManager.getInstance().isVip() ? "1" : "0");
                ReportFacade.reportWithData(85055, strReport);
                // Persisting the first click keeps updatePrivacyTip from showing the red dot
                // again.
                if (!PrefStore.getInstance().getBoolean("has_click_densen_button", false)) {
                    PrefStore.getInstance().putBoolean("has_click_densen_button", true);
                }

                if (denseRedDot != null) {
                    denseRedDot.setVisibility(View.GONE);
                }

                showDesensitizeDialog();
                break;
            case R.id.share_to_team:
                ReportFacade.report(85100);
                if (!NetworkUtils.isNetworkAvailable(appContext)) {
                    // Posted to the UI thread even though onClick already runs there.
                    runOnUiThread(() -> showNoNetworkTip());
                    return;
                }

                // The first ever team click shows the intro dialog; later clicks go straight to
                // the login check.
                if (!PrefStore.getInstance().getBoolean("has_click_share_to_team", false)) {
                    PrefStore.getInstance().putBoolean("has_click_share_to_team", true);
                    showCreateTeamDialog();
                } else {
                    checkLoginThenShareTeam();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Runs on a worker thread; a null or empty collection becomes a failure toast.
     */
    private void shareMiniProgram() {
        final ArrayList<AbsImageInfo> shareFiles = collectShareImages();
        if (shareFiles != null && !shareFiles.isEmpty()) {
            runOnUiThread(() -> shareImagesAndFinish(shareFiles));
        } else {
            runOnUiThread(() -> showShareError());
        }
    }

    /**
     * Must run on the UI thread after showWaitingDialog has created loadingDialog.
     */
    private void showWaitingProgress() {
        loadingDialog.setMessage(
                String.format(getString(R.string.waiting_process_x_num), 0, images.size()));
    }

    /**
     * Copies loadingDialog into a local before the null check and only updates the text when
     * images is non-empty.
     */
    private void updateLoadingProgress(int index) {
        if (CollectionUtils.isCollectionNotEmpty(images)) {
            LoadingDialog dialog = loadingDialog;
            if (dialog != null) {
                dialog.setMessage(
                        String.format(getString(R.string.waiting_process_x_num), index, images.size()));
            }
        }
    }

    /**
     * Runs on a worker thread. A single GIF goes as an emoji, a single video as a video, a single
     * static image as an image with its orientation, and any other single item or multiple items
     * through an explicit send intent to the chat app. Each SDK result is posted to the UI thread.
     */
    private void shareToWechat() {
        final ArrayList<AbsImageInfo> shareWechatFiles = collectShareImages();
        if (shareWechatFiles != null && !shareWechatFiles.isEmpty()) {
            ArrayList<Uri> shareFiles = new ArrayList<>();

            for (AbsImageInfo info : shareWechatFiles) {
                // URIs are built for every item even when an SDK path below uses the file path
                // instead.
                shareFiles.add(ShareUriResolver.getImageUri(appContext, info));
            }

            try {
                if (1 == shareWechatFiles.size()) {
                    if (ImageInfoUtils.isGif(shareWechatFiles.get(0))) {
                        boolean success = WechatManager.getInstance().shareEmoji(shareFiles.get(0).getPath(), true);
                        runOnUiThread(() -> onWechatGifResult(success));
                    } else if (ImageInfoUtils.isVideo(shareWechatFiles.get(0))) {
                        boolean success = WechatManager.getInstance().shareVideoToWechat(this, shareFiles.get(0).getPath(), true);
                        runOnUiThread(() -> onWechatVideoResult(success));
                    } else if (ImageInfoUtils.isStaticImage(shareWechatFiles.get(0))) {
                        boolean success = WechatManager.getInstance().shareImage(shareWechatFiles.get(0).path, shareWechatFiles.get(0).orientation, true);
                        runOnUiThread(() -> onWechatImageResult(success));
                    } else {
                        Intent startIntent = new Intent(Intent.ACTION_SEND);
                        startIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                        startIntent.setType("image/*");
                        startIntent.putExtra(Intent.EXTRA_STREAM, shareFiles.get(0));
                        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startIntent);
                        runOnUiThread(this::dismissLoadingDialog);
                    }
                } else {
                    // Multiple items go to the chat app's image-share screen as one SEND_MULTIPLE
                    // intent.
                    Intent startIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    startIntent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                    startIntent.setType("image/*");
                    startIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFiles);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startIntent);
                    runOnUiThread(this::dismissLoadingDialog);
                }
                // Set whenever no exception was thrown, whether or not an SDK call reported
                // success.
                hasShared = true;
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> showWechatFailure());
            }
        } else {
            runOnUiThread(() -> showShareWechatFail());
        }
    }

    /**
     * Runs on a worker thread and hands the collected list to shareSelectedImages on the UI
     * thread.
     */
    private void shareMore() {
        final ArrayList<AbsImageInfo> shareMoreFiles = collectShareImages();
        if (shareMoreFiles != null && !shareMoreFiles.isEmpty()) {
            runOnUiThread(() -> shareSelectedImages(shareMoreFiles));
        } else {
            runOnUiThread(() -> showShareUnavailable());
        }
    }

    /**
     * showLoading creates loadingDialog; the cancel listener added after it lets the user stop
     * collectShareImages between items.
     */
    private void showWaitingDialog() {
        showLoading(getString(R.string.waiting_process));
        if (this.loadingDialog != null) {
            this.loadingDialog.setOnCancelListener(this::onWaitingCancel);
        }
    }

    private void onWaitingCancel(DialogInterface dialogInterface) {
        cancelled = true;
    }

    /**
     * Runs on a worker thread. It checks that QQ is installed and the network is up, then sends a
     * lone video straight away without collecting. Other lists go through collectShareImages, and
     * only files that still exist are shared.
     */
    private void shareToQq() {
        if (!PackageUtils.isPackageInstalled(appContext, "com.tencent.mobileqq")) {
            runOnUiThread(() -> showShareQqNotInstalled());

        } else if (!NetworkUtils.isNetworkAvailable(appContext)) {
            runOnUiThread(() -> showNoNetworkFailure());

        } else {
            // A single video skips collection and is sent with a video MIME type.
            if (images.size() == 1 && ImageInfoUtils.isVideo(images.get(0))) {
                Intent startIntent = new Intent(Intent.ACTION_SEND);
                startIntent.setComponent(new ComponentName("com.tencent.mobileqq",
                        "com.tencent.mobileqq.activity.JumpActivity"));
                startIntent.setType("video/*");
                startIntent.putExtra(Intent.EXTRA_STREAM, ShareUriResolver.getImageUri(appContext, images.get(0)));
                startActivity(startIntent);
                runOnUiThread(this::dismissLoadingDialog);

            } else {
                final ArrayList<AbsImageInfo> sharePhotos = collectShareImages();
                ArrayList<Uri> shareFiles = null;
                if (sharePhotos != null && !sharePhotos.isEmpty()) {
                    shareFiles = new ArrayList<>();
                    for (AbsImageInfo absImageInfo : sharePhotos) {
                        File file = new File(absImageInfo.path);
                        // Items whose file is gone are dropped quietly; the rest are still shared.
                        if (file.exists()) {
                            shareFiles.add(ShareUriResolver.getImageUri(appContext, absImageInfo));
                        }
                    }
                } else {
                    runOnUiThread(() -> showShareFailure());
                    return;
                }

                ArrayList<Uri> finalShareFiles = shareFiles;
                runOnUiThread(() -> shareToQqMultiple(finalShareFiles));
            }
            // Reached by both branches once sharing has been started; the failure path above
            // returns before it.
            hasShared = true;
        }
    }

    /**
     * Runs on a worker thread; success goes to shareWithEditor on the UI thread after dismissing
     * the dialog.
     */
    private void shareWechatTimeline() {
        final ArrayList<AbsImageInfo> shareFiles = collectShareImages();
        if (shareFiles != null && !shareFiles.isEmpty()) {
            runOnUiThread(() -> shareTimelineImages(shareFiles));
        } else {
            runOnUiThread(() -> showTimelineError());
        }
    }

    private void showShareError() {
        dismissLoadingDialog();
        ToastUtils.showBottomTipByRes(R.string.share_wechat_fail, ToastUtils.TipType.TYPE_ORANGE);

    }

    /**
     * When the free flag in PrefStore is off: a logged-out user is sent to login, a non-VIP user
     * to the VIP page, and a VIP user gets the animation. When the flag is on, anyone gets the
     * animation. The animation starts from the dismiss listener so it appears after this dialog
     * closes.
     */
    private void showDesensitizeDialog() {
        boolean freeDesensitize = PrefStore.getInstance().getBoolean("photo_desensitisate_free", false);
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        final String strReport = cloudFlag + ";" + (AccountInfoManager.getInstance().isVip() ? "1" : "0");
        if (!freeDesensitize) {
            builder.setIconRes(R.drawable.dialog_image_tuomin_vip);
            if (!AccountInfoManager.getInstance().isLoggedIn()) {
                builder.setPositiveButton(R.string.confirm_desensitize, (dialog, which) -> {
                    dialog.dismiss();
                    LoginPrompt.fromActivity(PhotoShareAndProcessActivity.this).show(null);
                    ReportFacade.reportWithData(85057, strReport);
                });
            } else if (!AccountInfoManager.getInstance().isVip()) {
                builder.setPositiveButton(R.string.tobe_vip_immediately, (dialog, which) -> {
                    dialog.dismiss();
                    GalleryActionUtils.openVipPayOrStorage(PhotoShareAndProcessActivity.this, "tuomin_dialog");
                    ReportFacade.reportWithData(85057, strReport);
                });
            } else {
                builder.setPositiveButton(R.string.confirm_desensitize, (dialog, which) -> {
                    ReportFacade.reportWithData(85057, strReport);
                    ((Dialog) dialog).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showDesensitizeAnim();
                        }
                    });
                    dialog.dismiss();
                });
            }
        } else {
            builder.setIconRes(R.drawable.dialog_image_tuomin);
            builder.setPositiveButton(R.string.confirm_desensitize, (dialog, which) -> {
                ReportFacade.reportWithData(85057, strReport);
                ((Dialog) dialog).setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showDesensitizeAnim();
                    }
                });
                dialog.dismiss();
            });
        }
        // Both texts warn that the photos expose location information.
        builder.setMessageRes(R.string.photo_share_after_desensitization);
        builder.setContentTextRes(R.string.photo_exposure_your_location);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel());
        Dialog dialog = builder.create(54);
        // Show, cancel and confirm are each reported with the same "cloud;vip" string.
        dialog.setOnShowListener(dialog1 -> ReportFacade.reportWithData(85056, strReport));
        dialog.setOnCancelListener(dialog1 -> ReportFacade.reportWithData(85058, strReport));
        dialog.show();
    }

    /**
     * desensitized becomes true only when the animation ends; a cancelled animation leaves it
     * false. The dialog ignores outside touches and has an empty cancel listener.
     */
    private void showDesensitizeAnim() {
        Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                desensitized = true;
                updatePrivacyTip(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                desensitized = false;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        };
        Dialog dialog = new DesensitisationAnimDialog(this, animatorListener);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(dialog12 -> {
        });
        dialog.show();
    }

    /**
     * Read by collectShareImages to desensitize the output and by reportShareClick.
     */
    private boolean desensitized = false;
    private String cloudFlag;

    /**
     * Scans the list on a background thread; the first item with a location name or a non-zero
     * latitude or longitude triggers a report and shows the tip, and the scan stops there. The
     * report string is built when the method is called.
     */
    public void checkPhotoPrivacy() {
        final String strReport = cloudFlag + ";" + (AccountInfoManager.getInstance().isVip() ? "1" : "0");
        ReportFacade.reportWithData(85052, strReport);
        ThreadPoolManager.getInstance().submitCommon(new Runnable() {
            @Override
            public void run() {
                if (images == null || images.isEmpty()) {
                    return;
                }
                for (AbsImageInfo info : images) {
                    // A 0, 0 coordinate with no location name counts as having no location, so it
                    // shows no tip.
                    if (info != null && (!TextUtils.isEmpty(info.locationName) || info.latitude != 0f || info.longitude != 0f)) {
                        ReportFacade.reportWithData(85053, strReport);
                        // Skips the UI update when the activity is no longer alive by the time the
                        // scan finds a match.
                        if (isActivityAlive()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatePrivacyTip(false);
                                }
                            });
                        }
                        break;
                    }
                }
            }
        }, "checkPhotoPrivacyInfo");
    }

    /**
     * true shows the done state, hides the arrow and red dot, and removes the card's click
     * listener so the dialog cannot reopen. false shows the prompt state, with the red dot until
     * the card is first tapped.
     */
    private void updatePrivacyTip(final boolean ifDesensitized) {
        final boolean isVip = AccountInfoManager.getInstance().isVip();
        final String strReport = cloudFlag + ";" + (isVip ? "1" : "0");
        desensitizeCard.setVisibility(View.VISIBLE);
        if (ifDesensitized) {
            desensitizeTips.setText(R.string.photo_has_desensitized);
            rightArrow.setVisibility(View.GONE);
            desensitizeCard.setOnClickListener(null);
            ReportFacade.reportWithData(85059, strReport);
            denseRedDot.setVisibility(View.GONE);
        } else {
            desensitizeTips.setText(R.string.photo_contains_location_info);
            rightArrow.setVisibility(View.VISIBLE);
            ReportFacade.reportWithData(85054, strReport);
            if (!PrefStore.getInstance().getBoolean("has_click_densen_button", false)) {
                denseRedDot.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showNoNetworkTip() {
        ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
        dismissLoadingDialog();

    }

    private void showShareFailure() {
        dismissLoadingDialog();
        ToastUtils.showBottomTipByRes(R.string.share_wechat_fail, ToastUtils.TipType.TYPE_ORANGE);

    }

    private void showNoNetworkFailure() {
        ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
        dismissLoadingDialog();

    }

    private void showShareQqNotInstalled() {
        ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.share_qq_not_installed), ToastUtils.TipType.TYPE_ORANGE);
        dismissLoadingDialog();

    }

    private void showShareUnavailable() {
        dismissLoadingDialog();
        ToastUtils.showBottomTipByRes(R.string.share_wechat_fail, ToastUtils.TipType.TYPE_ORANGE);

    }

    private void shareImagesAndFinish(ArrayList<AbsImageInfo> shareFiles) {
        dismissLoadingDialog();
        if (isActivityAlive()) {
            ShareHelper.shareImagesToWeChat(this, shareFiles, false);
        }
    }

    private void showShareWechatFail() {
        dismissLoadingDialog();
        ToastUtils.showBottomTipByRes(R.string.share_wechat_fail, ToastUtils.TipType.TYPE_ORANGE);

    }

    private void showTimelineError() {
        dismissLoadingDialog();
        ToastUtils.showBottomTipByRes(R.string.share_wechat_fail, ToastUtils.TipType.TYPE_ORANGE);

    }

    private void shareTimelineImages(ArrayList<AbsImageInfo> shareFiles) {
        dismissLoadingDialog();
        shareWithEditor(shareFiles);
    }

    private void showWechatFailure() {
        ToastUtils.showBottomTipByRes(R.string.share_wechat_fail, ToastUtils.TipType.TYPE_ORANGE);

        dismissLoadingDialog();
    }

    private void shareSelectedImages(ArrayList<AbsImageInfo> shareFiles) {
        dismissLoadingDialog();
        try {
            shareImages(shareFiles);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            ToastUtils.showBottomTip("无更多分享", ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    private void showWechatFailureAfterSending() {
        ToastUtils.showBottomTipByRes(R.string.share_wechat_fail, ToastUtils.TipType.TYPE_ORANGE);
    }

    private void onWechatGifResult(boolean success) {
        if (!success) {
            showWechatFailureAfterSending();
        }
        dismissLoadingDialog();
    }

    private void onWechatVideoResult(boolean success) {
        if (!success) {
            showWechatFailureAfterSending();
        }
        dismissLoadingDialog();
    }

    private void onWechatImageResult(boolean success) {
        if (!success) {
            showWechatFailureAfterSending();
        }
        dismissLoadingDialog();
    }

    /**
     * Local share with the mini-program and the filter flag enabled and no source ids.
     */
    public static void startShare(Context context, ArrayList<AbsImageInfo> images) {
        startShareFromCloud(context, images, false, true);
    }

    /**
     * Filter flag passed as true, source fields 0 and template -1.
     */
    public static void startShareFromCloud(Context context, ArrayList<AbsImageInfo> images, boolean fromCloud, boolean enableMini) {
        launchShare(context, images, fromCloud, enableMini, true, 0, 0, -1);
    }

    private static final String EXTRA_KEY_IS_FROM_CLOUD = "EXTRA_KEY_IS_FROM_CLOUD";
    private static final String EXTRA_KEY_FROMSOURCE = "EXTRA_KEY_FROMSOURCE";
    private static final String EXTRY_KEY_PARENT_FROM = "EXTRY_KEY_PARENT_FROM";
    private static final String EXTRA_KEY_ENABLE_FILTER = "EXTRA_KEY_ENABLE_FILTER";
    private static final String EXTRA_KEY_TEMPLATEID = "EXTRA_KEY_TEMPLATEID";
    private static final String EXTRA_KEY_ENABLE_MINI = "EXTRA_KEY_ENABLE_MINI";
    private int fromSource = 0;
    private int parentFrom = 0;
    private long templateId = -1;

    /**
     * Local share with the mini-program enabled; the remaining values are passed through to the
     * extras.
     */
    public static void startShareWithParams(Context context, ArrayList<AbsImageInfo> images,
                                            boolean enableFilter, int parentFrom, int fromSource, long templateId) {
        launchShare(context, images, false, true, enableFilter, parentFrom, fromSource, templateId);
    }

    /**
     * 显示分享限制提示弹窗
     */
    private static void showShareLimitDialog(Context context, String msg) {
        DialogParams params = new DialogParams(context);
        params.cancelable = true;
        params.title = GalleryActionUtils.getStringRes(R.string.str_warmtip_title);
        params.message = msg;
        params.positiveText = GalleryActionUtils.getStringRes(R.string.reselect);
        params.positiveListener = (dialog, which) -> dialog.dismiss();
        new ButtonDialog(context, params).show();
    }

    /**
     * Sends two operation reports for the same items: one with the share type derived from the
     * button id and hasVideoOrGif, and one with the current filter's name.
     */
    private void reportShareType(int viewId) {
        CloudOperationReporter.getInstance().reportOperationWithExtra(this, images, 5, 5,
                ShareFilterNames.getShareType(viewId, hasVideoOrGif));
        CloudOperationReporter.getInstance().reportOperationWithExtra(this, images, 5, 2,
                ShareFilterNames.getFilterName(filterType));
    }

    /**
     * 分享入口给其他页面使用
     *
     * @param isFromCloud 图片是否来自于云端
     */
    public static void launchShare(Context context, ArrayList<AbsImageInfo> imageList, boolean isFromCloud,
                                   boolean enableMini, boolean enableFilter, int parentFrom, int fromSource, long templateId) {
        if (CollectionUtils.isCollectionEmpty(imageList)) {
            return;
        }

        if (imageList.size() > 500) {
            showShareLimitDialog(context, GalleryActionUtils.getStringRes(R.string.no_support_share_500pics));
            return;
        }

        long size = 0;
        for (AbsImageInfo info : imageList) {
            if (info == null) {
                continue;
            }
            size += info.size;
            // Checked per item inside the loop, so an oversized single item is reported before the
            // total is considered.
            if (info.size > 524288000) {
                showShareLimitDialog(context, GalleryActionUtils.getStringRes(R.string.no_support_share_500M));
                return;
            }
        }

        // The long cast comes first: 2048·1024·1024 = 2147483648 exceeds the int range. Three 1
        // GiB items total 3 GiB and are rejected here.
        if (size > (long) 2048 * 1024 * 1024) {
            showShareLimitDialog(context, GalleryActionUtils.getStringRes(R.string.no_support_share_2g));
            return;
        }

        Intent intent = new Intent(context, PhotoShareAndProcessActivity.class);
        // The list goes through IntentDataStore rather than being parcelled; onCreate reads it
        // back under the same key.
        IntentDataStore.put(intent, IntentDataStore.KEY_IMAGE_LIST, imageList);
        intent.putExtra(EXTRA_KEY_IS_FROM_CLOUD, isFromCloud);
        intent.putExtra(EXTRA_KEY_ENABLE_MINI, enableMini);
        intent.putExtra(EXTRA_KEY_ENABLE_FILTER, enableFilter);
        intent.putExtra(EXTRA_KEY_FROMSOURCE, fromSource);
        intent.putExtra(EXTRA_KEY_TEMPLATEID, templateId);
        intent.putExtra(EXTRY_KEY_PARENT_FROM, parentFrom);
        context.startActivity(intent);
    }

    /**
     * One row more than FilterFactory.filterTypes, with row 0 for the original image.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        private ViewClickCallback itemClickListener;

        public FilterAdapter(ViewClickCallback listener) {
            itemClickListener = listener;
        }

        @NonNull
        @Override
        public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_moment_filter, parent, false);
            return new FilterViewHolder(itemView, itemClickListener);
        }

        @Override
        public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
            // Row 0, and any position past the filter list, shows the original thumbnail; the row
            // is highlighted when it equals filterIndex.
            if (position == 0) {
                holder.bindFilter("原图", FilterFactory.getFilterThumbRes(FilterFactory.ORIG), filterIndex == position);

            } else if (position > 0 && position <= FilterFactory.filterTypes.length) {
                holder.bindFilter(FilterFactory.getFilterName(FilterFactory.filterTypes[position - 1]),
                        FilterFactory.getFilterThumbRes(FilterFactory.filterTypes[position - 1]),
                        filterIndex == position);
            } else {
                holder.bindFilter("原图", FilterFactory.getFilterThumbRes(FilterFactory.ORIG), filterIndex == position);
            }

        }

        @Override
        public int getItemCount() {
            // The extra row is the original at position 0.
            return FilterFactory.filterTypes.length + 1;
        }
    }

    /**
     * A tap forwards the row's layout position to the activity's onItemClick.
     */
    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView filterName;
        private ImageView filterBackground;
        private ImageView filterMask;
        private ViewClickCallback clickListener;

        public FilterViewHolder(View itemView, ViewClickCallback listener) {
            super(itemView);
            filterName = (TextView) itemView.findViewById(R.id.tv_share_filter_text);
            itemView.setOnClickListener(this);
            filterBackground = (ImageView) itemView.findViewById(R.id.iv_share_holder_filter_bg);
            filterMask = (ImageView) itemView.findViewById(R.id.iv_share_holder_filter_mask);
            clickListener = listener;
        }

        /**
         * The selected row gets the gradient mask; every other row gets the sample mask.
         */
        public void bindFilter(String filterName, @DrawableRes int imageRes, boolean isSelected) {
            this.filterName.setText(filterName);
            this.filterBackground.setImageResource(imageRes);
            if (!isSelected) {
                this.filterMask.setImageResource(R.mipmap.filter__sample_mask);
            } else {
                this.filterMask.setImageResource(R.drawable.circle_rect_gradient_blue);
            }
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(v, getLayoutPosition());
        }
    }

    /**
     * The two checks are independent, so parentFrom 40 together with fromSource 114 and a template
     * id fires both reports.
     */
    private void reportShareSource() {
        if (parentFrom == 40 && fromSource == 114 && templateId != -1) {
            ReportFacade.reportWithData(85044, String.valueOf(templateId));

        }
        if (fromSource == 114 && templateId != -1) {
            ReportFacade.reportWithData(84218, String.valueOf(templateId));
        }
    }

    /**
     * Counts share clicks made after desensitizing, with the "cloud;vip" data string.
     */
    private void reportShareClick() {
        if (desensitized) {
            ReportFacade.reportWithData(85060, cloudFlag + ";" + (AccountInfoManager.getInstance().isVip() ? "1" : "0"));
        }
    }

    /**
     * Set before the user is sent to create a team; onResume then refreshes the team list once and
     * clears it.
     */
    private boolean teamPendingRefresh = false;

    /**
     * A logged-out user first sees a confirm dialog whose confirm button still continues to
     * checkTeamAndShare; a logged-in user goes there directly.
     */
    private void checkLoginThenShareTeam() {
        if (!AccountCache.getInstance().isLoggedIn()) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, FrameActivity.class);
            builder.setTitle(R.string.going_to_open_wechat);
            builder.setMessageRes(R.string.grant_wehcat_login_then_share_team_photo);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkTeamAndShare();
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create(2).show();
        } else {
            checkTeamAndShare();
        }
    }

    /**
     * With no cached teams it checks auth, then requests the list: an empty result opens the
     * create-team dialog, and a non-empty one is preloaded and passed to handleTeamList. Either
     * failure shows a retry toast. Cached teams go straight to handleTeamList.
     */
    private void checkTeamAndShare() {
        ArrayList<TeamInfoBean> teamList = TeamAlbumManager.getInstance().getTeamList();

        if (teamList.isEmpty()) {
            TeamAlbumManager.getInstance().checkWxAuth(new ResultCallback() {
                @Override
                public void onResult(int errorCode, Object obj) {
                    AccountInfo accountInfo = TeamAlbumManager.getInstance().getAccountInfo();
                    if (errorCode == 0) {
                        TeamAlbumManager.getInstance().requestTeamList(accountInfo, new ResultCallback<ArrayList<TeamInfoBean>>() {
                            @Override
                            public void onResult(int errorCode1, ArrayList<TeamInfoBean> out) {
                                AccountInfo accountInfoIn = TeamAlbumManager.getInstance().getAccountInfo();
                                if (errorCode1 == 0) {
                                    if (out.isEmpty()) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showGoWechatDialog();
                                            }
                                        });
                                    } else {
                                        TeamAlbumManager.getInstance().preloadTeamData(accountInfoIn, out);
                                        handleTeamList(accountInfoIn, out);
                                    }
                                } else {
                                    ToastUtils.showBottomTip("拉取团队失败，请重试", ToastUtils.TipType.TYPE_ORANGE);
                                }
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showBottomTip("拉取团队失败，请重试", ToastUtils.TipType.TYPE_ORANGE);
                            }
                        });
                    }
                }
            });
        } else {
            AccountInfo accountInfo = TeamAlbumManager.getInstance().getAccountInfo();
            handleTeamList(accountInfo, teamList);
        }
    }

    /**
     * Uses the current team if one is set. Otherwise it picks the first team whose member info has
     * cloudAlbum set, making it current. Missing member info stops with a toast, and no match
     * opens the create-team dialog. With teams A (cloudAlbum false) and B (true), B is chosen.
     */
    private void handleTeamList(AccountInfo accountInfo, ArrayList<TeamInfoBean> teamInfoBeans) {

        TeamInfoBean teamInfoBean = TeamAlbumManager.getInstance().getCurrentTeam();
        if (teamInfoBean != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shareToTeam(teamInfoBean);
                }
            });
        } else {
            for (TeamInfoBean bean : teamInfoBeans) {
                TeamMemberInfoBean memberInfo = TeamAlbumManager.getInstance().getTeamFile(bean.teamId, accountInfo.unionId);
                if (memberInfo == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showBottomTip("团队成员拉取失败，请重试", ToastUtils.TipType.TYPE_ORANGE);
                        }
                    });
                    return;
                } else if (memberInfo.cloudAlbum) {
                    TeamAlbumManager.getInstance().setCurrentTeam(bean);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareToTeam(bean);
                        }
                    });
                    return;
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGoWechatDialog();
                }
            });
        }
    }

    /**
     * Sets the current team before anything else; cloud items are refused with a toast; otherwise
     * the album picker opens with a link to switch teams.
     */
    private void shareToTeam(TeamInfoBean teamInfoBean) {
        TeamAlbumManager.getInstance().setCurrentTeam(teamInfoBean);
        if (isFromCloud) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showBottomTip("暂不支持云端分享到团队，请下载后分享", ToastUtils.TipType.TYPE_ORANGE);
                }
            });
        } else {
            TeamAlbumSelectDialog.AlbumSelectBuilder builder = new TeamAlbumSelectDialog.AlbumSelectBuilder(PhotoShareAndProcessActivity.this);
            builder.setTeamInfoBean(teamInfoBean);
            builder.setSelectCallback(new PhotoShareAndProcessActivity$TeamAlbumSelectListener(PhotoShareAndProcessActivity.this, teamInfoBean));
            builder.setOnChangeTeamClick(new Runnable() {
                @Override
                public void run() {
                    showTeamSelectDialog();
                }
            });
            builder.build().show();
            ReportFacade.report(85105);
        }

    }

    /**
     * Lists the cached teams with the current one preselected; a selection re-enters shareToTeam.
     */
    private void showTeamSelectDialog() {
        TeamSelectDialog.TeamSelectBuilder builder = new TeamSelectDialog.TeamSelectBuilder(this);
        builder.setTeamInfoBeans(TeamAlbumManager.getInstance().getTeamList());
        builder.setTeamInfoBean(TeamAlbumManager.getInstance().getCurrentTeam());
        builder.setSelectCallback(new ItemSelectCallback<TeamInfoBean>() {
            @Override
            public void onSelect(TeamInfoBean teamInfoBean) {
                ReportFacade.report(85112);
                shareToTeam(teamInfoBean);
            }
        });
        builder.build().show();
    }

    /**
     * teamPendingRefresh is set before the mini-program opens so that returning to this screen
     * refreshes the team list.
     */
    private void showGoWechatDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, FrameActivity.class);
        builder.setTitle(R.string.going_to_open_wechat);
        builder.setMessageRes(R.string.team_create_go_wechat);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReportFacade.report(85104);
                teamPendingRefresh = true;
                ShareHelper.launchMiniProgram("/pages/creation/creation?step=team", "YOUR_MINI_PROGRAM_ID", 0);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create(2).show();
    }

    /**
     * Confirming goes to the login check; cancelling is reported separately from the show event.
     */
    private void showCreateTeamDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, getClass());
        builder.setIconRes(R.drawable.icon_share_to_team_dialog);
        builder.setMessageRes(R.string.create_my_team);
        builder.setContentTextRes(R.string.backup_with_team);
        builder.setPositiveButton(R.string.share_to_team_create_team, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReportFacade.report(85102);
                checkLoginThenShareTeam();
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create(54);
        builder.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ReportFacade.report(85103);
            }
        });
        dialog.show();
        ReportFacade.report(85101);
    }

    /**
     * Runs on the UI thread; if the intent cannot start, a toast shows, and the loading dialog is
     * dismissed in both cases.
     */
    private void shareToQqMultiple(ArrayList<Uri> shareFiles) {
        try {
            Intent startIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            startIntent.setComponent(new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity"));
            startIntent.setType("image/*");
            startIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFiles);
            startActivity(startIntent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showBottomTipByRes(R.string.share_wechat_fail, ToastUtils.TipType.TYPE_ORANGE);

        }
        dismissLoadingDialog();
    }

    /**
     * Tells the guide whether more than one item was shared.
     */
    private void openShareSpace() {
        ShareSpaceNotifyBusiness.checkShareGuide(this, images.size() > 1);
    }

    /**
     * Both branches call ShareHelper with the same flag, but only the static-image branch marks
     * hasShared, and only when that call returns true; the two branches report different events.
     */
    private void shareWithEditor(ArrayList<AbsImageInfo> images) {
        if (CollectionUtils.isCollectionEmpty(images)) {
            return;
        }
        if (hasVideoOrGif) {
            ShareHelper.shareImagesToWeChat(this, images, true);
            ReportFacade.report(81975);
        } else {
            if (ShareHelper.shareImagesToWeChat(this, images, true)) {
                hasShared = true;
            }
            ReportFacade.report(81953);
        }
    }

    private void shareImages(ArrayList<AbsImageInfo> shareFiles) {
        images = shareFiles;
        if (shareFiles != null && images.size() == 1) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, ShareUriResolver.getImageUri(appContext, images.get(0)));
            if (ImageInfoUtils.isVideo(images.get(0))) {
                intent.setType("video/*");
            } else if (ImageInfoUtils.isStaticImage(images.get(0))) {
                intent.setType("image/*");
            } else if (ImageInfoUtils.isGif(images.get(0))) {
                intent.setType("image/*");
            } else {
                intent.setType("*/*");
            }
            startActivity(Intent.createChooser(intent, getString(R.string.share_to)));

        } else if (!CollectionUtils.isCollectionEmpty(shareFiles)) {
            boolean hasVideo = false;
            boolean hasImage = false;
            ArrayList<Uri> images = new ArrayList<>();
            for (AbsImageInfo imageInfo : shareFiles) {
                if (ImageInfoUtils.isVideo(imageInfo)) {
                    hasVideo = true;
                } else if (ImageInfoUtils.isStaticImage(imageInfo)) {
                    hasImage = true;
                }
                images.add(ShareUriResolver.getImageUri(appContext, imageInfo));
            }
            if (hasVideo && hasImage) {
                shareWithChooser(images);

            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                startActivity(Intent.createChooser(intent, getString(R.string.share_to)));

            }
        }
    }

    private void shareWithChooser(ArrayList<Uri> images) {
        final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        if (!DeviceInfo2.hasAgreed()) {
            return;
        }
        // This query intent carries no stream; it is only used to list handlers.
        List<ResolveInfo> installed = PackageQuery.queryActivities(this, intent, 0);
        if (installed.isEmpty()) {
            return;
        }

        final List<Intent> targetedShareIntents = new ArrayList<>();
        for (final ResolveInfo info : installed) {
            final Intent targeted = new Intent(Intent.ACTION_SEND_MULTIPLE);
            targeted.setType("*/*");
            targeted.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            ActivityInfo activityInfo = info.activityInfo;

            // skip intent result for the share intent which leads to user's
            // secondary social networks
            if (activityInfo.packageName.contains("weibo") || activityInfo.name.contains("weibo")
                    || activityInfo.packageName.contains("qq")
                    || activityInfo.packageName.contains("com.tencent.mm")) {
                continue;
            }
            // Each kept target gets the same URI list and is pinned to its app's package.
            targeted.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
            targeted.setPackage(activityInfo.packageName);

            targetedShareIntents.add(targeted);

        }

        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.share_to));
        if (chooserIntent == null) {
            return;
        }
        // Add additional share intents.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                targetedShareIntents.toArray(new Parcelable[]{}));

        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException ex) {
            // A missing activity is swallowed, so the share ends without a message.
            ex.getMessage();
        }
    }
}
