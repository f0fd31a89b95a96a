/*
 * Orders ImageInfo items so favorites come before non-favorites; items with the same favorite flag
 * compare as 0, so a stable sort such as Collections.sort keeps their existing order.
 */
package com.tencent.gallerymanager.business.choice.sorter;

import com.tencent.gallerymanager.model.ImageInfo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 推荐图片排序方案： 喜欢的优先
 */
public class ChoiceFavouriteFirstComparator implements Serializable, Comparator<ImageInfo> {


    @Override
    public int compare(ImageInfo choice1, ImageInfo choice2) {

        if (choice1.favorite && !choice2.favorite) {
            return -1;
        } else if (!choice1.favorite && choice2.favorite) {
            return 1;
        } else {
            return 0;
        }
    }

}
