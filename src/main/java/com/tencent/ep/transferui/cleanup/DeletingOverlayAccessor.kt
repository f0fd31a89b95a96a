/*
 * Exposes the activity's deletingOverlay as a read-write property whose getter and setter both go
 * straight to that activity field.
 */
package com.tencent.ep.transferui.cleanup

import android.view.View

/**
 * DeletingOverlayAccessor：封装对 CleanupSpaceActivity.deletingOverlay 的访问。
 */
internal class DeletingOverlayAccessor(private val activity: CleanupSpaceActivity) {
    var deletingOverlay: View?
        get() = activity.deletingOverlay
        set(value) { activity.deletingOverlay = value }
}
