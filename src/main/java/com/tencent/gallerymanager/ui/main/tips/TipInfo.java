/*
 * Plain holder for one tip's display text, progress counts and attached image data. Two tips are
 * equal when their imageId matches, and hashCode folds the same long, so hash-based collections
 * agree with equals.
 */
package com.tencent.gallerymanager.ui.main.tips;

import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.event2.ImageOperation;

public class TipInfo {

    public int type;
    public long imageId;
    public String title;
    public String subtitle;
    public String buttonText;

    public String actionUrl;

    public int uploadedCount;
    public int totalCount;

    public int status;

    public int addedCount;

    public ImageOperation cloudInfo;
    public AbsImageInfo imageInfo;


    public int doneCount;

    public int sortOrder;

    public int priority;

    /**
     * Gives a truncated percentage, e.g. 3 done of 8 gives 37.5, returned as 37. A totalCount of 0
     * yields Integer.MAX_VALUE, or 0 when doneCount is also 0.
     */
    public int getPercent() {
        return (int) (doneCount / (float) totalCount * 100);
    }


    public int flags = 140;

    public boolean hasFlag(int f) {
        return (flags & f) == f;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        long targetId = ((TipInfo) obj).imageId;
        return this.imageId == targetId;
    }


    @Override
    public int hashCode() {
        return (int) (imageId ^ (imageId >>> 32));
    }
}
