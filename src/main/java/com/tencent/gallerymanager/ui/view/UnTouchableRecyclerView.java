package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView whose touches can be switched off (for example while an animation runs).
 */
public class UnTouchableRecyclerView extends RecyclerView {
    private boolean touchable = true;

    public UnTouchableRecyclerView(Context context) {
        super(context);
    }

    public UnTouchableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnTouchableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While untouchable the list and its items ignore the gesture.
        return touchable && super.dispatchTouchEvent(ev);
    }
}
