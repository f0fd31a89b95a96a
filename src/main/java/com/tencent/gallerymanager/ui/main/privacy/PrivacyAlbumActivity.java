/*
 * Shows the cloud photos held in the privacy space as a date-sectioned grid. It has tabs for all,
 * ID and card photos, a selection mode for saving, sharing and deleting, and empty, error, tip and
 * freeze-banner states. onCreate registers on EventBus, builds the views and asks
 * PrivacySyncManager to sync; the result arrives in filter, which highlights the tab chosen by
 * albumType and passes the list to loadPhotos, whose "init" ItemTag goes to the adapter, and the
 * adapter's data listener reports loaded lists to onDataLoaded. editMode, albumType, pageState and
 * firstLoad are shared by the click, event and lifecycle handlers. When started with a folder
 * path, onResume waits on the static SyncWaiter and then opens the picker preset with that
 * folder's photos, if it has any.
 */
package com.tencent.gallerymanager.ui.main.privacy;

import MMGR.GetSecurityProblemResp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.accountsecurity.MobileBindEvent;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.cloud.cache.PrivateAlbumLoader;
import com.tencent.gallerymanager.cloud.core.cache.callback.ItemListener;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.privacy.sync.PrivacySyncManager;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.bean.UploadTask;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.loader.CloudImageLoader;
import com.tencent.gallerymanager.loader.ResultCallback;
import com.tencent.gallerymanager.event2.ImageCountEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.event2.TitledCodeEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CloudItem;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.PrivacyAlbumTimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.damufastscroller.TimeLineFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.base.OffsetConverter;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.DateSectionViewHolder;
import com.tencent.gallerymanager.ui.holder.PhotoViewHolder2;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.freeze.FreezeDialogs;
import com.tencent.gallerymanager.ui.main.account.login.AccountInfoManager;
import com.tencent.gallerymanager.ui.main.account.login.VipExpiryNotifier;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.privacy.gesture.GestureLauncher;
import com.tencent.gallerymanager.ui.main.privacy.gesture.GestureNotifier;
import com.tencent.gallerymanager.ui.main.privacy.secret.PrivacyAlbumSettingActivity;
import com.tencent.gallerymanager.ui.main.privacy.secret.PrivacyFingerPrintPrompt;
import com.tencent.gallerymanager.ui.main.score.RatePrompt;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.main.tips.TipInfo;
import com.tencent.gallerymanager.ui.main.tips.TipsDisplayListener;
import com.tencent.gallerymanager.ui.main.tips.TransmitTipsManager;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.ui.view.TipsView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;

import common.foundation.platform.app.base.context.AppContextHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 隐私空间首页，显示映射到服务端隐私空间的云图
 */
public class PrivacyAlbumActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, TipsDisplayListener, BaseTaskAdapter.TaskCallbacks, OffsetConverter, ItemListener<CloudImageItem>, ItemActionCallback {

    private static final String TAG = PrivacyAlbumActivity.class.getSimpleName();
    private Activity activity;
    private ImageView settingsButton;
    private Button allPhotoButton;
    private Button idPhotoButton;
    private Button cardPhotoButton;
    private RecyclerView photoRecyclerView;
    private PrivacyAlbumTimelineAdapter photoAdapter;
    private NCGridLayoutManager gridLayoutManager;
    private TimeLineFastScroller fastScroller;
    private TextView editorTitleText, editorRightText;
    private View closeEditorView;
    private TextView emptyText;
    private TextView emptyRetryText;
    private TextView emptyWordingText;
    private TextView emptyWordingSubText;
    private View emptyLayout;
    private View topPrivacyLayout, topBar, editTopBar, topBarShadow, unlockButton, addButton;
    private View backBtn, backNewBtn;

    private GlideImageLoader<CloudItem> imageLoader;

    private BottomEditorBar bottomEditorBar;

    /**
     * 0 is normal browsing; 1 and 2 are selection modes that setEditMode maps to the adapter
     * categories UNLOCK and UNLOCK_ALL, and onBackPressed returns any non-zero mode to 0 before it
     * lets the page close.
     */
    private int editMode;

    // tipsView
    private TipsView tipsView;

    /**
     * Passed through GestureLauncher.openGesturePassword on every resume and through
     * GestureLauncher.toNonZero on stop; it is set to 3 just before this page launches a picker or
     * viewer, and in onItemState.
     */
    private int pageState = 0;

    /**
     * Stays true until onDataLoaded or applyLoadedPhotos has handled a first result; only while it
     * is true does an empty list open the add-photo picker on its own.
     */
    private boolean firstLoad = true;

    /**
     * Filled from the "path" extra in initIntent; checkPendingAddPhotos asks ImageManager for the
     * local images under this path to preset them in the picker.
     */
    private String albumPath = null;

    /**
     * Cleared in onResume as soon as the waiter is hooked up, so the path-driven picker flow runs
     * at most once for each instance of the page.
     */
    private boolean hasPath = false;

    // 已从指定路径打开过添加照片页面
    private boolean pathPhotosShown = false;

    // 本页面设置过回调的等待对象
    private SyncWaiter pendingWaiter = null;

    //隐私空间图类型 ： 默认为 0 全部，1 证件，2名片
    private int albumType = 0;

    /**
     * A single thread, so the keyed loads in loadPhotos run one at a time in the order they were
     * submitted; onDestroy shuts it down, and loadPhotos then returns early.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Holds the floating freeze banner that updateFreezeBanner adds to the content frame, so the
     * banner is added only once and can be removed again when the freeze level drops.
     */
    private View freezeView = null;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP closes any activities that sit above an existing instance of this
     * page in the task. A failed startActivity is printed and swallowed, and both counters are
     * recorded whether or not the start succeeded.
     */
    public static void start(Activity activity) {
        TaskManager.getInstance().recordShow(4001);
        Intent intent = new Intent();
        intent.setClass(activity, PrivacyAlbumActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ReportFacade.addItem(80649);
    }

    /**
     * Passes the folder path as the "path" extra, which initIntent reads to turn on the one-time
     * add-from-path flow in onResume; unlike the overload above, this one records no counters.
     */
    public static void start(Activity activity, String path) {
        Intent intent = new Intent();
        intent.setClass(activity, PrivacyAlbumActivity.class);
        intent.putExtra("path", path);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // EventBus throws if the same subscriber is registered twice, hence the check; the
        // matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The layout must be inflated before initViews looks up its views by id.
        setContentView(R.layout.activity_privacy_album);
        // This indicator stays up until a result path dismisses it, such as applyLoadedPhotos,
        // onStatus with loading false, onStep with -3, or the ImageCountEvent with id 31.
        showLoading(getString(R.string.backup_loading));
        initIntent();
        initViews();

        // 注册Tip回调
        TransmitTipsManager.getInstance().registerCallback(this);
        if (!AccountInfoManager.getInstance().isBackupNameValid()) {
            EventBus.getDefault().post(new MobileBindEvent(3));
        }
        BeaconReporter.reportWebImageSign("0");
        PrivacyFingerPrintPrompt.showFingerPrintGuideIfNeeded(this);

        // Runs on a background pool, and its outcome comes back as a handler message that
        // handleMessage2 consumes on the main thread.
        checkSecurityQuestions();

        // Registered before requestCloudSync so the listener is in place when the sync started
        // just below reports back; onDestroy sets it back to null.
        PrivacySyncManager.getInstance().setListener(this);

        requestCloudSync();

        TaskManager.getInstance().recordShow(4000);
    }

    /**
     * Called from onCreate, from the retry text and from each tab button; a tab click sets
     * albumType first, and filter reads it when the new result arrives.
     */
    private synchronized void requestCloudSync() {
        PrivacySyncManager.getInstance().syncPrivacyData2();
    }

    /**
     * Maps the security-question response to a message code: 2 when the call succeeded with
     * questions, 1 when it succeeded with none, 3 when there is no response at all. A non-zero
     * retCode sends no message. handleMessage2 acts on 1 and 3 and has no case for 2.
     */
    private void checkSecurityQuestions() {
        ThreadPoolManager.getInstance().submitLegacyCommon(new Runnable() {
            @Override
            public void run() {
                GetSecurityProblemResp resp = PrivacyFingerPrintPrompt.requestSecurityProblem();
                if (resp != null) {
                    if (resp.retCode == 0) {
                        if (resp.questions != null && resp.questions.size() > 0) {
                            String tag = TAG;
                            String log = "MSG_NOT_NULL:" + resp.questions.size();
                            sendSecurityMessage(2);
                        } else {
                            sendSecurityMessage(1);
                            String tag = TAG;
                        }
                    } else {
                        String tag = TAG;
                        String log = "resp.retCode: " + resp.retCode;
                    }
                } else {
                    sendSecurityMessage(3);
                }
            }
        });
    }

    /**
     * Any throwable while reading the extra leaves albumPath null, so hasPath ends up false and
     * the path flow is skipped.
     */
    private void initIntent() {
        try {
            Intent intent = getIntent();
            albumPath = intent.getStringExtra("path");
        } catch (Throwable th) {
        }
        hasPath = !TextUtils.isEmpty(albumPath);
    }

    private void initViews() {
        allPhotoButton = findViewById(R.id.btn_all_photo);
        allPhotoButton.setOnClickListener(this);
        idPhotoButton = findViewById(R.id.btn_id_photo);
        idPhotoButton.setOnClickListener(this);
        cardPhotoButton = findViewById(R.id.btn_card_photo);
        cardPhotoButton.setOnClickListener(this);
        tipsView = (TipsView) findViewById(R.id.privacy_album_tips);
        tipsView.setTipsPushBridge(this);

        TextView mainTitleTv = ((TextView) findViewById(R.id.main_title_tv));
        mainTitleTv.setText(getString(R.string.privacy_space));
        mainTitleTv.setVisibility(View.VISIBLE);
        topPrivacyLayout = findViewById(R.id.rl_top_privacy);
        topBar = findViewById(R.id.privacy_album_topbar);
        unlockButton = findViewById(R.id.privacy_unlock);
        settingsButton = ((ImageView) findViewById(R.id.main_title_set_btn));
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.setOnClickListener(this);
        addButton = findViewById(R.id.btn_privacy_add);
        backNewBtn = findViewById(R.id.main_title_back_new_btn);
        backBtn = findViewById(R.id.main_title_back_btn);
        // Only the new-style back button is shown and wired to a click; the older back button
        // stays hidden.
        backBtn.setVisibility(View.GONE);
        backNewBtn.setVisibility(View.VISIBLE);

        unlockButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        backNewBtn.setOnClickListener(this);

        // Both start hidden; showEmptyState shows the add button once a result or an empty state
        // is known, and it keeps the unlock button hidden in every state.
        unlockButton.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        // The shadow below the top bar is later switched on and off by onScrollAction, depending
        // on the scroll offset.
        setShadowAnimate(topBarShadow);

        editTopBar = findViewById(R.id.privacy_album_topbar_edit);
        closeEditorView = findViewById(R.id.iv_close_editor);
        editorTitleText = (TextView) findViewById(R.id.tv_editor_title);
        // 全选按钮
        editorRightText = (TextView) findViewById(R.id.tv_editor_right);
        // The text of this view also holds the select-all state: onClick compares it with the
        // choose_all string, and updateEditorTitle rewrites it after each change to the selection.
        editorRightText.setVisibility(View.VISIBLE);
        closeEditorView.setOnClickListener(this);
        editorRightText.setOnClickListener(this);

        emptyText = findViewById(R.id.tv_privacy_empty);
        emptyRetryText = findViewById(R.id.tv_privacy_empty_retry);
        emptyWordingText = findViewById(R.id.tv_privacy_empty_wording);
        emptyWordingSubText = findViewById(R.id.tv_privacy_empty_wording_sub);
        emptyLayout = findViewById(R.id.rl_privacy_empty);
        emptyText.setOnClickListener(this);
        emptyRetryText.setOnClickListener(this);
        emptyLayout.setVisibility(View.GONE);
        emptyRetryText.setVisibility(View.GONE);

        // 底部编辑工具栏
        bottomEditorBar = findViewById(R.id.include_editor_bottom_bar_privacy);
        // These ids are the ones onItemAction switches on: 1 saves to the phone, 3 shares and 5
        // deletes.
        bottomEditorBar.replaceMenuItems(
                1, //下载
                3, //分享
                5//删除
        );
        bottomEditorBar.setOnClickListener(this);
        bottomEditorBar.setOnMenuItemClickListener(this);
        bottomEditorBar.updateItemAt(10010, 610);
        // Hidden until setEditMode switches to selection mode 1 or 2.
        bottomEditorBar.setVisibility(View.GONE);

        LinearLayout mRlPhotoType = (LinearLayout) findViewById(R.id.rl_photo_type);
        imageLoader = new GlideImageLoader<>(this);

        photoAdapter = new PrivacyAlbumTimelineAdapter(activity, imageLoader);
        photoAdapter.setFastScroller(this);

        // Every change to the selection flows through onSelectionChanged into updateEditorTitle,
        // which refreshes the count title, the menu enablement and the select-all label.
        photoAdapter.setStateListener((isSelectAll, count) -> onSelectionChanged(isSelectAll, count));

        // Three styles are registered, NONE, UNLOCK and UNLOCK_ALL, matching the categories
        // setEditMode sets for editMode 0, 1 and 2. Each matcher returns true only for photo rows
        // (itemType 1), and false when the record or the adapter is null. The NONE style binds
        // nothing.
        photoAdapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem record, OptionType option) {
                if (photoAdapter == null) {
                    return false;
                }
                if (record == null) {
                    return false;
                }
                if (record.itemType == 1) {
                    return true;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType hint, RecyclerView.ViewHolder baseHolder) {
            }
        });

        photoAdapter.putStyle(OptionType.UNLOCK, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem record, OptionType option) {
                if (photoAdapter == null) {
                    return false;
                }
                if (record == null) {
                    return false;
                }
                if (record.itemType == 1) {
                    return true;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType hint, RecyclerView.ViewHolder baseHolder) {
                // For a photo row, matches returns true while the adapter is set, so setMaskText
                // gets false together with the locking text.
                String maskText = "";
                if (item.itemType == 1) {
                    boolean isChecked = matches(item, hint);
                    maskText = activity.getString(R.string.locking);
                    ((PhotoViewHolder2) baseHolder).setMaskText(!isChecked, maskText);
                }
                if (item.itemType == 0) {
                    // A section header shows its checked look while the count stored under this
                    // hint differs from the header's flaggedCount.
                    boolean showChecked = item.checkedState.getCountForKey(hint) != item.checkedState.flaggedCount;
                    // With the NONE hint the header label stays empty. Otherwise it reads
                    // choose-none when the hint count plus selectedCount equals flaggedCount, and
                    // choose-all if not; for example, flaggedCount 5, hint count 2 and
                    // selectedCount 3 give 5, so the label is choose-none.
                    if (hint != OptionType.NONE) {
                        maskText = ((item.checkedState.getCountForKey(hint) + item.checkedState.selectedCount) == item.checkedState.flaggedCount ?
                                activity.getString(R.string.str_section_choose_none) : activity.getString(R.string.str_section_choose_all));
                    }
                    ((DateSectionViewHolder) baseHolder).setBackupText(showChecked, maskText);
                }
            }
        });

        // Same rules as the UNLOCK style, except that the NONE hint is handled by a switch and the
        // header holder is cast only after an instanceof check.
        photoAdapter.putStyle(OptionType.UNLOCK_ALL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem record, OptionType option) {
                if (photoAdapter == null) {
                    return false;
                }
                if (record == null) {
                    return false;
                }
                if (record.itemType == 1) {
                    return true;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType hint, RecyclerView.ViewHolder baseHolder) {
                String maskText = "";
                if (item.itemType == 1) {
                    boolean isChecked = matches(item, hint);
                    maskText = activity.getString(R.string.locking);
                    ((PhotoViewHolder2) baseHolder).setMaskText(!isChecked, maskText);
                }
                if (item.itemType == 0) {
                    boolean showChecked = item.checkedState.getCountForKey(hint) != item.checkedState.flaggedCount;
                    switch (hint) {
                        case NONE:
                            break;
                        default:
                            maskText = ((item.checkedState.getCountForKey(hint) + item.checkedState.selectedCount) == item.checkedState.flaggedCount ?
                                    activity.getString(R.string.str_section_choose_none) : activity.getString(R.string.str_section_choose_all));
                            break;
                    }
                    if (baseHolder instanceof DateSectionViewHolder) {
                        ((DateSectionViewHolder) baseHolder).setBackupText(showChecked, maskText);
                    }
                }
            }
        });

        // The adapter hands each loaded list to onDataLoaded, which picks the empty or content
        // state and may open the picker on the first load.
        photoAdapter.setDataListener(list -> onDataLoaded(list));
        photoAdapter.setCallbacks(this);
        photoAdapter.setClickListener(itemClickListener);
        photoAdapter.setLongClickListener(itemLongClickListener);

        // 列表属性相关
        gridLayoutManager = new NCGridLayoutManager(activity, ThumbLayoutConfig.getInstance(activity).getColumnCount());
        gridLayoutManager.setModuleName("privacy_album");
        // Section headers (type 0) and type 2 rows span every column, so with 4 columns a header
        // takes all 4 cells of its own row. Photos, null items and positions past the end take a
        // single cell.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (photoAdapter == null || position >= photoAdapter.getItemCount()) {
                    return 1;
                }
                GalleryItem galleryRecord = photoAdapter.getItem(position);
                if (galleryRecord == null) {
                    return 1;
                } else {
                    int itemType = galleryRecord.itemType;
                    if (itemType == 0 || itemType == 2) {
                        return ThumbLayoutConfig.getInstance(activity).getColumnCount();
                    } else {
                        return 1;
                    }
                }
            }
        });

        photoRecyclerView = (RecyclerView) findViewById(R.id.rv_privacy);
        photoRecyclerView.setLayoutManager(gridLayoutManager);
        photoRecyclerView.setAdapter(photoAdapter);
        RecyclerView.ItemAnimator itemAnimator = photoRecyclerView.getItemAnimator();
        // With change animations off, rebinding a cell after its selection is toggled redraws it
        // in place and does not cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // With a view cache of 0, cells that leave the screen go straight to the recycled pool and
        // are bound again when they return.
        photoRecyclerView.setItemViewCacheSize(0);
        // setHasFixedSize(true) means changes to the adapter content do not trigger a re-measure
        // of the RecyclerView itself.
        photoRecyclerView.setHasFixedSize(true);
        photoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (null == photoAdapter) {
                    return;
                }
                // In normal mode the computed offset decides whether the top-bar shadow shows; in
                // selection mode the fixed value 1 keeps the shadow on.
                if (!photoAdapter.isSelectMode()) {
                    onScrollAction(3, 0, getScrollOffset());
                } else {
                    onScrollAction(3, 0, 1);
                }
            }
        });

        photoRecyclerView.addItemDecoration(new GridSpacingDecoration3(true,
                ThumbLayoutConfig.getInstance(activity).getSpacing(), false));

        // The adapter was given this activity through setFastScroller, so convertOffset supplies
        // the grid item under a y position for the scroller.
        fastScroller = (TimeLineFastScroller) findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(photoRecyclerView);

        // Sets the banner from the current VIP notify type at startup; a TitledCodeEvent with code
        // 4 refreshes it later.
        updateFreezeBanner();
    }

    @Override
    public boolean filter(ArrayList<CloudImageItem> result) {
        // Returns false and does nothing when the page is gone or the list is null. Otherwise it
        // highlights the tab for albumType and loads it, and returns true; an albumType outside
        // 0–2 still returns true without loading anything.
        if (isActivityAlive() && result != null) {
            if (albumType == 0) {
                showAllTypeTabs(result);
            } else if (albumType == 1) {
                showIdTypeTabs(result);
            } else if (albumType == 2) {
                showCardTypeTabs(result);
            }
            String log = "seq onSyncResult onDisplayData:" + this.hashCode();
            return true;
        }
        return false;
    }

    @Override
    public void onStep(int stepCode) {
        if (!isActivityAlive()) {
            return;
        }
        // 0 shows the content state. 1010 and 1002 show their toast and the network-error state.
        // -3 only dismisses the loading dialog. Any other code shows the fetch-failure toast and
        // the no-data state. Among these codes only -3 dismisses the loading dialog here.
        if (stepCode == 0) {
            showEmptyState(0);
        } else if (stepCode == 1010) {
            ToastUtils.showBottomTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            showEmptyState(2);
        } else if (stepCode == 1002) {
            ToastUtils.showBottomTipByRes(R.string.cloud_album_expire, ToastUtils.TipType.TYPE_ORANGE);
            showEmptyState(2);
        } else if (stepCode == -3) {
            dismissLoadingDialog();
        } else {
            ToastUtils.showBottomTipByRes(R.string.cloud_album_get_pic_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
            showEmptyState(1);
        }
        String log = "seq onSyncResult retCode?" + stepCode;
    }

    private void handleAddResult(ImageCountEvent event) {
        // Only the first image in the event is examined, and it is added only if the adapter does
        // not already hold its key (findPosition returns -1) and it reports ready.
        if (event.isOk() && event.images != null && event.images.size() > 0) {
            CloudImageInfo first = event.images.get(0);
            int now = photoAdapter.findPosition(first.getKey());
            if (now == -1) {
                ArrayList<CloudImageInfo> cil = new ArrayList<>();
                if (first.isReady()) {
                    cil.add(first);
                    // The image is registered with the sync manager as well, and then goes to the
                    // adapter wrapped as a CloudImageItem inside an "add" ItemTag.
                    PrivacySyncManager.getInstance().addCloudImage(first);
                }
                if (cil.size() > 0) {
                    ArrayList<CloudImageItem> ciil = new ArrayList<>(cil.size());
                    for (CloudImageInfo one : cil) {
                        ciil.add(new CloudImageItem(one));
                    }
                    ItemTag reset = new ItemTag("add");
                    reset.tag = ciil;
                    photoAdapter.enqueue(reset);
                }
            }
        }
    }

    /**
     * 选择集合发生变化后对标题进行更新
     */
    private void updateEditorTitle(boolean isSelectedAll, int selectCount) {
        // Menus are enabled only while at least one item is selected; the title shows the count
        // through the select_count format string.
        if (selectCount > 0) {
            if (bottomEditorBar != null) {
                bottomEditorBar.enableAllMenus();
            }
            editorTitleText.setText(String.format(getString(R.string.select_count), selectCount));
        } else {
            if (bottomEditorBar != null) {
                bottomEditorBar.disableAllMenus();
            }
            editorTitleText.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }
        // 更新全选按钮的状态
        if (isSelectedAll) {
            editorRightText.setText(getString(R.string.choose_no_all));
        } else {
            editorRightText.setText(getString(R.string.choose_all));
        }
    }

    /**
     * Records one report per added image that has tagIds. On tab 0 every such image counts; on tab
     * 1 only images tagged 2001 count, and on tab 2 only 2002, the same values loadPhotos uses as
     * keys. For example, three images on tab 1, two of them tagged 2001, give two reports.
     */
    final void reportAddedPhotos(List<AbsImageInfo> list) {
        if (list != null && list.size() > 0) {
            for (AbsImageInfo right : list) {
                if (null != right.tagIds) {
                    switch (albumType) {
                        case 0:
                            ReportFacade.addItem(82354);
                            break;
                        case 1:
                            if (right.tagIds.contains(2001)) {
                                ReportFacade.addItem(82356);
                            }
                            break;
                        case 2:
                            if (right.tagIds.contains(2002)) {
                                ReportFacade.addItem(82358);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * 等待指定名称的数据同步完成，完成后执行回调
     */
    public static class SyncWaiter {
        /**
         * Compared with ImageListEvent.name for event id 5; an event with id 8 marks the waiter
         * synced whatever its name.
         */
        private String key;
        public boolean synced = false;
        /**
         * The constructor does not fill this slot. onResume acts only when it is non-null, and
         * release() unregisters the waiter and clears it.
         */
        public static SyncWaiter instance;
        private Runnable callback;

        /**
         * The waiter registers on the bus right away, so an event can set synced before any
         * callback is attached; onResume checks synced to cover that case.
         */
        public SyncWaiter(String key) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            this.key = key;
        }

        /**
         * Acts on the static instance only, not on the object it is called through.
         */
        public static void release() {
            if (instance != null) {
                if (EventBus.getDefault().isRegistered(instance)) {
                    EventBus.getDefault().unregister(instance);
                }
                instance = null;
            }
        }

        /**
         * onDestroy sets this to null, so events that arrive later only set synced.
         */
        public void setCallback(Runnable newC) {
            this.callback = newC;
        }

        /**
         * Runs on the main thread; event ids other than 5 and 8 are ignored. Each matching event
         * runs the callback again, so it can fire more than once.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ImageListEvent event) {
            if (event == null) {
                return;
            }
            switch (event.getEventId()) {
                case 5: {
                    if (this.key.equals(event.name)) {
                        synced = true;
                        if (callback != null) {
                            callback.run();
                        }
                    }
                    break;
                }
                case 8: {
                    synced = true;
                    if (callback != null) {
                        callback.run();
                    }
                    break;
                }
            }
        }
    }

    private void onDataLoaded(List list) {
        // A non-empty list shows the grid. An empty list shows the add prompt and, on the first
        // load, opens the picker unless the path flow has already shown it; fromEmpty is false
        // there, so no per-tab report is recorded.
        if (list != null && list.size() > 0) {
            showEmptyState(0);
        } else {
            showEmptyState(1);
            //第一次加载，数据为空，直接弹出选择照片导入界面
            if (firstLoad && !pathPhotosShown) {
                openSelectPhotoToAdd(false);
                ReportFacade.addItem(81386);
            }
        }
        // Cleared whatever the result, so only the first delivered list can open the picker on its
        // own.
        firstLoad = false;
    }

    /**
     * The callback that onResume installs when the waiter has not yet synced.
     * checkPendingAddPhotos reads SyncWaiter.instance, so it must run before release() clears that
     * slot.
     */
    private void refreshAfterSync() {
        dismissLoadingDialog();
        checkPendingAddPhotos();
        SyncWaiter.release();
    }

    private synchronized void checkPendingAddPhotos() {
        // The flag is consumed and reset so that a second call does not reopen the picker; with no
        // local images under albumPath the method just returns.
        if (SyncWaiter.instance.synced) {
            SyncWaiter.instance.synced = false;
            ArrayList<? extends AbsImageInfo> tmp = ImageManager.getInstance().getLocalImages(albumPath);
            if (tmp == null || tmp.size() < 1) {
                return;
            }
            pageState = 3;
            // Setting this stops onDataLoaded from also opening the plain add-photo picker when
            // the list turns out empty.
            pathPhotosShown = true;
            ArrayList<AbsImageInfo> preset = new ArrayList<>(tmp);
            // The folder's images are preset in a multi-select picker with swipe and preview; on
            // confirm, the lock tips are shown and the action records the rating event and a
            // report.
            SelectPhotoManager.getInstance().setPresetImages(preset).
                    setEnableSwipe(true).
                    setMultiSelect(true).
                    setAllowPreview(true).
                    setAlbumName(GalleryActionUtils.getStringRes(R.string.privacy_add_photo))
                    .startCloudSelect(PrivacyAlbumActivity.this, new SelectListener() {
                                @Override
                                public void onConfirm(FragmentActivity activity, List<AbsImageInfo> list) {
                                    GalleryActionUtils.showLockPhotoTips(
                                            PrivacyAlbumActivity.this,
                                            (ArrayList<AbsImageInfo>) list,
                                            new GalleryActionUtils.ActionCallback() {
                                                @Override
                                                public void onAction() {
                                                    RatePrompt.onEventTriggered(7, 26);
                                                    ReportFacade.addItem(81387);
                                                }
                                            });
                                }
                            }
                    );
        }
    }

    /**
     * 主线程发送消息
     */
    private void sendSecurityMessage(int msg) {
        // The security check runs on a pool thread, so its result is handed over through the base
        // handler and handled in handleMessage2.
        Message privacyMessage = this.handler.obtainMessage();
        privacyMessage.what = msg;
        this.handler.sendMessage(privacyMessage);
    }

    @Override
    public void handleMessage2(Message msg) {
        super.handleMessage2(msg);
        // 3 shows the check-network toast. 1 adds the password-protection tip only when the backup
        // name is valid and the S_P_P preference is still false. hideTip sets that preference, so
        // a dismissed tip is not queued again.
        switch (msg.what) {
            case 3:
                ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.check_network), ToastUtils.TipType.TYPE_ORANGE);
                break;
            case 1:
                boolean isPasswordProtection = PrefStore.getInstance().getBoolean("S_P_P", false);
                if (AccountInfoManager.getInstance().isBackupNameValid() && !isPasswordProtection) {
                    TransmitTipsManager.getInstance().addTaskWithInfo(4194304L, 18,
                            268, 5,
                            AppContextHolder.appContext.getString(R.string.set_password_protection));
                }
                break;
        }
    }

    /**
     * 底部编辑栏菜单点击事件
     */
    @Override
    public boolean onItemAction(int menuId, ExportRequest request) {
        // Share (3) passes the selected items to the request with sortOrder 26 and returns false.
        // Save (1) and delete (5) run their own flows and return true, as does any other id. The
        // click is recorded for every id.
        TaskManager.getInstance().recordClick(4000);
        switch (menuId) {
            case 3: {
                ArrayList<CloudImageItem> cloudImageInfoList = photoAdapter.getSelectedImages();
                request.sortOrder = 26;
                request.setActivityWithShareItems(this, cloudImageInfoList);
                return false;
            }
            case 1: {
                // 下载
                saveSelectedPhotos();
            }
            return true;
            case 5: {
                confirmDeletePhotos();
            }
            return true;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Undoes each registration made in onCreate and onResume, and stops the list and the sync
        // data store.
        super.onDestroy();
        // 注销Tip回调
        TransmitTipsManager.getInstance().unregisterCallback(this);
        PrivacySyncManager.getInstance().setListener(null);
        // The static waiter can outlive this page, so its callback is cleared; otherwise
        // refreshAfterSync could run against a destroyed activity.
        if (pendingWaiter != null) {
            pendingWaiter.setCallback(null);
        }
        pendingWaiter = null;
        if (photoRecyclerView != null) {
            photoRecyclerView.stopScroll();
        }
        if (null != photoAdapter) {
            photoAdapter.cancelAll();
        }
        PrivacySyncManager.getInstance().releaseDataStore();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // After shutdown, loadPhotos sees isShutdown and returns before it submits any work.
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageCountEvent event) {
        // 23 closes the page and 25 adds a new image. For 28, 29 and 30, imageType is the result
        // code: 0 on 28 shows the unlock success dialog, and non-zero on any of the three
        // dismisses loading and shows a failure toast with event.count. For 31, 0 and -3 only
        // dismiss loading, while any other value also shows the network-error state.
        switch (event.eventId) {
            case 23:
                finish();
                break;
            case 25:
                if (event.images != null && event.images.size() > 0) {
                    handleAddResult(event);
                }
                break;
            case 28:
                if (event.imageType == 0) {
                    showUnlockSuccessDialog();
                } else {
                    dismissLoadingDialog();
                    ToastUtils.showBottomTip(String.format(getString(R.string.privacy_unlock_fail), event.count),
                            ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            case 29:
                if (event.imageType != 0) {
                    dismissLoadingDialog();
                    ToastUtils.showBottomTip(String.format(getString(R.string.privacy_lock_fail), event.count),
                            ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            case 30:
                if (event.imageType != 0) {
                    dismissLoadingDialog();
                    ToastUtils.showBottomTip(String.format(getString(R.string.privacy_delete_fail), event.count),
                            ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            case 31:
                if (event.imageType == 0 || event.imageType == -3) {
                    dismissLoadingDialog();
                } else if (event.imageType == 1010 || event.imageType == 1002) {
                    dismissLoadingDialog();
                    showEmptyState(2);
                } else {
                    dismissLoadingDialog();
                    showEmptyState(2);
                }
                break;
        }
    }

    /**
     * 开启添加照片页面
     */
    private void openSelectPhotoToAdd(boolean fromEmpty) {
        // fromEmpty is true only when the empty-state text is tapped, and only then is the per-tab
        // report recorded.
        ReportFacade.addItem(80652);
        GestureNotifier.onResult(0);
        if (fromEmpty) {
            switch (albumType) {
                case 0:
                    ReportFacade.addItem(82353);
                    break;
                case 1:
                    ReportFacade.addItem(82355);
                    break;
                case 2:
                    ReportFacade.addItem(82357);
                    break;
            }
        }

        // Set just before launching the picker, in the same way as the other launch points.
        pageState = 3;
        // The picker's confirm is handled by SelectPhotoCallback, which receives fromEmpty as its
        // reportEnabled flag.
        SelectPhotoManager.getInstance().setAlbumName(getString(R.string.privacy_add_photo))
                .setShowBottomBar(true).setAllowPreview(false)
                .setMultiSelect(true)
                .setMultiSelect(true)
                .setSearchKeyword(getString(R.string.please_choose_privacy_photo))
                .setSinglePick(true)
                .setHintText(getString(R.string.dialog_login_msg_lock))
                .startCloudSelect(this,
                        new SelectPhotoCallback(this, fromEmpty));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Gesture password related
     */
    @Override
    protected void onResume() {
        // The gesture password check runs on every resume with the current pageState. The path
        // flow runs once: it takes the waiter, attaches refreshAfterSync, and either runs the
        // picker now if the sync is already done, or shows loading until the callback fires.
        super.onResume();
        pageState = GestureLauncher.openGesturePassword(pageState, this);
        if (hasPath && SyncWaiter.instance != null) {
            hasPath = false;
            pendingWaiter = SyncWaiter.instance;
            SyncWaiter.instance.setCallback(() -> refreshAfterSync());
            if (SyncWaiter.instance.synced) {
                checkPendingAddPhotos();
                SyncWaiter.release();
            } else {
                showLoading(getString(R.string.backup_loading));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // pageState is passed through toNonZero each time the page stops.
        pageState = GestureLauncher.toNonZero(pageState);
    }

    /**
     * 检查账号是否冻结
     */
    private boolean checkAccountFrozen() {
        // A notify type above 90 counts as frozen, so 91 shows the freeze dialog and returns true
        // while 90 returns false; the click and long-click handlers stop when this returns true.
        int frozen = VipExpiryNotifier.getVipNotifyType();
        if (frozen > 90) {
            FreezeDialogs.showCloudFreezeDialog(this, R.string.dlg_freeze_real_privacy_title, R.string.dlg_freeze_real_privacy_subtitle);
            return true;
        }
        return false;
    }

    /**
     * 显示冻结状态
     */
    private void updateFreezeBanner() {
        // Uses the same threshold of 90 as checkAccountFrozen; the banner and its report are added
        // only when no banner is held yet.
        int freeze = VipExpiryNotifier.getVipNotifyType();
        if (freeze > 90) {
            if (freezeView == null) {
                freezeView = FreezeDialogs.addFloatView((FrameLayout) findViewById(android.R.id.content),
                        R.string.float_freeze_privacy_main_title, R.string.float_freeze_sub_title, freeze,
                        70.0F);
                ReportFacade.addItem(83823);
            }
        } else {
            if (freezeView != null) {
                FreezeDialogs.removeFloatView((FrameLayout) findViewById(android.R.id.content), freezeView);
                freezeView = null;
            }
        }
    }

    /**
     * 显示迁回成功的对话框
     */
    private void showUnlockSuccessDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(
                this, getClass());
        builder.setTitleRes(R.string.unlock_success);
        // The message string is parsed as HTML; the positive button opens the cloud space page,
        // and a tap outside does not close the dialog.
        builder.setMessage(Html.fromHtml(getString(R.string.unlock_success_wording)));
        builder.setNegativeButton(R.string.known, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.go_see_see, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CloudSpaceMainActivity.start(PrivacyAlbumActivity.this);
            }
        });
        Dialog dialog = builder.createDialog(2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back first returns to normal mode, and only a second back closes the
        // page.
        if (editMode != 0) {
            setEditMode(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_set_btn:
                PrivacyAlbumSettingActivity.start(PrivacyAlbumActivity.this, "privacy_album_activity");
                break;
            case R.id.main_title_back_new_btn:
                finish();
                break;
            case R.id.iv_close_editor:
                setEditMode(0);
                break;
            case R.id.tv_editor_right:
                // A label equal to the choose_all string means select-all is the next action;
                // after the adapter flips its state, the label is updated through the state
                // listener.
                final Boolean isSelectAll = editorRightText.getText().equals(getString(R.string.choose_all));
                toggleSelectAll(isSelectAll);
                break;
            case R.id.privacy_unlock:
                setEditMode(2);
                break;
            case R.id.btn_privacy_add:
                openSelectPhotoToAdd(false);
                break;
            case R.id.tv_privacy_empty:
                openSelectPhotoToAdd(true);
                break;
            case R.id.tv_privacy_empty_retry:
                requestCloudSync();
                break;
            case R.id.btn_all_photo:
                // Each tab sets albumType before it resyncs, so filter highlights and loads the
                // chosen tab; only the ID and card tabs record a report.
                albumType = 0;
                requestCloudSync();
                break;
            case R.id.btn_id_photo:
                albumType = 1;
                ReportFacade.addItem(82351);
                requestCloudSync();
                break;
            case R.id.btn_card_photo:
                albumType = 2;
                ReportFacade.addItem(82352);
                requestCloudSync();
                break;
        }
    }

    /**
     * 显示空状态布局
     *
     * @param emptyState 0 有内容，1 无数据，2 网络错误
     */
    private void showEmptyState(int emptyState) {
        // The unlock button is hidden in every state. State 1 shows a clickable add prompt, and
        // state 2 shows the retry text and hides the add button. The grid is made INVISIBLE rather
        // than GONE, so it keeps its layout, and any other value changes nothing.
        switch (emptyState) {
            case 0:
                emptyText.setVisibility(View.GONE);
                emptyRetryText.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                unlockButton.setVisibility(View.GONE);
                photoRecyclerView.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                emptyLayout.setVisibility(View.VISIBLE);
                emptyRetryText.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setEnabled(true);
                emptyText.setTextColor(Color.WHITE);
                unlockButton.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                photoRecyclerView.setVisibility(View.INVISIBLE);
                emptyWordingText.setText(getString(R.string.privacy_add_id));
                emptyWordingSubText.setText(getString(R.string.lock_ur_secret));
                break;
            case 2:
                emptyLayout.setVisibility(View.VISIBLE);
                emptyRetryText.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                unlockButton.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                photoRecyclerView.setVisibility(View.INVISIBLE);

                emptyWordingText.setText(getString(R.string.net_request_fail));
                emptyWordingSubText.setText(getString(R.string.please_click_to_retry));
                break;
        }
    }

    private void showAllTypeTabs(ArrayList<CloudImageItem> media) {
        // The chosen tab gets the filled background and white text, and the other two get the
        // white background and the type color; the other two tab methods follow the same pattern.
        allPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type);
        allPhotoButton.setTextColor(getResources().getColor(R.color.standard_white));
        cardPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type_white);
        idPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type_white);
        idPhotoButton.setTextColor(getResources().getColor(R.color.privacy_text_type_color));
        cardPhotoButton.setTextColor(getResources().getColor(R.color.privacy_text_type_color));
        loadPhotos(0, media);
    }

    private void showIdTypeTabs(ArrayList<CloudImageItem> result) {
        allPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type_white);
        allPhotoButton.setTextColor(getResources().getColor(R.color.privacy_text_type_color));
        idPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type);
        idPhotoButton.setTextColor(getResources().getColor(R.color.standard_white));
        cardPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type_white);
        cardPhotoButton.setTextColor(getResources().getColor(R.color.privacy_text_type_color));
        loadPhotos(1, result);
    }

    private void showCardTypeTabs(ArrayList<CloudImageItem> result) {
        cardPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type);
        idPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type_white);
        idPhotoButton.setTextColor(getResources().getColor(R.color.privacy_text_type_color));
        cardPhotoButton.setTextColor(getResources().getColor(R.color.standard_white));
        allPhotoButton.setTextColor(getResources().getColor(R.color.privacy_text_type_color));
        allPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type_white);
        loadPhotos(2, result);
    }

    private void loadPhotos(int type, ArrayList<CloudImageItem> cloudItems) {
        // After onDestroy has shut the executor, submitting would throw
        // RejectedExecutionException, so the method returns early.
        if (executor == null || executor.isShutdown()) {
            return;
        }
        String key = "";
        // Tab 0 has no key and shows the list from filter directly; tabs 1 and 2 use the keys
        // "2001" and "2002" and take their items from the lookup below rather than from
        // cloudItems.
        if (type == 2) {
            key = String.valueOf(2002);
        } else if (type == 1) {
            key = String.valueOf(2001);
        }
        if (TextUtils.isEmpty(key)) {
            applyLoadedPhotos(cloudItems);
        } else {
            showLoading(getString(R.string.waiting_please));
            final String fkey = key;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    // On the executor thread, it looks up the key in the account cache; only an
                    // entry with photo ids leads to uploadData, which returns the items for that
                    // key.
                    HashMap<String, UploadTask> map = PrivacySyncManager.getInstance().getAccountCache();
                    if (map != null && map.size() > 0) {
                        UploadTask picSet = map.get(fkey);
                        if (picSet != null && picSet.getPhotoIds() != null) {
                            PrivacySyncManager.getInstance().uploadData(fkey, new PrivateAlbumLoader.LocalImageCallback() {
                                @Override
                                public void onLocalLoaded(ArrayList<CloudImageItem> list) {
                                    // Changes to the adapter and the dialog are posted to the UI
                                    // thread, so none of them run on the executor thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissLoadingDialog();
                                            if (list != null && list.size() > 0) {
                                                ItemTag reset = new ItemTag("init");
                                                reset.tag = list;
                                                photoAdapter.enqueue(reset);
                                            } else {
                                                // An empty or null result is still enqueued as an
                                                // "init" tag, with no list attached.
                                                ItemTag reset = new ItemTag("init");
                                                photoAdapter.enqueue(reset);
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A missing cache or a missing entry for the key also ends in
                                    // an "init" tag with no list and a dismissed dialog.
                                    ItemTag reset = new ItemTag("init");
                                    photoAdapter.enqueue(reset);
                                    dismissLoadingDialog();
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ItemTag reset = new ItemTag("init");
                                photoAdapter.enqueue(reset);
                                dismissLoadingDialog();
                            }
                        });
                    }
                }
            });
        }
    }

    private void applyLoadedPhotos(ArrayList<CloudImageItem> items) {
        // A null list means the fetch failed: it shows the error state and a toast, and leaves
        // firstLoad as it is. A non-null list, even an empty one, is enqueued and picks state 0 or
        // 1; the dialog is dismissed in both cases while the page is alive.
        if (isActivityAlive()) {
            if (items != null) {
                ItemTag reset = new ItemTag("init");
                reset.tag = items;
                photoAdapter.enqueue(reset);
                if (items.size() > 0) {
                    showEmptyState(0);
                } else {
                    showEmptyState(1);
                }
                firstLoad = false;
            } else {
                showEmptyState(2);
                ToastUtils.showBottomTipByRes(R.string.cloud_album_get_pic_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
            }
            dismissLoadingDialog();
        }
    }

    /**
     * 切换编辑模式
     *
     * @param editMode 编辑模式
     */
    private void setEditMode(int editMode) {
        // Any non-zero mode turns on the adapter's select mode. Mode 0 restores the top bar and
        // the NONE category, while modes 1 and 2 show both edit bars with UNLOCK or UNLOCK_ALL. A
        // value outside 0–2 still sets select mode but leaves the bars alone.
        this.editMode = editMode;
        photoAdapter.setSelectMode(this.editMode != 0);
        switch (this.editMode) {
            case 0:
                editTopBar.setVisibility(View.INVISIBLE);
                topBar.setVisibility(View.VISIBLE);
                bottomEditorBar.setVisibility(View.GONE);
                photoAdapter.setCategory(OptionType.NONE);
                setTintDrawable(R.drawable.primary_white_gradient, true);
                break;
            case 1:
                editTopBar.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.INVISIBLE);
                bottomEditorBar.setVisibility(View.VISIBLE);
                photoAdapter.setCategory(OptionType.UNLOCK);
                setTintDrawable(R.drawable.primary_white_gradient, true);
                break;
            case 2:
                editTopBar.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.INVISIBLE);
                bottomEditorBar.setVisibility(View.VISIBLE);
                photoAdapter.setCategory(OptionType.UNLOCK_ALL);
                setTintDrawable(R.drawable.primary_white_gradient, true);
                break;
            default:
        }
    }

    private void toggleItemSelected(int position) {
        // Does nothing in normal mode. In selection mode it forces mode 2 before it toggles, so a
        // selection made from the viewer or a header lands in the UNLOCK_ALL category.
        if (editMode != 0) {
            setEditMode(2);
            photoAdapter.toggleSelection(position);
        }
    }

    /**
     * 删除
     */
    private void confirmDeletePhotos() {

        // Requires at least one selected item and a network connection; the selected items are
        // resolved into CloudImageInfo through a PRIVACY CloudImageLoader before the confirm
        // dialog appears.
        if (photoAdapter.getSelectedCount() < 1) {
            ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }

        if (GalleryActionUtils.checkNetwork(activity)) {
            final ArrayList<CloudImageItem> imagesToDelete = photoAdapter.getSelectedImages();
            if (imagesToDelete == null || imagesToDelete.size() <= 0) {
                return;
            }
            CloudImageLoader loader = new CloudImageLoader(PhotoStatus.PRIVACY);
            loader.loadItems(imagesToDelete, false, new ResultCallback<CloudImageInfo>() {
                @Override
                public void onResult(ArrayList<CloudImageInfo> items) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, PrivacyAlbumActivity.class);
                            builder.setTitle(getString(R.string.delete_privacy));
                            builder.setMessage(getString(R.string.delete_privacy_confirm));
                            builder.setPositiveButton(R.string.delete,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The network is checked again at confirm time,
                                            // because the dialog can stay open for a while; the
                                            // resolved items go to uploadList, and the page leaves
                                            // selection mode at once.
                                            if (GalleryActionUtils.checkNetwork(activity)) {
                                                showLoading(getString(R.string.str_privacy_waiting_query_account));
                                                PrivacySyncManager.getInstance().uploadList(items, null);
                                                setEditMode(0);
                                            }
                                        }
                                    });
                            builder.setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            builder.createDialog(2).show();
                        }
                    });
                }
            });
        } else {
            ToastUtils.showBottomTip(getString(R.string.no_network_go_to_check), ToastUtils.TipType.TYPE_ORANGE);
        }
    }

    /**
     * 切换全选的状态
     */
    private void toggleSelectAll(boolean isSelectAll) {
        // The adapter flips its own selection state; the new label and count come back through the
        // state listener.
        photoAdapter.toggleSelectAll();
    }

    // 将已选择的图片存到手机
    private void saveSelectedPhotos() {
        // With nothing selected it shows a toast and returns before the report; the report at the
        // end is also recorded when there is no network.
        if (photoAdapter.getSelectedCount() < 1) {
            ToastUtils.showBottomTipByRes(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        if (GalleryActionUtils.checkNetwork(activity)) {
            // The selection is copied, so the load works on a fixed list even if the selection
            // changes meanwhile; once loaded, the images are exported on the UI thread and
            // selection mode ends.
            final ArrayList<CloudImageItem> selectedList = new ArrayList(photoAdapter.getSelectedImages());
            if (selectedList.size() > 0) {
                showLoading(getString(R.string.waiting_please));
                CloudImageLoader loader = new CloudImageLoader(PhotoStatus.PRIVACY);
                loader.loadItems(selectedList, false, new ResultCallback<CloudImageInfo>() {
                    @Override
                    public void onResult(ArrayList<CloudImageInfo> items) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissLoadingDialog();
                                GalleryActionUtils.exportCloudImages(PrivacyAlbumActivity.this, items);
                                setEditMode(0);
                            }
                        });
                    }
                });
            }
        } else {
            ToastUtils.showBottomTipByRes(R.string.ad_app_download_no_connect_tips, ToastUtils.TipType.TYPE_ORANGE);
        }
        ReportFacade.addItem(80654);
    }

    @Override
    public void showWithMode(TipInfo tipInfo, ShowMode mode) {
        if (tipInfo == null || !isActivityAlive() || tipsView == null) {
            // 数据无效，或当前页面不处于显示状态
            return;
        }
        long event = tipInfo.imageId;
        // Only these four tip ids are displayed, and any other tip is ignored; 4194304 also gets
        // the add-photo icon and a report.
        if (event == 8L || event == 16L || event == 65536L || event == 4194304L) {
            if (event == 4194304L) {
                tipInfo.status = R.mipmap.icon_pic_add;
                ReportFacade.addItem(82349);
            }
            if (tipsView.getVisibility() != View.VISIBLE) {
                tipsView.setVisibility(View.VISIBLE);
            }
            tipsView.showTipsItem(tipInfo);
            String log = "tipsItem.mTipsEvent:" + tipInfo.imageId;
        }
    }

    @Override
    public void hideTip(TipInfo tipInfo) {
        // Tips are hidden only while the view is visible; hiding 65536 or 4194304 also sets S_P_P,
        // which stops handleMessage2 from queuing the password-protection tip again.
        if (tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
            long event = tipInfo.imageId;
            if (event == 8L || event == 16L) {
                tipsView.setVisibility(View.GONE);
            } else if (event == 65536L) {
                tipsView.setVisibility(View.GONE);
                PrefStore.getInstance().putBoolean("S_P_P", true);
            } else if (event == 4194304L) {
                tipsView.setVisibility(View.GONE);
                PrefStore.getInstance().putBoolean("S_P_P", true);
            }
        }
    }

    @Override
    public void showTip(int id, TipInfo tipInfo) {
        if (tipInfo == null || !isActivityAlive() || tipsView == null) {
            // 数据无效，或当前页面不处于显示状态
            return;
        }
        long event = tipInfo.imageId;
        // Only a tap on the tip's main text acts. For 65536 it opens the phone-number screen with
        // static entry settings and removes the tip after a confirm; for 4194304 it removes the
        // tip at once and opens the settings page.
        if (event == 65536L) {
            if (id == R.id.new_tips_loading_main_tv) {
                PhoneNumberActivity.entryMode = 1;
                PhoneNumberActivity.returnToAlbum = false;
                PhoneNumberActivity.Launcher builder = PhoneNumberActivity.builder(this);
                builder.setCallback(new PhoneNumberActivity.Callback2() {
                    @Override
                    public void onConfirm(Activity activity, String name, String phone) {
                        super.onConfirm(activity, name, phone);
                        ReportFacade.addItem(81057);
                        TransmitTipsManager.getInstance().removeTask(tipInfo);
                    }
                });
                builder.launch();
            }
        } else if (event == 4194304L && id == R.id.new_tips_loading_main_tv) {
            TransmitTipsManager.getInstance().removeTask(tipInfo);
            PrivacyAlbumSettingActivity.start(this, "bind_password_protect_tips");
            ReportFacade.addItem(82350);
        }
    }

    private int getScrollOffset() {
        int offset = 0;
        if (photoRecyclerView != null && gridLayoutManager != null && photoAdapter != null && photoAdapter.getItemCount() > 0) {
            View child = photoRecyclerView.getChildAt(0);
            if (child != null) {
                View rootLayout = child;
                // Estimates the pixels scrolled from the first child's height: first visible
                // position 0, height 200 and decorated bottom 150 give 50. A negative estimate
                // leaves the offset at 0, which hides the shadow.
                int topRowVerticalPosition = (gridLayoutManager.findFirstVisibleItemPosition() + 1) * rootLayout.getHeight() - gridLayoutManager.getDecoratedBottom(rootLayout);
                if (topRowVerticalPosition > -1) {
                    offset += topRowVerticalPosition;
                }
            }
        }
        return offset;
    }

    /********************************照片选择监听相关*********************************/
    private void onSelectionChanged(boolean isSelectAll, int selectCount) {
        updateEditorTitle(isSelectAll, selectCount);
    }

    private void onScrollAction(int action, int duration, int offset) {
        // Only action 3 is handled; the shadow shows whenever the offset is non-zero.
        if (action == 3) {
            setShadowVisible(offset != 0);
        }
    }

    @Override
    public void onItemState(int action, ItemViewState record) {
        // For action 3, record.position carries a state: 1 shows loading and sets pageState to 3,
        // and 3 dismisses loading, leaves selection mode and records a report.
        if (action == 3 && record != null) {
            int state = record.position;
            if (state == 1) {
                pageState = 3;
                showLoading(getString(R.string.waiting_please));
            } else if (state == 3) {
                dismissLoadingDialog();
                setEditMode(0);
                ReportFacade.addItem(80656);
            }
        }
    }

    @Override
    public void onStatus(boolean loading, int tip, int percent, int total) {
        if (!isActivityAlive()) {
            return;
        }
        if (loading) {
            String log = "seq onLoadingStateChange 3-1 show?" + loading;
            // A total above 2 formats the tip string with percent and total, so (true, tip, 2, 5)
            // shows format(getString(tip), 2, 5), while a total of 2 shows the plain string.
            if (total > 2) {
                showLoading(String.format(getString(tip), percent, total));
            } else {
                showLoading(getString(tip));
            }
        } else {
            String log = "seq onLoadingStateChange 3-2 show?" + loading;
            dismissLoadingDialog();
        }
        String log = "seq onLoadingStateChange 4 show?" + loading;
    }

    /**
     * 视图点击
     */
    private ViewClickCallback itemClickListener = new ViewClickCallback() {
        // The frozen check runs first. In selection mode, the header's tv_backup and a photo's
        // select mark toggle selection, and a tap elsewhere on a photo opens the viewer over the
        // photo rows only. In normal mode it opens the cloud viewer with every image; exceptions
        // are printed and swallowed.
        @Override
        public void onItemClick(View view, int position) {
            if (photoAdapter == null) {
                return;
            }
            if (checkAccountFrozen()) {
                return;
            }
            if (editMode != 0) {
                if (view.getId() == R.id.tv_backup) {
                    toggleItemSelected(position);
                } else {
                    if (1 == photoAdapter.getItemViewType(position)) {
                        if (view.getId() == R.id.img_photo_select_mark) {
                            toggleItemSelected(position);
                        } else {
                            String viewPath = photoAdapter.getItem(position).dataSource.getUrl();
                            ArrayList<GalleryItem> tmp = new ArrayList<>();
                            for (GalleryItem galleryItem : photoAdapter.getDisplayList()) {
                                if (galleryItem.itemType == 1) {
                                    tmp.add(galleryItem);
                                }
                            }
                            pageState = 3;
                            SelectCommonPhotoViewActivity.startShellMode(activity, viewPath, photoAdapter.category != OptionType.UPLOAD, photoAdapter.category != OptionType.UPLOAD, 26, tmp,
                                    new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                                        @Override
                                        public void onSelectionChanged(AbsImageInfo record, boolean isChecked) {
                                            // A selection change made in the viewer is mapped back
                                            // to a grid position by the image key and toggled
                                            // here.
                                            toggleItemSelected(photoAdapter.findPosition(record.getKey()));
                                        }
                                    });
                        }
                    }
                }
            } else {
                try {
                    if (isActivityAlive()) {
                        try {
                            // Drops Glide's in-memory image cache before the full-size viewer
                            // opens.
                            Glide.get(activity.getApplicationContext()).clearMemory();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    pageState = 3;
                    String viewPath = photoAdapter.getItem(position).dataSource.getUrl();
                    ArrayList<CloudImageItem> list = photoAdapter.getImageInfos();
                    CloudShellPhotoViewActivity.start(PrivacyAlbumActivity.this, viewPath, null, list, 26);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 视图长按，进入编辑模式并选中
     */
    private ViewLongClickCallback itemLongClickListener = new ViewLongClickCallback() {
        @Override
        public void onItemLongClick(View view, int position) {
            // Both branches set mode 2 and toggle the pressed item; a 100 ms vibration happens
            // only when the press starts selection mode from normal browsing.
            if (checkAccountFrozen()) {
                return;
            }
            if (photoAdapter != null) {
                if (editMode != 0) {
                    setEditMode(2);
                    toggleItemSelected(position);
                } else {
                    GalleryActionUtils.vibrate(100L);
                    setEditMode(2);
                    toggleItemSelected(position);
                }
            }
        }
    };

    @Override
    public Object convertOffset(float nowY) {
        // Looks for the child under x = 10 at the given y and returns the adapter item at its
        // layout position; an empty list or missing views give null.
        if (photoRecyclerView != null && photoAdapter != null && photoAdapter.getItemCount() > 0) {
            int onwChild = photoRecyclerView.getChildLayoutPosition(
                    photoRecyclerView.findChildViewUnder(10.0F, nowY));
            return photoAdapter.getItem(onwChild);
        }
        return null;
    }

    @Override
    public void onTaskRunning(String task) {
    }

    @Override
    public void onTaskStart(String task) {
    }

    @Override
    public void onTaskComplete(String task) {
    }

    @Override
    public long getDelay() {
        return 4259864L;
    }

    @Override
    public String getTag() {
        return "PrivacyAlbumActivity";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TitledCodeEvent event) {
        // Code 4 is the only one handled here; it rechecks the freeze level and adds or removes
        // the banner.
        if (event.code == 4) {
            updateFreezeBanner();
        }
    }

}
