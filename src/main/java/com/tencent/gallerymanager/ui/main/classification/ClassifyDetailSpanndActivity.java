/*
 * Shows one photo category, one local folder or the favorites set as a spanned grid, and lets the
 * user browse it or select photos in several selection modes. Intent extras read in onCreate fix
 * itemType and classifyId, which choose the data source in loadData and decide which menus, titles
 * and tips appear. Images reach ClassifyAdapter3 only as tagged tasks ("init", "add_one",
 * "delete", "delete_banner_ad"). setEditMode moves between browse mode 5 and the selection modes,
 * and each mode has its own OptionType matcher that masks photos. EventBus events on the main
 * thread either queue buckets in pendingQueue, add adapter tasks or trigger a full reload, and
 * registration made in onCreate is undone in onDestroy.
 */
package com.tencent.gallerymanager.ui.main.classification;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.ad.cache.AdCacheManager;
import com.tencent.gallerymanager.ai.task.AiTaskManager;
import com.tencent.gallerymanager.classify.ClassifyManager;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.event2.BabyInfoChangedEvent;
import com.tencent.gallerymanager.event2.ClassifyEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.TimedEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.AdItem;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.service.category.FavoriteManager;
import com.tencent.gallerymanager.service.classification.obj.ImageBucket;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.ui.adapter.ClassifyAdapter3;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.SpacingItemDecoration;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayView;
import com.tencent.gallerymanager.ui.dialog.CommonDialog;
import com.tencent.gallerymanager.ui.dialog.FindFaultDialog;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.ClassifyDetailHolder;
import com.tencent.gallerymanager.ui.holder.ClassifyPhotoViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.cleanup.core.CleanupTipsHelper;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.lockscreen.LockScreenConfig;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.story.view.ChooseCityActivity;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.CloudButton;
import com.tencent.gallerymanager.ui.view.TipsViewS3;
import com.tencent.gallerymanager.ui.view.TrafficLightLoading;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NumberUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the adapter's task, click and long-click listener, the bottom bar's click and menu
 * listener, the tips manager's display callback and the export action callback. Each of these
 * callbacks arrives on this one activity instance, so all of them share classifyId, editMode and
 * the adapter.
 */
public class ClassifyDetailSpanndActivity extends BaseFragmentTintBarActivity implements
        DataLoadAdapter.TaskListener, ViewClickCallback, ViewLongClickCallback, View.OnClickListener,
        TipsDisplayListener, ItemActionCallback<AbsImageInfo> {

    /**
     * Holds this activity so the anonymous matchers below can call getString through a named
     * field.
     */
    private Context activityContext;
    /**
     * Buckets from classify events whose id equals classifyId, waiting to be merged into the
     * adapter as one "add_one" task. It is created in readIntentExtras9 before any event
     * subscription, and collectPendingImages drains it.
     */
    private LinkedBlockingQueue<ImageBucket> pendingQueue;

    /**
     * Stays -1 when the extra is missing. Several ids get special handling: 1000 is the baby
     * album, -10004 loads from FavoriteManager, -10004 and -10003 hide the more menu, 10000 shows
     * the home menu item, and 14 and 20000 drive the cleanup tips.
     */
    private int classifyId;
    private String classifyName;
    private String folderPath;
    private FolderInfo folderInfo;

    /**
     * Chooses the loadData branch: 1 reads the local folder at folderPath, 3 looks up images by
     * classifyName as a path, and 4, 5 and 16 read classified images or favorites.
     */
    private int itemType;
    /**
     * 5 is browse mode; 3, 4, 6, 12 and 14 are selection modes. updateSelectionUi and the wide
     * bottom button both branch on this value.
     */
    private int editMode = 5;
    /**
     * Defaults to -1 when the extra is absent. The value 117 makes onItemAction call
     * AiTaskManager.reportStart.
     */
    private int fromSource;  //入口业务方标识
    /**
     * Static, so it is shared by every instance of this activity. readIntentExtras9 sets it for
     * classifyId 1000 and onDestroy clears it without condition. onItemState and onItemAction read
     * it for reporting.
     */
    public static boolean isBabyAlbum;
    /**
     * Set only by launchFromOutside. When true, each classification-finished event also reloads
     * the whole album.
     */
    private boolean fromOutside = false;     //从外部添加图片进来标识

    private TwoWayView recyclerView;
    private ClassifyAdapter3 adapter;
    private GlideImageLoader<AdItem> preloader;
    private PopupWindow menuPopup;
    /**
     * Pixel spacing from ThumbLayoutConfig, used for both axes of the grid decoration.
     */
    private int itemSpacing;
    private View rootView;

    private View nonePhotoView;
    private View topBarView; //顶部
    private View topBarShadow; //顶部阴影
    private TextView tvTopBarTitle; //顶部
    private CloudButton cloudButton; //顶部
    private View moreView;  //顶部
    private TextView rightText;  //顶部
    private View backView;  //顶部

    private View editorTopBar;
    private TextView tvEditorTitle; //选择模式下顶部新标题
    private View closeEditorView; //选择模式下顶部退出按钮
    private TextView editorRightText; //选择模式下顶部全选或取消按钮
    private BottomEditorBar bottomEditorBar; //备份选择模式下按钮view
    private TextView bottomWideText;

    /**
     * Loading indicator: onResume shows it, and onPause and classify events 10 and 1 hide it.
     */
    private TrafficLightLoading trafficLoading;
    private TipsViewS3 tipsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readIntentExtras9 must run before initViews, because initViews builds the adapter from
        // itemType and classifyId and ends by calling loadData. EventBus registration comes after
        // initViews, so every subscriber can rely on the adapter and views being present.
        super.onCreate(savedInstanceState);
        activityContext = this;
        setContentView(R.layout.activity_classify_spanned_detail);
        readIntentExtras9();
        initViews();
        showMoreReddot();
        // The isRegistered check prevents a second register call, which EventBus rejects for an
        // object that is already subscribed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        TransmitTipsManager.getInstance().registerCallback(this);
        // Inherited field that is later passed to BigPhotoActivity.startWithList when a photo is
        // opened in browse mode.
        from = 256;
        // The favorites lock-screen tip is queued only when the S_F_L_T preference is still true,
        // the tip is due, and the locker is enabled. Its type 1048576 matches the checks in
        // showWithMode and showTip.
        if (classifyId == -10004 && PrefStore.getInstance().getBoolean("S_F_L_T", true) && LockScreenConfig.shouldShowLockTip(this) && LockScreenConfig.isLockerEnabled(this)) {
            TransmitTipsManager.getInstance().addTaskWithInfo(1048576L, 15, 268, 4, GalleryActionUtils.getStringRes(R.string.set_favorite_lock));
        }
    }

    /**
     * Reads the launch extras. A missing intent or any throwable while reading leaves the defaults
     * in place (-1 for the ints, null for the strings and folderInfo, false for fromOutside).
     * folderPath is set only when a FolderInfo parcel is present, so launchFromOutside starts
     * always leave it null.
     */
    private void readIntentExtras9() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                itemType = intent.getIntExtra("extra_item_type", -1);
                classifyId = intent.getIntExtra("extra_classify_id", -1);
                fromSource = intent.getIntExtra("key_from", -1);
                classifyName = intent.getStringExtra("extra_classify_name");
                folderInfo = intent.getParcelableExtra("extra_folder_path");
                if (null != folderInfo) {
                    folderPath = folderInfo.path;
                }
                fromOutside = intent.getBooleanExtra("extra_come_outter", false);
                //宝宝相册
                if (classifyId == 1000) {
                    // Baby album only. Sets the shared static flag and records two report items on
                    // every entry.
                    ClassifyDetailSpanndActivity.isBabyAlbum = true;
                    ReportFacade.addItem(84170);
                    ReportFacade.addItem(84171);
                }
            } catch (Throwable e) {
            }
        }
        // Created outside the try block and the intent check, so the queue exists even when the
        // extras fail to read.
        pendingQueue = new LinkedBlockingQueue<>();
    }

    @Override
    protected void onPause() {
        // Hides the loading indicator whenever the activity leaves the foreground; onResume
        // decides whether to show it again.
        super.onPause();
        //关闭loading
        trafficLoading.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (1 == itemType) {
            // For folder albums, starts a background sync of the folder on every resume.
            // folderPath can be null here when no FolderInfo came with the intent.
            ImageManager.getInstance().syncFolderInBackground(folderPath);
        }
        //开启loading
        if (1 != itemType && -10004 != classifyId && ClassifyManager.getInstance().isClassifyFinished()) {
            // Shown only for non-folder, non-favorites albums when isClassifyFinished returns
            // true. The ClassifyEvent handler hides it again on event 10 or 1.
            trafficLoading.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after the framework has filled it, so a recreated activity rebuilds
        // its state only from the intent extras and reloads data instead of restoring saved view
        // or fragment state.
        outState.clear();
    }

    /**
     * Binds the views, wires the listeners, builds the adapter with one SelectionMatcher per
     * OptionType, sets up the ads and grid, sets the title, and finally calls loadData. The
     * adapter must be attached to the grid before that last call, because loadData hands it an
     * "init" task.
     */
    private void initViews() {
        itemSpacing = ThumbLayoutConfig.getInstance(this).getSpacing();
        rootView = findViewById(R.id.rl_root);
        topBarView = findViewById(R.id.include_top_bar);
        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        editorTopBar = findViewById(R.id.include_editor_top_bar);
        nonePhotoView = findViewById(R.id.rl_none_photo);
        nonePhotoView.setVisibility(View.GONE);
        tvTopBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        tvEditorTitle = (TextView) findViewById(R.id.tv_editor_title);
        backView = findViewById(R.id.iv_back);
        bottomEditorBar = (BottomEditorBar) findViewById(R.id.bottom_editor_bar);
        bottomEditorBar.setVisibility(View.GONE);
        // For these six category ids the bottom bar starts with menu 13 checked. The handler for
        // bottom bar menu 11 resets the bar for the same six ids.
        if (classifyId == 1 || classifyId == 14
                || classifyId == 1002 || classifyId == 1001
                || classifyId == 22 || classifyId == 65) {
            bottomEditorBar.setMenuChecked(13);
        }
        bottomEditorBar.updateItemAt(2005, 133);
        closeEditorView = findViewById(R.id.iv_close_editor);
        editorRightText = (TextView) findViewById(R.id.tv_editor_right);
        bottomWideText = (TextView) findViewById(R.id.tv_bottom_wide);
        // String.format writes "null" in place of a missing classifyName, so the label still
        // renders. updateSelectionUi appends the count in find-fault mode.
        bottomWideText.setText(String.format(getString(R.string.classify_find_fault_remove), classifyName));
        moreView = findViewById(R.id.iv_more);
        cloudButton = (CloudButton) findViewById(R.id.btn_top_cloud);

        trafficLoading = (TrafficLightLoading) findViewById(R.id.traffic_light);
        tipsView = (TipsViewS3) findViewById(R.id.classify_tips_view);
        rightText = (TextView) findViewById(R.id.tv_right);
        recyclerView = (TwoWayView) findViewById(R.id.two_way_view);

        tipsView.setTipsPushBridge(this);
        backView.setOnClickListener(this);
        bottomEditorBar.setOnClickListener(this);
        bottomEditorBar.setOnMenuItemClickListener(this);
        closeEditorView.setOnClickListener(this);
        bottomWideText.setOnClickListener(this);

        moreView.setOnClickListener(this);
        cloudButton.setOnClickListener(this);
        cloudButton.setNeedHide(true);
        editorRightText.setOnClickListener(this);
        rightText.setOnClickListener(this);

        recyclerView = (TwoWayView) findViewById(R.id.two_way_view);
        // The same itemSpacing value is used between columns and between rows.
        recyclerView.addItemDecoration(new SpacingItemDecoration(itemSpacing, itemSpacing));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLongClickable(true);
        recyclerView.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);

        preloader = new GlideImageLoader<>(this);
        // The loader preloads 10 images ahead of the visible range; it is attached to the grid
        // near the end of this method.
        preloader.setPreloadSize(10);

        adapter = new ClassifyAdapter3(this, itemType, classifyId, preloader);
        // The adapter calls this listener whenever the selection changes. updateSelectionUi then
        // enables or disables the bottom menus and rewrites the titles and the select-all label.
        adapter.setStateListener(new DataLoadAdapter.StateListener() {
            @Override
            public void onStateChanged(boolean isAllSelected, int selectSize) {
                updateSelectionUi(isAllSelected, selectSize);
            }
        });

        // Browse-mode matcher. matches accepts only photo rows (itemType 1) whose status is -1. In
        // the other matchers, matches also serves as the clickable test whose negation masks a
        // photo.
        adapter.putItemState(OptionType.NONE, new SelectionMatcher() {

            @Override
            public boolean matches(GalleryItem item, OptionType optionType) {
                if (adapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                // Headers (itemType 0) and any other row type never match. Only photos with status
                // -1 pass.
                return item.itemType == 1 && item.imageInfo.status == -1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                // In browse mode every photo is bound unmasked with an empty remark.
                if (item.itemType == 1) {
                    ((ClassifyPhotoViewHolder) holder).setMask(false, "", optionType);
                }

                // Section headers show a backup or select-all label. isNoneMode is true when the
                // count for this option differs from flaggedCount; for example, a count of 2
                // against a flaggedCount of 5 gives true.
                if (item.itemType == 0) {
                    boolean isNoneMode = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                    String rightStr;
                    switch (optionType) {
                        case NONE:
                            rightStr = activityContext.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            // The select-none label appears only when count plus selectedCount
                            // reaches flaggedCount. For example, 3 + 2 == 5 shows "choose none",
                            // while 3 + 1 against 5 shows "choose all". The NONE case never
                            // reaches this branch in this matcher.
                            rightStr = item.checkedState.getCountForKey(optionType) + item.checkedState.selectedCount == item.checkedState.flaggedCount ? activityContext.getString(R.string.str_section_choose_none) : activityContext.getString(R.string.str_section_choose_all);
                            break;
                    }
                    ((ClassifyDetailHolder) holder).updateBackup(isNoneMode, rightStr);
                }
            }

        });

        // Upload-selection matcher used in edit mode 3. Only photos with status -1 can be
        // selected; every other photo is masked and labelled by its status.
        adapter.putItemState(OptionType.UPLOAD, new SelectionMatcher() {

            @Override
            public boolean matches(GalleryItem item, OptionType optionType) {
                if (adapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                return item.itemType == 1 && item.imageInfo.status == -1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    // canClick is false for any status other than -1, so those photos get a mask
                    // together with the remark chosen below.
                    boolean canClick = matches(item, optionType);

                    String remark = "";
                    // Status 2 shows the already-backed-up label, and statuses 0, 1 and 4 show the
                    // in-queue label. Statuses 3 and -1 get no text, and any status not listed
                    // also falls through with an empty remark.
                    switch (item.imageInfo.status) {

                        case 3:
                        case -1:
                            break;
                        case 2:
                            remark = getString(R.string.had_backup);
                            break;
                        case 0:
                        case 1:
                        case 4:
                            remark = getString(R.string.in_backup_queue);
                            break;
                    }

                    ((ClassifyPhotoViewHolder) holder).setMask(!canClick, remark, optionType);
                }

                if (item.itemType == 0) {
                    boolean isNoneMode = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                    String rightStr;
                    switch (optionType) {
                        case NONE:
                            rightStr = activityContext.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            rightStr = item.checkedState.getCountForKey(optionType) + item.checkedState.selectedCount == item.checkedState.flaggedCount ? activityContext.getString(R.string.str_section_choose_none) : activityContext.getString(R.string.str_section_choose_all);
                            break;
                    }
                    ((ClassifyDetailHolder) holder).updateBackup(isNoneMode, rightStr);
                }
            }
        });

        // Matcher for general selection (edit mode 4). Every photo row matches, so photos are
        // always bound unmasked here.
        adapter.putItemState(OptionType.UPLOAD_ALL, new SelectionMatcher() {

            @Override
            public boolean matches(GalleryItem item, OptionType optionType) {
                if (adapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                return item.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    // Always true for photo rows in this mode, so the mask flag passed is always
                    // false.
                    boolean canClick = matches(item, optionType);

                    ((ClassifyPhotoViewHolder) holder).setMask(!canClick, "", optionType);
                }

                if (item.itemType == 0) {
                    boolean isNoneMode = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                    String rightStr;
                    switch (optionType) {
                        case NONE:
                            rightStr = activityContext.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            rightStr = item.checkedState.getCountForKey(optionType) + item.checkedState.selectedCount == item.checkedState.flaggedCount ? activityContext.getString(R.string.str_section_choose_none) : activityContext.getString(R.string.str_section_choose_all);
                            break;
                    }
                    ((ClassifyDetailHolder) holder).updateBackup(isNoneMode, rightStr);
                }
            }
        });


        // Matcher for remove-from-album selection (edit mode 6). Like UPLOAD_ALL, it accepts every
        // photo row.
        adapter.putItemState(OptionType.REMOVE, new SelectionMatcher() {

            @Override
            public boolean matches(GalleryItem item, OptionType optionType) {
                if (adapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                return item.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    boolean canClick = matches(item, optionType);

                    ((ClassifyPhotoViewHolder) holder).setMask(!canClick, "", optionType);
                }

                if (item.itemType == 0) {
                    boolean isNoneMode = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                    String rightStr;
                    switch (optionType) {
                        case NONE:
                            rightStr = activityContext.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            rightStr = item.checkedState.getCountForKey(optionType) + item.checkedState.selectedCount == item.checkedState.flaggedCount ? activityContext.getString(R.string.str_section_choose_none) : activityContext.getString(R.string.str_section_choose_all);
                            break;
                    }
                    ((ClassifyDetailHolder) holder).updateBackup(isNoneMode, rightStr);
                }
            }
        });

        // Matcher for find-fault selection (edit mode 12). It accepts every photo row; onItemClick
        // toggles any tapped position in this mode.
        adapter.putItemState(OptionType.FIND_FAULT, new SelectionMatcher() {

            @Override
            public boolean matches(GalleryItem item, OptionType optionType) {
                if (adapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                return item.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    boolean canClick = matches(item, optionType);

                    ((ClassifyPhotoViewHolder) holder).setMask(!canClick, "", optionType);
                }

                if (item.itemType == 0) {
                    boolean isNoneMode = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                    String rightStr;
                    switch (optionType) {
                        case NONE:
                            rightStr = activityContext.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            rightStr = item.checkedState.getCountForKey(optionType) + item.checkedState.selectedCount == item.checkedState.flaggedCount ? activityContext.getString(R.string.str_section_choose_none) : activityContext.getString(R.string.str_section_choose_all);
                            break;
                    }
                    ((ClassifyDetailHolder) holder).updateBackup(isNoneMode, rightStr);
                }
            }
        });

        // Matcher for lock-screen selection (edit mode 14). It accepts still photos only: a video
        // or a GIF fails matches and is bound with a mask.
        adapter.putItemState(OptionType.SCREEN_LOCK, new SelectionMatcher() {

            @Override
            public boolean matches(GalleryItem item, OptionType optionType) {
                if (adapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                // Both format checks are needed; for example, a GIF photo row with itemType 1 is
                // still rejected.
                return item.itemType == 1 && !ImageInfoUtils.isVideo(item.imageInfo) && !ImageInfoUtils.isGif(item.imageInfo);
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType optionType, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    boolean canClick = matches(item, optionType);

                    ((ClassifyPhotoViewHolder) holder).setMask(!canClick, "", optionType);
                }

                if (item.itemType == 0) {
                    boolean isNoneMode = item.checkedState.getCountForKey(optionType) != item.checkedState.flaggedCount;
                    String rightStr;
                    switch (optionType) {
                        case NONE:
                            rightStr = activityContext.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            rightStr = item.checkedState.getCountForKey(optionType) + item.checkedState.selectedCount == item.checkedState.flaggedCount ? activityContext.getString(R.string.str_section_choose_none) : activityContext.getString(R.string.str_section_choose_all);
                            break;
                    }
                    ((ClassifyDetailHolder) holder).updateBackup(false, rightStr);
                }
            }
        });

        // Set ads
        adapter.setAds(AdCacheManager.getInstance().getClassifyBannerAds(classifyId), AdCacheManager.getInstance().getClassifyItemAds(classifyId));
        // Lets the adapter ask whether a position is currently on screen and stop any fling when
        // that range changes. isItemSafe returns false unless the layout manager is a
        // SpannableGridLayoutManager.
        adapter.setSafeRangeListener(new DataLoadAdapter.SafeRangeListener() {

            @Override
            public void onSafeRangeChanged() {
                recyclerView.stopScroll();
            }

            @Override
            public boolean isItemSafe(int position) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null || !(layoutManager instanceof SpannableGridLayoutManager)) {
                    return false;
                }
                SpannableGridLayoutManager grid = (SpannableGridLayoutManager) recyclerView
                        .getLayoutManager();
                int first = grid.findFirstVisiblePosition();
                int last = grid.findLastVisiblePosition();
                // Inclusive bounds: with first 4 and last 15, positions 4 through 15 give true,
                // and 16 gives false.
                return position >= first && position <= last;
            }

        });
        adapter.setTaskListener(this);
        adapter.setItemClickListener(this);
        adapter.setItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
        // Up to 40 photo holders (view type 1) are pooled. With a view cache of zero, off-screen
        // holders go straight to the pool, which passes them through the recycler listener below.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 40);
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Only photo holders carry a Glide load to cancel. The alive check is needed
                // because Glide.with refuses an activity that has been destroyed.
                if (holder.getItemViewType() == 1 && isActivityAlive()) {
                    ClassifyPhotoViewHolder photoHolder = (ClassifyPhotoViewHolder) holder;
                    Glide.with(ClassifyDetailSpanndActivity.this).clear(photoHolder.thumbImage);
                }
            }
        });

        // The top bar shadow is hidden only when getScrollOffset reports exactly 0, meaning the
        // list is at its top.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (adapter != null) {
                    if (getScrollOffset() == 0) {
                        setShadowVisible(false);
                    } else {
                        setShadowVisible(true);
                    }
                } else {
                    setShadowVisible(true);
                }
            }
        });
        preloader.attachPreloader(recyclerView, adapter, adapter);

        // Turning off change animations makes notifyItemChanged rebind a cell in place instead of
        // cross-fading it, which matters because matchers rebind masks often.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        setShadowAnimate(topBarShadow);
        // The title is set only when classifyName is non-empty. The baby album prefers the name
        // stored under "CLSI_BBN" and falls back to classifyName when that is empty. The right
        // text is hidden for 10000, shown only when there is no folderInfo, and otherwise left as
        // the layout declares it.
        if (!TextUtils.isEmpty(classifyName)) {
            if ((classifyId == 1000)) {
                String name = PrefStore.getInstance().getString("CLSI_BBN", "");
                if (!TextUtils.isEmpty(name)) {
                    tvTopBarTitle.setText(name);
                } else {
                    tvTopBarTitle.setText(classifyName);
                }
            } else {
                tvTopBarTitle.setText(classifyName);
            }
            if (10000 == classifyId) {
                rightText.setVisibility(View.GONE);
            } else if (folderInfo == null) {
                rightText.setVisibility(View.VISIBLE);
            }
        }

        // Favorites and -10003 get neither the more menu nor the find-fault entry. Favorites also
        // relabel bottom menu item 6 as cancel-save, which onItemAction handles as action 6.
        if (classifyId == -10004 || classifyId == -10003) {
            moreView.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            if (classifyId == -10004) {
                if (null != bottomEditorBar) {
                    bottomEditorBar.updateMenuItem(6, true, 0, R.string.cancel_save);
                }
            }
        }

        //直接进入加载
        loadData();
    }

    /**
     * Shows the empty-album view when visible is true. onTaskFinished calls it after each adapter
     * task.
     */
    private void setNonePhotoVisible(boolean visible) {
        if (null != nonePhotoView) {
            nonePhotoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the popup menu once, on the first call, and reuses it afterwards, so the per-category
     * item visibility is fixed at that first build. Only the baby red dot is refreshed on each
     * show, from "R_D_S_B_I".
     */
    private void showMoreMenu(View anchor) {
        if (menuPopup == null) {
            final View contandentView = LayoutInflater.from(this).inflate(R.layout.layout_classify_common_menu, null);

            final View.OnClickListener menuClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.menu_modify_home:
                            setEditMode(5);
                            ChooseCityActivity.start(ClassifyDetailSpanndActivity.this);
                            break;
                        case R.id.menu_baby_info:
                            setEditMode(5);
                            BabyInfoEditActivity.launch(ClassifyDetailSpanndActivity.this);
                            PrefStore.getInstance().putBoolean("R_D_S_B_I", false);
                            break;
                        case R.id.menu_move_in:
                            // Moving photos in is refused while the adapter is still running a
                            // task. The early return also skips the dismiss at the end, so the
                            // popup stays open.
                            if (adapter.isLoading()) {
                                ToastUtils.showBottomTipByRes(R.string.str_classify_processing, ToastUtils.TipType.TYPE_ORANGE);
                                return;
                            }
                            setEditMode(5);

                            ClassifyReporter.reportTagAction(classifyId);

                            // Opens the cloud multi-select picker with preview enabled, passing
                            // adapter.getSelectedImages() as the items already selected.
                            SelectPhotoManager.getInstance()
                                    .setSelectedItems(adapter.getSelectedImages())
                                    .setMultiSelect(true)
                                    .setShowStatusBar(false)
                                    .setAllowPreview(true)
                                    .startCloudSelect(ClassifyDetailSpanndActivity.this, new SelectListener() {
                                        @Override
                                        public void onConfirm(final FragmentActivity activity, final List<AbsImageInfo> results) {
                                            //手动移入
                                            if (results != null && results.size() > 0) {
                                                //判断分类选中图片是否有脏图并进行过滤
                                                boolean ishasDirty = ImageInfoUtils.removeUnsupported(results);
                                                // The list is filtered before it goes to
                                                // ClassifyManager with this classifyId. The boolean
                                                // result chooses between the two success toasts that
                                                // follow.
                                                ClassifyManager.getInstance().addImagesAndClassify((ArrayList<AbsImageInfo>) results, classifyId);
                                                //如果有脏图
                                                if (ishasDirty) {
                                                    //提示-包含非法图片
                                                    ToastUtils.showTopTipByRes(R.string.has_dirty_except_photo, ToastUtils.TipType.TYPE_GREEN);
                                                } else {
                                                    ToastUtils.showTopTipByRes(R.string.str_move_in_success, ToastUtils.TipType.TYPE_GREEN);
                                                }
                                                // Reports the number of images moved in.
                                                ClassifyReporter.reportAdd(classifyId, results.size());
                                            } else {
                                                //停留在原地显示toast
                                                ToastUtils.showBottomTipByRes(R.string.str_move_in_no_photo, ToastUtils.TipType.TYPE_ORANGE);
                                            }
                                        }
                                    });
                            break;
                        default:
                            break;
                    }
                    // Runs for every menu item except the early return above, including the
                    // branches that launch another activity.
                    menuPopup.dismiss();
                }
            };

            // The baby album shows the baby-info item. Category 10000 shows only the home item.
            // Every other category keeps just the move-in item.
            if (classifyId == 1000) {
                contandentView.findViewById(R.id.menu_baby_info).setOnClickListener(menuClickListener);
                contandentView.findViewById(R.id.menu_baby_info).setVisibility(View.VISIBLE);
            } else if (classifyId == 10000) {
                contandentView.findViewById(R.id.menu_modify_home).setOnClickListener(menuClickListener);
                contandentView.findViewById(R.id.menu_modify_home).setVisibility(View.VISIBLE);
                contandentView.findViewById(R.id.menu_move_in).setVisibility(View.GONE);
                contandentView.findViewById(R.id.menu_baby_info).setVisibility(View.GONE);
                contandentView.findViewById(R.id.iv_baby_reddot).setVisibility(View.GONE);
            } else {
                contandentView.findViewById(R.id.menu_modify_home).setVisibility(View.GONE);
                contandentView.findViewById(R.id.menu_baby_info).setVisibility(View.GONE);
                contandentView.findViewById(R.id.iv_baby_reddot).setVisibility(View.GONE);
            }

            ((TextView) contandentView.findViewById(R.id.menu_move_in)).setText(String.format(getString(R.string.str_menu_add_photo_name), classifyName));
            contandentView.findViewById(R.id.menu_move_in).setOnClickListener(menuClickListener);
            menuPopup = new PopupWindow(contandentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A background drawable, together with focusable and outside-touchable, lets a tap
            // outside the popup or the back key dismiss it.
            menuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);
        }
        // The red dot follows "R_D_S_B_I", which the baby-info menu item sets to false once it has
        // been tapped.
        if (classifyId == 1000) {
            boolean isShow = PrefStore.getInstance().getBoolean("R_D_S_B_I", true);
            if (isShow) {
                menuPopup.getContentView().findViewById(R.id.iv_baby_reddot).setVisibility(View.VISIBLE);
            } else {
                menuPopup.getContentView().findViewById(R.id.iv_baby_reddot).setVisibility(View.GONE);
            }
        }
        int width = getResources().getDimensionPixelSize(R.dimen.album_detail_popup_menu_width);
        int xoff = anchor.getWidth();
        int yoff = anchor.getHeight();
        // Aligns the popup's right edge two-thirds of the way across the anchor and lifts it by a
        // third of the anchor's height. For example, a popup 300 px wide with a 60×60 anchor gives
        // an x offset of -(300 - 40) = -260 and a y offset of -20.
        menuPopup.showAsDropDown(anchor, -(width - xoff * 2 / 3), -yoff / 3);
    }


    /**
     * Same as launchWithSource with fromSource 0.
     */
    public static void launch(Context context, int itemType, int classifyId, String classifyName, FolderInfo folderInfo) {
        launchWithSource(context, itemType, classifyId, classifyName, folderInfo, 0);
    }

    /**
     * The extra keys must match those read in readIntentExtras9. Stay-time extras are added only
     * for non-negative ids, so favorites (-10004) and -10003 never carry them.
     */
    public static void launchWithSource(Context context, int itemType, int classifyId, String classifyName, FolderInfo folderInfo, int fromSource) {
        Intent intent = new Intent(context, ClassifyDetailSpanndActivity.class);
        intent.putExtra("extra_item_type", itemType);
        intent.putExtra("extra_classify_id", classifyId);
        intent.putExtra("extra_classify_name", classifyName);
        intent.putExtra("extra_folder_path", folderInfo);
        intent.putExtra("key_from", fromSource);
        if (classifyId >= 0) {
            intent.putExtra("key_staytime", "Classify_Detail");
            intent.putExtra("key_staytime_tagid", classifyId);
        }
        context.startActivity(intent);
    }

    /**
     * Sends no folder and no source, so the activity reads folderInfo as null, folderPath as null
     * and fromSource as -1. It marks the launch as external so classification events trigger
     * reloads.
     */
    public static void launchFromOutside(Context context, int itemType, int classifyId, String classifyName) {
        Intent intent = new Intent(context, ClassifyDetailSpanndActivity.class);
        intent.putExtra("extra_item_type", itemType);
        intent.putExtra("extra_classify_id", classifyId);
        intent.putExtra("extra_classify_name", classifyName);
        //外部入口标识
        intent.putExtra("extra_come_outter", true);
        if (classifyId >= 0) {
            intent.putExtra("key_staytime", "Classify_Detail");
            intent.putExtra("key_staytime_tagid", classifyId);
        }
        context.startActivity(intent);
    }

    /**
     * Synchronized so that two flushes cannot interleave while draining the queue. Any pending
     * images for this category are merged into a single "add_one" task. The cleanup check then
     * runs on adapter.getSelectedImages() even when nothing was pending.
     */
    private synchronized void flushPendingQueue() {
        ArrayList<AbsImageInfo> list = collectPendingImages();
        if (list != null && list.size() > 0) {
            TaggedValue<ArrayList<AbsImageInfo>> task = new TaggedValue<>(list, "add_one");
            adapter.addTask(task);
        }

        postCleanupEvent(adapter.getSelectedImages());
    }

    /**
     * 满足条件时发送清理提示事件（壁纸、截图）
     *
     * @param list
     */
    private void postCleanupEvent(ArrayList<AbsImageInfo> list) {
        //本分类是正在分类的，忽略
        if (null == folderInfo || (folderInfo.isScreenShot() || !ClassifyManager.getInstance().isClassifyFinished())) {
            int classifyType = -1;
            if (classifyId == 14) {
                classifyType = 14;
            } else if (folderInfo != null && folderInfo.isScreenShot()) {
                classifyType = 20000;
            }
            //如果判断可以提示才继续进行
            if (CleanupTipsHelper.shouldShowTips(classifyType, list.size())) {
                long sizes = 0;
                for (AbsImageInfo info : list) {
                    // Sums size as a long. For example, two images of 3 MB and 2 MB give 5 MB
                    // in the posted TimedEvent.
                    sizes += info.size;
                }
                // Type 14 posts TimedEvent kind 2, and type 20000 posts kind 1. Both carry the
                // summed byte size and the flag true.
                if (classifyType == 14) {
                    EventBus.getDefault().post(new TimedEvent(2, sizes, true));
                }
                if (classifyType == 20000) {
                    EventBus.getDefault().post(new TimedEvent(1, sizes, true));
                }
            }
        }
    }

    /**
     * The baby album's more icon shows a red dot until the icon is clicked, because that click
     * writes false to "R_D_S_B_M".
     */
    private void showMoreReddot() {
        if (classifyId == 1000) {
            boolean isShow = PrefStore.getInstance().getBoolean("R_D_S_B_M", true);
            if (isShow) {
                findViewById(R.id.iv_more_reddot).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 计算当前图片清理的百分比
     * <br>
     * 少于10张，张数乘以0.1
     * 少于20张，1~10之间的随机数
     * 其余，10~30之间的随机数
     *
     * @param curre
     * @return float
     */
    private float getScaleForCount(int curre) {
        // Below 10 the result scales linearly: 7 gives about 0.7 and 0 gives 0. From 10 upward the
        // result is random, so the same count can yield different values from one call to the
        // next.
        if (curre < 10) {
            return (float) curre * 0.1f;
        } else if (curre < 20) {
            return NumberUtils.randomFloat(1.0f, 10.0f);
        }
        return NumberUtils.randomFloat(10.0f, 30.0f);
    }

    /**
     * 获取滚动距离
     */
    private int getScrollOffset() {
        // Gives a rough scroll distance that the scroll listener only tests against zero. It
        // returns 0 when there is no grid, no adapter, no items or no child view.
        if (recyclerView == null || adapter == null || adapter.getItemCount() <= 0) {
            return 0;
        }
        View child = recyclerView.getChildAt(0);
        if (null == child) {
            return 0;
        }
        TwoWayLayoutManager mgr = (SpannableGridLayoutManager) recyclerView.getLayoutManager();
        // Treats the first visible position as if each position were one row of the first child's
        // height. At the top, position 0 with a bottom equal to the height gives 1*h - h = 0. With
        // position 2, height 300 and bottom 250, it gives 900 - 250 = 650.
        int offset = (mgr.findFirstVisiblePosition() + 1) * child.getHeight() - mgr.getDecoratedBottom(child);
        return offset > -1 ? offset : 0;
    }

    /**
     * 若对应分类或者文件夹信息不存在，传递空的图片加载Task，用于控制Loading关闭
     */
    private void loadData() {
        // Gathers the images for the current itemType and always hands them to the adapter as an
        // "init" task, even when the list is empty. A classifyId of 0 or an empty classifyName
        // leaves the list empty. An empty folder or empty favorites set also calls finish, and the
        // task is still added afterwards.
        ArrayList<AbsImageInfo> images = new ArrayList<>();
        switch (itemType) {
            case 1:
                if (!TextUtils.isEmpty(folderPath)) {
                    // Folder mode reads local images for folderPath. When folderPath is empty
                    // nothing is read and the empty init task only clears the loading state.
                    ArrayList<ImageInfo> patd = ImageManager.getInstance().getLocalImages(folderPath);
                    //数据为空时，直接退出相册详情
                    if (CollectionUtils.isCollectionEmpty(patd)) {
                        finish();
                    } else {
                        images.addAll(patd);
                    }
                }
                break;
            case 16:
            case 4:
            case 5:
                if (classifyId != 0 && !TextUtils.isEmpty(classifyName)) {
                    ArrayList<AbsImageInfo> info = null;
                    // Favorites are copied into a new list from FavoriteManager, and every other
                    // category asks ClassifyManager for the images of classifyId.
                    if (classifyId == -10004) {
                        ReportFacade.addItem(81964);
                        info = new ArrayList<AbsImageInfo>(FavoriteManager.getInstance().getFavoriteList());
                        //相册没有图片时自动退出
                        if (CollectionUtils.isCollectionEmpty(info)) {
                            finish();
                        }
                    } else {
                        info = ClassifyManager.getInstance().getClassifiedImages(classifyId);
                    }
                    if (info != null) {
                        images.addAll(info);
                    }
                }
                break;
            case 3:
                if (classifyId != 0 && !TextUtils.isEmpty(classifyName)) {
                    // For itemType 3, classifyName is used as the path key, not as a display
                    // title.
                    ArrayList<AbsImageInfo> info = ClassifyManager.getInstance().getImagesByPath(classifyName);
                    if (info != null) {
                        images.addAll(info);
                    }
                }
                break;
            default:
                break;
        }
        if (images.size() >= 0) {
            TaggedValue<ArrayList<AbsImageInfo>> task = new TaggedValue<>(images, "init");
            adapter.addTask(task);
            // The same loaded list is also checked for a cleanup tip.
            postCleanupEvent(images);
        }
    }

    /**
     * Drains every queued bucket but keeps images only from buckets whose id equals classifyId and
     * whose list is non-empty. It returns null, never an empty list, when nothing is kept. For
     * example, buckets for id 14 holding 2 and 3 images, with classifyId 14, give one list of 5.
     */
    private ArrayList<AbsImageInfo> collectPendingImages() {
        if (pendingQueue != null && pendingQueue.size() > 0) {
            ArrayList<AbsImageInfo> items = new ArrayList<>();
            while (pendingQueue.peek() != null) {
                // peek and poll run one after the other inside the synchronized flush, and the
                // queue is filled on the main thread, so the polled bucket matches the one peeked.
                ImageBucket tmp = pendingQueue.poll();
                if (tmp.id == classifyId && tmp.images != null && tmp.images.size() > 0) {
                    items.addAll(tmp.images);
                }
            }
            return items.size() > 0 ? items : null;
        }
        return null;
    }

    /**
     * Applies a selection change to the chrome. The bottom menus are enabled only when at least
     * one item is selected. Find-fault mode (12) titles the bar with the category and appends the
     * count to the wide button, for example "… (3)". Other modes show the selected count or the
     * zero-selection hint.
     */
    private void updateSelectionUi(boolean isAllSelected, int selectSize) {
        if (selectSize > 0) {
            bottomEditorBar.enableAllMenus();
        } else {
            bottomEditorBar.disableAllMenus();
        }
        if (editMode == 12) {
            tvEditorTitle.setText(String.format(getString(R.string.classify_find_fault_find_title), classifyName));
            if (selectSize > 0) {
                bottomWideText.setText(String.format(getString(R.string.classify_find_fault_remove), classifyName) + " (" + selectSize + ")");
            } else {
                bottomWideText.setText(String.format(getString(R.string.classify_find_fault_remove), classifyName));
            }
        } else {
            if (selectSize > 0) {
                tvEditorTitle.setText(String.format(getString(R.string.select_count), selectSize));
            } else {
                tvEditorTitle.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
            }
        }
        // isAllSelected only switches the right-hand label between select-none and select-all; the
        // adapter does the actual selection.
        if (isAllSelected) {
            editorRightText.setText(getString(R.string.choose_no_all));
        } else {
            editorRightText.setText(getString(R.string.choose_all));
        }
        bottomEditorBar.updateRomText();
    }

    /**
     * Removes the images from this category in ClassifyManager. The grid changes only through
     * later events or adapter tasks.
     */
    private void deleteImages(ArrayList<AbsImageInfo> results) {
        ClassifyManager.getInstance().removeImagesAndClassify(results, classifyId);
    }

    /**
     * 保存最后一次进入分类的时间
     */
    private void saveLastEnterTime() {
        // Only categories 14 and 20000 store a time, each under its own key. Other ids write
        // nothing.
        long lastTime = System.currentTimeMillis();
        if (classifyId == 14) {
            PrefStore.getInstance().putLong("T_S_C_T", lastTime);
        }
        if (classifyId == 20000) {
            PrefStore.getInstance().putLong("T_S_C_S", lastTime);
        }

    }

    /**
     * Switches between browse and selection modes. Each case sets the visibility of the bars,
     * clears the adapter selection, sets select mode and chooses the OptionType whose matcher
     * masks the photos. editMode is stored before any case runs.
     */
    private void setEditMode(int mode) {
        editMode = mode;
        if (adapter != null) {
            // Reset on every call so that the yellow background of find-fault mode does not carry
            // over into other modes.
            editorTopBar.setBackgroundResource(R.drawable.primary_white_gradient);
            editorRightText.setVisibility(View.VISIBLE);
            switch (mode) {
                case 5:
                    topBarView.setVisibility(View.VISIBLE);
                    editorTopBar.setVisibility(View.INVISIBLE);
                    bottomWideText.setVisibility(View.INVISIBLE);
                    bottomEditorBar.hideBar();
                    updateTintColor();
                    adapter.clearSelection();
                    adapter.setSelectMode(false);
                    adapter.setViewMode(OptionType.NONE);
                    break;
                case 3:
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    bottomWideText.setVisibility(View.INVISIBLE);
                    bottomEditorBar.showBar(true);
                    setTintDrawable(R.drawable.primary_white_gradient, true);
                    adapter.clearSelection();
                    adapter.setSelectMode(true);
                    adapter.setViewMode(OptionType.UPLOAD);
                    bottomEditorBar.setSelectedItems(adapter.getSelectedSet());
                    break;
                case 4:
                    //当有编辑项时才允许进入编辑模式
                    if (adapter.getItemCount() < 1) {
                        ToastUtils.showBottomTipByRes(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    bottomWideText.setVisibility(View.INVISIBLE);
                    bottomEditorBar.showBar(false);
                    setTintDrawable(R.drawable.primary_white_gradient, true);
                    adapter.clearSelection();
                    adapter.setSelectMode(true);
                    adapter.setViewMode(OptionType.UPLOAD_ALL);
                    bottomEditorBar.setSelectedItems(adapter.getSelectedSet());
                    break;
                case 6:
                case 12:
                case 14:
                    // Modes 6, 12 and 14 use the wide bottom button instead of the menu bar and
                    // hide the select-all label. 6 selects for removal, 14 for the lock screen,
                    // and 12 for find-fault with yellow bars.
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    bottomWideText.setVisibility(View.VISIBLE);
                    bottomEditorBar.hideBar();
                    adapter.clearSelection();
                    adapter.setSelectMode(true);
                    editorRightText.setVisibility(View.INVISIBLE);
                    if (mode == 6) {
                        adapter.setViewMode(OptionType.REMOVE);
                        setTintDrawable(R.drawable.primary_white_gradient, true);
                    } else if (mode == 14) {
                        bottomWideText.setText(R.string.set_as_screenlock);
                        bottomWideText.setBackgroundResource(R.drawable.primary_white_gradient);
                        adapter.setViewMode(OptionType.SCREEN_LOCK);
                        setTintDrawable(R.drawable.primary_white_gradient, true);
                        ReportFacade.addItem(81969);
                    } else {
                        setTintDrawable(R.drawable.primary_yellow_gradient, true);
                        adapter.setViewMode(OptionType.FIND_FAULT);
                        editorTopBar.setBackgroundResource(R.drawable.primary_yellow_gradient);
                    }
                    break;
            }
            // Rebinds every row so each holder is masked and labelled again by the new mode's
            // matcher.
            adapter.notifyDataSetChanged();
        }
        // The selection was just cleared, so the titles and menus are reset to the zero-selection
        // state.
        if (adapter.isSelectMode()) {
            updateSelectionUi(false, 0);
        }
    }

    /**
     * In select mode, a tap toggles selection or opens a preview depending on the mode and the
     * view that was tapped. In browse mode it opens the photo viewer, handles ad clicks and
     * closes, or turns a section's backup button into upload selection.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter != null && adapter.isSelectMode()) {
            // In find-fault mode any tapped position toggles, whatever view inside the row
            // received the tap.
            if (adapter.viewMode == OptionType.FIND_FAULT) {
                adapter.toggleSelection(position);
            } else if (view.getId() == R.id.tv_classify_detail_backup) {
                adapter.toggleSelection(position);
            } else if (1 == adapter.getItemViewType(position)) {
                if (view.getId() != R.id.photo_thumb_mark_iv) {
                    // A favorites album in lock-screen mode toggles directly on a thumbnail tap.
                    // Everywhere else a thumbnail tap opens a preview of all photo rows.
                    if (classifyId == -10004 && adapter.viewMode == OptionType.SCREEN_LOCK) {
                        adapter.toggleSelection(position);
                    } else {
                        GalleryItem galleryItem = adapter.getItemAt(position);
                        if (galleryItem != null) {
                            AbsImageInfo imageInfo = galleryItem.imageInfo;
                            if (imageInfo != null) {
                                String photpath = imageInfo.getKey();
                                final ArrayList<GalleryItem> images = new ArrayList<>();
                                for (GalleryItem item : adapter.getItems()) {
                                    if (item.itemType == 1) {
                                        images.add(item);
                                    }
                                }
                                // The preview gets every photo row, not only the selected ones.
                                // The two flags are false only in upload mode.
                                SelectCommonPhotoViewActivity.startDefault(this, photpath, adapter.viewMode != OptionType.UPLOAD, adapter.viewMode != OptionType.UPLOAD, images, new SelectCommonPhotoViewActivity.OnImageSelectListener() {

                                    @Override
                                    public void onSelectionChanged(AbsImageInfo info, boolean isSelect) {
                                        // Maps a selection change made in the preview back to a
                                        // grid position by key and toggles it there.
                                        adapter.toggleSelection(adapter.indexOfPath(adapter.getItems(), info.getKey()));
                                    }
                                });
                            }
                        }
                    }
                } else if (adapter.viewMode == OptionType.SCREEN_LOCK) {
                    // Lock-screen selection is capped at 18. With 18 selected, tapping an
                    // unselected photo shows a toast, while tapping a selected one still deselects
                    // it.
                    if (adapter.getSelectedSize() >= 18 && !adapter.getItemAt(position).selected) {
                        ToastUtils.showBottomTipByRes(R.string.only_can_select_max_wallpaper, ToastUtils.TipType.TYPE_ORANGE);
                    } else {
                        adapter.toggleSelection(position);
                    }
                } else {
                    adapter.toggleSelection(position);
                }
            }
        } else {
            // Browse mode ignores positions outside 0 to itemCount - 1 and empty rows.
            if (adapter == null || position <= -1 || position >= adapter.getItemCount()) {
                return;
            }
            final AdItem ad = adapter.getItemAt(position);
            if (ad == null) {
                return;
            }
            if (1 == ad.itemType) {
                try {
                    // Glide's memory cache is emptied before the full-size viewer opens. Any
                    // exception from this block is printed and swallowed, so a failed open leaves
                    // the grid as it was.
                    GalleryItem galleryItem = adapter.getItemAt(position);
                    if (galleryItem != null) {
                        AbsImageInfo imageInfo = galleryItem.imageInfo;
                        //大图清理内存
                        Glide.get(getApplicationContext()).clearMemory();
                        String photpath = imageInfo.getKey();
                        // The viewer receives a copy of adapter.getSelectedImages() together with
                        // the key of the tapped photo.
                        ArrayList<AbsImageInfo> images = new ArrayList<>(adapter.getSelectedImages());
                        if (classifyId == 1000) {
                            BigPhotoActivity.isDebugMode = true;
                        }
                        BigPhotoActivity.startWithList(this, photpath, images, this.from);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (4 == ad.itemType) {
                // 广告
                if (view.getId() == R.id.remark_tv && ad.bannerAd != null) {
                    // click close
                    AdCacheManager.getInstance().removeAd(ad.bannerAd);

                    // Closing a banner ad removes it from the ad cache and sends the adapter a
                    // "delete_banner_ad" task. The task's only ImageInfo carries the ad id in
                    // sourceId; a tap elsewhere on the banner opens the ad.
                    ArrayList<AbsImageInfo> images = new ArrayList<>();
                    AbsImageInfo image = new ImageInfo();
                    image.sourceId = ad.bannerAd.adId;
                    images.add(image);
                    TaggedValue<ArrayList<AbsImageInfo>> task = new TaggedValue<>(images, "delete_banner_ad");
                    adapter.addTask(task);
                    return;
                }
                AdCacheManager.getInstance().handleAdClick(this, ad.bannerAd);
            } else if (3 == ad.itemType && ad.itemAd != null) {
                // ITEM广告
                if (view.getId() == R.id.iv_ad_close) {
                    // click close
                    AdCacheManager.getInstance().removeAd(ad.itemAd);

                    // Item ads work the same way: the close icon removes the ad, and a thumbnail
                    // tap opens it. Taps on other views of the ad row do nothing.
                    ArrayList<AbsImageInfo> images = new ArrayList<>();
                    AbsImageInfo image = new ImageInfo();
                    image.sourceId = ad.itemAd.adId;
                    images.add(image);
                    TaggedValue<ArrayList<AbsImageInfo>> task = new TaggedValue<>(images, "delete_banner_ad");
                    adapter.addTask(task);
                } else if (view.getId() == R.id.img_photo_thumb) {
                    AdCacheManager.getInstance().handleAdClick(this, ad.itemAd);
                }
            } else if (view.getId() == R.id.tv_classify_detail_backup) {
                // A section's backup button in browse mode enters upload selection first, because
                // setEditMode clears the selection; the toggle then selects that section.
                setEditMode(3);
                adapter.toggleSelection(position);
            }
        }
    }

    @Override
    public void onTaskPrepare(String taskId) {

    }

    @Override
    public void onTaskRunning(String taskId) {

    }

    @Override
    public void onTaskFinished(String taskId) {
        //判断目前有无数据
        isActivityAlive();
        // Shows the empty view after every finished task when the adapter holds no items,
        // including the empty "init" task from loadData.
        setNonePhotoVisible(adapter == null || adapter.getItemCount() < 1);
    }

    @Override
    public void onItemLongClick(View view, int position) {
        if (adapter != null && !adapter.isSelectMode()) {
            // Outside select mode, a long press is refused with a toast when isClassifyFinished is
            // true, unless the album is a folder or favorites, which matches the condition
            // onResume uses for the loading indicator.
            if (ClassifyManager.getInstance().isClassifyFinished() && itemType != 1 && classifyId != -10004) {
                ToastUtils.showBottomTipByRes(R.string.str_classify_can_not_edit, ToastUtils.TipType.TYPE_ORANGE);
                return;
            }
            // Vibrates for 100 ms, enters general selection and then selects the pressed item. The
            // order matters because setEditMode clears the selection first.
            GalleryActionUtils.vibrate(100L);
            ClassifyReporter.reportSelectAction(classifyId);
            setEditMode(4);
            adapter.toggleSelection(position);
        }
    }

    /**
     * Adds a copy of the selected images to the export request before branching, so every action
     * sees them. It returns false for actions where it only adjusts the request (2, 3, 4, 5, 7,
     * 16, and 6 outside favorites). It returns true when it handled or rejected the action itself,
     * for unlisted actions and when there is no adapter.
     */
    @Override
    public boolean onItemAction(int action, ExportRequest request) {
        if (adapter != null) {
            ArrayList<AbsImageInfo> images = new ArrayList<>(adapter.getSelectedImageList());
            if (classifyId == 1000) {
                PhotoShareAndProcessActivity.traceEnabled = true;
            }

            request.addImages(this, images);
            if (fromSource == 117) {
                AiTaskManager.getInstance().reportStart();
            }
            switch (action) {
                case 2:
                    // Action 2 marks the request private and derives sortOrder from classifyId
                    // through GalleryActionUtils.addOffset.
                    request.sortOrder = GalleryActionUtils.addOffset(classifyId);
                    request.isPrivate = true;
                    return false;
                case 13://移出相册
                    ReportFacade.addItem(84182);

                    if (CollectionUtils.isCollectionEmpty(images)) {
                        ToastUtils.showBottomTip(getString(R.string.select_images_remove_first), ToastUtils.TipType.TYPE_ORANGE);
                        // Removing from the album with nothing selected shows a toast and returns
                        // true without calling ClassifyManager.
                        return true;
                    }
                    // After the removal the switch breaks out and the method reaches its final
                    // return true.
                    deleteImages(images);
                    break;
                case 16:
                case 3:
                case 4:
                case 5:
                case 7:
                    // Only itemType 4 changes the request, setting sortOrder 14; the baby album
                    // also records a report item.
                    if (itemType == 4) {
                        request.sortOrder = 14;
                        if (classifyId == 1000) {
                            ReportFacade.addItem(84184);
                        }
                    }
                    return false;
                case 6://取消收藏
                    if (classifyId == -10004) {
                        // Favorites only. getSelectedImageInfos returns null when nothing is
                        // selected and casts each selected item to ImageInfo.
                        ArrayList<ImageInfo> selectedImages = getSelectedImageInfos();
                        if (CollectionUtils.isCollectionEmpty(selectedImages)) {
                            ToastUtils.showBottomTip(getString(R.string.select_images_first), ToastUtils.TipType.TYPE_ORANGE);
                            return true;
                        }
                        // loading
                        showLoading(getString(R.string.cancel_save_loading_string));
                        //打点
                        ReportFacade.addItem(82569);
                        // The helper returns a message to show, or null for none; either way the
                        // screen then returns to browse mode.
                        String toastMsg = GalleryActionUtils.unfavoriteImages(selectedImages, this);
                        if (toastMsg != null) {
                            ToastUtils.showBottomTip(toastMsg, ToastUtils.TipType.TYPE_GREEN);
                        }
                        //退出编辑模式
                        setEditMode(5);
                        return true;
                    }
                    return false;
                default:
                    return true;
            }
        }
        return true;
    }

    /**
     * Each return value equals the tip type this activity handles for the album: 1 << 20 = 1048576
     * for favorites (-10004), 1 << 10 = 1024 for classifyId 14, and 1 << 9 = 512 otherwise, which
     * showWithMode only acts on for classifyId 20000. Change these together with the type checks in
     * showWithMode, showTip and hideTip.
     */
    @Override
    public long getDelay() {
        if (classifyId == -10004) {
            return 1 << 20;
        }
        if (classifyId == 14) {
            return 1 << 10;
        }
        return 1 << 9;
    }

    /**
     * i is the id of the clicked view. For the 512 and 1024 tips the enter time is saved and the
     * tip task removed. For the favorites tip, the close button turns off "S_F_L_T", which
     * onCreate checks before queueing the tip again, and any other click enters lock-screen
     * selection.
     */
    @Override
    public void showTip(int i, TipInfo tipInfo) {
        //点击开启
        if (tipInfo != null) {
            if ((tipInfo.type == 512L && classifyId == 20000) ||
                    (tipInfo.type == 1024L && classifyId == 14)) {
                // The type and category pairs match getDelay and showWithMode, so a tip meant for
                // another category is ignored.
                saveLastEnterTime();
                //仅在点击时清除通知
                TransmitTipsManager.getInstance().removeTask(tipInfo);
            }
            if (tipInfo.type == 1048576L && classifyId == -10004) {
                // Either branch hides the tips view afterwards; only the close button stops the
                // tip from being queued on later visits.
                if (i == R.id.new_tips_loading_right_close) {
                    //不再提示这个提示
                    PrefStore.getInstance().putBoolean("S_F_L_T", false);
                } else {
                    setEditMode(14);
                }
                tipsView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Hides the view only for a tip type that belongs to this category; other tips leave it
     * untouched.
     */
    @Override
    public void hideTip(TipInfo tipInfo) {
        if (tipInfo != null) {
            if ((tipInfo.type == 512L && classifyId == 20000) ||
                    (tipInfo.type == 1024L && classifyId == 14)) {
                tipsView.setVisibility(View.GONE);
            }
            if (tipInfo.type == 1048576L && classifyId == -10004) {
                tipsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showWithMode(TipInfo tipInfo, ShowMode mode) {
        if (tipInfo != null) {
            // && binds tighter than ||, so the "I_F_C_U_T_C" check applies only to the 1024 tip
            // for category 14; the 512 tip for 20000 shows regardless of that flag.
            if (tipInfo.type == 512L && classifyId == 20000
                    || tipInfo.type == 1024L && classifyId == 14 && !PrefStore.getInstance().getBoolean("I_F_C_U_T_C", false)) {
                tipsView.showTipsItem(tipInfo);
                tipsView.setVisibility(View.VISIBLE);
            }
            if (tipInfo.type == 1048576L && classifyId == -10004) {
                // The favorites tip reuses the status field to carry the add-picture icon before
                // the view renders it.
                tipInfo.status = R.mipmap.icon_pic_add;
                tipsView.showTipsItem(tipInfo);
                tipsView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_cloud:
                // The cloud button asks for login and opens the cloud space page whatever
                // isSuccess reports.
                LoginPrompt loginPrompt = LoginPrompt.fromActivity(ClassifyDetailSpanndActivity.this);
                loginPrompt.setTitle(Html.fromHtml(getString(R.string.dialog_login_msg_open_cloud)));
                loginPrompt.show(new LoginCallback() {

                    @Override
                    public void onLoginResult(boolean isSuccess) {
                        CloudSpaceMainActivity.start(ClassifyDetailSpanndActivity.this);
                    }
                });
                break;
            case R.id.bottom_bar_menu_id_11:
                // Menus 11 and 16 show and hide the bottom bar only while it is visible. Menu 11
                // also resets the bar for the same six category ids checked in initViews.
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(true);
                    if (classifyId == 1 || classifyId == 14
                            || classifyId == 1002 || classifyId == 1001
                            || classifyId == 22 || classifyId == 65) {
                        bottomEditorBar.resetState();
                    }
                }
                break;
            case R.id.bottom_bar_menu_id_16:
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(false);
                    bottomEditorBar.clearState();
                }
                break;
            case R.id.tv_right:
                ReportFacade.addItem(84186);    //进入相册编辑
                // Find-fault mode is refused while the adapter is loading.
                if (adapter.isLoading()) {
                    ToastUtils.showBottomTipByRes(R.string.str_classify_processing, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                // Enters find-fault mode at once. The first time, "I_N_S_F_Y_P_D" is cleared
                // before the dialog appears, so the explanation shows only once. Confirming keeps
                // mode 12, while the other button or a cancel returns to browse mode.
                setEditMode(12);
                if (PrefStore.getInstance().getBoolean("I_N_S_F_Y_P_D", true)) {
                    PrefStore.getInstance().putBoolean("I_N_S_F_Y_P_D", false);
                    CommonDialog.show(ClassifyDetailSpanndActivity.this, getString(R.string.classify_find_fault_tips_title), String.format(getString(R.string.classify_find_fault_tips_content), classifyName), getString(R.string.classify_find_fault_tips_ok), null, R.mipmap.dialog_image_type_login, new DialogInterface.OnClickListener() {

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
            case R.id.iv_more:
                // Clicking more shows the menu and writes false to "R_D_S_B_M", so showMoreReddot
                // will not show the dot on later visits.
                showMoreMenu(moreView);
                PrefStore.getInstance().putBoolean("R_D_S_B_M", false);
                findViewById(R.id.iv_more_reddot).setVisibility(View.GONE);


                //打点管理菜单
                ReportFacade.addItem(80616);

                break;
            case R.id.iv_close_editor:
                setEditMode(5);
                break;
            case R.id.tv_editor_right:
                // Toggles between selecting everything and nothing based on the adapter's current
                // state; the state listener then updates the label.
                if (adapter.isAllSelected()) {
                    adapter.setAllSelected(false);
                } else {
                    adapter.setAllSelected(true);
                }
                break;
            case R.id.tv_bottom_wide:
                // Wide button in remove or find-fault mode: the selected images are removed from
                // this category, reported, and summarised in a dialog whose text uses the count,
                // the category name and getScaleForCount. For example, 5 selected gives 0.5. With
                // nothing selected a toast is shown instead.
                if (editMode == 6 || editMode == 12) {
                    if (adapter != null && adapter.getSelectedSize() > 0) {
                        final ArrayList<AbsImageInfo> results = adapter.getSelectedImageList();
                        ReportFacade.addItem(84187);    //移出相册图片
                        ClassifyManager.getInstance().removeImagesAndClassify(results, classifyId);
                        ClassifyReporter.reportRemove(classifyId, adapter.getSelectedSize());
                        String content;
                        // The count is read from the adapter after removeImagesAndClassify has
                        // been called, and the same count goes to the report call.
                        float fsdd = getScaleForCount(adapter.getSelectedSize());
                        if (fsdd <= 0.1f) {
                            content = String.format(getString(R.string.classify_find_fault_find_content), results.size(), classifyName, fsdd);
                        } else {
                            content = String.format(getString(R.string.classify_find_fault_find_content), results.size(), classifyName, fsdd);
                        }
                        FindFaultDialog.show(this, getString(R.string.classify_find_fault_find_thank), content, getString(R.string.classify_find_fault_find_btn), results, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                            }
                        });
                    } else {
                        ToastUtils.showBottomTipByRes(R.string.str_move_out_no_photo, ToastUtils.TipType.TYPE_ORANGE);
                    }
                } else if (editMode == 14) {
                    // Lock-screen mode: with the locker enabled, the selection becomes the
                    // lock-screen images and the screen returns to browse mode. Otherwise the
                    // wallpaper page opens and the selection stays. The report item is recorded in
                    // both cases, even with nothing selected.
                    if (adapter != null && adapter.getSelectedSize() > 0) {
                        // 设为壁纸
                        if (LockScreenConfig.isLockerEnabled(this)) {
                            LockScreenConfig.setLockScreenImages(this, adapter.getSelectedImageList(), true, 55);
                            setEditMode(5);
                        } else {
                            LockScreenConfig.openWallpaperPage(this);
                        }
                    } else {
                        ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
                    }
                    ReportFacade.addItem(81970);
                }
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate registered: the tips callback and the EventBus subscription. It
        // also clears the shared baby flag, cancels pending adapter tasks and stops any fling.
        super.onDestroy();
        TransmitTipsManager.getInstance().unregisterCallback(this);
        isBabyAlbum = false;
        if (adapter != null) {
            adapter.cancelTasks();
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        // The adapter is used without a null check; registration happens after initViews, so it
        // already exists when events arrive. Id 6 refreshes changed images in place, 4 deletes, 2
        // adds, 3 rebinds and 5 reloads a folder.
        int eventId = event.getEventId();
        //当相册里面的图片信息有修改，可以在这里拿到最新的数据
        if (eventId == 6) {
            if (event.imageList != null && event.imageList.size() > 0) {
                // Each changed image found by key is refreshed at its position, and then the whole
                // changed list is passed to refreshData.
                for (int i = 0; i < event.imageList.size(); i++) {
                    ImageInfo imageInfo = event.imageList.get(i);
                    int index = adapter.indexOfPath(adapter.getItems(), imageInfo.getKey());
                    if (index >= 0) {
                        adapter.refreshItem(index);
                    }
                }
                adapter.refreshData(new ArrayList<>(event.imageList));
            }
        } else if (eventId == 4) {
            // Deletions apply only to folder, path and itemType 4 albums. Other types ignore event
            // id 4.
            if (itemType == 1 || itemType == 3 || itemType == 4) {
                if (event.imageList != null && event.imageList.size() > 0) {
                    ArrayList<AbsImageInfo> list = new ArrayList<>();
                    list.addAll(event.imageList);
                    TaggedValue<ArrayList<AbsImageInfo>> task = new TaggedValue<>(list, "delete");
                    adapter.addTask(task);
                }
            }
            //添加图片的情况
        } else if (eventId == 2) {
            // Only screenshot images are added, for folder and path albums only. The "add_one"
            // task is added even when the filter leaves the list empty.
            if (itemType == 1 || itemType == 3) {
                if (event.imageList != null && event.imageList.size() > 0) {
                    ArrayList<AbsImageInfo> list = new ArrayList<>();
                    //过滤出截屏类
                    for (AbsImageInfo imageInfo : event.imageList) {
                        if (ImageInfoUtils.isScreenshotByPath(imageInfo)) {
                            list.add(imageInfo);
                        }
                    }
                    TaggedValue<ArrayList<AbsImageInfo>> task = new TaggedValue<>(list, "add_one");
                    adapter.addTask(task);
                }
            }
        } else if (eventId == 3) {
            // A full rebind is skipped while a task is running.
            if (!adapter.isLoading()) {
                adapter.notifyDataSetChanged();
            }
        } else if (eventId == 5) {
            // A folder album reloads completely when the event names its own folder, compared
            // case-insensitively.
            if (itemType == 1 && !TextUtils.isEmpty(event.name) && !TextUtils.isEmpty(folderPath) && event.name.equalsIgnoreCase(folderPath)) {
                //目前操作简单化，直接刷新整个相册
                loadData();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in any selection mode returns to browse mode and consumes the key; only in browse
        // mode does it reach the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (adapter != null && adapter.isSelectMode()) {
                setEditMode(5);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 刷新宝宝信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BabyInfoChangedEvent event) {
        if (event == null) {
            return;
        }
        // Only the baby album reacts. The new name replaces the title and classifyName, the
        // adapter gets the name and birthday, "IS_BTPS" is set, and the album reloads.
        if (classifyId != 1000 || adapter == null) {
            return;
        }
        if (isActivityAlive()) {
            classifyName = event.name;
            tvTopBarTitle.setText(classifyName);
            adapter.setBabyInfo(event.name, event.birthday);
            PrefStore.getInstance().putBoolean("IS_BTPS", true);
            loadData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FavoriteManager.FavoriteChangeEvent event) {
        // Ignored unless the album is favorites or -10003 and the adapter exists; the two id tests
        // are grouped by && before the surrounding ||.
        if (event == null || classifyId != -10004 && classifyId != -10003 || adapter == null) {
            return;
        }
        // Both an add (type 2) and a removal (type 1) trigger a reload.
        if (isActivityAlive() && (event.type == 1 || event.type == 2)) {
            loadData();
        }
    }


    /**
     * 监听分类事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ClassifyEvent event) {
        if (event == null) {
            return;
        }
        ImageBucket _bucket = event.result;
        if (isActivityAlive()) {
            // Event ids 10 and 1 are handled for every bucket, even a null one: they hide the
            // loading indicator, flush the queue, and reload when the launch came from outside.
            if (event.eventId == 10 || event.eventId == 1) {
                trafficLoading.setVisibility(View.GONE);
                flushPendingQueue();
                if (fromOutside) {      //如果是外部入口进来，在完成分类后做一次刷新
                    loadData();
                }
            }
        }
        // The rest applies only to buckets whose id equals classifyId, so the queue never holds
        // another category's bucket.
        if (_bucket != null && _bucket.id == classifyId && isActivityAlive()) {
            switch (event.eventId) {
                case 0:
                    // Event 0 batches: a bucket is queued once, and the queue is flushed only when
                    // at least 3 are waiting and the adapter is idle. For example, the first two
                    // arrivals wait, and the third flushes all three together.
                    if (!pendingQueue.contains(_bucket)) {
                        pendingQueue.add(_bucket);
                        if (pendingQueue.size() >= 3 && !adapter.isLoading()) {
                            flushPendingQueue();
                        }
                    }
                    break;
                case 2:
                    // 在数据加载的过程中，不刷新
                    if (!pendingQueue.contains(_bucket)) {
                        pendingQueue.add(_bucket);
                        // Event 2 flushes as soon as one bucket is queued, unless a task is
                        // running; buckets queued during loading wait for a later flush.
                        if (pendingQueue.size() > 0 && !adapter.isLoading()) {
                            flushPendingQueue();
                        }
                    }
                    break;
                case 6:
                    if (_bucket != null) {
                        ArrayList<AbsImageInfo> infos = _bucket.images;
                        if (infos != null && infos.size() > 0) {
                            // Event 6 replaces the imageInfo of each matching row in place, looked
                            // up by displayName, and then rebinds the grid once.
                            for (AbsImageInfo info : _bucket.images) {
                                if (null != info) {
                                    GalleryItem item = adapter.findItemByPath(info.displayName);
                                    if (null != item) {
                                        item.imageInfo = info;
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }
                    break;
                case 5:
                    adapter.notifyDataSetChanged();
                    break;
                case 3:
                    // Event 3 removes the bucket's images through a "delete" task; a null or empty
                    // list does nothing.
                    if (_bucket.images != null && _bucket.images.size() > 0) {
                        TaggedValue<ArrayList<AbsImageInfo>> task = new TaggedValue<>(_bucket.images, "delete");
                        adapter.addTask(task);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null, not an empty list, when nothing is selected; otherwise each selected entry is
     * cast to ImageInfo in order.
     */
    public ArrayList<ImageInfo> getSelectedImageInfos() {
        List<AbsImageInfo> absImageInfos = adapter.getSelectedImageList();
        if (CollectionUtils.isCollectionEmpty(absImageInfos)) {
            return null;
        }
        ArrayList<ImageInfo> imageInfos = new ArrayList<>();
        for (AbsImageInfo imageInfo : absImageInfos) {
            imageInfos.add((ImageInfo) imageInfo);
        }
        return imageInfos;
    }

    /**
     * Reacts to export progress: what selects the action and extras.position its stage. what 3 and
     * 16, 4, 6, 7 return to browse mode at their stage; what 5 at position 1 deletes the images in
     * the tag from the grid, and at position 3 reports the count. what 2 exits at position 1 and,
     * at position 3, shows the cloud button with spanSize and reports.
     */
    @Override
    public void onItemState(int what, ItemViewState extras) {
        if (what == 3) {
            if (extras != null && extras.position == 3) {
                // Returns to browse mode before reporting the album action for this category.
                setEditMode(5);
                //抽取的打点逻辑
                ClassifyReporter.reportAlbumAction(classifyId);
            }
        } else if (what == 16 || what == 4 || what == 6 || what == 7) {
            if (extras != null && extras.position == 1) {
                setEditMode(5);
            }
        } else if (what == 5) {
            ArrayList<AbsImageInfo> images = new ArrayList<>();
            if (extras != null && extras.position == 1) {
                if (extras.tag != null && extras.tag instanceof ArrayList) {
                    // Only the list type is checked; the elements are assumed to be AbsImageInfo.
                    // A missing or empty tag returns early.
                    images = (ArrayList<AbsImageInfo>) extras.tag;
                }
                if (images == null || images.size() < 1) {
                    return;
                }
                // The adapter task gets its own copy, separate from the tag list held by extras.
                ArrayList<AbsImageInfo> tasksImages = new ArrayList<>(images);
                setEditMode(5);
                TaggedValue<ArrayList<AbsImageInfo>> task = new TaggedValue<>(tasksImages, "delete");
                adapter.addTask(task);
            } else if (extras != null && extras.position == 3 && isActivityAlive()) {
                // When the tag is not a list, images stays the empty list created above, so the
                // delete report counts 0.
                if (extras.tag != null && extras.tag instanceof ArrayList) {
                    images = (ArrayList<AbsImageInfo>) extras.tag;
                }
                //打点
                ClassifyReporter.reportDelete(classifyId, images.size());
                //抽取的打点逻辑
                ClassifyReporter.reportShareAction(classifyId);
            }
        } else if (what == 2) {
            if (extras != null && extras.position == 1) {
                // The baby album records one item for the stage and another chosen by whether the
                // action came from a header.
                if (isBabyAlbum) {
                    ReportFacade.addItem(84172);
                    if (!extras.isHeader) {
                        ReportFacade.addItem(84176);
                    } else {
                        ReportFacade.addItem(84174);
                    }
                }
                setEditMode(5);
            } else if (extras != null && extras.position == 3) {
                //显示云备份图标
                cloudButton.showWithCount(extras.spanSize);
                //抽取的打点逻辑
                ClassifyReporter.reportBackup(classifyId, extras.spanSize);

                // Baby-album reporting for the finished backup stage, split by header or single
                // item in the same way as the earlier stage.
                if (isBabyAlbum) {
                    ReportFacade.addItem(84173);
                    if (!extras.isHeader) {
                        ReportFacade.addItem(84177);
                    } else {
                        ReportFacade.addItem(84175);
                    }
                }
            }
        }
    }

    @Override
    public String getTag() {
        // Only categories 14, 20000 and -10004 get a tag name; every other category returns null.
        switch (classifyId) {
            case 14:
                return "ClassifyDetailActivity_PAPER";
            case 20000:
                return "ClassifyDetailActivity_SCREEN_SHOT";
            case -10004:
                return "ClassifyDetailActivity_FAVORITE";
            default:
                break;
        }
        return null;
    }
}
