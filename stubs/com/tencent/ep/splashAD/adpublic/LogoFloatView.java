// Stand-in for the splash SDK's ad logo badge (com.tencent.ep.splashAD.adpublic.LogoFloatView), root of ad_float_view.
package com.tencent.ep.splashAD.adpublic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LogoFloatView extends FrameLayout {
    private View bottomView;
    private boolean video;

    public LogoFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The app's bottom bar the badge sits on. */
    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
