/*
 * Shows the photos of one classification, or of one folder when itemType is 1, as a sectioned
 * grid, and lets the user select them to back up, delete, share or take out of the classification.
 * onCreate reads the intent extras, builds the views and a ClassifyAdapter with one SectionBinder
 * per SectionType, loads the first data set, then registers with EventBus and TipsManager;
 * onDestroy undoes both registrations. setEditMode is the single switch between the plain view
 * (mode 5) and the selection modes 3, 4, 6 and 12: it swaps the top bars, picks the adapter's
 * SectionType and resets the selection. PhotoChangeEvent, ClassifyUpdateEvent and AlbumRenameEvent
 * handlers feed later changes into the adapter as ListPayload updates. Results that arrive while
 * classification is running are buffered in pendingQueue and flushed in batches.
 */
package com.tencent.gallerymanager.ui.main.classification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.business.advertisement.AdManager;
import com.tencent.gallerymanager.business.classify.ClassifyDataManager;
import com.tencent.gallerymanager.business.folder.FolderCleaner;
import com.tencent.gallerymanager.business.folder.FolderManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.event.AlbumRenameEvent;
import com.tencent.gallerymanager.event.CleanupEvent;
import com.tencent.gallerymanager.event.ClassifyUpdateEvent;
import com.tencent.gallerymanager.event.PhotoChangeEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.model.GridItem;
import com.tencent.gallerymanager.model.ImageFilter;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ListPayload;
import com.tencent.gallerymanager.model.SectionItem;
import com.tencent.gallerymanager.monitor.albumlock.ui.helper.AlbumLockHelper;
import com.tencent.gallerymanager.photobackup.sdk.object.BackupStatus;
import com.tencent.gallerymanager.service.classification.obj.ClassifyResult;
import com.tencent.gallerymanager.statistics.report.StatisticsReporter;
import com.tencent.gallerymanager.ui.adapter.AdapterListeners;
import com.tencent.gallerymanager.ui.adapter.ClassifyAdapter;
import com.tencent.gallerymanager.ui.adapter.SectionType;
import com.tencent.gallerymanager.ui.adapter.binder.SectionBinder;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.grid.GridConfig;
import com.tencent.gallerymanager.ui.components.twowayview.SpacingItemDecoration;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayView;
import com.tencent.gallerymanager.ui.dialog.FindFaultDialog;
import com.tencent.gallerymanager.ui.dialog.DialogUtils;
import com.tencent.gallerymanager.ui.listener.ItemClickListener;
import com.tencent.gallerymanager.ui.listener.PushBridge;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginHelper;
import com.tencent.gallerymanager.ui.main.account.info.AccountSettings;
import com.tencent.gallerymanager.ui.main.cleanup.helper.CleanupHelper;
import com.tencent.gallerymanager.ui.main.cloudalbum.CloudAlbumActivity;
import com.tencent.gallerymanager.ui.main.helper.PhotoPickerCallback;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoCallback;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.story.ChooseCityActivity;
import com.tencent.gallerymanager.ui.main.tips.TipsItem;
import com.tencent.gallerymanager.ui.main.tips.TipsListener;
import com.tencent.gallerymanager.ui.main.tips.TipsManager;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.CloudButton;
import com.tencent.gallerymanager.ui.view.TipsView;
import com.tencent.gallerymanager.ui.view.TrafficLightLoading;
import com.tencent.gallerymanager.ui.viewholder.PhotoViewHolder;
import com.tencent.gallerymanager.ui.viewholder.SectionViewHolder;
import com.tencent.gallerymanager.util.MathUtils;
import com.tencent.gallerymanager.util.TaskUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.share.ShareUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click, long-click and push-bridge listener for the adapter and the tips view, and as
 * a TipsListener registered with TipsManager for its whole lifetime, so the callbacks below can
 * arrive at any time between onCreate and onDestroy.
 */
public class ClassifyDetailActivity
        extends BaseActivity
        implements View.OnClickListener, AdapterListeners.ItemLongClickListener,
        ItemClickListener, PushBridge, TipsListener {
    private View rootView;

    /**
     * Set only by startFromOutside; when true, each ClassifyUpdateEvent of type 10 or 1 also
     * reloads the whole data set.
     */
    private boolean fromOutside = false; // 标记是否从外部进入
    private View topBar;
    private View topBarShadow;
    private View editorTopBar;
    private View noPhotoView;

    /**
     * Holds ClassifyResult batches for this classification until flushPendingImages drains them
     * into the adapter, so a stream of partial results does not rebuild the grid once per result.
     * It is created in readIntent, so it exists even when no intent is present.
     */
    private LinkedBlockingQueue<ClassifyResult> pendingQueue;//等待队列
    private TextView topBarTitle;
    private TextView editorTitle;
    private TextView editorRightText;
    private TextView bottomWideText;
    private TextView rightText;
    private CloudButton cloudButton;
    private View backButton;
    private View moreButton;
    private View closeEditorButton;
    private BottomEditorBar bottomEditorBar;
    private TrafficLightLoading trafficLight;
    private TipsView tipsView;
    /**
     * Defaults to -1 when the extra is missing; loadData skips the classification lookups when it
     * is 0, and several views, menus and tips branch on the literal values 14, 1000, 10000 and
     * 20000.
     */
    private int classifyId;
    private String classifyName;
    /**
     * Selects the data source in loadData: 1 reads a folder by path, 3 looks images up by
     * classification name, 4 and 5 look them up by id. Value 1 also hides the more button, skips
     * the classifying-time edit lock and enables folder deletion on destroy.
     */
    private int itemType;
    private Context context;

    /**
     * Current selection mode, starting at 5 (plain browsing). The other values are 3, 4, 6 and 12,
     * as set by setEditMode; onClick and updateSelectionUi branch on it.
     */
    private int editMode = 5;
    private TwoWayView recyclerView;
    private PopupWindow popupMenu;
    private GlideImageLoader<GridItem> imageLoader;
    private int spacing;
    private ClassifyAdapter adapter;
    /**
     * Taken from folderInfo.path only, so it stays null when no FolderInfo extra was passed, which
     * disables the folder branch of loadData and the folder-reload event.
     */
    private String folderPath;
    private FolderInfo folderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the SectionBinder callbacks, which read strings through it.
        context = this;
        setContentView(R.layout.activity_classify_detail);
        // readIntent must run before initView, because initView builds the adapter and the titles
        // from classifyId, itemType and classifyName and then calls loadData, which needs
        // folderPath.
        readIntent();
        initView();
        showMoreRedDot();
        // Registration happens after initView, so no event handler can run before the adapter
        // exists; the matching unregister is the last step of onDestroy.
        EventBus.getDefault().register(this);
        TipsManager.getInstance().addListener(this);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Each missing extra falls back to -1, false or null. getParcelableExtra returns null
            // when the key is absent, as it is for startFromOutside.
            itemType = intent.getIntExtra("extra_item_type", -1);
            classifyId = intent.getIntExtra("extra_classify_id", -1);
            classifyName = intent.getStringExtra("extra_classify_name");
            folderInfo = intent.getParcelableExtra("extra_folder_path");
            if (folderInfo != null) {
                folderPath = folderInfo.path;
            }
            fromOutside = intent.getBooleanExtra("extra_come_outter", false);
        }
        // Created in every case, including a null intent, so the event handlers can use the queue
        // without a null check.
        pendingQueue = new LinkedBlockingQueue<>();
    }

    private void showMoreRedDot() {
        // The red dot next to the more button appears only for classifyId 1000 and only until the
        // preference flag is cleared; onClick clears it permanently the first time the more button
        // is pressed.
        if (classifyId == 1000 && PrefStore.getInstance().getBoolean("R_D_S_B_M", true)) {
            findViewById(R.id.iv_more_reddot).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 统计纸张分类和截图文件夹的可清理数据
     */
    private void postCleanupEvent(ArrayList<AbsImageInfo> datas) {
        // Runs when there is no folder, when the folder is a screenshot folder, or when
        // classification is not running. A non-screenshot folder is therefore only counted once
        // classification has stopped.
        if (folderInfo == null || folderInfo.isScreenshotFolder() || !ClassifyDataManager.getInstance().isClassifying()) {
            int clsfId;
            // Maps the screen to the id CleanupHelper expects: 14 stays 14, a screenshot folder
            // becomes 20000 and anything else becomes -1. For -1 neither post below matches, so no
            // event is sent even if shouldReport allows it.
            if (classifyId == 14) {
                clsfId = 14;
            } else if (folderInfo != null && folderInfo.isScreenshotFolder()) {
                clsfId = 20000;
            } else {
                clsfId = -1;
            }
            // The sum of fileSize is computed only when reporting is allowed. For example, three
            // images of 2 000 000, 3 000 000 and 500 000 bytes give 5 500 000, posted as
            // CleanupEvent(2, 5500000, true) when clsfId is 14.
            if (CleanupHelper.shouldReport(clsfId, datas.size())) {
                long sum = 0;
                for (AbsImageInfo info : datas) {
                    sum += info.fileSize;
                }
                if (clsfId == 14) {
                    EventBus.getDefault().post(new CleanupEvent(2, sum, true));
                }

                if (clsfId == 20000) {
                    EventBus.getDefault().post(new CleanupEvent(1, sum, true));
                }
            }
        }
    }

    private void initView() {
        // Spacing from GridConfig is used for both axes of the SpacingItemDecoration further down.
        spacing = GridConfig.getInstance(this).getItemSpacing();
        rootView = findViewById(R.id.rl_root);

        topBar = findViewById(R.id.include_top_bar);
        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        editorTopBar = findViewById(R.id.include_editor_top_bar);
        noPhotoView = findViewById(R.id.rl_none_photo);
        noPhotoView.setVisibility(View.VISIBLE);
        topBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        editorTitle = (TextView) findViewById(R.id.tv_editor_title);
        backButton = findViewById(R.id.iv_back);
        bottomEditorBar = (BottomEditorBar) findViewById(R.id.bottom_editor_bar);
        closeEditorButton = findViewById(R.id.iv_close_editor);
        editorRightText = (TextView) findViewById(R.id.tv_editor_right);
        bottomWideText = (TextView) findViewById(R.id.tv_bottom_wide);
        bottomWideText.setText(String.format(getString(R.string.classify_find_fault_remove), classifyName));
        moreButton = findViewById(R.id.iv_more);
        cloudButton = (CloudButton) findViewById(R.id.btn_top_cloud);
        trafficLight = (TrafficLightLoading) findViewById(R.id.traffic_light);
        tipsView = (TipsView) findViewById(R.id.classify_tips_view);
        rightText = (TextView) findViewById(R.id.tv_right);
        recyclerView = (TwoWayView) findViewById(R.id.two_way_view);

        // The tips view reports its pushes back through this activity's PushBridge implementation.
        tipsView.setTipsPushBridge(this);

        backButton.setOnClickListener(this);
        bottomEditorBar.setOnClickListener(this);
        closeEditorButton.setOnClickListener(this);
        bottomWideText.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        cloudButton.setOnClickListener(this);
        // All top-bar and editor controls share this activity's onClick, which dispatches on the
        // view id.
        cloudButton.setNeedHide(true);
        editorRightText.setOnClickListener(this);
        rightText.setOnClickListener(this);

        // The adapter is attached to this grid below; with setHasFixedSize, content changes do not
        // trigger a relayout of the RecyclerView's own size.
        recyclerView = (TwoWayView) findViewById(R.id.two_way_view);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, spacing));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLongClickable(true);
        recyclerView.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);

        imageLoader = new GlideImageLoader<>(this);
        imageLoader.setPreloadSize(10);
        // The adapter receives the same imageLoader that is attached as a preloader further down,
        // with 10 items preloaded ahead of the visible range.
        adapter = new ClassifyAdapter(this, itemType, classifyId, imageLoader);
        adapter.setSelectionListener(new AdapterListeners.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean isSelectAll, int total) {
                updateSelectionUi(isSelectAll, total);
            }
        });
        // In the plain mode, photos count as selectable only while their backupState is
        // NOT_UPLOAD. Every photo is drawn with no tip and no disabled look, and section headers
        // show the backup label.
        adapter.setSectionBinder(SectionType.NONE, new SectionBinder() {
            @Override
            public boolean isSelectable(SectionItem sectionItem, SectionType sectionType) {
                // Rows with viewType 1 are photos and rows with viewType 0 are section headers.
                // Any other view type, or a null item, is never selectable.
                if (adapter != null && sectionItem != null) {
                    if (sectionItem.viewType == 1) {
                        if (sectionItem.imageInfo.backupState == BackupStatus.NOT_UPLOAD.getValue()) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void bind(SectionItem info, SectionType sectionType, RecyclerView.ViewHolder holder) {
                // NONE draws every photo as not disabled, whatever its backup state.
                if (info.viewType == 1) {
                    ((PhotoViewHolder) holder).setState(false, "", sectionType);
                }
                if (info.viewType == 0) {
                    // ischeck is true while at least one item in the section is unselected. For
                    // example, with totalCount 10 and 10 selected it is false.
                    boolean ischeck = info.section.getSelectedCount(sectionType) != info.section.totalCount;
                    String text = "";
                    switch (sectionType) {
                        case NONE:
                            text = context.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            // disabledCount is added so that a section counts as fully chosen when
                            // every item that can be chosen is chosen. With totalCount 10,
                            // disabledCount 3 and 7 selected the sum is 10, so the header offers
                            // "choose none"; with 6 selected it offers "choose all".
                            boolean isAllCheck = info.section.getSelectedCount(sectionType) + info.section.disabledCount == info.section.totalCount;
                            text = isAllCheck ? context.getString(R.string.str_section_choose_none) : context.getString(R.string.str_section_choose_all);
                            break;
                    }
                    ((SectionViewHolder) holder).setState(ischeck, text);
                }
            }
        });
        // The upload mode (edit mode 3) uses the same NOT_UPLOAD rule as NONE, but it also greys
        // out photos that cannot be picked and labels each with its backup state.
        adapter.setSectionBinder(SectionType.UPLOAD, new SectionBinder() {
            @Override
            public boolean isSelectable(SectionItem sectionItem, SectionType sectionType) {
                if (adapter != null && sectionItem != null) {
                    if (sectionItem.viewType == 1) {
                        if (sectionItem.imageInfo.backupState == BackupStatus.NOT_UPLOAD.getValue()) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void bind(SectionItem info, SectionType sectionType, RecyclerView.ViewHolder holder) {
                // Photos that are not NOT_UPLOAD get a tip: WAITING, UPLOADING and UPLOAD_PAUSE
                // share the in-queue text, UPLOADED gets the backed-up text, and UPLOAD_FAIL or
                // any other state gets an empty tip.
                if (info.viewType == 1) {
                    String tipContent = "";
                    if (info.imageInfo.backupState != BackupStatus.NOT_UPLOAD.getValue()) {
                        if (info.imageInfo.backupState == BackupStatus.UPLOAD_FAIL.getValue()) {
                            tipContent = "";
                        } else if (info.imageInfo.backupState == BackupStatus.WAITING.getValue()
                                || info.imageInfo.backupState == BackupStatus.UPLOADING.getValue()
                                || info.imageInfo.backupState == BackupStatus.UPLOAD_PAUSE.getValue()) {
                            tipContent = getString(R.string.in_backup_queue);
                        } else if (info.imageInfo.backupState == BackupStatus.UPLOADED.getValue()) {
                            tipContent = getString(R.string.had_backup);
                        }
                    }
                    // The first argument of setState is the inverse of isSelectable, so every
                    // photo that is not NOT_UPLOAD is drawn as disabled.
                    boolean isSelect = isSelectable(info, sectionType);
                    ((PhotoViewHolder) holder).setState(!isSelect, tipContent, sectionType);
                }
                if (info.viewType == 0) {
                    boolean ischeck = info.section.getSelectedCount(sectionType) != info.section.totalCount;
                    String text = "";
                    switch (sectionType) {
                        case NONE:
                            text = context.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            boolean isAllCheck = info.section.getSelectedCount(sectionType) + info.section.disabledCount == info.section.totalCount;
                            text = isAllCheck ? context.getString(R.string.str_section_choose_none) : context.getString(R.string.str_section_choose_all);
                            break;
                    }
                    ((SectionViewHolder) holder).setState(ischeck, text);
                }
            }
        });
        // UPLOAD_ALL, used by edit mode 4 after a long press, lets every photo be selected
        // whatever its backup state, so photos are never drawn as disabled here.
        adapter.setSectionBinder(SectionType.UPLOAD_ALL, new SectionBinder() {
            @Override
            public boolean isSelectable(SectionItem sectionItem, SectionType sectionType) {
                if (adapter != null && sectionItem != null) {
                    if (sectionItem.viewType == 1) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void bind(SectionItem info, SectionType sectionType, RecyclerView.ViewHolder holder) {
                if (info.viewType == 1) {
                    boolean isSelect = isSelectable(info, sectionType);
                    ((PhotoViewHolder) holder).setState(!isSelect, "", sectionType);
                }
                if (info.viewType == 0) {
                    boolean ischeck = info.section.getSelectedCount(sectionType) != info.section.totalCount;
                    String text = "";
                    switch (sectionType) {
                        case NONE:
                            text = context.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            boolean isAllCheck = info.section.getSelectedCount(sectionType) + info.section.disabledCount == info.section.totalCount;
                            text = isAllCheck ? context.getString(R.string.str_section_choose_none) : context.getString(R.string.str_section_choose_all);
                            break;
                    }
                    ((SectionViewHolder) holder).setState(ischeck, text);
                }
            }
        });
        // REMOVE (edit mode 6) uses the same any-photo rule and header logic as UPLOAD_ALL.
        adapter.setSectionBinder(SectionType.REMOVE, new SectionBinder() {
            @Override
            public boolean isSelectable(SectionItem sectionItem, SectionType sectionType) {
                if (adapter != null && sectionItem != null) {
                    if (sectionItem.viewType == 1) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void bind(SectionItem info, SectionType sectionType, RecyclerView.ViewHolder holder) {
                if (info.viewType == 1) {
                    boolean isSelect = isSelectable(info, sectionType);
                    ((PhotoViewHolder) holder).setState(!isSelect, "", sectionType);
                }
                if (info.viewType == 0) {
                    boolean ischeck = info.section.getSelectedCount(sectionType) != info.section.totalCount;
                    String text = "";
                    switch (sectionType) {
                        case NONE:
                            text = context.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            boolean isAllCheck = info.section.getSelectedCount(sectionType) + info.section.disabledCount == info.section.totalCount;
                            text = isAllCheck ? context.getString(R.string.str_section_choose_none) : context.getString(R.string.str_section_choose_all);
                            break;
                    }
                    ((SectionViewHolder) holder).setState(ischeck, text);
                }
            }
        });

        // FIND_FAULT (edit mode 12) also lets every photo be selected. onItemClick toggles the
        // selection on any tap in this mode instead of opening a preview.
        adapter.setSectionBinder(SectionType.FIND_FAULT, new SectionBinder() {
            @Override
            public boolean isSelectable(SectionItem sectionItem, SectionType sectionType) {
                if (adapter != null && sectionItem != null) {
                    if (sectionItem.viewType == 1) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void bind(SectionItem info, SectionType sectionType, RecyclerView.ViewHolder holder) {
                if (info.viewType == 1) {
                    boolean isSelect = isSelectable(info, sectionType);
                    ((PhotoViewHolder) holder).setState(!isSelect, "", sectionType);
                }
                if (info.viewType == 0) {
                    boolean ischeck = info.section.getSelectedCount(sectionType) != info.section.totalCount;
                    String text = "";
                    switch (sectionType) {
                        case NONE:
                            text = context.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            boolean isAllCheck = info.section.getSelectedCount(sectionType) + info.section.disabledCount == info.section.totalCount;
                            text = isAllCheck ? context.getString(R.string.str_section_choose_none) : context.getString(R.string.str_section_choose_all);
                            break;
                    }
                    ((SectionViewHolder) holder).setState(ischeck, text);
                }
            }
        });
        // Banner and care ads are looked up by classifyId. They appear in the grid as view types 4
        // and 3, which onItemClick handles separately.
        adapter.setAds(AdManager.getInstance().getBannerAd(classifyId), AdManager.getInstance().getCareAd(classifyId));
        // Lets the adapter ask whether a position is currently on screen, and stop a fling.
        // Visibility is reported only when the layout manager is a SpannableGridLayoutManager.
        adapter.setPositionListener(new AdapterListeners.PositionListener() {
            @Override
            public boolean isPositionVisible(int position) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null || !(layoutManager instanceof SpannableGridLayoutManager)) {
                    return false;
                }
                SpannableGridLayoutManager manager = (SpannableGridLayoutManager) recyclerView.getLayoutManager();
                int first = manager.findFirstVisiblePosition();
                int last = manager.findLastVisiblePosition();
                // first and last are inclusive, so with first 6 and last 20 positions 6 through 20
                // count as visible.
                if (position < first || position > last) {
                    return false;
                }
                return true;
            }

            @Override
            public void stopScroll() {
                recyclerView.stopScroll();
            }
        });


        adapter.setOnItemLongClickListener(this);
        adapter.setOnItemClickListener(this);
        adapter.setPushBridge(this);
        recyclerView.setAdapter(adapter);
        // Keeps up to 40 recycled photo holders (view type 1), while setItemViewCacheSize(0) sends
        // every off-screen holder straight to the pool, so the RecyclerListener below sees each
        // photo view as it leaves the screen.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 40);
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Only photo holders are handled, and only while the activity is alive, so the
                // call on the thumbnail view is never made for a finished activity.
                if (holder.getItemViewType() == 1) {
                    if (isActivityAlive()) {
                        PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
                        com.a.a.c.a(ClassifyDetailActivity.this).a(photoHolder.thumbView);
                    }
                }
            }

        });
        // Toggles the top-bar shadow on each scroll: no shadow at offset 0 (the very top), shadow
        // otherwise. With no adapter the shadow stays on.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (adapter != null) {
                    int offset = getScrollOffset();
                    if (offset == 0) {
                        showShadow(false);
                    } else {
                        showShadow(true);
                    }
                } else {
                    showShadow(true);
                }
            }
        });
        // The adapter serves as both the item source and the size provider for the Glide
        // preloader.
        imageLoader.attachPreloader(recyclerView, adapter, adapter);
        // Turning off change animations on the SimpleItemAnimator stops rows from cross-fading on
        // the frequent notifyDataSetChanged calls made for selection and state changes.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }


        setShadowAnimate(topBarShadow);

        setShadowEnabled(true);
        // The title and the right-side text are set only when a classification name was passed;
        // otherwise both keep their layout defaults.
        if (!TextUtils.isEmpty(classifyName)) {
            // For classifyId 1000 a stored title takes precedence, and classifyName is only the
            // fallback when that stored string is empty. onEvent(AlbumRenameEvent) later replaces
            // the title with the new name.
            if (classifyId == 1000) {
                String title = PrefStore.getInstance().getString("CLSI_BBN", "");
                if (!TextUtils.isEmpty(title)) {
                    topBarTitle.setText(title);
                } else {
                    topBarTitle.setText(classifyName);
                }
            } else {
                topBarTitle.setText(classifyName);
            }


            // The right text, which enters edit mode 12 in onClick, is hidden for classifyId 10000
            // and shown only when this screen is not a folder.
            if (10000 == classifyId) {
                rightText.setVisibility(View.GONE);
            } else {
                if (folderInfo == null) {
                    rightText.setVisibility(View.VISIBLE);
                }
            }
        }
        // Folder screens hide the more button, so the move-in, baby-info and home menu cannot be
        // opened from a folder.
        if (itemType == 1) {
            moreButton.setVisibility(View.INVISIBLE);
        }
        // loadData runs last because it feeds the adapter and may post a cleanup event, both of
        // which need the fully built views.
        loadData();
    }

    /**
     * Builds a fresh list from the source chosen by itemType and hands it to the adapter as an
     * "init" payload. A null or empty result leaves the adapter's current content untouched, and
     * the no-photo view is then only changed through onLoaded.
     */
    private void loadData() {
        ArrayList<AbsImageInfo> list = new ArrayList();
        switch (itemType) {
            case 1:
                if (!TextUtils.isEmpty(folderPath)) {
                    ArrayList<ImageInfo> dirList = FolderManager.getInstance().getFolderImages(folderPath);
                    if (dirList != null) {
                        list.addAll(dirList);
                    }
                }
                break;
            case 3:
                // Types 3, 4 and 5 both need classifyId other than 0 and a non-empty name, even
                // though type 4 and 5 look images up by id alone.
                if (classifyId != 0 && !TextUtils.isEmpty(classifyName)) {
                    ArrayList<AbsImageInfo> datas = ClassifyDataManager.getInstance().getImagesByName(classifyName);
                    if (datas != null) {
                        list.addAll(datas);
                    }
                }
                break;
            case 4:
            case 5:
                if (classifyId != 0 && !TextUtils.isEmpty(classifyName)) {
                    ArrayList<AbsImageInfo> datas = ClassifyDataManager.getInstance().getImagesById(classifyId);
                    if (datas != null) {
                        list.addAll(datas);
                    }
                }
                break;
        }
        // The cleanup statistics are posted only for a non-empty load, using the same list that
        // was handed to the adapter.
        if (list.size() > 0) {
            ListPayload payload = new ListPayload(list, "init");
            adapter.updateData(payload);
            postCleanupEvent(list);
        }
    }

    /**
     * Estimates how far the grid has scrolled, so the shadow can appear as soon as the content
     * leaves the top.
     */
    private int getScrollOffset() {
        if (recyclerView == null || adapter == null || adapter.getItemCount() <= 0) {
            return 0;
        }
        View firstView = recyclerView.getChildAt(0);
        if (firstView != null) {
            SpannableGridLayoutManager manager = (SpannableGridLayoutManager) recyclerView.getLayoutManager();
            int firstCount = manager.findFirstVisiblePosition();
            // The estimate treats every row above as the same height as the first visible child.
            // For example, with first position 0, height 300 and decorated bottom 180 it gives 300
            // - 180 = 120; at the very top the bottom is 300 and the result is 0.
            int offset = (firstCount + 1) * firstView.getHeight() - manager.getDecoratedBottom(firstView);
            // Negative estimates, such as those caused by item decoration spacing, fall through
            // and are treated as 0 (no shadow).
            if (offset > -1) {
                return offset;
            }
        }
        return 0;
    }

    /**
     * Applies the same top margin to the editor top bar as to the given view, so both bars sit
     * below the status bar inset and can replace each other in place.
     */
    @Override
    protected void adjustTopMargin(View v, int height) {
        if (v != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
            layoutParams.setMargins(0, height, 0, 0);
            v.setLayoutParams(layoutParams);
        }
        if (editorTopBar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editorTopBar.getLayoutParams();
            layoutParams.setMargins(0, height, 0, 0);
            editorTopBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Applies the bottom inset to the bottom editor bar and to the wide bottom text as well, so
     * the edit controls clear the navigation bar.
     */
    @Override
    protected void adjustBottomMargin(View v, int height) {
        if (v != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, height);
            v.setLayoutParams(layoutParams);
        }
        if (bottomEditorBar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomEditorBar.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, height);
            bottomEditorBar.setLayoutParams(layoutParams);
        }

        if (bottomWideText != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomWideText.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, height);
            bottomWideText.setLayoutParams(layoutParams);
        }
    }

    /**
     * Records the mode first, then, when the adapter exists, reconfigures the bars and the
     * adapter: every branch clears the selection before changing the SectionType, so no selection
     * carries over from one mode into another.
     */
    private void setEditMode(int mode) {
        editMode = mode;
        if (adapter != null) {
            // The blue background and the visible right text are reset on every call, because mode
            // 12 replaces the background with yellow and modes 6 and 12 hide the right text.
            editorTopBar.setBackgroundResource(R.drawable.primary_blue_gradient);
            editorRightText.setVisibility(View.VISIBLE);
            // Mode 3 is the backup picker, mode 4 the long-press selection with the full bottom
            // bar, 5 leaves editing, 6 and 12 show the wide bottom text as their only action.
            // Unknown values change nothing in this switch, but notifyDataSetChanged still runs.
            switch (mode) {
                case 3:
                    //选择后备份
                    topBar.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    bottomWideText.setVisibility(View.INVISIBLE);
                    bottomEditorBar.showBar(true);
                    setStatusBarBackground(R.drawable.primary_blue_gradient);
                    adapter.clearSelection();
                    adapter.setEditMode(true);
                    adapter.setSectionType(SectionType.UPLOAD);
                    bottomEditorBar.updateState(adapter.getEditState());
                    break;
                case 4:
                    //手动备份
                    if (adapter.getItemCount() >= 1) {
                        topBar.setVisibility(View.INVISIBLE);
                        editorTopBar.setVisibility(View.VISIBLE);
                        bottomWideText.setVisibility(View.INVISIBLE);
                        bottomEditorBar.showBar(false);
                        setStatusBarBackground(R.drawable.primary_blue_gradient);
                        adapter.clearSelection();
                        adapter.setEditMode(true);
                        adapter.setSectionType(SectionType.UPLOAD_ALL);
                        bottomEditorBar.updateState(adapter.getEditState());
                    } else {
                        ToastUtils.showShort(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                    break;
                // Mode 5 is the only branch that switches the adapter out of edit mode and
                // restores the plain top bar and translucent status bar.
                case 5:
                    topBar.setVisibility(View.VISIBLE);
                    editorTopBar.setVisibility(View.INVISIBLE);
                    bottomWideText.setVisibility(View.INVISIBLE);
                    bottomEditorBar.hideBar();
                    setStatusBarBackground(R.color.standard_trans_black);
                    adapter.clearSelection();
                    adapter.setEditMode(false);
                    adapter.setSectionType(SectionType.NONE);
                    break;
                // Modes 6 and 12 hide the bottom bar, and the wide bottom text becomes the action
                // that removes the selected photos from the classification.
                case 6:
                    topBar.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    bottomWideText.setVisibility(View.VISIBLE);
                    bottomEditorBar.hideBar();
                    adapter.clearSelection();
                    adapter.setEditMode(true);
                    adapter.setSectionType(SectionType.REMOVE);
                    editorRightText.setVisibility(View.INVISIBLE);
                    setStatusBarBackground(R.drawable.primary_blue_gradient);
                    break;
                // Mode 12 differs from 6 only in its SectionType and in the yellow status bar and
                // editor background.
                case 12:
                    topBar.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    bottomWideText.setVisibility(View.VISIBLE);
                    bottomEditorBar.hideBar();
                    adapter.clearSelection();
                    adapter.setEditMode(true);
                    adapter.setSectionType(SectionType.FIND_FAULT);
                    editorRightText.setVisibility(View.INVISIBLE);
                    setStatusBarBackground(R.drawable.primary_yellow_gradient);
                    editorTopBar.setBackgroundResource(R.drawable.primary_yellow_gradient);
                    break;
            }
            // One full refresh is needed because the SectionType change alters how every row and
            // header is bound.
            adapter.notifyDataSetChanged();
        }

        // Resets the title and the select-all text to their zero-selection state after entering
        // any edit mode.
        if (adapter.isEditMode()) {
            updateSelectionUi(false, 0);
        }
    }

    /**
     * Called by the adapter's SelectionListener after each selection change, and by setEditMode.
     * total is the number of selected photos.
     */
    private void updateSelectionUi(boolean isSelectAll, int total) {
        if (total > 0) {
            bottomEditorBar.enableActions();
        } else {
            bottomEditorBar.disableActions();
        }
        // In mode 12 the title names the classification, and the selected count goes into the
        // remove button instead. For example, 3 selected appends " (3)" to the formatted label.
        if (editMode == 12) {
            editorTitle.setText(String.format(getString(R.string.classify_find_fault_find_title), classifyName));
            if (total > 0) {
                bottomWideText.setText(String.format(getString(R.string.classify_find_fault_remove), classifyName) + " (" + total + ")");
            } else {
                bottomWideText.setText(String.format(getString(R.string.classify_find_fault_remove), classifyName));
            }
        } else {
            if (total > 0) {
                editorTitle.setText(String.format(getString(R.string.select_count), total));
            } else {
                editorTitle.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
            }
        }

        // The right editor text offers the opposite of the current state: "choose none" when all
        // are selected, "choose all" otherwise.
        if (isSelectAll) {
            editorRightText.setText(getString(R.string.choose_no_all));
        } else {
            editorRightText.setText(getString(R.string.choose_all));
        }
        bottomEditorBar.refresh();


    }

    @Override
    protected View getTopBarView() {
        return topBar;
    }

    @Override
    protected View getScrollableView() {
        return recyclerView;
    }

    /**
     * Produces the number that is formatted into the thank-you message after removal. Fewer than
     * 10 photos scale linearly, so 4 gives 0.4. From 10 to 19, and from 20 upward, it asks
     * MathUtils.randomFloat for a value between 1.0 and 10.0, or between 10.0 and 30.0.
     */
    private float getSizeFactor(int size) {
        if (size < 10) {
            return size * 0.1f;
        } else if (size < 20) {
            return MathUtils.randomFloat(1.0f, 10.0f);
        } else {
            return MathUtils.randomFloat(10.0f, 30.0f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The wide bottom text acts only in modes 6 and 12; with nothing selected it shows a
            // toast instead.
            case R.id.tv_bottom_wide:
                if (editMode == 6 || editMode == 12) {
                    if (adapter != null && adapter.getSelectedCount() > 0) {
                        // The selection is copied before removeFromClassify, so the dialog and the
                        // reports keep the list even if the adapter's set changes as a result.
                        ArrayList<AbsImageInfo> selectPics = new ArrayList<>(adapter.getSelectedSet());
                        ClassifyDataManager.getInstance().removeFromClassify(selectPics, classifyId);
                        ClassifyStatistics.reportFindFault(classifyId, adapter.getSelectedCount());
                        String title = getString(R.string.classify_find_fault_find_thank);
                        String content = String.format(getString(R.string.classify_find_fault_find_content),
                                selectPics.size(), classifyName, getSizeFactor(adapter.getSelectedCount()));
                        String okMsg = getString(R.string.classify_find_fault_find_btn);
                        FindFaultDialog.show(this, title, content, okMsg, selectPics, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                    } else {
                        ToastUtils.showShort(R.string.str_move_out_no_photo, ToastUtils.TipType.TYPE_ORANGE);
                    }

                }
                break;
            // Opening the menu also clears the red-dot flag, so the dot from showMoreRedDot does
            // not return on the next launch.
            case R.id.iv_more:
                showMoreMenu(moreButton);
                PrefStore.getInstance().putBoolean("R_D_S_B_M", false);
                findViewById(R.id.iv_more_reddot).setVisibility(View.GONE);
                StatisticsReporter.report(80616);
                break;
            // The selection is copied into a new list before deleteImages, and only a non-empty
            // selection is passed on.
            case R.id.bottom_editor_bar_delete:
                if (adapter != null) {
                    ArrayList<AbsImageInfo> results = new ArrayList<>(adapter.getSelectedSet());
                    if (results != null && results.size() > 0) {
                        deleteImages(results);
                    }
                }
                break;
            case R.id.bottom_editor_bar_share:
                if (adapter != null) {
                    // The selection is copied before setEditMode(5) clears it, and the callbacks
                    // later report this copy's size.
                    final ArrayList<AbsImageInfo> selected = new ArrayList<>(adapter.getSelectedSet());
                    setEditMode(5);
                    ShareUtils.share(this, selected, new ShareUtils.ShareCallback() {
                        @Override
                        public void onShareToChat() {
                            ClassifyStatistics.reportShareToChat(classifyId);
                            ClassifyStatistics.reportShareCount(classifyId, selected.size());
                        }

                        @Override
                        public void onShareToTimeline() {
                            ClassifyStatistics.reportShareToTimeline(classifyId);
                            ClassifyStatistics.reportShareCount(classifyId, selected.size());
                        }

                        @Override
                        public void onShareToOther() {
                            ClassifyStatistics.reportShareToOther(classifyId);
                            ClassifyStatistics.reportShareCount(classifyId, selected.size());
                        }
                    });
                    ClassifyStatistics.reportShareClick(classifyId);
                }
                break;
            // The bottom bar's centre button starts a backup only in modes 3 and 4; it does
            // nothing in other modes.
            case R.id.bottom_editor_bar_center:
                if (editMode == 4 || editMode == 3) {
                    startBackup();
                }
                break;
            // Edit mode 12 is refused while the adapter is still processing an update.
            case R.id.tv_right:
                if (adapter.isProcessing()) {
                    ToastUtils.showShort(R.string.str_classify_processing, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                // The mode is entered before the first-time dialog, so the grid is already in mode
                // 12 behind it. Confirming keeps mode 12, while the negative button or cancelling
                // returns to mode 5.
                setEditMode(12);
                // The flag defaults to true and is cleared right away, so the explanation dialog
                // is shown only once.
                if (PrefStore.getInstance().getBoolean("I_N_S_F_Y_P_D", true)) {
                    PrefStore.getInstance().putBoolean("I_N_S_F_Y_P_D", false);
                    DialogUtils.showDialog(this, getString(R.string.classify_find_fault_tips_title),
                            String.format(getString(R.string.classify_find_fault_tips_content), classifyName),
                            getString(R.string.classify_find_fault_tips_ok), null,
                            R.mipmap.search, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setEditMode(12);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setEditMode(5);
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            setEditMode(5);
                        }
                    });
                }
                break;
            // The cloud album opens from the login callback, so it is opened only after the login
            // flow reports that it has finished.
            case R.id.btn_top_cloud:
                LoginHelper.with(this).setMessage(Html.fromHtml(getString(R.string.dialog_login_msg_open_cloud)))
                        .login(new LoginCallback() {
                    @Override
                    public void onLoginFinish(boolean canceled) {
                        CloudAlbumActivity.start(ClassifyDetailActivity.this);
                    }
                });
                break;
            case R.id.iv_close_editor:
                setEditMode(5);
                break;
            // Flips between selecting all and selecting none, based on the adapter's current
            // state.
            case R.id.tv_editor_right:
                if (adapter.isAllSelected()) {
                    adapter.selectAll(false);
                } else {
                    adapter.selectAll(true);
                }
                break;
        }
    }

    @Override
    public void onLoadStart(String msg) {
    }

    @Override
    public void onLoading(String msg) {
    }

    /**
     * Called by the adapter when a load finishes. The no-photo view is shown whenever the adapter
     * has no items, including when no adapter exists.
     */
    @Override
    public void onLoaded(String tag) {
        if (isActivityAlive()) {

        }
        setNoPhotoVisible((adapter != null && adapter.getItemCount() >= 1) ? false : true);
    }

    private void setNoPhotoVisible(boolean isEmpty) {
        if (noPhotoView != null) {
            noPhotoView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * In edit mode a tap changes the selection or opens a selectable preview, and the method
     * returns before the normal handling. Outside edit mode the row's view type decides between
     * the full-screen viewer, an ad, or the backup button.
     */
    @Override
    public void onItemClick(View v, int position) {
        if (adapter != null && adapter.isEditMode()) {
            // In mode 12 any tap on any row toggles its selection.
            if (adapter.sectionType == SectionType.FIND_FAULT) {
                adapter.toggleSelection(position);
            } else {
                if (v.getId() == R.id.tv_classify_detail_backup) {
                    adapter.toggleSelection(position);
                } else {
                    // For a photo, only a tap on the check mark toggles it; a tap elsewhere opens
                    // the preview, passing only photo rows so that headers and ads are left out of
                    // paging.
                    if (1 == adapter.getItemViewType(position)) {
                        if (v.getId() == R.id.photo_thumb_mark_iv) {
                            adapter.toggleSelection(position);
                        } else {
                            String firstPath = adapter.getItem(position).imageInfo.getPath();
                            ArrayList<SectionItem> list1 = new ArrayList<>();
                            for (SectionItem item : adapter.getSectionItems()) {
                                if (item.viewType == 1) {
                                    list1.add(item);
                                }
                            }

                            // Both flags are false only in the UPLOAD mode. The preview's callback
                            // maps each changed image back to a grid position by path and toggles
                            // it there.
                            SelectCommonPhotoViewActivity.start(this, firstPath, adapter.sectionType != SectionType.UPLOAD,
                                    adapter.sectionType != SectionType.UPLOAD, list1, new SelectCommonPhotoViewActivity.PhotoViewCallback() {
                                @Override
                                public void onSelectChanged(AbsImageInfo info, boolean isThub) {
                                    adapter.toggleSelection(adapter.findPosition(adapter.getSectionItems(), info.getPath()));
                                }
                            });
                        }
                        return;
                    }
                }
            }
            return;
        }
        // Rejects positions outside 0 to itemCount-1 before getItem is called.
        if (adapter == null || position <= -1 || position >= adapter.getItemCount()) {
            return;
        }
        GridItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }

        int itemType = item.viewType;
        switch (itemType) {
            // Opens the full-screen viewer at the tapped photo, paging through all images in the
            // adapter. Any exception is only printed, so a failure leaves the grid as it was.
            case 1:
                try {
                    GridItem con = adapter.getItem(position);
                    if (con != null) {
                        AbsImageInfo imageInfo = con.imageInfo;
                        com.a.a.c.a(getApplicationContext()).f();
                        BigPhotoActivity.start(this, imageInfo.getPath(), new ArrayList<AbsImageInfo>(adapter.getImages()), pageSource);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Banner ad (view type 4): the remark button closes it and removes its row with a
            // "delete_banner_ad" payload, keyed by putting the ad id into an ImageInfo's mediaKey;
            // any other tap opens the ad.
            case 4:
                if (v.getId() == R.id.remark_tv && item.bannerAd != null) {
                    AdManager.getInstance().closeBannerAd(item.bannerAd);
                    ArrayList<ImageInfo> listDelete = new ArrayList<>();
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.mediaKey = item.bannerAd.adId;
                    listDelete.add(imageInfo);
                    ListPayload payload = new ListPayload(listDelete, "delete_banner_ad");
                    adapter.updateData(payload);
                } else {
                    AdManager.getInstance().openBannerAd(this, item.bannerAd);
                }
                break;
            // Care ad (view type 3): the close icon removes it the same way, and a thumbnail tap
            // opens it. A row of this type without a care ad uses the backup button path instead.
            case 3:
                if (item.careAd != null) {
                    if (v.getId() == R.id.iv_ad_close) {
                        AdManager.getInstance().closeCareAd(item.careAd);
                        ArrayList<ImageInfo> listDelete = new ArrayList<>();
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.mediaKey = item.careAd.adId;
                        listDelete.add(imageInfo);
                        ListPayload payload = new ListPayload(listDelete, "delete_banner_ad");
                        adapter.updateData(payload);
                    } else if (v.getId() == R.id.img_photo_thumb) {
                        AdManager.getInstance().openCareAd(this, item.careAd);
                    }
                } else if (v.getId() == R.id.tv_classify_detail_backup) {
                    // The backup button enters mode 3 first, because setEditMode clears the
                    // selection; the tapped row is then selected.
                    setEditMode(3);
                    adapter.toggleSelection(position);
                }
                break;
            // Other view types react only to the backup button, in the same way as the view type 3
            // case without a care ad.
            default:
                if (v.getId() == R.id.tv_classify_detail_backup) {
                    setEditMode(3);
                    adapter.toggleSelection(position);
                }
                return;
        }
    }

    /**
     * A long press enters edit mode 4 and selects the pressed item; it is ignored when edit mode
     * is already on.
     */
    @Override
    public void onItemLongClick(View view, int position) {
        if (adapter != null) {
            if (!adapter.isEditMode()) {
                // Editing is blocked while classification runs, except on folder screens (itemType
                // 1), whose content does not come from classification.
                if (ClassifyDataManager.getInstance().isClassifying() && itemType != 1) {
                    ToastUtils.showShort(R.string.str_classify_can_not_edit, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                // A 100 ms vibration confirms the long press before the mode switch.
                TaskUtils.vibrate(100L);
                ClassifyStatistics.reportLongClick(classifyId);
                setEditMode(4);
                adapter.toggleSelection(position);
            }
        }
    }

    /**
     * Sends the photos to the shared photo picker helper for deletion. The listener removes the
     * deleted items from the grid and reports the count.
     */
    private void deleteImages(ArrayList<AbsImageInfo> infos) {
        if (adapter.isProcessing()) {
            ToastUtils.showShort(R.string.str_classify_processing, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // The count is taken from the requested list before deletion starts, so the report uses
        // the requested number rather than the number actually deleted.
        final int count = infos != null ? infos.size() : 0;
        PhotoPickerCallback.ResultListener listener = new PhotoPickerCallback.ResultListener() {
            @Override
            public void onDeleted(ArrayList<AbsImageInfo> dirties) {
                // Only the items the helper reports in dirties are removed from the grid, and edit
                // mode is left first so that the removed rows carry no selection.
                if (null == dirties || dirties.size() < 1) {
                    return;
                }
                ArrayList<AbsImageInfo> list = new ArrayList<>(dirties);
                setEditMode(5);
                ListPayload payload = new ListPayload(list, "delete");
                adapter.updateData(payload);
            }

            @Override
            public void onFinish() {
                // Reports are sent only while the activity is still alive when deletion finishes.
                if (isActivityAlive()) {
                    ClassifyStatistics.reportDeleteCount(classifyId, count);
                    ClassifyStatistics.reportDelete(classifyId);
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail() {
            }
        };
        getHelpers().getPhotoPickerCallback().deletePhotos(true, this, infos, listener);
    }

    /**
     * Copies the current selection, asks the user to log in, then queues the copy as a backup task
     * whose source is derived from classifyId.
     */
    private void startBackup() {
        ArrayList<AbsImageInfo> selected = new ArrayList<>(adapter.getSelectedSet());
        if (selected == null) {
            return;
        }

        if (selected == null) {
            return;
        }
        final ArrayList<AbsImageInfo> finalSelected = selected;
        LoginHelper.with(this).setMessage(getString(R.string.dialog_login_msg_backup)).login(new LoginCallback() {
            @Override
            public void onLoginFinish(boolean fromQQorGuest) {
                // The selection copied before login is used, so changes made to the grid while the
                // login flow runs do not alter what is backed up.
                TaskUtils.addBackupTask(ClassifyDetailActivity.this, finalSelected, TaskUtils.getBackupSource(classifyId), new TaskUtils.TaskCallback() {
                    @Override
                    public void onTaskAdded(int totalPicSize, long addSize) {
                        // Once the task is queued, the fly animation and the cloud badge both use
                        // totalPicSize reported by the task, while the statistics use the size of
                        // the selection.
                        showBackupAnimation(totalPicSize);
                        cloudButton.showBackupCount(totalPicSize);
                        ClassifyStatistics.reportBackup(classifyId, finalSelected.size());
                    }
                });
            }
        });
    }

    /**
     * Public and wrapped in runOnUiThread, so it can be called from a thread other than the UI
     * thread.
     */
    public void showBackupAnimation(final int totalPicSize) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                bottomEditorBar.centerButton.getLocationOnScreen(location);
                // Offsets are in dp converted by density. At density 3 the start point lies 30 px
                // right of and 51 px below the centre button's top-left corner.
                float density = getResources().getDisplayMetrics().density;
                float x1 = location[0] + 10 * density;
                float y1 = location[1] + 17 * density;
                moreButton.getLocationOnScreen(location);
                // The end point is taken from the more button's screen position plus half of the
                // cloud button's size, minus 7 dp on each axis.
                float x2 = location[0] + cloudButton.getWidth() / 2 - 7 * density;
                float y2 = location[1] + cloudButton.getHeight() / 2 - 7 * density;
                float ovalSize = 56 * density;
                float inSize = 15 * density;
                PointF[] points = new PointF[2];
                points[0] = new PointF(x1, y1);
                // Screen coordinates include the status bar; when the status bar is not
                // translucent its height is subtracted from the end point.
                if (systemBarTint.isTranslucentStatus()) {
                    points[1] = new PointF(x2, y2);
                } else {
                    points[1] = new PointF(x2, y2 - systemBarTint.getConfig().getStatusBarHeight());
                }
                // When the animation ends, the screen leaves edit mode and may show the album lock
                // prompt, so mode 3 or 4 lasts until the animation is done.
                BottomEditorBar.FlyAnimation.create(ClassifyDetailActivity.this, bottomEditorBar,
                        points, ovalSize, inSize, totalPicSize,
                        AccountSettings.getInstance().getCloudInfo(2),
                        new BottomEditorBar.FlyAnimation.Listener() {
                            @Override
                            public void onEnd() {
                                setEditMode(5);
                                AlbumLockHelper.showIfNeeded(ClassifyDetailActivity.this);
                            }
                        }).start();
            }
        });
    }

    /**
     * Builds the popup on first use and reuses it afterwards. Only the menu entries for the
     * current classifyId get listeners, and each click dismisses the popup.
     */
    private void showMoreMenu(View parent) {
        if (popupMenu == null) {
            View contentView = LayoutInflater.from(this)
                    .inflate(R.layout.layout_classify_common_menu, null);
            final View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.menu_move_in:
                            if (adapter.isProcessing()) {
                                ToastUtils.showShort(R.string.str_classify_processing, ToastUtils.TipType.TYPE_ORANGE);
                                return;
                            }
                            setEditMode(5);
                            ClassifyStatistics.reportMoveInClick(classifyId);
                            // The picker excludes and hides photos already in this grid. The
                            // picked photos are added through ClassifyDataManager, and the grid is
                            // not updated from here.
                            SelectPhotoManager.create().setExcluded(adapter.getImages()).setMultiSelect(true).setShowCloud(false).setHideExcluded(true).start(ClassifyDetailActivity.this, new SelectPhotoCallback() {
                                @Override
                                public void onPhotosSelected(Context context, List<AbsImageInfo> list) {
                                    // An empty or null pick shows a toast. A non-empty pick always
                                    // shows a success toast, worded differently when ImageFilter
                                    // reports dirty entries.
                                    if (list != null && list.size() > 0) {
                                        //提示如果有脏数据
                                        boolean hasDirty = ImageFilter.hasDirty(list);
                                        ClassifyDataManager.getInstance().addToClassify((ArrayList<AbsImageInfo>) list, classifyId);
                                        if (hasDirty) {
                                            ToastUtils.show(R.string.has_dirty_except_photo,
                                                    ToastUtils.TipType.TYPE_GREEN);
                                        } else {
                                            ToastUtils.show(R.string.str_move_in_success,
                                                    ToastUtils.TipType.TYPE_GREEN);
                                        }
                                        ClassifyStatistics.reportMoveIn(classifyId, list.size());
                                    } else {
                                        ToastUtils.showShort(R.string.str_move_in_no_photo, ToastUtils.TipType.TYPE_ORANGE);
                                    }
                                }
                            });
                            break;
                        case R.id.menu_baby_info:
                            setEditMode(5);
                            BabyInfoEditActivity.start(ClassifyDetailActivity.this);
                            // Opening the baby info editor clears the flag that drives the baby
                            // red dot, which is checked again before each time the menu is shown.
                            PrefStore.getInstance().putBoolean("R_D_S_B_I", false);
                            break;
                        case R.id.menu_modify_home:
                            setEditMode(5);
                            ChooseCityActivity.start(ClassifyDetailActivity.this);
                            break;
                    }
                    // This runs for every entry, except when the move-in entry returns early
                    // because the adapter is busy; the menu then stays open.
                    popupMenu.dismiss();
                }
            };
            // classifyId 1000 shows baby info next to move-in; 10000 shows only the home entry;
            // every other id shows only move-in. The menu is built once, so these choices are
            // fixed for the activity's lifetime.
            if (classifyId == 1000) {
                contentView.findViewById(R.id.menu_baby_info).setOnClickListener(listener);
                contentView.findViewById(R.id.menu_baby_info).setVisibility(View.VISIBLE);
            } else if (classifyId == 10000) {
                contentView.findViewById(R.id.menu_modify_home).setOnClickListener(listener);
                contentView.findViewById(R.id.menu_modify_home).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.menu_move_in).setVisibility(View.GONE);
                contentView.findViewById(R.id.menu_baby_info).setVisibility(View.GONE);
                contentView.findViewById(R.id.iv_baby_reddot).setVisibility(View.GONE);
            } else {
                contentView.findViewById(R.id.menu_modify_home).setVisibility(View.GONE);
                contentView.findViewById(R.id.menu_baby_info).setVisibility(View.GONE);
                contentView.findViewById(R.id.iv_baby_reddot).setVisibility(View.GONE);
            }
            ((TextView) contentView.findViewById(R.id.menu_move_in)).setText(String.format(getString(R.string.str_menu_add_photo_name), classifyName));
            contentView.findViewById(R.id.menu_move_in).setOnClickListener(listener);
            popupMenu = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            popupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupMenu.setFocusable(true);
            popupMenu.setOutsideTouchable(true);
        }

        // The baby red dot is re-evaluated on each show, so it disappears once the flag has been
        // cleared.
        if (classifyId == 1000) {
            if (PrefStore.getInstance().getBoolean("R_D_S_B_I", true)) {
                popupMenu.getContentView().findViewById(R.id.iv_baby_reddot).setVisibility(View.VISIBLE);
            } else {
                popupMenu.getContentView().findViewById(R.id.iv_baby_reddot).setVisibility(View.GONE);
            }
        }

        int menuWidth = getResources().getDimensionPixelSize(R.dimen.album_detail_popup_menu_width);
        // The popup's right part overhangs the anchor. With a menu width of 360 px and an anchor
        // of 90 px, it is shifted by -(360 - 60) = -300 px on x and by -30 px on y.
        popupMenu.showAsDropDown(parent, -(menuWidth - parent.getWidth() * 2 / 3), -parent.getHeight() / 3);

    }

    /**
     * Handles photo change types delivered on the main thread: 6 unselects and removes, 4 deletes,
     * 2 adds supported images, 3 refreshes, and 5 reloads when the event is for this folder. Other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PhotoChangeEvent event) {
        int eventId = event.getType();
        // Each removed image is unselected before removeImages, so the adapter's selection set
        // does not keep items that are no longer in the grid.
        if (eventId == 6) {
            if (event.images != null && event.images.size() > 0) {
                for (int i = 0; i < event.images.size(); i++) {
                    ImageInfo del = event.images.get(i);
                    int position = adapter.findPosition(adapter.getSectionItems(), del.getPath());
                    if (position >= 0) {
                        adapter.unselect(position);
                    }
                }
                adapter.removeImages(new ArrayList<AbsImageInfo>(event.images));
            }
        } else if (eventId == 4) {
            // Deletions and additions from photo events apply only to folder screens (1) and
            // name-based classifications (3); types 4 and 5 rely on ClassifyUpdateEvent instead.
            if (itemType == 1
                    || itemType == 3) {
                if (event.images != null && event.images.size() > 0) {
                    ArrayList<AbsImageInfo> list = new ArrayList<>();
                    list.addAll(event.images);
                    ListPayload payload = new ListPayload(list, "delete");
                    adapter.updateData(payload);
                }
            }
        } else if (eventId == 2) {

            if (itemType == 1
                    || itemType == 3) {
                if (event.images != null && event.images.size() > 0) {
                    ArrayList<AbsImageInfo> list = new ArrayList<>();
                    for (AbsImageInfo info : event.images) {
                        // Only images that ImageFilter supports are added. If none pass, an empty
                        // "add_one" payload is still sent.
                        if (ImageFilter.isSupported(info)) {
                            list.add(info);
                        }
                    }
                    ListPayload payload = new ListPayload(list, "add_one");
                    adapter.updateData(payload);
                }
            }
        } else if (eventId == 3) {
            // A full refresh is skipped while the adapter is applying an update.
            if (!adapter.isProcessing()) {
                adapter.notifyDataSetChanged();
            }
        } else if (eventId == 5) {
            if (itemType == 1) {
                if (!TextUtils.isEmpty(event.folderPath) && !TextUtils.isEmpty(folderPath)) {
                    // Reloads only on a folder screen, only when both paths are set, and only when
                    // the paths match ignoring case.
                    if (event.folderPath.equalsIgnoreCase(folderPath)) {
                        loadData();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AlbumRenameEvent event) {
        if (event != null) {
            // Only classifyId 1000 reacts. The name and subtitle are updated, a flag is stored and
            // the data is reloaded; the popup text built earlier keeps the old name.
            if (classifyId == 1000) {
                if (adapter != null && isActivityAlive()) {
                    classifyName = event.name;
                    topBarTitle.setText(classifyName);
                    adapter.setAlbumInfo(event.name, event.detail);
                    PrefStore.getInstance().putBoolean("IS_BTPS", true);
                    loadData();
                }
            }
        }
    }

    /**
     * Drains the whole queue, keeping only the images of results for this classifyId with at least
     * one image. For example, results holding 2, 0 and 5 images for this id give 7. Returns null
     * when nothing was kept.
     */
    private ArrayList<AbsImageInfo> pollPendingImages() {
        if (pendingQueue != null && pendingQueue.size() > 0) {
            ArrayList<AbsImageInfo> images = new ArrayList<>();
            // peek and poll run on the same thread here, so the null check on peek guarantees that
            // poll returns an item.
            while (pendingQueue.peek() != null) {
                ClassifyResult result = pendingQueue.poll();
                if (result.classifyId == classifyId && result.images != null && result.images.size() > 0) {
                    images.addAll(result.images);
                }
            }
            if (images.size() > 0) {
                return images;
            }
        }
        return null;
    }

    /**
     * Applies all queued images as one "add_one" payload and then always posts cleanup statistics
     * for the adapter's full image list, even when nothing was queued.
     */
    private synchronized void flushPendingImages() {
        ArrayList<AbsImageInfo> images = pollPendingImages();
        if (images != null && images.size() > 0) {
            ListPayload payload = new ListPayload(images, "add_one");
            adapter.updateData(payload);
        }
        postCleanupEvent(adapter.getImages());
    }

    /**
     * Events of type 10 or 1 hide the loading indicator and flush the queue. A result for another
     * classification, or one arriving after the activity has died, is dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClassifyUpdateEvent event) {
        if (event != null) {

            ClassifyResult result = event.result;
            // This part runs before the result check, so these event types flush the queue even
            // when they carry no result or a result for another id.
            if (isActivityAlive() && (event.type == 10
                    || event.type == 1)) {
                trafficLight.setVisibility(View.GONE);
                flushPendingImages();
                if (fromOutside) {
                    loadData();
                }
            }

            if (result != null) {
                if (result.classifyId != classifyId) {
                    return;
                }
                if (!isActivityAlive()) {
                    return;
                }
                switch (event.type) {
                    // Type 0 results are batched: the queue is flushed once it holds 3 or more,
                    // unless the adapter is busy, in which case they wait for a later event. A
                    // result equal to one already queued is not added again.
                    case 0:
                        if (!pendingQueue.contains(result)) {
                            pendingQueue.add(result);
                            if (pendingQueue.size() >= 3) {
                                if (adapter.isProcessing()) {
                                    break;
                                }
                                flushPendingImages();
                            }
                        }
                        break;
                    // Type 2 results are flushed right away unless the adapter is busy; the size
                    // check always passes after an add.
                    case 2:
                        if (!pendingQueue.contains(result)) {
                            pendingQueue.add(result);
                            if (pendingQueue.size() > 0) {
                                if (adapter.isProcessing()) {
                                    break;
                                }
                                flushPendingImages();
                            }
                        }
                        break;
                    // Type 3 removes the result's images from the grid with a "delete" payload.
                    case 3:
                        if (result.images != null && result.images.size() > 0) {
                            ListPayload payload = new ListPayload(result.images, "delete");
                            adapter.updateData(payload);
                        }
                        break;
                    case 5:
                        adapter.notifyDataSetChanged();
                        break;
                    // Type 6 replaces each matching item's imageInfo in place, found by uniqueId,
                    // and then refreshes once; images with no matching item are skipped.
                    case 6:
                        ClassifyResult info = event.result;
                        if (info != null && info.images != null && info.images.size() > 0) {
                            for (AbsImageInfo imageInfo : info.images) {
                                if (imageInfo != null) {
                                    GridItem item = adapter.findItem(imageInfo.uniqueId);
                                    if (item != null) {
                                        item.imageInfo = imageInfo;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }


    /**
     * Starts the screen with a folder or classification. The stay-time extras are added only for
     * ids 0 and above, so the default id -1 is not tracked.
     */
    public static void start(
            Context context,
            int itemType,
            int videoClassifyId,
            String videoClassifyName,
            FolderInfo folder) {
        Intent intent = new Intent(context, ClassifyDetailActivity.class);
        intent.putExtra("extra_item_type", itemType);
        intent.putExtra("extra_classify_id", videoClassifyId);
        intent.putExtra("extra_classify_name", videoClassifyName);
        intent.putExtra("extra_folder_path", folder);
        if (videoClassifyId >= 0) {
            intent.putExtra("key_staytime", "Classify_Detail");
            intent.putExtra("key_staytime_tagid", videoClassifyId);
        }
        context.startActivity(intent);
    }

    /**
     * Same as start but without a folder, and it sets the extra that makes fromOutside true.
     */
    public static void startFromOutside(
            Context context,
            int itemType,
            int videoClassifyId,
            String videoClassifyName) {
        Intent intent = new Intent(context, ClassifyDetailActivity.class);
        intent.putExtra("extra_item_type", itemType);
        intent.putExtra("extra_classify_id", videoClassifyId);
        intent.putExtra("extra_classify_name", videoClassifyName);
        intent.putExtra("extra_come_outter", true);
        if (videoClassifyId >= 0) {
            intent.putExtra("key_staytime", "Classify_Detail");
            intent.putExtra("key_staytime_tagid", videoClassifyId);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (adapter != null) {
                // The back key first leaves edit mode; only a second press outside edit mode
                // reaches the default handling.
                if (adapter.isEditMode()) {
                    setEditMode(5);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The indicator is hidden while paused, and onResume shows it again only if classification
        // is still running.
        trafficLight.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A folder screen asks FolderManager to refresh its folder on every resume. Any resulting
        // change reaches this screen through PhotoChangeEvent.
        if (itemType == 1) {
            FolderManager.getInstance().refreshFolder(folderPath);
        }
        // The indicator is shown only for classification screens (itemType other than 1) while
        // classification is running; onEvent(ClassifyUpdateEvent) hides it when type 10 or 1
        // arrives.
        if (ClassifyDataManager.getInstance().isClassifying() && itemType != 1) {
            trafficLight.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tips listener and the adapter are released before any further events are handled.
        TipsManager.getInstance().removeListener(this);
        if (adapter != null) {
            adapter.release();
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        // A folder screen that ends with no items deletes its folder and posts
        // ClassifyUpdateEvent(3) for other listeners.
        if (itemType == 1 && adapter != null) {
            if (adapter.getItemCount() == 0) {
                FolderCleaner.getInstance().deleteFolder(folderPath);
                EventBus.getDefault().post(new ClassifyUpdateEvent(3));

            }
        }
        // Unregistering last means the posted event cannot come back to this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows a tip only when its type matches this screen: 1024 for classifyId 20000 and 2048 for
     * classifyId 14. The preference check is combined with the 2048 condition by && alone.
     */
    @Override
    public void onShowTips(TipsItem item, TipsListener.TipsCallback callback) {
        if (item == null) {
            return;
        }

        if ((item.type == 1024 && classifyId == 20000)
                || (item.type == 2048 && classifyId == 14)
                && !PrefStore.getInstance().getBoolean("I_F_C_U_T_C", false)
                ) {
            tipsView.setTips(item);
            tipsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A click on a matching tip records when it was shown and removes it from TipsManager.
     */
    @Override
    public void onTipsClick(int result, TipsItem item) {
        if (item == null) {
            return;
        }

        if ((item.type == 1024 && classifyId == 20000)
                || (item.type == 2048 && classifyId == 14)) {
            recordTipsShown();
            TipsManager.getInstance().removeTips(item);
        }
    }

    /**
     * Closing only hides the view; unlike a click, the tip stays registered with TipsManager.
     */
    @Override
    public void onCloseTips(TipsItem items) {
        if (items == null) {
            return;
        }
        if ((items.type == 1024 && classifyId == 20000)
                || (items.type == 2048 && classifyId == 14)) {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 2048 for classifyId 14 and 1024 for every other id, including ids that get no tag
     * from getTipsTag.
     */
    @Override
    public int getTipsType() {
        if (classifyId == 14) {
            return 2048;
        } else if (classifyId == 20000) {
            return 1024;
        }
        return 1024;
    }

    /**
     * Only classifyId 14 and 20000 get a tag; every other id returns null.
     */
    @Override
    public String getTipsTag() {
        if (classifyId == 14) {
            return "ClassifyDetailActivity_PAPER";
        } else if (classifyId == 20000) {
            return "ClassifyDetailActivity_SCREEN_SHOT";
        }
        return null;
    }

    /**
     * Stores the current time under a separate key for each of classifyId 14 and 20000; other ids
     * store nothing.
     */
    private void recordTipsShown() {
        long now = System.currentTimeMillis();
        if (classifyId == 14) {
            PrefStore.getInstance().putLong("T_S_C_T", now);
        }
        if (classifyId == 20000) {
            PrefStore.getInstance().putLong("T_S_C_S", now);
        }

    }
}
