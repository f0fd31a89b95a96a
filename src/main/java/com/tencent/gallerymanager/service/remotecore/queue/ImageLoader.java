/*
 * Callback that turns one ImageInfo into a loaded value of type T.
 */
package com.tencent.gallerymanager.service.remotecore.queue;

import com.tencent.gallerymanager.model.ImageInfo;

public interface ImageLoader<T> {
    T load(ImageInfo imageInfo);
}
