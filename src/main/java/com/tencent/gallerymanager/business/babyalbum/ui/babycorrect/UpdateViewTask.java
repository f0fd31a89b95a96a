/*
 * Runs on the main thread after a LoadImagesTask and applies its result to the fragment. It shows
 * the empty view when the list is empty, hands the "init" ItemTag to the adapter, and shows the
 * tag header only when selectedTags has entries.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babycorrect;

import android.view.View;

import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;

class UpdateViewTask implements Runnable {
    final LoadImagesTask loader;
    final ItemTag itemTag;

    UpdateViewTask(LoadImagesTask imagesTask, ItemTag itemTag) {
        loader = imagesTask;
        this.itemTag = itemTag;
    }

    @Override
    public void run() {
        // loadImages always passes a new list, so from that path this null branch is skipped. A
        // null list would only show the empty view and would not touch the adapter or tags.
        if (loader.images == null) {
            if (loader.fragment.noDataView != null) {
                loader.fragment.noDataView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loader.images.isEmpty()) {
                if (loader.fragment.noDataView != null) {
                    loader.fragment.noDataView.setVisibility(View.VISIBLE);
                }
            } else {
                if (loader.fragment.noDataView != null && loader.fragment.noDataView.getVisibility() != View.GONE) {
                    loader.fragment.noDataView.setVisibility(View.GONE);
                }
            }
            loader.fragment.adapter.enqueue(itemTag);

            if (loader.fragment.selectedTags.isEmpty()) {
                if (loader.fragment.headItemView != null) {
                    loader.fragment.headItemView.setVisibility(View.GONE);
                }
            } else {
                if (loader.fragment.headItemView != null) {
                    loader.fragment.headItemView.setVisibility(View.VISIBLE);
                }
            }
            if (loader.fragment.tagAdapter != null) {
                // Passes the same list object the tag click listener indexes, so a clicked
                // position maps to the right tag.
                loader.fragment.tagAdapter.setTags(loader.fragment.selectedTags);
            }

        }


    }
}
