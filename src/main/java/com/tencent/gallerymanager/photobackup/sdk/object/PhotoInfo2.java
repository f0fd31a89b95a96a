/*
 * Serializable record of one phone photo for backup: path and album, size and location, upload
 * state and progress, compression settings, linked file, and tags. Identity rests on the full
 * path, compared without case, plus the album id when this object's album id is positive. The hash
 * uses only the path, so it agrees with both rules.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 图片信息
 */
public class PhotoInfo2 implements Serializable {

    public int albumId = 0;//相册id
    public long id;//手机上该图片id
    public String fullName = "";//手机上该图片全路径

    //手机端信息
    public int width = 0;
    public int height = 0;
    public int orientation;
    public boolean hasCoord = true;//经纬度是否已经获取过
    public Coordinate coord = null;//经纬度
    public long size = 0;
    public long createTime = 0;//创建时间
    public long uploadDate = 0;//上传时间
    public String phoneModel = "";//手机型号

    //上传信息
    public String shaString = "";
    public UploadStatus status = UploadStatus.NOTPROCESSED;
    public int uploadState = -1;//image的上传类型
    public int lastUploadProgress = 0;//上一次的上传百分比
    public int uploadProgress = 0;
    public int errCode = 0;
    public String photoType = "";

    //压缩信息
    public boolean isNeedCompress = false;//是否需要压缩
    public boolean hasCompressed = false;
    public int compressStandWidth;//压缩标准宽
    public int compressStandHeight;//压缩标准高
    public int compressRatio = 100;//压缩比例

    //缩率图信息
    public Thumbnail thumbnial;

    //关联文件信息
    public String relateSHA = "";
    public String relateFullName = "";

    //节日相关
    public String festival;
    public String festivalDate;

    public ArrayList<Integer> tagList;

    public String city;

    public float longitude;//经度
    public float latitude;//纬度

    public PhotoInfo2() {
    }

    @Override
    public boolean equals(Object aThat) {
        if (aThat == null) {
            return false;
        }

        boolean bResult = false;
        if (aThat instanceof PhotoInfo2) {
            PhotoInfo2 that = (PhotoInfo2) aThat;
            // Only this object's albumId picks the rule; e.g. paths equal ignoring case with
            // albums 3 and 5 are unequal, while an albumId of 0 here ignores the other object's
            // album.
            if (this.albumId > 0) {
                return this.albumId == that.albumId && this.fullName.equalsIgnoreCase(that.fullName);
            } else {
                return this.fullName.equalsIgnoreCase(that.fullName);
            }
        }
        return bResult;
    }

    //equals方法重写后hashCode必写，为了在HashSet等有正常哈希表的集合中使用
    @Override
    public int hashCode() {
        // fullName must be non-null here as well. Only the path is hashed, folding the case of each
        // character the same way equalsIgnoreCase does.
        int hashNo = 0;
        // e.g. "ab" and "AB" both hash to 97 * 31 + 98 = 3105.
        for (int i = 0; i < fullName.length(); i++) {
            hashNo = hashNo * 31 + Character.toLowerCase(Character.toUpperCase(fullName.charAt(i)));
        }
        return hashNo;
    }

    @Override
    public String toString() {
        return "fullName = " + fullName + " albumId = " + albumId
                + " shaString = " + shaString + " relateFullName = " + relateFullName + " relateSHA = " + relateSHA
                + " size = " + size + " hasCoord = " + hasCoord;
    }
}
