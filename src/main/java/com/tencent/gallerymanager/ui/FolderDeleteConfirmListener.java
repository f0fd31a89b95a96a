package com.tencent.gallerymanager.ui;

import android.content.DialogInterface;

import com.tencent.gallerymanager.cloud.FolderManager;
import com.tencent.gallerymanager.model.FolderInfo;
import com.tencent.gallerymanager.recentdelete.business.RecentDeleteManager;

import java.util.ArrayList;

/**
 * The delete button of FolderListActivity's confirm dialog: the chosen folders leave the list at
 * once and edit mode ends; their photos are then deleted in the background (to the recycle bin, as
 * the built folder screen does), after which FolderManager's sync reloads the list.
 */
class FolderDeleteConfirmListener implements DialogInterface.OnClickListener {
    private final FolderListActivity activity;
    private final ArrayList<FolderInfo> folders;

    FolderDeleteConfirmListener(FolderListActivity activity, ArrayList<FolderInfo> folders) {
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.adapter.removeFolders(folders);
        activity.setEditMode(false);
        RecentDeleteManager.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FolderManager.getInstance().deleteFolders(folders, null);
            }
        });
    }
}
