/*
 * Shows face clusters as a grid of people, lets the user select several and merge them into one,
 * and switches the grid between a browse mode and several selection modes. When the view is
 * created, initViews builds the FaceClusterAdapter, registers one SelectionMatcher per OptionType,
 * and ends with loadPeople. loadPeople pulls the sorted clusters from RelationGroupManager, drops
 * any whose id a baby album face already uses, refreshes each name from its stored cover, and
 * queues the list on the adapter. The int field editorMode is the shared state that setEditorMode,
 * onSelectionChanged and the merge button all read. FaceClusterEvent posts and a finished merge
 * both lead back into loadPeople.
 */
package com.tencent.gallerymanager.ui.main.relations;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.bumptech.glide.Glide;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.business.babyalbum.bean.BabyFaceDbItem;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.FaceClusterFacade;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.event2.FaceClusterEvent;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.CloudImageItem;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.TaggedValue;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.ui.adapter.DataLoadAdapter;
import com.tencent.gallerymanager.ui.adapter.FaceClusterAdapter;
import com.tencent.gallerymanager.ui.adapter.OptionType;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionMatcher;
import com.tencent.gallerymanager.ui.base.BaseFragment2;
import com.tencent.gallerymanager.ui.callback.ResultCallback;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.NCGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.SpacingItemDecoration;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.components.twowayview.TwoWayView;
import com.tencent.gallerymanager.ui.holder.AlbumItemHolder;
import com.tencent.gallerymanager.ui.holder.ClassifyDetailHolder;
import com.tencent.gallerymanager.ui.main.account.LoginCallback;
import com.tencent.gallerymanager.ui.main.account.LoginPrompt;
import com.tencent.gallerymanager.ui.main.classification.FaceClusterDetailActivity;
import com.tencent.gallerymanager.ui.main.cloudspace.CloudSpaceMainActivity;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.dialog.Base.DialogManager;
import com.tencent.gallerymanager.ui.layout.ThumbLayoutConfig;
import com.tencent.gallerymanager.ui.view.BottomEditorBar;
import com.tencent.gallerymanager.ui.view.TrafficLightLoading;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;
import com.tencent.gallerymanager.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the bottom bar and merge button, as the adapter's task listener
 * and as its item click callback, so all three routes end up in methods of this class.
 */
public class FaceClusterAlbumFragment extends BaseFragment2 implements View.OnClickListener, DataLoadAdapter.TaskListener, ViewClickCallback {
    private BottomEditorBar bottomEditorBar;
    private TrafficLightLoading trafficLightLoading;
    private TwoWayView recyclerView;
    /**
     * Built in initViews. loadPeople reads it without a null check, so loadPeople may only run
     * after initViews; for this reason the EventBus registration in onViewCreated comes after
     * initViews.
     */
    private FaceClusterAdapter adapter;
    private Activity activity;
    /**
     * Glide loader shared with the adapter; it is attached to the recycler after the adapter is
     * set.
     */
    private GlideImageLoader<CloudImageItem> preloader;

    /**
     * Gap read from ThumbLayoutConfig and passed twice to the grid's SpacingItemDecoration.
     */
    private int spacing;
    // 5 normal, 3 backup, 4 backup all, 6 remove, 13 merge
    private int editorMode = 5;
    /**
     * Wide bottom button. It is visible only in modes 6 and 13, and in mode 13 its label also
     * shows the selected count.
     */
    private TextView mergeTextView;
    private View noPhotoView;
    /**
     * Grid manager whose span lookup lets header-like rows fill a whole row; created in initViews.
     */
    private NCGridLayoutManager gridLayoutManager;

    private View contentView;

    /**
     * Set only when the host activity implements ResultCallback, otherwise it stays null.
     * setEditorMode passes it the new mode when entering 5, 6 or 13.
     */
    private ResultCallback callback;

    private View rootLayout;

    private View topBarShadowView;
    /**
     * Returns true as soon as one baby album face has a sourceType equal to the cluster's itemId.
     * A null or empty face list returns false without checking the cluster. Example: faces with
     * sourceType 7 and 12 and a cluster with itemId 12 gives true, so loadPeople skips that
     * cluster.
     */
    private boolean containsLabel(ArrayList<BabyFaceDbItem> babyFaceList, ClusterItem clusterItem) {
        if (babyFaceList == null || babyFaceList.isEmpty()) {
            return false;
        }
        boolean containsLabel = false;
        String msg2 = "babyFace szie=" + babyFaceList.size();
        for (BabyFaceDbItem item : babyFaceList) {
            if (clusterItem.itemId == item.sourceType) {
                containsLabel = true;
                break;
            }
        }
        if (containsLabel) {
            String msg3 = "label has used label=" + clusterItem.itemId;
            return true;
        }

        return false;
    }

    /**
     * Estimates how far the grid has scrolled from how far the first visible child has moved. It
     * assumes every row has the first child's height. top is where that child's bottom edge would
     * sit if the grid were not scrolled; the decorated bottom is where it actually sits. Example:
     * rows 100 high and first visible position 2 give top 300; a decorated bottom of 60 gives an
     * offset of 240. At rest at position 0 the offset is 0 or less. Negative results are clamped
     * to 0, and an empty adapter or no child also gives 0.
     */
    private int getFirstItemOffset() {
        if (recyclerView != null && adapter != null && adapter.getItemCount() > 0) {
            View firstView = recyclerView.getChildAt(0);
            if (firstView != null) {
                SpannableGridLayoutManager layoutManager = (SpannableGridLayoutManager) recyclerView.getLayoutManager();
                int firstPos = layoutManager.findFirstVisiblePosition();
                int itemHeight = firstView.getHeight();
                int top = itemHeight * (firstPos + 1);
                int bottom = layoutManager.getDecoratedBottom(firstView);
                int offset = top - bottom;
                return offset > -1 ? offset : 0;
            }
        }
        return 0;
    }


    private void onBack() {
    }

    /**
     * Rebuilds the list from RelationGroupManager. It is synchronized because it is called from
     * setup, from cluster events and after a merge. If no cluster is left after filtering, an empty
     * list is still passed on when the adapter holds items, so it is cleared.
     */
    private synchronized void loadPeople() {
        // Clusters arrive already sorted, and the loop keeps that order for the adapter.
        Collection<ClusterItem> clusterItemCollections = RelationGroupManager.getInstance().getSortedClusters();

        ArrayList<ClusterItem> arrayList = new ArrayList<>();
        // The baby album face list is fetched once and then checked against every cluster.
        if (!CollectionUtils.isCollectionEmpty(clusterItemCollections)) {
            ArrayList<BabyFaceDbItem> babyFaceList = BabyAlbumManager.getInstance().getFaceItems();
            for (ClusterItem clusterItem : clusterItemCollections) {
                // labels already used by a baby album are skipped
                if (containsLabel(babyFaceList, clusterItem)) {
                    continue;
                }
                // The label is looked up again on every load, from the stored cover that
                // FaceClusterFacade.updateClusterName writes it to.
                ClusterItem cover = FaceClusterFacade.getInstance().getCoverItem(clusterItem.itemId);
                if (cover != null) {
                    clusterItem.name = cover.name;
                }
                arrayList.add(clusterItem);
            }
        } else {
            // With no clusters at all, a toast is shown and nothing is added, so the final check
            // below decides whether the adapter must be cleared.
            ToastUtils.show(GalleryActionUtils.getString(R.string.no_people), Toast.LENGTH_SHORT);
            onBack();
        }
        if (arrayList.size() > 0 || adapter.getItemCount() > 0) {
            // The list is wrapped with the tag "init" and queued as an adapter task rather than
            // set directly. Because this fragment is the adapter's task listener, onTaskFinished
            // then decides whether the empty view is shown.
            TaggedValue item = new TaggedValue<>(arrayList, "init");
            adapter.addTask(item);
        }
    }

    private void attachTopShadow(final View shadow) {

    }

    /**
     * Runs from the confirm button of the merge dialog. It reads the current selection, orders it
     * so the first entry becomes the merge target, and merges only when more than one cluster is
     * selected.
     */
    private void mergeSelectedFaces(DialogInterface dialogInterface, int i) {
        ArrayList<CloudImageItem> wantMerge = adapter.getSelectedItems();
        // Items with a remotePath sort before items without one. Within the same group, larger
        // duration comes first. Example: A (remote, 5), B (local, 9) and C (remote, 8) sort to C,
        // A, B, so everything is merged into C.
        Collections.sort(wantMerge, (l, r) -> {
            if ((TextUtils.isEmpty(l.remotePath) && TextUtils.isEmpty(r.remotePath)) || (!TextUtils.isEmpty(l.remotePath)) && !TextUtils.isEmpty(r.remotePath)) {
                return r.duration - l.duration;
            } else if (!TextUtils.isEmpty(l.remotePath)) {
                return -1;
            } else if (!TextUtils.isEmpty(r.remotePath)) {
                return 1;
            } else {
                return r.remotePath.compareTo(l.remotePath);
            }
        });

        if (wantMerge.size() > 1) {
            int[] clusterIds = new int[wantMerge.size()];
            for (int index = 0; index < wantMerge.size(); index++) {
                // mediaType2 holds the cluster id here, the same value onItemClick passes to the
                // detail screen.
                clusterIds[index] = wantMerge.get(index).mediaType2;
            }

            // all selected clusters are merged into the first one
            FaceClusterFacade.getInstance().removeClusters(clusterIds, clusterIds[0]);
            ReportFacade.report(81659);

            // The grid is reloaded so the merged-away clusters disappear. Mode 5 then clears the
            // selection and leaves edit mode.
            loadPeople();
            setEditorMode(5);
        }
    }

    /**
     * Views of type 1 are AlbumItemHolder thumbnails, and their Glide request is cleared when the
     * holder is recycled. The isActivityAlive guard keeps Glide.with from being called on a
     * fragment whose host is gone. Other view types hold no thumbnail and are left alone.
     */
    private void recycleHolder(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() == 1 && isActivityAlive()) {
            AlbumItemHolder imgHolder = (AlbumItemHolder) holder;
            Glide.with(this).clear(imgHolder.thumbView);
        }
    }

    protected void exitSelectionMode() {

    }

    private void setBottomBarBackground(@DrawableRes int resid, boolean animate) {

    }

    @Override
    public void onTaskRunning(String message) {

    }

    /**
     * Called because the fragment is registered as the adapter's task listener. It shows the empty
     * view when the adapter is missing or holds no items, and hides it otherwise.
     */
    @Override
    public void onTaskFinished(String message) {
        isActivityAlive();
        if (adapter == null || adapter.getItemCount() < 1) {
            setNoPhotoVisible(true);
        } else {
            setNoPhotoVisible(false);
        }
    }

    @Override
    public void onTaskPrepare(String message) {

    }

    private void setScrollShadow(boolean showShadow) {

    }

    /**
     * 设置是否有照片
     */
    private void setNoPhotoVisible(boolean is) {
        // noPhotoView stays null until initViews has run, so earlier calls do nothing.
        if (noPhotoView != null) {
            noPhotoView.setVisibility(is ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * In edit mode a click never opens anything. An item of view type 1 toggles on any click. Any
     * other row toggles only when the click came from its backup button, so other taps on a header
     * are ignored.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (adapter != null && adapter.isEditMode()) {
            if (1 == adapter.getItemViewType(position)) {
                adapter.toggleItemSelect(position);
                return;
            }
            //选择备份
            if (view.getId() == R.id.tv_classify_detail_backup) {
                adapter.toggleItemSelect(position);
            }
            return;
        }

        // Out of edit mode, clicks on positions outside the adapter range or on null items are
        // ignored.
        if (adapter != null && position > -1 && position < adapter.getItemCount()) {
            CloudImageItem item = adapter.getItem(position);
            if (item != null) {
                // The item's isFavorite flag is cleared and its row redrawn before the cluster's
                // detail screen opens with the cluster id from mediaType2.
                item.isFavorite = false;
                adapter.refreshItem(position);
                FaceClusterDetailActivity.start(activity, item.mediaType2);
            }
        }
    }

    /**
     * Switches the grid and bottom UI to one of the modes listed on editorMode. Each mode clears
     * the adapter's selection and picks the OptionType whose matcher decides which items can be
     * picked and how they are masked. Unknown modes change only the field. If edit mode is on
     * after the switch, onSelectionChanged(false, 0) resets the menus and merge label to the
     * empty-selection state.
     */
    private void setEditorMode(int mode) {
        // The field is written before the adapter check and before mode 4 can refuse, so
        // editorMode holds the requested value even then.
        editorMode = mode;
        if (adapter != null) {
            switch (mode) {
                // normal
                case 5:
                    mergeTextView.setVisibility(View.INVISIBLE);
                    bottomEditorBar.hideBar();
                    exitSelectionMode();
                    adapter.clearSelection();
                    adapter.setEditMode(false);
                    adapter.setSelectMode(OptionType.NONE);

                    if (callback != null) {
                        callback.onCountChanged(mode);
                    }
                    break;
                // backup all
                case 4:
                    // Mode 4 is refused with a tip when the grid is empty, and it returns before
                    // the data-set refresh below.
                    if (adapter.getItemCount() < 1) {
                        ToastUtils.showTipByRes(R.string.cloud_album_can_not_editor, ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    } else {
                        mergeTextView.setVisibility(View.INVISIBLE);
                        bottomEditorBar.showBar(false);
                        setBottomBarBackground(R.drawable.primary_white_gradient, false);
                        adapter.clearSelection();
                        adapter.setEditMode(true);
                        adapter.setSelectMode(OptionType.UPLOAD_ALL);
                        bottomEditorBar.setSelectedItems(adapter.getSelectedItemsCopy());
                    }

                    break;
                // backup
                case 3:
                    mergeTextView.setVisibility(View.INVISIBLE);
                    bottomEditorBar.showBar(true);
                    setBottomBarBackground(R.drawable.primary_white_gradient, false);
                    adapter.clearSelection();
                    adapter.setEditMode(true);
                    adapter.setSelectMode(OptionType.UPLOAD);
                    bottomEditorBar.setSelectedItems(adapter.getSelectedItemsCopy());
                    break;
                // remove / merge
                case 6:
                case 13:
                    mergeTextView.setVisibility(View.VISIBLE);
                    bottomEditorBar.hideBar();
                    adapter.clearSelection();
                    adapter.setEditMode(true);
                    if (mode == 6) {
                        adapter.setSelectMode(OptionType.REMOVE);
                        setBottomBarBackground(R.drawable.primary_white_gradient, false);
                    } else if (mode == 13) {
                        setBottomBarBackground(R.drawable.primary_yellow_gradient, false);
                        adapter.setSelectMode(OptionType.FIND_FAULT);
                    }
                    if (callback != null) {
                        callback.onCountChanged(mode);
                    }
                    break;
                default:
                    break;
            }

            // A full refresh is needed because every bound item's mask depends on the new
            // OptionType.
            adapter.notifyDataSetChanged();
            if (adapter.isEditMode()) {
                onSelectionChanged(false, 0);
            }
        }
    }

    /**
     * true enters merge mode 13 and false returns to normal mode 5.
     */
    public void setEditMode(boolean mode) {
        setEditorMode(mode ? 13 : 5);
    }

    /**
     * Adapter state-listener callback, also called directly with size 0. Bottom menus are enabled
     * only while at least one item is selected.
     */
    private void onSelectionChanged(boolean isEnd, int size) {
        if (size > 0) {
            bottomEditorBar.enableAllMenus();
        } else {
            bottomEditorBar.disableAllMenus();
        }
        // Only merge mode shows the count, for example "Merge (3)" for three selected. At zero the
        // plain label is restored.
        if (editorMode == 13) {
            if (size > 0) {
                mergeTextView.setText(GalleryActionUtils.getString(R.string.merge) + " (" + size + ")");
            } else {
                mergeTextView.setText(GalleryActionUtils.getString(R.string.merge));
            }
        }
        bottomEditorBar.updateRomText();
    }

    private void initQueue() {
        LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<>();
    }

    /**
     * Looks up the views, builds the adapter and the grid behaviour, then loads the clusters. It
     * needs activity and contentView, which onViewCreated sets first.
     */
    private void initViews() {
        spacing = ThumbLayoutConfig.getInstance(activity).getSpacing();

        rootLayout = contentView.findViewById(R.id.rl_root);
        topBarShadowView = contentView.findViewById(R.id.iv_top_bar_shadow);
        noPhotoView = contentView.findViewById(R.id.rl_none_photo);
        noPhotoView.setVisibility(View.GONE);
        bottomEditorBar = (BottomEditorBar) contentView.findViewById(R.id.bottom_editor_bar);
        mergeTextView = (TextView) contentView.findViewById(R.id.tv_bottom_wide);
        mergeTextView.setText(GalleryActionUtils.getString(R.string.merge));

        trafficLightLoading = (TrafficLightLoading) contentView.findViewById(R.id.traffic_light);
        // The loading indicator is visible while FaceClusterFacade.isLoaded() is true; event id 5
        // re-evaluates the same condition.
        trafficLightLoading.setVisibility(FaceClusterFacade.getInstance().isLoaded() ? View.VISIBLE : View.GONE);
        recyclerView = contentView.findViewById(R.id.two_way_view);

        bottomEditorBar.setOnClickListener(this);
        mergeTextView.setOnClickListener(this);

        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing, spacing));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLongClickable(true);

        // The loader is created before the adapter because the adapter constructor takes it.
        preloader = new GlideImageLoader<>(this);
        preloader.setPreloadSize(10);
        adapter = new FaceClusterAdapter(activity, preloader);

        ///////////selection state/////////////////////
        adapter.setStateListener((isSelectAll, count) -> FaceClusterAlbumFragment.this.onSelectionChanged(isSelectAll, count));
        // One matcher per OptionType. matches decides whether an item can be picked in that mode,
        // and bindViewHolder draws the mask or header text. In NONE, items of type 1 match only
        // when imageInfo.status is -1, but no mask is drawn on them in either case.
        adapter.putItemState(OptionType.NONE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType option) {
                if (adapter == null) {
                    return false;
                }

                if (item == null) {
                    return false;
                }

                return item.itemType == 1 && item.imageInfo.status == -1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType option, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    AlbumItemHolder imgHolder = (AlbumItemHolder) holder;
                    String str = "";
                    imgHolder.setMaskState(false, str, option);
                }

                if (item.itemType == 0) {
                    // Type 0 rows are section headers. isPartSelected is true whenever the
                    // header's count for this option differs from its flaggedCount.
                    boolean isPartSelected = item.checkedState.getCountForKey(option) != item.checkedState.flaggedCount;
                    String newStateStr;
                    switch (option) {
                        case NONE:
                            newStateStr = GalleryActionUtils.getString(R.string.str_section_backup_text);
                            break;
                        default: {
                            // Example: flaggedCount 10, a count of 4 for the option and
                            // selectedCount 6 add up to 10, so the header offers "choose none".
                            // Any other sum offers "choose all".
                            boolean isAllSelected = (item.checkedState.getCountForKey(option) + item.checkedState.selectedCount == item.checkedState.flaggedCount);

                            newStateStr = isAllSelected ? GalleryActionUtils.getString(R.string.str_section_choose_none) : GalleryActionUtils.getString(R.string.str_section_choose_all);
                            break;
                        }
                    }

                    ClassifyDetailHolder sectionHolder = (ClassifyDetailHolder) holder;
                    sectionHolder.updateBackup(isPartSelected, newStateStr);
                }
            }
        });

        // Backup mode: only images with status -1 can be picked. Every other image gets a mask,
        // with text that depends on its status.
        adapter.putItemState(OptionType.UPLOAD, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType option) {
                if (adapter == null) {
                    return false;
                }

                if (item == null) {
                    return false;
                }

                return item.itemType == 1 && item.imageInfo.status == -1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType option, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    AlbumItemHolder imgHolder = (AlbumItemHolder) holder;
                    boolean isInvalid = matches(item, option);
                    String maskText = "";
                    int cloudState = item.imageInfo.status;
                    // backup state of the image
                    switch (cloudState) {
                        case -1:
                        case 3:
                            maskText = "";
                            break;
                        case 0:
                        case 1:
                        case 4:
                            maskText = GalleryActionUtils.getString(R.string.in_backup_queue);
                            break;
                        case 2:
                            maskText = GalleryActionUtils.getString(R.string.had_backup);
                            break;
                    }
                    // Status -1 and 3 give an empty mask text, 0, 1 and 4 give the in-queue text,
                    // and 2 gives the backed-up text; any other status keeps the empty text. The
                    // mask is drawn when the item does not match, that is, for every status except
                    // -1.
                    imgHolder.setMaskState(!isInvalid, maskText, option);
                }

                if (item.itemType == 0) {
                    ClassifyDetailHolder sectionHolder = (ClassifyDetailHolder) holder;

                    boolean isPartSelected = item.checkedState.getCountForKey(option) != item.checkedState.flaggedCount;
                    String newStateStr;
                    switch (option) {
                        case NONE:
                            newStateStr = GalleryActionUtils.getString(R.string.str_section_backup_text);
                            break;
                        default: {
                            boolean isAllSelected = (item.checkedState.getCountForKey(option) + item.checkedState.selectedCount == item.checkedState.flaggedCount);

                            newStateStr = isAllSelected ? GalleryActionUtils.getString(R.string.str_section_choose_none) : GalleryActionUtils.getString(R.string.str_section_choose_all);
                            break;
                        }
                    }

                    sectionHolder.updateBackup(isPartSelected, newStateStr);
                }
            }
        });

        // Backup-all mode: every image of type 1 matches, so no image is masked and headers use
        // the shared choose-all/none text.
        adapter.putItemState(OptionType.UPLOAD_ALL, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType option) {
                if (adapter == null) {
                    return false;
                }

                if (item == null) {
                    return false;
                }

                return item.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType option, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    AlbumItemHolder imgHolder = (AlbumItemHolder) holder;
                    boolean isInvalid = matches(item, option);
                    imgHolder.setMaskState(!isInvalid, "", option);
                }

                if (item.itemType == 0) {
                    boolean isPartSelected = item.checkedState.getCountForKey(option) != item.checkedState.flaggedCount;
                    String newStateStr;
                    switch (option) {
                        case NONE:
                            newStateStr = GalleryActionUtils.getString(R.string.str_section_backup_text);
                            break;
                        default: {
                            boolean isAllSelected = (item.checkedState.getCountForKey(option) + item.checkedState.selectedCount == item.checkedState.flaggedCount);

                            newStateStr = isAllSelected ? GalleryActionUtils.getString(R.string.str_section_choose_none) : GalleryActionUtils.getString(R.string.str_section_choose_all);
                            break;
                        }
                    }

                    ClassifyDetailHolder sectionHolder = (ClassifyDetailHolder) holder;
                    sectionHolder.updateBackup(isPartSelected, newStateStr);
                }
            }
        });

        // Remove mode: same rules as backup-all, with the REMOVE option passed on to the holder.
        adapter.putItemState(OptionType.REMOVE, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType option) {
                if (adapter == null) {
                    return false;
                }

                if (item == null) {
                    return false;
                }

                return item.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType option, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    AlbumItemHolder imgHolder = (AlbumItemHolder) holder;
                    boolean isInvalid = matches(item, option);
                    imgHolder.setMaskState(!isInvalid, "", option);
                }

                if (item.itemType == 0) {
                    boolean isPartSelected = item.checkedState.getCountForKey(option) != item.checkedState.flaggedCount;
                    String newStateStr;
                    switch (option) {
                        case NONE:
                            newStateStr = GalleryActionUtils.getString(R.string.str_section_backup_text);
                            break;
                        default: {
                            boolean isAllSelected = (item.checkedState.getCountForKey(option) + item.checkedState.selectedCount == item.checkedState.flaggedCount);

                            newStateStr = isAllSelected ? GalleryActionUtils.getString(R.string.str_section_choose_none) : GalleryActionUtils.getString(R.string.str_section_choose_all);
                            break;
                        }
                    }

                    ClassifyDetailHolder sectionHolder = (ClassifyDetailHolder) holder;
                    sectionHolder.updateBackup(isPartSelected, newStateStr);
                }
            }
        });

        // Merge mode (13) uses FIND_FAULT: every image can be picked, and the selection feeds
        // mergeSelectedFaces.
        adapter.putItemState(OptionType.FIND_FAULT, new SelectionMatcher() {
            @Override
            public boolean matches(GalleryItem item, OptionType option) {
                if (adapter == null) {
                    return false;
                }

                if (item == null) {
                    return false;
                }

                return item.itemType == 1;
            }

            @Override
            public void bindViewHolder(GalleryItem item, OptionType option, RecyclerView.ViewHolder holder) {
                if (item.itemType == 1) {
                    AlbumItemHolder imgHolder = (AlbumItemHolder) holder;
                    boolean isInvalid = matches(item, option);
                    imgHolder.setMaskState(!isInvalid, "", option);
                }

                if (item.itemType == 0) {
                    boolean isPartSelected = item.checkedState.getCountForKey(option) != item.checkedState.flaggedCount;
                    String newStateStr;
                    switch (option) {
                        case NONE:
                            newStateStr = GalleryActionUtils.getString(R.string.str_section_backup_text);
                            break;
                        default: {
                            boolean isAllSelected = (item.checkedState.getCountForKey(option) + item.checkedState.selectedCount == item.checkedState.flaggedCount);

                            newStateStr = isAllSelected ? GalleryActionUtils.getString(R.string.str_section_choose_none) : GalleryActionUtils.getString(R.string.str_section_choose_all);
                            break;
                        }
                    }

                    ClassifyDetailHolder sectionHolder = (ClassifyDetailHolder) holder;
                    sectionHolder.updateBackup(isPartSelected, newStateStr);
                }
            }
        });

        // When the adapter reports a safe-range change, scrolling is stopped.
        adapter.setSafeRangeListener(new DataLoadAdapter.SafeRangeListener() {
            @Override
            public void onSafeRangeChanged() {
                recyclerView.stopScroll();
            }

            @Override
            public boolean isItemSafe(int position) {
                // A position counts as safe only when it lies between the first and last visible
                // positions of a SpannableGridLayoutManager. With any other layout manager every
                // position is unsafe.
                if (recyclerView.getLayoutManager() instanceof SpannableGridLayoutManager) {
                    SpannableGridLayoutManager layoutManager = (SpannableGridLayoutManager) recyclerView.getLayoutManager();
                    int firstPos = layoutManager.findFirstVisiblePosition();
                    int lastPos = layoutManager.findLastVisiblePosition();
                    if (position >= firstPos && position <= lastPos) {
                        return true;
                    }
                }
                return false;
            }
        });
        adapter.setTaskListener(this);
        adapter.setItemClickListener(this);
        // Column count comes from ThumbLayoutConfig.
        gridLayoutManager = new NCGridLayoutManager(activity, ThumbLayoutConfig.getInstance(activity).getColumnCount());
        gridLayoutManager.setModuleName("cloud_timeline_fragment");
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Null items and view types 0, 2 and 4 span all columns; every other item takes
                // one cell. Example: with 4 columns, a header fills a row and four faces share the
                // next one.
                GalleryItem item = adapter.getItem(position);
                if (item == null)
                    return ThumbLayoutConfig.getInstance(activity).getColumnCount();
                // these item types take the whole row
                switch (item.itemType) {
                    case 0:
                    case 2:
                    case 4:
                        return ThumbLayoutConfig.getInstance(activity).getColumnCount();
                    default:
                        break;
                }
                return 1;
            }
        });
        recyclerView.setAdapter(adapter);
        // Up to 40 type-1 thumbnail holders are kept in the shared pool for reuse.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 40);
        // With no view cache, off-screen holders go straight to the pool, so the recycler listener
        // and recycleHolder run for each of them.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.setRecyclerListener(holder -> recycleHolder(holder));
        // After each scroll, the top shadow is requested when the first row has moved from offset
        // 0, and also whenever the adapter is missing.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (adapter != null) {
                    setScrollShadow(getFirstItemOffset() != 0);
                } else {
                    setScrollShadow(true);
                }
            }
        });
        preloader.attachPreloader(recyclerView, adapter, adapter);

        // Turning off change animations makes notifyItemChanged rebinds, such as selection toggles
        // and refreshItem, redraw in place without the default cross-fade.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        attachTopShadow(topBarShadowView);
        // Loaded last, once the adapter, its matchers and its task listener are all in place.
        loadPeople();
    }

    /**
     * Clicks from the bottom bar and the merge button. Header ids are handled here as well.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_top_cloud:
                LoginPrompt loginPrompt = LoginPrompt.fromActivity(activity);
                loginPrompt.setTitle(Html.fromHtml(GalleryActionUtils.getString(R.string.dialog_login_msg_open_cloud)));
                // The cloud space screen opens after the login prompt, whatever boolean the result
                // carries.
                loginPrompt.show(new LoginCallback() {
                    @Override
                    public void onLoginResult(boolean b) {
                        CloudSpaceMainActivity.start(activity);
                    }
                });
                break;
            case R.id.iv_back:
                onBack();
                break;
            case R.id.iv_close_editor:
                setEditorMode(5);
                break;
            case R.id.tv_editor_right:
                // Toggles between selecting everything and clearing the selection.
                if (adapter.isAllSelected()) {
                    adapter.selectAll(false);
                } else {
                    adapter.selectAll(true);
                }
                break;
            case R.id.tv_right:
                setEditorMode(13);
                ReportFacade.report(81658);
                break;
            case R.id.tv_bottom_wide:
                // The wide button acts only in merge mode and needs at least two selected
                // clusters, otherwise a tip asks for more. In other modes the click falls through
                // and does nothing.
                if (editorMode == 13) {
                    if (adapter != null && adapter.getSelectedSize() > 1) {
                        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(activity, activity.getClass());
                        builder.setTitle(GalleryActionUtils.getString(R.string.is_the_same));
                        builder.setMessage(GalleryActionUtils.getString(R.string.they_will_be_merge));
                        // The "yes" label is wired to the negative button and runs the merge. The
                        // "no" label sits on the positive button with no listener, so it only
                        // closes the dialog.
                        builder.setNegativeButton(R.string.yes, (dialogInterface, i) -> mergeSelectedFaces(dialogInterface, i));
                        builder.setPositiveButton(R.string.no, null);

                        Dialog dialog = builder.createDialog(2);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        return;
                    } else {
                        ToastUtils.showTipText(GalleryActionUtils.getString(R.string.choose_two_or_more_face_to_merge), ToastUtils.TipType.TYPE_ORANGE);
                        return;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_face_cluster_album, container, false);
    }

    /**
     * Pairs with the registration in onViewCreated, so no cluster event reaches a fragment whose
     * views are gone. The isRegistered check makes a second call harmless.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because both branches touch views or the adapter. Ids 1, 2, 3,
     * 4 and 6 reload the grid; id 5 only updates the loading indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FaceClusterEvent e) {
        switch (e.id) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                loadPeople();
                break;
            case 5:
                trafficLightLoading.setVisibility(FaceClusterFacade.getInstance().isLoaded() ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Back in any edit mode returns to normal mode 5 and consumes the key. Otherwise the base
     * class handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (adapter != null && adapter.isEditMode()) {
                setEditorMode(5);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Order matters: callback and activity are set before initViews, which uses activity for
     * layout config and the adapter. contentView is also set before initViews, which finds every
     * view through it. EventBus registration comes last so events find a built adapter. The
     * isRegistered check avoids EventBus rejecting a second registration of the same subscriber.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof ResultCallback) {
            callback = (ResultCallback) getActivity();
        }
        activity = getActivity();
        initQueue();
        contentView = view;
        initViews();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }
}
