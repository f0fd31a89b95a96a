/*
 * Upload progress callback for the album-click default backup; on success it reports guide
 * progress with code 4 and the total count.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.presenter

import com.tencent.gallerymanager.ui.main.cloudspace.cards.GuideTipsReporter
import com.tencent.gallerymanager.util.GalleryActionUtils

class PhotoPickCallback internal constructor() : GalleryActionUtils.UploadProgressCallback() {
    override fun onSuccess(totalCount: Int, curCount: Long) {
        GuideTipsReporter.reportGuideProgress(4, totalCount)
    }
}
