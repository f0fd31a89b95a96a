/*
 * Callback contract for a view that shows or hides TipInfo items, choosing direct or animated
 * display through ShowMode.
 */
package com.tencent.gallerymanager.ui.main.tips;

public interface TipsDisplayListener {

    void showWithMode(TipInfo tip, ShowMode mode);

    void hideTip(TipInfo tip);

    long getDelay();

    void showTip(int type, TipInfo tip);

    String getTag();

    enum ShowMode {
        SHOW_DIRECT,
        SHOW_ANIM,
    }
}
