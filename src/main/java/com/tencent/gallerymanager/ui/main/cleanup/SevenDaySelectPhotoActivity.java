/*
 * Shows the images preset in SelectPhotoManager's config as a sectioned grid so the user can pick
 * some, then confirm or cancel. Each onResume hands the preset list to the adapter as a load task,
 * and onTaskFinished redraws the grid and the header. Taps on section rows fold or unfold a
 * section, taps on a thumbnail open the large viewer, and other taps toggle selection; in
 * single-pick mode one tap confirms at once. The header reads the count from the static
 * SelectPhotoManager.selectedImages list, which the adapter and SelectPhotoManager also use.
 */
package com.tencent.gallerymanager.ui.main.cleanup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.model.TextItem;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.UselessPhotoAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectBigPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.holder.PhotoThumbHolder;
import com.tencent.gallerymanager.ui.widget.sticky.StickyHeaderHelper;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

/**
 * 七天内选取的删除的图片展示页面
 */
public class SevenDaySelectPhotoActivity extends BaseFragmentTintBarActivity implements View.OnClickListener,
        DataLoadAdapter.TaskListener, ViewClickCallback {
    private TextView selectAllButton;
    private TextView oneKeyCleanButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private NCGridLayoutManager gridLayoutManager;
    private UselessPhotoAdapter adapter;
    private LinearLayout headLayout;
    private StickyHeaderHelper stickyHeader;
    private GlideImageLoader<TextItem> glideManager;
    private View closeView;
    private ArrayList<AbsImageInfo> photoList;
    /**
     * Read from the "is_only_video" extra in initViews and passed to the adapter once; later
     * changes have no effect on the adapter.
     */
    private boolean onlyVideo;

    /**
     * Any Throwable from building or starting the intent is printed and swallowed, so a failed
     * launch leaves the caller where it was.
     */
    public static void launch(Context context, boolean onlyVideo) {
        try {
            Intent intent = new Intent(context, SevenDaySelectPhotoActivity.class);
            intent.putExtra("is_only_video", onlyVideo);
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        GalleryItem item = adapter.getItem(position);
        if (item == null) {
            return;
        }
        // Items of type 0 act as section rows: a tap anywhere but the section select mark folds or
        // unfolds the section, and the sticky header is recomputed after the scroll so it matches
        // the new layout.
        if (item.itemType == 0 && v.getId() != R.id.section_select_mark_iv) {
            adapter.toggleSection(position);
            recyclerView.scrollToPosition(position);
            stickyHeader.updateHeader(recyclerView);
        } else {
            // In single-pick mode the tapped item is selected and confirmed at once, so the
            // activity closes after one tap.
            if (SelectPhotoManager.getInstance().config.singlePick) {
                adapter.toggleItemSelected(position);
                SelectPhotoManager.getInstance().confirmSelection(this);
                finish();
            } else if (v.getId() == R.id.photo_thumb_iv) {
                if (adapter.getItem(position) != null && adapter.getItem(position).imageInfo != null) {
                    SelectBigPhotoViewActivity.start(this, adapter.getItem(position).imageInfo.path, (ArrayList) adapter.getImageList());
                }
            } else {
                // Any other view in the item toggles its selection, and the header is refreshed so
                // the title count and buttons follow it.
                adapter.toggleItemSelected(position);
                updateEditorState();
            }
        }
    }

    /**
     * Called from every onResume. A null preset list only shows a tip; the task is still added
     * with that null list.
     */
    private void loadSelectedPhotos() {
        photoList = SelectPhotoManager.getInstance().config.presetImages;
        if (photoList == null) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes(R.string.nothing_to_cleanup), ToastUtils.TipType.TYPE_GREEN);
        }
        // The empty tag is the string that onTaskFinished and the other TaskListener callbacks
        // receive for this load.
        TaggedValue taggedValue = new TaggedValue<>(photoList, "");
        adapter.addTask(taggedValue);
    }

    @Override
    public void onTaskFinished(String s) {
        // Load tasks may finish after the activity is gone, so the views are only touched while it
        // is alive.
        if (isActivityAlive()) {
            adapter.notifyDataSetChanged();
            updateEditorState();
        }
    }

    @Override
    public void onTaskRunning(String s) {

    }

    @Override
    public void onTaskPrepare(String s) {

    }

    // 更新头部显示信息
    private void updateEditorState() {
        // The select-all button reads "none" when everything is selected and "all" otherwise, so a
        // tap always does the opposite of its label.
        if (adapter.isAllSelected()) {
            selectAllButton.setText(getString(R.string.choose_no_all));
        } else {
            selectAllButton.setText(getString(R.string.choose_all));
        }
        // With zero selected images the title shows a hint and the clean button is disabled. With
        // N selected, select_count is formatted with N and the button is enabled. A null list
        // leaves both as they were.
        if (null != SelectPhotoManager.selectedImages) {
            if (SelectPhotoManager.selectedImages.size() == 0) {
                titleView.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
                oneKeyCleanButton.setEnabled(false);
            } else {
                oneKeyCleanButton.setEnabled(true);
                titleView.setText(String.format(getString(R.string.select_count), SelectPhotoManager.selectedImages.size()));
            }
        }
    }

    /**
     * initViews must run after setContentView, because it looks up every view in that layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_useless_photo);
        initViews();
        setTintDrawable(R.drawable.primary_white_gradient, true);
    }

    // 初始化View
    private void initViews() {
        try {
            // A failure while reading the extra is swallowed and onlyVideo keeps its default
            // false.
            onlyVideo = getIntent().getBooleanExtra("is_only_video", false);
        } catch (Throwable e) {
        }

        closeView = findViewById(R.id.iv_close_editor);
        closeView.setOnClickListener(this);

        oneKeyCleanButton = (TextView) findViewById(R.id.btn_one_key_clean);
        // Label and visibility come from the shared picker config; in single-pick mode the button
        // is hidden because a tap confirms directly.
        oneKeyCleanButton.setText(SelectPhotoManager.getInstance().config.submitText);
        oneKeyCleanButton.setVisibility(SelectPhotoManager.getInstance().config.singlePick ? View.GONE : View.VISIBLE);
        oneKeyCleanButton.setOnClickListener(this);

        selectAllButton = (TextView) findViewById(R.id.tv_editor_right);
        selectAllButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tv_editor_title);
        titleView.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        headLayout = (LinearLayout) findViewById(R.id.head_ly);
        // Column count comes from ThumbLayoutConfig, the same source the span lookup and the
        // recycled-pool size use, so all three agree.
        gridLayoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnCount());
        gridLayoutManager.setModuleName("seven_day_select_photo");
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        // Rows of type 0 and 2 take a full row and the rest take one cell. With 4 columns a
        // section row has span 4 and each photo span 1.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup can run before the adapter is set or with a stale position, so any
                // out-of-range case falls back to one cell.
                if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
                    return 1;
                } else {
                    int type = adapter.getItem(position).itemType;
                    if (type == 0 || type == 2) {
                        return ThumbLayoutConfig.getInstance(SevenDaySelectPhotoActivity.this).getColumnCount();
                    }
                    return 1;
                }
            }
        });
        glideManager = new GlideImageLoader<>(this);
        adapter = new UselessPhotoAdapter(this, glideManager, onlyVideo);
        adapter.setItemClickListener(this);
        adapter.setTaskListener(this);

        // Turning off change animations stops a selection toggle, which rebinds the item, from
        // making the thumbnail flash.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // The NONE option matches every item and binds nothing extra, so no item gets added state
        // in this screen.
        adapter.putItemState(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                return true;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType type, RecyclerView.ViewHolder holder) {

            }
        });
        // The sticky header is built over the same adapter and head layout and must be updated on
        // each scroll, as done below.
        stickyHeader = new StickyHeaderHelper(adapter, headLayout);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                stickyHeader.updateHeader(SevenDaySelectPhotoActivity.this.recyclerView);
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getSpacing(), false));
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                // Only type 1 holders are photo thumbs; their Glide request is cleared on recycle
                // so a reused view does not show an old image. The liveness check keeps Glide.with
                // from running on a destroyed activity.
                if (holder.getItemViewType() == 1 && isActivityAlive()) {
                    PhotoThumbHolder photoThumbHolder = (PhotoThumbHolder) holder;
                    Glide.with(SevenDaySelectPhotoActivity.this).clear(photoThumbHolder.thumbIv);
                }
            }
        });

        // Rows of thumbnails that fit in the screen height. Example: height 2000 px and item width
        // 250 px give 8 rows; with 4 columns up to 4 × 8 × 3 = 96 photo views are kept in the
        // pool.
        int screen_num = getResources().getDisplayMetrics().heightPixels / ThumbLayoutConfig.getInstance(this).getAlbumItemWidth();
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, ThumbLayoutConfig.getInstance(this).getColumnCount() * screen_num * 3);
        // With no view cache, views leaving the screen go straight to the pool, which the recycle
        // listener above then clears.
        recyclerView.setItemViewCacheSize(0);

        // The adapter is passed twice, once for each role the preloader needs, so Glide can load
        // images ahead of the scroll.
        glideManager.attachPreloader(recyclerView, adapter, adapter);

        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }


    /**
     * Select-all flips the state based on the current adapter state, then refreshes the header.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_editor_right:
                if (adapter.isAllSelected()) {
                    adapter.setAllSelected(false);
                } else {
                    adapter.setAllSelected(true);
                }
                updateEditorState();
                break;
            // Closing cancels the pending pick in SelectPhotoManager before finishing, the same as
            // the back key.
            case R.id.iv_close_editor:
                SelectPhotoManager.getInstance().cancel();
                finish();
                break;
            // Confirms whatever is selected now, with no check for an empty selection, then
            // closes.
            case R.id.btn_one_key_clean:
                SelectPhotoManager.getInstance().confirmSelection(this);
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is handled only while not finishing, so a second press during finish goes to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
            SelectPhotoManager.getInstance().cancel();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume means the list is loaded again each time the user returns, for
        // example from the large viewer.
        loadSelectedPhotos();
    }
}
