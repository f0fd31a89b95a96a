package com.tencent.gallerymanager.ui;

import com.tencent.gallerymanager.model.FileKey;

/**
 * A chosen tag is dropped. index >= 0: it is taken out of the chosen-tag row at that position and
 * the panel opens again (mode 1); -1: the caller clears the row itself and no mode change follows.
 * With tags left, the timeline shows the search of the last one again; with none, all cloud photos.
 */
class RemoveTagTask implements Runnable {
    private final BackupPhotoActivity activity;
    private final FileKey tag;
    private final int index;

    RemoveTagTask(BackupPhotoActivity activity, FileKey tag, int index) {
        this.activity = activity;
        this.tag = tag;
        this.index = index;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (index >= 0 && index < activity.chosenTagList.size()) {
                    activity.chosenTagList.remove(index);
                    activity.chosenTagAdapter.notifyDataSetChanged();
                    activity.updateChosenTagMasks();
                    activity.updateChosenHintVisibility();
                }
                if (activity.chosenTagList.isEmpty()) {
                    ChooseTagTask.showPhotos(activity, null);
                } else {
                    String last = (String) activity.chosenTagList.get(activity.chosenTagList.size() - 1);
                    FileKey key = activity.tagSearchView.findTagItem(last);
                    if (key != null) {
                        new ChooseTagTask(activity, key, activity.chosenTagList, false).run();
                    }
                }
                if (index >= 0) {
                    BackupPhotoActivity.access$2300(activity, 1);
                }
            }
        });
    }
}
