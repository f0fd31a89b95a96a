package com.tencent.gallerymanager.sort.comparator;

import com.tencent.gallerymanager.model.ImageInfo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders favorite-flagged images before the others. Two images with the same flag state compare as 0,
 * so a stable sort keeps their relative order.
 */
public class ImageFlagComparator implements Comparator<ImageInfo>, Serializable {

    @Override
    public int compare(ImageInfo lhs, ImageInfo rhs) {
        if (lhs.favoriteFlag && !rhs.favoriteFlag) {
            return -1;
        } else if (!lhs.favoriteFlag && rhs.favoriteFlag) {
            return 1;
        } else {
            return 0;
        }
    }
}
