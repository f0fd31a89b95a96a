package com.tencent.gallerymanager.ui;

import android.view.View;

import com.tencent.gallerymanager.model.FileKey;
import com.tencent.gallerymanager.ui.adapter.ChosenTagAdapter;

/**
 * A tap on a chosen tag removes it (RemoveTagTask drops it at that position and reopens the panel).
 */
class ChosenTagClickListener implements ChosenTagAdapter.OnTagClickListener {
    private final BackupPhotoActivity activity;

    ChosenTagClickListener(BackupPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagClick(View view, int position) {
        FileKey tag = activity.tagSearchView.findTagItem((String) activity.chosenTagList.get(position));
        if (tag != null) {
            activity.onTagRemoved(activity.chosenTagList, tag, position);
        }
    }
}
