/*
 * Shows one shared cloud album as a scrolling feed and lets the user select its photos for the
 * bottom bar's actions. onCreate finds the views, then initViews registers one binder per row bean
 * on a single FeedAdapter, bindListeners routes the binders' callbacks and the bottom bar into
 * this activity, and observeData subscribes to the view model's LiveData. That order matters
 * because the listeners use binders created in initViews and the first list must find them
 * registered. Select mode lives in the view model; setEditMode keeps the add button and bottom bar
 * in step with it.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import common.feed.list.FeedListItem;
import common.feed.list.FeedAdapter;

import com.tencent.gallerymanager.AppManager;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbum;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.promo.task.TaskManager;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.business.babyalbum.ui.babyface.FeedHeadAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter.EmptyStateAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter.FeedTitleAndImgAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter.FeedFooterAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.adapter.UploadStatusAdapter;
import com.tencent.gallerymanager.ui.main.cloudalbum.share.detail.managermember.MemberListActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceFragment;
import com.tencent.gallerymanager.ui.main.cloudspace.search.CloudSearchManager;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import kotlin.Unit;

import java.util.List;

public class ShareAlbumDetailActivity extends BaseFragmentTintBarActivity implements ItemActionCallback {

    /**
     * The one adapter for all rows; initViews maps each bean class to its binder here.
     */
    private final FeedAdapter adapter = new FeedAdapter();
    private final FeedHeadAdapter headerBinder = new FeedHeadAdapter();
    /**
     * Built directly as a field rather than through a provider, so onDestroy calls onCleared
     * itself.
     */
    private final ShareAlbumDetailViewModel viewModel = new ShareAlbumDetailViewModel(AppManager.getInstance().application);


    /**
     * Assigned in initViews; bindListeners dereferences both, so it must run after initViews.
     */
    private FeedFooterAdapter albumMemberAdapter;
    private FeedTitleAndImgAdapter shareFeedAdapter;


    private EditorTopBar titleBarController;
    private RecyclerView recyclerView;
    /**
     * Passed as the anchor view for the viewId 4 action in onItemAction.
     */
    private View bulingLayout;
    private BottomEditorBar bottomEditorBar;
    private ImageView addFeedButton;
    private View tipsView;

    /**
     * Opens the photos of the current album when one is loaded; the task click is recorded even
     * when the album is null.
     */
    private void onAlbumEntryClick(View view) {
        ReportFacade.addItem(84569);
        CloudAlbum album = this.viewModel.getCurrentAlbum();
        if (album != null) {
            CloudSpaceFragment.openAlbumPhotos(album, this, true, 20, -1);
        }
        TaskManager.getInstance().recordClick(5000);
    }

    /**
     * Forwards a feed row's checked-state change to the view model's onFeedClick.
     */
    private Unit onSelectionChanged(Boolean isSelected, Integer position) {
        viewModel.onFeedClick(this, isSelected, position);
        return null;
    }

    /**
     * Bound to the feed binder's image-selected callback: the first such selection turns on edit
     * mode, then the image at (position1, position2) is marked.
     */
    private Unit onBulkAction(Integer position1, Integer position2, Boolean isSelected) {
        if (!viewModel.isSelectMode()) {
            setEditMode(true);
        }
        viewModel.setImageSelected(position1, position2, isSelected);
        return null;
    }

    /**
     * In select mode this toggles the image's selection; otherwise it asks the view model to open
     * the photo at that position pair.
     */
    private Unit onItemAction(Integer position1, Integer position2, Boolean isSelected) {
        if (viewModel.isSelectMode()) {
            viewModel.setImageSelected(position1, position2, isSelected);
        } else {
            viewModel.openPhoto(this, position1, position2);
        }
        return null;
    }

    private void onTitleChanged(String albumName) {
        // Rebinds only row 0 after a rename; with change animations off this redraws it in place.
        adapter.notifyItemChanged(0);
    }

    /**
     * Progress callback from the title bar: code 0 shows a loading dialog with the given text, and
     * any other code dismisses it.
     */
    private String onMenuConfirm(Integer listener, String value) {
        if (listener.intValue() == 0) {
            showLoading(value);
        } else {
            dismissLoadingDialog();
        }
        return null;
    }

    /**
     * Handler of the invite dialog's confirm button: calls dumpQuickInvited on the view model,
     * then closes the dialog.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int i) {

        viewModel.dumpQuickInvited();
        dialog.dismiss();
    }

    private void bindListeners() {

        albumMemberAdapter.setClickAction(i -> onDeleteRequested(i));

        headerBinder.setMoreClickListener(this::onMemberClick);
        headerBinder.setDeleteClickListener(this::onInviteButtonClick);
        addFeedButton.setOnClickListener(this::onAlbumEntryClick);

        shareFeedAdapter.setOnCheckedChanged((isSelected, position) -> onSelectionChanged(isSelected, position));
        shareFeedAdapter.setOnImageSelected((pos1, pos2, checked) -> onBulkAction(pos1, pos2, checked));
        shareFeedAdapter.setOnTitleSelected((pos1, pos2, checked) -> onItemAction(pos1, pos2, checked));

        titleBarController.setRenameCallback(albumName -> onTitleChanged(albumName));
        titleBarController.setProgressCallback((listener, content) -> onMenuConfirm(listener, content));

        bottomEditorBar.setOnMenuItemClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                RecyclerView.LayoutManager lm = rv.getLayoutManager();
                if (lm == null) {
                    return;
                }

                // The view model turns the scroll position into a title-bar progress value on each
                // scroll event; with no layout manager there is nothing to measure.
                int progress = viewModel.calculateScrollProgress(rv, lm);
                titleBarController.setProgress(progress);
                super.onScrolled(rv, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
    }

    /**
     * Entering edit mode vibrates for 100 ms and swaps the add button for the bottom bar. Leaving
     * it rebinds each row with select mode off and swaps them back.
     */
    private void setEditMode(boolean isEdited) {
        if (isEdited) {
            viewModel.setSelectMode(true);
            GalleryActionUtils.vibrate(100L);
            addFeedButton.setVisibility(View.GONE);
            bottomEditorBar.setVisibility(View.VISIBLE);
        } else {
            viewModel.setSelectMode(false);
            adapter.notifyDataSetChanged();
            addFeedButton.setVisibility(View.VISIBLE);
            bottomEditorBar.setVisibility(View.GONE);
        }
    }

    private void showInviteDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, MemberListActivity.class);
        builder.setTitleRes(R.string.going_to_open_wechat);
        builder.setMessageRes(R.string.invite_people_from_share_mini_program);
        // The confirm action sits on the negative button and cancel on the positive one.
        builder.setNegativeButton(R.string.confirm, (d, w) -> onDeleteConfirmed(d, w));
        builder.setPositiveButton(R.string.cancel, (d, w) -> d.dismiss());
        builder.createDialog(2).show();
    }

    /**
     * The extras use the keys initViews reads, and a missing extra comes back there as 0. A
     * failure to start the activity is printed and otherwise ignored.
     */
    public static void start(Context context, long albumOwner, int albumId) {
        Intent intent = new Intent(context, ShareAlbumDetailActivity.class);
        intent.putExtra("key_album_uin", albumOwner);
        intent.putExtra("key_album_id", albumId);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback reads the adapter's current items as the old list, so the diff must be
     * calculated and dispatched before setItems replaces them. detectMoves is true, so reordered
     * rows are reported as moves.
     */
    private void updateList(List<FeedListItem> items) {
        DiffUtil.Callback callback = new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return adapter.getItems().size();
            }

            @Override
            public int getNewListSize() {
                return items.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPos, int newPos) {
                FeedListItem oldItem = (FeedListItem) adapter.getItems().get(oldPos);
                FeedListItem newItem = items.get(newPos);
                boolean isSame = oldItem.getClass() == newItem.getClass();
                if (!isSame) {
                    return false;
                }
                // Single-instance rows are always treated as the same item
                if (oldItem.getClass() == HeadBean.class ||
                    oldItem.getClass() == EmptyBean.class || oldItem.getClass() == UploadStatusBean.class) {
                    return true;
                }
                if (oldItem.getClass() == FeedTitleAndImgBean.class) {
                    FeedTitleAndImgBean oldRawData = (FeedTitleAndImgBean) oldItem;
                    FeedTitleAndImgBean newRawData = (FeedTitleAndImgBean) newItem;
                    return oldRawData.getFeedId() == newRawData.getFeedId();
                }
                if (oldItem.getClass() == FeedFootBean.class) {
                    FeedFootBean oldRawData = (FeedFootBean) oldItem;
                    FeedFootBean newRawData = (FeedFootBean) newItem;
                    return oldRawData.getFeedId() == newRawData.getFeedId();
                }

                return oldItem.equals(newItem);
            }

            @Override
            public boolean areContentsTheSame(int oldPos, int newPos) {
                FeedListItem oldItem = (FeedListItem) adapter.getItems().get(oldPos);
                FeedListItem newItem = items.get(newPos);
                boolean isSame = oldItem.getClass() == newItem.getClass();
                if (!isSame) {
                    return false;
                } else {
                    return oldItem.equals(newItem);
                }
            }
        };


        DiffUtil.calculateDiff(callback, true).dispatchUpdatesTo(this.adapter);
        adapter.setItems(items);
    }

    private void observeData() {
        // Being offline only adds a warning and does not stop loading; the loading dialog shown
        // here is closed by onListChanged when a list arrives.
        if (!NetworkUtils.isNetConnected(ShareAlbumDetailActivity.this)) {
            ToastUtils.showTopTip(GalleryActionUtils.getStringRes(R.string.no_network_go_to_check),
                    ToastUtils.TipType.TYPE_ORANGE);
        }
        showLoading(GalleryActionUtils.getStringRes(R.string.loading));
        viewModel.getSelectAllLiveData().observe(this, it -> updateTipsVisibility(it));
        viewModel.loadData(false).observe(this, it -> onListChanged(it));
        viewModel.getInviteLoadingLiveData().observe(this, it -> onLoadingChanged(it));
    }

    private void initViews() {
        // Album owner and id come from the extras set by start and default to 0.
        viewModel.initAlbum(getIntent().getLongExtra("key_album_uin", 0), getIntent().getIntExtra("key_album_id", 0));


        // These ids (1, 3, 4 and 16, plus 2 below) are the viewId values that onItemAction
        // branches on.
        bottomEditorBar.replaceMenuItems(1, 3, 4, 16);
        bottomEditorBar.updateItemAt(10024, 621);
        bottomEditorBar.setMenuItemMarked(4, false);
        bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
        bottomEditorBar.updateMenuItem(2, true, 0, R.string.cloud_album_invited_delete_backup);

        titleBarController.setProgress(100);
        titleBarController.setOwner(viewModel.getHasUploadPermission());
        // mutate gives this button its own drawable state, so the white tint is not applied to a
        // state shared with other users of the resource.
        DrawableCompat.setTint(addFeedButton.getDrawable().mutate(), Color.WHITE);

        // Each bean class is paired with its binder and its own number.
        adapter.register(HeadBean.class, headerBinder, 0);

        UploadStatusAdapter uploadStatusAdapter = new UploadStatusAdapter(this, viewModel);

        adapter.register(UploadStatusBean.class, uploadStatusAdapter, 1);
        shareFeedAdapter = new FeedTitleAndImgAdapter(this);

        adapter.register(FeedTitleAndImgBean.class, shareFeedAdapter, 3);


        albumMemberAdapter = new FeedFooterAdapter(this);
        adapter.register(FeedFootBean.class, albumMemberAdapter, 4);

        adapter.register(EmptyBean.class, new EmptyStateAdapter(), 5);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // With change animations off, notifyItemChanged and diff content changes redraw a row in
        // place instead of cross-fading it.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
    }

    private void updateTipsVisibility(Boolean value) {
        tipsView.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    /**
     * In select mode, if a non-empty new list has no FeedTitleAndImgBean left to select from,
     * select mode is turned off before the list is shown; an empty list skips this check.
     */
    private void onListChanged(List list) {
        dismissLoadingDialog();
        boolean showEditorMode = !list.isEmpty();
        if (showEditorMode && viewModel.isSelectMode()) {
            boolean isEmpty = true;
            for (Object element : list) {
                if (element instanceof FeedTitleAndImgBean) {
                    isEmpty = false;
                    break;
                }
            }
            if (isEmpty && viewModel.isSelectMode()) {
                setEditMode(false);
            }
        }
        updateList(list);
    }

    /**
     * Mirrors the invite loading LiveData onto the loading dialog.
     */
    private void onLoadingChanged(Boolean value) {
        if (value) {
            showLoading(GalleryActionUtils.getStringRes(R.string.loading));
        } else {
            dismissLoadingDialog();
        }
    }

    private Unit onDeleteDone(Boolean value) {
        dismissLoadingDialog();
        return null;
    }

    /**
     * Footer click: shows the delete-progress dialog, which the view model's completion callback
     * closes through onDeleteDone.
     */
    private Unit onDeleteRequested(Integer position) {
        showLoading(GalleryActionUtils.getStringRes(R.string.processing_delete_data));
        viewModel.changeMemberStatus(position, it -> onDeleteDone(it));
        return null;
    }

    private void onMemberClick(View view) {
        // Only a user with upload permission can open the member list.
        if (viewModel.getHasUploadPermission()) {
            MemberListActivity.start(this, viewModel.getOwnerUin(), viewModel.getAlbumId());
        }
    }

    private void onInviteButtonClick(View view) {
        showInviteDialog();
    }

    @Override
    public boolean onItemAction(int viewId, ExportRequest exportRequest) {
        if (viewId == 3) {
            exportRequest.addImagesWithMode(this, viewModel.getSelectedImages(), 1);
            return false;
        }
        if (viewId == 1) {
            exportRequest.spanCount = 6;
            exportRequest.addImagesWithMode(this, viewModel.getSelectedImages(), 1);
            return false;
        } else if (viewId == 16 || viewId == 4) {
            CloudAlbum album = viewModel.getCurrentAlbum();
            if (album == null || !(album instanceof ShareAlbum)) {
                return true;
            }
            exportRequest.addImagesWithMode(this, viewModel.getSelectedImages(), 1);
            exportRequest.shareAlbum = (ShareAlbum) album;
            if (viewId == 4) {
                PrefStore.getInstance().putBooleanValue("P_M_G_T", false);
                exportRequest.anchorView = bulingLayout;
            }
            return false;
        } else if (viewId == 2) {
            viewModel.transmitToCloudAlbum(this);
            return true;
        } else {
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        // In select mode, back only leaves select mode; the next back closes the screen.
        if (viewModel.isSelectMode()) {
            setEditMode(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_album_detail);

        // The views must be found before initViews, which uses them and the title bar controller.
        setStatusBarTransparent(this.findViewById(R.id.title_bar));
        titleBarController = new EditorTopBar(this, viewModel, findViewById(R.id.title_bar), findViewById(R.id.iv_top_bar_shadow));
        recyclerView =  findViewById(R.id.rv_content);
        bulingLayout = findViewById(R.id.buling_buling_rl);
        bottomEditorBar =  findViewById(R.id.bottom_editor_bar);
        addFeedButton =  findViewById(R.id.iv_add_new_feed);
        tipsView =  findViewById(R.id.v_tips);
        ReportFacade.addItem(84568);

        initViews();
        bindListeners();
        observeData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        viewModel.onCleared();
    }

    @Override
    public void onItemState(int type, ItemViewState viewState) {
        // A view state at position 1 ends edit mode for any type; for type 3 it first records
        // operation 2 with CloudSearchManager.
        if (type == 3) {
            if (viewState != null && viewState.position == 1) {
                CloudSearchManager.getInstance().recordOperation(2);
            }
        }
        if (viewState != null && viewState.position == 1) {
            setEditMode(false);
        }
    }
}
