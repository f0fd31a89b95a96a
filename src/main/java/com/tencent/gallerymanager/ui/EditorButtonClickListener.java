package com.tencent.gallerymanager.ui;

import android.view.View;

import com.tencent.gallerymanager.ui.fragment.base.BaseFragment;

/**
 * MainActivity's editor buttons (edit, close, delete, upload) act on the current page: the click
 * goes to that page while it is added.
 */
class EditorButtonClickListener implements View.OnClickListener {
    private final MainActivity activity;

    EditorButtonClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.fragments == null || activity.currentIndex >= activity.fragments.size()) {
            return;
        }
        BaseFragment page = (BaseFragment) activity.fragments.get(activity.currentIndex);
        if (page != null && page.isAdded()) {
            page.onClick(v);
        }
    }
}
