/*
 * Holds one batch of a paged photo download result: a return code, paging position, done and total
 * counts, several long time values, mUin, the DownloadPhotoInfo list, a CosSignKeyConfig and an
 * encrypt key. Every field except the list has a default when the object is created, and each is
 * set only through its setter. isLastPage is worked out from the page offset and length.
 * isLastBatch is a separate stored flag.
 */
package com.tencent.gallerymanager.model2;

import BELVELIA.CosSignKeyConfig;
import BELVELIA.DownloadPhotoInfo;

import java.io.Serializable;
import java.util.List;

public class DownloadBatchResult implements Serializable {

    private int mRetCode;
    /**
     * Both paging fields default to 0, so a new instance reports isLastPage() as true until the
     * page length is set.
     */
    private int mPageOffset = 0;
    private int mPageLength = 0;
    private boolean mIsLastBatch = false;
    private int mDoneCount = 0;
    private int mTotalCount = 0;
    private long mServerDate = 0;
    private long mRecycleExpireTime = 0;
    private long mTransferExpireTime = 0;
    private long mUin = 0;
    private long mUpdateTime = 0;
    /**
     * Has no initializer, so addAll throws NullPointerException unless setDownloadPhotoInfos has
     * first been given a list.
     */
    private List<DownloadPhotoInfo> mDownloadPhotoInfos;
    private CosSignKeyConfig mCosSignKeyConfig = null;
    private byte[] mEncryptKey = null;

    /**
     * Replaces the contents rather than appending. The stored list is cleared and then filled, so
     * the list passed to setDownloadPhotoInfos is itself changed and must be mutable.
     */
    public void addAll(List<DownloadPhotoInfo> list) {
        mDownloadPhotoInfos.clear();
        mDownloadPhotoInfos.addAll(list);
    }

    public CosSignKeyConfig getCosSignKeyConfig() {
        return mCosSignKeyConfig;
    }

    public int getDoneCount() {
        return mDoneCount;
    }

    public List<DownloadPhotoInfo> getDownloadPhotoInfos() {
        return mDownloadPhotoInfos;
    }

    public byte[] getEncryptKey() {
        return mEncryptKey;
    }

    public int getPageLength() {
        return mPageLength;
    }

    public int getPageOffset() {
        return mPageOffset;
    }

    public long getRecycleExpireTime() {
        return mRecycleExpireTime;
    }

    public int getRetCode() {
        return mRetCode;
    }

    public long getServerDate() {
        return mServerDate;
    }

    public int getTotalCount() {
        return mTotalCount;
    }

    public long getTransferExpireTime() {
        return mTransferExpireTime;
    }

    public long getUin() {
        return mUin;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    /**
     * Returns only what setLastBatch stored; it does not depend on the paging fields.
     */
    public boolean isLastBatch() {
        return mIsLastBatch;
    }

    /**
     * True when the length is 0 or negative, or when the offset plus one equals the length. For a
     * length of 3, offset 2 gives true and offset 1 gives false. Offset 3 also gives false,
     * because 4 is not equal to 3.
     */
    public boolean isLastPage() {
        return mPageLength <= 0 || mPageLength == (mPageOffset + 1);
    }

    public void setCosSignKeyConfig(CosSignKeyConfig cosSignKeyConfig) {
        mCosSignKeyConfig = cosSignKeyConfig;
    }

    public void setDoneCount(int doneCount) {
        mDoneCount = doneCount;
    }

    public void setDownloadPhotoInfos(List<DownloadPhotoInfo> downloadPhotoInfos) {
        mDownloadPhotoInfos = downloadPhotoInfos;
    }

    public void setEncryptKey(byte[] encryptKey) {
        mEncryptKey = encryptKey;
    }

    public void setLastBatch(boolean lastBatch) {
        mIsLastBatch = lastBatch;
    }

    public void setPageLength(int pageLength) {
        mPageLength = pageLength;
    }

    public void setPageOffset(int pageOffset) {
        mPageOffset = pageOffset;
    }

    public void setRecycleExpireTime(long recycleExpireTime) {
        mRecycleExpireTime = recycleExpireTime;
    }

    public void setRetCode(int retCode) {
        mRetCode = retCode;
    }

    public void setServerDate(long serverDate) {
        mServerDate = serverDate;
    }

    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    public void setTransferExpireTime(long transferExpireTime) {
        mTransferExpireTime = transferExpireTime;
    }

    public void setUin(long uin) {
        mUin = uin;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

}
