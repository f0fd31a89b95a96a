/*
 * Drives a two-phase album cache cleaner screen: it scans cleanable items, lets the user pick
 * which to remove, then deletes them one at a time and shows a result card with ads. Scan and
 * clean tasks report sizes back as MSG_ codes handled in handleMessage on the handler, which keeps
 * totalSize and each item's size current. The state field moves from 0 (scanning) to 1 (scan done,
 * items can be toggled), 2 (cleaning) and 3 (result shown), and click handling depends on it.
 * Positions in cleanItems and scanTasks line up one-to-one, which the scan and clean listeners
 * rely on. Ads are loaded alongside, and a red pack dialog may appear after the result.
 */
package com.tencent.gallerymanager.ui.main.cleanup.ui;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.advertisement.manager.AdManager;
import com.tencent.gallerymanager.business.launch.LaunchManager;
import com.tencent.gallerymanager.business.launch.LaunchRecorder;
import com.tencent.gallerymanager.config.ConfigStore;
import com.tencent.gallerymanager.report.launch.source.LaunchSourceReporter;
import com.tencent.gallerymanager.report.stats.StatReporter;
import com.tencent.gallerymanager.report.stats.data.ReportDataBuilder;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.components.twowayview.NCLinearLayoutManager;
import com.tencent.gallerymanager.ui.main.cleanup.AlbumSlimmingActivity;
import com.tencent.gallerymanager.ui.main.cleanup.engine.cache.item.CleanableItem;
import com.tencent.gallerymanager.ui.main.cleanup.engine.cache.item.CleanableItemLoader;
import com.tencent.gallerymanager.ui.main.cleanup.engine.cache.task.ScanItemTask;
import com.tencent.gallerymanager.ui.view.SmoothInterpolator;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.UiUtils;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.UIUtil;
import com.tencent.goldsystem.GoldTaskManager;
import com.tencent.goldsystem.GoldTimeUtil;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdRequestContext;
import com.tencent.wscl.common.util.DeviceUtil;
import com.tencent.gallerymanager.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen state shared by the scan, clean and animation callbacks; all list and size updates are
 * made on the handler or UI thread.
 */
public class AlbumCacheCleanActivity extends BaseFragmentTintBarActivity implements View.OnClickListener {
    private static final String TAG = "AlbumCacheCleanActivity";
    /**
     * Message codes posted by the scan and clean listeners; arg1 holds the item position and obj a
     * boxed long byte count.
     */
    public static final int MSG_FILE_SIZE_DELETE = 1;
    public static final int MSG_FILE_SIZE_ADD = 2;
    public static final int MSG_ICON_REFRESH = 3;
    private boolean fromShortcut;
    private RecyclerView recyclerView;
    private CleanItemAdapter itemAdapter;
    private ArrayList<CleanItemModel> cleanItems;
    private ArrayList<ScanItemTask> scanTasks;
    private NCLinearLayoutManager layoutManager;
    private View listLayout;
    private View rootView;
    private View titleLayout;
    private View backButton;
    private TextView cleanButton;
    private ImageSwitcher backgroundSwitcher;
    private TextView sizeText;
    private TextView unitText;
    private TextView canCleanText;
    private TextView statusText;
    private View scanLightView;
    private View whiteMask;
    private Activity activity;
    private Animation lightAnimation = null;
    /**
     * Running sum of item sizes: grows while scanning, changes when items are toggled, and shrinks
     * as deletions are reported.
     */
    private long totalSize = 0;
    /**
     * Copy of totalSize taken when cleaning starts, so the result can show the total that was
     * selected.
     */
    private long sizeSnapshot;
    /**
     * 0 scanning, 1 scan finished and selectable, 2 cleaning, 3 result shown.
     */
    private int state = 0;
    /**
     * Number of scan tasks that have finished; compared with cleanItems.size() to detect the end
     * of the scan.
     */
    private int cleanedCount = 0;
    /**
     * True while the red pack dialog is up, so the back key dismisses it instead of closing the
     * screen.
     */
    private boolean redPackShowing = false;
    private RecyclerView adRecyclerView;
    private ArrayList<AdDisplayModel> adList;
    private AdListAdapter adAdapter;
    private AdManager adManager;
    private AdRequestContext adToken;
    private AdDisplayModel adModel;
    private boolean showCleanPrompt;
    private LottieRedPack redPackView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Screen sizes are cached before initViews, because applyLayoutMargins and the animations
        // scale design values with them.
        CleanupScreenHelper.screenWidth = CleanupScreenHelper.getScreenWidth(activity);
        CleanupScreenHelper.screenHeight = CleanupScreenHelper.getScreenHeight(activity);
        Intent intent = getIntent();
        if (intent != null) {
            fromShortcut = intent.getBooleanExtra("key_come_from_shortcut", false);
        }
        if (fromShortcut) {
            LaunchManager.getInstance().onLaunchFromShortcut();
            LaunchRecorder.getInstance().recordLaunch();
            StatReporter.report(80079);
            StatReporter.report(80951);
            LaunchSourceReporter.reportShortcutLaunch();
        }
        initViews();
        loadCleanItems();
        // The scan starts half a second later through the handler, after views and items exist;
        // onDestroy drops it if the screen closes first.
        handler.postDelayed(this::startScan, 500);
        StatReporter.report(82635);
        StatReporter.report(82663);
        // Reports a different stat depending on whether the intent carries ACTION_MAIN.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            StatReporter.report(82636);
        } else {
            StatReporter.report(82637);
        }
        // Read once here; reportCleanedItems later stores false under the same key, so the item
        // report is only sent while the flag is still true.
        showCleanPrompt = ConfigStore.getInstance().getBoolean("C_C_F", true);
        loadAds();
        GoldTaskManager.getInstance().completeTask(100005);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending runnable and message, such as the delayed scan start, red pack or
        // ad animation, so none of them runs on a destroyed screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Binds the views, sets up both lists and places the layout before any item data arrives.
     */
    private void initViews() {
        setStatusBarTransparent();
        setContentView(R.layout.activity_album_cache_clean);
        recyclerView = findViewById(R.id.recycler_view);
        itemAdapter = new CleanItemAdapter();
        itemAdapter.setOnItemClickListener(this::onItemClicked);
        listLayout = findViewById(R.id.rv_layout);
        rootView = findViewById(R.id.root);
        titleLayout = findViewById(R.id.title_layout);
        layoutManager = new NCLinearLayoutManager(this);
        layoutManager.setModuleName("cache_clean");
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(itemAdapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setClipChildren(false);
        backButton = findViewById(R.id.main_title_back_new_btn);
        cleanButton = findViewById(R.id.clean_btn);
        scanLightView = findViewById(R.id.scan_light);
        backgroundSwitcher = findViewById(R.id.background);
        sizeText = findViewById(R.id.size);
        unitText = findViewById(R.id.unit);
        canCleanText = findViewById(R.id.can_clean);
        statusText = findViewById(R.id.doing);
        whiteMask = findViewById(R.id.white_mask);
        backButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        redPackView = findViewById(R.id.lottie_red_pack);
        // Puts the clean button below the bottom edge: 20 dp plus -65 dp gives about -45 dp, and
        // animateButtonOut later slides it into view.
        setButtonBottomMargin(-65.0f);
        // If the font asset cannot be loaded, the size text keeps its default typeface and the
        // error is ignored.
        try {
            Typeface typeface = Typeface.createFromAsset(getAssets(), "tttgb-medium.ttf");
            sizeText.setTypeface(typeface);
        } catch (Throwable e) {
        }
        Animation inAnimation = new AlphaAnimation(0.0f, 1.0f);
        inAnimation.setDuration(500L);
        backgroundSwitcher.setInAnimation(inAnimation);
        Animation outAnimation = new AlphaAnimation(1.0f, 0.0f);
        outAnimation.setDuration(500L);
        backgroundSwitcher.setOutAnimation(outAnimation);
        // The factory must be set before setImageResource, since the switcher builds its child
        // image views from it.
        backgroundSwitcher.setFactory(this::createPlaceholderImage);
        backgroundSwitcher.setImageResource(R.mipmap.bg_clean_blue);
        // With a translucent status bar, content starts under it, so the back button is moved down
        // by the bar height.
        if (getTintManager().isStatusBarTintEnabled()) {
            offsetTitleTopMargin(getTintManager().getConfig().getStatusBarHeight());
        }
        applyLayoutMargins();
        rootView.requestLayout();
        setScanLightVisible(true);
        adRecyclerView = findViewById(R.id.recycler_view_ad);
        adAdapter = new AdListAdapter();
        adAdapter.setOnItemClickListener(this::onAdClicked);
        NCLinearLayoutManager adLayoutManager = new NCLinearLayoutManager(this);
        adLayoutManager.setModuleName("cache_clean_ads");
        adRecyclerView.setLayoutManager(adLayoutManager);
        adRecyclerView.setItemAnimator(null);
        adRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every ad row gets 5 dp above and 10 dp below it.
                RecyclerView.ViewHolder childViewHolder = parent.getChildViewHolder(view);
                if (childViewHolder != null) {
                    outRect.top = UIUtil.dip2px(5.0f);
                    outRect.bottom = UIUtil.dip2px(10.0f);
                }
            }
        });
        adRecyclerView.setAdapter(adAdapter);
        adRecyclerView.setHasFixedSize(true);
        adRecyclerView.setClipChildren(false);
        // The ad list stays hidden until animateAdIn shows it on the result screen.
        adRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Clicks mean different things by state: in state 1 they toggle an item, in state 3 they open
     * the slimming screen, and in states 0 and 2 they do nothing.
     */
    private void onItemClicked(View view, int position) {
        switch (state) {
            case 1:
                CleanItemModel itemModel = cleanItems.get(position);
                itemModel.checked = !cleanItems.get(position).checked;
                if (itemModel.checked) {
                    // Checking adds the item's size back to the total and unchecking removes it;
                    // for example, a 30 MB total drops to 20 MB when a 10 MB item is unchecked.
                    totalSize += itemModel.size;
                } else {
                    totalSize -= itemModel.size;
                }
                refreshSizeText();
                itemAdapter.notifyItemChanged(position);
                break;
            case 3:
                openSlimming();
                StatReporter.report(82644);
                break;
        }
    }

    /**
     * Factory for the background switcher: each child is a full-size image stretched to fill the
     * frame.
     */
    private View createPlaceholderImage() {
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    private void onAdClicked(View view, int position) {
        // The position is range-checked against adList before it is forwarded to the ad manager
        // and the stat is picked by template id.
        if (adList != null && position >= 0 && position < adList.size()) {
            adManager.onAdClick(adAdapter.adContext, adList.get(position));
            if (adList.get(position).templateId == 250) {
                StatReporter.report(82994);
            } else if (adList.get(position).templateId == 251) {
                StatReporter.report(82996);
            }
        }
    }

    /**
     * Sets margins from design units scaled to this screen; the values 275 and 320 are the start
     * points that animateButtonOut moves from.
     */
    private void applyLayoutMargins() {
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        titleLayoutParams.leftMargin = CleanupScreenHelper.scaleByWidth(37);
        titleLayoutParams.topMargin = CleanupScreenHelper.scaleByHeight(80);
        RelativeLayout.LayoutParams listLayoutParams = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
        listLayoutParams.topMargin = CleanupScreenHelper.scaleByHeight(275);
        RelativeLayout.LayoutParams backgroundLayoutParams = (RelativeLayout.LayoutParams) backgroundSwitcher.getLayoutParams();
        backgroundLayoutParams.bottomMargin = CleanupScreenHelper.screenWidth - CleanupScreenHelper.scaleByHeight(320);
        RelativeLayout.LayoutParams whiteMaskLayoutParams = (RelativeLayout.LayoutParams) whiteMask.getLayoutParams();
        whiteMaskLayoutParams.topMargin = CleanupScreenHelper.scaleByHeight(320);
    }

    /**
     * The margin is 20 dp plus marginDp, so negative values push the button below the parent's
     * bottom edge.
     */
    private void setButtonBottomMargin(float marginDp) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cleanButton.getLayoutParams();
        layoutParams.bottomMargin = UIUtil.dip2px(20.0f) + UIUtil.dip2px(marginDp);
        cleanButton.requestLayout();
    }

    private void refreshSizeText() {
        // formatSizeParts splits the byte count into a number part and a unit part, shown in two
        // separate text views.
        String[] str = FileSizeUtil.formatSizeParts(totalSize);
        sizeText.setText(str[0]);
        unitText.setText(str[1]);
    }

    public void setStatusBarTransparent() {
        Window window = getWindow();
        // The translucent status flag is only set on KitKat and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setStatusBarColorRes(R.color.transparent);
    }

    private void offsetTitleTopMargin(int offset) {
        if (backButton != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
            // Adds to the existing margin, so calling this twice would move the button down twice.
            layoutParams.topMargin += offset;
            backButton.setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds one view model and one scan task for each usable raw item, both stored at the same
     * list position.
     */
    private void loadCleanItems() {
        ArrayList<CleanableItem> rawItems = CleanableItemLoader.load();
        cleanItems = new ArrayList<>();
        scanTasks = new ArrayList<>();
        if (!CollectionUtils.isCollectionEmpty(rawItems)) {
            int index = 0;
            for (CleanableItem raw : rawItems) {
                // Null and unavailable items are skipped without raising index, so the model
                // index, the cleanItems position and the scanTasks position stay equal.
                if (raw == null || !raw.isAvailable()) {
                    continue;
                }
                CleanItemModel model = new CleanItemModel();
                model.cleanItemSource = raw;
                model.init(activity, handler, index);
                model.viewType = 1;
                cleanItems.add(model);
                ScanItemTask task = new ScanItemTask(raw);
                scanTasks.add(task);
                index++;
            }
        }
        itemAdapter.setData(cleanItems);
        // Starts empty; showAd fills it later and then notifies the ad adapter.
        adList = new ArrayList<>();
        adAdapter.setData(adList);
    }

    /**
     * Starts two ad requests: one for the result-screen list and one for the red pack, which is
     * only stored here for tryShowRedPack.
     */
    private void loadAds() {
        adManager = new AdManager();
        // loadCacheCleanAd returns whether a request was made; the request stat at the end is only
        // reported when it returns true.
        if (adManager.loadCacheCleanAd(new AdManager.AdLoadListener() {
            @Override
            public void onAdLoaded(AdRequestContext adToken, SparseArray<List<AdDisplayModel>> adModels) {
                StatReporter.report(83200, 92001005);
                if (adModels != null && adModels.size() > 0) {
                    // Only the first model under slot 92001005 is used, and the list work is
                    // posted to the handler instead of being done inside the callback.
                    List<AdDisplayModel> models = adModels.get(92001005);
                    if (models != null && models.size() > 0) {
                        AdDisplayModel model = models.get(0);
                        handler.post(() -> showAd(model, adToken));
                    }
                }
            }

            private void showAd(AdDisplayModel model, AdRequestContext adToken) {
                // The ad list is only changed while the activity is alive; the image preload below
                // has its own context check.
                if (isActivityAlive()) {
                    adList.clear();
                    adList.add(model);
                    // The list holds just the one model added above; each shown ad is reported to
                    // the ad manager and counted by template id.
                    for (AdDisplayModel m : adList) {
                        adManager.onAdShow(adToken, m);
                        if (m.templateId == 250) {
                            StatReporter.report(82993);
                        } else if (m.templateId == 251) {
                            StatReporter.report(82995);
                        }
                    }
                    adAdapter.setAdContext(adToken);
                    adAdapter.notifyDataSetChanged();
                }
                if (!TextUtils.isEmpty(model.imageUrl) && UiUtils.isContextAlive(AlbumCacheCleanActivity.this)) {
                    // Preloads the ad image into the cache; the result itself is not used here.
                    com.bumptech.glide.Glide.with(AlbumCacheCleanActivity.this)
                            .asDrawable()
                            .apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC))
                            .load(model.imageUrl)
                            .into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                                @Override
                                public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                }
                            });
                }
            }

            @Override
            public void onAdFailed(int errorCode) {
                StatReporter.report(83199, "92001005;" + errorCode);
            }
        })) {
            StatReporter.report(83198, 92001005);
        }
        // On success the first model under slot 92001011 and its token are stored; on failure
        // adModel stays null, which keeps tryShowRedPack from showing anything.
        adManager.loadRedPackAd(new AdManager.AdLoadListener() {
            @Override
            public void onAdLoaded(AdRequestContext adToken, SparseArray<List<AdDisplayModel>> adModels) {
                if (adModels != null && adModels.size() > 0) {
                    List<AdDisplayModel> models = adModels.get(92001011);
                    if (models != null && models.size() > 0) {
                        AlbumCacheCleanActivity.this.adModel = models.get(0);
                        AlbumCacheCleanActivity.this.adToken = adToken;
                    }
                }
            }

            @Override
            public void onAdFailed(int errorCode) {

            }
        });
    }

    /**
     * Starts every scan task with a listener bound to that task's list position; sizes flow back
     * as MSG_FILE_SIZE_ADD messages, and the last finishTask ends the scan.
     */
    private void startScan() {
        int position = 0;
        for (ScanItemTask task : scanTasks) {
            // Each task starts at delay level 2; onProgress lowers it as time passes.
            task.setDelayLevel(2L);
            final int taskIndex = position;
            task.startScan(new ScanItemTask.ScanProgressListener() {
                private long startTime;
                // The captured position ties this listener to the matching entry in cleanItems.
                private int position = taskIndex;
                boolean longDelayFired = false;
                boolean shortDelayFired = false;
                int pendingCount = 0;
                long pendingSize = 0;
                int progressCount = 0;

                @Override
                public void onStart() {
                    startTime = System.currentTimeMillis();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cleanItems.get(position).loading = true;
                            itemAdapter.notifyItemChanged(position);
                        }
                    });
                }

                @Override
                public void onProgress(long addSize) {
                    progressCount++;
                    // Lowers the delay level to 1 after 1 s and to 0 after 2 s. Because of the
                    // else-if, a first check made after 2 s goes straight to level 0.
                    if (!longDelayFired && System.currentTimeMillis() - startTime > 2000) {
                        longDelayFired = true;
                        task.setDelayLevel(0L);
                    } else if (!shortDelayFired && System.currentTimeMillis() - startTime > 1000) {
                        shortDelayFired = true;
                        task.setDelayLevel(1L);
                    }
                    // After the first updates, sizes are batched to limit UI refreshes.
                    if (progressCount > 50) {
                        pendingCount++;
                        pendingSize += addSize;
                        if (pendingCount > 50) {
                            Message message = handler.obtainMessage();
                            message.what = MSG_FILE_SIZE_ADD;
                            message.arg1 = position;
                            message.obj = pendingSize;
                            handler.sendMessageDelayed(message, 0);
                            pendingCount = 0;
                            pendingSize = 0;
                        }
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = MSG_FILE_SIZE_ADD;
                        message.arg1 = position;
                        message.obj = addSize;
                        handler.sendMessageDelayed(message, 0);
                    }
                }

                @Override
                public void onFinish() {
                    // Sends whatever batch is still pending so the item size is complete before
                    // finishTask runs.
                    if (pendingCount != 0) {
                        Message message = handler.obtainMessage();
                        message.what = MSG_FILE_SIZE_ADD;
                        message.arg1 = position;
                        message.obj = pendingSize;
                        handler.sendMessageDelayed(message, 0);
                        pendingCount = 0;
                        pendingSize = 0;
                    }
                    // Posted after the flush message, so the handler applies the last size before
                    // the item is marked done.
                    handler.post(this::finishTask);
                }

                // Marks the item as scanned and checked by default. The scan ends when the count
                // of finished tasks reaches the number of items.
                private void finishTask() {
                    cleanItems.get(position).loading = false;
                    cleanItems.get(position).checked = true;
                    itemAdapter.notifyItemChanged(position);
                    cleanedCount++;
                    if (cleanedCount == cleanItems.size()) {
                        onScanFinished();
                    }
                }
            });
            position++;
        }
        // With no tasks, finishTask is never called, so the end of the scan is triggered here
        // directly.
        if (scanTasks.isEmpty()) {
            onScanFinished();
        }
        StatReporter.report(82638);
    }

    /**
     * Moves to the selection state, slides the button and list into place, and sends the one-time
     * item report while the flag allows it.
     */
    private void onScanFinished() {
        state = 1;
        whiteMask.setVisibility(View.GONE);
        animateButtonOut();
        animateBackground(0);
        setScanLightVisible(false);
        statusText.setText(R.string.album_cache_scan_finish_sub);
        if (showCleanPrompt) {
            reportCleanedItems();
        }
        StatReporter.report(82640);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FILE_SIZE_DELETE: {
                // Deletion always reduces item 0, since cleaning removes items from the front of
                // the list and only the first one is ever being cleaned.
                final long size = (long) msg.obj;
                final int position = msg.arg1;
                totalSize -= size;
                cleanItems.get(position).size -= size;
                itemAdapter.notifyItemChanged(0);
                // The size text is only refreshed while the total is not negative.
                if (totalSize >= 0) {
                    refreshSizeText();
                }
                break;
            }
            case MSG_FILE_SIZE_ADD: {
                // Adds the reported bytes to both the screen total and the item at arg1, then
                // refreshes that row and the size text.
                final long size = (long) msg.obj;
                final int position = msg.arg1;
                totalSize += size;
                cleanItems.get(position).size += size;
                itemAdapter.notifyItemChanged(position);
                refreshSizeText();
                break;
            }
            case MSG_ICON_REFRESH:
                LogUtil.i("AlbumCacheCleanActivity", "morgan:");
                itemAdapter.notifyItemChanged(msg.arg1);
                break;
        }
    }

    /**
     * Cleans the list from the front: item 0 in cleanItems always matches scanTasks[index],
     * because each finished item is removed and index goes up by one. An empty list ends in
     * showResult(false).
     */
    private void cleanNext(final int index) {
        if (CollectionUtils.isCollectionEmpty(cleanItems)) {
            showResult(false);
            return;
        }
        // An unchecked first item is not cleaned; it only plays the remove animation, and the
        // chain then moves on to the next index.
        if (!cleanItems.get(0).checked) {
            handler.postDelayed(() -> cleanAt(index), 0);
        } else {
            if (index >= scanTasks.size()) {
                return;
            }
            ScanItemTask task = scanTasks.get(index);
            // The clean starts at level 2, and onProgress lowers the clean delay level to 1 after
            // 1 s and to 0 after 1.5 s.
            task.setDelayLevel(2L);
            task.startClean(new ScanItemTask.CleanProgressListener() {
                private long startTime;
                boolean longDelayFired = false;
                boolean shortDelayFired = false;
                int pendingCount = 0;
                long pendingSize = 0;
                int progressCount = 0;

                @Override
                public void onStart() {
                    startTime = System.currentTimeMillis();
                    runOnUiThread(this::refreshItem);
                }

                private void refreshItem() {
                    cleanItems.get(0).loading = true;
                    itemAdapter.notifyItemChanged(0);
                }

                @Override
                public void onProgress(long deleteSize) {
                    if (!longDelayFired && System.currentTimeMillis() - startTime > 1500) {
                        longDelayFired = true;
                        task.setCleanDelayLevel(0L);
                    } else if (!shortDelayFired && System.currentTimeMillis() - startTime > 1000) {
                        shortDelayFired = true;
                        task.setCleanDelayLevel(1L);
                    }
                    if (progressCount > 50) {
                        pendingCount++;
                        pendingSize += deleteSize;
                        if (pendingCount > 50) {
                            Message message = handler.obtainMessage();
                            message.what = MSG_FILE_SIZE_DELETE;
                            // arg1 is 0 because the item being cleaned is always at the front of
                            // the list.
                            message.arg1 = 0;
                            message.obj = pendingSize;
                            handler.sendMessageDelayed(message, 0);
                            pendingCount = 0;
                            pendingSize = 0;
                        }
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = MSG_FILE_SIZE_DELETE;
                        message.arg1 = 0;
                        message.obj = deleteSize;
                        handler.sendMessageDelayed(message, 0);
                    }
                }

                @Override
                public void onFinish() {
                    // Sends any pending deleted size before the row's remove animation starts.
                    if (pendingCount != 0) {
                        Message message = handler.obtainMessage();
                        message.what = MSG_FILE_SIZE_DELETE;
                        message.arg1 = 0;
                        message.obj = pendingSize;
                        handler.sendMessageDelayed(message, 0);
                        pendingCount = 0;
                        pendingSize = 0;
                    }
                    handler.postDelayed(this::retryClean, 0);
                }

                private void retryClean() {
                    notifyHolderClean(index);
                }
            });
        }
    }

    private void cleanAt(int index) {
        notifyHolderClean(index);
    }

    /**
     * The chain goes on only from the animation callback, so item 0 needs a bound
     * CleanItemViewHolder for cleaning to move past it.
     */
    private void notifyHolderClean(int index) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
        if (viewHolder instanceof CleanItemViewHolder) {
            ((CleanItemViewHolder) viewHolder).playRemoveAnimation(() -> removeFirstAndContinue(index));
        }
    }

    /**
     * Removes the animated front item and starts on the next task index, which is now matched by
     * the new item 0.
     */
    private void removeFirstAndContinue(int index) {
        cleanItems.remove(0);
        itemAdapter.notifyItemRemoved(0);
        cleanNext(index + 1);
    }

    /**
     * Shows the result in state 3. removeAll is true when the scan found nothing to clean and
     * false after a real clean.
     */
    private void showResult(boolean removeAll) {
        state = 3;
        // Deletion messages drove totalSize down, so the snapshot is restored; if 120 MB was
        // selected, the message reports 120 MB cleaned.
        totalSize = sizeSnapshot;
        if (removeAll) {
            sizeText.setText(R.string.light_clean_like_new);
            statusText.setText(R.string.album_cache_clean_finish_sub);
            StatReporter.report(82664);
        } else {
            sizeText.setText(R.string.clean_success);
            String[] str = FileSizeUtil.formatSizeParts(totalSize);
            String format = String.format(UIUtil.getString(R.string.already_clean_size_cache), str[0] + str[1]);
            statusText.setText(format);
        }
        setButtonBottomMargin(-65.0f);
        // The item list is replaced by a single result card (viewType 2); in state 3, clicking it
        // opens the slimming screen.
        cleanItems.clear();
        CleanItemModel model = new CleanItemModel();
        model.viewType = 2;
        cleanItems.add(model);
        itemAdapter.setData(cleanItems);
        handler.postDelayed(itemAdapter::notifyDataSetChanged, 200);
        // The red pack check runs one second later, and the ad list slides in from animateAdIn
        // after its own 300 ms delay.
        handler.postDelayed(this::tryShowRedPack, 1000);
        animateAdIn();
        animateBackground(1);
        StatReporter.report(82643);
        if (removeAll) {
            StatReporter.report(82639);
        } else {
            StatReporter.report(82642);
        }
    }

    /**
     * Opens the slimming screen and closes this one, so back does not return here.
     */
    private void openSlimming() {
        AlbumSlimmingActivity.jumpThis(activity);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_new_btn:
                finish();
                if (state == 3) {
                    StatReporter.report(82645);
                }
                break;
            case R.id.clean_btn:
                // State 2 turns off item toggling in onItemClicked, and the snapshot keeps the
                // selected total for showResult.
                state = 2;
                sizeSnapshot = totalSize;
                cleanButton.setEnabled(false);
                cleanButton.setText(R.string.doing_clean);
                cleanNext(0);
                StatReporter.report(82641);
                break;
        }
    }

    /**
     * Starts the screen from any context; a failing startActivity is ignored.
     */
    public static void jump(Context context) {
        Intent intent = new Intent(context, AlbumCacheCleanActivity.class);
        try {
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * Switches the background image to orange when mode is 0 (scan finished) or green when mode is
     * 1 (result), with the switcher's 500 ms fades.
     */
    private void animateBackground(int mode) {
        int startC;
        int endC;
        switch (mode) {
            case 0:
                startC = 0x77000000;
                endC = 0x77ffea00;
                backgroundSwitcher.setImageResource(R.mipmap.bg_clean_orange);
                break;
            case 1:
                startC = 0x77ffea00;
                endC = 0x7700ff00;
                backgroundSwitcher.setImageResource(R.mipmap.bg_clean_green);
                break;
            default:
                startC = 0x77000000;
                endC = 0x77ffea00;
                break;
        }
        final int fStartC = startC;
        final int fEndC = endC;
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        Animation animation = new Animation() {
            int currentColor;

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Blends between the two colors by progress, using the argb evaluator.
                currentColor = (int) evaluator.evaluate(interpolatedTime, fStartC, fEndC);
            }
        };
        animation.setDuration(500);
        backgroundSwitcher.startAnimation(animation);
    }

    /**
     * Changes the header for the result view and slides the ad list up into place.
     */
    private void animateAdIn() {
        sizeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50f);
        canCleanText.setVisibility(View.GONE);
        unitText.setVisibility(View.GONE);
        final RelativeLayout.LayoutParams adParams = (RelativeLayout.LayoutParams) adRecyclerView.getLayoutParams();
        final Animation animation = new Animation() {
            int topMarginMax = CleanupScreenHelper.screenWidth - CleanupScreenHelper.scaleByHeight(204) - CleanupScreenHelper.scaleByHeight(60);
            int topMarginMin = CleanupScreenHelper.scaleByHeight(204) + CleanupScreenHelper.scaleByHeight(60);

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The top margin falls linearly from 10 dp plus (topMarginMax - topMarginMin) at
                // the start to 10 dp at the end, so the list moves up into its final spot.
                adParams.topMargin = UIUtil.dip2px(10.0f) + (int) ((topMarginMax - topMarginMin) * (1 - interpolatedTime));
                adRecyclerView.requestLayout();
            }
        };
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The list is made visible only when the slide starts, so it never shows in its
                // final spot first.
                adRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(200);
        // Waits 300 ms before starting, and skips the animation if the activity has gone by then.
        handler.postDelayed(() -> startAdAnimation(animation), 300);
    }

    private void startAdAnimation(Animation animation) {
        if (isActivityAlive()) {
            adRecyclerView.startAnimation(animation);
        }
    }

    /**
     * Over 500 ms, slides the clean button up from below the edge, moves the list top from 275 to
     * 204 scaled units, and shrinks the background; at halfway the list top is about 239.5 scaled
     * units.
     */
    private void animateButtonOut() {
        Animation animation = new Animation() {
            int listTopStart = CleanupScreenHelper.scaleByHeight(275);
            int listTopEnd = CleanupScreenHelper.scaleByHeight(204);
            int buttonBottomStart = -CleanupScreenHelper.scaleByHeight(65);
            int buttonBottomEnd = CleanupScreenHelper.scaleByHeight(20);
            int bgBottomStart = CleanupScreenHelper.screenWidth - CleanupScreenHelper.scaleByHeight(320);
            int bgBottomEnd = CleanupScreenHelper.screenWidth - CleanupScreenHelper.scaleByHeight(240);
            RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) cleanButton.getLayoutParams();
            RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) listLayout.getLayoutParams();
            RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) backgroundSwitcher.getLayoutParams();

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                buttonParams.bottomMargin = (int) (buttonBottomStart + (buttonBottomEnd - buttonBottomStart) * interpolatedTime);
                cleanButton.requestLayout();
                listParams.topMargin = (int) (listTopStart + (listTopEnd - listTopStart) * interpolatedTime);
                listLayout.requestLayout();
                bgParams.bottomMargin = (int) (bgBottomStart + (bgBottomEnd - bgBottomStart) * interpolatedTime);
                backgroundSwitcher.requestLayout();
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If nothing was found, the button is hidden and the result is shown at once
                // instead of waiting for a clean.
                if (totalSize <= 0) {
                    cleanButton.setVisibility(View.GONE);
                    showResult(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(500);
        animation.setInterpolator(new SmoothInterpolator());
        cleanButton.startAnimation(animation);
    }

    @Override
    public void onBackPressed() {
        // An open red pack is closed first, and the screen stays open.
        if (redPackShowing) {
            redPackView.dismiss();
            redPackShowing = false;
            return;
        }
        finish();
        if (state == 3) {
            StatReporter.report(82645);
        }
    }

    /**
     * Shows or hides the scanning light. The light moves from 123 dp above its place to 900 dp
     * below every 2 s and repeats until hidden; the animation object is made once and reused.
     */
    private void setScanLightVisible(boolean visible) {
        if (visible) {
            if (lightAnimation == null) {
                lightAnimation = new TranslateAnimation(0, 0, -UIUtil.dip2px(123.0f), UIUtil.dip2px(900.0f));
            }
            scanLightView.setVisibility(View.VISIBLE);
            lightAnimation.setDuration(2000);
            lightAnimation.setRepeatMode(Animation.RESTART);
            lightAnimation.setRepeatCount(Animation.INFINITE);
            scanLightView.startAnimation(lightAnimation);
        } else {
            scanLightView.clearAnimation();
            scanLightView.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the device id and each task's report info with "@@" separators, then stores false
     * under "C_C_F" so the report is not sent again.
     */
    private void reportCleanedItems() {
        StringBuilder sb = new StringBuilder();
        sb.append(DeviceUtil.getDeviceId()).append("@@");
        for (ScanItemTask task : scanTasks) {
            sb.append(task.getReportInfo()).append("@@");
        }
        StatReporter.report(80154, ReportDataBuilder.build(33, 0, sb.toString()));
        ConfigStore.getInstance().putBoolean("C_C_F", false);
    }

    /**
     * Shows the red pack at most once per "C_R_P_T_L" days (default 3). A limit of 0 turns it off,
     * and a red pack ad must have loaded.
     */
    private void tryShowRedPack() {
        if (!isActivityAlive()) {
            return;
        }
        int limit = ConfigStore.getInstance().getInt("C_R_P_T_L", 3);
        long lastTime = ConfigStore.getInstance().getLong("C_R_P_T_L_T", 0L);
        int timeDiff = GoldTimeUtil.getDayDiff(System.currentTimeMillis(), lastTime);
        LogUtil.i(TAG, "last time=" + lastTime + " | limit=" + limit + " | diff=" + timeDiff + " | model=" + (adModel != null));
        // For example, with limit 3, a red pack last shown two days ago gives a diff of 2 and is
        // skipped, while three days passes. A stored time of 0 skips the diff-against-limit test.
        if (limit != 0 && timeDiff != 0 && (lastTime == 0 || timeDiff >= limit) && adModel != null) {
            // The show time is saved before the dialog opens, so the next check counts days from
            // now.
            ConfigStore.getInstance().putLong("C_R_P_T_L_T", System.currentTimeMillis());
            redPackView.setVisibility(View.VISIBLE);
            // The title comes from config key "C_R_P_T" with a built-in default; the body text and
            // icon come from the stored ad.
            String title = ConfigStore.getInstance().getString("C_R_P_T", "恭喜你，通过清理获得一个红包");
            String text = adModel.text;
            redPackView.setIcon(adModel.iconUrl);
            redPackView.setContent(text, title);
            redPackView.setOnPositiveClickListener(this::onRedPackPositive);
            redPackView.setOnNegativeClickListener(this::onRedPackNegative);
            redPackView.show();
            adManager.onAdShow(adToken, adModel);
            redPackShowing = true;
            StatReporter.report(83233);
        }
    }

    /**
     * Reports the click to the ad manager with the stored token, then closes the dialog.
     */
    private void onRedPackPositive(View view) {
        adManager.onAdClick(adToken, adModel);
        redPackView.dismiss();
        StatReporter.report(83234);
        redPackShowing = false;
    }

    /**
     * Closes the dialog without reporting an ad click.
     */
    private void onRedPackNegative(View view) {
        redPackView.dismiss();
        StatReporter.report(83235);
        redPackShowing = false;
    }
}
