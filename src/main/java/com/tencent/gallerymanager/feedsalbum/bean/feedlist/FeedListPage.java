/*
 * Wraps one feed-list page response. It copies the status fields and, only when the response
 * succeeded and carries a payload, inflates that payload and decodes it as a FeedListData over a
 * UTF-8 JCE stream. From that it keeps the feed list, the download photo list and the COS sign key
 * config. The getters return these values as stored, so the three payload fields stay null when
 * retCode is non-zero or feedData is null.
 */
package com.tencent.gallerymanager.feedsalbum.bean.feedlist;

import BELVELIA.CosSignKeyConfig;
import BELVELIA.DownloadPhotoInfo;
import BELVELIA.FeedListData;
import BELVELIA.GetFeedListPageResp;
import BELVELIA.SharedFeedInfoStore;

import crypto.digest.CompressUtil;

import com.qq.taf.jce.JceInputStream;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class FeedListPage {
    private int retCode = -1;
    private boolean finished = false;
    private long updateTime = 0;
    /**
     * This and the next two fields stay null unless the response had retCode 0 and non-null
     * feedData, so callers must null-check them.
     */
    private ArrayList<SharedFeedInfoStore> feedInfoList = null;
    private ArrayList<DownloadPhotoInfo> downloadPhotoList = null;
    private CosSignKeyConfig cosKey = null;

    public FeedListPage(GetFeedListPageResp jceResp) {
        // Kotlin's check throws at once if the response is null, before any field is read.
        Intrinsics.checkNotNullParameter(jceResp, "jce");
        this.retCode = jceResp.retCode;
        this.updateTime = jceResp.updateTime;
        long totalFeedNum = jceResp.totalFeedNum;
        this.finished = jceResp.isFinish;
        boolean needToCleanLocalData = jceResp.needToCleanLocalData;
        // Only a successful response with a payload is decoded, so a failed page keeps only
        // retCode, updateTime and finished.
        if (this.retCode == 0 && jceResp.feedData != null) {
            FeedListData feedListData = new FeedListData();
            // The payload arrives compressed, so it must be inflated before JCE can parse it.
            byte[] inflate = CompressUtil.inflate(jceResp.feedData);
            JceInputStream jceInputStream = new JceInputStream(inflate);
            // The encoding has to be set before readFrom so that string fields decode as UTF-8.
            jceInputStream.setServerEncoding("UTF-8");
            feedListData.readFrom(jceInputStream);
            this.feedInfoList = feedListData.feedInfoList;
            this.downloadPhotoList = feedListData.downloadPhotoList;
            this.cosKey = feedListData.cosKey;
        }
    }

    public final int getRetCode() {
        return this.retCode;
    }

    public final boolean isFinished() {
        return this.finished;
    }

    public final long getUpdateTime() {
        return this.updateTime;
    }

    public final ArrayList<SharedFeedInfoStore> getFeedInfoList() {
        return this.feedInfoList;
    }

    public final ArrayList<DownloadPhotoInfo> getDownloadPhotoList() {
        return this.downloadPhotoList;
    }

    public final CosSignKeyConfig getCosKey() {
        return this.cosKey;
    }
}
