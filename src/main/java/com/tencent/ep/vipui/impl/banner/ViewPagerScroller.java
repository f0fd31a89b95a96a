package com.tencent.ep.vipui.impl.banner;

import android.content.Context;
import android.widget.Scroller;

/**
 * Page scroller of the banner: every page scroll takes the set duration.
 */
class ViewPagerScroller extends Scroller {
    private int scrollDuration = 800;

    ViewPagerScroller(Context context) {
        super(context);
    }

    void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
