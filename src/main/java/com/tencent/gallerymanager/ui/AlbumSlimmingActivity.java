/*
 * Runs a photo-slimming screen. A CleanManager scan fills sizeByType for each type, and when all
 * types finish the activity builds list entries for the types with bytes to free, then adds a
 * final deep-clean entry. Tapping an entry opens PhotoSelector. The selection goes to cleanItem,
 * which shows a dialog and starts CleanManager.clean; OnCleanFinished then leads to
 * onPhotoDeleted, which animates that entry out of the list. The touchable flag blocks taps and
 * Back from the moment a selector opens until the removal animation ends, or until the screen
 * resumes with no clean running. Handler message 66 drives a self-repeating chain of thumbnail
 * flips that stops while paused, and list scrolling resizes the floating header.
 */
package com.tencent.gallerymanager.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.GalleryApp;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.AbsImageInfo;
import com.tencent.gallerymanager.bean.ImageInfo;
import com.tencent.gallerymanager.bean.SlimEntryData;
import com.tencent.gallerymanager.bean.SlimEntryItem;
import com.tencent.gallerymanager.clean.CleanCallback;
import com.tencent.gallerymanager.clean.CleanManager;
import com.tencent.gallerymanager.cloudcmd.business.compress.CompressConfig;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.report.EventReporter;
import com.tencent.gallerymanager.selectphoto.PhotoSelector;
import com.tencent.gallerymanager.service.channel.info.ChannelInfo;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.adapter.SlimEntryAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.ImagePreviewDialog;
import com.tencent.gallerymanager.ui.dialog.SlimCleanDialog;
import com.tencent.gallerymanager.ui.holder.SlimEntryViewHolder;
import com.tencent.gallerymanager.ui.view.SlimOkInterpolator;
import com.tencent.gallerymanager.ui.view.UnTouchableRecyclerView;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.GuanjiaUtil;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumSlimmingActivity extends BaseActivity2 implements View.OnClickListener {
    private static final String TAG = AlbumSlimmingActivity.class.getSimpleName();

    UnTouchableRecyclerView recyclerView;
    View rlMovingMask;
    View rlMovingMaskFloat;
    View rlSlimColoredMask;
    TextView tvCleanupSize;
    private TextView tvCleanupSizeFloat;
    View ivSlimmingOk;
    private View rlSlimTop;
    View rlSlimSpace;
    private View rlTurnOverThumb;

    /**
     * flipRandomThumb picks an index with nextInt(18), so this array must hold exactly eighteen
     * ids; thumbViews is sized from it and filled in the same order by initViews.
     */
    private int[] thumbIds = {R.id.iv_turn_over_thumb_1, R.id.iv_turn_over_thumb_2, R.id.iv_turn_over_thumb_3,
            R.id.iv_turn_over_thumb_4, R.id.iv_turn_over_thumb_5, R.id.iv_turn_over_thumb_6,
            R.id.iv_turn_over_thumb_7, R.id.iv_turn_over_thumb_8, R.id.iv_turn_over_thumb_9,
            R.id.iv_turn_over_thumb_10, R.id.iv_turn_over_thumb_11, R.id.iv_turn_over_thumb_12,
            R.id.iv_turn_over_thumb_13, R.id.iv_turn_over_thumb_14, R.id.iv_turn_over_thumb_15,
            R.id.iv_turn_over_thumb_16, R.id.iv_turn_over_thumb_17, R.id.iv_turn_over_thumb_18};
    private View[] thumbViews = new View[thumbIds.length];
    private View currentThumb;
    TextView tvSlimDeep;
    TextView tvSlimMb;
    private TextView tvSlimMbFloat;
    TextView tvSlimAnalysing;
    private TextView tvSlimAnalysingFloat;
    TextView tvSlimmingDone;
    TextView tvJunkTv;
    private TextView tvJunkTvFloat;
    private TextView tvMainTitle;

    private Activity activity;
    SlimEntryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private GlideImageLoader<SlimEntryItem> requestManager;
    Dialog dialog;
    private int screenWidth;// 屏幕宽度
    /**
     * Height the floating header collapses to. It starts as 75 dp in pixels and is raised by the
     * status bar height in applyStatusBarInset; layoutTopBar never sets the header lower than
     * this.
     */
    private int topOffset = 0;
    int maxTopHeight;// 最大高度
    private float bigTextSize = 0;// 数字文字大小
    /**
     * Number size for the collapsed header. updateFloatViews passes values between this and
     * bigTextSize to TextView.setTextSize, which treats them as sp.
     */
    private float smallTextSize = 0;
    /**
     * Last total handed to animateSizeChange. That method animates only when a new total is below
     * this value, which starts at 0.
     */
    float lastSizeValue = 0;
    private float scrollProgress = 0;
    /**
     * Gap in pixels placed above every list entry except the first by the item decoration in
     * initViews.
     */
    int itemPadding;

    CleanManager cleanManager;
    ArrayList<SlimEntryItem> items;

    /**
     * Bytes found per scan type, written by OnScanFinished. buildCleanupItems turns keys 0 to 3
     * with a positive size into entries.
     */
    HashMap<Integer, Long> sizeByType;
    Handler handler;
    /**
     * True while the screen is in the foreground. While it is false, the handler drops every
     * message and the flip chain stops posting.
     */
    boolean resumed = true;
    /**
     * Index of the last flipped thumbnail, used so the next pick differs; -1 lets the first pick
     * be any index.
     */
    private int lastThumbIndex = -1;
    long scanStartTime;
    /**
     * Cleared by buildCleanupItems so that a later OnScanAllFinished does not append a second set
     * of entries.
     */
    boolean initialLoad = true;
    /**
     * Adapter position of the entry being cleaned; showGuideDialog and onPhotoDeleted both read
     * the entry at this index.
     */
    private int selectedIndex;

    /**
     * True from cleanItem until OnCleanFinished, or until Back on the clean dialog. onResume
     * leaves touch off while it is set.
     */
    boolean cleaning = false;
    /**
     * Set when the deep-clean button opened another screen, so that the next onStop finishes this
     * activity.
     */
    private boolean deepCleanPending = false;

    /**
     * Mirrors the list view's touch state and also gates entry clicks and Back.
     */
    boolean touchable = true;
    private boolean wasPaused = false;
    /**
     * Number of clean callbacks that freed bytes since resetTimer, with their summed size in
     * reportTotalSize; reportSlimStat sends the count and clears it.
     */
    int pendingReportCount = 0;
    long reportTotalSize = 0;
    private long startTime = 0;
    /**
     * Read once in initData; when false, type 1 entries are never built or rebuilt.
     */
    boolean supportsCompress = true;


    /**
     * Clears queued flips and releases the CleanManager. Nulling the manager makes the delayed
     * scan runnable from onCreate do nothing if it has not run yet.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        resumed = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (cleanManager != null) {
            cleanManager.release();
            cleanManager = null;
        }
    }

    /**
     * Records a pause only when coming from the resumed state. wasPaused then tells onResume to
     * restart the flip chain, which stopped because the handler ignores messages while resumed is
     * false.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (resumed) {
            wasPaused = true;
            resumed = false;
        }

    }

    /**
     * The first resume after onCreate finds wasPaused false and sends nothing; flips then begin at
     * the end of playScanAnimation.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused) {
            resumed = true;
            wasPaused = false;
            handler.sendEmptyMessage(66);
        }
        // Back from a selector left without a choice, no clean runs, so touch comes back.
        if (!cleaning) {
            setTouchable(true);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_slimming);

        // initData must run first, because it creates the handler and the items list that
        // initViews hands to the adapter.
        initData();
        initViews();

        enableImmersive(true);

        // Scan results arrive once per type and then once for all types. Clean results arrive per
        // cleaned type and drive the entry removal.
        cleanManager = new CleanManager(new CleanCallback() {

            @Override
            public void OnScanFinished(int type, long totalSize, ArrayList<ImageInfo> cleanList) {
                // Only the size is kept here; the image list is fetched later through
                // cleanManager.getImages.
                sizeByType.put(type, totalSize);
            }

            @Override
            public void OnScanAllFinished() {
                // Entries are built only on the first all-finished callback; initialLoad is
                // cleared inside buildCleanupItems.
                if (initialLoad) {
                    buildCleanupItems();
                }
            }

            @Override
            public void OnScanProgress(long filesize, int totalCount, int typeSize) {
                // Shows the running found size in both the inline and the floating counters while
                // scanning.
                setSizeText(filesize);
            }

            @Override
            public void OnCleanFinished(int type, long totalSize, ArrayList<ImageInfo> cleanList) {
                // Only cleans that freed bytes count toward the next report.
                if (totalSize > 0) {
                    pendingReportCount++;
                    reportTotalSize += totalSize;
                }
                // cleaning is cleared first, so a resume that happens during the removal animation
                // turns touch back on.
                cleaning = false;
                onPhotoDeleted(type);
            }
        });

        // The scan starts 50 ms after onCreate and records scanStartTime; if onDestroy has
        // released the manager by then, nothing starts.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (cleanManager != null) {
                    scanStartTime = System.currentTimeMillis();
                    cleanManager.startScan();
                }
            }
        }, 50L);
    }

    /**
     * Sends two events when at least one clean freed bytes. The first uses a code chosen by entry
     * type (type 0 gives 1, type 1 gives 2, type 2 gives 3, type 3 gives 4), and the second uses
     * code 0; both carry the count, the total bytes and the time since resetTimer. For example,
     * two type 2 cleans freeing 3 MB in all send (3, 2, 3145728, ms) and (0, 2, 3145728, ms), then
     * reset the count. Any other type returns early and leaves the count in place.
     */
    private void reportSlimStat(int itemType) {
        if (pendingReportCount >= 1) {
            long duration = System.currentTimeMillis() - startTime;
            switch (itemType) {
                case 0:
                    EventReporter.report(1, pendingReportCount, reportTotalSize, duration);
                    EventReporter.report(0, pendingReportCount, reportTotalSize, duration);
                    break;
                case 1:
                    EventReporter.report(2, pendingReportCount, reportTotalSize, duration);
                    EventReporter.report(0, pendingReportCount, reportTotalSize, duration);
                    break;
                case 2:
                    EventReporter.report(3, pendingReportCount, reportTotalSize, duration);
                    EventReporter.report(0, pendingReportCount, reportTotalSize, duration);
                    break;
                case 3:
                    EventReporter.report(4, pendingReportCount, reportTotalSize, duration);
                    EventReporter.report(0, pendingReportCount, reportTotalSize, duration);
                    break;
                default:
                    return;
            }
            pendingReportCount = 0;
        }
    }

    private void initData() {
        activity = this;
        // Message 66 is the only one handled. Every message is dropped once the screen is paused
        // or finishing, which is how the flip chain stops.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (!resumed || isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 66:// 翻转一张缩略图
                        flipRandomThumb();
                        break;
                    default:
                        break;
                }
            }

        };
        screenWidth = ScreenUtils.getScreenWidth(activity);

        // Fixed dp sizes converted to pixels for this screen: the expanded header height, the
        // collapsed height before the status bar inset, and the gap between entries.
        maxTopHeight = DensityUtil.dip2px(activity, 200.0F);
        topOffset = DensityUtil.dip2px(activity, 75.0F);
        itemPadding = DensityUtil.dip2px(activity, 15.0F);
        bigTextSize = 70;
        smallTextSize = 50;
        items = new ArrayList<>();
        sizeByType = new HashMap<>();
        supportsCompress = CompressConfig.isCompressEnabled();

    }

    private void initViews() {
        // thumbViews[i] pairs with thumbIds[i]; flipRandomThumb indexes this array directly.
        for (int i = 0; i < thumbIds.length; i++) {
            thumbViews[i] = findViewById(thumbIds[i]);
        }
        rlSlimTop = findViewById(R.id.rl_slim_top);
        rlTurnOverThumb = findViewById(R.id.rl_turn_over_thumb);
        rlMovingMask = findViewById(R.id.rl_moving_mask);
        rlMovingMaskFloat = findViewById(R.id.rl_moving_mask_float);
        // The floating header, the OK icon, the done text and the deep-clean text all start
        // hidden. showOkIcon later shows the icon and the done text, and playScanAnimation shows
        // the deep-clean text.
        rlMovingMaskFloat.setVisibility(View.GONE);
        rlSlimColoredMask = findViewById(R.id.rl_slim_colored_mask);
        ivSlimmingOk = findViewById(R.id.iv_slimming_ok);
        ivSlimmingOk.setVisibility(View.INVISIBLE);
        rlSlimSpace = findViewById(R.id.rl_slim_space);
        tvSlimAnalysing = (TextView) findViewById(R.id.tv_slim_analysing);
        tvSlimAnalysingFloat = (TextView) findViewById(R.id.tv_slim_analysing_float);
        tvSlimmingDone = (TextView) findViewById(R.id.tv_slimming_done);
        tvSlimmingDone.setVisibility(View.INVISIBLE);
        tvCleanupSize = (TextView) findViewById(R.id.tv_cleanup_size);
        tvCleanupSizeFloat = (TextView) findViewById(R.id.tv_cleanup_size_float);
        tvSlimMb = (TextView) findViewById(R.id.tv_slim_mb);
        tvSlimMbFloat = (TextView) findViewById(R.id.tv_slim_mb_float);
        tvJunkTv = (TextView) findViewById(R.id.tv_junk_tv);
        tvJunkTvFloat = (TextView) findViewById(R.id.tv_junk_tv_float);
        tvMainTitle = (TextView) findViewById(R.id.main_title_tv);
        tvSlimDeep = (TextView) findViewById(R.id.tv_slim_deep);
        tvSlimDeep.setOnClickListener(this);
        tvSlimDeep.setVisibility(View.INVISIBLE);

        recyclerView = (UnTouchableRecyclerView) findViewById(R.id.rv_slim_entry);
        requestManager = new GlideImageLoader<SlimEntryItem>(activity);
        adapter = new SlimEntryAdapter(requestManager);
        adapter.setItems(items);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // With no item animator, notifyItemRemoved applies at once. Removal is animated by
        // SlimEntryViewHolder.startRemoveAnimation before the adapter is told.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every entry except the one at position 0 gets itemPadding above it, so there is
                // no gap at the top of the list.
                int itemPosition = parent.getChildAdapterPosition(view);
                if (itemPosition != 0) {
                    outRect.top = itemPadding;
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Each scroll recomputes the floating header from the first visible child.
                updateScrollOffset();
            }
        });
        adapter.setOnItemClickListener(new SlimEntryAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position) {
                // Taps are dropped while touch is off, so a second selector cannot open during a
                // clean or a removal animation.
                if (!touchable) {
                    return;
                }
                // Entries without data, such as the view-type 0 entry that refreshCleanupItems
                // puts first, do nothing on tap.
                SlimEntryItem item = items.get(position);
                if (item == null || item.data == null) {
                    return;
                }
                // Type 4 is the deep-clean entry added last by both builders. It opens the
                // external flow instead of a selector, and its return value is ignored here.
                if (item.data.type == 4) {
                    launchDeepClean();
                } else {
                    startSlimming(item.data.type, position);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setClipChildren(false);

        adapter.notifyDataSetChanged();

        findViewById(R.id.main_title_back_btn).setOnClickListener(this);
    }

    /**
     * Touch is disabled before the selector opens and is turned back on when an entry's removal
     * animation finishes, or on resume when no clean was started; a null list leaves touch
     * unchanged.
     */
    private void startSlimming(final int type, final int position) {
        final ArrayList<ImageInfo> list = cleanManager.getImages(type);
        if (list != null) {
            setTouchable(false);
            // PhotoSelector is configured through static calls, so reset runs before the setters
            // for each entry.
            PhotoSelector.reset();
            switch (type) {
                case 0:
                    PhotoSelector.setTitle(getString(R.string.album_slim_comfirm_clean));
                    PhotoSelector.setShowTopBar(false);
                    PhotoSelector.setSelectAll(true);
                    PhotoSelector.setShowSelectCount(true);
                    PhotoSelector.setImages(new ArrayList<AbsImageInfo>(list));
                    PhotoSelector.setShowConfirm(true)

                            .start(activity, new PhotoSelector.OnImageSelectedListener() {
                                @Override
                                public void onImageSelected(Activity activity, PhotoSelector.PhotoHandler handler,
                                                            List<AbsImageInfo> list) {
                                    handler.hide();
                                    cleanItem(getString(R.string.album_slim_clean_cloud), (ArrayList<ImageInfo>) (List<?>) list, position);
                                }
                            });
                    ReportFacade.report(80906);
                    break;
                case 1:
                    // When the flag stored under C_F_D is true or absent, the first image is
                    // previewed 500 ms after the selector opens; an empty list shows nothing.
                    if (PrefStore.getInstance().getBoolean("C_F_D", true)) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (list.size() > 0) {
                                    showPreviewDialog(list.get(0));
                                }
                            }
                        }, 500L);
                    }
                    PhotoSelector.setTitle(getString(R.string.album_slim_comfirm_compress));
                    PhotoSelector.setShowTopBar(false);
                    PhotoSelector.setSelectAll(true);
                    PhotoSelector.setShowSelectCount(true);
                    PhotoSelector.setImages(new ArrayList<AbsImageInfo>(list));
                    PhotoSelector.setShowConfirm(true)

                            .start(activity,
                                    new PhotoSelector.OnImageSelectedListener() {

                                        @Override
                                        public void onImageSelected(Activity activity,
                                                                    PhotoSelector.PhotoHandler handler, List<AbsImageInfo> list) {
                                            handler.hide();
                                            cleanItem(getString(R.string.album_slim_space_opt), (ArrayList<ImageInfo>) (List<?>) list, position);
                                        }
                                    });
                    ReportFacade.report(80894);
                    break;
                default:
                    // Every other type opens the selector with startDirect and without
                    // setShowConfirm; the title depends on whether the type is 2.
                    PhotoSelector
                            .setTitle(activity.getString(R.string.album_slim_comfirm_clean));
                    PhotoSelector.setShowTopBar(false);
                    PhotoSelector.setSelectAll(true);
                    PhotoSelector.setShowSelectCount(true);
                    PhotoSelector.setImages(new ArrayList<AbsImageInfo>(list))
                            .startDirect(activity, new PhotoSelector.OnImageSelectedListener() {

                                @Override
                                public void onImageSelected(Activity activity, final PhotoSelector.PhotoHandler handler, final List<AbsImageInfo> list) {
                                    handler.hide();
                                    // Type 2 uses the screenshot title; any other type reaching
                                    // here uses the text title.
                                    int titleResId = type == 2 ? R.string.album_slim_clean_screenshot : R.string.album_slim_clean_text;
                                    cleanItem(activity.getString(titleResId), (ArrayList<ImageInfo>) (List<?>) list, position);
                                }
                            });
                    if (type == 2) {
                        ReportFacade.report(80898);
                    } else if (type == 3) {
                        ReportFacade.report(80902);
                    }
                    break;
            }
        }
    }

    /**
     * Turns the list position into a scroll offset for the header. Any first visible position past
     * 0 counts as fully scrolled and passes maxTopHeight. Position 0 passes how far its top edge
     * sits above the list, so a top of -80 px gives an offset of 80. An empty list reports -1, and
     * then nothing changes.
     */
    final void updateScrollOffset() {
        if (recyclerView == null || layoutManager == null) {
            applyScrollOffset(0);
        }
        int first = layoutManager.findFirstVisibleItemPosition();
        if (first > 0) {
            applyScrollOffset(maxTopHeight);
        } else if (first == 0) {
            View childAt = recyclerView.getChildAt(0);
            if (childAt != null) {
                applyScrollOffset(-childAt.getTop());
            }
        }
    }

    /**
     * The dialog is built on whichever activity GalleryApp reports as current when the delayed
     * call runs, not on this activity; if there is none, nothing is shown. Back dismisses it,
     * outside taps do not, and the image is set only when DialogBuilder returned an
     * ImagePreviewDialog.
     */
    private void showPreviewDialog(ImageInfo imageInfo) {
        BaseActivity currentActivity = GalleryApp.getInstance().getCurrentActivity();
        if (currentActivity != null) {
            dialog = new DialogBuilder(currentActivity, currentActivity.getClass())
                    .create(18);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            if (dialog instanceof ImagePreviewDialog) {
                ((ImagePreviewDialog) dialog).setImageInfo(imageInfo);
            }
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                }

            });
            dialog.show();
        }
    }

    /**
     * Adds one entry for each scanned type that has a positive size and a non-null image list.
     * Entry order follows HashMap key iteration, not the order in which the scans finished. Type 1
     * is skipped when compression is disabled, and the screenshot and text entries put the image
     * count into their subtitle.
     */
    final void buildCleanupItems() {

        if (cleanManager != null) {

            for (Integer type : sizeByType.keySet()) {
                if (sizeByType.get(type) > 0) {
                    final ArrayList<ImageInfo> list = cleanManager.getImages(type);
                    if (list != null) {
                        switch (type) {
                            case 0:
                                items.add(
                                        new SlimEntryItem(1, getString(R.string.album_slim_clean_cloud), getString(R.string.album_slim_view_in_cloud_use_no_local_space),
                                                getString(R.string.album_slim_onekey_clean), new SlimEntryData(type,
                                                sizeByType.get(type), list)));
                                ReportFacade.report(80905);
                                break;
                            case 1:
                                if (supportsCompress) {
                                    items.add(
                                            new SlimEntryItem(1, getString(R.string.album_slim_space_opt), getString(R.string.album_slim_high_quality_compress),
                                                    getString(R.string.album_slim_onekey_compress), new SlimEntryData(type,
                                                    sizeByType.get(type), list)));
                                    ReportFacade.report(80893);
                                }
                                break;
                            case 2:
                                items.add(new SlimEntryItem(1, getString(R.string.album_slim_clean_screenshot),
                                        String.format(getString(R.string.album_slim_x_screenshot_can_clean), list.size()),
                                        getString(R.string.album_slim_onekey_clean), new SlimEntryData(type,
                                        sizeByType.get(type), list)));
                                ReportFacade.report(80897);
                                break;
                            case 3:
                                items.add(
                                        new SlimEntryItem(1, getString(R.string.album_slim_clean_text), String.format(getString(R.string.album_slim_x_text_can_clean),
                                                list.size()), getString(R.string.album_slim_onekey_clean), new SlimEntryData(type, sizeByType.get(type), list)));
                                ReportFacade.report(80901);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // The deep-clean entry has view type 2, type 4 and size 0, and it is added whatever
            // the scan found.
            items.add(new SlimEntryItem(2, getString(R.string.album_slim_deep_clean), "", "",
                    new SlimEntryData(4, 0L)));


            // Because the deep-clean entry is always there, fewer than two entries means nothing
            // to clean, so the finish animation plays instead of the scan animation.
            if (items.size() < 2) {
                playFinishAnimation();
                ReportFacade.report(80892);
            } else {
                playScanAnimation();
                ReportFacade.report(80891);
            }

            initialLoad = false;
        }
    }

    /**
     * Splits a byte count into a number and a unit using powers of 1024. Below 1 GB the number is
     * whole; DecimalFormat "#" rounds half-even, so 1536 B gives "2" and "KB". From 1 GB up it
     * keeps two decimals, so 1610612736 B gives "1.50" and "GB".
     */
    private String[] formatSize(float size) {
        String[] result = new String[]{"", ""};
        DecimalFormat df = new DecimalFormat("#");
        if (size < 1024) {
            result[0] = df.format(size);
            result[1] = "B";
        } else if (size < 1024 * 1024) {
            result[0] = df.format(size / (1024.0));
            result[1] = "KB";
        } else if (size < 1024 * 1024 * 1024) {
            result[0] = df.format(size / (1024 * 1024.0));
            result[1] = "MB";
        } else {
            result[0] = new DecimalFormat("#.00").format(size / (1024 * 1024 * 1024.0));
            result[1] = "GB";
        }
        return result;
    }

    /**
     * Rebuilds the entries from the manager's current images for each type already in the list.
     * Types whose list is now empty or null are dropped, and the deep-clean entry is always last.
     * Unlike buildCleanupItems, it puts a view-type 0 entry with no data first. The summed size of
     * the kept types is animated down from lastSizeValue. items is refilled in place, so the list
     * object given to the adapter in initViews stays the same.
     */
    final void refreshCleanupItems() {
        ArrayList<SlimEntryItem> newItems = new ArrayList<>();
        newItems.add(0, new SlimEntryItem(0, "", "", "", null));
        long totalSize = 0;
        for (int i = 0; i < items.size(); i++) {
            // The header entry maps to -1 and the deep-clean entry to 4; the switch skips both,
            // and they are re-added around the loop.
            int itemType = items.get(i).data == null ? -1 : items.get(i).data.type;
            switch (itemType) {
                case 0:
                    ArrayList<ImageInfo> list0 = cleanManager.getImages(itemType);
                    if (list0 != null && list0.size() > 0) {
                        totalSize += cleanManager.getSize(itemType);
                        newItems.add(new SlimEntryItem(1, getString(R.string.album_slim_clean_cloud),
                                getString(R.string.album_slim_view_in_cloud_use_no_local_space),
                                getString(R.string.album_slim_onekey_clean),
                                new SlimEntryData(itemType, cleanManager.getSize(itemType), list0)));
                    }
                    break;
                case 1:
                    if (supportsCompress) {
                        ArrayList<ImageInfo> list1 = cleanManager.getImages(itemType);
                        if (list1 != null && list1.size() > 0) {
                            totalSize += cleanManager.getSize(itemType);
                            newItems.add(
                                    new SlimEntryItem(1, getString(R.string.album_slim_space_opt), getString(R.string.album_slim_high_quality_compress),
                                            getString(R.string.album_slim_onekey_compress), new SlimEntryData(itemType, cleanManager.getSize(itemType),
                                            list1)));
                        }
                    }
                    break;
                case 2:
                    ArrayList<ImageInfo> list2 = cleanManager.getImages(itemType);
                    if (list2 != null && list2.size() > 0) {
                        totalSize += cleanManager.getSize(itemType);
                        newItems.add(new SlimEntryItem(1, getString(R.string.album_slim_clean_screenshot),
                                String.format(getString(R.string.album_slim_x_screenshot_can_clean), list2.size()),
                                getString(R.string.album_slim_onekey_clean), new SlimEntryData(itemType, cleanManager.getSize(itemType), list2)));
                    }
                    break;
                case 3:
                    ArrayList<ImageInfo> list3 = cleanManager.getImages(itemType);
                    if (list3 != null && list3.size() > 0) {
                        totalSize += cleanManager.getSize(itemType);
                        newItems.add(new SlimEntryItem(1, getString(R.string.album_slim_clean_text),
                                String.format(getString(R.string.album_slim_x_text_can_clean), list3.size()),
                                getString(R.string.album_slim_onekey_clean), new SlimEntryData(itemType, cleanManager.getSize(itemType), list3)));
                    }
                    break;
                default:
                    break;
            }
        }
        newItems.add(new SlimEntryItem(2, getString(R.string.album_slim_deep_clean), "", "",
                new SlimEntryData(4, 0L)));

        // A total of 0 leaves the counter as it is.
        if (totalSize > 0) {
            animateSizeChange(totalSize);
        }
        items.clear();
        items.addAll(newItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * selectedIndex is set before showGuideDialog, which reads the entry at that index. The report
     * counters and start time are reset before the clean starts, so OnCleanFinished adds to a
     * fresh count.
     */
    private void cleanItem(final String title, ArrayList<ImageInfo> list, int position) {
        ReportFacade.report(80912);
        selectedIndex = position;
        showGuideDialog(activity, title);
        cleaning = true;
        resetTimer();
        int itemType = items.get(position).data.type;
        cleanManager.clean(itemType, list);
    }

    /**
     * startTime is the base for the duration that reportSlimStat sends.
     */
    private void resetTimer() {
        pendingReportCount = 0;
        reportTotalSize = 0;
        startTime = System.currentTimeMillis();
    }

    /**
     * Keeps the field used by clicks and Back in step with the list view's own touch blocking.
     */
    private void setTouchable(boolean touchable) {
        this.touchable = touchable;
        recyclerView.setTouchable(this.touchable);
    }

    /**
     * Removal runs only if the entry at selectedIndex still exists and has the cleaned type; a
     * callback for another type or a stale index changes nothing. Touch goes off for the
     * animation.
     */
    private void onPhotoDeleted(int cleanType) {
        if (selectedIndex < items.size() && items.get(selectedIndex).data != null){
            if(items.get(selectedIndex).data.type == cleanType){
                setTouchable(false);
                final int position = selectedIndex;
                animateItemAt(position);
            }
        }
    }

    /**
     * Plays the holder's 300 ms removal animation, then removes the entry from items and notifies
     * the adapter. The index is checked again because the list may have changed meanwhile. If no
     * SlimEntryViewHolder is bound at that position, no removal runs and touch is not turned back
     * on here.
     */
    private void animateItemAt(final int position) {
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder instanceof SlimEntryViewHolder) {
            ((SlimEntryViewHolder) holder).startRemoveAnimation(300L, new SlimEntryViewHolder.OnRemoveAnimationListener() {

                @Override
                public void onAnimationFinished() {
                    if (position < items.size()) {
                        items.remove(position);
                        adapter.notifyItemRemoved(position);
                    }
                    // This is where touch is restored after a clean.
                    setTouchable(true);
                }
            });
        }
    }

    /**
     * Finds the first real entry (view type 1, not deep clean) whose type now has no images,
     * schedules its removal animation 500 ms later and returns true. It returns false when every
     * such entry still has images. Only one entry is handled per call.
     */
    final boolean hasEmptyPendingItem() {
        for (int i = 0; i < items.size(); i++) {
            SlimEntryItem item = items.get(i);
            if (item != null && item.data != null && item.data.type != 4) {
                ArrayList<ImageInfo> list = cleanManager.getImages(item.data.type);
                if (item.viewType == 1 && (list == null || list.size() < 1)) {
                    final int position = i;
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            animateItemAt(position);
                        }
                    }, 500L);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when it sent the user elsewhere: to the download screen when the package info
     * is null, or into that app when it is official and supports the jump. It returns false with a
     * toast when the app is not official, and false with no message when the jump is not
     * supported. A JSONException is only printed, and the method still returns true.
     */
    final boolean launchDeepClean() {
        if (GuanjiaUtil.getGuanjiaPackageInfo(activity) == null) {
            DownloadGuanjiaActivity.start2(this, "", "");
            ReportFacade.report(80909);
            return true;
        }
        if (!GuanjiaUtil.isOfficialGuanjia(activity)) {
            ToastUtils.showToast(getString(R.string.not_offical_guanjia), ToastUtils.TipType.TYPE_ORANGE);
            return false;
        }
        if (GuanjiaUtil.isSupportJump(activity)) {
            try {
                // The jump payload names the destination view, this class as the source and the
                // current channel.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("dest_view", 9502721).put("show_id", AlbumSlimmingActivity.class.getName()).put
                        ("show_channel", new ChannelInfo().getChannel());
                String json = jsonObject.toString();
                GuanjiaUtil.startGuanjia(activity, "com.tencent.gallerymanager", json, null);
                ReportFacade.report(80911);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    private void applyScrollOffset(int offset) {
        layoutTopBar(offset);
    }

    /**
     * Sets the header height to maxTopHeight minus the offset, kept between topOffset and
     * maxTopHeight, then derives three progress values. Example with maxTopHeight 400 px and
     * topOffset 150 px: an offset of 125 gives height 275, progress (275-150)/250 = 0.5, text
     * progress 2*0.5-1 = 0 and scale 275/400 ≈ 0.69. The title and the analysing text stay
     * invisible until the header is more than half expanded.
     */
    private void layoutTopBar(int offset) {
        int top = (int) (maxTopHeight - offset);
        ViewGroup.LayoutParams layoutParams = rlMovingMaskFloat.getLayoutParams();
        if (top < topOffset) {
            layoutParams.height = topOffset;
        } else if (top > maxTopHeight) {
            layoutParams.height = maxTopHeight;
        } else {
            layoutParams.height = top;
        }
        float progress = (float) (layoutParams.height - topOffset) / (maxTopHeight - topOffset);
        float textProgress = progress * 2 - 1;
        textProgress = textProgress < 0 ? 0 : textProgress;
        updateFloatViews((float) layoutParams.height / maxTopHeight, progress, textProgress);
        rlMovingMaskFloat.requestLayout();
    }

    /**
     * The number size moves between smallTextSize and bigTextSize with sizeProgress, so 0.5 gives
     * 60 sp. The title and the analysing label use textProgress as alpha, and the junk label uses
     * the height fraction.
     */
    private void updateFloatViews(float scaleProgress, float sizeProgress, float textProgress) {
        float tb = smallTextSize + (bigTextSize - smallTextSize) * sizeProgress;
        tvCleanupSizeFloat.setTextSize(tb);
        tvMainTitle.setAlpha(textProgress);
        tvSlimAnalysingFloat.setAlpha(textProgress);
        tvJunkTvFloat.setAlpha(scaleProgress);

    }

    /**
     * Adds the status bar height to topOffset, so the collapsed header also covers the bar. It
     * also pushes the inline space, the floating space and the top bar below the bar.
     */
    @Override
    protected void applyStatusBarInset(View top, int h) {
        topOffset += h;
        rlSlimSpace.setPadding(0, h, 0, 0);
        findViewById(R.id.rl_slim_space_float).setPadding(0, h, 0, 0);
        if (rlSlimTop != null) {
            RelativeLayout.LayoutParams paramsSlim = (RelativeLayout.LayoutParams) rlSlimTop.getLayoutParams();
            paramsSlim.setMargins(0, h, 0, 0);
            rlSlimTop.setLayoutParams(paramsSlim);
        }
    }

    /**
     * Pads the whole layout above the navigation bar and moves the done text down by the same
     * height, added to its current margin.
     */
    @Override
    protected void applyNavigationBarInset(View bottom, int h) {
        View view = findViewById(R.id.rl_slim_all);
        if (view != null) {
            view.setPadding(0, 0, 0, h);
            view.requestLayout();
        }
        if (tvSlimmingDone != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvSlimmingDone.getLayoutParams();
            params.setMargins(0, params.topMargin + h, 0, 0);
            tvSlimmingDone.setLayoutParams(params);
        }

    }

    @Override
    protected View getStatusBarInsetView() {
        return null;
    }

    @Override
    protected View getNavigationBarInsetView() {
        return null;
    }

    /**
     * deepCleanPending is set only when launchDeepClean reports that it opened another screen; the
     * back button finishes at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_slim_deep:
                if (launchDeepClean()) {
                    deepCleanPending = true;
                }
                break;
            case R.id.main_title_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * After a deep-clean launch the activity finishes once it stops, so it is gone when the user
     * comes back; super.onStop runs first in both branches.
     */
    @Override
    protected void onStop() {
        if (deepCleanPending) {
            deepCleanPending = false;
            super.onStop();
            finish();
        } else {
            super.onStop();
        }
    }

    /**
     * Back is ignored while touch is off, that is while a selector, a clean or a removal animation
     * is in progress.
     */
    @Override
    public void onBackPressed() {
        if (touchable) {
            finish();
        }
    }

    /**
     * Any exception from startActivity is swallowed, so a failed launch leaves the caller
     * unchanged.
     */
    public static void start(Context c) {
        Intent mIntent = new Intent();
        mIntent.setClass(c, AlbumSlimmingActivity.class);
        try {
            c.startActivity(mIntent);
        } catch (Exception e) {
        }

    }

    /**
     * Runs an 800 ms decelerating animation on the moving mask. pieceHeight falls from 0.75 to
     * 0.15 of the screen width as interpolated time goes from 0 to 1, and it picks the branch.
     * With a 1080 px width and halfHeight 600, it starts at 810. That is inside the 800 to 1000
     * band, where the coloured mask, the thumbnails and the deep-clean text are shown. It drops
     * below 800 once interpolated time passes about 0.015, and from then on the background colour
     * and padding change. When the animation ends it sends message 66.
     */
    void playScanAnimation() {

        final int halfHeight = (int) (rlSlimSpace.getMeasuredHeight() / 2f);
        final int screenW = screenWidth;
        final int maxHeight = maxTopHeight;
        final int startColor = GalleryActionUtils.getColor(R.color.slim_trans_white);
        final int centerColor = GalleryActionUtils.getColor(R.color.slim_yellow);
        final int endColor = GalleryActionUtils.getColor(R.color.slim_text_gray);
        final int solidColor = GalleryActionUtils.getColor(R.color.standard_white);
        final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

        Animation slimAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Text colours change only in the second half: progress stays 0 until interpolated
                // time 0.5, then runs from 0 to 1.
                float progress = interpolatedTime * 2 - 1;
                progress = progress < 0 ? 0 : progress;
                float pieceHeight = screenW * (0.75f - interpolatedTime * 0.6f);
                if (pieceHeight < 4 / 3f * halfHeight) {
                    int fillColor = (int) colorEvaluator.evaluate(interpolatedTime, startColor, centerColor);
                    float mHeight = maxHeight * (1 + interpolatedTime);
                    rlSlimTop.setPadding(0, 0, 0, (int) mHeight);
                    rlSlimSpace.setBackgroundColor(fillColor);
                    findViewById(R.id.rl_slim_space_float).setBackgroundColor(fillColor);
                } else if (pieceHeight < 5 / 3f * halfHeight) {
                    rlSlimTop.setPadding(0, 0, 0, (int) ((1 + interpolatedTime) * (maxHeight - halfHeight * 0.05)));
                    rlSlimColoredMask.setVisibility(View.VISIBLE);
                    rlTurnOverThumb.setVisibility(View.VISIBLE);
                    tvSlimDeep.setVisibility(View.VISIBLE);
                }

                if (progress > 0f) {
                    int color = (int) colorEvaluator.evaluate(progress, centerColor, endColor);
                    int whiteColor = (int) colorEvaluator.evaluate(progress, startColor, solidColor);
                    tvJunkTv.setTextColor(color);
                    tvCleanupSize.setTextColor(whiteColor);
                    tvSlimMb.setTextColor(whiteColor);
                    tvSlimAnalysing.setTextColor(whiteColor);
                }
                rlMovingMask.requestLayout();
            }

            public boolean willChangeBounds() {
                return true;
            }

        };
        slimAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlMovingMask.clearAnimation();
                // Starts the thumbnail flip chain; each flip then schedules the next one.
                handler.sendEmptyMessage(66);
            }
        });
        slimAnim.setInterpolator(new DecelerateInterpolator());
        slimAnim.setDuration(800L);
        rlMovingMask.startAnimation(slimAnim);
    }

    /**
     * Shrinks the moving mask from its measured height to 0 over 1000 ms at full screen width
     * while the coloured mask shifts from yellow to green. The OK icon starts at the same call,
     * and its own 800 ms start offset delays it.
     */
    void playResultAnimation() {

        final int measuredHeight = rlMovingMask.getMeasuredHeight();
        final int screenW = screenWidth;
        final int startColor = GalleryActionUtils.getColor(R.color.slim_yellow);
        final int endColor = GalleryActionUtils.getColor(R.color.slim_trans_green);
        final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

        Animation slimAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                ViewGroup.LayoutParams params = rlMovingMask.getLayoutParams();
                params.height = (int) ((1 - interpolatedTime) * measuredHeight);
                params.width = screenW;
                int color = (int) colorEvaluator.evaluate(interpolatedTime, startColor, endColor);
                rlSlimColoredMask.setBackgroundColor(color);
                rlMovingMask.setLayoutParams(params);
                rlMovingMask.requestLayout();
            }

            public boolean willChangeBounds() {
                return true;
            }
        };
        slimAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlMovingMask.clearAnimation();
            }
        });
        slimAnim.setInterpolator(new DecelerateInterpolator());
        slimAnim.setDuration(1000L);
        rlMovingMask.startAnimation(slimAnim);
        showOkIcon();
    }

    /**
     * Fades both space backgrounds from translucent white to green over 1000 ms, hides the moving
     * mask at the end, and starts the OK icon.
     */
    void playFinishAnimation() {

        final int whiteColor = GalleryActionUtils.getColor(R.color.slim_trans_white);
        final int greenColor = GalleryActionUtils.getColor(R.color.slim_trans_green);
        final ArgbEvaluator colorEvaluator = new ArgbEvaluator();

        Animation slimAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int color = (int) (colorEvaluator.evaluate(interpolatedTime, whiteColor, greenColor));
                rlSlimSpace.setBackgroundColor(color);
                findViewById(R.id.rl_slim_space_float).setBackgroundColor(color);
            }

            public boolean willChangeBounds() {
                return true;
            }
        };
        slimAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlMovingMask.clearAnimation();
                rlMovingMask.setVisibility(View.GONE);
            }
        });

        slimAnim.setInterpolator(new DecelerateInterpolator());
        slimAnim.setDuration(1000L);
        rlMovingMask.startAnimation(slimAnim);
        showOkIcon();
    }

    /**
     * Turns a random thumbnail 0 to 180 degrees around Y over one second. When the turn ends and
     * the screen is still resumed, it sends message 66, which calls this method again. Because the
     * handler also drops 66 while paused, the chain stays stopped until onResume sends a new
     * message.
     */
    final void flipRandomThumb() {
        Random rand = new Random();
        int i;
        // Draws again until the index differs from the last one, so the same thumbnail never flips
        // twice in a row.
        do {
            i = rand.nextInt(18);
        } while (i == lastThumbIndex);
        lastThumbIndex = i;
        currentThumb = thumbViews[i];
        ObjectAnimator flipAnimator = ObjectAnimator.ofFloat(currentThumb, "rotationY", 0.0f, 180.0f).setDuration(1000L);

        flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        flipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // 继续翻转下一张
                if (resumed) {
                    handler.sendEmptyMessage(66);
                }
            }

        });

        flipAnimator.start();

    }

    /**
     * The OK icon scales from 0 to full size about its centre over 1000 ms, after an 800 ms delay,
     * and keeps its final scale. It becomes visible when the scale starts, and the done text
     * appears when the scale ends, about 1.8 s after the call.
     */
    private void showOkIcon() {
        ScaleAnimation okScaleAnim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        okScaleAnim.setInterpolator(new SlimOkInterpolator());

        okScaleAnim.setStartOffset(800L);
        okScaleAnim.setFillAfter(true);
        okScaleAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                ivSlimmingOk.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvSlimmingDone.setVisibility(View.VISIBLE);
            }
        });
        okScaleAnim.setDuration(1000L);
        ivSlimmingOk.startAnimation(okScaleAnim);
    }

    /**
     * Counts the shown size down from lastSizeValue to toValue over 1000 ms; a target equal to or
     * above the last value returns with no change. Example: from 8 MB to 5 MB, delta is 3 MB, and
     * at interpolated time 0.5 the value is 6.5 MB, shown as "6" with "MB". The animation runs on
     * the floating counter only to get frames; setSizeText updates both counters.
     */
    private void animateSizeChange(float toValue) {
        final float fromValue = lastSizeValue;
        final float delta = (lastSizeValue - toValue);
        if (delta <= 0) {
            return;
        }
        lastSizeValue = toValue;
        Animation sizeAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                float cSize = fromValue - delta * interpolatedTime;
                setSizeText(cSize);
            }
        };
        sizeAnim.setDuration(1000L);
        tvCleanupSizeFloat.startAnimation(sizeAnim);
    }

    /**
     * Writes the number and unit from formatSize to both the inline and the floating counters, so
     * the two always match.
     */
    private void setSizeText(float size) {
        String[] sizeSplit = formatSize(size);
        tvCleanupSize.setText(sizeSplit[0]);
        tvCleanupSizeFloat.setText(sizeSplit[0]);
        tvSlimMb.setText(sizeSplit[1]);
        tvSlimMbFloat.setText(sizeSplit[1]);
    }

    /**
     * Shows the clean dialog for the entry at selectedIndex, so cleanItem must set that index
     * first. Back dismisses the dialog and clears cleaning. When the user chooses, stats are
     * reported for the entry type captured when the dialog was shown; the listener's chooseDelete
     * and itemType values are not used.
     */
    public void showGuideDialog(Activity activity, final String title) {
        final int type = items.get(selectedIndex).data.type;
        dialog = new DialogBuilder(activity, activity.getClass()).create(17);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    cleaning = false;
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        if (dialog instanceof SlimCleanDialog) {
            ((SlimCleanDialog) dialog).setContent(title);
            ((SlimCleanDialog) dialog).setOnUserSelectListener(new SlimCleanDialog.OnUserSelectListener() {
                @Override
                public void userSelected(SlimCleanDialog dialog, boolean chooseDelete, int itemType) {
                    // reportSlimStat sends only if some clean has already reported freed bytes
                    // since resetTimer.
                    reportSlimStat(type);
                }
            });
        }
        dialog.show();
    }
}
