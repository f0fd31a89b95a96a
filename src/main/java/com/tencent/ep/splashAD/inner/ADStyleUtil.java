/*
 * Sorts ad style ids into three disjoint groups, picture, video and festival, which
 * ADFileManager.saveADFiles uses to pick an image or a video to cache; any other id fails all
 * three.
 */
package com.tencent.ep.splashAD.inner;

/**
 * 广告样式判断工具类
 */
public class ADStyleUtil {

    public static boolean isPicStyle(int style) {
        return style == 25
                || style == 240
                || style == 280
                || style == 308
                || style == 39
                || style == 213;
    }

    public static boolean isVideoStyle(int style) {
        return style == 75
                || style == 124
                || style == 224;
    }

    public static boolean isFestivalStyle(int style) {
        return style == 324;
    }
}
