package com.tencent.gallerymanager.ui.listener;

import com.tencent.gallerymanager.ui.callback.ViewClickCallback;

/**
 * The item click callback under the name some screens and adapters use; it is a
 * {@link ViewClickCallback}.
 */
public interface OnItemClickListener extends ViewClickCallback {
}
