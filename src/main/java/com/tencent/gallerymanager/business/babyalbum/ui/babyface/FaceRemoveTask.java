/*
 * Runs on the adapter's main handler to delete a face whose rectangle index was out of range, from
 * BabyAlbumManager by faceId and from the adapter's list, then redraws all rows.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;

class FaceRemoveTask implements Runnable {
    final FaceImageLoader loader;

    FaceRemoveTask(FaceImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        BabyAlbumManager.getInstance().deleteFaceItem(loader.item.faceId);
        if (loader.adapter.items!=null){
            loader.adapter.items.remove(loader.item);
            loader.adapter.notifyDataSetChanged();
        }
    }
}
