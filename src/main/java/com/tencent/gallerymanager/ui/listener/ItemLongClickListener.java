package com.tencent.gallerymanager.ui.listener;

import com.tencent.gallerymanager.ui.callback.ViewLongClickCallback;

/**
 * The item long-click callback under the name some adapters use; it is a
 * {@link ViewLongClickCallback}.
 */
public interface ItemLongClickListener extends ViewLongClickCallback {
}
