// Stand-in for the AMS fusion widget library's slide-arrow animation (com.tencent.ams.fusion.widget.actionbanner.SlideArrowAnimatorView): an empty view; no animation runs here.
package com.tencent.ams.fusion.widget.actionbanner;

import android.content.Context;
import android.view.View;

public class SlideArrowAnimatorView extends View {
    public SlideArrowAnimatorView(Context context, SlideArrowAnimationOtherHelper helper) {
        super(context);
    }

    public void setSlideIconShape(int shape) {
    }

    public void stopAnimation(boolean clear, boolean hide) {
    }
}
