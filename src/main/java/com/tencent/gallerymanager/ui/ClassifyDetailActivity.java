/*
 * Shows a grid of images for one category or one folder, chosen by the intent extras, and keeps it
 * in step with events. onCreate reads the extras before it builds the views and
 * ClassifyDetailAdapter, because both depend on itemType and classifyId. It then subscribes to
 * EventBus and unsubscribes in onDestroy. Gallery events (GifUpdateEvent) and classification
 * events (ClassifyStateEvent) add, delete or refresh adapter items; classification results are
 * buffered in a queue and flushed in batches. Clicks switch among a browse state and three edit
 * modes (upload, upload-all, remove), each showing a different mix of top and bottom bars.
 */
package com.tencent.gallerymanager.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.ad.AdManager;
import com.tencent.gallerymanager.bean.AbsImageInfo;
import com.tencent.gallerymanager.bean.ClassifyItem;
import com.tencent.gallerymanager.bean.EventPayload;
import com.tencent.gallerymanager.bean.ImageInfo;
import com.tencent.gallerymanager.bean.ImageInfoUtil;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.RemoteImageDelProxy;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.data.ImageDataManager;
import com.tencent.gallerymanager.event.BabyInfoChangedEvent;
import com.tencent.gallerymanager.event.ClassifyStateEvent;
import com.tencent.gallerymanager.event.GifUpdateEvent;
import com.tencent.gallerymanager.event.OpenOptimizeFromLoginEvent;
import com.tencent.gallerymanager.event.StartBabyInfoMenuEvent;
import com.tencent.gallerymanager.event.StartBabyListFragmentEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.listener.ImageActionListener;
import com.tencent.gallerymanager.listener.ImageSelectionListener;
import com.tencent.gallerymanager.service.classification.obj.ClassifyResult;
import com.tencent.gallerymanager.share.ShareListener;
import com.tencent.gallerymanager.share.ShareManager;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.story.StoryChangeEvent;
import com.tencent.gallerymanager.story.StoryChangeInfo;
import com.tencent.gallerymanager.story.StoryObserver;
import com.tencent.gallerymanager.story.StoryObserverRegistry;
import com.tencent.gallerymanager.tips.SlimTipsPolicy;
import com.tencent.gallerymanager.ui.adapter.AdViewHolder;
import com.tencent.gallerymanager.ui.adapter.ClassifyDetailAdapter;
import com.tencent.gallerymanager.ui.adapter.DataChangeListener;
import com.tencent.gallerymanager.ui.adapter.EditMode;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.components.layout.LayoutConfig;
import com.tencent.gallerymanager.ui.components.twowayview.SpacingItemDecoration;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayView;
import com.tencent.gallerymanager.ui.login.LoginDialogBuilder;
import com.tencent.gallerymanager.ui.report.classify.ClassifyStatReporter;
import com.tencent.gallerymanager.ui.view.CloudButton;
import com.tencent.gallerymanager.ui.view.TipsView;
import com.tencent.gallerymanager.ui.view.TipsViewListener;
import com.tencent.gallerymanager.ui.view.TrafficLightLoading;
import com.tencent.gallerymanager.utils.DelayUtils;
import com.tencent.gallerymanager.util.FileSizeUtil;
import com.tencent.gallerymanager.util.ToastUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The activity is its own listener for view clicks, adapter selection, action and data callbacks,
 * and story changes, so the adapter and StoryObserverRegistry call back into the methods below.
 */
public class ClassifyDetailActivity extends BaseActivity2
        implements View.OnClickListener, ImageSelectionListener, ImageActionListener, DataChangeListener, StoryObserver {
    private String classifyName;
    /**
     * Category id from the intent, -1 if the extra is absent. It is compared against fixed ids
     * (14, 1000, 10000, 20000) to pick titles, menu entries and tips, and it filters incoming
     * ClassifyResult objects.
     */
    int classifyId;
    /**
     * Chooses the data source in loadData: 1 reads the folder at folderPath, 3 reads by
     * classifyName, and 4 or 5 read by classifyId. Any other value loads nothing. It also gates
     * which GifUpdateEvent types are applied.
     */
    private int itemType;
    /**
     * Used only when itemType is 1, both for loading and for matching folder-change events
     * case-insensitively.
     */
    private String folderPath;
    Context context;
    private View rootLayout;
    private TextView topBarTitle;
    private TextView editorTitle;
    private TextView rightText;
    /**
     * Built on the first showMoreMenu call and reused afterwards; only the move-out label and the
     * baby red dot are refreshed on later shows.
     */
    PopupWindow menuPopup;
    CloudButton cloudButton;
    private View topBarView;
    private View topBarShadow;
    private View editorTopBar;
    private View editorBottomBar;
    private View commonEditorLayout;
    View editorCenterBtn;

    TwoWayView recyclerView;
    ClassifyDetailAdapter adapter;
    View moreBtn;
    private View closeEditorBtn;
    private View backButton;
    private View deleteButton;
    private View shareButton;
    private View bottomWideView;
    private TrafficLightLoading trafficLight;
    /**
     * Pixel gap from LayoutConfig, used for both the horizontal and the vertical spacing of the
     * grid decoration.
     */
    private int spacing;
    private GlideImageLoader<ClassifyItem> imageLoader;
    TipsView tipsView;

    // 3：上传选择，4：全选上传，5：非编辑状态，6：移出
    private int editMode = 5;
    /**
     * Holds ClassifyResult objects for this screen until flushClassifyResults drains them into the
     * adapter. It is created in loadIntentData even when there is no intent, so event handlers
     * never see it null.
     */
    private LinkedBlockingQueue<ClassifyResult> classifyQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // loadIntentData must run before initViews: initViews passes itemType and classifyId to
        // the adapter and ends by calling loadData.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_classify_detail);
        loadIntentData();
        initViews();
        showMoreRedDot();

        // Registering only after initViews means the onEventMainThread handlers, which use
        // adapter, trafficLight and topBarTitle, run against built views.
        EventBus.getDefault().register(this);
    }

    /**
     * Missing extras give -1 for the ints and null for the strings; a null intent leaves the field
     * defaults (0 and null), and loadData then loads nothing for itemType 0.
     */
    private void loadIntentData() {
        //初始化
        Intent intent = getIntent();
        if (intent != null) {
            itemType = intent.getIntExtra("extra_item_type", -1);
            classifyId = intent.getIntExtra("extra_classify_id", -1);
            classifyName = intent.getStringExtra("extra_classify_name");
            folderPath = intent.getStringExtra("extra_folder_path");
        }
        classifyQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Only category 1000 gets the red dot. The stored flag defaults to true, so the dot shows
     * until the more button is tapped; onClick then writes false and hides it.
     */
    private void showMoreRedDot() {
        if (classifyId == 1000) {
            boolean isShow = PrefStore.getInstance().getBoolean("R_D_S_B_M", true);
            if (isShow) {
                findViewById(R.id.iv_more_reddot).setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Shows a storage-size tip for the current images. While classification runs it returns early
     * unless classifyId is 20000, and SlimTipsPolicy may reject the id or count. Otherwise it sums
     * the size of each image and formats the total. Only ids 14 and 20000 have a message text;
     * every other id shows nothing. For example, two images of 1,500,000 and 500,000 bytes give a
     * total of 2,000,000, passed to FileSizeUtil.formatSize.
     */
    private void checkSlimTips(ArrayList<AbsImageInfo> imageInfos) {
        if (classifyId != 20000 && ClassifyManager.getInstance().isClassifying()) {
            return;
        }
        if (!SlimTipsPolicy.shouldShow(classifyId, imageInfos.size())) {
            return;
        }
        // The total accumulates in a long so many large files can be summed without overflowing an
        // int.
        long size = 0;
        for (AbsImageInfo imageInfo : imageInfos) {
            size += imageInfo.size;
        }
        String tips = null;
        if (classifyId == 14) {
            tips = String.format(getString(R.string.album_slim_tips_text), FileSizeUtil.formatSize(size));
        }
        if (classifyId == 20000) {
            tips = String.format(getString(R.string.album_slim_tips_screen), FileSizeUtil.formatSize(size));
        }
        if (tips != null) {
            // Wraps the message in a StoryChangeEvent of type 1 so TipsView can render it like a
            // story tip, shown directly.
            StoryChangeEvent event = new StoryChangeEvent();
            event.type = 1;
            event.content = tips;
            tipsView.showTips(event, StoryChangeInfo.SHOW_DIRECT);
            tipsView.setTipsViewListener(new TipsViewListener() {
                @Override
                public void onTipsClick() {
                    return;
                }

                @Override
                public void onSumBtnClick(int backupId) {
                    // The tip's button id 1 posts OpenOptimizeFromLoginEvent for this category and
                    // closes the screen; any other id only reports.
                    switch (backupId) {
                        case 1:
                            EventBus.getDefault().post(new OpenOptimizeFromLoginEvent(classifyId));
                            // finish() only schedules the close, so the report on the following
                            // line still runs.
                            finish();

                            ReportFacade.report(80484);
                            break;
                        case 0:
                        default:
                            ReportFacade.report(80486);
                            break;
                    }
                }

                @Override
                public void onViewTypeChange(int viewType) {
                }

                @Override
                public void onTipsClose() {
                }
            });
        }
    }

    /**
     * Finds every view and wires clicks to this activity. It sets up the grid, the adapter with
     * its header, footer and ad callbacks, recycling and scroll behaviour, then sets the title and
     * loads the first data set.
     */
    private void initViews() {
        spacing = LayoutConfig.getInstance(this).getItemSpacing();
        rootLayout = findViewById(R.id.rl_root);
        topBarView = findViewById(R.id.include_top_bar);
        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        editorTopBar = findViewById(R.id.include_editor_top_bar);
        editorBottomBar = findViewById(R.id.include_editor_bottom_bar);
        commonEditorLayout = findViewById(R.id.common_editor_layout);
        topBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        editorTitle = (TextView) findViewById(R.id.tv_editor_title);
        backButton = findViewById(R.id.iv_back);
        deleteButton = findViewById(R.id.iv_editor_delete);
        shareButton = findViewById(R.id.iv_editor_share);
        editorCenterBtn = findViewById(R.id.iv_editor_center);
        closeEditorBtn = findViewById(R.id.iv_close_editor);
        rightText = (TextView) findViewById(R.id.tv_editor_right);
        bottomWideView = findViewById(R.id.tv_bottom_wide);
        moreBtn = findViewById(R.id.iv_more);
        cloudButton = (CloudButton) findViewById(R.id.btn_top_cloud);
        trafficLight = (TrafficLightLoading) findViewById(R.id.traffic_light);
        tipsView = (TipsView) findViewById(R.id.classify_tips_view);
        recyclerView = (TwoWayView) findViewById(R.id.two_way_view);

        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        editorCenterBtn.setOnClickListener(this);
        closeEditorBtn.setOnClickListener(this);
        bottomWideView.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        cloudButton.setOnClickListener(this);
        cloudButton.setNeedHide(true);
        rightText.setOnClickListener(this);

        recyclerView = (TwoWayView) findViewById(R.id.two_way_view);
        // addItemDecoration
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, spacing));
        // The adapter's content changes do not alter the view's own size, which lets RecyclerView
        // skip relayout of the container on item updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLongClickable(true);
        recyclerView.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);
        imageLoader = new GlideImageLoader<>(this);
        // Preloads thumbnails for the next 10 items in the scroll direction once imageLoader is
        // attached below.
        imageLoader.setPreloadCount(10);

        // The adapter receives itemType and classifyId at construction, which is why the intent
        // must already be read.
        adapter = new ClassifyDetailAdapter(this, itemType, classifyId, imageLoader);
        adapter.setOnHeaderClickListener(new ClassifyDetailAdapter.OnHeaderClickListener() {
            @Override
            public void onSelectClick(View v, int position) {
                adapter.toggleSelected(position);
            }
        });

        // Footer actions are keyed by EditMode; the adapter shows the footer for the current edit
        // type, and in NONE a click does nothing.
        adapter.setFooterClickListener(EditMode.NONE, new ClassifyDetailAdapter.OnFooterClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        adapter.setFooterClickListener(EditMode.UPLOAD, new ClassifyDetailAdapter.OnFooterClickListener() {
            @Override
            public void onClick(View v) {
                // confirmBackup reads the current selection, so it must run before resetSelection
                // clears it.
                confirmBackup();
                adapter.setEditing(false);
                adapter.resetSelection();
            }
        });

        adapter.setFooterClickListener(EditMode.UPLOAD_ALL, new ClassifyDetailAdapter.OnFooterClickListener() {
            @Override
            public void onClick(View v) {
                confirmBackup();
                adapter.setEditing(false);
                adapter.resetSelection();
            }
        });

        adapter.setFooterClickListener(EditMode.REMOVE, new ClassifyDetailAdapter.OnFooterClickListener() {
            @Override
            public void onClick(View v) {
                // 实际移出操作
                if (adapter != null && adapter.getSelectedCount() > 0) {
                    ClassifyManager.getInstance().moveOut(adapter.getSelectedImages(), classifyId);
                    ClassifyStatReporter.reportMoveOut(classifyId, adapter.getSelectedCount());
                } else {
                    ToastUtils.show(R.string.str_move_out_no_photo, ToastUtils.TipType.TYPE_ORANGE);
                }
            }
        });

        // The adapter gets this category's inline ad and banner ad; onItemClick handles taps on
        // these rows as item types 4 and 3.
        adapter.setAdData(AdManager.getInstance().getAd(classifyId), AdManager.getInstance().getBannerAd(classifyId));
        adapter.setAdCallbackListener(new AdViewHolder.AdCallbackListener() {

            @Override
            public void onAdView(String posId) {
                ClassifyStatReporter.reportAdView(classifyId);
            }
        });

        // The casts only pick the interface each setter expects; all three point back to this
        // activity.
        adapter.setDataChangeListener((DataChangeListener) this);
        adapter.setImageSelectionListener((ImageSelectionListener) this);
        adapter.setImageActionListener((ImageActionListener) this);
        //设置Adapter
        recyclerView.setAdapter(adapter);
        // View type 1 may keep up to 40 spare holders. With the item view cache at 0, views that
        // scroll off go straight to the pool, so the recycler listener fires for each.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 40);
        recyclerView.setItemViewCacheSize(0);

        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Clears any pending or shown Glide load on the recycled view, so a reused cell
                // does not flash or receive the previous image.
                Glide.with(ClassifyDetailActivity.this).clear(holder.itemView);
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Glide loads pause while the user drags and resume once the list is idle or
                // settling. The at-top flag, which drives the top bar shadow, is only rechecked in
                // those two states.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (adapter.getItemCount() > 0) {
                            View view = recyclerView.getChildAt(0);
                            if (view != null) {
                                // At top means the first visible adapter position is 0 and the
                                // first child's top edge sits exactly at 0; any scroll of one
                                // pixel clears it.
                                if (((SpannableGridLayoutManager) recyclerView.getLayoutManager()).findFirstVisiblePosition() == 0 && view.getTop() == 0) {
                                    setAtTop(true);
                                } else {
                                    setAtTop(false);
                                }
                            }
                        }
                        Glide.with(ClassifyDetailActivity.this).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(ClassifyDetailActivity.this).pauseRequests();
                        break;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

        });

        // Attached after setAdapter, with the adapter serving as both data source and preload
        // model for imageLoader.
        imageLoader.attach(recyclerView, adapter, adapter);

        // Turning off change animations makes notifyItemChanged rebind in place instead of
        // cross-fading, which avoids flicker when single thumbnails refresh.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        setShadowView(topBarShadow);
        // The screen opens scrolled to the top, so the shadow starts in its at-top state before
        // any scroll event.
        setAtTop(true);

        if (!TextUtils.isEmpty(classifyName)) {
            // Category 1000 shows the name saved in preferences when one exists and otherwise
            // falls back to the intent name. An empty intent name leaves the title from the layout
            // untouched.
            if (this.classifyId == 1000) {
                String babyName = PrefStore.getInstance().getString("CLSI_BBN", "");
                if (!TextUtils.isEmpty(babyName)) {
                    topBarTitle.setText(babyName);
                } else {
                    topBarTitle.setText(classifyName);
                }
            } else {
                topBarTitle.setText(classifyName);
            }
        }

        if (itemType == 1) {
            // INVISIBLE rather than GONE keeps the button's space so the top bar layout does not
            // shift for folders.
            moreBtn.setVisibility(View.INVISIBLE);
        }

        // The editor bottom bar stays hidden until setEditMode shows it.
        editorBottomBar.setVisibility(View.INVISIBLE);
        loadData();
    }

    /**
     * Builds a fresh list from the source chosen by itemType. Types 3, 4 and 5 also require
     * classifyId not 0 and a non-empty classifyName; type 1 requires folderPath. When the list is
     * empty the adapter is not called, so previously shown items stay, and no tip is checked.
     */
    private void loadData() {
        ArrayList<AbsImageInfo> imageInfos = new ArrayList<>();
        switch (itemType) {
            case 3:
                if (classifyId != 0 && !TextUtils.isEmpty(classifyName)) {
                    ArrayList<AbsImageInfo> threeContent = ClassifyManager.getInstance().getImagesByName(classifyName);
                    if (threeContent != null) {
                        imageInfos.addAll(threeContent);
                    }
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(folderPath)) {
                    ArrayList<ImageInfo> folderContent = ImageDataManager.getInstance().getFolderImages(folderPath);
                    if (folderContent != null) {
                        imageInfos.addAll(folderContent);
                    }
                }
                break;
            case 4:
            case 5:
                if (classifyId != 0 && !TextUtils.isEmpty(classifyName)) {
                    ArrayList<AbsImageInfo> classifyResultInfoList = ClassifyManager.getInstance().getImagesById(classifyId);
                    if (classifyResultInfoList != null) {
                        imageInfos.addAll(classifyResultInfoList);
                    }
                }
                break;
        }

        if (imageInfos.size() > 0) {
            // The "init" tag tells the adapter this payload is the full data set rather than an
            // add or delete.
            EventPayload<AbsImageInfo> initPayload = new EventPayload<>(imageInfos, "init");
            adapter.updateData(initPayload);
            checkSlimTips(imageInfos);
        }
    }

    /**
     * Estimates how far the grid has scrolled as (first visible position + 1) × first child height
     * − decorated bottom of the first child. With first position 2, height 300 and decorated
     * bottom 150 this gives 3 × 300 − 150 = 750. Negative results are returned as 0, and with no
     * adapter, no items or no child the offset is 0.
     */
    final int getScrollOffset() {
        if (this.recyclerView != null && this.adapter != null && this.adapter.getItemCount() > 0) {
            View view = this.recyclerView.getChildAt(0);
            if (view != null) {
                SpannableGridLayoutManager gridLayoutManager = (SpannableGridLayoutManager) this.recyclerView.getLayoutManager();
                int offset = (gridLayoutManager.findFirstVisiblePosition() + 1) * view.getHeight() - gridLayoutManager.getDecoratedBottom(view);
                return offset > -1 ? offset : 0;
            }
        }
        return 0;
    }

    @Override
    protected void setTopOffset(View v, int offset) {
        // Applies the offset as a top margin both to the given view and to the editor top bar, so
        // whichever bar is visible sits at the same height. Both must be laid out in a
        // RelativeLayout or the cast fails.
        if (v != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.setMargins(0, offset, 0, 0);
            v.setLayoutParams(params);
        }

        if (editorTopBar != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editorTopBar.getLayoutParams();
            params.setMargins(0, offset, 0, 0);
            editorTopBar.setLayoutParams(params);
        }
    }

    @Override
    protected void setBottomOffset(View v, int offset) {
        // Mirror of setTopOffset for bottom margins, keeping the editor bottom bar aligned with
        // the given view.
        if (v != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            params.setMargins(0, 0, 0, offset);
            v.setLayoutParams(params);
        }

        if (editorBottomBar != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editorBottomBar.getLayoutParams();
            params.setMargins(0, 0, 0, offset);
            editorBottomBar.setLayoutParams(params);
        }
    }

    /**
     * @param editMode 3：上传选择，4：全选上传，5：非编辑状态，6：移出
     */
    private void setEditMode(int editMode) {
        // The mode is recorded first; onClick checks it to decide whether the center and wide
        // bottom buttons act.
        this.editMode = editMode;
        if (adapter != null) {
            // Each mode sets bar visibility, clears the adapter selection and sets the adapter's
            // edit type. A value outside 3 to 6 only changes editMode and still triggers the full
            // rebind below.
            switch (editMode) {
                case 4:
                    // Mode 4 with an empty grid shows a toast and returns before any bar change or
                    // rebind.
                    if (adapter.getItemCount() < 1) {
                        ToastUtils.show(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }

                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    editorBottomBar.setVisibility(View.VISIBLE);
                    // Mode 4 shows the shared editor layout; mode 3 hides it. Both keep the center
                    // upload button visible.
                    commonEditorLayout.setVisibility(View.VISIBLE);
                    bottomWideView.setVisibility(View.INVISIBLE);
                    editorCenterBtn.setVisibility(View.VISIBLE);
                    adapter.resetSelection();
                    adapter.setEditing(true);
                    adapter.setEditType(EditMode.UPLOAD_ALL);
                    break;
                case 3:
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    editorBottomBar.setVisibility(View.VISIBLE);
                    commonEditorLayout.setVisibility(View.INVISIBLE);
                    bottomWideView.setVisibility(View.INVISIBLE);
                    editorCenterBtn.setVisibility(View.VISIBLE);
                    adapter.resetSelection();
                    adapter.setEditing(true);
                    adapter.setEditType(EditMode.UPLOAD);
                    break;
                case 5:
                    topBarView.setVisibility(View.VISIBLE);
                    editorTopBar.setVisibility(View.INVISIBLE);
                    editorBottomBar.setVisibility(View.INVISIBLE);
                    bottomWideView.setVisibility(View.INVISIBLE);
                    editorCenterBtn.setVisibility(View.INVISIBLE);
                    // Leaving edit mode also restores the translucent status bar color.
                    setStatusBarColor(R.color.standard_trans_black);
                    adapter.resetSelection();
                    adapter.setEditing(false);
                    adapter.setEditType(EditMode.NONE);
                    break;
                case 6:
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    editorBottomBar.setVisibility(View.VISIBLE);
                    commonEditorLayout.setVisibility(View.INVISIBLE);
                    // Remove mode swaps the center upload button for the wide bottom button, which
                    // performs the move-out.
                    bottomWideView.setVisibility(View.VISIBLE);
                    editorCenterBtn.setVisibility(View.INVISIBLE);
                    adapter.resetSelection();
                    adapter.setEditing(true);
                    adapter.setEditType(EditMode.REMOVE);
                    break;
            }

            // A full rebind lets every cell redraw its checkbox and selection state for the new
            // mode.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * With a selection count above 0, delete, share and the center button are enabled at full
     * alpha and the title shows the count, for example 3 gives the select_count text formatted
     * with 3. At 0 they are disabled, delete and share drop to alpha 0.3 and the zero-selection
     * hint is shown. The right label offers deselect-all when everything is selected and
     * select-all otherwise.
     */
    private void updateEditorTitle(boolean isSelectAll, int selectCount) {
        if (selectCount > 0) {
            deleteButton.setEnabled(true);
            shareButton.setEnabled(true);
            deleteButton.setAlpha(1.0f);
            shareButton.setAlpha(1.0f);
            editorCenterBtn.setEnabled(true);
            editorTitle.setText(String.format(getString(R.string.select_count), selectCount));
        } else {
            deleteButton.setEnabled(false);
            shareButton.setEnabled(false);
            deleteButton.setAlpha(0.3f);
            shareButton.setAlpha(0.3f);
            editorCenterBtn.setEnabled(false);
            editorTitle.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }

        if (isSelectAll) {
            rightText.setText(getString(R.string.choose_no_all));
        } else {
            rightText.setText(getString(R.string.choose_all));
        }
    }

    @Override
    protected View getTopView() {
        return topBarView;
    }

    @Override
    protected View getBottomView() {
        // The grid, not the editor bottom bar, is handed to the base class as the bottom view; the
        // editor bar follows through setBottomOffset.
        return recyclerView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_editor_center:
                // The center button starts a backup only in the upload modes 3 and 4.
                if (this.editMode == 4 || this.editMode == 3) {
                    confirmBackup();
                }
                break;
            case R.id.tv_bottom_wide:
                // The wide bottom button acts only in remove mode 6, the same check as the REMOVE
                // footer.
                if (this.editMode == 6) {
                    // 实际移出操作
                    if (adapter != null && adapter.getSelectedCount() > 0) {
                        ClassifyManager.getInstance().moveOut(adapter.getSelectedImages(), classifyId);
                        ClassifyStatReporter.reportMoveOut(classifyId, adapter.getSelectedCount());
                    } else {
                        ToastUtils.show(R.string.str_move_out_no_photo, ToastUtils.TipType.TYPE_ORANGE);
                    }
                }
                break;
            case R.id.iv_editor_delete:
                // Delete is ignored unless at least one image is selected.
                if (adapter != null && adapter.getSelectedImages() != null && adapter.getSelectedImages().size() > 0) {
                    deleteImages(adapter.getSelectedImages());
                }
                break;
            case R.id.iv_editor_share:
                if (adapter != null) {
                    // The selection is copied before setEditMode(5) resets the adapter's
                    // selection, and the share uses that copy.
                    ArrayList<AbsImageInfo> shareImages = new ArrayList<>(adapter.getSelectedImages());
                    setEditMode(5);
                    ShareManager.share(this, shareImages, new ShareListener(shareImages) {
                        @Override
                        public void onShareFaild() {
                            ToastUtils.show(R.string.share_faild, ToastUtils.TipType.TYPE_ORANGE);
                        }
                    });

                    ClassifyStatReporter.reportShare(classifyId);
                }

                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                // Opening the menu clears the red dot for good by storing false under the same key
                // read in showMoreRedDot.
                showMoreMenu(moreBtn);
                PrefStore.getInstance().putBoolean("R_D_S_B_M", false);
                findViewById(R.id.iv_more_reddot).setVisibility(View.GONE);
                ReportFacade.report(80616);
                break;
            case R.id.btn_top_cloud:
                // Opening the cloud feature goes through a login dialog; the cloud button only
                // proceeds after the user confirms.
                LoginDialogBuilder.create(this).setMessage(Html.fromHtml(getString(R.string.dialog_login_msg_open_cloud))).show(new LoginDialogBuilder.LoginCallback() {
                    @Override
                    public void onConfirm(int ref) {
                        cloudButton.onCloudBtnClick(true);
                    }
                });

                break;
            case R.id.iv_close_editor:
                setEditMode(5);
                break;
            // 全选，反选
            case R.id.tv_editor_right:
                // Toggles between selecting everything and nothing, matching the label set in
                // updateEditorTitle.
                if (adapter.isAllSelected()) {
                    adapter.selectAll(false);
                } else {
                    adapter.selectAll(true);
                }
                break;
        }
    }

    @Override
    public void onImageSelected(String filePath) {

    }

    @Override
    public void onImageDeselected(String filePath) {

    }

    @Override
    public void onImageChanged(String imageKey) {
        if (!isActive()) {
            return;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // While editing, a tap toggles selection only on an item of view type 1 or on the backup
        // control; other rows such as ads are ignored.
        if (adapter != null && adapter.isEditing()) {
            if (1 == adapter.getItemViewType(position) || v.getId() == R.id.tv_classify_detail_backup) {
                adapter.toggleSelected(position);
            }
        } else {
            // Outside edit mode, positions out of range and null items are dropped before the item
            // type is read.
            if (adapter == null || position <= -1 || position >= adapter.getItemCount()) {
                return;
            }

            ClassifyItem clsitem = adapter.getItem(position);
            if (clsitem == null) {
                return;
            }

            int type = clsitem.type;
            if (1 == type) {
                try {
                    ClassifyItem item = adapter.getItem(position);
                    if (item == null) {
                        return;
                    }

                    AbsImageInfo curInfo = item.imageInfo;
                    // Videos open through DelayUtils.openFile. Photos first clear Glide's memory
                    // cache, then open PhotoViewActivity at the tapped image's key with a copy of
                    // every image in the adapter.
                    if (ImageInfoUtil.isVideo(curInfo)) {

                        DelayUtils.openFile(this, curInfo.path);

                    } else {

                        Glide.get(getApplicationContext()).clearMemory();
                        PhotoViewActivity.launch(this, curInfo.getUpperKey(), new ArrayList<AbsImageInfo>(adapter.getAllImages()), fromPage);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (4 == type){

                // An inline ad row (type 4) is closed when the tap lands on remark_tv, and any
                // other tap opens it. Closing removes the row with a "delete_banner_ad" payload
                // holding an ImageInfo whose only set field is sortIndex, copied from the ad's
                // index, so the adapter can find the row.
                if(v.getId() == R.id.remark_tv && clsitem.adInfo != null ){
                    AdManager.getInstance().closeAd(clsitem.adInfo);

                    ArrayList<ImageInfo> notify = new ArrayList<>();
                    ImageInfo info = new ImageInfo();
                    info.sortIndex = clsitem.adInfo.index;
                    notify.add(info);
                    EventPayload<ImageInfo> imgPayload = new EventPayload<>(notify, "delete_banner_ad");
                    adapter.updateData(imgPayload);
                }else{
                    AdManager.getInstance().openAd(this, clsitem.adInfo);
                }

            }else if(3 == type && clsitem.bannerAdInfo != null){

                // A banner row (type 3) closes on its close icon and opens on its thumbnail; taps
                // elsewhere in the row do nothing.
                if(v.getId() == R.id.iv_ad_close) {
                    AdManager.getInstance().closeAd(clsitem.bannerAdInfo);

                    ArrayList<ImageInfo> notify = new ArrayList<>();
                    ImageInfo info = new ImageInfo();
                    info.sortIndex = clsitem.bannerAdInfo.index;
                    notify.add(info);
                    EventPayload<ImageInfo> imgPayload = new EventPayload<>(notify, "delete_banner_ad");
                    adapter.updateData(imgPayload);
                } else if(v.getId() == R.id.img_photo_thumb) {
                    AdManager.getInstance().openAd(this, clsitem.bannerAdInfo);
                }
            } else {
                // Any other row type, such as a header, enters upload mode 3 only via its backup
                // control and preselects that position; the toggle must follow setEditMode, which
                // clears the selection.
                if (v.getId() == R.id.tv_classify_detail_backup) {
                    setEditMode(3);
                    adapter.toggleSelected(position);
                }
            }
        }
    }

    @Override
    public void onItemLongClick(View v, int position) {
        // Long press does nothing while editing. During classification it is refused for every
        // source except folders (itemType 1).
        if (adapter == null || adapter.isEditing()) {
            return;
        }

        if (ClassifyManager.getInstance().isClassifying() && this.itemType != 1) {
            ToastUtils.show(R.string.str_classify_can_not_edit, ToastUtils.TipType.TYPE_ORANGE);
        } else {
            DelayUtils.delay(100L);
            ClassifyStatReporter.reportLongClick(classifyId);
            // setEditMode(4) clears the selection, so the pressed item is toggled afterwards to
            // start the selection with it.
            setEditMode(4);
            adapter.toggleSelected(position);
        }
    }

    private void deleteImages(ArrayList<AbsImageInfo> images) {
        // Refuses to delete while the adapter is processing an update, with a toast instead.
        if (adapter.isProcessing()) {
            ToastUtils.show(R.string.str_classify_processing, ToastUtils.TipType.TYPE_ORANGE);
        } else {
            final int removeLen = images != null ? images.size() : 0;
            // The delete proxy reports how many images were removed. Equal to the request means
            // full success. One short matches the second branch, so a single-image request that
            // deletes 0 shows partly_success_1, not partly_success_2. For 5 requested and 2
            // deleted, the last message has $1$ replaced by 5 and $2$ by 2.
            getManagerHolder().getRemoteImageDelProxy().delete(this, images, new RemoteImageDelProxy.RemoteImageDelCallBack(images) {


                @Override
                public void onDeleteResult(int count) {
                    if (removeLen == count) {
                        ToastUtils.showText(getResources().getString(R.string.timeline_delete_all_success));
                    } else if ((removeLen - 1) == count) {
                        String message = getResources().getString(R.string.timeline_delete_partly_success_1);
                        ToastUtils.showText(message);
                    } else if (count == 0) {
                        String message = getResources().getString(R.string.timeline_delete_partly_success_2);
                        ToastUtils.showText(message);
                    } else {
                        String message = getResources().getString(R.string.timeline_delete_partly_success_3);
                        message = message.replace("$1$", removeLen + "");
                        message = message.replace("$2$", count + "");
                        ToastUtils.showText(message);
                    }
                }
            });
        }
    }

    /**
     * Asks for login consent before a backup of the current selection. On confirm it reports,
     * leaves edit mode and reports the backup with the selection size. A null selection returns
     * without a dialog.
     */
    private void confirmBackup() {
        final ArrayList<AbsImageInfo> imageInfos = adapter.getSelectedImages();
        if (imageInfos == null) {
            return;
        }

        if (imageInfos == null) {
            return;
        }

        LoginDialogBuilder.create(this).setMessage(getString(R.string.dialog_login_msg_backup)).show(new LoginDialogBuilder.LoginCallback() {
            @Override
            public void onConfirm(int ref) {
                ReportFacade.report(80490);

                adapter.setEditing(false);
                adapter.resetSelection();
                setEditMode(5);

                ClassifyStatReporter.reportBackup(classifyId, imageInfos.size());
            }
        });
    }

    /**
     * Posts to the UI thread, so it may be called from any thread. It refreshes the cloud icon,
     * the editor title from the current selection, and the top title with the same preference rule
     * as initViews.
     */
    public void refreshUi() {
        // 刷新ui
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cloudButton.setImageResource(R.drawable.selector_titlebar_cloud);
                updateEditorTitle(adapter.isAllSelected(), adapter.getSelectedImages().size());
                if (classifyId == 1000) {
                    String babyName = PrefStore.getInstance().getString("CLSI_BBN", "");
                    if (!TextUtils.isEmpty(babyName)) {
                        topBarTitle.setText(babyName);
                    } else {
                        topBarTitle.setText(classifyName);
                    }
                } else {
                    topBarTitle.setText(classifyName);
                }
            }
        });

    }

    /**
     * On first use it inflates the menu and shows entries by category: 1000 adds baby info, 10000
     * shows only modify-home, and others hide both. Move-in and move-out are wired for all
     * categories but hidden for 10000. The move-out label is rewritten on every show because
     * classifyName can change through BabyInfoChangedEvent.
     */
    private void showMoreMenu(View anchorView) {
        if (menuPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_classify_common_menu, null);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // 移除当前分类
                        case R.id.menu_move_out:
                            // Move out enters remove mode 6, where the wide bottom button or the
                            // footer performs the move.
                            setEditMode(6);
                            menuPopup.dismiss();
                            break;
                        case R.id.menu_move_in:
                            // Move in only closes the menu and reports it.
                            menuPopup.dismiss();
                            ClassifyStatReporter.reportMoveIn(classifyId);
                            break;
                        case R.id.menu_baby_info:
                            //宝宝信息修改
                            EventBus.getDefault().post(new StartBabyInfoMenuEvent());
                            menuPopup.dismiss();
                            break;
                        case R.id.menu_modify_home:
                            EventBus.getDefault().post(new StartBabyListFragmentEvent());
                            menuPopup.dismiss();
                            break;
                    }
                }
            };

            if (classifyId == 1000) {
                contentView.findViewById(R.id.menu_baby_info).setOnClickListener(listener);
                contentView.findViewById(R.id.menu_baby_info).setVisibility(View.VISIBLE);
            } else if (classifyId == 10000) {
                contentView.findViewById(R.id.menu_modify_home).setOnClickListener(listener);
                contentView.findViewById(R.id.menu_modify_home).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.menu_move_in).setVisibility(View.GONE);
                contentView.findViewById(R.id.menu_move_out).setVisibility(View.GONE);
                contentView.findViewById(R.id.menu_baby_info).setVisibility(View.GONE);
                contentView.findViewById(R.id.iv_baby_reddot).setVisibility(View.GONE);
            } else {
                contentView.findViewById(R.id.menu_modify_home).setVisibility(View.GONE);
                contentView.findViewById(R.id.menu_baby_info).setVisibility(View.GONE);
                contentView.findViewById(R.id.iv_baby_reddot).setVisibility(View.GONE);
            }
            contentView.findViewById(R.id.menu_move_in).setOnClickListener(listener);
            contentView.findViewById(R.id.menu_move_out).setOnClickListener(listener);
            TextView tv = (TextView) contentView.findViewById(R.id.menu_move_out);
            tv.setText(String.format(getString(R.string.str_menu_remove_photo_from_x), classifyName));

            menuPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A non-null background together with outside-touchable lets a tap outside the popup
            // or the back key dismiss it.
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);

            TextView tvMenu = (TextView) menuPopup.getContentView().findViewById(R.id.menu_move_out);
            tvMenu.setText(String.format(getString(R.string.str_menu_remove_photo_from_x), classifyName));
        } else {
            TextView tvMenu = (TextView) menuPopup.getContentView().findViewById(R.id.menu_move_out);
            tvMenu.setText(String.format(getString(R.string.str_menu_remove_photo_from_x), classifyName));
        }

        if (classifyId == 1000) {
            // For category 1000 the baby red dot follows a preference that defaults to true;
            // nothing in this activity sets it to false.
            boolean isShow = PrefStore.getInstance().getBoolean("R_D_S_B_I", true);
            if (isShow) {
                menuPopup.getContentView().findViewById(R.id.iv_baby_reddot).setVisibility(View.VISIBLE);
            } else {
                menuPopup.getContentView().findViewById(R.id.iv_baby_reddot).setVisibility(View.GONE);
            }
        }

        int menuWidth = getResources().getDimensionPixelSize(R.dimen.album_detail_popup_menu_width);
        // Places the menu right-aligned near the anchor: x is −(menuWidth − 2/3 of the anchor
        // width) and y is −1/3 of its height. With menuWidth 300 and an anchor of 90 × 60 this
        // gives x = −240 and y = −20.
        menuPopup.showAsDropDown(anchorView, -(menuWidth - anchorView.getWidth() * 2 / 3), -anchorView.getHeight() / 3);
    }

    /**
     * Applies gallery changes by type. Type 6 rebinds each changed image's row and then updates
     * the images. Types 4 (delete) and 2 (add showable images) apply only to itemType 1 or 3. Type
     * 3 rebinds everything unless the adapter is busy. Type 5 reloads only when the changed path
     * matches folderPath, ignoring case.
     */
    public void onEventMainThread(GifUpdateEvent updateEvent) {
        int type = updateEvent.getType();
        if (type == 6) {
            if (updateEvent.images != null && updateEvent.images.size() > 0) {
                for (int i = 0; i < updateEvent.images.size(); i++) {
                    ImageInfo imageInfo = updateEvent.images.get(i);
                    // Images not currently in the list return a negative position and are skipped.
                    int pos = adapter.findPosition(adapter.getItemList(), imageInfo.getUpperKey());
                    if (pos >= 0) {
                        adapter.notifyItemChanged(pos);
                    }
                }

                adapter.updateImages(new ArrayList<AbsImageInfo>(updateEvent.images));
            }
        } else if (type == 4) {
            if (!(this.itemType == 1 || this.itemType == 3)) {
                return;
            }
            if (updateEvent.images != null && updateEvent.images.size() > 0) {
                ArrayList<ImageInfo> delImageList = new ArrayList<>();
                delImageList.addAll(updateEvent.images);
                EventPayload<ImageInfo> infoEventPayload = new EventPayload<>(delImageList, "delete");
                adapter.updateData(infoEventPayload);
            }
        } else if (type == 2) {
            if (!(this.itemType == 1 || this.itemType == 3)) {
                return;
            }
            if (updateEvent.images != null && updateEvent.images.size() > 0) {
                ArrayList<AbsImageInfo> newImagelist = new ArrayList<>();

                for (AbsImageInfo imageInfo : updateEvent.images) {
                    // Only images that ImageInfoUtil marks as showable are added, so the add
                    // payload may be empty even when the event carried images.
                    if (ImageInfoUtil.isShowable(imageInfo)) {
                        newImagelist.add(imageInfo);
                    }
                }

                EventPayload<AbsImageInfo> infoEventPayload = new EventPayload<>(newImagelist, "add_one");
                adapter.updateData(infoEventPayload);
            }
        } else if (type == 3) {
            if (!adapter.isProcessing()) {
                adapter.notifyDataSetChanged();
            }
        } else if (type == 5) {
            if (this.itemType != 1) {
                return;
            }
            if (!TextUtils.isEmpty(updateEvent.path) && !TextUtils.isEmpty(folderPath)) {
                if (!updateEvent.path.equalsIgnoreCase(folderPath)) {
                    return;
                }

                loadData();
            }
        }
    }

    public void onEventMainThread(BabyInfoChangedEvent event) {
        // Only the 1000 category reacts, and only while the activity is active. It takes the new
        // name for the title and the move-out label, passes name and detail to the adapter, sets a
        // preference flag and reloads the images.
        if (event == null || this.classifyId != 1000 || adapter == null
                || !isActive()) {
            return;
        }

        classifyName = event.name;
        topBarTitle.setText(classifyName);
        adapter.setBabyInfo(event.name, event.detail);
        PrefStore.getInstance().putBoolean("IS_BTPS", true);
        loadData();
    }

    // 获取本次聚类分类结果
    private ArrayList<AbsImageInfo> pollClassifyResults() {
        // Drains the whole queue: results for other categories are discarded, and the images of
        // matching results are joined in queue order. With queued results for ids 5, 7 and 5 and
        // classifyId 5, both id-5 image lists are returned and the id-7 result is lost. Returns
        // null when nothing was collected.
        if (classifyQueue != null && classifyQueue.size() > 0) {
            ArrayList<AbsImageInfo> tempInfoList = new ArrayList<>();
            while (classifyQueue.peek() != null) {
                ClassifyResult result = classifyQueue.poll();
                if (result.classifyId != classifyId) {
                    continue;
                }

                if (result.images != null && result.images.size() > 0) {
                    tempInfoList.addAll(result.images);
                }
            }

            if (tempInfoList.size() > 0) {
                return tempInfoList;
            }
        }

        return null;
    }

    /**
     * Adds any drained images with an "add_one" payload, then re-checks the size tip against every
     * image in the adapter, even when nothing was added.
     */
    private synchronized void flushClassifyResults() {
        ArrayList<AbsImageInfo> imageInfos = pollClassifyResults();
        if (imageInfos != null && imageInfos.size() > 0) {
            EventPayload<AbsImageInfo> infoEventPayload = new EventPayload<>(imageInfos, "add_one");
            adapter.updateData(infoEventPayload);
        }

        checkSlimTips(adapter.getAllImages());
    }

    public void onEventMainThread(ClassifyStateEvent event) {
        if (event == null) {
            return;
        }

        final ClassifyResult result = event.result;

        // States 1 and 10 hide the progress light and flush the queue before the result filter
        // below, so they act even without a result or with a result for another category.
        if (isActive() && (event.state == 10 || event.state == 1)) {
            trafficLight.setVisibility(View.GONE);
            flushClassifyResults();
        }

        // Everything after this handles only results for this category while the activity is
        // active.
        if (result == null || result.classifyId != classifyId || !isActive()) {
            return;
        }

        switch (event.state) {
            case 0:
                // State 0 results are batched: a result already queued (by equals) is ignored. The
                // queue is flushed once three or more are waiting and the adapter is idle, so the
                // first two wait and the third adds all three at once.
                if (!classifyQueue.contains(result)) {
                    classifyQueue.add(result);
                    if (classifyQueue.size() >= 3 && !adapter.isProcessing()) {
                        flushClassifyResults();
                    }
                }

                break;
            case 3:
                // State 3 deletes the result's images from the grid directly, without queuing.
                if (result.images != null && result.images.size() > 0) {
                    EventPayload<AbsImageInfo> infoEventPayload = new EventPayload<>(result.images, "delete");
                    adapter.updateData(infoEventPayload);
                }

                break;
            case 2:
                if (!classifyQueue.contains(result)) {
                    classifyQueue.add(result);
                    // State 2 flushes as soon as anything is queued and the adapter is idle,
                    // unlike the batch of three for state 0.
                    if (classifyQueue.size() > 0 && !adapter.isProcessing()) {
                        flushClassifyResults();
                    }
                }

                break;
            case 5:
                adapter.notifyDataSetChanged();
                break;
            case 6:
                ClassifyResult rst = event.result;
                if (rst == null || rst.images == null || rst.images.size() <= 0) {
                    break;
                }

                // State 6 replaces the image info of each matching item, found by uniqueId, then
                // rebinds the whole grid once instead of per item.
                for (AbsImageInfo curInfo : rst.images) {
                    if (curInfo == null) {
                        continue;
                    }

                    ClassifyItem item = adapter.findItem(curInfo.uniqueId);
                    if (item != null) {
                        item.imageInfo = curInfo;
                    }
                }

                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Builds the intent with the four extras that loadIntentData reads. Stay-time extras tagged
     * with the category id are added only for ids 0 or above.
     */
    public static void launch(Context context, int itemType, int classifyId, String classifyName, String folderPath) {
        Intent intent = new Intent(context, ClassifyDetailActivity.class);
        intent.putExtra("extra_item_type", itemType);
        intent.putExtra("extra_classify_id", classifyId);
        intent.putExtra("extra_classify_name", classifyName);
        intent.putExtra("extra_folder_path", folderPath);
        if (classifyId >= 0 ) {
            intent.putExtra("key_staytime", "Classify_Detail");
            intent.putExtra("key_staytime_tagid", classifyId);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back while editing leaves edit mode and consumes the key; otherwise the base class
        // handles it, which normally closes the screen.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (adapter != null && adapter.isEditing()) {
                setEditMode(5);
            } else {
                ret = super.onKeyDown(keyCode, event);
            }
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the classification light and stops story updates while the screen is in the
        // background; onResume restores both.
        trafficLight.setVisibility(View.GONE);
        StoryObserverRegistry.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.itemType == 1) {
            // Asks ImageDataManager to refresh the folder on each resume; a matching type 5
            // GifUpdateEvent then reloads the grid.
            ImageDataManager.getInstance().updateFolder(folderPath);
        }

        // The light is shown only while classification runs and only for category sources,
        // matching the long-press rule.
        if (ClassifyManager.getInstance().isClassifying() && this.itemType != 1) {
            trafficLight.setVisibility(View.VISIBLE);
        }
        StoryObserverRegistry.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter and stops any fling before the EventBus unregister, so no further
        // scroll callbacks touch a released adapter.
        if (adapter != null) {
            adapter.release();
        }

        if (recyclerView != null) {
            recyclerView.stopScroll();
        }

        if (this.itemType == 1) {
            // Folder screens post a ClassifyStateEvent with state 7 on exit.
            EventBus.getDefault().post(new ClassifyStateEvent(7));
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStoryChanged(final StoryChangeEvent event, StoryChangeInfo info) {
        // Story changes may be delivered off the main thread, so the tip is shown through
        // runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tipsView.showTips(event, StoryChangeInfo.SHOW_DIRECT);
            }
        });
    }
}
