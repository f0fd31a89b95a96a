/*
 * Shows the user's private photos, delivered by cloud sync, in a sectioned grid and lets them add,
 * unlock, share or delete photos. onCreate registers this screen as the sync callback and starts a
 * sync. onDisplayData then picks a category from photoType, restyles the category buttons and
 * calls loadCloudAlbum, which either shows the synced list as-is or looks up one album on a
 * single-thread executor and feeds the result to photoAdapter. The mode field (0 browsing, 1 and 2
 * selecting) is written only by setMode, which swaps the top and bottom bars and the adapter's
 * action handler. The nested SyncWaiter holds a static instance that onResume hooks into, so
 * photos under a path passed by startWithPath are offered in a picker once an image-list event
 * says they are loaded.
 */
package com.tencent.gallerymanager.ui.main.secret;

import com.tencent.gallerymanager.util.GalleryActionUtils;

import MMGR.GetSecurityProblemResp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.image.LocalPhotoLoader;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbumInfo;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.clouddata.engine.listener.album.CloudAlbumCallback;
import com.tencent.gallerymanager.clouddata.engine.listener.sync.CloudDeleteCallback;
import com.tencent.gallerymanager.clouddata.engine.listener.sync.CloudSyncCallback;
import com.tencent.gallerymanager.clouddata.manager.CloudDataManager;
import com.tencent.gallerymanager.clouddata.type.CloudDataType;
import com.tencent.gallerymanager.cloudlib.model.CloudItem;
import com.tencent.gallerymanager.cloudlib.request.CloudRequest;
import com.tencent.gallerymanager.cloudlib.request.DataObtainedCallback;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.event.ImageListEvent;
import com.tencent.gallerymanager.event.PrivacyEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.CloudPhotoItem;
import com.tencent.gallerymanager.model.ListItem;
import com.tencent.gallerymanager.privacygesture.event.PrivacyGestureEvent;
import com.tencent.gallerymanager.privacygesture.ui.PhoneNumberActivity;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.stat.event.StatReporter;
import com.tencent.gallerymanager.stat.page.PageTracker;
import com.tencent.gallerymanager.ui.adapter.ActionType;
import com.tencent.gallerymanager.ui.adapter.PhotoAdapter;
import com.tencent.gallerymanager.ui.adapter.PhotoAdapterListener;
import com.tencent.gallerymanager.ui.adapter.section.SectionHandler;
import com.tencent.gallerymanager.ui.adapter.section.SectionUpdate;
import com.tencent.gallerymanager.ui.base.BaseActivity;
import com.tencent.gallerymanager.ui.components.damufastscroller.TimeLineFastScroller;
import com.tencent.gallerymanager.ui.components.damufastscroller.provider.ScrollDataProvider;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.dialog.CommonDialog.AlertDialogBuilder;
import com.tencent.gallerymanager.ui.holder.LockedPhotoViewHolder;
import com.tencent.gallerymanager.ui.holder.SectionViewHolder;
import com.tencent.gallerymanager.ui.listener.DataChangeListener;
import com.tencent.gallerymanager.ui.listener.OnItemClickListener;
import com.tencent.gallerymanager.ui.main.account.manager.AccountManager;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.more.MoreActivity;
import com.tencent.gallerymanager.ui.main.privacy.CloudShellPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.privacy.state.PrivacyStateStore;
import com.tencent.gallerymanager.ui.main.privacy.state.PrivacyStatsReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.main.selectphoto.PhotoPickerBuilder;
import com.tencent.gallerymanager.ui.main.selectphoto.PhotoPickerCallback;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.tips.TipsItem;
import com.tencent.gallerymanager.ui.main.tips.TipsManager;
import com.tencent.gallerymanager.ui.main.tips.TipsPushBridge;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.ui.view.TipsView;
import com.tencent.gallerymanager.util.DpUtil;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.cache.ThreadPoolManager;
import common.foundation.platform.app.base.context.AppContextHolder;
import com.tencent.wscl.common.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *
 * 隐私空间主界面
 */
public class PrivacyAlbumActivity extends BaseActivity implements View.OnClickListener,
        CloudSyncCallback<CloudItem>, PhotoAdapterListener.DataListener, ScrollDataProvider,
        TipsPushBridge {
    private static final String TAG = "PrivacyAlbumActivity";
    private RecyclerView recyclerView;
    private GlideImageLoader<CloudPhotoItem> glideLoader;
    private NCGridLayoutManager gridLayoutManager;
    private ImageView settingButton;
    private TextView emptyText, emptyRetryText, emptyWordingText, emptyWordingSubText;
    private View emptyLayout, backButton;
    private View backNewButton;
    private LinearLayout photoTypeLayout;
    private TimeLineFastScroller timeLineFastScroller;
    private View topBar, topPrivacyLayout, unlockView, addButton, topBarShadow;
    private View editDeleteView, editShareView, editBottomBar, editTopBar;
    private View editUnlockView; // 解锁按钮
    private TextView unlockTextView; // unlockview的文字
    private TextView shareTextView; // 分享按钮文字
    private TextView lockTextView; // 移入保险柜的文字
    private TextView unlockBottomText; // 底部的解锁文字。
    private View closeEditorView;
    private TextView editTitleText;
    private TextView editRightText;
    private TipsView tipsView;
    private PhotoAdapter photoAdapter;
    /**
     * Passed through PrivacyStateStore.onPageStop and onPageResume, which return its next value.
     * Each path that opens another screen (picker, viewers, share) sets it to 3 first.
     */
    private int privacyState = 0;
    /**
     * 0 is browsing, 1 is the selection mode entered from the unlock button, and 2 is the
     * selection mode entered by long press. Any nonzero value puts the adapter in edit mode, and
     * back press returns to 0.
     */
    private int mode;
    /**
     * True until the first updateEmptyView or showAlbumData result, so the add-photo picker opens
     * by itself on at most one empty result per screen instance.
     */
    private boolean firstLoad = true;
    /**
     * Same object as this, kept so anonymous classes and handlers can reach the activity without
     * qualified this.
     */
    private Activity activity;
    private Button allPhotoButton, idPhotoButton, cardPhotoButton;
    /**
     * Filled from the "path" intent extra. It stays null when the extra is absent or reading it
     * throws.
     */
    private String path = null;
    /**
     * Consumed (set false) the first time onResume sees a SyncWaiter, so the pending-path flow is
     * hooked up at most once per creation.
     */
    private boolean hasPath = false;
    /**
     * Set when loadPendingPhotos opens its picker, so updateEmptyView does not open a second
     * picker on an empty grid.
     */
    private boolean pickedPhotos = false;
    /**
     * 0 shows every synced photo, while 1 and 2 map to album ids 2001 and 2002 in loadCloudAlbum.
     * It is set by the category buttons before a fresh sync and read by onDisplayData and the
     * stats reports.
     */
    private int photoType = 0; // 照片分类
    /**
     * Runs album lookups one at a time in submission order. After onDestroy shuts it down,
     * loadCloudAlbum refuses to queue new work.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The callback this screen gave to SyncWaiter, so onDestroy can take back only its own.
     */
    private Runnable syncCallback;

    /**
     * Receives the codes posted from checkSecurityQuestion's background thread. Code 1 means no
     * security questions exist, and code 3 means the request returned nothing. Code 2 (questions
     * exist) reaches the default branch and does nothing.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                // The "S_P_P" flag is written true by onCloseTips when this tip is closed, so a
                // closed tip is not offered again.
                boolean showedTip = PrefStore.getInstance().getBoolean("S_P_P", false);
                if (AccountManager.getInstance().isLoggedIn() && !showedTip) {
                    // The event value passed here is the one that onPushTips gives an add icon and
                    // that onTipsClick routes to the settings screen.
                    TipsManager.getInstance().showTips(16777216, 18,
                            268, 5,
                            AppContextHolder.context.getString(R.string.set_password_protection));
                }
                break;
            case 3:
                String wording = GalleryActionUtils.getString(R.string.check_network);
                ToastUtils.show(wording, ToastUtils.TipType.TYPE_ORANGE);
                break;
            default:
                break;
        }
    }

    /**
     * Gives checkSecurityQuestion's pool thread a way to hand a result code to handleMessage,
     * which runs on the handler's own thread. The message is taken from the handler's pool rather
     * than allocated.
     */
    private void postHandlerMessage(int what) {
        Message message = handler.obtainMessage();
        message.what = what;
        handler.sendMessage(message);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with onResume. The store decides the next privacyState from the current one.
        privacyState = PrivacyStateStore.onPageStop(privacyState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. EventBus is registered first so PrivacyEvents posted during setup
        // are received. initViews runs before TipsManager.register because onPushTips needs
        // tipsView. addSyncCallback runs before startCloudSync so the sync results have somewhere
        // to go.
        super.onCreate(savedInstanceState);
        activity = this;
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_privacy_album);
        // The loading dialog stays up until a sync callback, showAlbumData or a PrivacyEvent hides
        // it.
        showLoading(getString(R.string.backup_loading));
        try {
            // Anything thrown while reading the extra is swallowed, which leaves path null and
            // hasPath false.
            path = getIntent().getStringExtra("path");
        } catch (Throwable e) {
        }
        hasPath = !TextUtils.isEmpty(path);
        initViews();
        TipsManager.getInstance().register(this);

        if (!AccountManager.getInstance().isLoggedIn()) {
            // A logged-out user triggers a PrivacyGestureEvent with command 3 on the default bus.
            EventBus.getDefault().post(new PrivacyGestureEvent(3));
        }

        PageTracker.enterPage("0");

        SecretQuestionHelper.prepare(this);

        // Runs on a pool thread, and its answer reaches handleMessage later, so the screen does
        // not wait for it.
        checkSecurityQuestion();
        // 初始化云端。
        CloudDataManager.getInstance().addSyncCallback(this);
        // Results come back through onLoadingStateChange, onSyncResult and onDisplayData on this
        // object.
        startCloudSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including coming back from the picker or viewers
        // that set privacyState to 3.
        privacyState = PrivacyStateStore.onPageResume(privacyState, this);
        // Runs only when a path was given and some SyncWaiter already exists. If none exists yet,
        // hasPath stays true and a later onResume can still pick one up. The Runnable is kept in
        // syncCallback before it is handed over.
        if (hasPath && SyncWaiter.instance != null) {
            hasPath = false;
            SyncWaiter.instance.setCallback(
                    syncCallback = () -> {
                        finishPendingSync();
                    }
            );
            // If the waiter has already seen its event, the photos are offered now and the waiter
            // is unregistered. Otherwise the loading dialog stays up until SyncWaiter.onEvent runs
            // the callback.
            if (SyncWaiter.instance.loaded) {
                loadPendingPhotos();
                SyncWaiter.clearInstance();

            } else {
                showLoading(getString(R.string.backup_loading));
            }
        }
    }

    /**
     * Called from SyncWaiter.onEvent on the main thread. It hides the dialog from onResume, offers
     * the photos and then drops the waiter so no later event fires again.
     */
    private void finishPendingSync() {
        hideLoading();
        loadPendingPhotos();
        SyncWaiter.clearInstance();
    }


    /**
     * Synchronized, and it resets loaded to false before doing work, so a second callback run (for
     * example an event of type 8 and one of type 5 both arriving) returns early instead of opening
     * a second picker. If no local images are found under path, it returns without setting
     * pickedPhotos, so the empty-grid picker can still appear.
     */
    private synchronized void loadPendingPhotos() {
        if (!SyncWaiter.instance.loaded) {
            return;
        }
        SyncWaiter.instance.loaded = false;
        // Reads the device images stored under the path given to startWithPath.
        ArrayList pendingPhotos = LocalPhotoLoader.getInstance().getImagesByPath(path);
        if (pendingPhotos == null || pendingPhotos.size() < 1) {
            return;
        }
        privacyState = 3;
        pickedPhotos = true;
        // The picker gets its own copy of the list, preselected for preview and multi-select, with
        // cloud photos shown too.
        PhotoPickerBuilder.create().setImages(new ArrayList(pendingPhotos))
                .setPreviewEnabled(true).setMultiSelect(true)
                .setShowCloudPhotos(true).setTitle(GalleryActionUtils.getString(R.string.privacy_add_photo)).start(this,
                new PhotoPickerCallback() {
                    @Override
                    public void onPicked(FragmentActivity fragmentActivity, List<AbsImageInfo> list) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(activity, activity.getClass());
                        // The title is formatted with the number picked. For example, 4 chosen
                        // photos fill the string's placeholder with 4.
                        builder.setTitle(String.format(getString(R.string.privacy_lock_photo_x_tips_title), list.size()))
                                .setMessage(getString(R.string.privacy_lock_photo_tips_content2))
                                .setPositiveButton(R.string.confirm, (dialog, which) -> {

                                    GalleryActionUtils.lockPhotos((FragmentActivity) PrivacyAlbumActivity.this, (ArrayList) list);
                                    ReportFacade.report(7, 26);
                                    ReportFacade.report(81387);
                                    // Runs after locking, and its boolean result is not read here.
                                    // In showAddPhotoPicker the same call decides whether the
                                    // dialog appears at all.
                                    DpUtil.checkLogin(PrivacyAlbumActivity.this, 2);

                                }).setNegativeButton(R.string.cancel, (dialog, which) -> {
                        });
                        builder.create(2).show();


                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Teardown mirrors onCreate. Scrolling is stopped before the adapter is released, and the
        // sync callback and EventBus subscription are removed so neither can reach this destroyed
        // screen.
        super.onDestroy();
        TipsManager.getInstance().unregister(this);
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        if (photoAdapter != null) {
            photoAdapter.release();
        }
        CloudDataManager.getInstance().removeSyncCallback();
        EventBus.getDefault().unregister(this);
        // The waiter itself stays registered. Only a Runnable that still points at this destroyed
        // activity is detached, and a newer screen's callback is left alone.
        if (SyncWaiter.instance != null && SyncWaiter.instance.callback == syncCallback) {
            SyncWaiter.instance.setCallback(null);
        }
        // Already queued album lookups may still finish, but loadCloudAlbum submits nothing new
        // after this.
        executor.shutdown();
    }

    /**
     * Must run before any other method touches views or photoAdapter. It binds every click to
     * onClick, builds the adapter with one handler per ActionType, and sets up the grid, item
     * decoration and fast scroller.
     */
    private void initViews() {

        allPhotoButton = (Button) findViewById(R.id.btn_all_photo);
        allPhotoButton.setOnClickListener(this);
        idPhotoButton = (Button) findViewById(R.id.btn_id_photo);
        idPhotoButton.setOnClickListener(this);
        cardPhotoButton = (Button) findViewById(R.id.btn_card_photo);
        cardPhotoButton.setOnClickListener(this);


        tipsView = (TipsView) findViewById(R.id.privacy_album_tips);
        tipsView.setTipsPushBridge(this);
        TextView titleTextView = (TextView) findViewById(R.id.main_title_tv);
        titleTextView.setText(getString(R.string.privacy_space));
        titleTextView.setVisibility(View.VISIBLE);

        topPrivacyLayout = findViewById(R.id.rl_top_privacy);
        topBar = findViewById(R.id.privacy_album_topbar);
        unlockView = findViewById(R.id.privacy_unlock);
        settingButton = (ImageView) findViewById(R.id.main_title_set_btn);
        settingButton.setVisibility(View.VISIBLE);
        settingButton.setOnClickListener(this);

        addButton = findViewById(R.id.btn_privacy_add);
        backNewButton = findViewById(R.id.main_title_back_new_btn);

        backButton = findViewById(R.id.main_title_back_btn);
        // The old back button is hidden, and backNewButton takes its place. backNewButton opens
        // MoreActivity just like onBackPressed in browse mode.
        backButton.setVisibility(View.GONE);
        backNewButton.setVisibility(View.VISIBLE);

        unlockView.setOnClickListener(this);
        addButton.setOnClickListener(this);
        backNewButton.setOnClickListener(this);
        // Both stay hidden until a data or sync result picks a panel through showStatePanel.
        unlockView.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        setShadowAnimate(topBarShadow);

        editTopBar = findViewById(R.id.privacy_album_topbar_edit);
        closeEditorView = findViewById(R.id.iv_close_editor);
        editTitleText = (TextView) findViewById(R.id.tv_editor_title);
        editRightText = (TextView) findViewById(R.id.tv_editor_right);
        editRightText.setVisibility(View.VISIBLE);
        closeEditorView.setOnClickListener(this);
        editRightText.setOnClickListener(this);


        emptyText = (TextView) findViewById(R.id.tv_privacy_empty);
        emptyRetryText = (TextView) findViewById(R.id.tv_privacy_empty_retry);
        emptyWordingText = (TextView) findViewById(R.id.tv_privacy_empty_wording);
        emptyWordingSubText = (TextView) findViewById(R.id.tv_privacy_empty_wording_sub);
        emptyLayout = findViewById(R.id.rl_privacy_empty);
        emptyText.setOnClickListener(this);
        emptyRetryText.setOnClickListener(this);
        // The empty panel and retry text stay hidden until a result arrives. State 2 of
        // showStatePanel shows the retry text.
        emptyLayout.setVisibility(View.GONE);
        emptyRetryText.setVisibility(View.GONE);

        editBottomBar = findViewById(R.id.include_editor_bottom_bar_privacy);
        editBottomBar.setOnClickListener(this);
        editDeleteView = findViewById(R.id.iv_editor_delete);
        editShareView = findViewById(R.id.iv_editor_share);
        editUnlockView = findViewById(R.id.iv_editor_unlock);
        unlockTextView = (TextView) findViewById(R.id.detail_photo_unlock_text);
        unlockTextView.setVisibility(View.VISIBLE);
        editUnlockView.setVisibility(View.VISIBLE);
        editUnlockView.setOnClickListener(this);

        unlockBottomText = (TextView) findViewById(R.id.tv_bottom_wide);
        unlockBottomText.setOnClickListener(this);
        unlockBottomText.setText(getString(R.string.unlock));

        shareTextView = (TextView) findViewById(R.id.detail_photo_share_text);
        lockTextView = (TextView) findViewById(R.id.detail_photo_lock_text);

        View centerView = findViewById(R.id.iv_editor_center);
        // The middle slot of the shared editor bar is not used on this screen.
        centerView.setVisibility(View.GONE);

        editDeleteView.setOnClickListener(this);
        editShareView.setOnClickListener(this);
        editBottomBar.setVisibility(View.GONE);
        photoTypeLayout = (LinearLayout) findViewById(R.id.rl_photo_type);

        glideLoader = new GlideImageLoader<CloudPhotoItem>(this);
        photoAdapter = new PhotoAdapter(activity, glideLoader);
        photoAdapter.setScrollDataProvider((ScrollDataProvider) this);
        // Every selection change from the adapter ends in updateEditorBar, which sets button
        // enablement and the title count.
        photoAdapter.setSelectionChangeListener((PhotoAdapterListener.SelectionChangeListener) this::onSelectionChanged);
        // The adapter asks the handler registered for its current ActionType, set by setMode, how
        // to draw selection. In browse mode (NONE), photo rows (type 1) report selected and
        // nothing extra is drawn.
        photoAdapter.addActionHandler(ActionType.NONE, new SectionHandler() {
            @Override
            public boolean isSelected(ListItem item, ActionType action) {
                if (photoAdapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                return item.type == 1;
            }

            @Override
            public void onBindState(ListItem item, ActionType action, RecyclerView.ViewHolder holder) {
                // 默认不做处理
            }
        });
        // Used in mode 1. isSelected is true for every type 1 row, so photo holders always get
        // false together with the locking label.
        photoAdapter.addActionHandler(ActionType.UNLOCK, new SectionHandler() {
            @Override
            public boolean isSelected(ListItem item, ActionType action) {
                if (photoAdapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                return item.type == 1;
            }

            @Override
            public void onBindState(ListItem item, ActionType action, RecyclerView.ViewHolder holder) {

                // Stays empty unless a branch below fills it, so a section row bound with action
                // NONE gets no label.
                String wording = "";
                if (item.type == 1) {
                    final boolean isSelect = isSelected(item, action);
                    int id = R.string.locking;
                    wording = activity.getString(id);
                    ((LockedPhotoViewHolder) holder).updateSelectState(!isSelect, wording);
                }
                if (item.type == 0) {
                    // A section header counts as "not fully chosen" while its selected count
                    // differs from its total. For a section of 5 with 4 selected, this is true.
                    boolean isSelect = item.selectState.getSelectedCount(action) != item.selectState.totalCount;
                    if (action != ActionType.NONE) {
                        // Selectable items are all chosen when selected plus unselectable equals
                        // the total. For example, 4 + 1 == 5 gives "choose none", while 3 + 1 == 4
                        // against 5 gives "choose all".
                        int id = item.selectState.getSelectedCount(action) + item.selectState.unselectableCount
                                == item.selectState.totalCount ? R.string.str_section_choose_none
                                : R.string.str_section_choose_all;
                        wording = activity.getString(id);
                    }
                    ((SectionViewHolder) holder).updateSelectState(isSelect, wording);
                }
            }
        });
        // Used in mode 2, with the same rules as the UNLOCK handler. The header cast is guarded by
        // instanceof, so a type 0 row bound by another holder is left untouched.
        photoAdapter.addActionHandler(ActionType.UNLOCK_ALL, new SectionHandler() {
            @Override
            public boolean isSelected(ListItem item, ActionType action) {
                if (photoAdapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                return item.type == 1;
            }

            @Override
            public void onBindState(ListItem item, ActionType action, RecyclerView.ViewHolder holder) {

                String wording = "";
                if (item.type == 1) {
                    final boolean isSelect = isSelected(item, action);
                    wording = activity.getString(R.string.locking);
                    ((LockedPhotoViewHolder) holder).updateSelectState(!isSelect, wording);
                }
                if (item.type == 0) {
                    boolean isSelect = item.selectState.getSelectedCount(action) != item.selectState.totalCount;
                    switch (action) {
                        case NONE:
                            break;
                        default:
                            int id = item.selectState.getSelectedCount(action) + item.selectState.unselectableCount
                                    == item.selectState.totalCount ? R.string.str_section_choose_none
                                    : R.string.str_section_choose_all;
                            wording = activity.getString(id);
                            break;
                    }
                    if (holder instanceof SectionViewHolder) {
                        ((SectionViewHolder) holder).updateSelectState(isSelect, wording);
                    }
                }
            }
        });
        // Each data load from the adapter decides between the grid and the empty panel.
        photoAdapter.setOnDataLoadedListener(data -> updateEmptyView((List) data));
        photoAdapter.setDataListener((PhotoAdapterListener.DataListener) this);
        photoAdapter.setOnItemClickListener(itemClickListener);
        photoAdapter.setDataChangeListener(dataChangeListener);
        // The column count comes from ThumbLayoutConfig, and the span lookup below reads the same
        // value, so full-width rows span exactly one line.
        gridLayoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnCount());
        gridLayoutManager.setModuleName("privacy_album");
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A position past the end, which can be asked for while data is being swapped,
                // gets one column instead of calling getItem.
                if (photoAdapter == null || position >= photoAdapter.getItemCount()) {
                    return 1;
                }
                CloudPhotoItem listItem = photoAdapter.getItem(position);
                // 分组标题占满一整行
                if (listItem != null
                        && (listItem.type == 0
                        || listItem.type == 2)) {
                    // Rows of type 2 also take the whole row, not only section headers.
                    return ThumbLayoutConfig.getInstance(activity).getColumnCount();
                }
                return 1;
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_privacy);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(photoAdapter);

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Turns off the cross-fade that SimpleItemAnimator plays on item changes, so selection
        // rebinds redraw in place.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        // No off-screen views are cached, so every row that scrolls back in is rebound through the
        // active action handler.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // dx>0: 往右滑动，dx<0：往左滑动；dy>0：往下滑动，dy<0：往上滑动;
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                if (photoAdapter == null) {
                    return;
                }
                // When the adapter reports it has scrolled, the offset is forced to 1, which keeps
                // the shadow on without measuring. Otherwise the shadow follows getScrollOffset.
                if (!photoAdapter.isScrolled()) {
                    onScrollChanged(3,
                            0, getScrollOffset());
                } else {
                    onScrollChanged(3, 0, 1);
                }
            }
        });
        GridSpacingDecoration3 itemDecoration = new GridSpacingDecoration3(true,
                ThumbLayoutConfig.getInstance(this).getSpacing(), false);
        // Spacing comes from the same ThumbLayoutConfig as the column count.
        recyclerView.addItemDecoration(itemDecoration);

        timeLineFastScroller = (TimeLineFastScroller) findViewById(R.id.fast_scroller);
        // The scroller asks this activity for the item under the thumb through getDataAt.
        timeLineFastScroller.setRecyclerView(recyclerView);
    }


    private void onSelectionChanged(boolean isAllSelected, int selectedCount) {
        updateEditorBar(isAllSelected, selectedCount);
    }

    /**
     * Non-empty data shows the grid. Empty or null data shows the empty panel and, on the first
     * load only and only if the pending-path picker has not opened, launches the add picker.
     * firstLoad is cleared either way.
     */
    private void updateEmptyView(List data) {
        if (data != null && data.size() > 0) {
            showStatePanel(0);
        } else {
            showStatePanel(1);
            if (firstLoad && !pickedPhotos) {
                showAddPhotoPicker(false);
                ReportFacade.report(81386);
            }
        }
        firstLoad = false;
    }

    /**
     * Estimates the scroll distance by treating every row as the height of the first attached
     * child: (first visible position + 1) × height − that child's decorated bottom. For example,
     * position 2, height 300 and bottom 200 give 900 − 200 = 700.
     */
    private int getScrollOffset() {
        if (recyclerView == null || gridLayoutManager == null || photoAdapter == null
                || photoAdapter.getItemCount() <= 0) {
            return 0;
        }
        View firstChild = recyclerView.getChildAt(0);
        if (firstChild == null) {
            return 0;
        }
        int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();
        // If no position is found (−1), consume becomes 0 and the result goes negative, so the
        // method returns 0 below.
        int consume = firstVisiblePosition + 1;
        consume *= firstChild.getHeight();
        int scrollOffset = consume - gridLayoutManager.getDecoratedBottom(firstChild);
        if (scrollOffset <= -1) {
            return 0;
        }
        return scrollOffset;
    }

    /**
     * Only what == 3 is handled, and index is not read. Any nonzero offset shows the top bar
     * shadow.
     */
    private void onScrollChanged(int what, int index, int scrollOffset) {
        if (what == 3) {
            showTopBarShadow(scrollOffset != 0);
        }
    }

    @Override
    public void onBackPressed() {
        // In a selection mode, back only leaves it. In browse mode it opens MoreActivity and
        // closes this screen, like the title back button.
        if (mode != 0) {
            setMode(0);
        } else {
            MoreActivity.start(this);
            finish();
        }
    }


    private void toggleSelect(int position) {
        // The adapter owns selection state and reports the result through onSelectionChanged.
        photoAdapter.toggleItemSelection(position);
    }


    private void selectAll(boolean selectAll) {
        // The adapter flips between all and none. The new state comes back through
        // onSelectionChanged, which relabels editRightText.
        photoAdapter.toggleSelectAll();
    }


    /**
     * With at least one item selected, the bar's actions are enabled at full opacity and the title
     * shows the count (3 items fill select_count with 3). With zero selected, they are disabled at
     * 0.3 alpha. The right-hand label offers the opposite of the current all-selected state.
     */
    private void updateEditorBar(boolean isSelectedAll, int numSelectedItems) {
        if (numSelectedItems > 0) {
            editDeleteView.setEnabled(true);
            editShareView.setEnabled(true);
            editDeleteView.setAlpha(1f);
            editShareView.setAlpha(1f);
            editUnlockView.setAlpha(1f);
            unlockTextView.setAlpha(1f);
            editUnlockView.setEnabled(true);
            shareTextView.setAlpha(1f);
            lockTextView.setAlpha(1f);
            editTitleText.setText(String.format(getString(R.string.select_count), numSelectedItems));
        } else {
            editDeleteView.setEnabled(false);
            editShareView.setEnabled(false);

            editDeleteView.setAlpha(0.3f);
            editShareView.setAlpha(0.3f);
            editUnlockView.setAlpha(0.3f);
            unlockTextView.setAlpha(0.3f);
            shareTextView.setAlpha(0.3f);
            lockTextView.setAlpha(0.3f);
            editUnlockView.setEnabled(false);
            editTitleText.setText(
                    getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }
        if (isSelectedAll) {
            editRightText.setText(getString(R.string.choose_no_all));
        } else {
            editRightText.setText(getString(R.string.choose_all));
        }

    }

    /**
     * State 0 shows the grid, 1 the empty panel with its add text, and 2 the error panel with
     * retry. The grid is made INVISIBLE rather than GONE, so it keeps its layout, and the add
     * button is hidden only in state 2.
     */
    private void showStatePanel(int state) {
        switch (state) {
            case 0: // 显示图片
                emptyText.setVisibility(View.GONE);
                emptyRetryText.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                unlockView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                addButton.setVisibility(View.VISIBLE);
                break;
            case 1:  // 此时为空
                emptyLayout.setVisibility(View.VISIBLE);
                emptyRetryText.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
                // In state 1, the empty text is clickable and opens the picker with stats enabled
                // (see onClick).
                emptyText.setEnabled(true);
                emptyText.setTextColor(Color.WHITE);
                unlockView.setVisibility(View.GONE);
                addButton.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyWordingText.setText(getString(R.string.privacy_add_id));
                emptyWordingSubText.setText(getString(R.string.lock_ur_secret));
                break;
            case 2:  // 此时为服务器错误，重试
                emptyLayout.setVisibility(View.VISIBLE);
                emptyRetryText.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
                unlockView.setVisibility(View.GONE);
                addButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.INVISIBLE);
                emptyWordingText.setText(getString(R.string.net_request_fail));
                emptyWordingSubText.setText(getString(R.string.please_click_to_retry));
                break;
            default:
                break;
        }
    }


    /**
     * Runs the security-question request off the main thread. A null response posts 3, an empty or
     * missing problem list posts 1, and a non-empty list posts 2. A nonzero retCode is only logged
     * and posts nothing.
     */
    private void checkSecurityQuestion() {

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                GetSecurityProblemResp resp = SecretQuestionHelper.requestSecurityProblem();
                if (resp != null) {
                    if (resp.retCode == 0) {
                        if (resp.problemList != null && resp.problemList.size() > 0) {
                            Logger.i(TAG, "MSG_NOT_NULL:" + resp.problemList.size());
                            postHandlerMessage(2);
                        } else {
                            postHandlerMessage(1);
                            Logger.i(TAG, "MSG_NULL");
                        }
                    } else {
                        Logger.i(TAG, "resp.retCode: " + resp.retCode);
                    }
                } else {
                    postHandlerMessage(3);
                }

            }
        });
    }


    /**
     * Delivered on the main thread. Command 23 closes the screen. Commands 29, 28 and 30 show a
     * failure toast with failCount, and 28 shows the success dialog when retCode is 0. Command 31
     * hides loading and shows the retry panel for any code except 0 and −3. Command 25 reloads
     * cloud data when its list is non-empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PrivacyEvent privacyEvent) {
        switch (privacyEvent.cmd) {
            case 23:
                finish();
                break;
            case 29: // 移入保险柜
                if (privacyEvent.retCode == 0) {
                    // 移入保险柜成功！

                } else {
                    hideLoading();
                    // failCount fills the string's placeholder. For example, 2 failed items
                    // produce the message with 2.
                    String result = String.format(getString(R.string.privacy_lock_fail),
                            privacyEvent.failCount);
                    ToastUtils.show(result, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            case 28: // 解锁
                if (privacyEvent.retCode == 0) {

                    showUnlockSuccessDialog();
                } else {
                    hideLoading();
                    String result = String.format(getString(R.string.privacy_unlock_fail),
                            privacyEvent.failCount);
                    ToastUtils.show(result, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            case 30:
                if (privacyEvent.retCode != 0) {
                    hideLoading();
                    String result = String.format(getString(R.string.privacy_delete_fail),
                            privacyEvent.failCount);
                    ToastUtils.show(result, ToastUtils.TipType.TYPE_ORANGE);
                }
                break;
            case 31:
                // The 1010 and 1002 branch does the same as the final else. Only 0 and −3 leave
                // the current panel as it is.
                if (privacyEvent.retCode == 0 || privacyEvent.retCode == -3) {
                    hideLoading();
                } else if (privacyEvent.retCode == 1010
                        || privacyEvent.retCode == 1002) {
                    hideLoading();
                    showStatePanel(2);
                } else {
                    hideLoading();
                    showStatePanel(2);
                }
                break;
            case 25:
                if (privacyEvent.dataList != null && privacyEvent.dataList.size() > 0) {
                    // Asks CloudDataManager to reload only when the event carries at least one
                    // item.
                    CloudDataManager.getInstance().reload();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Tapping outside cannot dismiss this dialog. The positive button opens the cloud space
     * screen, and the negative one just closes it.
     */
    private void showUnlockSuccessDialog() {
        AlertDialogBuilder builder = new AlertDialogBuilder(this, getClass());
        builder.setTitle(R.string.unlock_success)
                .setMessage(Html.fromHtml(getString(R.string.unlock_success_wording)))
                .setNegativeButton(R.string.known, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.go_see_see, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CloudSpaceMainActivity.start(PrivacyAlbumActivity.this);

            }
        });
        Dialog dialog = builder.create(2);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    // 加载某一个数据类型的数据。
    private void loadCloudAlbum(int pictureType, final ArrayList<CloudItem> data) {
        // Does nothing once the executor is shut down in onDestroy. Category 2 maps to album
        // "2002" and 1 to "2001". Any other value leaves albumId empty, so the synced list is
        // shown directly through showAlbumData.
        if (executor == null || executor.isShutdown()) {
            return;
        }
        String albumId = "";
        if (pictureType == 2) {
            albumId = String.valueOf(2002);
        } else if (pictureType == 1) {
            albumId = String.valueOf(2001);
        } else {
            albumId = "";
        }
        if (TextUtils.isEmpty(albumId)) {
            showAlbumData(data);
        } else {
            // The album map is read on the executor. A missing map, missing album or album without
            // data gives an "init" update with no list on the UI thread. Otherwise loadAlbumPhotos
            // runs and its result goes to the UI thread. Unlike showAlbumData, these paths do not
            // call showStatePanel themselves.
            showLoading(getString(R.string.waiting_please));
            String finalAlbumId = albumId;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, CloudAlbumInfo> map = CloudDataManager.getInstance().getAlbumMap();
                    if (map != null && map.size() > 0) {
                        final CloudAlbumInfo albumInfo = map.get(finalAlbumId);
                        if (albumInfo == null || albumInfo.getAlbumData() == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An "init" update with no data list attached, used for every
                                    // "nothing in this album" outcome.
                                    SectionUpdate sectionUpdate = new SectionUpdate("init");
                                    photoAdapter.updateData(sectionUpdate);
                                    hideLoading();
                                }
                            });
                        } else {
                            CloudDataManager.getInstance().loadAlbumPhotos(finalAlbumId, new CloudAlbumCallback() {
                                @Override
                                public void onAlbumLoaded(final ArrayList<CloudItem> list) {
                                    PrivacyAlbumActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoading();
                                            // A null or empty album result is treated the same as
                                            // a missing album, and the loading dialog is hidden
                                            // before either update.
                                            if (list == null || list.size() <= 0) {
                                                SectionUpdate sectionUpdate = new SectionUpdate("init");
                                                photoAdapter.updateData(sectionUpdate);
                                            } else {
                                                SectionUpdate sectionUpdate = new SectionUpdate("init");
                                                sectionUpdate.data = list;
                                                photoAdapter.updateData(sectionUpdate);
                                            }

                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SectionUpdate sectionUpdate = new SectionUpdate("init");
                                photoAdapter.updateData(sectionUpdate);
                                hideLoading();
                            }
                        });
                    }

                }
            });
        }
    }


    /**
     * Synchronized so overlapping taps start syncs one at a time. The category buttons and retry
     * call this rather than filtering locally, and onDisplayData reads photoType when data
     * arrives.
     */
    private synchronized void startCloudSync() {
        Logger.i(TAG, "syncDataFirst : start");
        CloudDataManager.getInstance().startSync();
    }

    /**
     * Ignored once the activity is no longer alive. Null data means the fetch failed and shows the
     * retry panel with a toast. A list, even an empty one, replaces the grid and picks panel 0 or
     * 1. The loading dialog is hidden in every case.
     */
    private void showAlbumData(ArrayList<CloudItem> data) {
        if (!isAlive()) {
            return;
        }
        if (data != null) {
            SectionUpdate sectionUpdate = new SectionUpdate("init");
            sectionUpdate.data = data;
            photoAdapter.updateData(sectionUpdate);
            if (data.size() > 0) {
                showStatePanel(0);
            } else {
                showStatePanel(1);
            }
            firstLoad = false;

        } else {
            showStatePanel(2);
            ToastUtils.show(R.string.cloud_album_get_pic_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
            Logger.i(TAG, "seq displayData boolean B: true");

        }
        hideLoading();
    }

    /**
     * In browse mode a tap opens the full-screen viewer over all cloud items, with any exception
     * printed rather than thrown. In selection modes, the select mark or tv_backup toggles the
     * item, and any other tap on a photo row opens a selectable preview.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (photoAdapter == null) {
                return;
            }
            String path;
            if (mode == 0) {
                try {
                    if (isAlive()) {
                        try {
                            // Glide's clearMemory must run on the main thread. It drops decoded
                            // bitmaps before the full-screen viewer opens.
                            com.bumptech.glide.Glide.get((Context) activity.getApplicationContext()).clearMemory();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    privacyState = 3;
                    // A position without an item, or an item without imageInfo, throws here and is
                    // caught below, so no viewer opens.
                    path = photoAdapter.getItem(position).imageInfo.getPath();
                    ArrayList<CloudItem> data = photoAdapter.getCloudItems();
                    CloudShellPhotoViewActivity.start(PrivacyAlbumActivity.this,
                            path, null,
                            data,
                            26);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (view.getId() == R.id.tv_backup) {
                    toggleSelect(position);
                } else {
                    if (1 == photoAdapter.getItemViewType(position)) {
                        if (view.getId() == R.id.img_photo_select_mark) {
                            toggleSelect(position);
                        } else {
                            path = photoAdapter.getItem(position).imageInfo.getPath();
                            ArrayList<ListItem> images = new ArrayList<>();
                            // The preview gets only photo rows (type 1). Section headers and other
                            // row types are left out.
                            for (ListItem d : photoAdapter.getAllItems()) {
                                if (d.type == 1) {
                                    images.add(d);
                                }
                            }
                            privacyState = 3;
                            SelectCommonPhotoViewActivity.start(activity, path,
                                    photoAdapter.currentMode != ActionType.UPLOAD,
                                    photoAdapter.currentMode != ActionType.UPLOAD,
                                    26,
                                    images, new SelectCommonPhotoViewActivity.PhotoViewCallback() {
                                        @Override
                                        public void onSelectChanged(AbsImageInfo absImageInfo,
                                                boolean isSelect) {
                                            // Changes in the preview are mapped back by image key
                                            // to an adapter position and toggled here, so the grid
                                            // selection follows the preview.
                                            int p = photoAdapter.findPosition(absImageInfo.getKey());
                                            toggleSelect(p);
                                        }
                                    });
                        }
                    }
                }
            }
        }

    };

    /**
     * A long press from browse mode vibrates for 100 ms, enters mode 2 and selects the pressed
     * item. From mode 1 or 2 it switches to mode 2 without vibrating and toggles the item.
     */
    private DataChangeListener dataChangeListener = new DataChangeListener() {
        @Override
        public void onItemLongClick(View view, int dataIndex) {
            if (photoAdapter == null) {
                return;
            }
            if (mode == 0) {
                GalleryActionUtils.vibrate(100L);
                setMode(2);
                toggleSelect(dataIndex);
            } else {
                setMode(2);
                toggleSelect(dataIndex);
            }
        }
    };

    /**
     * All clicks registered in initViews arrive here. The category buttons set photoType and
     * restart the sync, and only the id and card categories report stats. The empty-panel text
     * passes true to showAddPhotoPicker to turn on per-category stats, while the add button passes
     * false.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.privacy_unlock: // 启动编辑
                setMode(1);
                break;
            case R.id.main_title_back_new_btn:
                MoreActivity.start(this);
                finish();
                break;
            case R.id.btn_privacy_add:
                showAddPhotoPicker(false);
                break;
            case R.id.iv_close_editor:
                setMode(0);

                break;
            case R.id.tv_editor_right:
                // The flag is whether the label currently reads "choose all".
                selectAll(editRightText.getText().equals(getString(R.string.choose_all)));
                break;
            case R.id.iv_editor_unlock:
            case R.id.tv_bottom_wide:
                // The unlock icon in mode 2 and the wide bottom text in mode 1 lead to the same
                // action.
                unlockSelected();
                break;
            case R.id.iv_editor_share:
                shareSelected();
                break;
            case R.id.iv_editor_delete:
                deleteSelected();
                break;

            case R.id.main_title_set_btn:
                PrivacyAlbumSettingActivity.start(this, "privacy_album_activity");
                break;
            case R.id.tv_privacy_empty:
                showAddPhotoPicker(true);

                break;
            case R.id.tv_privacy_empty_retry:
                // Retry reruns the whole sync, and its callbacks choose the next panel.
                startCloudSync();

                break;

            case R.id.btn_all_photo:
                photoType = 0;
                startCloudSync();
                break;
            case R.id.btn_id_photo:
                photoType = 1;
                ReportFacade.report(82351);
                startCloudSync();
                break;
            case R.id.btn_card_photo:
                photoType = 2;
                ReportFacade.report(82352);
                startCloudSync();
                break;

        }

    }

    /**
     * Marks the card category as active (filled background, white text), resets the other two
     * buttons to the white style, then loads album "2002" in loadCloudAlbum.
     */
    private void selectCardType(ArrayList<CloudItem> data) {
        cardPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type);
        idPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type_white);
        idPhotoButton.setTextColor(getResources().getColor(R.color.privacy_text_type_color));
        cardPhotoButton.setTextColor(getResources().getColor(R.color.standard_white));
        allPhotoButton.setTextColor(getResources().getColor(R.color.privacy_text_type_color));
        allPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type_white);
        loadCloudAlbum(2, data);

    }

    /**
     * Marks the id category as active and resets the others, then loads album "2001".
     */
    private void selectIdType(ArrayList<CloudItem> list) {
        allPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type_white);
        allPhotoButton.setTextColor(getResources().getColor(R.color.privacy_text_type_color));
        idPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type);
        idPhotoButton.setTextColor(getResources().getColor(R.color.standard_white));
        cardPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type_white);
        cardPhotoButton.setTextColor(getResources().getColor(R.color.privacy_text_type_color));
        loadCloudAlbum(1, list);
    }

    /**
     * Marks "all" as active and resets the others. Category 0 has no album id, so the synced list
     * is shown as-is.
     */
    private void selectAllType(ArrayList<CloudItem> list) {
        allPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type);
        allPhotoButton.setTextColor(getResources().getColor(R.color.standard_white));
        cardPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type_white);
        idPhotoButton.setBackgroundResource(R.drawable.btn_privacy_photo_type_white);
        idPhotoButton.setTextColor(getResources().getColor(R.color.privacy_text_type_color));
        cardPhotoButton.setTextColor(getResources().getColor(R.color.privacy_text_type_color));
        loadCloudAlbum(0, list);
    }

    @Override
    public void onPushTips(final TipsItem tipsItem, TipsPushBridge.CallBackToTipsPushListener callBackToTipsPushListener) {
        // Ignores pushes after the screen is gone or before tipsView exists.
        if (tipsItem == null || !isAlive() || tipsView == null) {
            return;
        }
        // Only these four events are shown, and any other event is ignored. Event 16777216 also
        // gets the add icon and a stats report before display.
        if (tipsItem.tipsEvent == 8
                || tipsItem.tipsEvent == 16
                || tipsItem.tipsEvent == 131072
                || tipsItem.tipsEvent == 16777216
                ) {
            if (tipsItem.tipsEvent == 16777216) {
                tipsItem.iconRes = R.mipmap.icon_pic_add;
                ReportFacade.report(82349);
            }
            if (tipsView.getVisibility() != View.VISIBLE) {
                tipsView.setVisibility(View.VISIBLE);
            }
            tipsView.showTips(tipsItem);
            Logger.i(TAG, "tipsItem.mTipsEvent:" + tipsItem.tipsEvent);

        }
    }

    @Override
    public void onTipsClick(int pos, final TipsItem tipsItem) {
        // Only two events react, and only to taps on the main text view. 131072 opens phone
        // binding and removes the tip once binding succeeds. 16777216 removes the tip and opens
        // the settings screen.
        if (tipsItem == null || !isAlive() || tipsView == null) {
            return;
        }
        if (tipsItem.tipsEvent == 131072) {
            if (pos == R.id.new_tips_loading_main_tv) {
                // A static field, set before the binding screen is started.
                PhoneNumberActivity.fromType = 1;
                PhoneNumberActivity.with(this)
                        .setCallback(new PhoneNumberActivity.PhoneNumberCallback() {
                            @Override
                            public void onBindSuccess(Activity activity, String account,
                                    String phoneNumber) {
                                super.onBindSuccess(activity, account, phoneNumber);
                                ReportFacade.report(81057);
                                TipsManager.getInstance().removeTips(tipsItem);
                            }
                        })
                        .start();
            }
        } else if (tipsItem.tipsEvent == 16777216) {
            if (pos == R.id.new_tips_loading_main_tv) {
                TipsManager.getInstance().removeTips(tipsItem);
                PrivacyAlbumSettingActivity.start(this, "bind_password_protect_tips");
                Logger.i(TAG, "onTipsClick: ");
                ReportFacade.report(82350);
            }
        }

    }

    /**
     * Closing hides the view only while it is visible. For events 131072 and 16777216, it also
     * stores "S_P_P" as true, which stops handleMessage from showing the password tip again.
     */
    @Override
    public void onCloseTips(TipsItem tipsItem) {
        if (tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
            if (tipsItem.tipsEvent == 16
                    || tipsItem.tipsEvent == 8) {
                tipsView.setVisibility(View.GONE);
            } else if (tipsItem.tipsEvent == 131072) {
                tipsView.setVisibility(View.GONE);
                PrefStore.getInstance().putBoolean("S_P_P", true);
            } else if (tipsItem.tipsEvent == 16777216) {
                tipsView.setVisibility(View.GONE);
                PrefStore.getInstance().putBoolean("S_P_P", true);
                Logger.i(TAG, "onCloseTips: ");
            }
        }
    }

    /**
     * all is a string resource id. When errorType is above 2, the string is formatted with
     * finished and errorType. For example, finished 3 and errorType 5 call format(getString(all),
     * 3, 5). Otherwise the text is used unformatted.
     */
    @Override
    public void onLoadingStateChange(boolean isShowing, int all, int finished, int errorType) {
        if (!isAlive()) {
            return;
        }
        if (isShowing) {
            Logger.i(TAG, "seq onLoadingStateChange 3-1 show?" + isShowing);
            if (errorType > 2) {
                showLoading(String.format(getString(all), finished, errorType));
            } else {
                showLoading(getString(all));
            }
        } else {
            Logger.i(TAG, "seq onLoadingStateChange 3-2 show?" + isShowing);
            hideLoading();
        }
        Logger.i(TAG, "seq onLoadingStateChange 4 show?" + isShowing);
    }

    @Override
    public void onSyncResult(int retCode) {
        if (!isAlive()) {
            return;
        }
        // 0 shows the grid, 1010 and 1002 show a toast and the retry panel, −3 only hides loading,
        // and any other code shows a toast and the empty panel (1), not the retry panel. Only −3
        // hides the loading dialog here.
        if (retCode == 0) {
            Logger.i(TAG, "RET_SUCCESS");
            showStatePanel(0);
        } else if (retCode == 1010) {          // 没有网络
            ToastUtils.show(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            showStatePanel(2);
        } else if (retCode == 1002) {
            ToastUtils.show(R.string.cloud_album_expire, ToastUtils.TipType.TYPE_ORANGE);
            showStatePanel(2);
        } else if (retCode == -3) {   // 无更新
            hideLoading();
            Logger.i(TAG, "RET_NO_UPDATE");
        } else {
            ToastUtils.show(R.string.cloud_album_get_pic_fail_tips, ToastUtils.TipType.TYPE_ORANGE);
            showStatePanel(1);
        }
        Logger.i(TAG, "seq onSyncResult retCode?" + retCode);
    }

    @Override
    public boolean onDisplayData(ArrayList<CloudItem> newData) {
        // Returning false tells the sync side that nothing was shown, which happens for a dead
        // screen or null data.
        if (!isAlive() || newData == null) {
            return false;
        }
        // A photoType outside 0–2 shows nothing, yet still returns true.
        if (photoType == 0) {
            selectAllType(newData);
        } else if (photoType == 1) {
            selectIdType(newData);
        } else if (photoType == 2) {
            selectCardType(newData);
        }
        Logger.i(TAG, "seq onSyncResult onDisplayData:" + this.hashCode());
        return true;
    }


    @Override
    public Object getDataAt(float y) {
        // The fast scroller probes 10 px from the left edge at height y. The result is the adapter
        // item of the child found there, or null when there is none or the adapter is empty.
        if (recyclerView != null && photoAdapter != null && photoAdapter.getItemCount() > 0) {
            View item = recyclerView.findChildViewUnder(10, y);
            if (item == null) {
                return null;
            }
            // The layout position of the child, not the adapter position, is used for the lookup.
            int position = recyclerView.getChildLayoutPosition(item);
            return photoAdapter.getItem(position);
        }
        return null;
    }

    private void showAddPhotoPicker(final boolean statsSelect) {
        ReportFacade.report(80652);
        PrivacyStatsReporter.report(0);

        // Per-category stats are reported only when the picker was opened from the empty-panel
        // text.
        if (statsSelect) {
            switch (photoType) {
                case 0:
                    ReportFacade.report(82353);
                    break;
                case 1:
                    ReportFacade.report(82355);
                    break;
                case 2:
                    ReportFacade.report(82357);
                    break;
                default:
                    break;
            }
        }

        // Set before the picker opens, like every other path that leaves this screen.
        privacyState = 3;
        PhotoPickerBuilder builder = PhotoPickerBuilder.create();
        // This picker shows the camera, hides cloud photos, allows multi-select and requires
        // login, with a lock-specific login message.
        builder.setTitle(getString(R.string.privacy_add_photo))
                .setShowCamera(true).setShowCloudPhotos(false).setMultiSelect(true).setMultiSelect(true)
                .setTips(getString(R.string.please_choose_privacy_photo))
                .setNeedLogin(true).setLoginTips(
                getString(R.string.dialog_login_msg_lock))
                .start(this,
                        new PhotoPickerCallback() {
                            @Override
                            public void onPicked(FragmentActivity fragmentActivity,
                                    final List<AbsImageInfo> absImageInfoList) {
                                // The confirm dialog appears only when checkLogin returns true. It
                                // is posted 500 ms later on the activity's handler.
                                if (DpUtil.checkLogin(PrivacyAlbumActivity.this, 2)) {
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialogBuilder builder = new AlertDialogBuilder(PrivacyAlbumActivity.this, PrivacyAlbumActivity.this.getClass());
                                            builder.setTitle(String.format(getString(R.string.privacy_lock_photo_x_tips_title), absImageInfoList.size()))
                                                    .setMessage(getString(R.string.privacy_lock_photo_tips_content2))
                                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                            GalleryActionUtils.lockPhotos((FragmentActivity) PrivacyAlbumActivity.this,
                                                                    (ArrayList) absImageInfoList);
                                                            ReportFacade.report(7, 26);
                                                            ReportFacade.report(81387);

                                                            // Per-photo stats follow the same statsSelect flag
                                                            // as the category report above.
                                                            if (statsSelect) {
                                                                reportLockedPhotos(absImageInfoList);
                                                            }
                                                        }

                                                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }

                                            });
                                            builder.create(2).show();
                                        }

                                    }, 500L);
                                }

                            }
                        });
    }

    /**
     * Sends one report per locked photo whose albumIds is set. Category 0 counts every such photo,
     * while 1 and 2 count only photos in album 2001 or 2002. For example, 3 photos in category 1
     * with two in 2001 send two reports. Photos with null albumIds are skipped even in category 0.
     */
    private void reportLockedPhotos(List<AbsImageInfo> infoList) {
        if (infoList == null || infoList.size() <= 0) {
            return;
        }
        for (AbsImageInfo absImageInfo : infoList) {
            if (absImageInfo.albumIds == null) {
                continue;
            }
            switch (photoType) {
                case 0:
                    ReportFacade.report(82354);
                    break;
                case 1:
                    if (absImageInfo.albumIds.contains(2001)) {
                        ReportFacade.report(82356);
                    }
                    break;
                case 2:
                    if (absImageInfo.albumIds.contains(2002)) {
                        ReportFacade.report(82358);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    private void unlockSelected() {
        // With nothing selected, a toast is shown and no request or stats are sent.
        int selectedNum = photoAdapter.getSelectedCount();
        if (selectedNum < 1) {
            ToastUtils.show(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        Context context = activity;
        // With no network, nothing is unlocked, but the stats line at the end still runs.
        if (GalleryActionUtils.checkNetwork(context)) {
            // A copy of the selection is taken, so later selection changes do not alter what gets
            // queried.
            ArrayList<CloudItem> cloudItemList = new ArrayList<>(photoAdapter.getSelectedItems());
            if (cloudItemList.size() > 0) {
                showLoading(getString(R.string.waiting_please));
                CloudRequest cloudRequest = new CloudRequest(CloudDataType.PRIVACY);
                // Looks up full image info for the selected cloud items, then passes it to
                // unlockPhotos. setMode(0) runs right after the request is sent, not when it
                // finishes.
                cloudRequest.queryImageInfos(cloudItemList, false, new DataObtainedCallback<CloudImageInfo>() {
                    @Override
                    public void onDataObtained(ArrayList<CloudImageInfo> data) {
                        CloudDataManager.getInstance().unlockPhotos(data, null);
                    }
                });
                setMode(0);
            }
        }
        // 此处进行 统计
        ReportFacade.report(80654);
    }

    /**
     * Asks for confirmation only after the image info query returns, showing the dialog on the UI
     * thread. Cancel leaves the selection and edit mode as they were.
     */
    private void deleteSelected() {
        int selectedNum = photoAdapter.getSelectedCount();
        if (selectedNum < 1) {
            ToastUtils.show(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        Context context = activity;
        if (GalleryActionUtils.checkNetwork(context)) {

            final ArrayList<CloudItem> cloudItemList = photoAdapter.getSelectedItems();
            if (cloudItemList != null && cloudItemList.size() > 0) {
                CloudRequest cloudRequest = new CloudRequest(CloudDataType.PRIVACY);
                cloudRequest.queryImageInfos(cloudItemList, false, new DataObtainedCallback<CloudImageInfo>() {
                    @Override
                    public void onDataObtained(ArrayList<CloudImageInfo> data) {
                        PrivacyAlbumActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialogBuilder builder = new AlertDialogBuilder(PrivacyAlbumActivity.this, PrivacyAlbumActivity.class);
                                builder.setTitle(getString(R.string.delete_privacy))
                                        .setMessage(getString(R.string.delete_privacy_confirm))
                                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Network is checked again because the user confirms
                                                // some time after the first check. On confirm,
                                                // deletion runs with no callback, and edit mode is
                                                // left.
                                                if (GalleryActionUtils.checkNetwork((Context) activity)) {

                                                    showLoading(getString(
                                                            R.string.str_privacy_waiting_query_account));
                                                    CloudDataManager.getInstance()
                                                            .deletePhotos((ArrayList) data,
                                                                    (CloudDeleteCallback) null);
                                                    setMode(0);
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
                        });

                    }
                });
            }
        }

    }

    private void shareSelected() {
        int selectedNum = photoAdapter.getSelectedCount();
        if (selectedNum < 1) {
            ToastUtils.show(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // privacyState and the loading dialog are set before the query. The result list is copied,
        // then on the UI thread loading is hidden, edit mode is left and the share screen opens.
        if (GalleryActionUtils.checkNetwork((Context) activity)) {
            privacyState = 3;
            showLoading(getString(R.string.waiting_please));
            final ArrayList<CloudItem> cloudItemList = photoAdapter.getSelectedItems();
            if (cloudItemList != null && cloudItemList.size() > 0) {
                CloudRequest cloudRequest = new CloudRequest(CloudDataType.PRIVACY);
                cloudRequest.queryImageInfos(cloudItemList, false, new DataObtainedCallback<CloudImageInfo>() {
                    @Override
                    public void onDataObtained(ArrayList<CloudImageInfo> list) {
                        final ArrayList infos = new ArrayList<>(list.size());
                        infos.addAll(list);
                        PrivacyAlbumActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                setMode(0);
                                PhotoShareAndProcessActivity.start(PrivacyAlbumActivity.this, infos,
                                        true, true);
                                ReportFacade.report(80656);
                            }
                        });
                    }
                });
            }
        }
    }


    /**
     * The only writer of mode. Mode 0 restores the normal top bar and status bar. Mode 1 shows the
     * wide unlock text with action UNLOCK. Mode 2 shows the unlock icon and label with action
     * UNLOCK_ALL. Any other value still updates the field and adapter edit mode but changes no
     * bars.
     */
    private void setMode(int mode) {
        this.mode = mode;
        // Edit mode is on for every mode except 0.
        photoAdapter.setEditMode(this.mode != 0);
        switch (this.mode) {
            case 0:
                editTopBar.setVisibility(View.INVISIBLE);
                topBar.setVisibility(View.VISIBLE);
                editBottomBar.setVisibility(View.INVISIBLE);
                unlockBottomText.setVisibility(View.INVISIBLE);
                editUnlockView.setVisibility(View.INVISIBLE);
                unlockTextView.setVisibility(View.INVISIBLE);
                photoAdapter.setActionType(ActionType.NONE);
                resetStatusBarBackground();
                break;
            case 1:
                editTopBar.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.INVISIBLE);
                editBottomBar.setVisibility(View.VISIBLE);
                unlockBottomText.setVisibility(View.VISIBLE);
                editUnlockView.setVisibility(View.INVISIBLE);
                unlockTextView.setVisibility(View.INVISIBLE);
                photoAdapter.setActionType(ActionType.UNLOCK);
                setStatusBarBackground(R.drawable.primary_white_gradient, true);
                break;
            case 2:
                editTopBar.setVisibility(View.VISIBLE);
                topBar.setVisibility(View.INVISIBLE);
                editBottomBar.setVisibility(View.VISIBLE);
                unlockBottomText.setVisibility(View.INVISIBLE);
                editUnlockView.setVisibility(View.VISIBLE);
                unlockTextView.setVisibility(View.VISIBLE);
                photoAdapter.setActionType(ActionType.UNLOCK_ALL);
                setStatusBarBackground(R.drawable.primary_white_gradient, true);
                break;
            default:
                break;
        }
    }


    public static void start(Activity act) {
        Intent i = new Intent();
        i.setClass(act, PrivacyAlbumActivity.class);
        // CLEAR_TOP reuses an existing instance in the task and drops the activities above it.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            act.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when startActivity throws, since the exception is only printed.
        ReportFacade.report(80649);
    }

    /**
     * Same launch as start, plus the "path" extra read in onCreate, without the stats report. The
     * pending photos are offered only if a SyncWaiter.instance exists by the time onResume runs.
     */
    public static void startWithPath(Activity act, String path) {
        Intent i = new Intent();
        i.setClass(act, PrivacyAlbumActivity.class);
        i.putExtra("path", path);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            act.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemAdded(String key) {
    }

    @Override
    public int getContainerId() {
        // Returns a platform resource id rather than one from this app's layout.
        return android.R.id.widget_frame;
    }

    @Override
    public void onItemRemoved(String key) {
    }

    @Override
    public String getPageName() {
        return "PrivacyAlbumActivity";
    }

    @Override
    public void onItemChanged(String key) {
    }

    /**
     * Waits for an image-list event and then runs one callback. The constructor registers with
     * EventBus but does not assign instance, and the waiter stays subscribed until clearInstance
     * is called while it is the instance.
     */
    public static class SyncWaiter {
        private String key;
        /**
         * Becomes true on the first matching event and stays true until loadPendingPhotos resets
         * it.
         */
        public boolean loaded = false;

        private Runnable callback;

        /**
         * A single global slot shared by every PrivacyAlbumActivity, read in onResume and
         * onDestroy.
         */
        public static SyncWaiter instance;

        public SyncWaiter(String key) {
            EventBus.getDefault().register(this);
            this.key = key;
        }

        public void setCallback(Runnable callback) {
            this.callback = callback;
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(ImageListEvent imgEvent) {
            if (imgEvent == null) {
                return;
            }
            // Type 8 marks the waiter loaded for any path. Type 5 does so only when the event path
            // equals key, so key must not be null. Both run the callback when one is set, on the
            // main thread.
            switch (imgEvent.getType()) {
                case 8:
                    loaded = true;
                    if (callback != null) {
                        callback.run();
                    }
                    break;
                case 5:
                    if (key.equals(imgEvent.path)) {
                        loaded = true;
                        if (callback != null) {
                            callback.run();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        public static void clearInstance() {
            // Unregisters the current waiter from EventBus and empties the slot, so its callback
            // can no longer fire.
            if (instance != null) {
                EventBus.getDefault().unregister(instance);
                instance = null;
            }
        }
    }
}
