/*
 * Callback for a tapped item, given its view, adapter position and data.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.view.View;

public interface ItemClickListener<T> {
    void onItemClick(View view, int adapterPosition, T data);
}
