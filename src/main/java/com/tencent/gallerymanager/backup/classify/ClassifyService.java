package com.tencent.gallerymanager.backup.classify;

import BELVELIA.ClassifyAlbumInfo;
import BELVELIA.ClassifyOptionInfo;
import BELVELIA.GetStoryReq;
import BELVELIA.GetStoryResp;
import BELVELIA.PhotoClassifyData;
import BELVELIA.PhotoClassifyInfo;
import BELVELIA.StoryGalleryListData;

import com.qq.taf.jce.JceInputStream;
import com.tencent.gallerymanager.backup.convert.BackupConverter;
import com.tencent.gallerymanager.backup.request.SharkSender;
import com.tencent.gallerymanager.net.device.DeviceInfoUtil;
import com.tencent.gallerymanager.photobackup.sdk.object.PMobileInfo;
import com.tencent.gallerymanager.photobackup.sdk.object.PhotoInfo2;
import com.tencent.gallerymanager.photobackup.sdk.object.StoryListResult;
import com.tencent.gallerymanager.photobackup.sdk.object.StoryParamsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server to group the phone's photos into stories (GetStoryReq: the photos and the
 * stories made before, as JCE bytes, with the user's options); the answer carries the story
 * lists as JCE bytes.
 */
public class ClassifyService {

    /** Not in the tree; taken next to the story operation report (7616). */
    static final int CMD_GET_STORY = 7615;
    private static final long TIMEOUT_MS = 30 * 1000L;

    /** Null when no answer came; else the mapped return code and, on success, the story lists. */
    public StoryListResult classifyPhotos(List<PhotoInfo2> photos, ArrayList<ClassifyAlbumInfo> oldAlbums,
                                          StoryParamsInfo params, PMobileInfo mobileInfo) {
        PhotoClassifyData data = new PhotoClassifyData();
        data.photoClassifyList = new ArrayList<>();
        if (photos != null) {
            for (PhotoInfo2 photo : photos) {
                data.photoClassifyList.add(toClassifyInfo(photo));
            }
        }
        data.lastClassifyAlbumList = oldAlbums != null ? oldAlbums : new ArrayList<ClassifyAlbumInfo>();
        ClassifyOptionInfo option = new ClassifyOptionInfo();
        if (params != null) {
            option.city = params.homeCity != null ? params.homeCity : "";
            option.babyName = params.babyName != null ? params.babyName : "";
            option.babyBirthday = params.babyBirthday;
            option.lastBabyName = params.localBabyName != null ? params.localBabyName : "";
            option.lastBabyBirthday = params.localBabyBirthday;
        }
        GetStoryReq req = new GetStoryReq(DeviceInfoUtil.toMobileInfo(mobileInfo), data.toByteArray("UTF-8"), option);
        GetStoryResp resp = (GetStoryResp) SharkSender.sendDataWithTimeout(CMD_GET_STORY, req, new GetStoryResp(), TIMEOUT_MS);
        if (resp == null) {
            return null;
        }
        StoryListResult result = new StoryListResult();
        result.retCode = BackupConverter.toErrorCode(resp.retcode);
        if (resp.retcode == 0 && resp.StoryGalleryListData != null && resp.StoryGalleryListData.length > 0) {
            StoryGalleryListData lists = new StoryGalleryListData();
            JceInputStream in = new JceInputStream(resp.StoryGalleryListData);
            in.setServerEncoding("UTF-8");
            lists.readFrom(in);
            result.storyGalleryListData = lists;
        }
        return result;
    }

    private static PhotoClassifyInfo toClassifyInfo(PhotoInfo2 photo) {
        PhotoClassifyInfo info = new PhotoClassifyInfo();
        info.path = photo.fullName != null ? photo.fullName : "";
        info.createTime = (int) (photo.createTime / 1000L);
        info.hasCoord = photo.coord != null;
        if (photo.coord != null) {
            info.longitude = photo.coord.x;
            info.latitude = photo.coord.y;
        }
        info.width = photo.width;
        info.height = photo.height;
        info.format = photo.photoType != null ? photo.photoType : "";
        info.sha = photo.shaString != null ? photo.shaString : "";
        if (photo.tagList != null) {
            info.youtuTagId = new ArrayList<>(photo.tagList);
        }
        return info;
    }
}
