/*
 * Shows one cloud album as a grid of thumbnails and lets the user browse, select, download, share,
 * remove, delete or rename its photos. onCreate runs initViews, which reads the album from the
 * intent, sets the gif, video or restricted flags, configures the bars and builds the adapter and
 * grid. loadData then fetches the album's items from CloudImageManager, and onPhotosLoaded hands
 * them to the adapter on the UI thread. The editMode field is the shared state: 0 means browsing,
 * a nonzero value means selecting, and setEditMode, clicks, long clicks, the back key and the menu
 * callbacks all read or change it. Bus ImageEvents keep the list, title and upload state in step
 * after work done elsewhere.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.report.BeaconReporter;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.photostate.PhotoStatus;
import com.tencent.gallerymanager.cloud.album.AlbumDeleter;
import com.tencent.gallerymanager.cloud.cache.PhotoMover;
import com.tencent.gallerymanager.cloud.core.cache.callback.ShellListCallback;
import com.tencent.gallerymanager.clouddata.bean.CloudAlbum;
import com.tencent.gallerymanager.clouddata.bean.CloudImageInfo;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.model.base.ItemInfo;
import com.tencent.gallerymanager.loader.CloudImageLoader;
import com.tencent.gallerymanager.loader.ResultCallback;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.LabelItem;
import com.tencent.gallerymanager.smartbeauty.PhotoShareAndProcessActivity;
import com.tencent.gallerymanager.ui.adapter.AlbumDetailAdapter;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ItemActionCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.SpacingItemDecoration;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayView;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.BackupHolder;
import com.tencent.gallerymanager.ui.holder.AlbumDetailPhotoViewHolder;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.cards.GuideTipsReporter;
import com.tencent.gallerymanager.ui.main.controller.PhotoDeleter;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.listener.SelectListener;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.CustomLoadingView;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ScreenUtils;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.TwoKeyMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapter calls back through the click, long-click and task interfaces. The bottom editor bar
 * calls back through View.OnClickListener and ItemActionCallback: onItemAction runs when a menu
 * item is chosen, and onItemState runs as that action moves through its states.
 */
public class AlbumDetailActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, BaseTaskAdapter.TaskCallbacks, ViewLongClickCallback, ViewClickCallback, ItemActionCallback<AbsImageInfo> {

    private ImageView addButton;

    private ImageView moreButton;

    private ImageView downloadButton;

    private TextView titleView;

    private TextView moreTextView;

    private View editorTopBar;

    private TextView editorTitleView;

    private TextView editorRightView;

    private View closeEditorView;

    private View emptyView;

    private View bottomLayout;

    /**
     * 0 is browse mode. setEditMode turns 2 into OptionType.DOWNLOAD and 3 into OptionType.REMOVE,
     * and any other nonzero value (1 from a gif or video long click, 4 from other long clicks)
     * into DOWNLOAD_ALL. setEditMode is the only place that writes this field.
     */
    private int editMode;

    /**
     * Set by parseIntent, and parsed again on onNewIntent. The rename event (id 24) changes its
     * name, and event 4 changes its upload state. closeAlbum and onItemLongClick read that upload
     * state.
     */
    private CloudAlbum album;

    /**
     * Thumbnail loader for the grid. initViews sets its preload size to 10 and then attaches it as
     * a preloader to the grid and adapter.
     */
    private GlideImageLoader<LabelItem> imageLoader;

    /**
     * Gap in pixels from ThumbLayoutConfig, used for both the horizontal and the vertical spacing
     * of the grid decoration.
     */
    private int spacing;

    /**
     * Created at the end of initViews. onDestroy clears its queue.
     */
    private Handler handler;

    /**
     * The same object as this, set first thing in onCreate. The section matchers and closeAlbum's
     * dialog builder read it, so it must be set before initViews runs.
     */
    private Activity activity;

    private BottomEditorBar bottomEditorBar;

    /**
     * Fades titleView in (alpha 0 to 1) over 300 ms. It is built in initViews after the scroll
     * listener that starts it is registered, which is harmless because no scroll can happen before
     * initViews returns.
     */
    protected ObjectAnimator showTitleAnimator;

    /**
     * Fades titleView out (alpha 1 to 0) over 300 ms. It pairs with showTitleAnimator, and the
     * scroll listener cancels both before it starts either one.
     */
    protected ObjectAnimator hideTitleAnimator;

    private TwoWayView twoWayView;

    private AlbumDetailAdapter adapter;

    /**
     * Built on the first showPopupMenu call and reused for every later one.
     */
    private PopupWindow popupWindow;

    private CustomLoadingView loadingView;

    private View titleBar;

    private View topBarShadow;

    private ImageView backButton;

    /**
     * Records which fade was last started, so the scroll listener only animates when the grid
     * crosses between the top and a scrolled position.
     */
    protected boolean isTitleShown = false;
    /**
     * parseIntent sets at most one of the three album-kind flags, and onNewIntent clears all three
     * before parsing again.
     */
    private boolean isGifAlbum = false;
    private boolean isVideoAlbum = false;
    private boolean isRestrictedAlbum = false;
    /**
     * Passed to the AlbumDetailAdapter constructor. It becomes false for gif and video albums,
     * whose header title cannot be edited.
     */
    private boolean headerEditable = true;

    private void finishActivity() {
        finish();
    }

    // Vertical scroll distance of the grid; 0 when it is at the top.
    private int getScrollOffset() {
        TwoWayView twoWayView = this.twoWayView;
        // Returns 0 before the adapter or grid exists, when the list is empty, or before any child
        // is laid out. The scroll listener reads 0 as "at the top".
        if (twoWayView == null || this.adapter == null || this.adapter.getItemCount() <= 0) {
            return 0;
        }
        View childAt = this.twoWayView.getChildAt(0);
        if (childAt == null) {
            return 0;
        }
        SpannableGridLayoutManager spannableGridLayoutManager = (SpannableGridLayoutManager) this.twoWayView.getLayoutManager();
        int findFirstVisiblePosition = spannableGridLayoutManager.findFirstVisiblePosition();
        int decoratedBottom = spannableGridLayoutManager.getDecoratedBottom(childAt);
        // The offset is estimated by treating every row as being as tall as the first visible
        // child: (first visible position + 1) × child height − that child's decorated bottom. For
        // example, with first visible position 2, height 100 and decorated bottom 40, the result
        // is 300 − 40 = 260. Negative results fall through to 0.
        int height = (findFirstVisiblePosition + 1) * childAt.getHeight();
        if (height - decoratedBottom > -1) {
            return height - decoratedBottom;
        }
        return 0;
    }

    /**
     * Called on every touch of the grid and of the activity, so an inline title edit ends as soon
     * as the user touches anything. It only acts when the first child holds a focusable
     * et_head_title. The text goes into adapter item 0 only if that item is the header row (type
     * 5), but it goes into the title bar in either case.
     */
    private void commitTitleEdit() {
        if (this.adapter.getItemCount() < 1 || this.twoWayView.getChildAt(0) == null) {
            return;
        }
        EditText editText = (EditText) this.twoWayView.getChildAt(0).findViewById(R.id.et_head_title);
        if (editText == null || !editText.isFocusable()) {
            return;
        }
        editText.clearFocus();
        LabelItem item = this.adapter.getItem(0);
        String obj = editText.getText().toString();
        if (item.itemType == 5) {
            item.hidden = false;
            item.title = obj;
        }
        // INVISIBLE: the field keeps its space so the header row does not change height.
        editText.setVisibility(View.INVISIBLE);
        this.titleView.setText(obj);
    }

    private void initViews() {
        // parseIntent must come first because the album-kind flags it sets choose the menus and
        // buttons below. When it returns false, finish has already been called and no views are
        // wired up.
        if (!parseIntent()) {
            return;
        }
        this.spacing = ThumbLayoutConfig.getInstance(this).getSpacing();
        this.bottomEditorBar = (BottomEditorBar) findViewById(R.id.include_editor_bottom_bar);
        BottomEditorBar bottomEditorBar = this.bottomEditorBar;
        // A plain album gets menu set 1, 3, 5, 16, 7, 11 and resets 13, 4, 17. A gif album gets 1,
        // 3, 5, 16, 11, while video and restricted albums also get 4. All special albums reset 7
        // and 17.
        if (!this.isGifAlbum && !this.isVideoAlbum && !this.isRestrictedAlbum) {
            bottomEditorBar.replaceMenuItems(1, 3, 5, 16, 7, 11);
            this.bottomEditorBar.resetMenuItems(13, 4, 17);
        } else {
            if (this.isGifAlbum) {
                bottomEditorBar.replaceMenuItems(1, 3, 5, 16, 11);
            } else {
                bottomEditorBar.replaceMenuItems(1, 3, 5, 16, 4, 11);
            }
            this.bottomEditorBar.resetMenuItems(7, 17);
        }
        if (this.isRestrictedAlbum) {
            this.bottomEditorBar.updateItemAt(2006, 604);
        } else {
            this.bottomEditorBar.updateItemAt(2006, 603);
        }
        this.bottomEditorBar.setMenuItemMarked(4, false);
        // Item 4 is unmarked and given the moment icon and the make-video label for every album
        // kind.
        this.bottomEditorBar.updateMenuItem(4, true, R.mipmap.icon_bottom_menu_moment, R.string.make_video_title);
        // The bar reports plain clicks through onClick and menu choices through onItemAction and
        // onItemState.
        this.bottomEditorBar.setOnClickListener(this);
        this.bottomEditorBar.setOnMenuItemClickListener(this);
        this.bottomEditorBar.showBar(false);
        this.titleBar = findViewById(R.id.title_bar);
        this.topBarShadow = findViewById(R.id.iv_top_bar_shadow);
        this.backButton = (ImageView) findViewById(R.id.main_title_back_btn);
        this.backButton.setOnClickListener(this);
        this.addButton = (ImageView) findViewById(R.id.cloud_add);
        this.moreButton = (ImageView) findViewById(R.id.main_title_more_btn);
        this.downloadButton = (ImageView) findViewById(R.id.cloud_download);
        // The restricted album hides add, more and
        // download and disables menu 13.
        if (!this.isRestrictedAlbum) {
            this.addButton.setVisibility(View.VISIBLE);
            this.addButton.setOnClickListener(this);
            this.moreButton.setVisibility(View.VISIBLE);
            this.moreButton.setOnClickListener(this);
            this.downloadButton.setVisibility(View.VISIBLE);
            this.downloadButton.setOnClickListener(this);
            BottomEditorBar bottomEditorBar2 = this.bottomEditorBar;
            if (bottomEditorBar2 != null) {
                bottomEditorBar2.setMenuEnable(13);
            }
        } else {
            this.addButton.setVisibility(View.GONE);
            this.moreButton.setVisibility(View.GONE);
            this.downloadButton.setVisibility(View.GONE);
            BottomEditorBar bottomEditorBar3 = this.bottomEditorBar;
            if (bottomEditorBar3 != null) {
                bottomEditorBar3.setMenuDisable(13);
            }
        }
        this.titleView = (TextView) findViewById(R.id.main_title_tv);
        // Gif and video albums also lose the add and more buttons and header editing, and menu 13
        // is relabelled as delete. This matches onItemAction, where 13 deletes from the cloud for
        // these albums but only removes from the album otherwise.
        if (this.isGifAlbum || this.isVideoAlbum) {
            this.addButton.setVisibility(View.GONE);
            this.moreButton.setVisibility(View.GONE);
            this.headerEditable = false;
            this.downloadButton.setVisibility(View.GONE);
            BottomEditorBar bottomEditorBar4 = this.bottomEditorBar;
            if (bottomEditorBar4 != null) {
                bottomEditorBar4.updateMenuItem(13, true, R.mipmap.list_icon_delete_def, R.string.delete);
            }
        }
        // This final GONE overrides the VISIBLE set above for plain albums. The download button
        // ends hidden for every album kind, and showEmptyView also leaves it GONE.
        this.downloadButton.setVisibility(View.GONE);
        this.editorTopBar = findViewById(R.id.include_editor_top_bar);
        this.closeEditorView = findViewById(R.id.iv_close_editor);
        this.editorRightView = (TextView) findViewById(R.id.tv_editor_right);
        this.editorTitleView = (TextView) findViewById(R.id.tv_editor_title);
        this.emptyView = findViewById(R.id.rl_album_empty);
        this.titleBar.setVisibility(View.VISIBLE);
        this.editorTopBar.setVisibility(View.GONE);
        this.bottomLayout = findViewById(R.id.ll_bottom_layout);
        this.bottomLayout.setVisibility(View.GONE);
        this.moreTextView = (TextView) findViewById(R.id.main_title_more_tv);
        this.moreTextView.setOnClickListener(this);
        this.closeEditorView.setOnClickListener(this);
        this.editorRightView.setOnClickListener(this);
        this.imageLoader = new GlideImageLoader<>(this);
        this.imageLoader.setPreloadSize(10);
        // The adapter has to exist before the listeners, styles and header label below are
        // attached to it. It is created before twoWayView is looked up, which is fine because the
        // listeners that read twoWayView only run after the grid is set up.
        this.adapter = new AlbumDetailAdapter(this.imageLoader, this, this.album.getAlbumId(), this.headerEditable);
        this.adapter.setDataListener(new BaseTaskAdapter.DataListener() {

            @Override
            public void onDataLoaded(List list) {
                // A null or empty list counts as empty. For example, a list of size 0 shows the
                // empty view and a list of size 1 hides it.
                boolean isEmpty = true;
                if (list != null && list.size() >= 1) {
                    isEmpty = false;
                }
                AlbumDetailActivity.this.showEmptyView(isEmpty);
            }
        });
        this.adapter.setStateListener(new BaseTaskAdapter.StateListener() {

            @Override
            public void onStateChanged(boolean z, int i) {
                // Every selection change in the adapter refreshes the bar menus, the count title
                // and the select-all label.
                AlbumDetailActivity.this.updateSelectionState();
            }
        });
        // Shared by DOWNLOAD_ALL and REMOVE. matches is true only for a non-null photo item (type
        // 1) while the adapter exists, and photos are never masked in these modes. Section rows
        // (type 0) get the choose-all or choose-none toggle.
        SelectionMatcher allPhotos = new SelectionMatcher() {

            @Override
            public boolean matches(GalleryItem galleryItem, OptionType optionType) {
                if (AlbumDetailActivity.this.adapter == null) {
                    return false;
                }
                if (galleryItem != null && galleryItem.itemType == 1) {
                    return true;
                }
                if (galleryItem == null) {
                    return false;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType optionType, RecyclerView.ViewHolder viewHolder) {
                if (galleryItem.itemType == 1) {
                    matches(galleryItem, optionType);
                    ((AlbumDetailPhotoViewHolder) viewHolder).showMask(false, "");
                }
                if (galleryItem.itemType == 0) {
                    // showBackup is true when the count for this option differs from flaggedCount. The
                    // label flips to "choose none" once count plus selectedCount reaches
                    // flaggedCount, e.g. flagged 10, count 4, selected 6; with 5 selected it stays
                    // "choose all".
                    boolean showBackup = galleryItem.checkedState.getCountForKey(optionType) != galleryItem.checkedState.flaggedCount;
                    String text;
                    switch (optionType) {
                        case NONE:
                            text = AlbumDetailActivity.this.activity.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            if (galleryItem.checkedState.getCountForKey(optionType) + galleryItem.checkedState.selectedCount == galleryItem.checkedState.flaggedCount) {
                                text = AlbumDetailActivity.this.activity.getString(R.string.str_section_choose_none);
                            } else {
                                text = AlbumDetailActivity.this.activity.getString(R.string.str_section_choose_all);
                            }
                            break;
                    }
                    ((BackupHolder) viewHolder).setBackupText(showBackup, text);
                }
            }
        };
        this.adapter.putStyle(OptionType.DOWNLOAD_ALL, allPhotos);
        // Remove mode (3, the menu's Remove) picks photos as the select mode does.
        this.adapter.putStyle(OptionType.REMOVE, allPhotos);
        // Export mode (editMode 2). Its matches rule is the same as the one above, so in practice
        // every photo stays unmasked here too.
        this.adapter.putStyle(OptionType.DOWNLOAD, new SelectionMatcher() {

            @Override
            public boolean matches(GalleryItem galleryItem, OptionType optionType) {
                if (AlbumDetailActivity.this.adapter == null) {
                    return false;
                }
                if (galleryItem != null && galleryItem.itemType == 1) {
                    return true;
                }
                if (galleryItem == null) {
                    return false;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType optionType, RecyclerView.ViewHolder viewHolder) {
                // In export mode a photo is masked when matches says no; only type 1 items
                // match, so section rows never get a mask.
                if (galleryItem.itemType == 1) {
                    ((AlbumDetailPhotoViewHolder) viewHolder).showMask(!matches(galleryItem, optionType), "");
                }
                if (galleryItem.itemType == 0) {
                    boolean showBackup = galleryItem.checkedState.getCountForKey(optionType) != galleryItem.checkedState.flaggedCount;
                    String text;
                    switch (optionType) {
                        case NONE:
                            text = AlbumDetailActivity.this.activity.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            if (galleryItem.checkedState.getCountForKey(optionType) + galleryItem.checkedState.selectedCount == galleryItem.checkedState.flaggedCount) {
                                text = AlbumDetailActivity.this.activity.getString(R.string.str_section_choose_none);
                            } else {
                                text = AlbumDetailActivity.this.activity.getString(R.string.str_section_choose_all);
                            }
                            break;
                    }
                    ((BackupHolder) viewHolder).setBackupText(showBackup, text);
                }
            }
        });
        // Browse mode. Photo rows are unmasked, and section rows are bound with the toggle hidden
        // (false). Because optionType is NONE here, the text is the backup string.
        this.adapter.putStyle(OptionType.NONE, new SelectionMatcher() {

            @Override
            public boolean matches(GalleryItem galleryItem, OptionType optionType) {
                if (AlbumDetailActivity.this.adapter == null) {
                    return false;
                }
                if (galleryItem != null && galleryItem.itemType == 1) {
                    return true;
                }
                if (galleryItem == null) {
                    return false;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem galleryItem, OptionType optionType, RecyclerView.ViewHolder viewHolder) {
                if (galleryItem.itemType == 1) {
                    ((AlbumDetailPhotoViewHolder) viewHolder).showMask(false, "");
                }
                if (galleryItem.itemType == 0) {
                    galleryItem.checkedState.getCountForKey(optionType);
                    int i = galleryItem.checkedState.flaggedCount;
                    String text;
                    switch (optionType) {
                        case NONE:
                            text = AlbumDetailActivity.this.activity.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            if (galleryItem.checkedState.getCountForKey(optionType) + galleryItem.checkedState.selectedCount == galleryItem.checkedState.flaggedCount) {
                                text = AlbumDetailActivity.this.activity.getString(R.string.str_section_choose_none);
                            } else {
                                text = AlbumDetailActivity.this.activity.getString(R.string.str_section_choose_all);
                            }
                            break;
                    }
                    ((BackupHolder) viewHolder).setBackupText(false, text);
                }
            }
        });
        this.adapter.setClickListener(this);
        this.adapter.setLongClickListener(this);
        this.adapter.setCallbacks(this);
        this.adapter.setHeaderLabel(this.album.getAlbumName());
        // Lets the adapter ask whether a position is on screen. For example, with first visible 4
        // and last visible 20, index 3 gives false and indexes 4 to 20 give true. It also gives
        // false when the grid has no SpannableGridLayoutManager yet.
        this.adapter.setSafeRangeListener(new BaseTaskAdapter.SafeRangeListener() {

            @Override
            public void onRangeReset() {
                // When the adapter resets its range, any fling in progress is stopped so the grid
                // does not keep scrolling over data that is being replaced.
                AlbumDetailActivity.this.twoWayView.stopScroll();
            }

            @Override
            public boolean isSafeIndex(int i) {
                RecyclerView.LayoutManager layoutManager = AlbumDetailActivity.this.twoWayView.getLayoutManager();
                if (layoutManager == null || !(layoutManager instanceof SpannableGridLayoutManager)) {
                    return false;
                }
                SpannableGridLayoutManager spannableGridLayoutManager = (SpannableGridLayoutManager) AlbumDetailActivity.this.twoWayView.getLayoutManager();
                int findFirstVisiblePosition = spannableGridLayoutManager.findFirstVisiblePosition();
                int findLastVisiblePosition = spannableGridLayoutManager.findLastVisiblePosition();
                if (i < findFirstVisiblePosition || i > findLastVisiblePosition) {
                    return false;
                }
                return true;
            }
        });
        this.twoWayView = (TwoWayView) findViewById(R.id.two_way_view);
        // Fixed size tells RecyclerView that adapter changes will not resize the grid itself, so
        // it can skip a full relayout of the parent.
        this.twoWayView.setHasFixedSize(true);
        this.twoWayView.setLongClickable(true);
        this.twoWayView.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);
        this.twoWayView.addItemDecoration(new SpacingItemDecoration(this.spacing, this.spacing));
        this.twoWayView.setAdapter(this.adapter);
        // View type 1 is the photo cell (see the AlbumDetailPhotoViewHolder casts); a pool of 40 lets a full
        // screen of thumbnails be reused without inflating new holders.
        this.twoWayView.getRecycledViewPool().setMaxRecycledViews(1, 40);
        // With a view cache of 0, holders that leave the screen go straight to the pool. Each one
        // then passes through the recycler listener below, which frees its Glide request.
        this.twoWayView.setItemViewCacheSize(0);
        this.twoWayView.setRecyclerListener(new RecyclerView.RecyclerListener() {

            @Override
            public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
                // Only photo holders carry a thumbnail to clear. isActivityAlive guards the call
                // because Glide.with rejects a destroyed activity.
                if (viewHolder.getItemViewType() == 1 && AlbumDetailActivity.this.isActivityAlive()) {
                    Glide.with(AlbumDetailActivity.this).clear(((AlbumDetailPhotoViewHolder) viewHolder).thumbImage);
                }
            }
        });
        this.twoWayView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (AlbumDetailActivity.this.adapter != null) {
                    // At the top, the shadow and title fade out. Anywhere else they fade in. Both
                    // animators are cancelled first so that a fade still running cannot finish
                    // after the opposite fade has begun.
                    if (AlbumDetailActivity.this.getScrollOffset() == 0) {
                        AlbumDetailActivity.this.setShadowVisible(false);
                        if (AlbumDetailActivity.this.isTitleShown) {
                            AlbumDetailActivity.this.isTitleShown = false;
                            AlbumDetailActivity.this.showTitleAnimator.cancel();
                            AlbumDetailActivity.this.hideTitleAnimator.cancel();
                            AlbumDetailActivity.this.hideTitleAnimator.start();
                            return;
                        }
                        return;
                    }
                    AlbumDetailActivity.this.setShadowVisible(true);
                    if (!AlbumDetailActivity.this.isTitleShown) {
                        AlbumDetailActivity.this.isTitleShown = true;
                        AlbumDetailActivity.this.showTitleAnimator.cancel();
                        AlbumDetailActivity.this.hideTitleAnimator.cancel();
                        AlbumDetailActivity.this.showTitleAnimator.start();
                    }
                }
            }
        });
        // The title and shadow start fully transparent, which matches isTitleShown being false
        // while the grid is at the top.
        setShadowAnimate(this.topBarShadow);
        this.titleView.setAlpha(0.0f);
        this.topBarShadow.setAlpha(0.0f);
        // "Alpha" resolves to setAlpha on the TextView, so the animators drive the same property
        // that was just set to 0.
        this.showTitleAnimator = ObjectAnimator.ofFloat(this.titleView, "Alpha", 0.0f, 1.0f);
        this.hideTitleAnimator = ObjectAnimator.ofFloat(this.titleView, "Alpha", 1.0f, 0.0f);
        this.showTitleAnimator.setDuration(300L);
        this.hideTitleAnimator.setDuration(300L);
        this.twoWayView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true consumes the touch, so the grid cannot scroll or take clicks
                // while the adapter is processing. Otherwise the event carries on to the grid.
                AlbumDetailActivity.this.commitTitleEdit();
                if (AlbumDetailActivity.this.adapter.isProcessing()) {
                    return true;
                }
                return false;
            }
        });
        this.imageLoader.attachPreloader(this.twoWayView, this.adapter, this.adapter);
        // With change animations off, a rebind after notifyItemChanged does not cross-fade the old
        // and new holder, so thumbnails do not flicker when their state updates.
        if (this.twoWayView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) this.twoWayView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        this.loadingView = (CustomLoadingView) findViewById(R.id.loading_layout);
        // The loading view stays up until onPhotosLoaded hides it.
        this.loadingView.show();
        this.handler = new Handler();
    }

    /**
     * There are four sources: a restricted album is fetched by its name as a tag, gif and video
     * albums by file extension, and a plain album from CloudImageManager's cached map keyed by
     * album id. Every path reports through onPhotosLoaded, which dismisses the loading dialog
     * shown here.
     */
    private void loadData() {
        showLoading(getString(R.string.waiting_please));
        if (this.isRestrictedAlbum) {
            CloudImageManager.getInstance().fetchImagesByTag(this.album.getAlbumName(), new ShellListCallback<CloudImageItem>() {

                @Override
                public void onResult(int i, ArrayList<CloudImageItem> arrayList) {
                    AlbumDetailActivity.this.onPhotosLoaded(i, arrayList);
                }
            });
        } else if (this.isGifAlbum) {
            CloudImageManager.getInstance().fetchImagesByIds(new ShellListCallback<CloudImageItem>() {

                @Override
                public void onResult(int i, ArrayList<CloudImageItem> arrayList) {
                    AlbumDetailActivity.this.onPhotosLoaded(i, arrayList);
                }
            }, ".gif");
        } else if (this.isVideoAlbum) {
            CloudImageManager.getInstance().fetchImagesByIds(new ShellListCallback<CloudImageItem>() {

                @Override
                public void onResult(int i, ArrayList<CloudImageItem> arrayList) {
                    AlbumDetailActivity.this.onPhotosLoaded(i, arrayList);
                }
            }, ".mp4", ".3gp", ".mov");
        } else {
            // This branch runs synchronously. A missing cache map or no entry for this album id is
            // reported as result -1, which shows the empty view.
            TwoKeyMap<Integer, String, CloudImageItem> photoMap = CloudImageManager.getInstance().getCacheResult();
            ArrayList<CloudImageItem> values = photoMap != null ? photoMap.getValues(this.album.getAlbumId()) : null;
            if (values != null) {
                onPhotosLoaded(0, values);
            } else {
                onPhotosLoaded(-1, null);
            }
        }
    }

    // Reads the album from the launching intent and detects the special gif/video/type-3 albums.
    private boolean parseIntent() {
        // Returns false, after calling finish, only when the intent or its "bundle" extra is
        // missing. A parse error is printed and still returns true, and so does a bundle without
        // an album. The checks run in order: id -10 sets gif, then id -9 sets video, then type 3
        // sets restricted.
        if (getIntent() != null) {
            try {
                Bundle bundleExtra = getIntent().getBundleExtra("bundle");
                if (bundleExtra == null) {
                    finishActivity();
                    return false;
                }
                this.album = (CloudAlbum) bundleExtra.getParcelable("key_album_info");
                if (this.album != null) {
                    if (this.album.getAlbumId() == -10) {
                        this.isGifAlbum = true;
                    } else if (this.album.getAlbumId() == -9) {
                        this.isVideoAlbum = true;
                    } else if (this.album.getAlbumType() == 3) {
                        this.isRestrictedAlbum = true;
                        ReportFacade.addItem(81230);
                    }
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
            return true;
        }
        finishActivity();
        return false;
    }

    /**
     * With one or more items selected, every menu is enabled and then 13 is disabled again for
     * restricted albums, and the title shows the formatted count. With none selected, every menu
     * is disabled. The right-hand label doubles as the select-all state, because onClick compares
     * that text with choose_all to decide which way to toggle.
     */
    private void updateSelectionState() {
        int selectedCount = this.adapter.getSelectedCount();
        if (selectedCount > 0) {
            BottomEditorBar bottomEditorBar = this.bottomEditorBar;
            if (bottomEditorBar != null) {
                bottomEditorBar.enableAllMenus();
            }
            if (this.isRestrictedAlbum) {
                BottomEditorBar bottomEditorBar2 = this.bottomEditorBar;
                if (bottomEditorBar2 != null) {
                    bottomEditorBar2.setMenuDisable(13);
                }
            }
            this.editorTitleView.setText(String.format(getString(R.string.select_count), Integer.valueOf(selectedCount)));
        } else {
            if (this.bottomEditorBar != null) {
                this.bottomEditorBar.disableAllMenus();
            }
            this.editorTitleView.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }
        if (this.adapter.isAllSelected()) {
            this.editorRightView.setText(getString(R.string.choose_no_all));
        } else {
            this.editorRightView.setText(getString(R.string.choose_all));
        }
    }

    /**
     * Selected photos are resolved to CloudImageInfo and the user is asked to confirm. Confirming
     * calls fetchPageDefault with the album id. That callback dismisses nothing; onEvent dismisses
     * the loading dialog for event ids 13 and 14.
     */
    private void removeSelectedFromAlbum() {
        AlbumDetailAdapter albumDetailAdapter = this.adapter;
        if (albumDetailAdapter == null) {
            return;
        }
        // An empty selection only shows a toast and leaves edit mode as it is.
        if (albumDetailAdapter.getSelectedCount() <= 0) {
            ToastUtils.show(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        ArrayList<CloudImageItem> arrayList = new ArrayList<>();
        Iterator<LabelItem> it = this.adapter.getSelectedItems().iterator();
        while (it.hasNext()) {
            ItemInfo itemInfo = it.next().dataSource;
            if (itemInfo instanceof CloudImageItem) {
                arrayList.add((CloudImageItem) itemInfo);
            }
        }
        // The selected items must be copied before this call, because leaving edit mode clears the
        // adapter's selection.
        setEditMode(0);
        // loadItems resolves the items off the main thread, so the dialog is built inside
        // runOnUiThread.
        new CloudImageLoader(PhotoStatus.NORMAL).loadItems(arrayList, false, new ResultCallback<CloudImageInfo>() {

            @Override
            public void onResult(final ArrayList<CloudImageInfo> cloudImageInfos) {
                AlbumDetailActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(AlbumDetailActivity.this, AlbumDetailActivity.class);
                        dialogBuilder.setTitle(AlbumDetailActivity.this.getString(R.string.has_remove_from_album));
                        dialogBuilder.setMessage(AlbumDetailActivity.this.getString(R.string.has_remove_from_album_dialog_msg));
                        // The negative button is the Remove action and the positive button is
                        // Cancel, which is the reverse of the usual layout.
                        dialogBuilder.setNegativeButton(AlbumDetailActivity.this.getString(R.string.remove), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ReportFacade.addItem(84781);
                                ReportFacade.addItem(84783);
                                AlbumDetailActivity.this.showLoading(AlbumDetailActivity.this.getString(R.string.waiting_please));
                                CloudImageManager.getInstance().fetchPageDefault(AlbumDetailActivity.this.album.getAlbumId(), cloudImageInfos, new PhotoMover.MoveCallback() {

                                    @Override
                                    public void onResult(int i, boolean z, ArrayList<CloudImageInfo> arrayList) {
                                        // Result 0 is the only case that adds the two follow-up
                                        // report items. Any other result adds nothing here.
                                        if (i == 0) {
                                            ReportFacade.addItem(84782);
                                            ReportFacade.addItem(84784);
                                        }
                                    }
                                });
                            }
                        });
                        dialogBuilder.setPositiveButton(AlbumDetailActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        // The dialog is skipped if the activity is already finishing, because
                        // showing a dialog on a finishing activity can fail with a window error.
                        if (!AlbumDetailActivity.this.isFinishing()) {
                            dialogBuilder.createDialog(2).show();
                        }
                        ReportFacade.addItem(80578);
                    }
                });
            }
        });
    }

    /**
     * true selects every photo and false clears the selection. The bar and labels are then
     * refreshed to match.
     */
    private void selectAll(boolean selected) {
        this.adapter.setSelectAll(selected);
        updateSelectionState();
    }

    private void setEditMode(int i) {
        this.editMode = i;
        // The footer exists only in edit mode, and the rows are bound in edit mode with it;
        // notifyDataSetChanged rebinds every row with the new group mode and masks.
        this.adapter.setFooterVisible(i != 0);
        this.adapter.notifyDataSetChanged();
        int mode = this.editMode;
        // bottomLayout is the ll_bottom_layout view itself. Modes 2 and 3 therefore end with it
        // GONE, while modes 1 and 4 end with it VISIBLE. notifyDataSetChanged only schedules a
        // rebind, so the setGroupMode call made in this same main-thread pass takes effect in it.
        if (mode != 0) {
            if (mode == 2) {
                this.bottomLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_bottom_layout).setVisibility(View.GONE);
                this.adapter.setGroupMode(OptionType.DOWNLOAD);
            } else if (mode != 3) {
                this.bottomLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_bottom_layout).setVisibility(View.VISIBLE);
                this.adapter.setGroupMode(OptionType.DOWNLOAD_ALL);
            } else {
                this.bottomLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_bottom_layout).setVisibility(View.GONE);
                this.adapter.setGroupMode(OptionType.REMOVE);
            }
            // In any edit mode the editor bar replaces the title bar. INVISIBLE keeps the title
            // bar's space, and the labels are reset for zero selected.
            this.editorTopBar.setVisibility(View.VISIBLE);
            this.titleBar.setVisibility(View.INVISIBLE);
            this.editorTitleView.setText(R.string.photo_thumb_timeline_editor_mode_zero_select_tips);
            this.editorRightView.setText(getString(R.string.choose_all));
            setTintDrawable(R.drawable.primary_white_gradient, true);
            return;
        }
        this.editorTopBar.setVisibility(View.GONE);
        this.titleBar.setVisibility(View.VISIBLE);
        // Leaving edit mode clears every selection and puts the adapter back in NONE mode.
        this.adapter.setSelectAll(false);
        this.bottomLayout.setVisibility(View.GONE);
        this.adapter.setGroupMode(OptionType.NONE);
        setTintDrawable(R.drawable.primary_white_gradient, true);
    }

    /**
     * Slides bottomLayout horizontally by one screen width over 300 ms. With show true it moves
     * from 0 to −width, off to the left. With show false it moves from −width back to 0. For
     * example, at width 1080 and halfway through, true gives −540 and false gives −540 on its way
     * to 0. The two listener adapters do nothing besides calling super.
     */
    private void animateBottomMore(boolean show) {
        ValueAnimator valueAnimator;
        valueAnimator = ValueAnimator.ofInt(0, ScreenUtils.getScreenWidth());
        valueAnimator.setDuration(300L);
        if (show) {
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animator) {
                    super.onAnimationStart(animator);
                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    AlbumDetailActivity.this.bottomLayout.setTranslationX((float) (-((Integer) valueAnimator.getAnimatedValue()).intValue()));
                }
            });
        } else {
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animator) {
                    super.onAnimationEnd(animator);
                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    AlbumDetailActivity.this.bottomLayout.setTranslationX((float) (((Integer) valueAnimator.getAnimatedValue()).intValue() - ScreenUtils.getScreenWidth()));
                }
            });
        }
        valueAnimator.start();
    }

    /**
     * Flips one adapter position and refreshes the selection UI. The adapter's state listener also
     * triggers a refresh.
     */
    private void toggleSelection(int i) {
        this.adapter.toggleItemSelected(i);
        updateSelectionState();
    }

    private void updateTitle() {
        TextView textView = this.titleView;
        if (textView != null) {
            CloudAlbum cloudAlbum = this.album;
            // With no album, the title shows the literal text "null".
            textView.setText(cloudAlbum != null ? cloudAlbum.getAlbumName() : "null");
        }
        AlbumDetailAdapter albumDetailAdapter = this.adapter;
        if (albumDetailAdapter != null) {
            albumDetailAdapter.setHeaderLabel(this.album.getAlbumName());
        }
    }

    /**
     * The loading dialog is dismissed only after the items have been resolved. Edit mode and the
     * selection are left untouched, so the user returns to the same selection after sharing.
     */
    private void shareSelected() {
        showLoading(getString(R.string.waiting_process));
        ArrayList<CloudImageItem> arrayList = new ArrayList<>();
        Iterator<LabelItem> it = this.adapter.getSelectedItems().iterator();
        while (it.hasNext()) {
            ItemInfo itemInfo = it.next().dataSource;
            if (itemInfo instanceof CloudImageItem) {
                arrayList.add((CloudImageItem) itemInfo);
            }
        }
        new CloudImageLoader(PhotoStatus.NORMAL).loadItems(arrayList, false, new ResultCallback<CloudImageInfo>() {

            @Override
            public void onResult(ArrayList<CloudImageInfo> list) {
                // The resolved infos are copied into a new list before control passes to the UI
                // thread, so the share screen gets a list separate from the loader's own.
                final ArrayList shareList = new ArrayList();
                Iterator<CloudImageInfo> it = list.iterator();
                while (it.hasNext()) {
                    shareList.add(it.next());
                }
                AlbumDetailActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        AlbumDetailActivity.this.dismissLoadingDialog();
                        PhotoShareAndProcessActivity.startShareFromCloud(AlbumDetailActivity.this, shareList, true, true);
                    }
                });
            }
        });
    }

    /**
     * When the album is empty, the empty view is pushed down by the height of the first grid child
     * (the header row, if one is laid out), and the grid is hidden with INVISIBLE so it keeps its
     * layout.
     */
    private void showEmptyView(boolean show) {
        if (show) {
            this.emptyView.setVisibility(View.VISIBLE);
            if (this.twoWayView.getChildAt(0) != null) {
                this.emptyView.setPadding(0, this.twoWayView.getChildAt(0).getHeight(), 0, 0);
            }
            this.twoWayView.setVisibility(View.INVISIBLE);
            this.downloadButton.setVisibility(View.INVISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
            this.twoWayView.setVisibility(View.VISIBLE);
            View view = this.downloadButton;
            int i = 0;
            if (this.isRestrictedAlbum) {
                i = 8;
            }
            view.setVisibility(i);
        }
        // This runs after both branches, so the download button ends GONE whether or not the album
        // is empty.
        this.downloadButton.setVisibility(View.GONE);
    }

    /**
     * The popup is inflated once. Its single listener routes delete_album_tv, export_tv, modify_tv
     * and remove_tv by id, and it dismisses the popup after any click.
     */
    private void showPopupMenu(View anchor) {
        if (this.popupWindow == null) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.layout_album_detail_popup_menu, null);
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.delete_album_tv:
                            AlbumDetailActivity.this.closeAlbum();
                            break;
                        case R.id.export_tv:
                            AlbumDetailActivity.this.setEditMode(2);
                            ReportFacade.addItem(80101);
                            break;
                        case R.id.modify_tv:
                            // The list scrolls to the header before editing starts, so the header
                            // row with the editable title is on screen.
                            AlbumDetailActivity.this.twoWayView.scrollToPosition(0);
                            AlbumDetailActivity.this.editAlbumTitle(true);
                            break;
                        case R.id.remove_tv:
                            AlbumDetailActivity.this.setEditMode(3);
                            ReportFacade.addItem(80100);
                            break;
                    }
                    AlbumDetailActivity.this.popupWindow.dismiss();
                }
            };
            inflate.findViewById(R.id.add_tv).setOnClickListener(listener);
            inflate.findViewById(R.id.delete_tv).setOnClickListener(listener);
            inflate.findViewById(R.id.export_tv).setOnClickListener(listener);
            inflate.findViewById(R.id.remove_tv).setOnClickListener(listener);
            inflate.findViewById(R.id.modify_tv).setOnClickListener(listener);
            inflate.findViewById(R.id.delete_album_tv).setOnClickListener(listener);
            // A background drawable is set so that, being focusable and
            // outside-touchable, the popup closes on a touch outside it.
            this.popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            this.popupWindow.setFocusable(true);
            this.popupWindow.setOutsideTouchable(true);
        }
        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.album_detail_popup_menu_width);
        // x = −(menu width − two thirds of the anchor width) and y = −one third of the anchor
        // height. For example, with a 400 px menu and a 96×96 anchor, x = −(400 − 64) = −336 and y
        // = −32. The popup's right edge then lands two thirds of the way across the anchor.
        this.popupWindow.showAsDropDown(anchor, -(dimensionPixelSize - anchor.getWidth() * 2 / 3), -anchor.getHeight() / 3);
    }

    /**
     * Puts the album under "key_album_info" inside a "bundle" extra, which is exactly the layout
     * parseIntent reads. NEW_TASK lets any caller start the activity.
     */
    public static void start(Activity activity, CloudAlbum cloudAlbum) {
        String str = "name=" + cloudAlbum.getAlbumName();
        Intent intent = new Intent(activity, AlbumDetailActivity.class);
        intent.putExtra("key_staytime", "CloudAlbum_Detail");
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_album_info", cloudAlbum);
        intent.putExtra("bundle", bundle);
        // A failed launch is only logged, so the caller gets
        // no signal.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used instead of removeSelectedFromAlbum for gif and video albums, through menu 13. An empty
     * selection shows a toast. Otherwise the items are resolved and then deleted through
     * PhotoDeleter with a confirmation whose title carries the count. For example, 3 selected
     * items are formatted into cloud_delete_title as 3.
     */
    private void deleteSelectedFromCloud() {
        ArrayList<CloudImageItem> arrayList = new ArrayList<>();
        Iterator<LabelItem> it = this.adapter.getSelectedItems().iterator();
        while (it.hasNext()) {
            arrayList.add((CloudImageItem) it.next().dataSource);
        }
        if (arrayList.size() <= 0) {
            ToastUtils.show(R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
        } else if (arrayList.size() > 0) {
            new CloudImageLoader(PhotoStatus.NORMAL).loadItems(arrayList, false, new ResultCallback<CloudImageInfo>() {

                @Override
                public void onResult(ArrayList<CloudImageInfo> arrayList) {
                    // The resolved list is copied with a presized capacity before the hop to the
                    // UI thread, and the deleter receives that copy.
                    final ArrayList arrayList2 = new ArrayList(arrayList.size());
                    arrayList2.addAll(arrayList);
                    AlbumDetailActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (!AlbumDetailActivity.this.isRestrictedAlbum) {
                                ReportFacade.addItem(84778);
                            }
                            new PhotoDeleter().deleteWithTips(PhotoDeleter.PhotoSource.COMMON_CLOUD, false, AlbumDetailActivity.this, arrayList2, String.format(GalleryActionUtils.getStringRes(R.string.cloud_delete_title), Integer.valueOf(arrayList2.size())), GalleryActionUtils.getStringRes(R.string.cloud_delete_sub_title), new PhotoDeleter.DeleteCallback() {

                                @Override
                                public void onSuccess() {
                                    // Only a successful delete leaves edit mode here. onError and
                                    // onCancel leave the selection in place.
                                    AlbumDetailActivity.this.setEditMode(0);
                                    AlbumDetailActivity.this.adapter.notifyDataSetChanged();
                                    ReportFacade.addItem(80573);
                                    if (!AlbumDetailActivity.this.isRestrictedAlbum) {
                                        ReportFacade.addItem(84780);
                                    }
                                }

                                @Override
                                public void onResult(ArrayList<AbsImageInfo> arrayList) {
                                    if (!AlbumDetailActivity.this.isRestrictedAlbum) {
                                        ReportFacade.addItem(84779);
                                    }
                                }

                                @Override
                                public void onError() {
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    private void closeAlbum() {
        // An album with upload state 1 cannot be closed, and only a toast is shown.
        // onItemLongClick also refuses edit mode in that state.
        if (this.album.getUploadState() == 1) {
            ToastUtils.show(R.string.photo_not_support_edit, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(this.activity, AlbumDetailActivity.class);
        dialogBuilder.setTitle(getString(R.string.cloud_album_close_tips_title));
        dialogBuilder.setMessage(getString(R.string.cloud_album_close_tips));
        // The positive button keeps the album and the negative button closes it. Closing first
        // needs a network connection; without one, only a no-network toast is shown.
        dialogBuilder.setPositiveButton(R.string.cloud_album_no_delete, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialogBuilder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (NetworkUtils.isNetConnected(AlbumDetailActivity.this)) {
                    AlbumDetailActivity.this.showLoading(AlbumDetailActivity.this.getString(R.string.processing_close_album));
                    ReportFacade.addItem(80583);
                    CloudImageManager.getInstance().queryAlbumDetail(AlbumDetailActivity.this.album, new AlbumDeleter.AlbumDeleteCallback() {

                        @Override
                        public void onResult(final int i, final CloudAlbum cloudAlbum) {
                            // The result arrives off the main thread. It is posted to the UI
                            // thread and ignored once the activity is dead. Result 0 finishes the
                            // activity and any other value shows a failure toast.
                            AlbumDetailActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (AlbumDetailActivity.this.isActivityAlive()) {
                                        AlbumDetailActivity.this.dismissLoadingDialog();
                                        if (i == 0) {
                                            ToastUtils.show(R.string.delete_album_success, ToastUtils.TipType.TYPE_GREEN);
                                            AlbumDetailActivity.this.finish();
                                            return;
                                        }
                                        ToastUtils.show(R.string.delete_album_fail, ToastUtils.TipType.TYPE_ORANGE);
                                    }
                                }
                            });
                        }
                    });
                    return;
                }
                ToastUtils.show(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
            }
        });
        if (!isFinishing()) {
            dialogBuilder.createDialog(2).show();
        }
    }

    /**
     * May be called from any thread and posts to the UI thread. It hides both the loading dialog
     * and the loading view in every case. The items are enqueued as an "init" ItemTag only when
     * result is 0 and the list is non-empty; a non-zero result or an empty list shows the empty
     * view. For example, result −1 from a cache miss shows the empty view.
     */
    private void onPhotosLoaded(final int result, final ArrayList<CloudImageItem> items) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlbumDetailActivity.this.dismissLoadingDialog();
                if (AlbumDetailActivity.this.loadingView != null) {
                    AlbumDetailActivity.this.loadingView.hide();
                }
                if (result == 0) {
                    ArrayList<CloudImageItem> list = items;
                    if (list != null && list.size() > 0) {
                        AlbumDetailActivity.this.showEmptyView(false);
                        ItemTag itemTag = new ItemTag("init");
                        itemTag.tag = items;
                        AlbumDetailActivity.this.adapter.enqueue(itemTag);
                    } else {
                        AlbumDetailActivity.this.showEmptyView(true);
                    }
                } else {
                    AlbumDetailActivity.this.showEmptyView(true);
                }
            }
        });
    }

    public void editAlbumTitle(final boolean editing) {
        AlbumDetailAdapter albumDetailAdapter = this.adapter;
        if (albumDetailAdapter != null && albumDetailAdapter.getItemCount() > 0) {
            // The header is scrolled into place first. setHeaderChecked runs 200 ms later, after
            // the scroll to position 0 has been posted, so the header row exists by then.
            this.twoWayView.scrollToPosition(0);
            this.twoWayView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    AlbumDetailActivity.this.adapter.setHeaderChecked(editing);
                }
            }, 200L);
            ReportFacade.addItem(80097);
        }
    }

    @Override
    public void onItemClick(View view, int i) {
        if (this.adapter != null) {
            if (this.editMode != 0) {
                // In edit mode a click on a section's tv_backup toggles that position, and so does
                // a click on a photo's select mark. A click elsewhere on a photo opens the
                // selectable preview with every photo row, and toggles made there are mapped back
                // to grid positions by path through indexOfPath.
                if (view.getId() == R.id.tv_backup) {
                    toggleSelection(i);
                } else if (1 == this.adapter.getItemViewType(i)) {
                    if (view.getId() == R.id.img_photo_select_mark) {
                        toggleSelection(i);
                        return;
                    }
                    String url = this.adapter.getItem(i).dataSource.getUrl();
                    ArrayList<GalleryItem> arrayList = new ArrayList<>();
                    for (GalleryItem galleryItem : this.adapter.getDisplayList()) {
                        if (galleryItem.itemType == 1) {
                            arrayList.add(galleryItem);
                        }
                    }
                    SelectCommonPhotoViewActivity.startShellMode(this, url, true, true, 0, arrayList, new SelectCommonPhotoViewActivity.OnImageSelectListener() {

                        @Override
                        public void onSelectionChanged(AbsImageInfo absImageInfo, boolean z) {
                            AlbumDetailActivity.this.toggleSelection(AlbumDetailActivity.this.adapter.indexOfPath(AlbumDetailActivity.this.adapter.getDisplayList(), absImageInfo.getKey()));
                        }
                    });
                }
            } else {
                GalleryItem item = this.adapter.getItem(i);
                if (item != null) {
                    // In browse mode, tapping the header title starts the rename unless the header
                    // is hidden or the album is restricted. Tapping a photo opens the cloud
                    // viewer: a restricted album and gif or video albums use the shared preview
                    // with different source codes, and plain albums use the shell mode with the
                    // album id.
                    if (item.itemType == 5) {
                        int id = view.getId();
                        if ((id == R.id.et_head_title || id == R.id.tv_head_title) && !this.adapter.getItem(i).hidden && !this.isRestrictedAlbum) {
                            editAlbumTitle(true);
                        }
                    } else if (item.itemType == 1 && (item.dataSource instanceof CloudImageItem)) {
                        String path = ((CloudImageItem) item.dataSource).getUrl();
                        ArrayList<CloudImageItem> selectedImageInfos = this.adapter.getSelectedImageInfos();
                        if (this.isRestrictedAlbum) {
                            CloudPhotoViewActivity.startSharedPreview(this, path, null, selectedImageInfos, 84, false, true);
                        } else if (!this.isGifAlbum && !this.isVideoAlbum) {
                            CloudPhotoViewActivity.startShellMode(this, path, this.album.getAlbumId(), selectedImageInfos, 25, false, false);
                        } else {
                            CloudPhotoViewActivity.startSharedPreview(this, path, null, selectedImageInfos, 69, false, false);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int i) {
        if (this.adapter != null) {
            // Every long click vibrates for 100 ms, even when none of the branches below applies.
            GalleryActionUtils.vibrate(100L);
            // Gif and video albums enter mode 1. Otherwise an album already in edit mode switches
            // to mode 4, and one in browse mode enters mode 4 unless its upload state is 1. In
            // each case the pressed item is then selected.
            if (this.isVideoAlbum || this.isGifAlbum) {
                setEditMode(1);
                toggleSelection(i);
            } else if (this.editMode != 0) {
                setEditMode(4);
                toggleSelection(i);
            } else if (this.album.getUploadState() != 1) {
                setEditMode(4);
                toggleSelection(i);
            }
        }
    }

    @Override
    public boolean onItemAction(int i, ExportRequest exportRequest) {
        // Every menu action first passes the current selection to the export request, whichever id
        // was chosen.
        ArrayList<CloudImageItem> arrayList = new ArrayList<>();
        Iterator<LabelItem> it = this.adapter.getSelectedItems().iterator();
        while (it.hasNext()) {
            ItemInfo itemInfo = it.next().dataSource;
            if (itemInfo instanceof CloudImageItem) {
                arrayList.add((CloudImageItem) itemInfo);
            }
        }
        exportRequest.setActivityWithShareItems(this, arrayList);
        // Ids 1, 3 and 17 return false. For id 1, the report depends on whether the selection came
        // from export mode (2) or long-click mode (4). Mode 1 adds no report.
        if (i == 3 || i == 17 || i == 1) {
            if (i == 1) {
                int mode = this.editMode;
                if (mode == 2) {
                    ReportFacade.addItem(80623);
                } else if (mode == 4) {
                    ReportFacade.addItem(80624);
                }
            }
            return false;
        } else if (i == 16 || i == 4) {
            if (!this.isRestrictedAlbum) {
                exportRequest.hasHeader = true;
            }
            exportRequest.sortOrder = 14;
            return false;
        } else if (i == 13) {
            if (this.isGifAlbum || this.isVideoAlbum) {
                deleteSelectedFromCloud();
            } else {
                removeSelectedFromAlbum();
            }
            return true;
        } else if (i == 5) {
            if (!(arrayList.isEmpty() || this.isRestrictedAlbum)) {
                ReportFacade.addItem(84778);
            }
            return false;
        } else if (i != 7) {
            return true;
        } else {
            exportRequest.isCompleted = true;
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // bottom_more_back slides bottomLayout back into place. Every other id is dispatched
        // below.
        if (id != R.id.bottom_more_back) {
            if (id == R.id.cloud_add) {
                // Opens the cloud picker with the current selection pre-chosen. Confirming uploads
                // the picked images into this album, and the begin-upload toast appears only while
                // the activity is alive.
                SelectPhotoManager.getInstance().setShowSort(false).setShowEdit(true).setMultiSelect(true).setAllowPreview(true).setSelectedRemoteItems(this.adapter.getSelectedImageInfos()).startCloudSelect(this, new SelectListener() {

                    @Override
                    public void onConfirm(FragmentActivity fragmentActivity, List<AbsImageInfo> list) {
                        GalleryActionUtils.uploadImages(AlbumDetailActivity.this, AlbumDetailActivity.this.album, list, 25, new GalleryActionUtils.UploadProgressCallback() {

                            @Override
                            public void onSuccess(int i, long j) {
                                GuideTipsReporter.reportGuideProgress(2, i);
                                if (AlbumDetailActivity.this.isActivityAlive()) {
                                    AlbumDetailActivity.this.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            ToastUtils.show(R.string.begin_upload, ToastUtils.TipType.TYPE_GREEN);
                                        }
                                    });
                                }
                            }
                        }, false);
                        ReportFacade.addItem(80579);
                    }
                });
                ReportFacade.addItem(80099);
            } else if (id == R.id.cloud_download) {
                setEditMode(2);
                ReportFacade.addItem(80101);
            } else if (id == R.id.detail_photo_rotation_btn) {
                removeSelectedFromAlbum();
            } else if (id == R.id.iv_close_editor) {
                setEditMode(0);
            } else if (id != R.id.main_title_back_btn) {
                if (id == R.id.main_title_more_btn) {
                    showPopupMenu(findViewById(R.id.main_title_more_btn));
                    ReportFacade.addItem(80577);
                } else if (id == R.id.main_title_more_tv) {
                    // Both select-all controls read their own label. If it says choose_all,
                    // everything is selected; otherwise the selection is cleared.
                    selectAll(this.moreTextView.getText().equals(getString(R.string.choose_all)));
                } else if (id == R.id.tv_bottom_wide) {
                    // The wide bottom button removes the selection only in modes 3 and 1. In other
                    // modes it does nothing.
                    int i = this.editMode;
                    if (i == 3) {
                        removeSelectedFromAlbum();
                    } else if (i == 1) {
                        removeSelectedFromAlbum();
                    }
                } else if (id == R.id.tv_bottom_wide_share) {
                    shareSelected();
                } else if (id == R.id.tv_editor_right) {
                    selectAll(this.editorRightView.getText().equals(getString(R.string.choose_all)));
                }
            } else if (this.editMode != 0) {
                setEditMode(0);
            } else {
                finishActivity();
            }
        } else {
            animateBottomMore(false);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // activity must be set before initViews, because the matchers created there read it.
        // Registering with EventBus before loadData means events posted while the first load runs
        // still reach onEvent.
        this.activity = this;
        setContentView(R.layout.activity_album_detail);
        initViews();
        updateTitle();
        BeaconReporter.reportWebImageSign("0");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CustomLoadingView customLoadingView = this.loadingView;
        if (customLoadingView != null) {
            customLoadingView.hide();
        }
        TwoWayView twoWayView = this.twoWayView;
        // Stopping the scroll halts any fling whose callbacks would otherwise keep touching views
        // after destroy.
        if (twoWayView != null) {
            twoWayView.stopScroll();
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs on the main thread with priority 1, so it sees events before lower-priority
     * subscribers. An expired token opens a login prompt that cannot be cancelled by touch:
     * cancelling login finishes the activity, and any login result reloads the album.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent imageEvent) {
        if (imageEvent.isTokenExpired()) {
            LoginPrompt fromActivity = LoginPrompt.fromActivity(this);
            fromActivity.setTitle(Html.fromHtml(getString(R.string.dialog_login_msg_login_expire)));
            fromActivity.setCancelable(false);
            fromActivity.showWithoutPrompt(new LoginCallback() {

                @Override
                public void onLoginCancelled() {
                    AlbumDetailActivity.this.finish();
                }

                @Override
                public void onLoginResult(boolean z) {
                    AlbumDetailActivity.this.loadData();
                }
            });
            return;
        }
        int i = imageEvent.eventId;
        if (i == 1) {
            if (isActivityAlive()) {
                CloudImageInfo cloudImageInfo = (CloudImageInfo) imageEvent.data;
                // Event 1 adds a single image only if it belongs to this album (its albumType
                // field is compared with the album id), has a non-empty path, and is not already
                // in the adapter. The path check stops duplicate rows when the same upload is
                // reported twice.
                if (!(cloudImageInfo == null || this.album.getAlbumId() != cloudImageInfo.albumType || TextUtils.isEmpty(cloudImageInfo.path) || this.adapter.findPhotoByPath(cloudImageInfo.path) != null)) {
                    ArrayList<CloudImageInfo> arrayList = new ArrayList<>();
                    arrayList.add(cloudImageInfo);
                    ArrayList<CloudImageItem> fromCloudList = CloudImageItem.fromCloudList(arrayList);
                    ItemTag itemTag = new ItemTag("add");
                    itemTag.tag = fromCloudList;
                    this.adapter.enqueue(itemTag);
                    if (this.loadingView != null) {
                        this.loadingView.hide();
                    }
                }
            }
        } else if (i != 4) {
            if (i != 24) {
                switch (i) {
                    case 12:
                        // Event 12 reloads the whole album on success and is ignored on failure.
                        if (imageEvent.isSuccess()) {
                            loadData();
                            return;
                        }
                        return;
                    case 13:
                        // Events 13 and 14 both enqueue a "delete" tag on success. They differ
                        // only in the failure message and in how it is shown. Either way the
                        // loading dialog is dismissed.
                        if (imageEvent.isSuccess() && imageEvent.data != null && (imageEvent.data instanceof ArrayList) && isActivityAlive()) {
                            ArrayList<CloudImageItem> fromCloudList2 = CloudImageItem.fromCloudList((ArrayList) imageEvent.data);
                            ItemTag itemTag2 = new ItemTag("delete");
                            itemTag2.tag = fromCloudList2;
                            this.adapter.enqueue(itemTag2);
                        } else {
                            ToastUtils.show(R.string.album_detail_delete_photo_failed, ToastUtils.TipType.TYPE_ORANGE);
                        }
                        dismissLoadingDialog();
                        return;
                    case 14:
                        if (imageEvent.isSuccess() && imageEvent.data != null && (imageEvent.data instanceof ArrayList) && isActivityAlive()) {
                            ArrayList<CloudImageItem> fromCloudList3 = CloudImageItem.fromCloudList((ArrayList) imageEvent.data);
                            ItemTag itemTag3 = new ItemTag("delete");
                            itemTag3.tag = fromCloudList3;
                            this.adapter.enqueue(itemTag3);
                        } else {
                            ToastUtils.showTopTipByRes(R.string.album_detail_remove_photo_failed, ToastUtils.TipType.TYPE_ORANGE);
                        }
                        dismissLoadingDialog();
                        return;
                    default:
                        return;
                }
            } else if (imageEvent.isSuccess() && imageEvent.data != null && (imageEvent.data instanceof CloudAlbum) && isActivityAlive()) {
                CloudAlbum cloudAlbum = (CloudAlbum) imageEvent.data;
                // A rename event applies only when both id and type match this album. It updates
                // the header row, the album object, the header label and the title bar, so they
                // all show the new name.
                if (cloudAlbum.getAlbumId() == this.album.getAlbumId() && cloudAlbum.getAlbumType() == this.album.getAlbumType()) {
                    LabelItem item = this.adapter.getItem(0);
                    if (item != null && item.itemType == 5) {
                        item.title = cloudAlbum.getAlbumName();
                    }
                    this.album.setAlbumName(cloudAlbum.getAlbumName());
                    this.adapter.setHeaderLabel(cloudAlbum.getAlbumName());
                    this.titleView.setText(cloudAlbum.getAlbumName());
                    ReportFacade.addItem(80580);
                    ToastUtils.showTopTipByRes(R.string.album_detail_modify_success, ToastUtils.TipType.TYPE_GREEN);
                }
            } else if (isActivityAlive()) {
                // A failed rename shows the no_network message when the quota flag is set, and the
                // modify-failed message otherwise. Both dismiss the loading dialog.
                if (imageEvent.isQuotaExceeded()) {
                    ToastUtils.showTopTipByRes(R.string.no_network, ToastUtils.TipType.TYPE_ORANGE);
                } else {
                    ToastUtils.showTopTipByRes(R.string.album_detail_modify_failed, ToastUtils.TipType.TYPE_ORANGE);
                }
                dismissLoadingDialog();
            }
        } else if (imageEvent.flag == this.album.getAlbumId() && imageEvent.count == this.album.getAlbumType()) {
            CloudAlbum cloudAlbum2 = (CloudAlbum) imageEvent.data;
            if (cloudAlbum2 != null) {
                this.album.setUploadState(cloudAlbum2.getUploadState());
            }
        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only the back key is consumed, and it leaves edit mode before
        // finishing.
        if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        if (this.editMode != 0) {
            setEditMode(0);
        } else {
            finishActivity();
        }
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The album-kind flags are cleared before parsing, because parseIntent only ever sets them
        // to true. Without the reset, the previous album's kind would carry over.
        setIntent(intent);
        this.isRestrictedAlbum = false;
        this.isGifAlbum = false;
        this.isVideoAlbum = false;
        parseIntent();
        updateTitle();
        loadData();
    }

    @Override
    protected void onPause() {
        // Stopping the scroll on pause halts any fling while the activity is in the background.
        super.onPause();
        TwoWayView twoWayView = this.twoWayView;
        if (twoWayView != null) {
            twoWayView.stopScroll();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The bundle is emptied after super has filled it, so a recreated activity restores no
        // saved state and rebuilds everything from its intent.
        bundle.clear();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Touches that no child consumes end any open title edit before normal handling.
        commitTitleEdit();
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public void onItemState(int i, ItemViewState itemViewState) {
        // itemViewState.position carries the action's state. For ids 3 and 17, state 1 shows the
        // processing dialog, and state 3 dismisses it and leaves edit mode.
        if (i == 3 || i == 17) {
            if (itemViewState != null) {
                int state = itemViewState.position;
                if (state == 1) {
                    showLoading(getString(R.string.waiting_process));
                } else if (state == 3) {
                    dismissLoadingDialog();
                    setEditMode(0);
                }
            }
        } else if (i == 16) {
            // Ids 16 and 7 leave edit mode as soon as state 1 is reported.
            if (itemViewState != null && itemViewState.position == 1) {
                setEditMode(0);
            }
        } else if (i == 7) {
            if (itemViewState != null && itemViewState.position == 1) {
                setEditMode(0);
            }
        } else if (i == 1) {
            if (itemViewState != null && itemViewState.position == 3) {
                // For id 1 at state 3, the report depends on whether everything was selected,
                // checked before edit mode is cleared (clearing it also clears the selection).
                if (this.adapter.isAllSelected()) {
                    ReportFacade.addItem(80625);
                } else {
                    ReportFacade.addItem(80626);
                }
                // Edit mode ends when menu 1's download succeeded (MoreMenuHandler puts the result in isHeader).
                if (itemViewState.isHeader) {
                    setEditMode(0);
                }
                ReportFacade.addItem(80104);
                ReportFacade.addItem(80567);
            }
        } else if (i == 5 && itemViewState != null) {
            // For id 5, state 1 only reports outside a restricted album. State 3 leaves edit mode,
            // rebinds every row and reports.
            int state = itemViewState.position;
            if (state == 1) {
                if (!this.isRestrictedAlbum) {
                    ReportFacade.addItem(84779);
                }
            } else if (state == 3) {
                setEditMode(0);
                this.adapter.notifyDataSetChanged();
                ReportFacade.addItem(80573);
                if (!this.isRestrictedAlbum) {
                    ReportFacade.addItem(84780);
                }
            }
        }
    }

    /**
     * These three BaseTaskAdapter.TaskCallbacks methods are no-ops in this activity.
     */
    public void onTaskStart(String str) {
    }

    public void onTaskRunning(String str) {
    }

    public void onTaskComplete(String str) {
    }
}
