/*
 * Shows grouped images from SelectPhotoManager's config in a grid and lets the user pick images to
 * submit. Type 0 and 2 rows span the full width, and type 1 thumbnails take one cell each. The
 * selection is read from the static SelectPhotoManager.selectedImages. updateEditorUi refreshes
 * the title count, the select-all text and the smart-choose icon after each adapter selection call
 * and after each finished adapter task. Data is queued into the adapter on every onResume.
 * Submitting calls confirmSelection, while closing or Back calls cancel, and each then finishes
 * the activity.
 */
package com.tencent.gallerymanager.ui.main.cleanup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ToggleItem;
import com.tencent.gallerymanager.prefs.PrefStore;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.SelectableImageAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragmentTintBarActivity;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectBigPhotoViewActivity;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectPhotoManager;
import com.tencent.gallerymanager.ui.main.selectphoto.holder.BestPhotoHolder;
import com.tencent.gallerymanager.ui.view.GridSpacingDecoration3;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;

public class GroupSelectPhotoActivity extends BaseFragmentTintBarActivity implements View.OnClickListener, ViewClickCallback, BaseTaskAdapter.TaskCallbacks {
    /**
     * Created only on the first open, when "S_C_G_M_S" is still true. Its click listener hides it.
     */
    private View guideView;
    private SelectableImageAdapter mAdapter;
    /**
     * Copied from config in initViews. The NONE-style matcher reads it to accept images with
     * status 0, 1, 3 or 4.
     */
    private boolean mAllowOtherTypes = false;
    /**
     * Copied from config in initViews. The NONE-style matcher reads it to accept images with
     * status 2.
     */
    private boolean mAllowTypeTwo = false;
    private View mCloseBtn;
    private GlideImageLoader<ToggleItem> mImageLoader;
    private NCGridLayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Whatever config.groupedImages holds, passed as the tag of the init task. It can be null.
     */
    private ArrayList<ArrayList<ImageInfo>> mResultList;
    private RelativeLayout mRootLayout;
    private TextView mRightTextView;
    private ImageView mShrinkIcon;
    private TextView mSubmitBtn;
    private TextView mTitleTextView;

    /**
     * Runs on every onResume, so coming back from the big-photo viewer queues the init task again.
     * A null list shows the nothing-to-clean tip, and the init task is queued in either case.
     */
    private void loadGroupData() {
        this.mResultList = SelectPhotoManager.getInstance().config.groupedImages;
        if (this.mResultList == null) {
            ToastUtils.showBottomTip(GalleryActionUtils.getStringRes((int) R.string.nothing_to_cleanup), ToastUtils.TipType.TYPE_GREEN);
        }
        ItemTag itemTag = new ItemTag("option_common_init");
        itemTag.tag = this.mResultList;
        this.mAdapter.enqueue(itemTag);
    }

    /**
     * Does nothing while selectedImages is null. With zero selected, the title shows
     * config.emptyHint, or a default tip when that is empty. Otherwise it shows select_count
     * formatted with the size, so 3 selected fills in 3.
     */
    private void updateEditorUi() {
        if (SelectPhotoManager.selectedImages != null) {
            if (SelectPhotoManager.selectedImages.size() == 0) {
                if (TextUtils.isEmpty(SelectPhotoManager.getInstance().config.emptyHint)) {
                    this.mTitleTextView.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
                } else {
                    this.mTitleTextView.setText(SelectPhotoManager.getInstance().config.emptyHint);
                }
            } else {
                this.mTitleTextView.setText(String.format(getString(R.string.select_count), Integer.valueOf(SelectPhotoManager.selectedImages.size())));
            }
            // The title above is set in any case; the right text and the icon also need a live
            // activity and an adapter.
            if (isActivityAlive() && this.mAdapter != null) {
                // Select-all state 0 offers choose-all and 1 offers choose-none. State 2 blanks
                // the text, and onClick then does nothing but refresh.
                switch (this.mAdapter.getSelectAllState()) {
                    case 0:
                        this.mRightTextView.setText(getString(R.string.choose_all));
                        break;
                    case 1:
                        this.mRightTextView.setText(getString(R.string.choose_no_all));
                        break;
                    case 2:
                        this.mRightTextView.setText("");
                        break;
                }
                // The icon mirrors isAllSelected, and its state is saved under "S_C_N_S_C".
                // onClick reads the icon to decide whether a smart-choose tap clears everything or
                // runs smartSelect.
                if (this.mAdapter.isAllSelected()) {
                    this.mShrinkIcon.setSelected(true);
                    PrefStore.getInstance().putBooleanValue("S_C_N_S_C", true);
                    return;
                }
                this.mShrinkIcon.setSelected(false);
                PrefStore.getInstance().putBooleanValue("S_C_N_S_C", false);
            }
        }
    }

    /**
     * Must run after setContentView, because it looks up views in the inflated layout. It must
     * also run before loadGroupData, which queues work on mAdapter.
     */
    private void initViews() {
        this.mAllowTypeTwo = SelectPhotoManager.getInstance().config.allowTypeTwo;
        this.mAllowOtherTypes = SelectPhotoManager.getInstance().config.allowOtherTypes;
        this.mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        this.mCloseBtn = findViewById(R.id.iv_close_editor);
        this.mCloseBtn.setOnClickListener(this);
        this.mSubmitBtn = (TextView) findViewById(R.id.btn_submit);
        this.mSubmitBtn.setText(SelectPhotoManager.getInstance().config.submitText);
        this.mSubmitBtn.setOnClickListener(this);
        this.mRightTextView = (TextView) findViewById(R.id.tv_editor_right);
        this.mRightTextView.setOnClickListener(this);
        this.mTitleTextView = (TextView) findViewById(R.id.tv_editor_title);
        this.mTitleTextView.setOnClickListener(this);
        this.mShrinkIcon = (ImageView) findViewById(R.id.iv_bottom_editor_bar_smart_choose);
        this.mShrinkIcon.setOnClickListener(this);
        this.mRecyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view);
        this.mLayoutManager = new NCGridLayoutManager(this, ThumbLayoutConfig.getInstance(this).getColumnCount());
        this.mLayoutManager.setModuleName("group_select_photo");
        this.mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        // A missing adapter or an out-of-range position gives one cell. Types 0 and 2 take the
        // full column count, for example 4 of 4, so each fills its own row; type 1 and any other
        // type take one cell.
        this.mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (GroupSelectPhotoActivity.this.mAdapter == null || position < 0 || position >= GroupSelectPhotoActivity.this.mAdapter.getItemCount()) {
                    return 1;
                }
                switch (GroupSelectPhotoActivity.this.mAdapter.getItem(position).itemType) {
                    case 0:
                    case 2:
                        return ThumbLayoutConfig.getInstance(GroupSelectPhotoActivity.this).getColumnCount();
                    case 1:
                    default:
                        return 1;
                }
            }
        });
        this.mImageLoader = new GlideImageLoader<>(this);
        // The adapter receives the same allow flags from config as the two fields read above.
        this.mAdapter = new SelectableImageAdapter(this, this.mImageLoader, SelectPhotoManager.getInstance().config.allowTypeTwo, SelectPhotoManager.getInstance().config.allowOtherTypes);
        this.mAdapter.setClickListener(this);
        // With change animations off, notifyItemChanged rebinds the cell without a crossfade when
        // a selection toggles.
        if (this.mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) this.mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        // For OptionType.NONE, an item matches when it has image info and its status is -1, or 2
        // with mAllowTypeTwo, or 0, 1, 3 or 4 with mAllowOtherTypes. Any other status, such as 5,
        // never matches.
        this.mAdapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType type) {
                AbsImageInfo tmp = item.imageInfo;
                if (tmp == null) {
                    return false;
                }
                int status = tmp.status;
                if (status == -1) {
                    return true;
                }
                if (status == 2 && GroupSelectPhotoActivity.this.mAllowTypeTwo) {
                    return true;
                }
                int currentStatus = tmp.status;
                return (currentStatus == 1 || currentStatus == 0 || currentStatus == 4 || currentStatus == 3) && GroupSelectPhotoActivity.this.mAllowOtherTypes;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType type, RecyclerView.ViewHolder holder) {
            }
        });
        this.mAdapter.setCallbacks(this);
        this.mRecyclerView.setAdapter(this.mAdapter);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.addItemDecoration(new GridSpacingDecoration3(true, ThumbLayoutConfig.getInstance(this).getSpacing(), false));
        // Recycled type-1 holders are cast to BestPhotoHolder and their thumbnail's Glide request
        // is cleared. The live check avoids calling Glide.with on a destroyed activity, which
        // Glide rejects.
        this.mRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                if (holder.getItemViewType() == 1 && GroupSelectPhotoActivity.this.isActivityAlive()) {
                    Glide.with(GroupSelectPhotoActivity.this).clear(((BestPhotoHolder) holder).thumbIv);
                }
            }
        });
        // getAlbumItemWidth must be nonzero. With 2000 px height and an item width of 100, height is 20; with 4
        // columns the pool keeps 4*20*3 = 240 type-1 views.
        int height = getResources().getDisplayMetrics().heightPixels / ThumbLayoutConfig.getInstance(this).getAlbumItemWidth();
        this.mRecyclerView.getRecycledViewPool().setMaxRecycledViews(1, ThumbLayoutConfig.getInstance(this).getColumnCount() * height * 3);
        // With no view cache, off-screen thumbnails go straight into the pool sized above.
        this.mRecyclerView.setItemViewCacheSize(0);
        this.mImageLoader.attachPreloader(this.mRecyclerView, this.mAdapter, this.mAdapter);
        RecyclerView.ItemAnimator animator = this.mRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        // The guide shows only on the first open: the pref defaults to true and is set false right
        // after adding. Tapping the guide hides it.
        if (PrefStore.getInstance().getBoolean("S_C_G_M_S", true)) {
            // Inflated without a parent and given match-parent params, so the guide covers the
            // whole root layout.
            this.guideView = LayoutInflater.from(this).inflate(R.layout.similar_clean_guide, null, false);
            RelativeLayout.LayoutParams result = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.mRootLayout.addView(this.guideView, result);
            this.guideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupSelectPhotoActivity.this.guideView.setVisibility(View.GONE);
                }
            });
            PrefStore.getInstance().putBooleanValue("S_C_G_M_S", false);
        }
        setTintDrawable(R.drawable.primary_white_gradient, true);
    }

    /**
     * Passes no extras; initViews and loadGroupData read everything from SelectPhotoManager's
     * config, so that config must be filled before this call.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, GroupSelectPhotoActivity.class));
    }

    @Override
    public void onItemClick(View view, int position) {
        if (SelectPhotoManager.selectedImages != null && position >= 0) {
            if (1 == this.mAdapter.getItemViewType(position)) {
                switch (view.getId()) {
                    case R.id.photo_thumb_iv:
                        SelectBigPhotoViewActivity.start(this, this.mAdapter.getItem(position).imageInfo.getKey(), (ArrayList) this.mAdapter.getSelectedImages());
                        return;
                    case R.id.photo_thumb_mark_iv:
                        this.mAdapter.toggleSelect(position);
                        updateEditorUi();
                        return;
                    default:
                        return;
                }
            } else if (this.mAdapter.getItemViewType(position) == 0 && view.getId() == R.id.tv_backup) {
                this.mAdapter.toggleSelect(position);
                updateEditorUi();
            }
        }
    }

    @Override
    public void onTaskStart(String taskTag) {
    }

    @Override
    public void onTaskRunning(String taskTag) {
    }

    @Override
    public void onTaskComplete(String taskTag) {
        if (isActivityAlive()) {
            updateEditorUi();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submitting needs at least one selected image; with none it shows an orange tip and
            // stays open. With a selection, it confirms, reports according to the smart-choose
            // icon state, and finishes.
            case R.id.btn_submit:
                if (SelectPhotoManager.selectedImages != null) {
                    if (SelectPhotoManager.selectedImages.size() > 0) {
                        SelectPhotoManager.getInstance().confirmSelection(this);
                        if (this.mShrinkIcon.isSelected()) {
                            ReportFacade.addItem(81497);
                        } else {
                            ReportFacade.addItem(81498);
                        }
                        finish();
                        return;
                    }
                    ToastUtils.showBottomTipByRes((int) R.string.photo_view_delete_photo_none_tips, ToastUtils.TipType.TYPE_ORANGE);
                    return;
                }
                return;
            // A selected icon means everything was selected, so the tap clears all; otherwise it
            // runs smartSelect. updateEditorUi then resyncs the icon with the adapter.
            case R.id.iv_bottom_editor_bar_smart_choose:
                if (this.mShrinkIcon.isSelected()) {
                    this.mAdapter.selectAll(false);
                } else {
                    this.mAdapter.smartSelect();
                }
                updateEditorUi();
                return;
            // Closing cancels the selection before finishing, the same as Back in onKeyDown.
            case R.id.iv_close_editor:
                SelectPhotoManager.getInstance().cancel();
                finish();
                return;
            case R.id.tv_editor_right:
                if (SelectPhotoManager.selectedImages != null) {
                    // State 0 selects all and state 1 clears all. State 2 changes nothing and only
                    // refreshes the bar.
                    switch (this.mAdapter.getSelectAllState()) {
                        case 0:
                            this.mAdapter.selectAll(true);
                            break;
                        case 1:
                            this.mAdapter.selectAll(false);
                            break;
                    }
                    updateEditorUi();
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.activity_clean_group_select);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The isFinishing check keeps cancel from running twice; the event is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
            SelectPhotoManager.getInstance().cancel();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadGroupData();
    }
}
