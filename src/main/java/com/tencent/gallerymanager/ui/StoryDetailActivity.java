/*
 * Shows the images of one story, looked up in CitySettings by the id passed in the launching
 * intent, as a vertical spannable grid driven by StoryImageAdapter. The activity switches between
 * a normal view and three editing modes (upload, upload-all, remove) through setEditMode, which
 * swaps the normal and editor bars and puts the adapter into the matching EditMode; selection
 * changes come back through updateSelectionUi. Story data is reloaded from several sources:
 * StoryEvent on the EventBus, StoryObserverRegistry callbacks and refreshStory, while
 * GifUpdateEvent patches or removes single items. EventBus registration spans onCreate to
 * onDestroy, but the story observer is registered only between onResume and onPause.
 */
package com.tencent.gallerymanager.ui;

import com.tencent.gallerymanager.util.GalleryActionUtils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.AbsImageInfo;
import com.tencent.gallerymanager.bean.AlbumItem;
import com.tencent.gallerymanager.bean.EventPayload;
import com.tencent.gallerymanager.bean.ImageInfo;
import com.tencent.gallerymanager.bean.ImageInfoUtil;
import com.tencent.gallerymanager.bean.StoryImageInfo;
import com.tencent.gallerymanager.bean.StoryInfo;
import com.tencent.gallerymanager.d.ImageActionListener;
import com.tencent.gallerymanager.d.ImageSelectionListener;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.j.GifUpdateEvent;
import com.tencent.gallerymanager.j.StoryEvent;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.n.AccountManager;
import com.tencent.gallerymanager.ui.a.DataChangeListener;
import com.tencent.gallerymanager.ui.a.EditMode;
import com.tencent.gallerymanager.ui.a.StoryImageAdapter;
import com.tencent.gallerymanager.ui.b.BaseActivity2;
import com.tencent.gallerymanager.ui.components.b.LayoutConfig;
import com.tencent.gallerymanager.ui.components.twowayview.SpacingItemDecoration;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayView;
import com.tencent.gallerymanager.ui.login.LoginDialogBuilder;
import com.tencent.gallerymanager.ui.view.CloudButton;
import com.tencent.gallerymanager.v.ShareManager;
import com.tencent.gallerymanager.w.CitySettings;
import com.tencent.gallerymanager.x.OnScrollListener;
import com.tencent.gallerymanager.x.StoryChangeEvent;
import com.tencent.gallerymanager.x.StoryChangeInfo;
import com.tencent.gallerymanager.x.StoryObserverRegistry;
import com.tencent.gallerymanager.y.DelayUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

/**
 * The activity is itself the listener for its views and for the adapter's selection, action and
 * data callbacks. The editMode field and the adapter's EditMode are kept in step only by going
 * through setEditMode.
 */
public class StoryDetailActivity extends BaseActivity2 implements
        View.OnClickListener, ImageSelectionListener, ImageActionListener,
        DataChangeListener, OnScrollListener {

    static final String TAG = StoryDetailActivity.class.getSimpleName();

    // 编辑状态: 3 备份, 4 全部备份, 5 普通, 6 移除
    private int editMode = 5;

    private View rootLayout;
    /* Top bar start */
    private View topBarView; // topbar，返回 右键设置
    private TextView titleView;
    CloudButton cloudButton;
    View uploadView;
    private View moreView;

    private View backView, deleteView, shareView, closeEditorView,
            bottomWideView;
    View centerView;
    private View editorTopBar, topShadowView, editorBottomBar,
            commonEditorLayout;
    private TextView editorTitleView, editorRightView;
    /* Top bar end */

    // 列表
    TwoWayView recyclerView;

    // adapter
    StoryImageAdapter adapter;

    // 图片加载
    private GlideImageLoader<StoryImageInfo> imageLoader;

    /**
     * Passed unchanged to SelectActivity.launchWithOption from the more menu; nothing in this
     * class assigns it, so it keeps its default of 0.
     */
    private int selectOption;

    /**
     * Set to this activity in onCreate.
     */
    Context context;

    // 记忆故事
    private int storyId;

    /**
     * The story as last read from CitySettings; it is replaced on every reload and is null when
     * the lookup finds nothing.
     */
    StoryInfo storyInfo;

    /**
     * Created on the first showMoreMenu call and reused afterwards; the menu-item cases in onClick
     * call dismiss on it, so they rely on the menu having been shown first.
     */
    private PopupWindow popupMenu;

    /**
     * Pixel gap from LayoutConfig, used for both axes of the grid decoration.
     */
    private int spacing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_classify_detail);
        // Must run before initViews, because the adapter is built with storyId and the first load
        // reads storyInfo.
        readIntentData();
        initViews();

        // 注册事件
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    /**
     * With no intent, storyId and storyInfo keep their defaults (0 and null). With an intent that
     * lacks the extra, storyId becomes -1 and storyInfo is whatever CitySettings returns for -1.
     */
    private void readIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            storyId = intent.getIntExtra("extra_story_id", -1);
            storyInfo = CitySettings.getInstance().getStory(storyId);
        }
    }

    /**
     * Wires the bars, grid, image loader and adapter, registers one listener per EditMode, then
     * performs the first non-reload load. The adapter must exist before loadStoryData, because
     * that method calls into it. The title falls back to an empty string when the story is missing
     * or has no title.
     */
    private void initViews() {
        String title = "";
        if (storyInfo != null && !TextUtils.isEmpty(storyInfo.title)) {
            title = storyInfo.title;
        }

        spacing = LayoutConfig.getInstance(this).getSpacing();

        rootLayout = findViewById(R.id.rl_root);

        /* Top bar start */
        topBarView = findViewById(R.id.include_top_bar);
        editorTopBar = findViewById(R.id.include_editor_top_bar);
        topShadowView = findViewById(R.id.iv_top_bar_shadow);
        editorBottomBar = findViewById(R.id.include_editor_bottom_bar);
        commonEditorLayout = findViewById(R.id.common_editor_layout);
        titleView = (TextView) findViewById(R.id.tv_top_bar_title);
        editorTitleView = (TextView) findViewById(R.id.tv_editor_title);
        editorRightView = (TextView) findViewById(R.id.tv_editor_right);
        uploadView = findViewById(R.id.iv_title_upload);
        backView = findViewById(R.id.iv_back);
        deleteView = findViewById(R.id.iv_editor_delete);
        shareView = findViewById(R.id.iv_editor_share);
        centerView = findViewById(R.id.iv_editor_center);
        closeEditorView = findViewById(R.id.iv_close_editor);
        bottomWideView = findViewById(R.id.tv_bottom_wide);
        moreView = findViewById(R.id.iv_more);
        cloudButton = (CloudButton) findViewById(R.id.btn_top_cloud);

        moreView.setVisibility(View.GONE);

        recyclerView = (TwoWayView) findViewById(R.id.two_way_view);

        /* Top bar end */

        backView.setOnClickListener(this);
        editorRightView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        centerView.setOnClickListener(this);
        closeEditorView.setOnClickListener(this);
        bottomWideView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        cloudButton.setOnClickListener(this);
        cloudButton.setNeedHide(true);

        uploadView.setOnClickListener(this);
        uploadView.setVisibility(View.VISIBLE);

        // 图片列表
        recyclerView = (TwoWayView) findViewById(R.id.two_way_view);
        // The same spacing on both axes keeps the gaps between rows equal to the gaps between
        // columns.
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, spacing));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLongClickable(true);
        recyclerView.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);

        imageLoader = new GlideImageLoader<>(this);
        imageLoader.setPreloadCount(10);
        // The adapter receives the story id as well as the loader, so the adapter and the activity
        // refer to the same story.
        adapter = new StoryImageAdapter(this, imageLoader, storyId);

        // 选中数量变化
        adapter.setSelectCountListener(new StoryImageAdapter.SelectCountListener() {
            @Override
            public void onSelectCountChanged(boolean isAllSelect, int selectedCount) {
                // Every change in the number of selected items refreshes the editor title and the
                // enabled state of the buttons.
                updateSelectionUi(isAllSelect, selectedCount);
            }
        });

        // The adapter calls one listener when it enters the matching EditMode. These listeners
        // only toggle bar views. setEditMode handles the top bars and editor bars, so both places
        // touch bottomWideView and must be kept consistent when a mode changes.
        adapter.setModeListener(EditMode.NONE, new StoryImageAdapter.EditModeListener() {

            @Override
            public void onModeChanged() {
                // 隐藏删除功能
                bottomWideView.setVisibility(View.INVISIBLE);
                // 上传出现
                uploadView.setVisibility(View.VISIBLE);
            }
        });

        adapter.setModeListener(EditMode.UPLOAD, new StoryImageAdapter.EditModeListener() {

            @Override
            public void onModeChanged() {
                // 上传出现
                uploadView.setVisibility(View.VISIBLE);

                // 展现删除
                deleteView.setVisibility(View.VISIBLE);
                // 展现分享
                shareView.setVisibility(View.VISIBLE);

                // 隐藏删除功能
                bottomWideView.setVisibility(View.INVISIBLE);

            }
        });

        // Upload-all hides the delete and share icons and removes the cloud button from layout,
        // leaving only the center action in the editor bar.
        adapter.setModeListener(EditMode.UPLOAD_ALL, new StoryImageAdapter.EditModeListener() {

            @Override
            public void onModeChanged() {
                uploadView.setVisibility(View.VISIBLE);

                // 隐藏删除
                deleteView.setVisibility(View.INVISIBLE);
                // 隐藏分享
                shareView.setVisibility(View.INVISIBLE);
                // 隐藏删除功能
                bottomWideView.setVisibility(View.INVISIBLE);

                uploadView.setVisibility(View.INVISIBLE);

                // 隐藏云按钮
                cloudButton.setVisibility(View.GONE);

            }
        });

        // Remove mode shows the wide bottom button; onClick turns a tap on it into a return to
        // normal mode.
        adapter.setModeListener(EditMode.REMOVE, new StoryImageAdapter.EditModeListener() {

            @Override
            public void onModeChanged() {
                uploadView.setVisibility(View.VISIBLE);

                // 隐藏删除
                deleteView.setVisibility(View.INVISIBLE);
                // 隐藏分享
                shareView.setVisibility(View.INVISIBLE);
                // 展现删除功能
                bottomWideView.setVisibility(View.VISIBLE);

                // 展现云相册
                cloudButton.setVisibility(View.VISIBLE);

            }
        });

        // Gives the adapter the title read in readIntentData; loadStoryData overwrites it with
        // storyInfo.title whenever the story exists.
        adapter.setStoryTitle(title);
        adapter.setHeaderListener(new StoryImageAdapter.HeaderListener() {
            @Override
            public void onHeaderClick() {
            }
        });

        // Registering the activity here routes the adapter's callbacks to the overridden methods
        // below, including onItemClick and onItemLongClick.
        adapter.addDataChangeListener(this);
        adapter.addSelectionListener(this);
        adapter.addActionListener(this);

        recyclerView.setAdapter(adapter);

        // 设置RecyclerView
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 40);
        // With the item view cache at 0, off-screen holders go straight to the recycled pool,
        // which keeps up to 40 holders of view type 1, the type that onItemClick treats as an
        // image cell.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Only photo holders are told when they are recycled; the instanceof check skips
                // the header and any other holder types.
                if (holder != null
                        && holder instanceof StoryImageAdapter.PhotoItemViewHolder) {
                    ((StoryImageAdapter.PhotoItemViewHolder) holder).onViewRecycled();
                }
            }
        });

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the grid first commits a pending title edit. Returning false leaves
                // the event to the grid, so scrolling and item clicks still work.
                commitTitleEdit();
                return false;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // 顶部的阴影
        initTopBarShadow(topShadowView);
        // Called after setAdapter, so the loader is tied to a grid that already has its adapter.
        imageLoader.attach(recyclerView, adapter, adapter);

        // Turning off change animations stops item updates from cross-fading cells.
        if (recyclerView.getItemAnimator() instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // 初始化
        setImmersiveMode(true);
        titleView.setText(title);
        // The screen starts in normal mode, so the editor bottom bar is hidden until setEditMode
        // shows it.
        editorBottomBar.setVisibility(View.INVISIBLE);

        // 动画
        titleView.setAlpha(0.f);
        // The title starts fully transparent. These two 300 ms alpha animators, together with
        // titleVisible, hold the fade state of the title bar text.
        titleFadeIn = ObjectAnimator.ofFloat(titleView, "Alpha", 0.f, 1.f);
        titleFadeOut = ObjectAnimator.ofFloat(titleView, "Alpha", 1.f, 0.f);
        titleFadeIn.setDuration(300);
        titleFadeOut.setDuration(300);

        // This is a first load, so an empty or missing story leaves the adapter without any
        // updateData call.
        loadStoryData(false);
    }

    /**
     * With isReload true the story is read again from CitySettings by storyId. On the first load,
     * if the story is null or has no images, updateData is not called; a reload always passes the
     * current images to the adapter.
     */
    private void loadStoryData(boolean isReload) {
        ArrayList<AbsImageInfo> images = new ArrayList<>();
        if (isReload) {
            // A reload re-reads the story, so images added or removed elsewhere are picked up
            // through the same storyId.
            storyInfo = CitySettings.getInstance().getStory(storyId);
        }
        if (storyInfo != null) {
            adapter.setStoryTitle(storyInfo.title);
            // storyInfo.imageList is copied into a fresh list, so the adapter never receives the
            // story's own list object.
            images.addAll(storyInfo.imageList);
        }
        if (images.size() > 0 || isReload) {
            // Tagged "init", unlike the "delete" tag that the GifUpdateEvent handler uses when it
            // removes images.
            EventPayload<AbsImageInfo> payload = new EventPayload<>(images, "init");
            adapter.updateData(payload);
        }
    }

    /**
     * Applies the same top margin to the given bar and to the editor top bar, so switching into or
     * out of editing does not move the header. Both views need RelativeLayout params, or the cast
     * throws ClassCastException.
     */
    @Override
    protected void setTopBarMargin(View targetView, int topSpace) {
        if (targetView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
            layoutParams.setMargins(0, topSpace, 0, 0);
            targetView.setLayoutParams(layoutParams);
        }
        // editor top layout
        if (editorTopBar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editorTopBar.getLayoutParams();
            layoutParams.setMargins(0, topSpace, 0, 0);
            editorTopBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Mirrors setTopBarMargin for the bottom: both the given view and the editor bottom bar get
     * the same bottom margin and need RelativeLayout params.
     */
    @Override
    protected void setBottomBarMargin(View targetView, int bottomSpace) {
        if (targetView != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, bottomSpace);
            targetView.setLayoutParams(layoutParams);
        }
        // editor bottom layout
        if (editorBottomBar != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) editorBottomBar.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, bottomSpace);
            editorBottomBar.setLayoutParams(layoutParams);
        }
    }

    /**
     * Estimates pixels scrolled as (first visible position + 1) × height of the first child, minus
     * that child's decorated bottom. For example, position 0, height 300 and bottom 220 give 80.
     * The estimate assumes every row is as tall as the first child, and negative results are
     * clamped to 0.
     */
    final int getScrollOffset() {
        if (recyclerView == null || adapter == null || adapter.getCount() <= 0) {
            return 0;
        } else {
            View view = recyclerView.getChildAt(0);
            if (view != null) {
                // The cast assumes the grid uses SpannableGridLayoutManager; any other layout
                // manager would throw ClassCastException here.
                SpannableGridLayoutManager layoutManager = ((SpannableGridLayoutManager) recyclerView.getLayoutManager());
                int scrollY = ((layoutManager.findFirstVisiblePosition() + 1) * view.getHeight());
                scrollY -= layoutManager.getDecoratedBottom(view);

                return scrollY > -1 ? scrollY : 0;
            } else {
                return 0;
            }
        }
    }

    /**
     * editMode is stored before the adapter check, but the views change only when an adapter
     * exists. Modes 3, 4 and 6 clear the selection and switch the adapter into editing. Mode 5
     * leaves editing and restores the status bar colour. Any other value only triggers the final
     * refresh.
     */
    private void setEditMode(int editType) {
        this.editMode = editType;
        if (adapter != null) {
            switch (editType) {

                case 3: // 备份
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    editorBottomBar.setVisibility(View.VISIBLE);
                    bottomWideView.setVisibility(View.INVISIBLE);
                    commonEditorLayout.setVisibility(View.INVISIBLE);
                    centerView.setVisibility(View.VISIBLE);
                    adapter.clearSelection();
                    adapter.setEditing(true);
                    adapter.setEditMode(EditMode.UPLOAD);
                    break;
                case 4: // 全部备份
                    // Upload-all needs at least one item. With none, a toast is shown and the
                    // method returns before any view change or refresh.
                    if (adapter.getCount() < 1) {
                        ToastUtils.show(R.string.cloud_album_can_not_editor,
                                ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    editorBottomBar.setVisibility(View.VISIBLE);
                    // Only upload-all shows the common editor layout; upload and remove hide it.
                    commonEditorLayout.setVisibility(View.VISIBLE);
                    bottomWideView.setVisibility(View.INVISIBLE);
                    centerView.setVisibility(View.VISIBLE);
                    adapter.clearSelection();
                    adapter.setEditing(true);
                    adapter.setEditMode(EditMode.UPLOAD_ALL);
                    break;
                case 5: // 普通
                    topBarView.setVisibility(View.VISIBLE);
                    editorTopBar.setVisibility(View.INVISIBLE);
                    editorBottomBar.setVisibility(View.INVISIBLE);
                    bottomWideView.setVisibility(View.INVISIBLE);
                    centerView.setVisibility(View.INVISIBLE);
                    // Only the return to normal mode resets the status bar colour; the editing
                    // modes leave it as it is.
                    setStatusBarColor(R.color.standard_trans_black);
                    adapter.clearSelection();
                    adapter.setEditing(false);
                    adapter.setEditMode(EditMode.NONE);
                    break;

                case 6: // 移除
                    topBarView.setVisibility(View.INVISIBLE);
                    editorTopBar.setVisibility(View.VISIBLE);
                    editorBottomBar.setVisibility(View.VISIBLE);
                    commonEditorLayout.setVisibility(View.INVISIBLE);
                    bottomWideView.setVisibility(View.VISIBLE);
                    centerView.setVisibility(View.INVISIBLE);
                    adapter.clearSelection();
                    adapter.setEditing(true);
                    adapter.setEditMode(EditMode.REMOVE);
                    break;
                default:
                    break;
            }
            // A full refresh redraws every cell with the new editing flag and the cleared
            // selection.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * For example, 3 selected out of more: delete and share are enabled at full alpha, the title
     * shows the formatted count 3, and the right button reads choose_all. With 0 selected, both
     * buttons are disabled and dimmed to 0.3. The center button changes only its enabled state,
     * never its alpha.
     */
    private void updateSelectionUi(boolean isAllSelect, int selectedCount) {
        if (selectedCount > 0) {
            deleteView.setEnabled(true);
            shareView.setEnabled(true);
            deleteView.setAlpha(1.0f);
            shareView.setAlpha(1.0f);
            centerView.setEnabled(true);
            editorTitleView.setText(String.format(getString(R.string.select_count), selectedCount));
        } else {
            deleteView.setEnabled(false);
            shareView.setEnabled(false);
            deleteView.setAlpha(0.3f);
            shareView.setAlpha(0.3f);
            centerView.setEnabled(false);
            editorTitleView.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }
        if (isAllSelect) {
            editorRightView.setText(getString(R.string.choose_no_all));
        } else {
            editorRightView.setText(getString(R.string.choose_all));
        }
    }

    @Override
    protected View getTopBarView() {
        return topBarView;
    }

    @Override
    protected View getListView() {
        return recyclerView;
    }

    /**
     * Both animators are built in initViews. titleVisible starts false, which matches the title's
     * starting alpha of 0.
     */
    protected ObjectAnimator titleFadeIn, titleFadeOut;
    protected boolean titleVisible = false;

    /**
     * One handler serves the bar buttons and the popup menu items, dispatching on the view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_editor_center:
                // The center button acts only in the two upload modes (3 and 4); in any other mode
                // a tap does nothing.
                if (editMode == 3 || editMode == 4) {
                    // 备份预览
                    backupSelected();
                }
                break;
            case R.id.tv_bottom_wide:
                if (editMode == 6) {
                }
                setEditMode(5);
                break;
            case R.id.iv_editor_delete:
                // 删除
                if (adapter != null && adapter.getSelectedImages() != null && adapter.getSelectedImages().size() > 0) {
                    // The selection is handed over as a whole; deleteImages itself refuses while
                    // the adapter is processing.
                    deleteImages(adapter.getSelectedImages());
                }
                break;
            case R.id.iv_editor_share: {
                // 分享
                if (adapter != null) {
                    // The selection is copied before setEditMode(5) clears it in the adapter, so
                    // the share still gets the images that were chosen.
                    final ArrayList<AbsImageInfo> shareImages = new ArrayList<>(adapter.getSelectedImages());
                    setEditMode(5);
                    ShareManager.share(this, shareImages, new ShareManager.ShareCallback() {
                        @Override
                        public void onShareResult(int shareType, boolean success) {
                            // A successful share shows the success toast whatever the image count;
                            // a failure shows the fail toast.
                            if (success) {
                                if (shareImages.size() <= 1) {
                                    ToastUtils.show(R.string.toast_point_item_share_success,
                                            ToastUtils.TipType.TYPE_SUCCESS);
                                } else {
                                    ToastUtils.show(R.string.toast_point_item_share_success,
                                            ToastUtils.TipType.TYPE_SUCCESS);
                                }
                            } else {
                                ToastUtils.show(R.string.toast_point_item_share_fail,
                                        ToastUtils.TipType.TYPE_FAIL);
                            }
                        }
                    });
                }
                break;
            }
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_more:
                showMoreMenu(moreView);
                break;
            case R.id.iv_title_upload: {
                // Enters upload mode first, because setEditMode clears the selection, and only
                // then sets the adapter's batch mode. The reported event id depends on whether the
                // account is logged in.
                setEditMode(3);
                adapter.setBatchMode(true);
                if (AccountManager.getInstance().isLogin()) {
                    ReportFacade.report(80596);
                } else {
                    ReportFacade.report(80597);
                }
                break;
            }

            case R.id.btn_top_cloud:
                LoginDialogBuilder
                        .with(this)
                        .setMessage(Html.fromHtml(getString(R.string.dialog_login_msg_open_cloud)))
                        .setListener(new LoginDialogBuilder.ActionListener() {
                            @Override
                            public void onClick(int option) {
                            }
                        });
                break;
            case R.id.iv_close_editor:
                // 关闭编辑模式
                setEditMode(5);
                break;
            // Works as a select-all or deselect-all toggle keyed on isAllSelected, matching the
            // label that updateSelectionUi puts on this button.
            case R.id.tv_editor_right:
                if (adapter.isAllSelected()) {
                    adapter.setBatchMode(false);
                } else {
                    adapter.setBatchMode(true);
                }
                break;

            case R.id.menu_story_rename:
                popupMenu.dismiss();

            case R.id.menu_story_add:
                // Opens the picker with all current story images and the story id, then closes the
                // menu.
                SelectActivity.launchWithOption(this, adapter.getAllImages(), selectOption, storyId);
                popupMenu.dismiss();
                break;

            case R.id.menu_story_remove:
                // 进入删除模式
                setEditMode(6);
                // The menu is closed after remove mode is set, so the editor bars are already in
                // place when the popup goes away.
                popupMenu.dismiss();
                break;

            case R.id.men_story_close:
                popupMenu.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void onSectionClick(String albumSection) {
    }

    @Override
    public void onSectionLongClick(String albumSection) {
    }

    @Override
    public void onSectionChanged(String albumSection) {
        if (isAlive()) {
        }
    }

    @Override
    public void onItemClick(View view, int position) {

        // While editing, a tap on the backup view, the remark view or any type-1 cell toggles that
        // item's selection. Outside editing, a type-1 cell opens a video player or the photo
        // viewer. A tap on the backup view outside editing enters upload mode with that item
        // selected.
        if (adapter != null) {
            int type = adapter.getItemType(position);

            // 批量模式
            if (adapter != null
                    && adapter.isEditing()
                    && (view.getId() == R.id.tv_backup
                    || view.getId() == R.id.remark_tv
                    || 1 == type)) {
                adapter.toggleSelection(position);
            } else if (adapter != null && type == 1) {
                try {
                    StoryImageInfo storyImageInfo = adapter.getImageAt(position);
                    if (storyImageInfo != null) {
                        AbsImageInfo imageInfo = storyImageInfo.imageInfo;
                        // 视频播放
                        if (ImageInfoUtil.isVideo(imageInfo)) {
                            GalleryActionUtils.playVideo(StoryDetailActivity.this, imageInfo.path);
                        } else {
                            // Empties Glide's memory cache before handing off to the full-screen
                            // viewer.
                            com.bumptech.glide.Glide.get(getApplicationContext()).clearMemory();

                            // 预览图片
                            String sourcePath = imageInfo.getUpperKey();
                            ArrayList<AbsImageInfo> list = new ArrayList<>(adapter.getAllImages());
                            // The viewer receives the tapped image's key, the current title text
                            // and a copy of every story image, with 22 as the last argument.
                            PhotoViewActivity.launch(StoryDetailActivity.this, sourcePath, titleView.getText().toString(), list, 22);
                        }
                    }

                } catch (Exception e) {
                    // Any exception while opening the item is printed and swallowed, so the tap
                    // ends without opening anything instead of crashing the screen.
                    e.printStackTrace();
                }

            } else if (adapter != null && view.getId() == R.id.tv_backup) {
                // 进入备份模式
                setEditMode(3);
                // The toggle comes after setEditMode(3), because that call clears the selection;
                // toggling first would leave nothing selected.
                adapter.toggleSelection(position);
            }
        }
    }

    /**
     * A long press outside editing vibrates for 100 ms, enters upload-all mode and selects the
     * pressed item, with setEditMode first for the same reason as in onItemClick. While already
     * editing, long presses are ignored.
     */
    @Override
    public void onItemLongClick(View view, int position) {

        // 长按进入编辑备份模式
        if (adapter != null && !adapter.isEditing()) {
            GalleryActionUtils.vibrate(100L);
            setEditMode(4);
            // 切换选择
            adapter.toggleSelection(position);
        }
    }

    private void deleteImages(final ArrayList<AbsImageInfo> deleteImages) {
        // Deleting is refused with a toast while the adapter reports that it is processing.
        if (adapter.isProcessing()) {
            ToastUtils.show(R.string.str_classify_processing, ToastUtils.TipType.TYPE_ORANGE);
            return;
        }
        // The count is captured before the asynchronous delete, so the toast reflects what was
        // requested. Exactly 1 gives the singular toast; any other count, including 0 for a null
        // list, gives the plural one.
        final int deleteCount = null != deleteImages ? deleteImages.size() : 0;
        getDataManager().getImageManager().deleteImages(this, deleteImages,
                new IDataOperateListener<AbsImageInfo>() {
                    @Override
                    public void onItemsDeleted(ArrayList<AbsImageInfo> mediaItems, boolean subFile) {
                        if (deleteCount == 1) {
                            ToastUtils.show(R.string.toast_point_item_success,
                                    ToastUtils.TipType.TYPE_SUCCESS);
                        } else {
                            ToastUtils.show(R.string.toast_point_items_success,
                                    ToastUtils.TipType.TYPE_SUCCESS);
                        }
                    }

                    @Override
                    public void onComplete(boolean result) {
                        // onComplete only reports failures; success is already announced by
                        // onItemsDeleted.
                        if (!result) {
                            ToastUtils.show(R.string.toast_point_items_fail,
                                    ToastUtils.TipType.TYPE_FAIL);
                        }
                    }
                });
    }


    /**
     * Builds an AlbumItem named after the title bar text, with albumId 0, sortIndex 1 and type 0.
     * Only the dialog's right-hand option uploads the selection and returns to normal mode; any
     * other option leaves the editor open. A null selection shows no dialog.
     */
    private void backupSelected() {
        final ArrayList<AbsImageInfo> uploadList = adapter.getSelectedImages();
        if (uploadList != null) {
            final AlbumItem album = new AlbumItem();
            album.albumId = 0;
            album.sortIndex = 1;
            album.type = 0;
            album.name = titleView.getText().toString();

            LoginDialogBuilder
                    .with(this)
                    .setMessage(getString(R.string.dialog_login_msg_backup))
                    .setListener(new LoginDialogBuilder.ActionListener() {
                        @Override
                        public void onClick(int option) {
                            if (option == LoginDialogBuilder.OPTION_RIGHT) {
                                getDataManager().getUploadManager().upload(album, uploadList);
                                setEditMode(5);
                            }
                        }
                    });
        }
    }

    public void refreshStory() {

        // May be called from any thread; the work is posted to the UI thread because it touches
        // the adapter and can finish the activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StoryInfo currentStoryInfo = CitySettings.getInstance().getStory(storyId);
                // If the story has disappeared, the screen closes; otherwise the fresh story is
                // stored and the grid is reloaded.
                if (currentStoryInfo == null) {
                    finish();
                } else {
                    storyInfo = currentStoryInfo;
                    loadStoryData(true);
                }
            }
        });

    }

    private void showMoreMenu(View anchorView) {
        // The popup content is inflated once, and its items share this activity's onClick.
        if (popupMenu == null) {
            View popupView = LayoutInflater.from(this).inflate(R.layout.layout_story_detail_menu, null);
            popupView.findViewById(R.id.menu_story_rename).setOnClickListener(this);
            popupView.findViewById(R.id.menu_story_add).setOnClickListener(this);
            popupView.findViewById(R.id.menu_story_remove).setOnClickListener(this);
            popupView.findViewById(R.id.men_story_close).setOnClickListener(this);

            popupMenu = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // A background drawable together with focusable and outside-touchable lets a tap
            // outside the menu or the back key dismiss it.
            popupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupMenu.setFocusable(true);
            popupMenu.setOutsideTouchable(true);
        }

        int width = getResources().getDimensionPixelSize(R.dimen.album_detail_popup_menu_width);
        // For example, a width of 300 and an anchor of 90×60 give x = -(300 - 60) = -240 and y =
        // -20. The menu's right edge then sits two-thirds across the anchor, and the menu overlaps
        // the anchor's lower part.
        popupMenu.showAsDropDown(anchorView, -(width - anchorView.getWidth() * 2 / 3), -anchorView.getHeight() / 3);
    }

    public void onEventMainThread(StoryEvent message) {
        // Events arriving after the activity is no longer alive are dropped. Only state 1 triggers
        // a reload.
        if (message != null && isAlive()) {
            switch (message.state) {
                case 1:
                    loadStoryData(true);
                    break;

                default:
                    break;
            }
        }
    }

    public void onEventMainThread(GifUpdateEvent message) {
        if (isAlive()) {
            // Operation 3 refreshes the grid, operation 6 removes matching items and refreshes
            // them, and operation 4 sends a delete payload. Other operations are ignored.
            switch (message.getOperation()) {
                case 3:
                    // A refresh is skipped while the adapter is processing.
                    if (!adapter.isProcessing()) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 6:
                    if (message.images != null && message.images.size() > 0) {
                        for (int i = 0; i < message.images.size(); i++) {
                            ImageInfo info = message.images.get(i);
                            // Items are matched by upper key; a negative index means the image is
                            // not in this story, and that image is skipped.
                            int position = adapter.findIndex(adapter.getDataList(), info.getUpperKey());
                            if (position >= 0) {
                                adapter.removeAt(position);
                                adapter.notifyItemsChanged();
                            }
                        }
                        // After the removals, the whole event list is passed to refreshImages,
                        // including images that were not found.
                        adapter.refreshImages(new ArrayList<AbsImageInfo>(message.images));
                    }
                    break;
                case 4:
                    if (message.images != null && message.images.size() > 0) {
                        ArrayList<AbsImageInfo> storyImageDatas = new ArrayList<>();
                        storyImageDatas.addAll(message.images);
                        // The "delete" tag lets the adapter treat these images as removals rather
                        // than as a fresh list.
                        EventPayload<AbsImageInfo> payload = new EventPayload<>(storyImageDatas, "delete");
                        adapter.updateData(payload);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public static void launch(Context context, int storyId) {
        Intent intent = new Intent(context, StoryDetailActivity.class);
        // Tags the screen as "Story_Detail" and passes the story id that readIntentData reads
        // back.
        intent.putExtra("key_staytime", "Story_Detail");
        intent.putExtra("extra_story_id", storyId);
        context.startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                // Back while editing returns to normal mode and consumes the key; otherwise the
                // default handling runs.
                if (adapter != null && adapter.isEditing()) {
                    setEditMode(5);
                    return true;
                }
                break;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The observer is held only while the activity is in the foreground, so onStoryChanged
        // never fires while paused.
        StoryObserverRegistry.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on every resume, pairing with the unregister in onPause.
        StoryObserverRegistry.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is released and scrolling is stopped before the EventBus unregister, which
        // balances the register in onCreate so the bus no longer holds this activity.
        if (adapter != null) {
            adapter.release();
        }
        if (recyclerView != null) {
            recyclerView.stopScroll();
        }
        // 反注册事件
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity outside the grid also commit a pending title edit.
        commitTitleEdit();
        return super.onTouchEvent(event);
    }

    final void commitTitleEdit() {
        // Child 0 is assumed to be the header cell holding et_head_title. If that child has no
        // such view, or the box is not focused, nothing changes.
        if (adapter.getCount() > 0) {
            View titleView = recyclerView.getChildAt(0);
            if (titleView != null) {
                EditText titleET = (EditText) titleView.findViewById(R.id.et_head_title);
                if (titleET != null && titleET.isFocused()) {
                    titleET.clearFocus();
                    StoryImageInfo storyImageInfo = adapter.getImageAt(0);
                    String title = titleET.getText().toString();
                    // The text is written into item 0 only when its type is 5. The edit box is
                    // hidden and the title bar updated regardless of that type.
                    if (storyImageInfo.type == 5) {
                        storyImageInfo.selected = false;
                        storyImageInfo.title = title;
                    }
                    titleET.setVisibility(View.INVISIBLE);
                    this.titleView.setText(title);
                }
            }

        }
    }

    @Override
    public void onStoryChanged(final StoryChangeEvent event, StoryChangeInfo info) {

        // Story callbacks may arrive off the UI thread, so the reload is posted to it. Only
        // STORY_IMAGE_UPDATA reloads the grid, and the info argument is not read.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event) {

                    case STORY_IMAGE_UPDATA:
                        loadStoryData(true);
                        break;
                }

            }
        });
    }
}
