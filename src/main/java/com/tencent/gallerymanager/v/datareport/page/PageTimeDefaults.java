/*
 * Shared public sentinel for an unset time; it is not final, so any caller can reassign it.
 */
package com.tencent.gallerymanager.v.datareport.page;

/**
 * 默认值为-1
 */
public class PageTimeDefaults {

    public static long unsetTime = -1;
}
