package com.tencent.gallerymanager.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * The shade over the content while the tag panel is open: it takes the touches, and a tap on it
 * closes the panel as title_expand does (search bar kept when tags are chosen).
 */
class ContentShadeTouchListener implements View.OnTouchListener {
    private final BackupPhotoActivity activity;

    ContentShadeTouchListener(BackupPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            BackupPhotoActivity.access$2300(activity, activity.chosenTagList.size() > 0 ? 2 : 0);
        }
        return true;
    }
}
