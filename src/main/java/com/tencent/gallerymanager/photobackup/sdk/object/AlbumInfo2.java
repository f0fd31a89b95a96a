/*
 * Serializable record of one album in the backup flow: identity, cover paths, dates, upload status
 * and progress counters, and its photos. Two albums are equal exactly when their ids match, and
 * the id is also the hash, so no other field affects set or map lookups.
 */
package com.tencent.gallerymanager.photobackup.sdk.object;

import BELVELIA.ShareConfing;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AlbumInfo2 implements Serializable {

    public String name;//相册名称
    /**
     * Defaults to 0, so any albums whose id was never assigned all compare equal.
     */
    public int id = 0;//相册唯一id
    public long virtualId = 0;
    public String coverPath1 = "";//相册封面PathId
    public String coverPath2;//相册封面PathId
    public String coverPath3;//相册封面PathId
    public String coverSha = "";//相册封面sha
    public long createDate;//创建时间
    public long modifyDate;//修改时间
    public UploadStatus status = UploadStatus.NOTPROCESSED;//整个过程的upload状态
    public int uploadState = -1;//ablum的上传类型
    public List<PhotoInfo2> photoInfoList = null;
    public int errCode = 0;
    public int albumType;//相册类型
    public int allowSameName;//是否允许重名
    public byte[] albumIdToken;
    /**
     * Atomic, so a cancel set on one thread is seen by another.
     */
    public AtomicBoolean isCancelled = new AtomicBoolean(false);
    public int lastVirtualUploadProgress = 0;//虚拟进度
    public int lastRealUploadProgress = 0;//上一次的真实进度
    public int uploadProgress = 0;//相册上传进度
    public int uploadingNum = 0;
    public int uploadedCount = 0;//已上传的相片数量
    public int uploadFailedCount = 0;//上传失败的相片数量
    public ShareConfing shareConfig;//相册配置信息
    public int photoNum;//图片数量
    public int coverFileType;//封面文件类型
    public boolean coverIsEncrypt;//封面图片是否加密
    public int coverSignFlag;//封面标记

    @Override
    public boolean equals(Object aThat) {
        if (aThat == null) {
            return false;
        }
        boolean bResult = false;
        if (aThat instanceof AlbumInfo2) {
            AlbumInfo2 that = (AlbumInfo2) aThat;
            bResult = (this.id == that.id);
        }
        return bResult;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        // albumIdToken is appended in the array's default object string form, not as its bytes.
        return "id:name:coverPath1:status:uploadProgress:photoInfoList:allowSameName = "
                + id + ":" + name + ":" + coverPath1 + ":" + status + ":" + uploadProgress + ":" + allowSameName + ":" + albumIdToken;
    }

    /**
     * Returns a new list holding the non-empty cover paths in order 1, 2, 3; e.g. only coverPath1
     * and coverPath3 set gives a two-element list.
     */
    public List<String> getCover() {
        List<String> covers = new ArrayList<>();
        if (!TextUtils.isEmpty(coverPath1)) {
            covers.add(coverPath1);
        }
        if (!TextUtils.isEmpty(coverPath2)) {
            covers.add(coverPath2);
        }
        if (!TextUtils.isEmpty(coverPath3)) {
            covers.add(coverPath3);
        }

        return covers;
    }
}
