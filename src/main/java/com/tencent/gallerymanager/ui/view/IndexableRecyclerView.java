/*
 * RecyclerView that hosts an optional FastScroller index bar and passes drawing, size changes, the
 * adapter and touches on to it. The scroller exists only after setFastScrollEnabled(true) and is
 * dropped when fast scroll is disabled, so each hook checks for null first. Touches on the index
 * are intercepted and offered to the scroller before the list handles them. While the index is not
 * forced visible, flings call the scroller's onScroll.
 */
package com.tencent.gallerymanager.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 可索引的Rv控件
 */
public class IndexableRecyclerView extends RecyclerView {
    private boolean fastScrollEnabled = false;
    /**
     * Null until fast scroll is enabled, and null again after it is disabled.
     */
    private FastScroller indexScroller = null;
    private GestureDetector gestureDetector = null;
    private boolean indexAlwaysShow = false;

    public IndexableRecyclerView(Context context) {
        super(context);
    }

    public IndexableRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn after the list content, so the index sits on top.
        super.draw(canvas);
        if (null != indexScroller) {
            indexScroller.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting here keeps a touch that lands on the index away from child views and sends
        // it to onTouchEvent instead.
        if (null != indexScroller && indexScroller.hitsIndex(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != indexScroller) {
            indexScroller.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // If the scroller consumes the event, the list does not handle it.
        if (null != indexScroller && indexScroller.onTouchEvent(e)) {
            return true;
        }
        if (!indexAlwaysShow) {
            // Created on the first touch that reaches this point and kept afterwards.
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (indexScroller != null) {
                            indexScroller.onScroll();
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }
                });
            }
            gestureDetector.onTouchEvent(e);
        }
        return super.onTouchEvent(e);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (null != indexScroller) {
            // Only a scroller that already exists at this call is bound to the adapter.
            indexScroller.bindAdapter(adapter);
        }
    }

    //此处可延迟初始化index滑动条
    public void setFastScrollEnabled(boolean enabled) {
        this.fastScrollEnabled = enabled;
        if (enabled) {
            if (null == this.indexScroller) {
                this.indexScroller = new FastScroller(getContext(), this);
            }
        } else if (null != indexScroller) {
            // The fade-out is started before the reference is dropped; later draw and touch calls
            // no longer reach the scroller.
            indexScroller.startFadeOut();
            indexScroller = null;
        }
    }

    public void setIndexScrollerAlawysShow(boolean forceVisible) {
        this.indexAlwaysShow = forceVisible;
        // Requires setFastScrollEnabled(true) first, since indexScroller is used here without a
        // null check.
        this.indexScroller.setForceVisible(forceVisible);
        if (forceVisible) {
            indexScroller.onScroll();
        }
    }
}
