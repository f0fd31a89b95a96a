/*
 * Holds a SignedPhoto for each of three download sizes (origin, preview and thumbnail) and returns
 * the sign or the encryption key for a requested size. The single-info constructor points all
 * three fields at one shared SignedPhoto, while the five-argument constructor builds a separate
 * entry for each size. getSign and getEncryptKey both resolve the entry through getSignInfo. Each
 * then returns its field only when the entry is non-null and its flag is set, and null otherwise.
 */
package com.tencent.gallerymanager.model;

import BELVELIA.PhotoSignInfo;

public class CloudSignInfo {

    public enum PhotoRequestType {
        ORIGIN(0),             // 原图下载
        PREVIEW(1),       // 预览图下载
        THUMBNAIL(2);  // 缩略图下载

        int value;

        private PhotoRequestType(int value) {
            this.value = value;
        }

        /**
         * Unknown ints fall back to ORIGIN: toValue(7) returns ORIGIN, while toValue(2) returns
         * THUMBNAIL.
         */
        public static PhotoRequestType toValue(int value) {
            PhotoRequestType t1;
            switch (value) {
                case 0:
                    t1 = ORIGIN;
                    break;
                case 1:
                    t1 = PREVIEW;
                    break;
                case 2:
                    t1 = THUMBNAIL;
                    break;
                default:
                    t1 = ORIGIN;
                    break;

            }
            return t1;
        }

        public int toInt() {

            return value;
        }
    }

    public CloudSignInfo() {
    }

    public CloudSignInfo(PhotoSignInfo singleSignInfo, boolean isEncrypt, boolean isNeedSign) {
        // SignedPhoto receives isNeedSign before isEncrypt, the reverse of this constructor's
        // parameter order.
        SignedPhoto selfInfoItem = new SignedPhoto(singleSignInfo, isNeedSign, isEncrypt);
        thumbnailInfo = originInfo = previewInfo = selfInfoItem;
    }

    public CloudSignInfo(PhotoSignInfo thumbSignInfo, PhotoSignInfo previewSignInfo, PhotoSignInfo originSignInfo, boolean isEncrypt, boolean isNeedSign) {
        thumbnailInfo = new SignedPhoto(thumbSignInfo, isNeedSign, isEncrypt);
        previewInfo = new SignedPhoto(previewSignInfo, isNeedSign, isEncrypt);
        originInfo = new SignedPhoto(originSignInfo, isNeedSign, isEncrypt);
    }


    public SignedPhoto getSignInfo(PhotoRequestType type) {
        SignedPhoto singleSignInfo;
        // A null type throws NullPointerException at this switch; the default branch is never
        // reached for null.
        switch (type) {
            case THUMBNAIL:
                singleSignInfo = thumbnailInfo;
                break;
            case ORIGIN:
                singleSignInfo = originInfo;
                break;
            case PREVIEW:
                singleSignInfo = previewInfo;
                break;
            default:
                singleSignInfo = originInfo;
                break;
        }
        return singleSignInfo;
    }

    public String getSign(PhotoRequestType type) {
        SignedPhoto singleSignInfo = getSignInfo(type);
        // Returns the sign only when the entry exists and its starred flag is set; otherwise
        // returns null.
        return singleSignInfo != null && singleSignInfo.starred ? singleSignInfo.signInfo.sign : null;
    }

    public byte[] getEncryptKey(PhotoRequestType type) {
        SignedPhoto singleSignInfo = getSignInfo(type);
        return singleSignInfo != null && singleSignInfo.locked ? singleSignInfo.signInfo.encryptKey : null;
    }


    public SignedPhoto originInfo;
    public SignedPhoto previewInfo;
    public SignedPhoto thumbnailInfo;
}
