/*
 * Type built from a Boolean; it declares no fields or methods.
 */
package com.tencent.gallerymanager.ui.main.postcard.model;

/**
 * 节日贺卡标志
 */
public class PostCardFlag {
    public PostCardFlag(Boolean isShow) {
    }
}
