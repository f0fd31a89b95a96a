/*
 * Moves a window-manager view with the finger. On down it records where the touch landed inside
 * the view. On each move past the system touch slop it repositions the window so that point stays
 * under the finger, then reports the new x and y to an optional listener. The LayoutParams object
 * is shared with the caller and changed in place.
 */
package com.tencent.gallerymanager.permission.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

public class DragTouchListener implements View.OnTouchListener {
    private View view;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private PositionListener listener;


    private float downX;
    private float downY;
    private int touchSlop;
    private boolean dragging;

    public DragTouchListener(Context context, View view, WindowManager windowManager, WindowManager.LayoutParams layoutParams, PositionListener listener) {
        this.view = view;
        this.windowManager = windowManager;
        this.layoutParams = layoutParams;
        this.listener = listener;
        // Slop is the scaled pixel distance a move must exceed before it counts as a drag.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Both distances use view-relative coordinates; once dragging starts it stays set
                // until the next down.
                int dX = (int) Math.abs(event.getX() - downX);
                int dY = (int) Math.abs(event.getY() - downY);
                if (dragging || dX > touchSlop || dY > touchSlop) {
                    dragging = true;

                    // Raw screen position minus the in-view grab offset gives the window's
                    // top-left; e.g. a grab at 20,30 inside the view with the finger at raw
                    // 500,800 puts the window at 480,770.
                    layoutParams.x = (int) event.getRawX() - (int) downX;
                    layoutParams.y = (int) event.getRawY() - (int) downY;
                    windowManager.updateViewLayout(view, layoutParams);

                    if (listener != null) listener.onPositionChanged(layoutParams.x, layoutParams.y);
                } else {
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                downX = event.getX();
                downY = event.getY();
                break;
        }

        // Returning true while dragging consumes the event, including the up that ends a drag, so
        // the drag is not also treated as a click; a plain tap returns false throughout.
        return dragging;
    }

    public interface PositionListener {
        public void onPositionChanged(int x, int y);
    }
}
