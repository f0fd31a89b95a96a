/*
 * Per-position item hooks: one takes an action with an ExportRequest and returns a boolean, the
 * other receives the item's view state.
 */
package com.tencent.gallerymanager.ui.callback;

import com.tencent.gallerymanager.ui.export.ExportRequest;
import com.tencent.gallerymanager.ui.export.ItemViewState;

public interface ItemActionCallback<T> {
    boolean onItemAction(int position, ExportRequest request);
    void onItemState(int position, ItemViewState previewInfo);
}
