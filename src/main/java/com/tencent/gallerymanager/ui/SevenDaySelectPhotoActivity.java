/*
 * Shows the images held in the PhotoSelector singleton's config in a grouped grid and lets the
 * user pick among them before confirming or cancelling. Data is reloaded from PhotoSelector on
 * every onResume. The selection count shown is read from the static PhotoSelector.selectedItems
 * rather than from the adapter. Group rows expand on tap while other rows toggle selection, and
 * HeaderHelper keeps the header in step with scrolling. Close and the back key call cancel, the
 * bottom button calls confirm, and each then finishes the activity.
 */
package com.tencent.gallerymanager.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView.ItemAnimator;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.bean.AbsImageInfo;
import com.tencent.gallerymanager.bean.EventPayload;
import com.tencent.gallerymanager.bean.ImageGroupItem;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.listener.ImageSelectionListener;
import com.tencent.gallerymanager.selectphoto.PhotoSelector;
import com.tencent.gallerymanager.ui.adapter.DataChangeListener;
import com.tencent.gallerymanager.ui.adapter.EditMode;
import com.tencent.gallerymanager.ui.adapter.SevenDayAdapter;
import com.tencent.gallerymanager.ui.base.BaseActivity2;
import com.tencent.gallerymanager.ui.components.header.HeaderHelper;
import com.tencent.gallerymanager.ui.components.layout.LayoutConfig;
import com.tencent.gallerymanager.ui.view.GridSpaceDecoration;
import com.tencent.gallerymanager.util.ToastUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

public class SevenDaySelectPhotoActivity extends BaseActivity2 implements View.OnClickListener, ImageSelectionListener, DataChangeListener {
    RecyclerView recyclerView;
    SevenDayAdapter adapter;
    /**
     * Holds the config's list itself, reassigned on each loadImages; null when the config has
     * none.
     */
    private ArrayList<AbsImageInfo> selectedImages;
    private GlideImageLoader<ImageGroupItem> imagePreloader;
    private GridLayoutManager layoutManager;

    private LinearLayout headLayout;
    HeaderHelper headerHelper;
    private View closeView;
    private TextView oneKeyCleanButton;
    private TextView rightView;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_useless_photo);
        initViews();
        setImmersiveMode(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume rather than onCreate rebuilds the adapter data each time the screen
        // returns to the foreground.
        loadImages();
    }

    @Override
    public void onPathAdded(String path) {

    }

    @Override
    public void onPathRemoved(String path) {

    }

    @Override
    public void onPathUpdated(String path) {
        // Refreshes only when hasPendingUpdate reports a change, then syncs the title and buttons.
        if (hasPendingUpdate()) {
            adapter.refreshData();
            updateSelectionUi();
        }
    }

    /**
     * A null list shows a warning toast but is still passed to the adapter inside the payload,
     * with an empty option key.
     */
    private void loadImages() {
        selectedImages = PhotoSelector.getInstance().config.selectedImages;

        if (null == selectedImages) {
            ToastUtils.showWarningToast("没有东西清理哈", ToastUtils.TipType.TYPE_GREEN);
        }
        EventPayload payload = new EventPayload<>(selectedImages, "");
        adapter.setData(payload);
    }

    private void initViews() {
        closeView = findViewById(R.id.iv_close_editor);
        closeView.setOnClickListener(this);
        oneKeyCleanButton = (TextView) findViewById(R.id.btn_one_key_clean);
        // The confirm button's label comes from the selector config, so the config must be set
        // before launch.
        oneKeyCleanButton.setText(PhotoSelector.getInstance().config.title);
        oneKeyCleanButton.setOnClickListener(this);
        rightView = (TextView) findViewById(R.id.tv_editor_right);
        rightView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_editor_title);
        titleView.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        headLayout = (LinearLayout) findViewById(R.id.head_ly);
        layoutManager = new GridLayoutManager(this, LayoutConfig.getInstance(this).getSpanCount());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setSpanSizeLookup(new CleanSpanSizeLookup(this));

        imagePreloader = new GlideImageLoader<>(this);
        adapter = new SevenDayAdapter(this, imagePreloader);
        adapter.setSelectionListener(this);
        adapter.setDataChangeListener(this);
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // The load callbacks are empty, so load start, load end and the empty state trigger
        // nothing on this screen.
        adapter.setEditMode(EditMode.NONE, new SevenDayAdapter.ILoadCallback() {
            @Override
            public void onDataLoadBegin() {

            }

            @Override
            public void onDataLoadEnd() {

            }

            @Override
            public void onShowEmptyView() {

            }
        });
        headerHelper = new HeaderHelper(adapter, headLayout);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also calls onScrolled with dy 0 after layout changes; only real
                // vertical movement updates the header.
                if (dy == 0) {
                    return;
                }
                headerHelper.updateHeader(recyclerView);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpaceDecoration(true, LayoutConfig.getInstance(this).getItemSpacing(), false));
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder == null) {
                    return;
                }
            }
        });
        // Caps the pool for view type 1 at three screens of cells. Integer division truncates: a
        // 1920 px display with 360 px items gives 5 rows, and with 4 spans the cap is 5 * 4 * 3 =
        // 60.
        int visibleRows = getResources().getDisplayMetrics().heightPixels / LayoutConfig.getInstance(this).getItemSize();
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, visibleRows * LayoutConfig.getInstance(this).getSpanCount() * 3);
        recyclerView.setItemViewCacheSize(0);
        imagePreloader.bind(recyclerView, adapter, adapter);

        ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    protected void setTopInset(View include_top_bar, int topInset) {
        if (include_top_bar != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) include_top_bar.getLayoutParams();
            lp.setMargins(0, topInset, 0, 0);
            include_top_bar.setLayoutParams(lp);
        }
    }

    @Override
    protected void setBottomInset(View scroll_tab_layout, int bottomInset) {
        if (scroll_tab_layout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) scroll_tab_layout.getLayoutParams();
            // Adds the inset to the margin already set, e.g. a 16 px margin with a 48 px inset
            // becomes 64 px.
            lp.setMargins(0, 0, 0, lp.bottomMargin + bottomInset);
            scroll_tab_layout.setLayoutParams(lp);
        }
    }

    @Override
    protected View getTopInsetView() {
        return findViewById(R.id.include_editor_top_bar);
    }

    @Override
    protected View getBottomInsetView() {
        return findViewById(R.id.rl_useless);
    }

    @Override
    public void onClick(View v) {
        // Close cancels on PhotoSelector and the bottom button confirms, and both then finish. The
        // right button flips select-all and refreshes the labels.
        switch (v.getId()) {
            case R.id.iv_close_editor:
                PhotoSelector.getInstance().cancel();
                finish();
                break;
            case R.id.btn_one_key_clean:
                PhotoSelector.getInstance().confirm();
                finish();
                break;
            case R.id.tv_editor_right:
                if (adapter.isAllSelected()) {
                    adapter.setAllSelected(false);
                } else {
                    adapter.setAllSelected(true);
                }
                updateSelectionUi();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs the same cancel path as the close button and is consumed. While the screen is
        // already finishing, it falls through to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
            PhotoSelector.getInstance().cancel();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * With none selected, the confirm button is disabled and the zero-select tip is shown;
     * otherwise the title shows the count through select_count.
     */
    private void updateSelectionUi() {
        if (adapter.isAllSelected()) {
            rightView.setText(getString(R.string.choose_no_all));
        } else {
            rightView.setText(getString(R.string.choose_all));
        }
        if (PhotoSelector.selectedItems.size() == 0) {
            titleView.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
            oneKeyCleanButton.setEnabled(false);
        } else {
            oneKeyCleanButton.setEnabled(true);
            titleView.setText(String.format(getString(R.string.select_count), PhotoSelector.selectedItems.size()));
        }
    }

    @Override
    public void onItemClick(View holder, int position) {
        // A tap on a group row (groupType 0) anywhere except its section select mark expands the
        // group, scrolls to it and refreshes the header. A tap on the mark, or on any other row,
        // toggles selection.
        if (adapter.getItem(position).groupType == 0 && holder.getId() != R.id.section_select_mark_iv) {
            // 展开
            adapter.expandGroup(position);
            recyclerView.scrollToPosition(position);
            headerHelper.updateHeader(recyclerView);
        } else {
            adapter.toggleSelection(position);
            updateSelectionUi();
        }
    }

    /**
     * Passes no extras; everything the screen shows comes from PhotoSelector, whose config must be
     * non-null because initViews reads its title.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SevenDaySelectPhotoActivity.class);
        context.startActivity(intent);
    }

}
