/*
 * Kind of each TabItem, compared along with tabId in TabItem.equals.
 */
package com.tencent.gallerymanager.ui.main.tab;

public enum TabKind {

    /**
     * 分类
     */
    Classify,

    /**
     * 回忆
     */
    Moment,

    /**
     * 云相册
     */
    Cloud
}
