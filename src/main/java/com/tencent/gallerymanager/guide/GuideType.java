/*
 * Guide styles; each one makes GuideConfig.Builder require different fields.
 */
package com.tencent.gallerymanager.guide;

/**
 * 引导样式
 */
public enum GuideType {
    TEXT,
    IMAGE,
    IMAGE_TEXT,
    ANIMATION,
    DORAEMON
}
