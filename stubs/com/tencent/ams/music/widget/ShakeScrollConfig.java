// Stand-in for the AMS music widget library's shake-scroll settings (com.tencent.ams.music.widget.ShakeScrollConfig, shrunk accessors): no ad configures one here, so every value is the default.
package com.tencent.ams.music.widget;

import android.graphics.drawable.Drawable;

public class ShakeScrollConfig {
    /** Auto-guide scroll ball colour, angle and timings. */
    public int m() {
        return 0xFFFFFFFF;
    }

    public int o() {
        return 0;
    }

    public int x() {
        return 0;
    }

    public int y() {
        return 0;
    }

    public int z() {
        return 0;
    }

    /** Slide icon drawable and its height and width. */
    public Drawable r() {
        return null;
    }

    public int s() {
        return 0;
    }

    public int t() {
        return 0;
    }

    /** Guide text. */
    public String u() {
        return "";
    }

    /** Whether the guide is shown without the dashed circle, with the slide arrow, and removes the arrow on release. */
    public boolean A() {
        return false;
    }

    public boolean B() {
        return false;
    }

    public boolean C() {
        return false;
    }
}
