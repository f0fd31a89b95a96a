/*
 * Carries the text and image that PostCardViewBridge.sendPostCard hands to the presenter for
 * upload.
 */
package com.tencent.gallerymanager.ui.main.postcard.model;

import com.tencent.gallerymanager.model.AbsImageInfo;

/**
 * 请求参数包装
 */
public class PostCardRequest {
    public String text;
    public AbsImageInfo image;
}
