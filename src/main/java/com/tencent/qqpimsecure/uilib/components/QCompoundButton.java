/*
 * Compound button that is always clickable and can be told not to flip its own checked state on
 * click. performClick sets mIgnoreToggle while the framework click runs, so the toggle call inside
 * CompoundButton.performClick is skipped while click listeners still fire.
 */
package com.tencent.qqpimsecure.uilib.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public abstract class QCompoundButton extends CompoundButton {
    private boolean autoToggleOnClick = true;

    protected boolean mIgnoreToggle = false;

    public QCompoundButton(Context context) {
        super(context);
        setClickable(true);
    }

    public QCompoundButton(Context context, AttributeSet attr) {
        super(context, attr);
        setClickable(true);
    }

    public boolean isAutoToggleOnClick() {
        return autoToggleOnClick;
    }

    public void setAutoToggleOnClick(boolean autoToggle) {
        autoToggleOnClick = autoToggle;
    }

    @Override
    public void toggle() {
        if (!mIgnoreToggle) {
            super.toggle();
        }
    }

    @Override
    public boolean performClick() {
        // toggle autoToggleOnClick 属性设置autoToggleOnClick=true为点击自动切换按钮显示状态，可以自定义切换按钮逻辑
        if (!autoToggleOnClick) {
            mIgnoreToggle = true;
        }
        boolean result = super.performClick();
        // Cleared after the click so that toggle() called directly from code still works.
        mIgnoreToggle = false;
        return result;
    }
}
