package com.tencent.gallerymanager.ui;

import android.content.DialogInterface;

/**
 * The cancel button of FolderListActivity's confirm dialog: the dialog closes itself and the
 * screen stays in edit mode with its selection, so the user can change it and delete again.
 */
class FolderDeleteCancelListener implements DialogInterface.OnClickListener {
    private final FolderListActivity activity;

    FolderDeleteCancelListener(FolderListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.refreshHeader();
    }
}
