/*
 * Counts images in the no-screenshot timeline set that are not ready and whose create time, or
 * modify time when the create time is not positive, lies within the last 7 days. PushDataHelper
 * holds it in a lazy value, so the count is taken once.
 */
package com.tencent.push.data;

import com.tencent.gallerymanager.cloud.ImageManager;
import com.tencent.gallerymanager.model.ImageInfo;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoScreenshotCountProvider extends Lambda<Integer> implements Function0<Integer> {
    public static final NoScreenshotCountProvider INSTANCE = new NoScreenshotCountProvider();

    NoScreenshotCountProvider() {
        super(0);
    }

    @Override // kotlin.jvm.functions.Function0
    public final Integer invoke() {
        int count = 0;
        for (ImageInfo imageInfo : ImageManager.getInstance().getLocalImages("xx_media_type_timeline_no_screenshot")) {
            if (!imageInfo.isReady() && PushDataHelper.access$isRecentImage$p(PushDataHelper.INSTANCE, imageInfo)) {
                count++;
            }
        }
        return count;
    }
}
