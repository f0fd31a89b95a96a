/*
 * Gives each item 5dp of space above and below it and leaves the side offsets as the base class
 * sets them.
 */
package com.tencent.gallerymanager.business.babyalbum.ui.babyface;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.gallerymanager.util.GalleryActionUtils;

public class BabyAlbumItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Converted to pixels once, when the decoration is created.
     */
    private int spacing = GalleryActionUtils.dpToPxNoActivity(5.0F);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
