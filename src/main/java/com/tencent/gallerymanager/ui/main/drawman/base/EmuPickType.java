/*
 * Lists the ways a drawn path can be picked out by touch.
 */
package com.tencent.gallerymanager.ui.main.drawman.base;

public enum EmuPickType {

    // 点击图形轮廓内识别
    outline,
    // 图形的区域范围识别
    region,
    // 无法被选取
    none,

}
