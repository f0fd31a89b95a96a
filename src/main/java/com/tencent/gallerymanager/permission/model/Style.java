/*
 * Lists the four display styles a permission guide can take.
 */
package com.tencent.gallerymanager.permission.model;

/**
 * 引导展示样式：TEXT, IMAGE, IMAGE_TEXT，ANIMATION
 */

public enum Style {
    TEXT,
    IMAGE,
    IMAGE_TEXT,
    ANIMATION
}
