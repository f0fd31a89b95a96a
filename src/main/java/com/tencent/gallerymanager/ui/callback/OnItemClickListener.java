package com.tencent.gallerymanager.ui.callback;

/**
 * The item click callback under the name some screens use; it is a {@link ViewClickCallback}.
 */
public interface OnItemClickListener extends ViewClickCallback {
}
