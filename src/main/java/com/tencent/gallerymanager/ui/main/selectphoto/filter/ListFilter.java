/*
 * Contract for filters that prune an image list in place.
 */
package com.tencent.gallerymanager.ui.main.selectphoto.filter;

import com.tencent.gallerymanager.model.AbsImageInfo;

import java.util.List;

public interface ListFilter {
    <E extends AbsImageInfo> void filter(List<E> list);
}
