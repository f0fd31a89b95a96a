/*
 * Models one album feed: local photos or cloud image shas, plus owner, album and feed ids, times
 * and a description, and passes it between screens as a Parcelable. buildFeeds groups local images
 * by their timeline date label and builds one FeedInfo per group through the list constructor.
 * That constructor sorts the group newest first and takes its times from the newest photo, and
 * buildFeeds adds an age label when a current account exists. launchFeedPage hands the built feeds
 * to the multi-feed screen. Feeds read from a share come through the ShareFeedInfo constructor,
 * and getCloudImages resolves their shas through ShareManager.
 */
package com.tencent.gallerymanager.business.babyalbum.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.gallerymanager.babyalbum.BabyAlbumManager;
import com.tencent.gallerymanager.babyalbum.data.feed.BabyAgeLabeler;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumEditFeedActivity;
import com.tencent.gallerymanager.business.babyalbum.ui.BabyAlbumMultiFeedActivity;
import com.tencent.gallerymanager.cloudshare.ShareManager;
import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;
import com.tencent.gallerymanager.feedsalbum.bean.ShareAlbumKey;
import com.tencent.gallerymanager.feedsalbum.bean.ShareFeedInfo;
import com.tencent.gallerymanager.model.AbsImageInfo;
import com.tencent.gallerymanager.model.ImageInfoUtils;
import com.tencent.gallerymanager.util.TimelineDateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import common.foundation.platform.app.base.context.AppContextHolder;

public class FeedInfo implements Parcelable {
    public String createTimeStr = "";
    public String desc = "";

    /**
     * Local photos; after the list constructor runs, this is the caller's own list, sorted newest
     * first.
     */
    public ArrayList<AbsImageInfo> photoList = new ArrayList<>();
    /**
     * Sha strings of cloud images, which getCloudImages resolves only when it is called.
     */
    public ArrayList<String> cloudList = new ArrayList<>();

    public long uin;
    public long ownerId;
    public int albumId;
    public int feedId;

    /**
     * Both times stay 0 when the feed is built from a null or empty image list.
     */
    private long createTime;
    private long sortTime;

    public FeedInfo() {

    }

    public FeedInfo(ArrayList<AbsImageInfo> imageInfos, String createTimeStr) {
        if (imageInfos != null && !imageInfos.isEmpty()) {
            String log = "imageInfos list size=" + imageInfos.size();
            // Sorts the caller's list in place; if sorting throws, the list keeps its incoming
            // order and its first element still sets the times.
            try {
                Collections.sort(imageInfos, new TimeDescComparator());
            } catch (Exception e) {
            }
            this.photoList = imageInfos;
            String log2 = "photoList list size=" + photoList.size();
            // After the descending sort, index 0 is the newest photo, so a feed of photos taken at
            // 100 and 200 gets createTime and sortTime 200.
            AbsImageInfo latest = imageInfos.get(0);
            long time = ImageInfoUtils.getTakenDate(latest);
            createTime = sortTime = time;
        }

        this.createTimeStr = createTimeStr;
    }


    /**
     * uin comes from the album key while ownerId comes from the feed itself, so the two can
     * differ; photoList and createTimeStr stay empty, so such a feed's images come only from
     * getCloudImages.
     */
    public FeedInfo(ShareFeedInfo shareFeedInfo) {
        this.feedId = shareFeedInfo.getFeedId();
        this.sortTime = shareFeedInfo.getCreateDate();
        this.createTime = shareFeedInfo.getCreateDate();
        this.desc = shareFeedInfo.getMessage();
        setCloudList(shareFeedInfo.getShaList());
        this.uin = shareFeedInfo.getAlbumKey().getUin();
        this.ownerId = shareFeedInfo.getUin();
        this.albumId = shareFeedInfo.getAlbumKey().getAlbumId();
    }

    /**
     * Replaces the contents of the existing list rather than the reference, so a null or empty
     * argument leaves an empty list.
     */
    public void setCloudList(List<String> cloudList) {
        this.cloudList.clear();
        if (cloudList != null && !cloudList.isEmpty()) {
            this.cloudList.addAll(cloudList);
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getSortTime() {
        return sortTime;
    }

    /**
     * Updates the display label along with the time but leaves sortTime unchanged.
     */
    public void setCreateTime(long time) {
        this.createTime = time;
        this.createTimeStr = new TimelineDateUtil().formatTimelineLabel(AppContextHolder.application, time);
    }

    /**
     * Shallow copy: photoList and cloudList become the very same list objects as the source's, so
     * later changes to one feed's lists show in the other; a null source is ignored.
     */
    public void copyFrom(FeedInfo feedInfo){
        if (feedInfo == null){
            return;
        }
        this.sortTime = feedInfo.sortTime;
        this.createTime = feedInfo.createTime;
        this.createTimeStr = feedInfo.createTimeStr;
        this.desc = feedInfo.desc;
        this.feedId = feedInfo.feedId;
        this.photoList = feedInfo.photoList;
        this.cloudList = feedInfo.cloudList;
        this.uin = feedInfo.uin;
        this.ownerId = feedInfo.ownerId;
        this.albumId = feedInfo.albumId;
    }

    /**
     * Two feeds are equal when uin, albumId and feedId match; times, description and lists are not
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FeedInfo fi = (FeedInfo) o;
        return uin == fi.uin && albumId == fi.albumId && feedId == fi.feedId;
    }

    /**
     * Orders images newest first by taken date, returning the sign of the long difference so that
     * gaps wider than the int range keep their sign; for o1 at 100 and o2 at 200 the difference is
     * 100, so it returns 1 and o2 sorts first.
     */
    public class TimeDescComparator implements Comparator<AbsImageInfo>, Serializable {
        @Override
        public int compare(AbsImageInfo o1, AbsImageInfo o2) {
            long diff = ImageInfoUtils.getTakenDate(o2) - ImageInfoUtils.getTakenDate(o1);
            if (diff > 0) {
                return 1;
            } else if (diff < 0) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Looks up each non-empty sha in ShareManager under this feed's uin and albumId and skips shas
     * with no image found, so the result can be shorter than cloudList; with no shas it is empty,
     * never null.
     */
    public ArrayList<CloudShareImageInfo> getCloudImages() {
        ArrayList<CloudShareImageInfo> cloudImages = new ArrayList<>();
        if (cloudList == null || cloudList.isEmpty()) {
            return cloudImages;
        }

        for (String sha : cloudList) {
            String log = "sha=" + sha;
            if (!TextUtils.isEmpty(sha)) {
                CloudShareImageInfo info = ShareManager.obtainInstance()
                        .getImage(new ShareAlbumKey(uin, albumId), sha);
                if (info != null) {
                    cloudImages.add(info);
                }
            }
        }
        return cloudImages;
    }

    /**
     * Returns null for null or empty input, and otherwise an ArrayList with one feed per date
     * label.
     */
    public static ArrayList<FeedInfo> buildFeeds(long uin, int albumId, List<AbsImageInfo> imgs) {
        if (imgs == null || imgs.isEmpty()) {
            return null;
        }

        String select = "select image size =" + imgs.size();

        // group the images by their date label, one feed per group
        Map<String, ArrayList<AbsImageInfo>> dailyImgs = new HashMap<>();
        TimelineDateUtil dateUtil = new TimelineDateUtil();
        // Images whose taken times format to the same timeline label share one list, so three
        // photos under one label and one under another give two feeds.
        for (AbsImageInfo img : imgs) {
            long takenTime = ImageInfoUtils.getTakenDate(img);
            String date = dateUtil.formatTimelineLabel(AppContextHolder.application, takenTime);
            ArrayList<AbsImageInfo> images = dailyImgs.get(date);
            if (images == null) {
                images = new ArrayList<>();
                images.add(img);
                dailyImgs.put(date, images);
            } else {
                images.add(img);
            }
        }

        ArrayList<FeedInfo> feedList = new ArrayList<>();
        if (!dailyImgs.isEmpty()) {
            String feedSize = "feed size =" + dailyImgs.size();
            // The age label uses the manager's current account, not the uin argument, and is
            // skipped when there is none.
            BabyAccount account = BabyAlbumManager.getInstance().getCurrentAccount();

            BabyAgeLabeler ageLabeler = null;
            if (account != null) {
                ageLabeler = new BabyAgeLabeler();
                ageLabeler.setBirthday(account.babyBirthday, account.babyBirthdayType);
            }

            // feedId is the index in HashMap key order, so ids run from 0 to n-1 but do not follow
            // date order.
            int i = 0;
            for (String date : dailyImgs.keySet()) {
                ArrayList<AbsImageInfo> images = dailyImgs.get(date);
                if (images != null) {
                    String size = "images size=" + images.size();
                }

                // The group label becomes createTimeStr, and the constructor sorts the images and
                // takes both times from the newest one.
                FeedInfo feedInfo = new FeedInfo(images, date);
                feedInfo.uin = uin;
                feedInfo.ownerId = uin;

                feedInfo.albumId = albumId;
                feedInfo.feedId = i;

                feedList.add(feedInfo);
                if (ageLabeler != null) {
                    // The age is computed from the newest photo's taken time and replaces the
                    // empty description.
                    feedInfo.desc = ageLabeler.getAgeLabel(feedInfo.getCreateTime());
                }
                i++;
            }

        }
        return feedList;
    }

    /**
     * Opens the feed page with an unknown source and data source 0.
     */
    public static void launchEditor(Context context, long uin, int albumId, List<AbsImageInfo> images) {
        launchFeedPage(context, uin, albumId, images, BabyAlbumEditFeedActivity.SOURCE_UNKNOWN, 0);
    }

    public static void launchFeedPage(Context context, long uin, int albumId, List<AbsImageInfo> images, int from, int dataSource) {
        ArrayList<FeedInfo> feeds = buildFeeds(uin, albumId, images);
        // Nothing is started when there are no images, since buildFeeds then gives null.
        if (feeds == null || feeds.isEmpty()) {
            return;
        }
        BabyAlbumMultiFeedActivity.start(context, feeds, from, dataSource);
    }

    @Override
    public String toString() {
        return "FeedInfo{" +
                "createTimeStr='" + createTimeStr + '\'' +
                ", desc='" + desc + '\'' +
                ", photoList=" + photoList +
                ", cloudList=" + cloudList +
                ", uin=" + uin +
                ", albumId=" + albumId +
                ", feedId=" + feedId +
                ", createTime=" + createTime +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them, because Parcel
        // values are read back by position.
        dest.writeString(this.createTimeStr);
        dest.writeString(this.desc);
        dest.writeTypedList(this.photoList);
        dest.writeStringList(this.cloudList);
        dest.writeLong(this.uin);
        dest.writeLong(this.ownerId);
        dest.writeInt(this.albumId);
        dest.writeInt(this.feedId);
        dest.writeLong(this.createTime);
        dest.writeLong(this.sortTime);
    }

    protected FeedInfo(Parcel in) {
        this.createTimeStr = in.readString();
        this.desc = in.readString();
        // Rebuilt with AbsImageInfo.CREATOR to match writeTypedList on the write side.
        this.photoList = in.createTypedArrayList(AbsImageInfo.CREATOR);
        this.cloudList = in.createStringArrayList();
        this.uin = in.readLong();
        this.ownerId = in.readLong();
        this.albumId = in.readInt();
        this.feedId = in.readInt();
        this.createTime = in.readLong();
        this.sortTime = in.readLong();
    }

    public static final Creator<FeedInfo> CREATOR = new Creator<FeedInfo>() {
        @Override
        public FeedInfo createFromParcel(Parcel source) {
            return new FeedInfo(source);
        }

        @Override
        public FeedInfo[] newArray(int size) {
            return new FeedInfo[size];
        }
    };
}
