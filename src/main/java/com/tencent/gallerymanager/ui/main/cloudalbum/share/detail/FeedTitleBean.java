/*
 * Feed-list item for a feed header without images: the poster's avatar and name, two creation-time
 * strings, the text, a selection flag with its label, the creator's uin and an expand flag. All
 * eleven values are set by the constructor, and only showMore has a setter. Every field takes part
 * in equals, hashCode and toString, and a bitmask constructor fills in defaults for the last four
 * parameters.
 */
package com.tencent.gallerymanager.ui.main.cloudalbum.share.detail;

import common.feed.list.FeedListItem;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 只有标题项目
 */
public final class FeedTitleBean implements FeedListItem {

    private final int type;
    /**
     * Not final, but nothing in this class reassigns it or the other non-final fields after the
     * constructor, except showMore.
     */
    private int feedId;
    private String createTime1;
    private String createTime2;
    private String userImg;
    private String userName;
    private String text;
    private boolean select;
    private String selectStr;
    private final long createUin;
    /**
     * The one field changed after construction. Since hashCode includes it, calling setShowMore
     * changes the bean's hash code and its equality.
     */
    private boolean showMore;

    public final String getCreateTime1() {
        return this.createTime1;
    }

    public final String getCreateTime2() {
        return this.createTime2;
    }

    public final long getCreateUin() {
        return this.createUin;
    }

    public final boolean isSelect() {
        return this.select;
    }

    public final String getSelectStr() {
        return this.selectStr;
    }

    public final boolean isShowMore() {
        return this.showMore;
    }

    public final String getText() {
        return this.text;
    }

    public final int getType() {
        return this.type;
    }

    public final String getUserImg() {
        return this.userImg;
    }

    public final String getUserName() {
        return this.userName;
    }

    public final void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    // Default-argument constructor: mask bits 7 to 10 select the defaults of the trailing parameters
    public FeedTitleBean(int type, int feedId, String createTime1, String createTime2, String userImg, String userName, String text, boolean select, String selectStr, long createUin, boolean showMore, int mask, DefaultConstructorMarker marker) {
        // Example: mask 384 (128 + 256) forces select to false and selectStr to "" whatever was
        // passed, while createUin and showMore keep the given values.
        this(type, feedId, createTime1, createTime2, userImg, userName, text,
                (mask & 128) != 0 ? false : select,
                (mask & 256) != 0 ? "" : selectStr,
                (mask & 512) != 0 ? 0L : createUin,
                (mask & 1024) != 0 ? false : showMore);
    }

    public FeedTitleBean(int type, int feedId, String createTime1, String createTime2, String userImg, String userName, String text, boolean select, String selectStr, long createUin, boolean showMore) {
        // Every String parameter must be non-null. The booleans and createUin need no check.
        Intrinsics.checkNotNullParameter(createTime1, "createTime1");
        Intrinsics.checkNotNullParameter(createTime2, "createTime2");
        Intrinsics.checkNotNullParameter(userImg, "userImg");
        Intrinsics.checkNotNullParameter(userName, "userName");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(selectStr, "selectStr");
        this.type = type;
        this.feedId = feedId;
        this.createTime1 = createTime1;
        this.createTime2 = createTime2;
        this.userImg = userImg;
        this.userName = userName;
        this.text = text;
        this.select = select;
        this.selectStr = selectStr;
        this.createUin = createUin;
        this.showMore = showMore;
    }


    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof FeedTitleBean) {
                FeedTitleBean bean = (FeedTitleBean) other;
                // All eleven fields must match, and the strings are compared by value through
                // Intrinsics.areEqual.
                if (this.type == bean.type && this.feedId == bean.feedId && Intrinsics.areEqual(this.createTime1, bean.createTime1) && Intrinsics.areEqual(this.createTime2, bean.createTime2) && Intrinsics.areEqual(this.userImg, bean.userImg) && Intrinsics.areEqual(this.userName, bean.userName) && Intrinsics.areEqual(this.text, bean.text) && this.select == bean.select && Intrinsics.areEqual(this.selectStr, bean.selectStr) && this.createUin == bean.createUin && this.showMore == bean.showMore) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        int result = (this.type * 31 + this.feedId) * 31;
        String createTime1 = this.createTime1;
        result = (result + (createTime1 != null ? createTime1.hashCode() : 0)) * 31;
        String createTime2 = this.createTime2;
        result = (result + (createTime2 != null ? createTime2.hashCode() : 0)) * 31;
        String userImg = this.userImg;
        result = (result + (userImg != null ? userImg.hashCode() : 0)) * 31;
        String userName = this.userName;
        result = (result + (userName != null ? userName.hashCode() : 0)) * 31;
        String text = this.text;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        result = (result + (this.select ? 1 : 0)) * 31;
        String selectStr = this.selectStr;
        result = (result + (selectStr != null ? selectStr.hashCode() : 0)) * 31;
        long createUin = this.createUin;
        // The long uin is folded into an int as (int)(x ^ x >>> 32). For createUin = 1L << 32, the
        // high word 1 and the low word 0 fold to 1.
        return (result + (int) (createUin ^ createUin >>> 32)) * 31 + (this.showMore ? 1 : 0);
    }

    @Override
    public String toString() {
        // The uin appears in this string under the label createUIN.
        return "FeedTitleBean(type=" + this.type + ", feedId=" + this.feedId + ", createTime1=" + this.createTime1 + ", createTime2=" + this.createTime2 + ", userImg=" + this.userImg + ", userName=" + this.userName + ", text=" + this.text + ", select=" + this.select + ", selectStr=" + this.selectStr + ", createUIN=" + this.createUin + ", showMore=" + this.showMore + ")";
    }
}
