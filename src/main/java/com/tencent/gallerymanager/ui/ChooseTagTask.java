package com.tencent.gallerymanager.ui;

import com.tencent.gallerymanager.item.CloudImageItem;
import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.ui.adapter.CloudTimelineAdapter;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;
import com.tencent.gallerymanager.ui.main.cloudspace.search.CloudSearchManager;
import com.tencent.gallerymanager.ui.main.cloudspace.search.SearchResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A tag was chosen in the panel: the cloud is searched for it (as TagSearchPresenter does), the
 * chosen-tag row takes the panel's selection, the timeline shows the photos found and the screen
 * goes to mode 2 (search bar, panel closed).
 */
class ChooseTagTask implements Runnable {
    private final BackupPhotoActivity activity;
    private final FileKey tag;
    private final ArrayList<String> chosen;
    private final boolean toResultMode;

    ChooseTagTask(BackupPhotoActivity activity, FileKey tag, ArrayList list) {
        this(activity, tag, list, true);
    }

    /** toResultMode false: the photos are shown but the screen's mode stays. */
    ChooseTagTask(BackupPhotoActivity activity, FileKey tag, ArrayList list, boolean toResultMode) {
        this.activity = activity;
        this.toResultMode = toResultMode;
        this.tag = tag;
        this.chosen = new ArrayList<>();
        if (list != null) {
            chosen.addAll(list);
        } else if (tag.thumbPath != null) {
            chosen.add(tag.thumbPath);
        }
    }

    @Override
    public void run() {
        CloudSearchManager.getInstance().search(tag.fileName, new SearchResultListener() {
            @Override
            public void onResult(int retCode, final List<String> photoList) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing()) {
                            return;
                        }
                        activity.chosenTagList.clear();
                        activity.chosenTagList.addAll(chosen);
                        activity.chosenTagAdapter.notifyDataSetChanged();
                        activity.updateChosenTagMasks();
                        showPhotos(activity, photoList);
                        if (toResultMode) {
                            BackupPhotoActivity.access$2300(activity, 2);
                        } else {
                            activity.updateChosenHintVisibility();
                        }
                    }
                });
            }
        });
    }

    /**
     * The timeline shows the cloud photos whose keys are in shas (search order); null shows them all.
     */
    static void showPhotos(BackupPhotoActivity activity, List<String> shas) {
        CloudTimelineAdapter adapter = activity.timeLineFragment.getAdapter();
        List<CloudImageItem> all = activity.timeLineFragment.getDisplayList();
        if (adapter == null) {
            return;
        }
        List<CloudImageItem> data = new ArrayList<>();
        if (all != null) {
            if (shas == null) {
                data.addAll(all);
            } else {
                for (String key : shas) {
                    for (CloudImageItem item : all) {
                        if (key.equals(item.getPrimaryKey()) || key.equals(item.getSecondaryKey())) {
                            data.add(item);
                        }
                    }
                }
            }
        }
        ItemTag refresh = new ItemTag("init", "sub_refresh");
        refresh.tag = data;
        adapter.enqueue(refresh);
    }
}
