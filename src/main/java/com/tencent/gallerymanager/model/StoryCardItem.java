/*
 * View model for one story card: an image list, view type, album id and ad or video data, plus
 * sorting and backup fields. Four constructors cover an image list, a single GIF, a bare type with
 * an index, and an ad. The GIF constructor builds an ImageInfo from the GIF's metadata. It sets
 * that ImageInfo's upload state by asking CloudPhotoMgr whether the image key is already held in
 * the cloud.
 */
package com.tencent.gallerymanager.model;

import com.tencent.gallerymanager.business.advertisement.ads.StoryAd;
import com.tencent.gallerymanager.business.imagescanner.CloudPhotoMgr;
import com.tencent.gallerymanager.photobackup.sdk.object.UploadState;
import com.tencent.gallerymanager.ui.main.story.gif.object.StoryGif;
import com.tencent.gallerymanager.ui.main.story.video.object.StoryVideoPiece;
import com.tencent.gallerymanager.util.FileUtils;
import com.tencent.qqpim.discovery.AdDetailModel;
import com.tencent.qqpim.discovery.AdDisplayModel;

import java.util.ArrayList;
import java.util.List;

public class StoryCardItem {
    public enum EmuUploadStates {
        NORMAL, // 正常、初始化、无需上传时的状态
        UPLOAD_WAITING, // 备份中——等待
        UPLOADING, // 备份中——正在备份
        UPLOADED, // 已备份
        UPLOAD_ERROR, // 备份失败
    }//备份的状态

    public int viewType;
    public String name;
    public int albumId;
    public StoryAd storyAd;//广告数据
    public List<ImageInfo> imageInfos; // 图片列表
    public int index;
    public int sortIndex = 0;
    public int spanCount;
    public boolean isHidden = false; // 是否隐藏
    public boolean isChecked = false; // 勾选
    public ArrayList<StoryVideoPiece> videoPieces;
    public AdDetailModel adDetail;
    public int displayType;
    public AdDisplayModel adModel;
    public String cardKey;
    /**
     * Card-level backup state, kept separately from each ImageInfo's integer uploadState.
     */
    public EmuUploadStates uploadState = EmuUploadStates.NORMAL;//上传状态，初始化全部为NORMAL
    public long sortTime;
    public long lastModified;

    public StoryCardItem(String name, List<ImageInfo> list, int viewType, int albumId) {
        this.name = name;
        // Copies the list and drops null entries, so [a, null, b] becomes [a, b]; a null list
        // leaves imageInfos null, so readers must check for null.
        if (list != null) {
            this.imageInfos = new ArrayList();
            for (ImageInfo info : list) {
                if (info != null) {
                    imageInfos.add(info);
                }
            }
        }
        this.albumId = albumId;
        this.viewType = viewType;
    }

    public StoryCardItem(int viewtype, String name, StoryGif gif, int index) {
        this.viewType = viewtype;
        this.name = name;
        // The index argument is stored in albumId, and the index field stays 0.
        this.albumId = index;
        if (gif != null) {
            imageInfos = new ArrayList<>();
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.path = gif.path;
            imageInfo.fileName = FileUtils.getFileName(gif.path);
            // The GIF's createTime fills both modifyDate and dateTaken of the built ImageInfo.
            imageInfo.modifyDate = gif.createTime;
            imageInfo.width = gif.width;
            imageInfo.height = gif.height;
            imageInfo.size = gif.size;
            imageInfo.dateTaken = gif.createTime;
            // 判断备份状态
            int uploadState = UploadState.NOT_UPLOAD.toInt();
            if (CloudPhotoMgr.getInstance().hasCloudImage(imageInfo.getImageKey())) {
                uploadState = UploadState.UPLOADED.toInt();
            }
            imageInfo.uploadState = uploadState;
            imageInfos.add(imageInfo);
        }
    }

    public StoryCardItem(int viewtype, int index) {
        this.viewType = viewtype;
        // As in the GIF constructor, the index argument goes into albumId.
        this.albumId = index;
    }

    public StoryCardItem(StoryAd mCurrentAd) {
        this.storyAd = mCurrentAd;
        this.viewType = 3;//3表示是广告类型
    }
}
