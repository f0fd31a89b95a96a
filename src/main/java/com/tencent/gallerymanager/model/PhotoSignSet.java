/*
 * Holds photo signatures for the original, preview and thumbnail sizes and returns the sign or
 * encryption key for one size. getSignInfo picks the entry by size, and each of the two getters
 * returns a value only when that entry's flag is set, otherwise null.
 */
package com.tencent.gallerymanager.model;

import BELVELIA.PhotoSignInfo;

/**
 * 照片哈希值集合
 */
public class PhotoSignSet {
    public enum PhotoSize {
        ORIGIN(0), PREVIEW(1), THUMBNAIL(2);
        int value;

        PhotoSize(int value) {
            this.value = value;
        }

        public int toInt() {
            return this.value;
        }

        /**
         * Maps a stored int back to a size; any value other than 1 or 2, such as 7 or -1, gives
         * ORIGIN.
         */
        static public PhotoSize toValue(int value) {
            switch (value) {

                case 1:
                    return PREVIEW;

                case 2:
                    return THUMBNAIL;

                case 0:
                default:
                    return ORIGIN;
            }
        }
    }

    public SignedPhoto originSign;
    public SignedPhoto thumbnailSign;

    public SignedPhoto previewSign;

    public SignedPhoto getSignInfo(PhotoSize size) {
        SignedPhoto info = null;
        switch (size) {
            case ORIGIN:
                info = this.originSign;
                break;

            case PREVIEW:
                info = this.previewSign;
                break;

            case THUMBNAIL:
                info = this.thumbnailSign;
                break;

            default:
                info = this.originSign;
                break;
        }
        return info;
    }

    public byte[] getEncryptKey(PhotoSize size) {
        SignedPhoto info = getSignInfo(size);

        // Null when the size has no entry or the entry is not locked.
        if (info != null && info.locked) {
            return info.signInfo.encryptKey;
        }

        return null;
    }

    public String getSign(PhotoSize size) {
        SignedPhoto info = getSignInfo(size);

        // Likewise, the sign is returned only for a starred entry.
        if (info != null && info.starred) {
            return info.signInfo.sign;
        }

        return null;
    }

    public PhotoSignSet() {

    }

    public PhotoSignSet(PhotoSignInfo singleSign, boolean isLock, boolean isStarred) {
        originSign = new SignedPhoto(singleSign, isStarred, isLock);
        // All three sizes share one object, so a change to it shows for every size.
        previewSign = originSign;
        thumbnailSign = originSign;
    }

    public PhotoSignSet(PhotoSignInfo thumbnail, PhotoSignInfo thumbnailPreview, PhotoSignInfo singleSign, boolean isLock, boolean isStarred) {
        thumbnailSign = new SignedPhoto(thumbnail, isStarred, isLock);
        previewSign = new SignedPhoto(thumbnailPreview, isStarred, isLock);
        originSign = new SignedPhoto(singleSign, isStarred, isLock);
    }
}
