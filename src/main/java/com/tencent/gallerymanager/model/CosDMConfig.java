/*
 * Chooses which COS signing configuration applies to a file and encodes that choice as a
 * "fileType/signFlag/encrypt" sign-type string. The static getSignType builds the string and
 * memoizes it in a process-wide map keyed by a packed integer, and isNeedSign and the string
 * overload of getCosSignKeyConfigItem parse it back. Each instance holds the private-photo, video
 * and public config items plus an encryption key, and is usable only once all four are set
 * (isWork). Instances travel through a Parcel in a fixed order, and the static map belongs to no
 * instance and is never parcelled.
 */
package com.tencent.gallerymanager.model;

import BELVELIA.CosSignKeyConfigItem;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class CosDMConfig implements Serializable, Parcelable {
    public static final Parcelable.Creator<CosDMConfig> CREATOR = new Parcelable.Creator<CosDMConfig>() {
        @Override
        public CosDMConfig createFromParcel(Parcel parcel) {
            return new CosDMConfig(parcel);
        }

        @Override
        public CosDMConfig[] newArray(int i) {
            return new CosDMConfig[i];
        }
    };
    public static final String PARAMS_SEP = "/";
    /**
     * Sign type for an unsigned, unencrypted fileType 0, "0/0/0", which resolves to the public
     * config item.
     */
    public static final String BAD_BOY = 0 + PARAMS_SEP + 0 + PARAMS_SEP + 0;
    /**
     * Shared by all instances and threads; gains one entry per distinct packed key.
     */
    private static ConcurrentHashMap<Integer, String> sMaps = new ConcurrentHashMap<>();
    private CosSignKeyConfigItem mPriPhotoConfig = null;
    private CosSignKeyConfigItem mVideoConfig = null;
    private CosSignKeyConfigItem mPublicConfig = null;
    private byte[] mEncryptKey = null;

    @Override
    public int describeContents() {
        return 0;
    }

    public static boolean isNeedSign(String signType) {
        if (signType != null) {
            try {
                // Reads the middle field: "0/1/0" gives true and "0/0/1" gives false, while a
                // string with fewer than two parts or a non-number there is caught and yields
                // false.
                return Integer.valueOf(signType.split(PARAMS_SEP)[1]).intValue() != 0;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public static String getSignType(int fileType, int signFlag, boolean isEncrypt) {
        String msg = "【CosDMConfig】getSignType | fileType = " + fileType + "，signFlag = " + signFlag + "，isEncrypt = " + isEncrypt;
        int strSig = getStrSig(fileType, signFlag, isEncrypt);
        String sigMsg = "strSig = " + strSig;
        // The check and the put are not one atomic step, but threads that race on a key store the
        // same string for it.
        if (sMaps.containsKey(Integer.valueOf(strSig))) {
            return sMaps.get(Integer.valueOf(strSig));
        }
        sMaps.put(Integer.valueOf(strSig), fileType + PARAMS_SEP + signFlag + PARAMS_SEP + (isEncrypt ? 1 : 0));
        return fileType + PARAMS_SEP + signFlag + PARAMS_SEP + (isEncrypt ? 1 : 0);
    }

    /**
     * Packs the three inputs as decimal digits: fileType 1, signFlag 1 and encrypted give 100 + 10
     * + 1 = 111.
     */
    private static int getStrSig(int fileType, int signFlag, boolean isEncrypt) {
        return (fileType * 100) + (signFlag * 10) + (isEncrypt ? 1 : 0);
    }

    public static String getSignType(AbsImageInfo absImageInfo) {
        return getSignType(absImageInfo.cloudFileType, absImageInfo.signFlag, absImageInfo.encrypted);
    }

    public static String printDebugMap() {
        ConcurrentHashMap<Integer, String> concurrentHashMap = sMaps;
        if (concurrentHashMap == null || concurrentHashMap.size() <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (ConcurrentHashMap.Entry<Integer, String> entry : sMaps.entrySet()) {
            sb.append("_");
            sb.append(entry.getKey());
            sb.append(":");
            sb.append(entry.getValue());
        }
        return sb.toString();
    }

    public boolean isWork() {
        // Usable only when all three config items and the key are present.
        return (this.mPriPhotoConfig == null || this.mVideoConfig == null || this.mPublicConfig == null || this.mEncryptKey == null) ? false : true;
    }

    public CosDMConfig() {
    }

    public void setPriPhotoConfig(CosSignKeyConfigItem cosSignKeyConfigItem) {
        this.mPriPhotoConfig = cosSignKeyConfigItem;
    }

    public void setVideoConfig(CosSignKeyConfigItem cosSignKeyConfigItem) {
        this.mVideoConfig = cosSignKeyConfigItem;
    }

    public void setPublicConfig(CosSignKeyConfigItem cosSignKeyConfigItem) {
        this.mPublicConfig = cosSignKeyConfigItem;
    }

    public void setEncryptKey(byte[] bArr) {
        this.mEncryptKey = bArr;
    }

    public byte[] getEncryptKey() {
        return this.mEncryptKey;
    }

    public CosSignKeyConfigItem getCosSignKeyConfigItem(int fileType, boolean signFlag, boolean isEncrypt) {
        return getCosSignKeyConfigItem(fileType, signFlag ? 1 : 0, isEncrypt);
    }

    public CosSignKeyConfigItem getCosSignKeyConfigItem(String signType) {
        String msg = "【CosDMConfig】 getCosSignKeyConfigItem｜signType = " + signType;
        if (signType != null) {
            String[] split = signType.split(PARAMS_SEP);
            try {
                // Needs all three parts: "0/0/1" resolves to the private-photo item, while a
                // missing part or a non-number is caught and falls back to the public item.
                return getCosSignKeyConfigItem(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]) == 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.mPublicConfig;
    }

    /**
     * A photo (fileType 0) uses the private item only when it is encrypted or signed, and a video
     * (1) always uses the video item; every other case, including an unsigned plain photo, uses
     * the public item.
     */
    private CosSignKeyConfigItem getCosSignKeyConfigItem(int fileType, int signFlag, boolean isEncrypt) {
        String msg = "【CosDMConfig】 getCosSignKeyConfigItem｜fileType = " + fileType + "，signFlag = " + signFlag + "，isEncrypt = " + isEncrypt;
        if (fileType == 0) {
            if (isEncrypt || signFlag > 0) {
                return this.mPriPhotoConfig;
            }
        } else if (1 == fileType) {
            return this.mVideoConfig;
        }
        return this.mPublicConfig;
    }

    protected CosDMConfig(Parcel parcel) {
        this.mPriPhotoConfig = null;
        this.mVideoConfig = null;
        this.mPublicConfig = null;
        this.mEncryptKey = null;
        // Reads in the same order writeToParcel writes; the three items go through Java
        // serialization.
        this.mPriPhotoConfig = (CosSignKeyConfigItem) parcel.readSerializable();
        this.mVideoConfig = (CosSignKeyConfigItem) parcel.readSerializable();
        this.mPublicConfig = (CosSignKeyConfigItem) parcel.readSerializable();
        this.mEncryptKey = parcel.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(this.mPriPhotoConfig);
        parcel.writeSerializable(this.mVideoConfig);
        parcel.writeSerializable(this.mPublicConfig);
        parcel.writeByteArray(this.mEncryptKey);
    }
}
