/*
 * Plain serializable record of one postcard entry: its source, image URL, text, main and secondary
 * push texts, date and signature, all kept as strings.
 */
package com.tencent.gallerymanager.cloudconfig.configfile.parse.postcard.bean;

import java.io.Serializable;

public class PostCardConfigParam implements Serializable {

    public PostCardConfigParam(){}

    /**
     * Copies the seven arguments into the fields in order with no checks, so null arguments are
     * stored as given.
     */
    public PostCardConfigParam(String cardFrom,String imageUrl,String content,String mainPushContent,String secondPushContent,String date,String signature){
        mCardFrom = cardFrom;
        mImageUrl = imageUrl;
        mContent = content;
        mMainPushContent = mainPushContent;
        mSecondPushContent = secondPushContent;
        mDate = date;
        mSignature = signature;
    }

    public String mCardFrom;        //卡片来源

    public String mImageUrl;        //卡片图片地址

    public String mContent;         //卡片内容

    public String mMainPushContent; //主推送内容

    public String mSecondPushContent;//次推送内容

    public String mDate;            //日期

    public String mSignature;       //个性签名
}
