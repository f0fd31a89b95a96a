/*
 * Builds a new list of the timeline photos for which ImageInfoUtils.isOnThisDayOfPriorYear holds,
 * keeping their order. PushDataHelper holds it in a lazy value, so the list reflects the images
 * present at its first access.
 */
package com.tencent.push.data;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

final class TimelinePhotoProvider extends Lambda<List<? extends ImageInfo>> implements Function0<List<? extends ImageInfo>> {
    public static final TimelinePhotoProvider INSTANCE = new TimelinePhotoProvider();

    TimelinePhotoProvider() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final List<ImageInfo> invoke() {
        List<ImageInfo> localImages = ImageManager.getInstance().getLocalImages("xx_media_type_timeline_photo");
        ArrayList arrayList = new ArrayList();
        for (Object item : localImages) {
            ImageInfo imageInfo = (ImageInfo) item;
            if (ImageInfoUtils.isOnThisDayOfPriorYear(imageInfo)) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }
}
