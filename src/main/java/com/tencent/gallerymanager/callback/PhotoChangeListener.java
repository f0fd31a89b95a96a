package com.tencent.gallerymanager.callback;

import com.tencent.gallerymanager.model.ImageInfo;

import java.util.ArrayList;

/**
 * What a grid tells its screen when one of its items changed (e.g. was removed): the item, its
 * position in the adapter and where the change came from. Grids of other things than photos pass
 * null as the item.
 */
public interface PhotoChangeListener {
    void onChange(ImageInfo item, int posOnAdapter, int from);

    /** Many items changed at once; grids that only report single changes never call it. */
    default void onChangeAll(ArrayList<ImageInfo> changeList, int from) {
    }
}
