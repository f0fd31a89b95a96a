/*
 * Shows the signed-in user's privacy album as a grid and lets the user add, unlock, delete or
 * share its photos. onCreate shows a loading dialog, builds the views and adapter, then asks
 * ImageSelectionManager to load online or offline. The grid is filled only by onEventMainThread,
 * which turns ExitEvent codes into "init", "add" or "delete" payloads for PrivacyAlbumAdapter. The
 * int editMode drives a three-state editor: 0 is normal, 1 is choosing photos to unlock, and 2
 * shows the full delete/share/unlock bar. The adapter reports selection changes back through
 * updateEditorBar and data changes through onDataChanged, which chooses between the empty and
 * filled layouts.
 */
package com.tencent.gallerymanager.ui.secret;

import com.tencent.gallerymanager.util.GalleryActionUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.GalleryApp;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.AlbumItem;
import com.tencent.gallerymanager.bean.EncryptState;
import com.tencent.gallerymanager.bean.EventPayload;
import com.tencent.gallerymanager.bean.PrivacyImageInfo;
import com.tencent.gallerymanager.event.ActivityEvent;
import com.tencent.gallerymanager.event.ExitEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.listener.ImageActionListener;
import com.tencent.gallerymanager.listener.ImageSelectionListener;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.data.ImageDataManager;
import com.tencent.gallerymanager.data.ImageTimeComparator;
import com.tencent.gallerymanager.account.AccountManager;
import com.tencent.gallerymanager.privacy.ActivityStateUtil;
import com.tencent.gallerymanager.privacy.ImageSelectionManager;
import com.tencent.gallerymanager.privacy.PrivacyManager;
import com.tencent.gallerymanager.selectphoto.PhotoSelector;
import com.tencent.gallerymanager.share.ShareManager;
import com.tencent.gallerymanager.ui.AllCloudPhotoActivity;
import com.tencent.gallerymanager.ui.adapter.DataChangeListener;
import com.tencent.gallerymanager.ui.adapter.EditMode;
import com.tencent.gallerymanager.ui.adapter.PrivacyAlbumAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.components.layout.LayoutConfig;
import com.tencent.gallerymanager.ui.dialog.DialogBuilder;
import com.tencent.gallerymanager.ui.dialog.LoadingDialog;
import com.tencent.gallerymanager.ui.more.MoreActivity;
import com.tencent.gallerymanager.ui.view.GridSpaceDecoration;
import com.tencent.gallerymanager.ui.view.PrivacyTipsView;
import com.tencent.gallerymanager.story.OnScrollListener;
import com.tencent.gallerymanager.story.StoryChangeEvent;
import com.tencent.gallerymanager.story.StoryChangeInfo;
import com.tencent.gallerymanager.story.StoryObserverRegistry;
import com.tencent.gallerymanager.util.DelayUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.LogUtil;
import com.tencent.wscl.common.util.net.NetworkUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Plays three callback roles: click handler for every button wired in initViews, data-change
 * listener for the adapter, and a story observer registered only between onResume and onPause.
 */
public class PrivacyAlbumActivity
        extends BaseActivity2
        implements View.OnClickListener, DataChangeListener, OnScrollListener {

    private static final String TAG = PrivacyAlbumActivity.class.getSimpleName();
    /**
     * Set to this in onCreate and used wherever an Activity or Context is needed, including the
     * adapter, the layout manager, the loading dialog, share and the network check.
     */
    Activity hostActivity;
    // 相册
    PrivacyAlbumAdapter adapter;

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private GlideImageLoader<AlbumItem> imageLoader;
    private View topLayout;
    private View topBarView;
    private View editTopBarView;
    private View bottomBarView;
    private View topShadowView;


    // 按钮
    private View cloudAddView;
    private View unlockView;
    private View backButton;
    private View closeEditorView;


    private View editorDeleteBtn;
    private View editorShareBtn;
    private TextView bottomUnlockText;
    private View editorUnlockBtn;

    private TextView emptyTipsText;
    private TextView emptyRetryText;
    private TextView emptyWordingText;
    private TextView emptySubWordingText;
    private View emptyLayout;

    private TextView editorTitleText;
    private TextView editorSelectAllText;

    private View commonEditorLayout;

    // 编辑模式
    int editMode;
    /**
     * Opaque action code exchanged with ActivityStateUtil: openAddPhoto sets it to 3, and onStop
     * and onResume each replace it with whatever handleStop or handleResume returns.
     */
    int pendingAction = 0;
    // 提醒窗口
    PrivacyTipsView tipsView;
    private LoadingDialog loadingDialog;

    /**
     * Given to the adapter as its selection listener, so each selection change refreshes the
     * editor title, the button states and the select-all label.
     */
    private ImageSelectionListener uploadListener = new ImageSelectionListener() {
        @Override
        public void onSelectionChanged(boolean isAllSelected, int selectedCount) {
            updateEditorBar(isAllSelected, selectedCount);
        }
    };
    /**
     * Forwards adapter actions to handleCallback, where only code 3 has an effect.
     */
    private ImageActionListener dataListener = new ImageActionListener() {
        @Override
        public void onAction(int what, int arg1, int arg2) {
            handleCallback(what, arg1, arg2);
        }
    };

    @Override
    protected void onDestroy() {
        // Tears down in order: stop any fling, release the adapter and the shared
        // ImageSelectionManager, stop receiving events, then dismiss the loading dialog, since a
        // dialog still showing when its activity is destroyed leaks its window.
        super.onDestroy();
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        if (adapter != null) {
            adapter.release();
        }
        ImageSelectionManager.getInstance().release();
        EventBus.getDefault().unregister(this);
        hideLoading();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // handleStop receives the current code and its return value replaces it, so the code
        // carries over to the matching handleResume call.
        pendingAction = ActivityStateUtil.handleStop(pendingAction);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StoryObserverRegistry.getInstance().removeObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A signed-out user is sent out of the privacy space whenever the screen resumes; the
        // remaining lines of this method still run in the same call.
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
        }
        pendingAction = ActivityStateUtil.handleResume(pendingAction, this);
        // Added here and removed in onPause, so story changes are observed only while the screen
        // is resumed.
        StoryObserverRegistry.getInstance().addObserver(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        // Order matters: registering before loadData lets load results posted as events reach
        // onEventMainThread, and initViews runs before loadData so the adapter exists to receive
        // them. The dialog shown here stays up until event code 0, or code 8 with an empty grid,
        // hides it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_privacy_album);
        showLoading();
        initViews();
        setImmersive(true);
        loadData();
    }

    private void initViews() {
        tipsView = (PrivacyTipsView) findViewById(R.id.privacy_album_tips);
        tipsView.setUsedFor(2);
        ((TextView) findViewById(R.id.main_title_tv)).setText(getString(R.string.privacy_space));
        topLayout = findViewById(R.id.rl_top_privacy);
        topBarView = findViewById(R.id.privacy_album_topbar);

        unlockView = findViewById(R.id.privacy_unlock);
        cloudAddView = findViewById(R.id.cloud_add);
        backButton = findViewById(R.id.main_title_back_btn);
        unlockView.setOnClickListener(this);
        cloudAddView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // The header unlock and add buttons start hidden; setEmptyState(0) reveals them once the
        // album has images.
        unlockView.setVisibility(View.GONE);
        cloudAddView.setVisibility(View.GONE);
        topShadowView = findViewById(R.id.iv_top_bar_shadow);
        setTopBarShadow(topShadowView);

        editTopBarView = findViewById(R.id.privacy_album_topbar_edit);
        closeEditorView = findViewById(R.id.iv_close_editor);
        editorTitleText = (TextView) findViewById(R.id.tv_editor_title);
        editorSelectAllText = (TextView) findViewById(R.id.tv_editor_right);
        editorSelectAllText.setVisibility(View.VISIBLE);
        closeEditorView.setOnClickListener(this);
        editorSelectAllText.setOnClickListener(this);

        emptyTipsText = (TextView) findViewById(R.id.tv_privacy_empty);
        emptyRetryText = (TextView) findViewById(R.id.tv_privacy_empty_retry);
        emptyWordingText = (TextView) findViewById(R.id.tv_privacy_empty_wording);
        emptySubWordingText = (TextView) findViewById(R.id.tv_privacy_empty_wording_sub);
        emptyLayout = findViewById(R.id.rl_privacy_empty);

        emptyTipsText.setOnClickListener(this);
        emptyRetryText.setOnClickListener(this);


        emptyLayout.setVisibility(View.GONE);
        emptyRetryText.setVisibility(View.GONE);


        bottomBarView = findViewById(R.id.include_editor_bottom_bar_privacy);
        editorDeleteBtn = findViewById(R.id.iv_editor_delete);
        editorShareBtn = findViewById(R.id.iv_editor_share);

        editorUnlockBtn = findViewById(R.id.iv_editor_unlock);
        editorUnlockBtn.setVisibility(View.VISIBLE);
        editorUnlockBtn.setOnClickListener(this);

        bottomUnlockText = (TextView) findViewById(R.id.tv_bottom_wide);
        bottomUnlockText.setOnClickListener(this);
        // The wide bottom text and iv_editor_unlock share the same unlock handler in onClick; mode
        // 1 shows the text and mode 2 shows the icon instead.
        bottomUnlockText.setText(getString(R.string.unlock));
        findViewById(R.id.iv_editor_center).setVisibility(View.GONE);
        // 编辑栏
        commonEditorLayout = findViewById(R.id.common_editor_layout);
        // 编辑栏点击事件
        editorDeleteBtn.setOnClickListener(this);
        editorShareBtn.setOnClickListener(this);
        // 默认非编辑模式
        bottomBarView.setVisibility(View.GONE);
        // 列表
        imageLoader = new GlideImageLoader<>(this);
        adapter = new PrivacyAlbumAdapter(hostActivity, imageLoader);


        // A long press on any item enters selection mode 1 from normal mode and consumes the
        // press; in an edit mode it returns false and leaves the press unconsumed.
        adapter.setOnItemLongClickListener(new PrivacyAlbumAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int viewType, int position) {
                if (editMode == 0) {
                    setEditMode(1);
                    return true;
                }
                return false;
            }
        });


        // Taps in normal mode trigger nothing at this level.
        adapter.setOnItemClickListener(EditMode.NONE, new PrivacyAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AlbumItem item) {
            }
        });

        adapter.setOnItemClickListener(EditMode.UNLOCK, new PrivacyAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AlbumItem item) {
                // In mode 1, the first tap that leaves at least one item selected switches to mode
                // 2, swapping the wide unlock text for the delete/share/unlock bar; a tap that
                // leaves zero selected stays in mode 1.
                if (editMode == 1) {
                    int count = adapter.getSelectedCount();
                    if (count != 0) {
                        setEditMode(2);
                    }
                }
            }
        });
        adapter.setOnItemClickListener(EditMode.UNLOCK_ALL, new PrivacyAlbumAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, AlbumItem item) {
            }
        });
        adapter.setDataChangeListener(this);
        adapter.setSelectionListener(uploadListener);
        adapter.setActionListener(dataListener);
        // The column count comes from LayoutConfig, and the span lookup below reads it again on
        // each call.
        layoutManager = new GridLayoutManager(hostActivity, LayoutConfig.getInstance(hostActivity).getSpanCount());

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 非图片项占满整行
                AlbumItem item = adapter.getItem(position);
                // Rows whose item has imageInfo take one column; any other row, or a position the
                // adapter returns null for, spans the full width. With 4 columns such a row
                // returns 4 and each photo 1, so those rows always start a new line.
                return (item != null && item.imageInfo != null)
                        ? 1 : LayoutConfig.getInstance(hostActivity).getSpanCount();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.rv_privacy);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Disabling change animations keeps notifyItemChanged refreshes, such as the row updates
        // for event code 10, from cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        //关闭默认动画
        recyclerView.setItemViewCacheSize(0);
        // Fixed size lets content changes in the adapter skip re-measuring the RecyclerView
        // itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {


            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
        // Cell spacing comes from LayoutConfig, the same source as the column count.
        recyclerView.addItemDecoration(
                new GridSpaceDecoration(true,
                        LayoutConfig.getInstance(hostActivity).getItemSpacing(),
                        false));
    }

    /**
     * Estimates scroll distance assuming rows of equal height: (first visible position + 1) times
     * the first child's height, minus that child's decorated bottom. For position 3, height 200
     * and bottom 150 it gives 4 × 200 − 150 = 650. An empty adapter, a missing view or a negative
     * result yields 0.
     */
    final int getFirstItemOffset() {
        if (recyclerView == null || layoutManager == null || adapter == null || adapter.getItemCount() <= 0) {
            return 0;
        }
        final View item = this.recyclerView.getChildAt(0);
        if (item != null) {
            int offset = ((this.layoutManager.findFirstVisibleItemPosition() + 1) * item.getHeight()) - this.layoutManager.getDecoratedBottom(item);
            if (offset > -1) {
                return offset;
            }
        }
        return 0;
    }

    /**
     * The adapter picks the direction of the switch itself; the new state reaches the label
     * through updateEditorBar.
     */
    private void toggleSelectAll(boolean isAll) {
        adapter.switchSelectAll();
    }


    private void handleCallback(int wichMessage, int data1, int data2) {
        switch (wichMessage) {
            case 3:
                // Code 3 carries the shadow state in data2: 0 hides the top bar shadow and any
                // other value shows it.
                showTopBarShadow(data2 == 0 ? false : true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first returns any edit mode to mode 0, and only a press in normal mode closes the
        // screen.
        if (editMode != 0) {
            setEditMode(0);
            return;
        }
        finish();
    }

    private void setAdapterSelectMode(int mode) {
        adapter.setSelectMode(mode);
    }

    /**
     * With selectedCount 5, delete, share and unlock become enabled at full opacity and the title
     * shows select_count formatted with 5; with 0 they are disabled, dimmed to 0.3, and the title
     * shows the zero-selection tip. isAllSelected only picks the select-all label, which onClick
     * later reads back.
     */
    private void updateEditorBar(boolean isAllSelected, int selectedCount) {
        if (selectedCount > 0) {
            editorDeleteBtn.setEnabled(true);
            editorShareBtn.setEnabled(true);
            editorDeleteBtn.setAlpha(1.0f);
            editorShareBtn.setAlpha(1.0f);
            editorUnlockBtn.setAlpha(1.0f);
            editorUnlockBtn.setEnabled(true);
            editorTitleText.setText(String.format(getString(R.string.select_count), selectedCount));
        } else {
            editorDeleteBtn.setEnabled(false);
            editorShareBtn.setEnabled(false);
            editorDeleteBtn.setAlpha(0.3f);
            editorShareBtn.setAlpha(0.3f);
            editorUnlockBtn.setAlpha(0.3f);
            editorUnlockBtn.setEnabled(false);
            editorTitleText.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }

        if (isAllSelected) {
            editorSelectAllText.setText(getString(R.string.choose_no_all));
        } else {
            editorSelectAllText.setText(getString(R.string.choose_all));
        }
    }


    @Override
    protected void onApplyTopInset(View topView, int topInset) {
        // Pushes the given top view down by topInset so it sits below the status bar; the cast
        // requires its parent to be a RelativeLayout.
        if (topView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topView.getLayoutParams();
            lp.setMargins(0, topInset, 0, 0);
            topView.setLayoutParams(lp);
        }
    }

    @Override
    protected void onApplyBottomInset(View bottomView, int bottomInset) {
        // Applies bottomInset as the bottom margin of three views held by this activity, the
        // bottom bar, the empty layout and the grid, rather than of the bottomView argument; each
        // cast requires a RelativeLayout parent.
        if (bottomBarView != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBarView.getLayoutParams();
            lp.setMargins(0, 0, 0, bottomInset);
            bottomBarView.setLayoutParams(lp);
        }
        if (emptyLayout != null) {
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) emptyLayout.getLayoutParams();
            lp1.setMargins(0, 0, 0, bottomInset);
            emptyLayout.setLayoutParams(lp1);
        }
        if (recyclerView != null) {
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
            lp2.setMargins(0, 0, 0, bottomInset);
            recyclerView.setLayoutParams(lp2);
        }
    }

    @Override
    protected View getTopView() {
        return topLayout;
    }

    @Override
    protected View getBottomView() {
        return bottomBarView;
    }

    // 设置数据为空的情况
    private void setEmptyState(int state) {
        // State 0 shows the album with the header unlock and add buttons; state 1 is the empty
        // album with a tappable add prompt; state 2 is a load failure with a tappable retry text.
        // States 1 and 2 hide the header buttons.
        switch (state) {
            case 0: {
                emptyTipsText.setVisibility(View.GONE);
                emptyRetryText.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);

                unlockView.setVisibility(View.VISIBLE);
                cloudAddView.setVisibility(View.VISIBLE);
            }
            break;
            case 1: {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyRetryText.setVisibility(View.GONE);
                emptyTipsText.setVisibility(View.VISIBLE);
                emptyTipsText.setEnabled(true);
                emptyTipsText.setTextColor(0xffffffff);

                unlockView.setVisibility(View.GONE);
                cloudAddView.setVisibility(View.GONE);

                emptyWordingText.setText(getString(R.string.privacy_add_photo));
                emptySubWordingText.setText(getString(R.string.lock_ur_secret));
            }
            break;
            case 2: {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyRetryText.setVisibility(View.VISIBLE);
                emptyTipsText.setVisibility(View.GONE);
                if (ImageDataManager.getInstance().getImages().size() > 0) {

                }

                unlockView.setVisibility(View.GONE);
                cloudAddView.setVisibility(View.GONE);

                emptyWordingText.setText(getString(R.string.net_request_fail));
                emptySubWordingText.setText(getString(R.string.please_click_to_retry));
            }
            break;

            default:
                break;
        }

    }

    /**
     * Dispatches on eventId; greenrobot EventBus delivers to methods with this name on the main
     * thread, so views can be changed directly here.
     */
    public void onEventMainThread(final ExitEvent event) {
        LogUtil.d(TAG, "mEventID:" + event.eventId + "mUploadedCount:" +
                event.uploadedCount + "mPrivacyImageBundle.size:" + DelayUtils.sizeOf(event.privacyImages));
        switch (event.eventId) {
            case 8:
                // Code 8 shows the failure state only when the grid has no items yet; if items are
                // already shown they stay, and the loading dialog is hidden only in the empty
                // case.
                if (adapter != null && adapter.getItemCount() < 1) {
                    hideLoading();
                    setEmptyState(2);
                }
                break;
            case 0:
                // Code 0 is the initial load result: it fills the adapter with an "init" payload,
                // or for a null or empty list clears the adapter and shows the empty-album prompt.
                isLoading = false;
                hideLoading();
                ArrayList<PrivacyImageInfo> list = event.privacyImages;
                if (list != null && list.size() > 0) {
                    EventPayload payload = new EventPayload<ArrayList<PrivacyImageInfo>>(list, "init");
                    adapter.update(payload);
                } else {
                    LogUtil.d(TAG, "list:" + (list == null ? "null" : String.valueOf(list.size())));
                    adapter.clear();
                    setEmptyState(1);
                }
                break;
            case 9:
                // Code 9 marks each incoming image with the encrypt_moving state before adding it;
                // the loop needs a non-null list.
                list = event.privacyImages;
                for (PrivacyImageInfo info : list) {
                    info.privacyType = EncryptState.encrypt_moving.getValue();
                }
                addItems(list);
                break;
            case 6:
                // Codes 6 and 7 report failed unlocks and deletes: the affected images are added
                // back to the grid and a toast gives their count, so the list must be non-null for
                // size().
                addItems(event.privacyImages);
                ToastUtils.show(
                        String.format(getString(R.string.privacy_unlock_fail), event.privacyImages.size()),
                        ToastUtils.TipType.TYPE_ORANGE);
                break;
            case 7:
                addItems(event.privacyImages);
                ToastUtils.show(String.format(getString(R.string.privacy_delete_fail), event.privacyImages.size()),
                        ToastUtils.TipType.TYPE_ORANGE);
                break;
            case 3:
                // Code 3 shows the success toast first, then removes the deleted images if any
                // came with the event.
                ToastUtils.show(R.string.delete_success, ToastUtils.TipType.TYPE_GREEN);
                if (event.privacyImages != null && event.privacyImages.size() > 0) {
                    removeItems(event.privacyImages);
                }
                break;
            case 2: {
                // 解锁成功
                {
                    // Code 2, unlock success: the dialog is built on whichever activity GalleryApp
                    // reports as current, so it can appear over another screen. Its positive
                    // button opens the cloud album at the unlocked photos; its negative button
                    // only closes it.
                    DialogBuilder builder = new DialogBuilder(GalleryApp.getInstance().getCurrentActivity(),
                            GalleryApp.getInstance().getCurrentActivity().getClass());
                    builder.setTitle(R.string.unlock_success)
                            .setMessage(Html.fromHtml(getString(R.string.unlock_success_wording)))
                            .setNegativeButton(R.string.known, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {

                                }
                            })
                            .setPositiveButton(R.string.go_see_see, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    openCloudAlbum(event.privacyImages);
                                }
                            });
                    Dialog dialog = builder.create(2);
                    // Touching outside cannot dismiss it, so the user must pick one of the two
                    // buttons.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }

                // A null or empty list returns after the dialog is shown, so nothing is removed.
                if (event.privacyImages == null || event.privacyImages.size() <= 0) {
                    return;
                }
                removeItems(event.privacyImages);
                break;
            }
            // Codes 20, 21 and 22 remove the listed images and return to mode 0; unlockSelected
            // and deleteSelected post 20 and 21 themselves, so the grid changes as soon as the
            // action starts.
            case 20: {
                removeItems(event.privacyImages);
                setEditMode(0);
                break;
            }
            case 21: {
                removeItems(event.privacyImages);
                setEditMode(0);
                break;
            }
            case 22: {
                removeItems(event.privacyImages);
                setEditMode(0);
                break;
            }
            case 23: {
                // Code 23 closes the screen.
                finish();
                break;
            }
            case 10: {
                // Code 10 updates privacy states. For each image with a non-empty upper key, the
                // row found for that key gets the image's privacyType when it has imageInfo and is
                // redrawn; then the adapter updates the states of every listed image.
                if (event.privacyImages == null || event.privacyImages.size() <= 0) {
                    return;
                }
                for (PrivacyImageInfo info1 : event.privacyImages) {
                    String uKey = info1.getUpperKey();
                    if (!TextUtils.isEmpty(uKey)) {
                        int groupTitlePosition = adapter.findPosition(adapter.getData(), uKey);
                        AlbumItem groupTitle = adapter.getItem(groupTitlePosition);
                        if (groupTitle != null && groupTitle.imageInfo != null) {
                            groupTitle.imageInfo.privacyType = info1.privacyType;
                        }
                        adapter.notifyItemChanged(groupTitlePosition);
                    }
                }
                adapter.updatePrivacyStates(event.privacyImages);
            }

            break;
            default:
                break;
        }

    }

    private boolean isLoading = false;

    /**
     * Sorts the list in place with ImageTimeComparator and opens the cloud album at the first
     * image's upper key, or with an empty key when the list is null or empty. ActivityEvent(0)
     * naming MoreActivity is posted before this screen finishes.
     */
    private void openCloudAlbum(ArrayList<PrivacyImageInfo> dataList){
        String uKey = "";
        if (dataList != null && dataList.size() > 0) {
            Collections.sort(dataList, new ImageTimeComparator());
            uKey = dataList.get(0).getUpperKey();
        }
        AllCloudPhotoActivity.launchWithJump(this, uKey);

        ActivityEvent event = new ActivityEvent(0);
        event.activityNames = new HashSet<>();
        event.activityNames.add(MoreActivity.class.getSimpleName());
        EventBus.getDefault().post(event);
        //通知自己的页面finish
        finish();
    }

    /**
     * Null or empty lists are ignored; otherwise the list is wrapped with the "add" tag that the
     * adapter's update reads, as "init" and "delete" are elsewhere.
     */
    private void addItems(ArrayList<PrivacyImageInfo> list) {
        if (list != null && list.size() > 0) {
            EventPayload payload = new EventPayload<ArrayList<PrivacyImageInfo>>(list, "add");
            adapter.update(payload);
        }
    }

    /**
     * Same as addItems, but with the "delete" tag, so the adapter drops the matching images.
     */
    private void removeItems(ArrayList<PrivacyImageInfo> list) {
        if (list != null && list.size() > 0) {
            EventPayload payload = new EventPayload<ArrayList<PrivacyImageInfo>>(list, "delete");
            adapter.update(payload);
        }
    }

    private void loadData() {

        // Offline loading is used when no network is available. Neither call returns data here;
        // the grid is filled only by onEventMainThread.
        if (!NetworkUtil.isAvailable(this)) {
            ImageSelectionManager.getInstance().loadOffline();
            return;
        }
        ImageSelectionManager.getInstance().loadOnline();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_title_back_btn: {
                finish();
            }
            break;
            case R.id.tv_privacy_empty: {
                openAddPhoto();
            }
            break;
            case R.id.tv_privacy_empty_retry: {
                // Retry loads again and reshows the shared loading dialog, which event code 0 or 8
                // later hides.
                loadData();
                showLoading();
            }
            break;
            // 解锁
            case R.id.tv_bottom_wide:
            case R.id.iv_editor_unlock: {
                unlockSelected();
            }
            break;
            case R.id.iv_editor_delete: {

                deleteSelected();
            }
            break;
            case R.id.iv_editor_share: {
                shareSelected();
            }
            break;
            case R.id.privacy_unlock: {
                // 编辑模式
                setEditMode(1);
            }
            break;
            case R.id.cloud_add: {
                openAddPhoto();
            }
            break;
            case R.id.iv_close_editor: {
                setEditMode(0);
            }
            break;
            case R.id.tv_editor_right: {
                // The direction is read back from the label that updateEditorBar sets: choose_all
                // appears whenever not everything is selected.
                boolean isAll = editorSelectAllText.getText().equals(getString(R.string.choose_all));
                toggleSelectAll(isAll);
            }
            break;
            default:
                break;
        }
    }

    private void openAddPhoto() {
        // Records the source, sets pendingAction to 3 for the stop/resume handling, then resets
        // PhotoSelector before the setters so the configuration below is what the picker starts
        // with. Both picker callbacks are empty, so no selection result is handled in this method.
        ReportFacade.report(80652);
        PrivacyManager.setSource(0);
        pendingAction = 3;

        PhotoSelector.reset();
        PhotoSelector.setTitle(getString(R.string.privacy_add_photo));
        PhotoSelector.setSingleSelect(false);
        PhotoSelector.setShowAlbums(true);
        PhotoSelector.setShowSelectAll(true);
        PhotoSelector.setConfirmText(getString(R.string.dialog_login_msg_lock)).start(this,
                new PhotoSelector.OnPhotoSelectListener() {
                    @Override
                    public void onStartSelect() {

                    }

                    @Override
                    public void onSelectCompleted(ArrayList<?> list) {

                    }
                });
    }

    private void unlockSelected() {
        // With nothing selected a toast is shown; otherwise unlocking proceeds only if the network
        // check passes. The selection is copied into a new list before unlock and code 20, so
        // later selection changes do not alter what was passed on. The report runs on every tap,
        // including the empty case.
        if (adapter.getSelectedCount() < 1) {
            // 提醒未选择
            ToastUtils.show(R.string.photo_view_delete_photo_none_tips,
                    ToastUtils.TipType.TYPE_ORANGE);
        } else if (GalleryActionUtils.checkNetwork((Context) hostActivity)) {
            // 解锁照片
            ArrayList unLockImages = new ArrayList<>(adapter.getSelectedItems());
            ImageSelectionManager.getInstance().unlock(unLockImages);
            ExitEvent.post(20, unLockImages);
        }
        ReportFacade.report(80654);
    }

    private void deleteSelected() {
        // The selection is copied before the dialog opens, so the delete button acts on what was
        // selected at that moment. Deletion and code 21 run only after the user confirms.
        final ArrayList list = new ArrayList<>(adapter.getSelectedItems());
        if (list == null || list.size() <= 0) {
            ToastUtils.show(getString(R.string.photo_view_delete_photo_none_tips),
                    ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        DialogBuilder dialog = new DialogBuilder(this, getClass());
        dialog.setTitleText(getString(R.string.delete_privacy))
                .setMessage(getString(R.string.delete_privacy_confirm))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ImageSelectionManager.getInstance().delete(list);
                        ExitEvent.post(21, list);
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {

                            }
                        });
        dialog.create(2).show();
    }

    private void shareSelected() {
        // Passes the selected items straight to ShareManager and returns to mode 0 right after
        // starting the share; onShareFinished does nothing.
        if (adapter.getSelectedCount() < 1) {
            ToastUtils.show(R.string.photo_view_delete_photo_none_tips,
                    ToastUtils.TipType.TYPE_ORANGE);
        } else {
            ShareManager.share(hostActivity, (ArrayList) adapter.getSelectedItems(),
                    new ShareManager.OnShareListener() {
                        @Override
                        public void onShareFinished(ArrayList<String> arrayList, String title, ArrayList<String> dstPaths) {
                        }
                    });

            setEditMode(0);
            ReportFacade.report(80656);
        }
    }

    @Override
    public void onDataAdded(String albumId) {

    }

    @Override
    public void onDataRemoved(String albumId) {

    }

    @Override
    public void onDataChanged(String albumId) {
        // An image count below 1 shows the empty-album prompt; otherwise the filled layout, which
        // also reveals the header unlock and add buttons.
        if (adapter.getImageCount() < 1) {
            setEmptyState(1);
        } else {
            setEmptyState(0);
        }
    }

    @Override
    public void onStoryChanged(final StoryChangeEvent event, final StoryChangeInfo info) {
        // runOnUiThread makes the view changes happen on the UI thread whichever thread delivers
        // the change; any story change drops the user out of edit mode.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setEditMode(0);
            }
        });
    }

    /**
     * The field is stored first, and any nonzero mode marks the adapter as editing. Mode 0
     * restores the normal top bar; mode 1 shows the edit top bar with only the wide unlock text at
     * the bottom; mode 2 shows the common editor layout with the unlock icon. Other values only
     * set the field and the editing flag.
     */
    private void setEditMode(int mode) {
        //设置编辑模式
        editMode = mode;
        adapter.setEditing(editMode != 0);
        switch (editMode) {
            case 0: {
                //取消
                editTopBarView.setVisibility(View.INVISIBLE);
                topBarView.setVisibility(View.VISIBLE);
                bottomBarView.setVisibility(View.INVISIBLE);
                bottomUnlockText.setVisibility(View.INVISIBLE);
                editorUnlockBtn.setVisibility(View.INVISIBLE);
                adapter.setEditMode(EditMode.NONE);

            }
            break;
            case 1: {
                //进入选择模式
                editTopBarView.setVisibility(View.VISIBLE);
                topBarView.setVisibility(View.INVISIBLE);
                bottomBarView.setVisibility(View.VISIBLE);

                commonEditorLayout.setVisibility(View.INVISIBLE);
                bottomUnlockText.setVisibility(View.VISIBLE);

                editorUnlockBtn.setVisibility(View.INVISIBLE);
                adapter.setEditMode(EditMode.UNLOCK);

            }
            break;
            case 2: {
                //选择所有模式
                editTopBarView.setVisibility(View.VISIBLE);
                topBarView.setVisibility(View.INVISIBLE);
                bottomBarView.setVisibility(View.VISIBLE);

                commonEditorLayout.setVisibility(View.VISIBLE);
                bottomUnlockText.setVisibility(View.INVISIBLE);
                editorUnlockBtn.setVisibility(View.VISIBLE);


                adapter.setEditMode(EditMode.UNLOCK_ALL);
            }
            break;
            default:
                break;
        }
    }


    private void showLoading() {
        // The dialog is built once through DialogBuilder, cast to LoadingDialog, and reused on
        // later calls such as retry.
        if (loadingDialog == null) {
            loadingDialog = (LoadingDialog) new DialogBuilder(hostActivity, hostActivity.getClass())
                    .create(3);
            loadingDialog.setMessage(R.string.backup_loading);
            loadingDialog.setCanceledOnTouchOutside(false);

        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing when the dialog was never built or is not showing, so onDestroy and the
        // event handlers can call it in any state.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an instance already in the task forward and clears the
     * activities above it. A failure to start is printed and swallowed, and the report call still
     * runs.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, PrivacyAlbumActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            activity.startActivity(intent);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        // 开始统计
        ReportFacade.report(80649);
    }
}
