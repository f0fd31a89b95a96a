/*
 * Applies a cropped face on the main thread only if the view's tag still equals the item's
 * imageKey, ignoring case, since a recycled view may now show another item; it then caches the
 * bitmap under itemCacheKey so later binds skip the crop.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;

class ShowBitmapTask implements Runnable {
    final FaceImageLoader loader;
    final Bitmap bitmap;

    ShowBitmapTask(FaceImageLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (loader.view.getTag() == null || !loader.view.getTag().toString().equalsIgnoreCase(loader.item.imageKey)) {
            //如果不匹配则抛弃头像更新，当前View已经不属于该图片
            return;
        }
        Glide.with(loader.view.getContext())
                .asBitmap()
                .override(loader.adapter.imageSize, loader.adapter.imageSize)
                .load(bitmap)
                .into(loader.view);
        if (!loader.adapter.bitmapCache.containsKey(loader.adapter.itemCacheKey(loader.item))) {
            loader.adapter.bitmapCache.put(loader.adapter.itemCacheKey(loader.item), bitmap);
        }
    }
}
