/*
 * Builds the flat, labelled list that shows cloud classification tags. groupByType reads the album
 * map from CloudImageManager and buckets its UploadTasks by task state. buildDisplayList turns
 * those buckets into FileKey rows: one header row (sourceType 1) for each of states 1 and 2, each
 * followed by item rows (sourceType 2). Every row gets a sequential sortIndex, and the result is
 * copied into sortedItems. getSortedItems then orders that copy by sortIndex, so buildDisplayList
 * must have run first.
 */
package com.tencent.gallerymanager.ui.main.cloudspace;

import android.text.TextUtils;

import com.tencent.gallerymanager.R;
import com.tencent.gallerymanager.clouddata.bean.UploadTask;
import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.privacy.sync.CloudImageManager;
import com.tencent.gallerymanager.service.category.TagClassifier;
import com.tencent.gallerymanager.util.GalleryActionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class CloudClassifyCache {

    // 排序后的数据(带标签)
    private ArrayList<FileKey> sortedItems;
    // 已选中带有标签的数据
    private ArrayList<FileKey> selectedItems;
    // 按标签分类后的数据
    private ConcurrentHashMap<FileKey, ArrayList<CloudImageItem>> groupedItems;

    /**
     * 按标签分组的数据
     */
    private HashMap<Integer, ArrayList<UploadTask>> groupByType() {
        // Keys are task states and values are the tasks in that state, listed in the album map's
        // iteration order.
        HashMap<Integer, ArrayList<UploadTask>> group = new HashMap<>(2);
        HashMap<String, UploadTask> dataList = CloudImageManager.getInstance().getAlbumMap();
        if (dataList != null && dataList.size() > 0) {
            for (String key : dataList.keySet()) {
                UploadTask task = dataList.get(key);
                if (null != task) {
                    // The first task seen for a state creates that state's list, and later tasks
                    // with the same state are appended to it.
                    if (null != group.get(task.getTaskState())) {
                        // 已经存在
                        group.get(task.getTaskState()).add(task);
                    } else {
                        ArrayList<UploadTask> arr = new ArrayList<>(5);
                        arr.add(task);
                        group.put(task.getTaskState(), arr);
                    }
                }
            }

            return group;
        }
        // An absent or empty album map gives null rather than an empty map, which buildDisplayList
        // checks for.
        return null;
    }

    /**
     * State 1 maps to the common-tag label and state 2 to the location label; any other state
     * yields an empty string.
     */
    private String getTagName(int tag) {
        String tagName = "";
        if (1 == tag) {
            tagName = GalleryActionUtils.getStringRes(R.string.classify_search_tag_common);
        } else if (2 == tag) {
            tagName = GalleryActionUtils.getStringRes(R.string.classify_search_tag_location);
        }
        return tagName;

    }

    /**
     * 释放内存
     */
    public void clear() {
        if (null != selectedItems) {
            selectedItems.clear();
        }
        if (null != sortedItems) {
            sortedItems.clear();
        }
        if (null != groupedItems) {
            groupedItems.clear();
        }
    }

    public String resolveTagText(UploadTask task) {
        if (null != task) {
            if (task.getTaskState() == 1) {
                // For state 1 the task name holds a numeric tag id, which is parsed and looked up
                // in TagClassifier; a non-numeric name makes Integer.valueOf throw
                // NumberFormatException.
                return TagClassifier.getInstance().getTagName(Integer.valueOf(task.getTaskName()));
            } else if (task.getTaskState() == 2) {
                // 地点分类标签, task name直接显示
                return task.getTaskName();
            }
        }
        // A null task or a state other than 1 or 2 gives null, and buildDisplayList drops rows
        // whose text is empty.
        return null;
    }

    /**
     * 获取当前标签分类分组数量
     */
    public int getGroupCount() {
        if (null != groupedItems) {
            return groupedItems.size();
        }
        return 0;
    }

    /**
     * 所有分类下的item
     */
    public ArrayList<CloudImageItem> getAllItems() {
        // Merges the items of every non-empty group, in the map's iteration order; returns null,
        // not an empty list, when no map exists.
        if (null != groupedItems) {
            ArrayList<CloudImageItem> arr = new ArrayList<>();
            for (FileKey key : groupedItems.keySet()) {
                ArrayList<CloudImageItem> array = groupedItems.get(key);
                if (array != null && array.size() > 0) {
                    arr.addAll(array);
                }
            }
            return arr;
        }
        return null;
    }

    /**
     * 构建带有组信息的列表
     */
    public ArrayList<FileKey> buildDisplayList() {
        // Index trace: state 1 with two tasks, one of which resolves to empty text, plus state 2
        // with one task gives header 0, item 1 (the skipped task takes no index), header 2 and
        // item 3.
        ArrayList<FileKey> allList = new ArrayList<>(30);
        // 先按类型分组
        HashMap<Integer, ArrayList<UploadTask>> typeGroup = CloudClassifyCache.this.groupByType();
        FileKey groupInfo;
        UploadTask task;
        int index = 0;
        if (null != typeGroup && typeGroup.size() > 0) {
            int state;
            boolean addTag1_cat = false;
            boolean addTag2_cat = false;
            // 按类型分标签添加item
            for (Integer state2 : typeGroup.keySet()) {
                // A state other than 1 or 2 gets no header, and resolveTagText returns null for
                // its tasks, so none of its rows are added.
                state = state2;
                if (1 == state && !addTag1_cat) {
                    // 普通图片分类
                    groupInfo = new FileKey();
                    groupInfo.sourceType = 1;
                    groupInfo.fileId = state;
                    groupInfo.filePath = getTagName(state);
                    groupInfo.sortIndex = index++;
                    allList.add(groupInfo);
                    addTag1_cat = true;
                }
                if (2 == state && !addTag2_cat) {
                    // 地点分类
                    groupInfo = new FileKey();
                    groupInfo.sourceType = 1;
                    groupInfo.fileId = state;
                    groupInfo.filePath = getTagName(state);
                    groupInfo.sortIndex = index++;
                    allList.add(groupInfo);
                    addTag2_cat = true;
                }
                // 此特征类型下的任务处理组数据
                ArrayList<UploadTask> tasks = typeGroup.get(state);
                if (null != tasks && tasks.size() > 0) {
                    for (Iterator<UploadTask> it = tasks.iterator(); it.hasNext(); ) {
                        task = it.next();
                        FileKey mm = new FileKey();
                        mm.sourceType = 2;
                        mm.fileId = state;
                        mm.fileName = task.getTaskName();
                        mm.thumbPath = resolveTagText(task);
                        mm.filePath = getTagName(state);
                        // The index is assigned before the empty-text check but only advanced when
                        // the row is added, which keeps the indices gapless.
                        mm.sortIndex = index;
                        if (!TextUtils.isEmpty(mm.thumbPath)) { // 分类名字为空的不显示。
                            allList.add(mm);
                            index++;
                        }
                    }
                }
            }
            // sortedItems holds its own copy, so sorting it later does not reorder the list
            // returned here; with no album data, sortedItems keeps its old contents.
            if (null == sortedItems) {
                sortedItems = new ArrayList<>(allList);
            } else {
                sortedItems.clear();
                sortedItems.addAll(allList);
            }
            return allList;
        }
        return null;
    }

    public ArrayList<FileKey> getSortedItems() {
        // 分组列表按照序号排序
        Collections.sort(sortedItems, new SortOrderComparator());
        return sortedItems;
    }

    public boolean removeItem(FileKey item) {
        try {
            // Returns true whenever the item and both collections are non-null, even if the item
            // was not selected; matching uses FileKey's equals.
            if (null != item && (null != selectedItems && null != groupedItems)) {
                if (selectedItems.contains(item)) {
                    // A deselected key also loses its group entry and is put back into sortedItems
                    // if it is not already there.
                    selectedItems.remove(item);

                    if (groupedItems.containsKey(item)) {
                        groupedItems.remove(item);
                    }

                    if (null != sortedItems) {
                        if (!sortedItems.contains(item)) {
                            sortedItems.add(item);
                        }
                    }
                }
                return true;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static class SortOrderComparator implements Comparator<FileKey>, Serializable {
        @Override
        public int compare(FileKey image1, FileKey image2) {
            // Ascending by sortIndex: with image1 at 3 and image2 at 5 the difference is 2, so -1
            // is returned and image1 sorts first.
            long result = image2.sortIndex - image1.sortIndex;
            if (result > 0) {
                return -1;
            } else if (result < 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
