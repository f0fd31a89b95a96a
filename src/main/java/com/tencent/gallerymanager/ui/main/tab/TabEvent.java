/*
 * Event codes for TabItem.onTabEvent; the moment tab id shares this integer space.
 */
package com.tencent.gallerymanager.ui.main.tab;

public final class TabEvent {

    public static final int EVENT_PAUSE = 1;


    public static final int EVENT_RESUME = 2;


    public static final int MOMENT_TAB_ID = 3;


    public static final int EVENT_STOP = 4;
}
