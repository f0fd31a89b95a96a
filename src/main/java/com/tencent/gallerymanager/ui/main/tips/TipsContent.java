/*
 * Plain holder pairing an icon and colour resource with a title and message.
 */
package com.tencent.gallerymanager.ui.main.tips;

public class TipsContent{
    public int iconRes;
    public String title;
    public String message;
    public int colorRes;
}
