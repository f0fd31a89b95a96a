/*
 * Feed-list item pairing a FeedTitleBean with the list of images posted under it. Each image is
 * wrapped in the nested ImgItem, whose select flag can be toggled while its url, gif and video
 * flags stay fixed. Both classes give value equality and hashing over every field, so the outer
 * bean's equality depends on the title, the feed id, its own select flag and each image in order.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import common.feed.list.FeedListItem;

import com.tencent.gallerymanager.clouddata.bean.CloudShareImageInfo;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * 有图片的FEED项目
 */
public final class FeedTitleAndImgBean implements FeedListItem {
    private final FeedTitleBean title;
    private final List<ImgItem> imgs;
    /**
     * Set only through the constructor; no setter in this class changes it.
     */
    private boolean select;
    private final int feedId;

    public final int getFeedId() {
        return this.feedId;
    }

    public FeedTitleAndImgBean(int feedId, FeedTitleBean title, List<ImgItem> imgs, boolean select) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(imgs, "imgs");
        this.feedId = feedId;
        this.title = title;
        // The list is stored as passed, so later changes to the caller's list show through
        // getImgs.
        this.imgs = imgs;
        this.select = select;
    }

    public final List<ImgItem> getImgs() {
        return this.imgs;
    }

    public final boolean isSelect() {
        return this.select;
    }

    public final FeedTitleBean getTitle() {
        return this.title;
    }


    /**
     * One image in the feed. The activity toggles its select flag in multi-select mode and reads
     * its url to open the viewer.
     */
    public static final class ImgItem {
        private final CloudShareImageInfo url;
        private boolean select;
        private final boolean gif;
        private final boolean video;

        public final boolean isGif() {
            return this.gif;
        }

        public final boolean isSelect() {
            return this.select;
        }

        public final CloudShareImageInfo getUrl() {
            return this.url;
        }

        public final boolean isVideo() {
            return this.video;
        }

        /**
         * select takes part in equals and hashCode, so toggling it changes both for this item and
         * for any FeedTitleAndImgBean whose list contains it.
         */
        public final void setSelect(boolean select) {
            this.select = select;
        }

        public ImgItem(CloudShareImageInfo url, boolean select, boolean gif, boolean video) {
            Intrinsics.checkNotNullParameter(url, "url");
            this.url = url;
            this.select = select;
            this.gif = gif;
            this.video = video;
        }


        public boolean equals(Object other) {
            if (this != other) {
                if (other instanceof ImgItem) {
                    ImgItem item = (ImgItem) other;
                    if (Intrinsics.areEqual(this.url, item.url)
                            && this.select == item.select
                            && this.gif == item.gif
                            && this.video == item.video) {
                        return true;
                    }
                }

                return false;
            } else {
                return true;
            }
        }

        /**
         * A null url would hash to 0, though the constructor rejects null. Each boolean adds 1 or
         * 0 before the next multiply by 31.
         */
        public int hashCode() {
            CloudShareImageInfo url = this.url;
            int result;
            if (url != null) {
                result = url.hashCode();
            } else {
                result = 0;
            }

            result *= 31;
            result = (result + (this.select ? 1 : 0)) * 31;
            result = (result + (this.gif ? 1 : 0)) * 31;
            return result + (this.video ? 1 : 0);
        }

        @Override
        public String toString() {
            return "Img(url=" + this.url + ", select=" + this.select + ", gif=" + this.gif + ", video=" + this.video + ")";
        }
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FeedTitleAndImgBean) {
                FeedTitleAndImgBean bean = (FeedTitleAndImgBean) other;
                // imgs is compared with the list's own equals, which checks size and then each
                // ImgItem in order.
                if (this.feedId == bean.feedId && Intrinsics.areEqual(this.title, bean.title) && Intrinsics.areEqual(this.imgs, bean.imgs) && this.select == bean.select) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        FeedTitleBean title = this.title;
        int titleHash;
        if (title != null) {
            titleHash = title.hashCode();
        } else {
            titleHash = 0;
        }

        int result = (this.feedId * 31 + titleHash) * 31;
        List<ImgItem> imgs = this.imgs;
        int imgsHash = 0;
        if (imgs != null) {
            imgsHash = imgs.hashCode();
        }

        int selectHash = this.select ? 1 : 0;
        // Example: feedId 5, title hash 0, list hash 0 and select true give (5*31+0)*31 = 4805,
        // then 4805*31 = 148955, plus 1 = 148956.
        return (result + imgsHash) * 31 + selectHash;
    }

    @Override
    public String toString() {
        return "FeedTitleAndImgBean(feedId=" + this.feedId + ", title=" + this.title + ", imgs=" + this.imgs + ", select=" + this.select + ")";
    }
}
