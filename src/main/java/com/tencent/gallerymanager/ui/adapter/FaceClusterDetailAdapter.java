/*
 * Builds and maintains the sectioned row list behind a person's photo album RecyclerView: a top
 * header, optional "same friends" and "our story" rows, time-grouped section headers with their
 * photo rows, and an optional footer. Data arrives as ItemTag tasks whose title is "init", "add"
 * or "delete"; runTask sends them to buildClusterList or removeDeletedClusters, which leave the
 * new list in task.extra, and onTaskFinished swaps it into items and notifies the view. Selection
 * is kept in three places at once: each row's selected flag, the selectedItems set, and
 * SelectionCounter totals in each section header's checkedState and in defaults.
 * toggleItemSelection, setAllSelected and clearSelection keep those three in step.
 * setCurrentCluster has to be called before a build, because the header text and the relation rows
 * are read from currentCluster.
 */
package com.tencent.gallerymanager.ui.adapter;

import BELVELIA.RelationResult;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.analytics.report.ReportFacade;
import com.tencent.gallerymanager.business.facecluster.ClusterItem;
import com.tencent.gallerymanager.business.facecluster.OneFaceClusterInfo;
import com.tencent.gallerymanager.glide.GlideImageLoader;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.FaceClusterItem;
import com.tencent.gallerymanager.model.GalleryItem;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.adapter.counter.SelectionCounter;
import com.tencent.gallerymanager.ui.callback.ViewClickCallback;
import com.tencent.gallerymanager.ui.components.twowayview.SpannableGridLayoutManager;
import com.tencent.gallerymanager.ui.holder.CategoryHolder;
import com.tencent.gallerymanager.ui.holder.FaceClusterHeaderHolder;
import com.tencent.gallerymanager.ui.holder.FaceClusterDetailPhotoHolder;
import com.tencent.gallerymanager.ui.holder.BlankViewHolder;
import com.tencent.gallerymanager.ui.holder.OurStoryHolder;
import com.tencent.gallerymanager.ui.holder.SameFriendViewHolder;
import com.tencent.gallerymanager.ui.main.classification.FaceClusterDetailActivity;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationGroupManager;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationLabels;
import com.tencent.gallerymanager.ui.main.relations.groups.RelationReporter;
import com.tencent.gallerymanager.ui.main.story.object.StoryDbItem;
import com.tencent.gallerymanager.util.ListUtils;
import com.tencent.gallerymanager.util.CollectionUtils;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 人物相册列表Adapter
 */
public class FaceClusterDetailAdapter extends BaseTaskAdapter<FaceClusterItem> implements ListPreloader.PreloadModelProvider<FaceClusterItem>, ListPreloader.PreloadSizeProvider<FaceClusterItem> {

    private final String tag = FaceClusterDetailAdapter.class.getSimpleName();

    /**
     * Pool of section headers that findHeaderByTitle searches by title; removeDeletedClusters also
     * drops a header from it once that section has no counted photos left.
     */
    private final List<FaceClusterItem> allItems;
    /**
     * Holds only photo rows (type 1), never headers; it is replaced at the end of each successful
     * build and is the base that an "add" build merges new photos into.
     */
    private final List<FaceClusterItem> cachedItems; //按时间排序后的全部图片项
    /**
     * Rows as displayed, so index i is adapter position i; onTaskFinished replaces its contents
     * wholesale, and updateFooter appends or removes a trailing footer row.
     */
    private final List<FaceClusterItem> items; //结合基础顺序与排序规则后的图片列表集合（结果顺序）
    private final Context context;
    private final GlideImageLoader<FaceClusterItem> imageLoader;
    /**
     * An "init" rebuild keeps earlier choices by testing each freshly built item against this set,
     * so matching depends on FaceClusterItem equality rather than object identity.
     */
    private Set<FaceClusterItem> selectedItems;

    private List<ClusterItem> sameFriends; //同张照片的其他几人
    private List<StoryDbItem> storyItems; //两个人的故事，故事列表
    /**
     * Key into the reported relation results when choosing a header tag, and stored as the top
     * header's sort order.
     */
    private final int clusterId;

    /**
     * Pixel height forced onto the top header row (type 5); stickerHeight is forced onto section
     * header rows (type 0).
     */
    private final int headerHeight;
    private final int stickerHeight;
    private ClusterItem currentCluster;
    /**
     * Doubles as the select-mode flag: isSelectMode returns it, so showing the footer is what
     * turns select mode on.
     */
    private boolean footerVisible = false;
    /**
     * Key into styleMap and into the SelectionCounter maps; it decides which photo rows count as
     * selectable.
     */
    private OptionType selectMode = OptionType.NONE;

    /**
     * Both dimension resources are read once here. context must be a FaceClusterDetailActivity,
     * because onCreateViewHolder casts it for the header holder.
     */
    public FaceClusterDetailAdapter(GlideImageLoader<FaceClusterItem> imageLoader, Context context, int clusterId) {
        super();
        this.context = context;
        this.imageLoader = imageLoader;
        this.allItems = new ArrayList<>();
        this.cachedItems = new ArrayList<>();
        this.items = new ArrayList<>();
        this.selectedItems = new HashSet<>();
        this.headerHeight = context.getResources().getDimensionPixelSize(R.dimen.cloud_album_detail_header_height);
        this.stickerHeight = context.getResources().getDimensionPixelSize(R.dimen.photo_thumb_timeline_sticker_height);
        this.clusterId = clusterId;
    }

    @Override
    public void enqueue(final ItemTag task) {
        super.enqueue(task);
    }

    /**
     * 选择
     */
    private void selectItem(FaceClusterItem item) {
        // Null is ignored; the contains check only avoids a second insert that the set would
        // ignore anyway.
        if (item != null && !selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    /**
     * 不选
     */
    private void deselectItem(FaceClusterItem item) {
        if (item != null && selectedItems.contains(item)) {
            selectedItems.remove(item);
        }
    }

    /**
     * 清除选择的内容
     */
    public void clearSelection() {
        // Resets every row flag, every section's selectedCount, the global selectedCount and the
        // set, then redraws everything; listeners are only told when this runs through
        // setAllSelected(false).
        if (items != null && items.size() > 0) {
            for (FaceClusterItem item : items) {
                item.selected = false;
                if (item.checkedState != null) {
                    item.checkedState.selectedCount = 0;
                }
            }
        }

        defaults.selectedCount = 0;

        if (selectedItems != null) {
            selectedItems.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * 刷新顶部标题项的状态
     */
    public void refreshHeader(boolean enabled) {
        // Call only after a list has loaded: getItem(0) returns null on an empty list. Only a
        // type-5 top header is updated.
        FaceClusterItem header = getItem(0);
        if (header.itemType == 5) {
            header.setSelected(enabled);
            refreshItem(0);
        }
    }

    private FaceClusterItem findHeaderByTitle(String title) {
        // Section headers store their title as their person id (see buildClusterList), so the
        // title lookup compares getPersonId; an empty title returns null straight away.
        if (!TextUtils.isEmpty(title) && allItems != null) {
            for (FaceClusterItem item : allItems) {
                if (item.getPersonId().equals(title)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 上下2个部分排序：上，一周之内  下，超过1周
     */
    private ItemTag buildClusterList(ItemTag task, String action) {
        // Anything other than a non-empty ArrayList tag with action "init" or "add" yields null,
        // and onTaskFinished then leaves items as they are.
        if (task == null || task.tag == null || !(task.tag instanceof ArrayList)) {
            return null;
        }

        // Works on a copy so the loop never iterates the task's own list.
        List<OneFaceClusterInfo> data = new ArrayList<>((ArrayList<OneFaceClusterInfo>) task.tag);
        if (action.equals("init") || action.equals("add")) {
            if (data.size() > 0) {
                List<FaceClusterItem> groupedItems = new ArrayList<>();
                List<FaceClusterItem> originItems = new ArrayList<>();
                SelectionCounter cnt = new SelectionCounter();
                // The global counters start from zero because every photo, old ones included on
                // "add", is counted again below.
                defaults.reset();

                // "init" starts from an empty cache; "add" seeds the list with the cached photos,
                // so each build regroups the whole album rather than appending.
                if (action.equals("init") && cachedItems.size() > 0) {
                    cachedItems.clear();
                } else if ("add".equals(action)) {
                    if (cachedItems.size() > 0) {
                        originItems.addAll(cachedItems);
                    }
                }

                for (OneFaceClusterInfo image : data) {
                    FaceClusterItem item = new FaceClusterItem(1, image);

                    // 选择模式下重新初始化时，已选择的图片继续保持选择
                    if (action.equals("init") && isSelectMode()) {
                        if (selectedItems != null && selectedItems.size() > 0 && selectedItems.contains(item)) {
                            item.selected = true;
                        }
                    }
                    originItems.add(item);
                }

                // 排序
                Collections.sort(originItems, new SortByTimeComparator(true));

                // One week before now in milliseconds (604,800,000 ms); a photo from 3 days ago
                // counts as recent, and one from 10 days ago counts as old.
                long recentTimeThreshold = System.currentTimeMillis() - 1000L * 60 * 60 * 24 * 7;
                FaceClusterItem lastGroup = null;

                // Positions in groupedItems where the recent and old headers were placed, or -1
                // until each is created; the relation rows are inserted relative to them later.
                int nearlyIndex = -1;
                int oldIndex = -1;
                for (FaceClusterItem item : originItems) {
                    long time = ImageInfoUtils.getTime(item.imageInfo);

                    // 每一组时间周期的组头
                    if ((time >= recentTimeThreshold && nearlyIndex < 0) || (time < recentTimeThreshold && oldIndex < 0)) {

                        // 将分组时间的统计结果保存到group header中
                        if (groupedItems.size() > 0) {
                            // The previous group's last row points at its header through parent,
                            // so that header receives a snapshot of cnt before cnt is reset for
                            // the next group.
                            FaceClusterItem lastItem = groupedItems.get(groupedItems.size() - 1);
                            lastItem.parent.checkedState = new SelectionCounter(cnt);
                            cnt.reset();
                        }

                        String title;
                        if (time >= recentTimeThreshold && nearlyIndex < 0) {  //距今一周时间之内的
                            title = GalleryActionUtils.getString(R.string.nearly_photos);
                            nearlyIndex = groupedItems.size();
                        } else {
                            title = GalleryActionUtils.getString(R.string.old_photos);
                            oldIndex = groupedItems.size();
                        }

                        // A header already in allItems is reused; otherwise a new type-0 header is
                        // created.
                        FaceClusterItem header = findHeaderByTitle(title);
                        if (header != null) {
                            header.parent = header;
                            groupedItems.add(header);
                        } else {
                            // 加入组的组头
                            lastGroup = new FaceClusterItem(0);
                            lastGroup.setPersonId(title);
                            lastGroup.parent = lastGroup;

                            // 1 marks the recent group and 2 the old one; onBindViewHolder reads
                            // this face count to pick which one-time report to send.
                            int headCnt = (time >= recentTimeThreshold) ? 1 : 2;
                            lastGroup.setFaceCount(headCnt);
                            groupedItems.add(lastGroup);
                        }
                        // Taken from the list so that lastGroup is correct in both branches,
                        // reused header or new one.
                        lastGroup = groupedItems.get(groupedItems.size() - 1);
                    }

                    // Hands the photo to SelectionCounter together with the whole-list counter
                    // defaults and the running group counter cnt, keyed by selectMode.
                    SelectionCounter.addItemToBothHelpers(item, styleMap, this.defaults, cnt, this.selectMode);
                    item.parent = lastGroup;
                    groupedItems.add(item);
                }

                // 将分组时间的统计结果保存到group header中
                if (groupedItems.size() > 0) {
                    FaceClusterItem lastItem = groupedItems.get(groupedItems.size() - 1);
                    lastItem.parent.checkedState = new SelectionCounter(cnt);
                }

                sortItems(groupedItems);

                // section
                List<StoryDbItem> old_story_data = null;
                // Without a current cluster there are no story or same-friend rows, and the header
                // text stays unset.
                if (currentCluster != null) {
                    old_story_data = RelationGroupManager.getInstance().getStoriesForCluster(currentCluster.itemId);
                }

                if (!CollectionUtils.isCollectionEmpty(old_story_data)) {
                    storyItems = old_story_data;
                    FaceClusterItem sameTimeGroup = new FaceClusterItem(19, null);
                    // 排在1周内之后
                    if (groupedItems.size() > 1) {
                        // The story row goes right before the old-photos header, which is after
                        // the recent photos, or at the end when there is no old group. It is
                        // inserted before the same-friend row so that oldIndex is not yet shifted.
                        // Example: [recent, p1, p2, old, p3] becomes [recent, p1, p2, story, old,
                        // p3].
                        groupedItems.add(oldIndex > -1 ? oldIndex : groupedItems.size(), sameTimeGroup);
                    } else {
                        groupedItems.add(sameTimeGroup);
                    }
                }

                List<ClusterItem> same_friend_data = null;
                if (currentCluster != null) {
                    same_friend_data = RelationGroupManager.getInstance().findRelatedClusters(currentCluster.itemId);
                }

                if (!CollectionUtils.isCollectionEmpty(same_friend_data)) {
                    sameFriends = same_friend_data;
                    FaceClusterItem sameGroup = new FaceClusterItem(18, null);
                    if (groupedItems.size() > 0) {
                        // The same-friend row goes before the recent header, or at 0 when there is
                        // no recent group. Continuing the example gives [same, recent, p1, p2,
                        // story, old, p3].
                        groupedItems.add(nearlyIndex > -1 ? nearlyIndex : 0, sameGroup);
                    } else {
                        groupedItems.add(sameGroup);
                    }
                }

                // Top header, which the insert at index 0 below places ahead of every other row.
                FaceClusterItem header = new FaceClusterItem(5, null);
                String clusterTag = "";
                if (!CollectionUtils.isCollectionEmpty(originItems)) {
                    if (currentCluster != null) {
                        String clusterName = currentCluster.name;
                        int relationType = currentCluster.flag;
                        // A positive relationType on the cluster wins. Otherwise a label is looked
                        // up by clusterId in the reported relation results, and only while no
                        // cluster is typed or named yet.
                        if (relationType > 0) {
                            clusterTag = RelationLabels.getLabelName(relationType);
                        } else {
                            if (!RelationGroupManager.getInstance().hasTypedCluster() && !RelationGroupManager.getInstance().hasNamedCluster()) { //只有认证过才会有标签，其他情况都没有
                                HashMap<Integer, RelationResult> labels = RelationReporter.loadRelationResults();
                                if (labels != null && labels.size() > 0) {
                                    RelationResult relationResult = labels.get(clusterId);
                                    if (relationResult != null) {
                                        clusterTag = RelationLabels.getLabelName(relationResult.relationType);
                                    }

                                }
                            }
                        }

                        header.setClusterName(clusterName);
                        header.setClusterTag(clusterTag);
                        // The person-name field carries the photo count text, for example 42
                        // photos gives "42" followed by the piece_of_photo string.
                        header.setPersonName(originItems.size() + GalleryActionUtils.getString(R.string.piece_of_photo));
                    }
                } else {
                    // With no photos, all three header texts are blank. With photos but no current
                    // cluster, they are left unset.
                    header.setClusterName("");
                    header.setClusterTag("");
                    header.setPersonName("");
                }

                header.setSortOrder(clusterId);
                groupedItems.add(0, header);

                // The cache now holds the merged, time-sorted photos only; items is not touched
                // here but in onTaskFinished.
                cachedItems.clear();
                cachedItems.addAll(originItems);

                // sameFriends and storyItems were already replaced above, before items is swapped,
                // so bound holders may read the new lists early.
                task.extra = groupedItems;
                return task;
            }
        }
        return null;
    }

    /**
     * Works on a copy of the displayed rows. For each deleted image it finds the photo row by
     * path, lowers the counters, and drops the row from the copy, the selection and the cache. If
     * the tag is empty or the action isn't "delete", extra becomes an empty list, which
     * onTaskFinished then installs as the whole list.
     */
    private synchronized ItemTag removeDeletedClusters(ItemTag task, String action) {
        if (task == null || task.tag == null || !(task.tag instanceof ArrayList)) {
            return null;
        }
        List<OneFaceClusterInfo> data = new ArrayList<>((ArrayList<OneFaceClusterInfo>) task.tag);

        List<FaceClusterItem> groupedItems = new ArrayList<>(0);
        if (CollectionUtils.isCollectionNotEmpty(data) && !TextUtils.isEmpty(action) && action.equals("delete")) {
            List<OneFaceClusterInfo> deleted = new ArrayList<>(0);
            deleted.addAll(data);

            groupedItems.addAll(this.items);
            for (OneFaceClusterInfo image : deleted) {
                // Besides finding the row, indexOfImage copies the deleted image's status onto it.
                int pos = indexOfImage(groupedItems, image.imageInfo);
                if (pos >= 0) {
                    FaceClusterItem p = groupedItems.get(pos);
                    if (p != null) {
                        GalleryItem section = p.parent;
                        if (section != null) {
                            // Uses the section header's own checkedState, so both the group totals
                            // and the global defaults drop for this photo.
                            SelectionCounter.removeItemFromBothHelpers(p, styleMap, this.defaults, section.checkedState, this.selectMode);
                            groupedItems.remove(p);
                            if (selectedItems != null && selectedItems.contains(p)) {
                                selectedItems.remove(p);
                            }
                            // 从cache中移除
                            if (cachedItems != null && cachedItems.contains(p)) {
                                cachedItems.remove(p);
                            }

                            // 当前group内图片已经为空，需要删除当前group
                            if (section.checkedState.flaggedCount < 1 && section instanceof FaceClusterItem) {
                                if (groupedItems.contains(section)) {
                                    groupedItems.remove(section);
                                }
                                if (allItems.contains(section)) {
                                    allItems.remove(section);
                                }
                            }

                        }
                    }
                }
            }
            deleted.clear();
        }

        sortItems(groupedItems);

        task.extra = groupedItems;
        return task;
    }

    /**
     * 排序
     */
    private void sortItems(List<FaceClusterItem> originItems) {

        // 分组中的内容排序
        if (originItems != null && originItems.size() > 0) {
            ListUtils.arrange(originItems, 2);
        }
    }

    /**
     * 刷新顶部的标题项
     */
    private void refreshTopItem(boolean depth) {
        // Redraws row 0 only when depth is true and the list holds more than one row.
        if (items != null && items.size() > 1) {
            FaceClusterItem topItem = items.get(0);
            if (topItem != null && items.size() > 1) {
                if (depth) {
                    refreshItem(0);
                }
            }
        }
    }

    public boolean isSelectMode() {
        return footerVisible;
    }

    /**
     * 全选or不全选
     */
    public void setAllSelected(boolean isSelected) {
        // Deselect-all delegates to clearSelection; either way the listener is notified at the
        // end.
        if (!isSelected) {
            clearSelection();
        } else {
            // 更新items
            if (items != null && items.size() > 0) {
                int selectedCount = 0;
                for (FaceClusterItem item : items) {
                    if (item == null) {
                        continue;
                    }
                    // item 范围检查
                    if (styleMap.get(selectMode).matches(item, selectMode)) {
                        selectItem(item);
                        item.selected = isSelected;
                    }
                    // group
                    if (item.itemType == 0) {
                        // set group header check status when group's status is changed
                        item.checkedState.selectedCount = item.checkedState.flaggedCount - item.checkedState.getCountForKey(selectMode);
                        selectedCount += item.checkedState.selectedCount;
                        item.selected = isSelected;
                    }
                    // set selectedCount
                    defaults.selectedCount = selectedCount;
                }
                notifyDataSetChanged();
            }
        }

        notifySelectionChanged();
    }

    /**
     * 单个item的选择与否
     */
    public void toggleItemSelection(int pos) {
        // Out-of-range positions and an empty list are ignored.
        if (items != null && items.size() > 0 && pos > -1 && pos < items.size()) {
            FaceClusterItem item = getItem(pos);
            boolean processSelected = !item.selected;

            item.selected = processSelected;
            refreshItem(pos);

            // Walks the flaggedCount rows after the header, so it relies on a group's photos
            // following its header directly. Counts change only when a child's state actually
            // flips. Example: with 3 photos and 1 already selected, selecting the header adds 2.
            if (item.itemType == 0) {
                for (int ix = 1; ix <= items.get(pos).checkedState.flaggedCount; ++ix) {
                    FaceClusterItem child = getItem(pos + ix);
                    if (child.itemType == 1) {
                        if (styleMap.get(selectMode).matches(child, selectMode)) {
                            if (processSelected) {
                                // header被选中
                                if (!child.selected) {
                                    child.selected = true;
                                    selectItem(child);
                                    item.checkedState.selectedCount++;
                                    defaults.selectedCount++;
                                }
                            } else {
                                // header取消选中
                                if (child.selected) {
                                    child.selected = false;
                                    deselectItem(child);
                                    item.checkedState.selectedCount--;
                                    defaults.selectedCount--;
                                }
                            }
                        }
                        refreshItem(pos + ix);
                    }
                }

                notifySelectionChanged();
            } else if (item.itemType == 1) {
                if (styleMap.get(selectMode).matches(item, selectMode)) {
                    // A photo's parent is its section header, set during the build.
                    FaceClusterItem headItem = (FaceClusterItem) item.parent;
                    if (processSelected) {
                        selectItem(item);

                        headItem.checkedState.selectedCount++;
                        defaults.selectedCount++;

                        notifySelectionChanged();

                        // 选择的图片数和组内item总数相同，需要将group header也置为选中状态
                        if (headItem.checkedState.selectedCount + headItem.checkedState.getCountForKey(selectMode) == headItem.checkedState.flaggedCount) {
                            headItem.selected = true;
                            refreshItem(items.indexOf(headItem));
                        }
                    } else {
                        deselectItem(item);

                        headItem.checkedState.selectedCount--;
                        defaults.selectedCount--;

                        notifySelectionChanged();

                        // 组的选择状态取消
                        headItem.selected = false;
                        refreshItem(items.indexOf(headItem));
                    }
                }
            }
        }
    }

    /**
     * notifier listeners
     */
    private void notifySelectionChanged() {
        // "All selected" compares counter totals, but the count sent to the listener is the size
        // of the selection set.
        int cc = defaults.getCountForKey(selectMode) + defaults.selectedCount;
        boolean isAllSelected = (cc == defaults.flaggedCount);

        if (stateListener != null) {
            stateListener.onStateChanged(isAllSelected, selectedItems.size());
        }
    }

    /**
     * 如果图片存在，返回图片在list中的索引
     */
    public int indexOfImage(final List<FaceClusterItem> imgs, final AbsImageInfo img) {
        // Only photo rows are compared, by path with case ignored, and the first match wins. img
        // must be non-null. A match also receives img's status.
        if (imgs != null) {
            for (int ix = 0; ix < imgs.size(); ++ix) {
                FaceClusterItem im = imgs.get(ix);
                if (im.itemType == 1) {
                    if (im.imageInfo != null && im.imageInfo.path != null && im.imageInfo.path.equalsIgnoreCase(img.path)) {
                        im.imageInfo.status = img.status;
                        return ix;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * 获取列表中的全部图片
     */
    public ArrayList<AbsImageInfo> getAllImages() {
        // Photo rows only, in display order; headers, relation rows and the footer are skipped.
        ArrayList<AbsImageInfo> images = new ArrayList<>();
        if (items != null) {
            for (FaceClusterItem item : items) {
                if (item.itemType == 1) {
                    images.add(item.imageInfo);
                }
            }
        }
        return images;
    }

    /**
     * 获取被选中的项列表
     */
    public List<FaceClusterItem> getSelectedItems() {
        // A copy, so callers cannot change the selection through it.
        return new ArrayList<>(selectedItems);
    }

    /**
     * 获取被选中的项数量
     */
    public int getSelectedCount() {
        if (selectedItems != null) {
            return selectedItems.size();
        }
        return 0;
    }

    /**
     * 获取所有项数量
     */
    public int getTotalCount() {
        // The counted photo total from defaults, not the number of rows.
        return defaults.flaggedCount;
    }

    /**
     * 返回指定位置的Item
     */
    public FaceClusterItem getItem(int position) {
        if (position < 0 || items == null || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * 返回全部列表是否全部选中
     */
    public boolean isAllSelected() {
        int cc = defaults.getCountForKey(selectMode) + defaults.selectedCount;
        return (cc == getTotalCount());
    }

    /**
     * 获取缓存的对象
     */
    public ArrayList<FaceClusterItem> getCachedItems() {
        // Always a fresh list, even when the cache is empty.
        if (CollectionUtils.isCollectionEmpty(cachedItems)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(cachedItems);
    }

    /**
     * Must be set before a build runs, since buildClusterList reads it for the header and relation
     * rows.
     */
    public void setCurrentCluster(ClusterItem clusterItem) {
        currentCluster = clusterItem;
    }

    /**
     * Counters are keyed by mode while a list is built, so the new mode fully applies from the
     * next build.
     */
    public void setSelectMode(OptionType selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < 0 || items == null || position >= items.size()) {
            return super.getItemViewType(position);
        }

        // The row's itemType is its view type, which onCreateViewHolder maps to a holder.
        return items.get(position).itemType;
    }

    /**
     * 更新底部添加按钮布局
     */
    public void updateFooter(boolean footerVisible) {
        // Footer presence is judged only by whether the last row is type 2. Neither branch
        // notifies the adapter, so the caller has to refresh the view.
        if(footerVisible && !hasFooter()) {
            items.add(new FaceClusterItem(2, null));
        }else if(!footerVisible && hasFooter()){
            items.remove(items.size() - 1);
        }
    }

    /**
     * 设置底部添加按钮布局是否显示
     */
    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
        updateFooter(footerVisible);
    }

    /**
     * Returns null when there is no same-friend list or the index is past its end.
     */
    public ClusterItem getClusterRelation(int index) {
        if (sameFriends != null && sameFriends.size() > index) {
            return sameFriends.get(index);
        }
        return null;
    }

    private boolean hasFooter() {
        return items.size() > 0 && items.get(items.size() - 1).itemType == 2;
    }

    public StoryDbItem getStoryItem(int storyPos) {
        if (storyItems != null && storyItems.size() > storyPos) {
            return storyItems.get(storyPos);
        }
        return null;
    }

    @Override
    public @Nullable
    int[] getPreloadSize(@NonNull FaceClusterItem item, int adapterPosition, int perItemPosition) {
        // Only photo rows with image info are preloaded; a null result tells Glide to skip the
        // row.
        if (item != null && item.itemType == 1 && item.imageInfo != null) {
            return imageLoader.getThumbnailSize(item.imageInfo);
        }
        return null;
    }

    @Override
    public @Nullable
    RequestBuilder<?> getPreloadRequestBuilder(@NonNull FaceClusterItem t) {
        if (t != null && 1 == t.itemType && t.imageInfo != null) {
            return imageLoader.loadThumbnail(t.imageInfo);
        }
        return null;
    }

    @Override
    public @NonNull
    List<FaceClusterItem> getPreloadItems(int position) {
        // One preload model per adapter position.
        FaceClusterItem item = items.get(position);
        return Collections.singletonList(item);
    }

    /**
     * The live list, not a copy; changes made through it bypass the adapter's counters.
     */
    public List<FaceClusterItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (items == null || items.size() < 0) {
            return;
        }

        FaceClusterItem it = items.get(position);
        if (it.checkedState == null) {
            String iniStr = "" + position + ";" + it.itemType + ";" + "null";
        } else {
            String iniStr = "" + position + ";" + it.itemType + ";" + it.checkedState.flaggedCount + ";" + it.checkedState.selectedCount + ";" + it.checkedState.getCountForKey(selectMode);
        }

        View itemView = holder.itemView;
        // The cast requires the RecyclerView to use SpannableGridLayoutManager.
        SpannableGridLayoutManager.LayoutParams lp = (SpannableGridLayoutManager.LayoutParams) itemView
                .getLayoutParams();
        // The header, section, relation and footer rows all get setRowCol(1, 6) with a forced
        // height; photo rows take row and column values from the item's category codes.
        if (holder.getItemViewType() == 5) {
            lp.setRowCol(1, 6);
            lp.setForceHeightSize(headerHeight);
        } else if (holder.getItemViewType() == 0) {
            // Each report is sent once per adapter instance. Face count 2 marks the old-photos
            // section and 1 the recent one (set in buildClusterList).
            if (it.getFaceCount() == 2 && !reportedTypeTwo) {
                reportedTypeTwo = true;
                ReportFacade.addItem(82334);
            } else if (it.getFaceCount() == 1 && !reportedTypeOne) {
                reportedTypeOne = true;
                ReportFacade.addItem(82328);
            }
            lp.setRowCol(1, 6);
            lp.setForceHeightSize(stickerHeight);
        } else if (holder.getItemViewType() == 18) {
            lp.setRowCol(1, 6);
            lp.setForceHeightSize(GalleryActionUtils.getDimension(R.dimen.relation_same_friend_height));
            if (!reportedSameFriend) {
                reportedSameFriend = true;
                ReportFacade.addItem(82332);
            }
        } else if (holder.getItemViewType() == 19) {
            lp.setRowCol(1, 6);
            lp.setForceHeightSize(GalleryActionUtils.getDimension(R.dimen.relation_our_story_height));
            if (!reportedStory) {
                reportedStory = true;
                ReportFacade.addItem(82330);
            }
        } else {
            lp.setRowCol(it.getSubCategoryCode(), it.getCategoryCode());
        }

        // The footer first falls into the generic branch above, so its layout is overwritten here.
        if (holder.getItemViewType() == 2) {
            lp.setRowCol(1, 6);
            lp.setForceHeightSize(itemView.getContext().getResources()
                    .getDimensionPixelSize(R.dimen.main_tab_height));
        }

        itemView.setLayoutParams(lp);

        // Binding goes by view type; the footer and any other type get no bind call.
        if (holder.getItemViewType() == 5) {
            FaceClusterHeaderHolder section = (FaceClusterHeaderHolder) holder;
            section.bind(it, imageLoader, currentCluster);
        } else if (holder.getItemViewType() == 0) {
            CategoryHolder section = (CategoryHolder) holder;
            section.bindItem(it, imageLoader, this.footerVisible, selectMode, styleMap.get(selectMode));
        } else if (holder.getItemViewType() == 1) {
            FaceClusterDetailPhotoHolder section = (FaceClusterDetailPhotoHolder) holder;
            section.bindItem(it, imageLoader, this.footerVisible, selectMode, styleMap.get(selectMode));
        } else if (holder.getItemViewType() == 18) {  //两位好友，照片偏好
            SameFriendViewHolder section = (SameFriendViewHolder) holder;
            section.bind(sameFriends);
        } else if (holder.getItemViewType() == 19) {  //我们的故事
            OurStoryHolder section = (OurStoryHolder) holder;
            section.bindStories(storyItems);
        }
    }

    /**
     * One-time flags so each section report is sent at most once for the adapter's lifetime.
     */
    private boolean reportedTypeTwo = false;
    private boolean reportedTypeOne = false;
    private boolean reportedStory = false;
    private boolean reportedSameFriend = false;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type not listed here, the footer included, gets the blank footer holder.
        if (viewType == 5) {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.holder_face_cluster_detail_header_view, parent, false);
            return new FaceClusterHeaderHolder((FaceClusterDetailActivity)context, v, clickListener, longClickListener);
        } else if (viewType == 0) {   //人物分类目录
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.holder_face_cluster_section_view, parent, false);
            return new CategoryHolder(v, clickListener, longClickListener);
        } else if (viewType == 1) {   //人物分类item
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.holder_face_cluster_detail_item, parent, false);
            return new FaceClusterDetailPhotoHolder(v, clickListener, longClickListener);
        } else if (viewType == 18) {  //同张照片中出现的其他好友
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.holder_same_friend, parent, false);
            // Listeners are captured when a holder is created, so setSameFriendListener and
            // setStoryListener must be called before those rows are first created.
            return new SameFriendViewHolder(v, sameFriendListener);
        } else if (viewType == 19) {   //我们的故事
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.holder_our_story, parent, false);
            return new OurStoryHolder(v, storyListener);
        }else{
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.holder_main_footer, parent, false);
            return new BlankViewHolder(v);
        }
    }

    private ViewClickCallback storyListener;
    private ViewClickCallback sameFriendListener;

    public void setStoryListener(ViewClickCallback storyListener) {
        this.storyListener = storyListener;
    }

    public void setSameFriendListener(ViewClickCallback sameFriendListener) {
        this.sameFriendListener = sameFriendListener;
    }

    @Override
    ItemTag runTask(ItemTag task, ProgressListener pl) {
        String action = task.title;

        String message = "onProcessingData:" + action;

        if (action.equals("delete")) {
            return removeDeletedClusters(task, action);
        } else {
            return buildClusterList(task, action);
        }
    }

    @Override
    void onTaskFinished(ItemTag task) {
        // Without a usable list in task.extra, items are left as they are, but dataListener is
        // still called.
        if (task != null && task.extra instanceof ArrayList && items != null) {
            if (safeRangeListener != null) {
                safeRangeListener.onRangeReset();
            }
            ArrayList<FaceClusterItem> data = (ArrayList<FaceClusterItem>) task.extra;
            final String action = task.title;
            // On "add", the existing top header object stays at row 0 in place of the newly built
            // one, and only rows 1 onward are notified. For example, 30 rows after the merge give
            // notifyItemRangeChanged(1, 29).
            if (action.equals("add") && items.size() != 0 && items.get(0).isHeader()) {
                FaceClusterItem topData = items.get(0);
                items.clear();
                items.addAll(data);
                items.set(0, topData);
                notifyItemRangeChanged(1, items.size() - 1);
                refreshTopItem(false);
            } else {
                // 清空列表
                this.items.clear();
                // 数据赋值
                this.items.addAll(data);
                notifyDataSetChanged();
                refreshTopItem(true);
            }

            // items already holds the rows, so clearing the task's list leaves the display intact
            // and drops the task's references.
            data.clear();
            notifySelectionChanged();
        }

        if (dataListener != null) {
            // The listener receives the live list after every finished task.
            dataListener.onDataLoaded(this.items);
        }
    }

    /**
     * Compares capture times through ImageInfoUtils.getTime. With isInvertedOrder true, a larger
     * time sorts first: times 200 and 100 give d = 100, so compare returns -1 and 200 comes first.
     * With false, the order is oldest first.
     */
    public static class SortByTimeComparator implements Comparator<FaceClusterItem>, Serializable {
        private boolean isInvertedOrder = true;

        public SortByTimeComparator(boolean isInvertedOrder) {
            this.isInvertedOrder = isInvertedOrder;
        }

        @Override
        public int compare(FaceClusterItem lhs, FaceClusterItem rhs) {
            long long1;
            long long2;
            if (isInvertedOrder) {
                long1 = ImageInfoUtils.getTime(lhs.imageInfo);
                long2 = ImageInfoUtils.getTime(rhs.imageInfo);
            } else {
                long1 = ImageInfoUtils.getTime(rhs.imageInfo);
                long2 = ImageInfoUtils.getTime(lhs.imageInfo);
            }
            long d = (long1 - long2);
            if (d > 0L) {
                return -1;
            } else if (d < 0L) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
