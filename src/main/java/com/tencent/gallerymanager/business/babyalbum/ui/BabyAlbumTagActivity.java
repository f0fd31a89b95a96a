/*
 * Shows the photos filed under one baby-album tag in a sectioned grid and lets the user browse
 * them or select them for backup and other bulk actions. The tag arrives as a parcelable intent
 * extra. Its tagValue keys the list fetched from ImageListCache, and that list is handed to a
 * GroupedPhotoAdapter. The editorMode field decides the adapter's OptionType. One SelectionMatcher
 * per OptionType decides which photos can be selected, which are masked and what each section
 * header button says. onCreate must run initIntentData, then initViews, which builds the adapter,
 * and only then loadTagPhotos. EventBus image events reload the list from the cache or redraw rows
 * in place.
 */
package com.tencent.gallerymanager.business.babyalbum.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.bigphotoview.BigPhotoActivity;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyTagInfo;
import com.tencent.gallerymanager.event2.ImageEvent;
import com.tencent.gallerymanager.event2.ImageListEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageGroupItem;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.babyalbum.ImageListCache;
import com.tencent.gallerymanager.n.e.message.IntBox;
import com.tencent.gallerymanager.ui.adapter.BaseTaskAdapter;
import com.tencent.gallerymanager.ui.adapter.GroupedPhotoAdapter;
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
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;
import com.tencent.gallerymanager.ui.holder.OptionHolder;
import com.tencent.gallerymanager.ui.holder.PhotoItemHolder;
import com.tencent.gallerymanager.ui.main.classification.ClassifyReporter;
import com.tencent.gallerymanager.ui.main.classification.CountHolder;
import com.tencent.gallerymanager.ui.main.selectphoto.SelectCommonPhotoViewActivity;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.RecyclerViewHeader;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.NetworkUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The adapter reports row clicks, long clicks and task progress back to this activity, and the
 * bottom editor bar reports menu actions and clicks to it as well.
 */
public class BabyAlbumTagActivity extends BaseFragmentTintBarActivity
        implements View.OnClickListener, BaseTaskAdapter.TaskCallbacks, ItemActionCallback, ViewLongClickCallback,
        ViewClickCallback {

    private View topBarView;
    private View closeEditorView;
    private View topEditorBar;
    private TextView editorTitleText;
    private TextView editorRightText;
    private TwoWayView recyclerView;
    private View placeholderView;
    private ViewStub bottomEditorStub;
    /**
     * Stays null until the bar is first shown; showBottomEditorBar inflates it from
     * bottomEditorStub, so every other use must check for null.
     */
    private BottomEditorBar bottomEditorBar;
    private GlideImageLoader<ImageGroupItem> glideManager;
    private GroupedPhotoAdapter photoAdapter;
    /**
     * One value from ThumbLayoutConfig, used for both the horizontal and the vertical gap of the
     * grid decoration.
     */
    private int spacing;
    /**
     * Holds the tag being shown: tagValue is the cache key for its photo list and for removals,
     * and tagName becomes the adapter header.
     */
    private BabyTagInfo tagInfo;
    /**
     * Mode 0 is plain browsing with the normal top bar. Mode 2 selects for upload, long press
     * enters mode 4, and mode 5 toggles selection on every click and gets a yellow tint; any
     * non-zero mode shows the editor bar.
     */
    private int editorMode;

    /**
     * Reads the tag under "key_data", the key start() writes. finish() does not return early, so
     * onCreate still builds the views; loadTagPhotos then does nothing because tagInfo is null.
     */
    private void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("key_data")) {
                tagInfo = intent.getParcelableExtra("key_data");
            }
        }

        if (tagInfo == null) {
            finish();
        }
    }

    /**
     * Must run after photoAdapter exists and before it is attached to the view. Row type 1 is a
     * photo cell bound as PhotoItemHolder, and type 0 is a section header bound as OptionHolder;
     * each matcher handles both.
     */
    private void initAdapterCallbacks() {

        photoAdapter.setDataListener(new BaseTaskAdapter.DataListener() {
            @Override
            public void onDataLoaded(List items) {
                int size = photoAdapter.getItemCount();
                if (items == null || items.isEmpty()) {
                    String message = "onDataChange size=" + size;
                }
            }

        });

        // Fires whenever the adapter's selection changes, so the title, the select-all label and
        // the bottom menus follow taps made inside the adapter too.
        photoAdapter.setStateListener(new BaseTaskAdapter.StateListener() {
            @Override
            public void onStateChanged(boolean isSelectMode, int selectedCount) {
                refreshEditorTitle();
            }
        });

        // In NONE mode a photo counts only when its imageInfo.status is -1, and no photo is ever
        // masked.
        photoAdapter.putStyle(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType optionType) {
                if (photoAdapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                return item.itemType == 1 && item.imageInfo.status == -1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType resolveKey, RecyclerView.ViewHolder viewHolder) {
                if (item.itemType == 1) {
                    PhotoItemHolder photoItemHolder = (PhotoItemHolder) viewHolder;
                    photoItemHolder.setMaskState(false, "", resolveKey);
                }
                if (item.itemType == 0) {
                    // True when the section's count for this key differs from its flaggedCount;
                    // with 7 counted out of 10, for example, it is true. It is passed as the first
                    // argument of bindBackupButton.
                    boolean hasRanged = item.checkedState.getCountForKey(resolveKey)
                            != item.checkedState.flaggedCount;
                    String message = "NONE isShow=" + hasRanged;
                    String btnStr = "";
                    boolean canEditor = false;
                    switch (resolveKey) {
                        case NONE:
                            if (item instanceof ImageGroupItem) {
                                int count = ((ImageGroupItem) item).getFaceCount();
                                String prefix = BabyAlbumTagActivity.this.getString(R.string.str_section_backup_text);
                                if (count == 2) {
                                    btnStr = prefix;
                                    canEditor = true;
                                } else {
                                    btnStr = prefix;
                                    canEditor = true;
                                }
                            } else {
                                btnStr = BabyAlbumTagActivity.this.getString(R.string.str_section_backup_text);
                                canEditor = true;
                            }

                            break;
                        default:
                            boolean selectAll = false;
                            // The header label flips to "choose none" once counted plus selected
                            // items cover the whole section; with 4 counted, 6 selected and 10
                            // flagged, 4 + 6 == 10 gives true.
                            selectAll = item.checkedState.getCountForKey(resolveKey)
                                    + item.checkedState.selectedCount == item.checkedState.flaggedCount;
                            btnStr = selectAll ?
                                    BabyAlbumTagActivity.this.getString(R.string.str_section_choose_none) :
                                    BabyAlbumTagActivity.this.getString(R.string.str_section_choose_all);
                            canEditor = false;
                            break;
                    }
                    // The casts assume header rows are always ImageGroupItem instances bound to an
                    // OptionHolder.
                    OptionHolder optionHolder = (OptionHolder) viewHolder;
                    optionHolder.bindBackupButton(hasRanged, btnStr, canEditor, (ImageGroupItem) item);
                }
            }
        });

        // Every photo row matches regardless of its status, so in FIND_FAULT mode no photo gets a
        // mask.
        photoAdapter.putStyle(OptionType.FIND_FAULT, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType optionType) {
                if (photoAdapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }

                return item.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType resolveKey, RecyclerView.ViewHolder viewHolder) {
                if (item.itemType == 1) {
                    boolean hasCounted = matches(item, resolveKey);
                    PhotoItemHolder photoItemHolder = (PhotoItemHolder) viewHolder;
                    photoItemHolder.setMaskState(!hasCounted, "", resolveKey);
                }
                if (item.itemType == 0) {
                    boolean hasRanged = item.checkedState.getCountForKey(resolveKey)
                            != item.checkedState.flaggedCount;
                    String message = "FIND_FAULT isShow=" + hasRanged;
                    String btnStr = "";
                    // The third argument of bindBackupButton stays true for the NONE key and is
                    // forced to false after the label is picked for any other key; the UPLOAD,
                    // UPLOAD_ALL and REMOVE styles follow the same rule.
                    boolean selectAll = true;
                    switch (resolveKey) {
                        case NONE:
                            if (item instanceof ImageGroupItem) {
                                int count = ((ImageGroupItem) item).getFaceCount();
                                String prefix =
                                        count == 2 ? BabyAlbumTagActivity.this.getString(R.string.str_section_backup_text) : BabyAlbumTagActivity.this.getString(R.string.str_section_backup_text);
                                btnStr = prefix;
                            } else {
                                btnStr = BabyAlbumTagActivity.this.getString(R.string.str_section_backup_text);
                            }

                            break;
                        default:
                            selectAll = item.checkedState.getCountForKey(resolveKey)
                                    + item.checkedState.selectedCount == item.checkedState.flaggedCount;
                            btnStr = selectAll ?
                                    BabyAlbumTagActivity.this.getString(R.string.str_section_choose_none) :
                                    BabyAlbumTagActivity.this.getString(R.string.str_section_choose_all);
                            selectAll = false;
                            break;
                    }
                    OptionHolder optionHolder = (OptionHolder) viewHolder;
                    optionHolder.bindBackupButton(hasRanged, btnStr, selectAll, (ImageGroupItem) item);
                }
            }

        });

        // Only photos with status -1 can be picked for upload; each other photo is masked and may
        // carry a hint explaining why.
        photoAdapter.putStyle(OptionType.UPLOAD, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType optionType) {
                if (photoAdapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }

                return item.itemType == 1 && item.imageInfo.status == -1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType resolveKey, RecyclerView.ViewHolder viewHolder) {
                if (item.itemType == 1) {
                    boolean hasCounted = matches(item, resolveKey);
                    int hintRes = -1;
                    // Status 0, 1 or 4 shows the in-queue hint and status 2 shows the
                    // already-backed-up hint. Status -1, 3 or any other value leaves hintRes at
                    // -1, so the hintRes > 0 check keeps the text empty; a photo with status 2 is
                    // therefore masked with the backed-up text.
                    switch (item.imageInfo.status) {
                        case -1:
                        case 3:
                            break;
                        case 0:
                        case 1:
                        case 4:
                            hintRes = R.string.in_backup_queue;
                            break;
                        case 2:
                            hintRes = R.string.had_backup;
                            break;
                    }
                    String hintText = "";
                    if (hintRes > 0) {
                        hintText = BabyAlbumTagActivity.this.getString(hintRes);
                    }
                    PhotoItemHolder photoItemHolder = (PhotoItemHolder) viewHolder;
                    photoItemHolder.setMaskState(!hasCounted, hintText, resolveKey);
                }
                if (item.itemType == 0) {
                    boolean hasRanged = item.checkedState.getCountForKey(resolveKey)
                            != item.checkedState.flaggedCount;
                    String message = "UPLOAD isShow=" + hasRanged;
                    String btnStr = "";
                    boolean selectAll = true;
                    switch (resolveKey) {
                        case NONE:
                            btnStr = BabyAlbumTagActivity.this.getString(R.string.str_section_backup_text);
                            break;
                        default:
                            selectAll = item.checkedState.getCountForKey(resolveKey)
                                    + item.checkedState.selectedCount == item.checkedState.flaggedCount;
                            btnStr = selectAll ?
                                    (BabyAlbumTagActivity.this.getString(R.string.str_section_choose_none)) :
                                    (BabyAlbumTagActivity.this.getString(R.string.str_section_choose_all));
                            selectAll = false;
                            break;
                    }
                    OptionHolder optionHolder = (OptionHolder) viewHolder;
                    optionHolder.bindBackupButton(hasRanged, btnStr, selectAll, (ImageGroupItem) item);
                }
            }
        });

        // Every photo row matches and header rows never do, so in UPLOAD_ALL mode no photo is
        // masked.
        photoAdapter.putStyle(OptionType.UPLOAD_ALL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType optionType) {
                if (photoAdapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                if (item.itemType == 1) {
                    return true;
                } else {
                    return false;

                }

            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType resolveKey, RecyclerView.ViewHolder viewHolder) {
                if (item.itemType == 1) {
                    boolean hasCounted = matches(item, resolveKey);
                    PhotoItemHolder photoItemHolder = (PhotoItemHolder) viewHolder;
                    photoItemHolder.setMaskState(!hasCounted, "", resolveKey);
                }
                if (item.itemType == 0) {
                    boolean hasRanged = item.checkedState.getCountForKey(resolveKey)
                            != item.checkedState.flaggedCount;
                    String message = "UPLOAD_ALL isShow=" + hasRanged;
                    String btnStr = "";
                    boolean selectAll = true;
                    switch (resolveKey) {
                        case NONE:
                            if (item instanceof ImageGroupItem) {
                                int count = ((ImageGroupItem) item).getFaceCount();
                                String prefix =
                                        count == 2 ? BabyAlbumTagActivity.this.getString(R.string.str_section_backup_text) : BabyAlbumTagActivity.this.getString(R.string.str_section_backup_text);
                                btnStr = prefix;
                            } else {
                                btnStr = BabyAlbumTagActivity.this.getString(R.string.str_section_backup_text);
                            }

                            break;
                        default:
                            selectAll = item.checkedState.getCountForKey(resolveKey)
                                    + item.checkedState.selectedCount == item.checkedState.flaggedCount;
                            btnStr = selectAll ?
                                    BabyAlbumTagActivity.this.getString(R.string.str_section_choose_none) :
                                    BabyAlbumTagActivity.this.getString(R.string.str_section_choose_all);
                            selectAll = false;
                            break;
                    }
                    OptionHolder optionHolder = (OptionHolder) viewHolder;
                    optionHolder.bindBackupButton(hasRanged, btnStr, selectAll, (ImageGroupItem) item);
                }
            }

        });

        // Same rule as UPLOAD_ALL: every photo row is selectable and unmasked.
        photoAdapter.putStyle(OptionType.REMOVE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType optionType) {
                if (photoAdapter == null) {
                    return false;
                }
                if (item == null) {
                    return false;
                }
                if (item.itemType == 1) {
                    return true;
                }
                return false;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType resolveKey, RecyclerView.ViewHolder viewHolder) {
                if (item.itemType == 1) {
                    boolean hasCounted = matches(item, resolveKey);
                    PhotoItemHolder photoItemHolder = (PhotoItemHolder) viewHolder;
                    photoItemHolder.setMaskState(!hasCounted, "", resolveKey);
                }
                if (item.itemType == 0) {
                    boolean hasRanged = item.checkedState.getCountForKey(resolveKey)
                            != item.checkedState.flaggedCount;
                    String message = "isShow=" + hasRanged;
                    String btnStr = "";
                    boolean selectAll = true;
                    switch (resolveKey) {
                        case NONE:
                            if (item instanceof ImageGroupItem) {
                                int count = ((ImageGroupItem) item).getFaceCount();
                                String prefix =
                                        count == 2 ? BabyAlbumTagActivity.this.getString(R.string.str_section_backup_text) : BabyAlbumTagActivity.this.getString(R.string.str_section_backup_text);
                                btnStr = prefix;
                            } else {
                                btnStr = BabyAlbumTagActivity.this.getString(R.string.str_section_backup_text);
                            }

                            break;
                        default:
                            selectAll = item.checkedState.getCountForKey(resolveKey)
                                    + item.checkedState.selectedCount == item.checkedState.flaggedCount;
                            btnStr = selectAll ?
                                    BabyAlbumTagActivity.this.getString(R.string.str_section_choose_none) :
                                    BabyAlbumTagActivity.this.getString(R.string.str_section_choose_all);
                            selectAll = false;
                            break;
                    }
                    OptionHolder optionHolder = (OptionHolder) viewHolder;
                    optionHolder.bindBackupButton(hasRanged, btnStr, selectAll, (ImageGroupItem) item);
                }
            }

        });

        photoAdapter.setClickListener(this);

        photoAdapter.setLongClickListener(this);

        photoAdapter.setCallbacks(this);

        // Lets the adapter ask whether a position is on screen. With first visible 4 and last
        // visible 20, position 20 is safe but 21 is not. Any layout manager other than
        // SpannableGridLayoutManager makes every position unsafe.
        photoAdapter.setSafeRangeListener(new BaseTaskAdapter.SafeRangeListener() {
            @Override
            public void onRangeReset() {
                recyclerView.stopScroll();
            }

            @Override
            public boolean isSafeIndex(int position) {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager == null || !(layoutManager instanceof SpannableGridLayoutManager)) {
                    return false;
                }
                SpannableGridLayoutManager manager =
                        (SpannableGridLayoutManager) recyclerView.getLayoutManager();
                int leading = manager.findFirstVisiblePosition();
                int tail = manager.findLastVisiblePosition();
                if (position < leading || position > tail) {
                    return false;
                }
                return true;
            }
        });

    }

    /**
     * Rebuilds the grid from the cache on every call, so removals applied to ImageListCache show
     * up only after this runs. A null or empty list closes the activity, which is how removing the
     * last photo of a tag ends the screen.
     */
    private void loadTagPhotos() {
        if (tagInfo != null) {
            final ArrayList<AbsImageInfo> list =
                    ImageListCache.getInstance().getByType(tagInfo.tagValue);
            if (list == null || list.isEmpty()) {
                finish();
            } else {
                String message = "" + (list == null ? " list is null" : " list size=" + list.size());
                // The list travels to the adapter inside an ItemTag labelled "init", and the
                // header text is set before the enqueue.
                ItemTag tag = new ItemTag("init");
                photoAdapter.setHeaderTag(tagInfo.tagName, 0);
                tag.tag = list;
                photoAdapter.enqueue(tag);
            }
        }

    }

    /**
     * Hides the overflow button and the editor top bar at start, looks up the views the editor
     * modes later toggle, and creates the image loader and adapter, whose callbacks are wired
     * before the adapter is attached.
     */
    private void initViews() {
        topBarView = findViewById(R.id.baby_album_main_top_bar);
        View backBtn = findViewById(R.id.iv_back);
        View modeBtn = findViewById(R.id.iv_more);
        modeBtn.setVisibility(View.GONE);
        backBtn.setOnClickListener(this);
        topEditorBar = findViewById(R.id.vs_include_top_editor_bar);
        closeEditorView = findViewById(R.id.iv_close_editor);
        closeEditorView.setOnClickListener(this);
        topEditorBar.setVisibility(View.GONE);
        editorRightText = (TextView) findViewById(R.id.tv_editor_right);
        editorRightText.setOnClickListener(this);
        editorTitleText = (TextView) findViewById(R.id.tv_editor_title);
        RecyclerViewHeader topGroupHeader = (RecyclerViewHeader) findViewById(R.id.baby_album_main_header);
        placeholderView = findViewById(R.id.placeholder);

        bottomEditorStub = (ViewStub) findViewById(R.id.vs_bottom_editor_bar);

        spacing = ThumbLayoutConfig.getInstance(this).getSpacing();

        recyclerView = (TwoWayView) findViewById(R.id.baby_two_way_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLongClickable(true);
        recyclerView.setOrientation(TwoWayLayoutManager.Orientation.VERTICAL);
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, spacing));

        glideManager = new GlideImageLoader<>(this);
        glideManager.setPreloadSize(10);
        photoAdapter = new GroupedPhotoAdapter(glideManager, this);
        initAdapterCallbacks();
        recyclerView.setAdapter(photoAdapter);
        // Lets up to 40 photo-cell views (view type 1) wait in the pool. With the item view cache
        // set to 0, off-screen rows go straight back to that pool.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 40);
        recyclerView.setItemViewCacheSize(0);

        // Stops any fling after every layout pass of the tree, for example when a reload changes
        // the item count mid-scroll.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.stopScroll();
            }
        });
    }

    /**
     * The right-hand label set here is also read back by onClick to decide whether a tap selects
     * or clears all, so its two texts must stay in step with that comparison.
     */
    private void refreshEditorTitle() {
        int selectCount = photoAdapter.getSelectedCount();
        if (selectCount > 0) {
            editorTitleText.setText(String.format(getString(R.string.select_count), selectCount));
        } else {
            editorTitleText.setText(getString(R.string.photo_thumb_timeline_editor_mode_zero_select_tips));
        }

        if (photoAdapter.isAllSelected()) {
            editorRightText.setText(getString(R.string.choose_no_all));
        } else {
            editorRightText.setText(getString(R.string.choose_all));
        }

        // The bottom menus are enabled only while at least one item is selected; nothing happens
        // if the bar was never inflated.
        if (bottomEditorBar != null) {
            if (selectCount > 0) {
                bottomEditorBar.enableAllMenus();
            } else {
                bottomEditorBar.disableAllMenus();
            }
        }
    }

    private void selectAllItems(boolean isSelectAll) {
        photoAdapter.selectAll(isSelectAll);
        refreshEditorTitle();
    }

    /**
     * A ViewStub can be inflated only once, so the null check keeps inflation to the first call.
     * Show and hide act only when the bar's visibility actually needs to change.
     */
    private void showBottomEditorBar(boolean show, boolean isBackup) {
        if (show) {
            if (bottomEditorBar == null) {
                bottomEditorBar = (BottomEditorBar) bottomEditorStub.inflate();
                bottomEditorBar.setOnClickListener(this);
                bottomEditorBar.setOnMenuItemClickListener(this);
                bottomEditorBar.updateItemAt(10021, 121);
            }

            if (bottomEditorBar.getVisibility() != View.VISIBLE) {
                bottomEditorBar.showBar(isBackup);
            }
        } else {
            if (bottomEditorBar != null && bottomEditorBar.getVisibility() == View.VISIBLE) {
                bottomEditorBar.hideBar();
            }
        }

    }

    /**
     * Clears the selection and sets the footer before branching, so a mode switch never keeps the
     * old selection. Mode 3 changes only the bars and keeps the current OptionType. Every other
     * non-zero mode except 2, including 4 and 5, gets UPLOAD_ALL with the non-backup bar; long
     * press, for example, enters 4 and falls through to that branch.
     */
    private void setEditorMode(int editorMode) {
        this.editorMode = editorMode;
        photoAdapter.clearSelection();
        photoAdapter.setHasFooter(this.editorMode != 0);
        photoAdapter.notifyDataSetChanged();
        if (this.editorMode == 0) {
            showBottomEditorBar(false, true);
            topEditorBar.setVisibility(View.GONE);
            topBarView.setVisibility(View.VISIBLE);
            photoAdapter.selectAll(false);
            photoAdapter.clearSelection();
            photoAdapter.setHasFooter(false);
            photoAdapter.setSelectMode(OptionType.NONE);
            updateTintColor();
        } else {
            switch (this.editorMode) {
                case 2:
                    showBottomEditorBar(true, true);
                    topEditorBar.setBackgroundResource(R.drawable.primary_white_gradient);
                    photoAdapter.setSelectMode(OptionType.UPLOAD);
                    break;
                case 3:
                    break;
                default:
                    showBottomEditorBar(true, false);
                    topEditorBar.setBackgroundResource(R.drawable.primary_white_gradient);
                    photoAdapter.setSelectMode(OptionType.UPLOAD_ALL);
                    break;
            }
            topEditorBar.setVisibility(View.VISIBLE);
            topBarView.setVisibility(View.INVISIBLE);
            editorTitleText.setText(R.string.photo_thumb_timeline_editor_mode_zero_select_tips);
            editorRightText.setText(getString(R.string.choose_all));
            // Only mode 5 gets the yellow tint; every other editor mode uses the white gradient.
            int modelRes = this.editorMode == 5 ? R.drawable
                    .primary_yellow_gradient : R.drawable.primary_white_gradient;
            setTintDrawable(modelRes, true);
        }
    }

    private void toggleItemSelection(int position) {
        photoAdapter.toggleSelection(position);
        refreshEditorTitle();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the screen from a non-Activity context. The extra
     * key must match the one initIntentData reads.
     */
    public static void start(Context context, BabyTagInfo tagInfo) {
        final Intent intent = new Intent(context, BabyAlbumTagActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_data", tagInfo);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(View v, final int position) {
        if (photoAdapter == null) {
            return;
        }
        // What a tap does depends on editorMode: mode 0 opens a viewer or enters upload mode from
        // a header button, mode 5 toggles selection, and the other modes toggle selection or open
        // the selecting viewer.
        switch (editorMode) {
            case 0: {
                if (photoAdapter != null) {
                    ImageGroupItem imageGroupItem = photoAdapter.getItemAtPosition(position);
                    if (imageGroupItem == null) {
                        return;
                    }
                    switch (imageGroupItem.itemType) {
                        case 1:
                            final AbsImageInfo info = imageGroupItem.getImageInfo();
                            if (info != null) {
                                // A status 3 photo opens no viewer at all: the tap only shows a
                                // no-network tip when offline and otherwise does nothing.
                                if (info.status == 3) {
                                    if (!NetworkUtils.isNetConnected(getApplicationContext())) {
                                        ToastUtils.showBottomTipByRes(R.string.no_network,
                                                ToastUtils.TipType.TYPE_ORANGE);
                                    }
                                } else {
                                    BigPhotoActivity.startWithList(this, info.getKey(), photoAdapter.getSelectedImages(), 98);
                                }
                            }
                            break;
                        case 0:
                            // The header's backup button switches straight into upload mode and
                            // selects that header's position, which starts the selection from that
                            // section.
                            if (v.getId() == R.id.tv_backup) {
                                if (photoAdapter != null) {
                                    setEditorMode(2);
                                    photoAdapter.setSelectMode(OptionType.UPLOAD);
                                    toggleItemSelection(position);
                                }
                            }
                            break;
                        default:
                    }
                }

            }
            break;
            case 5: {
                toggleItemSelection(position);
            }
            break;
            default: {
                // In selection modes the section button only toggles the header's position and
                // skips the photo handling below.
                if (v.getId() == R.id.tv_backup) {
                    toggleItemSelection(position);
                    return;
                }

                int type = photoAdapter.getItemViewType(position);
                if (1 == type) {
                    // Tapping the check mark toggles the photo. Tapping the photo itself opens a
                    // viewer over every photo row of the adapter, which excludes headers.
                    if (v.getId() == R.id.img_photo_select_mark) {
                        // 点击选框
                        toggleItemSelection(position);
                    } else {
                        String key = photoAdapter.getItemAtPosition(position).imageInfo.getKey();

                        ArrayList<GalleryItem> photoInfos = new ArrayList<>();
                        for (GalleryItem item : photoAdapter.getItems()) {
                            if (item.itemType == 1) {
                                photoInfos.add(item);
                            }
                        }

                        // Upload mode (2) hides both the delete and the backup options in the
                        // viewer; the other selection modes show them.
                        final boolean showDelete =
                                editorMode != 2;
                        final boolean showBackup =
                                editorMode != 2;

                        SelectCommonPhotoViewActivity.startDefault(this, key, showBackup, showDelete,
                                photoInfos,
                                new SelectCommonPhotoViewActivity.OnImageSelectListener() {
                                    @Override
                                    public void onSelectionChanged(AbsImageInfo item, boolean selected) {
                                        // Selections made in the viewer are mapped back to an
                                        // adapter position through indexOfImage and toggled here,
                                        // so both screens share one selection.
                                        toggleItemSelection(photoAdapter.indexOfImage(photoAdapter.getItems(), item));
                                    }
                                });
                    }

                }

            }
            break;
        }

    }

    @Override
    public void onItemLongClick(View v, int position) {
        if (photoAdapter == null) {
            return;
        }
        // The vibration happens in every mode, but only browsing mode reacts by entering mode 4
        // with the pressed item already selected.
        GalleryActionUtils.vibrate(100L);
        if (editorMode == 0) {
            setEditorMode(4);
            toggleItemSelection(position);
        }
    }

    @Override
    public boolean onItemAction(int menuId, ExportRequest request) {
        // The selected images are added to the request before the menu id is checked, so every
        // action, including the unlisted ones, sees the current selection.
        ArrayList<AbsImageInfo> items = new ArrayList<>();
        List<ImageGroupItem> selectedItems = photoAdapter.getSelectedItems();
        for (ImageGroupItem item : selectedItems) {
            items.add(item.imageInfo);
        }
        request.addImages(this, items);
        // Each listed id adjusts the request and returns false, and id 6 also leaves editor mode.
        // Any other id returns true with the request holding only the images.
        if (menuId == 3) {
            ReportFacade.addItem(82338);
            return false;
        } else if (menuId == 16) {
            request.sortOrder = 16;
            return false;
        } else if (menuId == 4) {
            request.sortOrder = 16;
            return false;
        } else if (menuId == 6) {
            setEditorMode(0);
            return false;
        } else if (menuId == 5) {
            return false;
        } else if (menuId == 2) {
            request.sortOrder = 0;
            request.isPrivate = true;
            return false;
        } else if (menuId == 7) {
            request.isCompleted = true;
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_close_editor:
                setEditorMode(0);
                break;
            case R.id.tv_editor_right:
                // The direction comes from the label text: if it still reads "choose all", the tap
                // selects everything; otherwise the tap clears the selection.
                boolean isSelectAll = editorRightText.getText().equals(getString(R.string.choose_all));
                selectAllItems(isSelectAll);
                break;
            // These ids come through the listeners attached when the bar is inflated, which is why
            // the code uses bottomEditorBar here without a null check.
            case R.id.bottom_bar_menu_id_11:
                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(true);
                }

                break;
            case R.id.bottom_bar_menu_id_16:

                if (bottomEditorBar.getVisibility() == View.VISIBLE) {
                    bottomEditorBar.setBottomBarVisible(false);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_album_tag);
        // EventBus rejects a second registration of the same subscriber, so the check keeps
        // re-entry safe. The three init calls must stay in this order because loadTagPhotos needs
        // both tagInfo and the adapter.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initIntentData();
        initViews();
        loadTagPhotos();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super stops events from reaching a dying activity's views.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ImageEvent event) {
        if (event == null) {
            return;
        }
        int eventId = event.eventId;
        switch (eventId) {
            case 26:
            case 12:
            case 15: {
                // Event 12 rebuilds the list from the cache, while 26 and 15 only redraw the rows
                // already present.
                if (eventId == 12) {
                    loadTagPhotos();
                } else {
                    photoAdapter.notifyDataSetChanged();
                }
                String message = " notifyNoBackupTips  " + event.eventId + ", retcode = " + event.retCode;

            }
            break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IntBox event) {
        if (event == null) {
            return;
        }
        // Value 1 triggers a full reload from the cache; other values are ignored.
        switch (event.value) {
            case 1:
                loadTagPhotos();
                break;
        }
    }

    /**
     * Priority 1 makes EventBus deliver this event here ahead of subscribers with lower priority
     * in the same thread mode.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onEvent(ImageListEvent event) {
        final int modifyType = event.getEventId();

        final ArrayList<ImageInfo> imageList = event.imageList;

        String message = "modifyType=" + modifyType;
        // Type 6 changes images in place: each one found in the adapter is redrawn at its
        // position, and images not shown (index below 0) are skipped. A copy of the list is then
        // queued so the adapter can recount the sections without a reload.
        if (modifyType == 6) {
            // 图片信息变化，更新view
            if (imageList != null && imageList.size() > 0) {
                for (int i = 0; i < event.imageList.size(); i++) {
                    ImageInfo imageItem = event.imageList.get(i);
                    int pos = photoAdapter.indexOfImage(photoAdapter.getItems(), imageItem);
                    if (pos >= 0) {
                        photoAdapter.refreshItem(pos);
                    }
                }

                ItemTag tag = new ItemTag("refresh_section_count", "no_refresh");
                tag.tag = new ArrayList<>(event.imageList);
                photoAdapter.enqueue(tag);

            }
        } else if (modifyType == 3) {
            loadTagPhotos();
        } else if (modifyType == 4) {
            if (event.imageList != null) {
                ArrayList<AbsImageInfo> delItems = new ArrayList<>(event.imageList);
                for (AbsImageInfo item : delItems) {
                    ImageListCache.getInstance().removeItem(tagInfo.tagValue, item);
                }
            }
            loadTagPhotos();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back leaves any editor mode before it closes the screen and is always consumed. Other
        // keys return false without calling super.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (editorMode != 0) {
                setEditorMode(0);
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    /**
     * tag.position picks the source of the report. For position 1, menu 2, 5 or 7 ends editor
     * mode, and 7 is also reported. For position 3, menu 2 reports a backup with spanSize and menu
     * 5 applies a removal.
     */
    @Override
    public void onItemState(int menuItemId, ItemViewState tag) {
        if (tag == null) {
            return;
        }
        switch (tag.position) {
            default:
                break;
            case 1:
                switch (menuItemId) {
                    case 2:
                    case 5:
                        setEditorMode(0);
                        break;
                    case 7:
                        setEditorMode(0);
                        ReportFacade.addItem(80659);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (menuItemId) {
                    case 2:
                        ClassifyReporter.reportBackup(0, tag.spanSize);
                        break;
                    case 5:
                        ArrayList<AbsImageInfo> items = null;
                        Object tagObj = tag.tag;
                        // Images are removed from the cache only when the tag carries a non-empty
                        // ArrayList. The reload and the CountHolder(0) post happen either way.
                        if (tagObj != null && tagObj instanceof ArrayList) {
                            items = (ArrayList) tagObj;
                        }
                        if (items != null && !items.isEmpty()) {
                            for (AbsImageInfo item : items) {
                                ImageListCache.getInstance().removeItem(tagInfo.tagValue, item);
                            }
                        }
                        loadTagPhotos();
                        EventBus.getDefault().post(new CountHolder(0));
                        break;
                    default:
                        break;
                }
                break;
        }

    }

    /**
     * The adapter's task notifications need no action here; the data and state listeners set in
     * initAdapterCallbacks keep the screen updated.
     */
    @Override
    public void onTaskStart(String message) {
    }

    @Override
    public void onTaskRunning(String message) {
    }

    @Override
    public void onTaskComplete(String message) {
    }
}
