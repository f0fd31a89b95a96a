/*
 * A ProgressButton whose fill color follows its pressed state. It reads two colors from the owning
 * ButtonComponentImpl's stateColors: index 1 when pressed and index 0 otherwise.
 */
package com.tencent.ams.mosaic.jsengine.component.button;

import android.content.Context;

import com.tencent.ams.mosaic.utils.MosaicLogger;

class ButtonComponentImpl$1 extends ProgressButton {
    /**
     * The owner of stateColors, read on every press change rather than copied, so later color
     * changes apply on the next press.
     */
    final /* synthetic */ ButtonComponentImpl component;

    ButtonComponentImpl$1(ButtonComponentImpl buttonComponentImpl, Context context) {
        super(context);
        this.component = buttonComponentImpl;
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        MosaicLogger.log("ButtonComponentImpl", "setPressed:" + pressed);
        int color = pressed ? this.component.stateColors.get(1) : this.component.stateColors.get(0);
        // A color of 0 counts as unset, so the current fill color and text color stay as they are.
        if (color != 0) {
            // setProgressColor also recolors textPaint, so the text outside the fill changes
            // together with the fill.
            setProgressColor(color);
        }
    }
}
