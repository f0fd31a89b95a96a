package com.tencent.gallerymanager.sort.comparator;

import com.tencent.gallerymanager.model.ImageInfo;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders flagged images before unflagged ones. Two images with the same flag state compare as 0,
 * so a stable sort keeps their relative order.
 */
public class ImageFlagComparator implements Comparator<ImageInfo>, Serializable {

    @Override
    public int compare(ImageInfo lhs, ImageInfo rhs) {
        if (lhs.flagged && !rhs.flagged) {
            return -1;
        } else if (!lhs.flagged && rhs.flagged) {
            return 1;
        } else {
            return 0;
        }
    }
}
