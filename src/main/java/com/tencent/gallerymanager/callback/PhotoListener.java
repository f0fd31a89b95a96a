package com.tencent.gallerymanager.callback;

import android.view.View;

import com.tencent.gallerymanager.model.ImageInfo;

/**
 * What a photo grid tells its screen: a click, a long click, a change of one item's selection
 * (and of the run of items around it), and a change of the edit mode. Grids of other things than
 * photos pass null as the item and give the position.
 */
public interface PhotoListener {
    void onItemClick(ImageInfo item, View view, int position);

    void onItemLongClick(ImageInfo item, View view, int position);

    void onItemSelectedChange(ImageInfo item, View view, int position);

    void onItemSelectedAround(ImageInfo item, View view, int position);

    void onItemEditModeChange(int currentMode, View view, int position);
}
