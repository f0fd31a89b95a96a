/*
 * Runs on the fragment's worker handler: it fills the given list with BabyAlbumManager's current
 * photos, rebuilds the fragment's tag groups from them, and posts an UpdateViewTask carrying an
 * "init" ItemTag to uiHandler.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babycorrect;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.ui.adapter.counter.ItemTag;

import java.util.ArrayList;

class LoadImagesTask implements Runnable {

    final BabyLocalAlbumFragment fragment;

    final ArrayList images;

    LoadImagesTask(BabyLocalAlbumFragment fragment, ArrayList images) {
        this.fragment = fragment;
        this.images = images;
    }


    @Override
    public void run() {
        ArrayList<AbsImageInfo> data = BabyAlbumManager.getInstance().getCurrentPhotos();
        if (data != null) {
            String s = "data size=" + data.size();
            for (AbsImageInfo info : data) {
            }
            images.addAll(data);
        }

        // Called even when data is null, in which case updateTagsWithImages only clears the type
        // cache and selectedTags.
        fragment.updateTagsWithImages(data);
        final ItemTag itemTag = new ItemTag("init");
        itemTag.tag = images;

        fragment.uiHandler.post(new UpdateViewTask(LoadImagesTask.this, itemTag));


    }
}
