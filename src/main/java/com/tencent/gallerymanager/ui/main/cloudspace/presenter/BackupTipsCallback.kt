/*
 * Upload progress callback that, on success, reports guide progress with code 3 and the total
 * count through GuideTipsReporter.
 */
package com.tencent.gallerymanager.ui.main.cloudspace.presenter

import com.tencent.gallerymanager.ui.main.cloudspace.cards.GuideTipsReporter
import com.tencent.gallerymanager.util.GalleryActionUtils

class BackupTipsCallback internal constructor() : GalleryActionUtils.UploadProgressCallback() {
    override fun onSuccess(totalCount: Int, curCount: Long) {
        GuideTipsReporter.reportGuideProgress(3, totalCount)
    }
}
