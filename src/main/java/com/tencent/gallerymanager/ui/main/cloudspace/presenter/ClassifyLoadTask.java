/*
 * Runs on the UI thread after a classify search returns and updates the tag-search presenter in a
 * fixed order: dismiss the loading dialog, reload the sorted tags and arrows, adopt the callback's
 * key list as classifyKeys, refresh the empty hint, mark loaded, and show those keys.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.presenter;

import java.util.List;

class ClassifyLoadTask implements Runnable {
    final ClassifyCallback callback;
    final List results;

    ClassifyLoadTask(ClassifyCallback callback, List list) {
        this.callback = callback;
        this.results = list;
    }

    @Override
    public void run() {
        this.callback.presenter.activity.dismissLoadingDialog();
        this.callback.presenter.tagSearchView.setItems(this.callback.presenter.tagData.getSortedItems());
        this.callback.presenter.updateScrollArrows();
        // Must come before updateEmptyHint, which reads classifyKeys to decide whether the hint
        // shows.
        this.callback.presenter.classifyKeys = this.callback.items;
        this.callback.presenter.updateEmptyHint();
        this.callback.presenter.loaded = true;
        this.callback.presenter.resultAdapter.setItems(this.callback.presenter.classifyKeys);
    }
}
