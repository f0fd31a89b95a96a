/*
 * Records a grid item's span size and position; the header flag, tag and item view are left unset
 * by the constructor.
 */
package com.tencent.gallerymanager.ui.export;

import android.view.View;

public class ItemViewState {
    public int spanSize;
    public int position;
    public boolean isHeader;
    public Object tag;
    public View itemView;

    public ItemViewState(int spanSize, int pos) {
        this.spanSize = spanSize;
        this.position = pos;
    }
}
