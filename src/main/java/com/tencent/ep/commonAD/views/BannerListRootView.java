/*
 * A LinearLayout subclass with no behavior of its own; its three constructors pass straight
 * through, so it can be inflated from XML or created in code.
 */
package com.tencent.ep.commonAD.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BannerListRootView extends LinearLayout {

    public BannerListRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BannerListRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerListRootView(Context context) {
        super(context);
    }
}
