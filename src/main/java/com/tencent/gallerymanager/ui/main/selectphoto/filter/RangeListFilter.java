/*
 * Removes images below a size range from a list in place. The shorter side must reach startIndex
 * and the longer side must reach endIndex, in either orientation. Removal goes through the
 * iterator, so the list must support remove.
 */
package com.tencent.gallerymanager.ui.main.selectphoto.filter;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.util.CollectionUtils;

import java.util.Iterator;
import java.util.List;

public class RangeListFilter implements ListFilter {

    private int startIndex;
    private int endIndex;

    public RangeListFilter(int start, int end) {
        startIndex = start;
        endIndex = end;
    }

    @Override
    public <E extends AbsImageInfo> void filter(List<E> list) {
        if (CollectionUtils.isCollectionEmpty(list)) {
            return;
        }

        Iterator<E> iterator = list.iterator();
        while (iterator.hasNext()) {
            E item = iterator.next();
            // 判断是横图还是竖图
            final int width = item.width;
            final int height = item.height;
            // Square images take this branch. With start 100 and end 200, a 120x250 image is kept,
            // while 150x120 goes to the else branch and is removed because its longer side of 150
            // is under 200.
            if (width <= height) {
                // 竖图,直接判断
                // 尺寸不合适, 移除
                if (width < startIndex || height < endIndex) {
                    iterator.remove();
                }
            } else {
                // 横图,则需要对调判断
                // 尺寸不合适, 移除
                if (width < endIndex || height < startIndex) {
                    iterator.remove();
                }
            }
        }
    }
}
