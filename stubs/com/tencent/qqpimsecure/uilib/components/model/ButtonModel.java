// Stand-in for the old UI library's button description (com.tencent.qqpimsecure.uilib.components.model.ButtonModel).
package com.tencent.qqpimsecure.uilib.components.model;

import android.view.View;

public class ButtonModel {
    private final CharSequence text;
    private final int buttonType;
    private final View.OnClickListener onClickListener;
    private Object tag;
    private boolean enabled = true;
    private boolean running;

    public ButtonModel(CharSequence text, int buttonType, View.OnClickListener onClickListener) {
        this.text = text;
        this.buttonType = buttonType;
        this.onClickListener = onClickListener;
    }

    public CharSequence getText() {
        return text;
    }

    public int getButtonType() {
        return buttonType;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public Object getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isRunning() {
        return running;
    }
}
