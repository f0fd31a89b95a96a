/*
 * Keys an image within a classification. Two keys match when their ids are equal and their image
 * keys match ignoring case.
 */
package com.tencent.gallerymanager.service.classification.obj;

import com.tencent.gallerymanager.model.AbsImageInfo;

public class ImageKey {

    public AbsImageInfo image;
    public int          classifyId;

    public ImageKey(AbsImageInfo image, int classifyId) {
        this.image = image;
        this.classifyId = classifyId;
    }

    @Override
    public boolean equals(Object obj) {
        ImageKey other = (ImageKey) obj;
        return this.classifyId == other.classifyId && this.image.getKey().equalsIgnoreCase(other.image.getKey());
    }

    /**
     * Seeds with classifyId and folds case the way equals compares, so id 2 with key "A" gives
     * 2*31 + 97 = 159.
     */
    @Override
    public int hashCode() {
        String key = this.image.getKey();
        int h = classifyId;
        for (int i = 0; i < key.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
        }
        return h;
    }
}
