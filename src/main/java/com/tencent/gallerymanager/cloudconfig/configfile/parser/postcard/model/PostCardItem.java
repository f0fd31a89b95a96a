/*
 * Plain serializable holder for one postcard as read from the "main" array. The parser fills its
 * fields after using the no-argument constructor.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parser.postcard.model;

import java.io.Serializable;

public class PostCardItem implements Serializable {
    public String mContent; //明信片的问候语
    public String mDate;    //明信片的发送时间
    public String mImageUrl;  //明信片的图片
    public String mCardFrom;    //明信片的寄信人
    public String mSecondPushContent;   //二次推送的标题
    public String mMainPushContent; //一次推送的标题
    public String mSignature;    //明信片的摘要

    /**
     * The parameter order differs from the field order, with date and signature last, so callers
     * must match it by position.
     */
    public PostCardItem(String cardFrom, String imageUrl, String content, String mainPushContent,
            String secondPushContent, String date, String signature) {
        this.mCardFrom = cardFrom;
        this.mImageUrl = imageUrl;
        this.mContent = content;
        this.mMainPushContent = mainPushContent;
        this.mSecondPushContent = secondPushContent;
        this.mDate = date;
        this.mSignature = signature;
    }

    public PostCardItem() {

    }
}
