/*
 * Names the three ways an element's region can be taken.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

public enum RegionMode {

    /**
     * 轮廓
     */
    outline,

    /**
     * 多边形,填充
     */
    region,


    /**
     * 自身
     */
    none,
}
