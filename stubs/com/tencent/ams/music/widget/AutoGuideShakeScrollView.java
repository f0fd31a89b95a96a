// Stand-in for the AMS music widget library's auto-guide view (com.tencent.ams.music.widget.AutoGuideShakeScrollView): an empty view with its scroll ball radius.
package com.tencent.ams.music.widget;

import android.content.Context;
import android.view.View;

public class AutoGuideShakeScrollView extends View {
    public AutoGuideShakeScrollView(Context context, int ballColor, int angle, int duration, int delay, int repeat) {
        super(context);
    }

    public int getScrollBallRadius() {
        return 0;
    }
}
