/*
 * Upload progress states, each carrying an explicit int code from 0 to 3 that toInt returns,
 * independent of declaration order.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import java.io.Serializable;

// use for AlbumInfo2 and PhotoInfo2
public enum UploadStatus implements Serializable {
    NOTPROCESSED(0), PROCESSED(1), ABANDON(2), PROCESSING(3);

    int value = 0;

    private UploadStatus(int v) {
        this.value = v;
    }

    public int toInt() {
        return value;
    }
}
